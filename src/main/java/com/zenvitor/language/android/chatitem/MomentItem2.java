/*
 * Adapts a feed moment into a list item for posts, exercises and questions, answering display,
 * count and action requests from the moment's stored state. Moment types 3 and 4 count as exercise
 * or question: they take their title from view info and route actions through the study schedule
 * rather than the moment manager. Formatted text, short text, feed card and expiry checker are
 * computed on first use and cached for the item's life. Child presenters for images, audio and
 * chat are picked by the flag values that getDataItemTypes reports.
 */
package com.zenvitor.language.android.chatitem;

import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.Pair;

import com.zenvitor.android.common.help_classes.spans.SpanFormatter;
import com.zenvitor.language.android.controllers.PositionListener;
import com.zenvitor.language.android.entities.profile.ProfileSession;
import com.zenvitor.language.android.help_classes.feed.ContentType;
import com.zenvitor.language.android.help_classes.feed.Difficulty;
import com.zenvitor.language.android.help_classes.feed.FeedCard;
import com.zenvitor.language.android.help_classes.feed.FeedCards;
import com.zenvitor.language.android.help_classes.feed.MediaType;
import com.zenvitor.language.android.help_classes.smiles.SmileSpanFactory;
import com.zenvitor.language.android.moments.items.AudioPresenter;
import com.zenvitor.language.android.moments.items.MomentItem;
import com.zenvitor.language.android.moments.items.RemoteImagePresenter;
import com.zenvitor.language.android.servers.translate.TranslationProvider;
import com.zenvitor.language.android.servers.web.notify.ChatNotifier;
import com.zenvitor.moment.contract.MomentRecord;
import com.zenvitor.moment.model.Moment;

import java.util.List;

public class MomentItem2 extends com.zenvitor.language.android.chatitem.MomentItem implements PositionListener, MomentItem, TranslationProvider {

	private ExpiryChecker momentInfo;
	private CharSequence formattedText;
	private CharSequence shortText;
	private ContentType type;
	private FeedCard typeInfo;

	public static MomentItem2 create(ProfileSession a_profile, Moment a_moment, ContentType a_type) {
		// Top-level items are built with type 1, and the content type is set directly after the
		// moment data.
		MomentItem2 momentItem = new MomentItem2(a_profile, 1);
		momentItem.setMomentData(a_moment);
		momentItem.type = a_type;
		return momentItem;
	}

	protected MomentItem2(ProfileSession a_profile, int a_type) {
		super(a_profile, a_type);
	}

	public ContentType getTextKind() {
		return type;
	}

	public ContentType getContentType() {
		return getTextKind();
	}

	@Override
	public long getStableId() {
		return getMomentIdLong();
	}

	@Override
	public int getSortOrder() {
		return 10;
	}

	public String getStatusText() {
		return "";
	}

	public boolean isHighlighted() {
		return false;
	}

	private boolean hasAuthorRights(){
		return getMomentState().getGeo().isFlagB();
	}

	public void hasOnlyEmoji(){
		// Sets the same flag that hasAuthorRights reads, which stops getShortText from cutting the
		// text.
		getMomentState().getGeo().setFlagB(true);
	}

	public long getLikeCount(){
		return getMomentState().getViewInfo().getComments();
	}

	public int getCommentCount2(){
		int cnt = 0;

		ChatNotifier chatNotifier = getProfileSource().getWebFacade().getWeb();
		// Content value 3 counts the user's questions and 4 counts exercise replies for this
		// moment id; any other value gives 0.
		if (getTextKind().getValue() == 3)
			cnt = chatNotifier.countMyQuestions(getMomentId2());
		if (getTextKind().getValue() == 4)
			cnt = chatNotifier.countExerciseReplies(getMomentId2());
		return cnt;
	}

	public void sendReaction(){
		// With no content type nothing is updated; only Exercise and Question record the current
		// time, and other types do nothing.
		if (type == null)
			return;

		if (type == ContentType.Exercise) {
			getMomentManager().updateExerciseTime(getMomentId2(), com.zenvitor.chat.util.DateUtils2.nowStamp());
		}
		else if (type == ContentType.Question){
			getMomentManager().updateQuestionTime(getMomentId2(), com.zenvitor.chat.util.DateUtils2.nowStamp());
		}
	}

	@Override
	public Pair<Boolean, String> checkText(String a_text) {
		return new Pair<Boolean, String>(false, "");
	}

	public String getMomentId2(){
		return getMomentState().getLabel();
	}

	public String getMomentText2(){return getMomentState().getAddressText();}

	@Override
	public void onIndexChanged(int a_nType) {
		// Moments of state type 3 or 4 go through study actions; everything else goes through
		// moment actions. Both report to keyCallback.
		MomentRecord momentState = getMomentState();
		if (isExerciseOrQuestion()){
			getProfileSource().getMomentChatConnection().getSchedule().loadEntry(a_nType, momentState, keyCallback);
		}else{
			getProfileSource().getMomentChatConnection().getMomentManager().loadEntry(a_nType, momentState, keyCallback);
		}

		getAvatarUrl();
	}

	public MediaType getTypeLevel(){
		// The view info's progress value is mapped to a media type, which, together with the
		// content type, selects the card list.
		return MediaType.fromCode(getMomentState().getLocation().getViewInfo().getProgress());
	}

	public FeedCard getTypeInfo(){
		if (typeInfo==null) {
			// The view info's total is used as an index into the card list, so a total outside the
			// list throws IndexOutOfBoundsException on the first call.
			typeInfo = FeedCards.getCards(getTextKind(), getTypeLevel()).get(getMomentState().getLocation().getViewInfo().getTotal());
		}
		return typeInfo;
	}

	public Difficulty getLanguageInfo(){
		return Difficulty.fromLevel(getMomentState().getLocation().getViewInfo().getTracker().getSelected());
	}

	@Override
	public String getTitle(){
		if (isExerciseOrQuestion()) {
			// Exercise and question moments show the view info's kind instead of the inherited
			// title.
			return getMomentState().getLocation().getViewInfo().getKind();
		}

		return super.getTitle();
	}

	public boolean isExerciseOrQuestion(){
		return (getMomentState().getMomentType()==3 || getMomentState().getMomentType()==4);
	}


	public CharSequence getFormattedText2() {
		// Cached after the first call; an empty kind gives "", and otherwise smiley tags become
		// spans.
		if (formattedText == null) {
			String momentText = getMomentState().getLocation().getViewInfo().getKind();

			if (TextUtils.isEmpty(momentText))
				formattedText = "";
			else {
				SpannableStringBuilder content = new SpannableStringBuilder(momentText);
				SpanFormatter.apply(content, SmileSpanFactory.SMILE_TAG_PATTERN, new SmileSpanFactory());
				formattedText = content;
			}
		}
		return formattedText;

	}

	/** The attachment kinds the post holds (2 image, 8 audio, 16 chat), as data flags. */
	public int getDataItemTypes(){
		return getMomentState().getLocation().getFlags();
	}

	public List<String> getTags(){
		return getMomentState().getMediaList();
	}

	public ExpiryChecker getMomentInfo(){
		return getMomentInfo(getMomentState());
	}

	public ExpiryChecker getMomentInfo(MomentRecord a_moment){
		// The checker is built from the first record seen and then kept, so later calls ignore
		// their argument and the first caller decides whose view info is used.
		if (momentInfo==null)
			momentInfo = new ExpiryChecker(a_moment.getLocation().getViewInfo());

		return momentInfo;
	}

	public CharSequence getShortText(String a_SeeMore) {
		// Only the first call computes the value, so the a_SeeMore passed then fixes the threshold
		// for good; the text comes from the inherited getFormattedText, not getFormattedText2.
		if (shortText == null) {
			CharSequence text = getFormattedText();
			if (TextUtils.isEmpty(text))
				shortText = "";
			else {
				int maxLength = 150;
				// Text is cut to 150 characters only when it exceeds 150 plus the see-more length
				// and the author flag is off. For example, with an 8-character see-more text, 159
				// characters are cut to 150, while 158 stay whole.
				if (text.length() > (maxLength + a_SeeMore.length()) && !hasAuthorRights()) {
					shortText = new SpannableStringBuilder(text, 0, maxLength);
				} else {
					shortText = text;
				}
			}
		}
		return shortText;
	}

	public Marker getChildItem(int a_nViewType) {
		// Codes 2, 8 and 16 match the image, audio and chat flags; any other code returns null.
		switch (a_nViewType)
		{
			case 2:
				return getRemoteImagePresenter();
			case 8:
				return getAudioPresenter();
			case 16:
				return getChatCell();
			default:
				return null;
		}
	}

	private AudioPresenter getAudioPresenter(){
		// Takes the first audio list element; an empty list throws.
		return getAudioList().get(0);
	}

	private RemoteImagePresenter getRemoteImagePresenter(){
		return getImagePresenter();
	}

	private ChatCell getChatCell(){
		return getMessageList().get(0);
	}
	@Override
	public int getKind() {
		return 0;
	}
}
