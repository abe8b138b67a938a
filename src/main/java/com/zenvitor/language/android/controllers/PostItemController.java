/*
 * Binds one sub-post row in the moments feed: author name and flag, text with an inline
 * translation panel, child data views, a date, like and dislike counters and, for exercise posts,
 * a winner-selection control. bindModel casts the item to MomentSubItem, and registerAndBindPost
 * hides posts whose status is non-zero before it runs the binders. Several binders cast the same
 * object to MomentItem2, so the item must be both types. Taps are routed by view id to a
 * PostSelectionListener taken from the holder tag, except likes and dislikes, which call
 * performAction on the post. The owner must be a MomentFeedAdapter, which supplies the data views,
 * the action menu and the current user's profile source.
 */
package com.zenvitor.language.android.controllers;

import android.content.Context;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvitor.language.android.R;
import com.zenvitor.language.android.chatitem.MomentItem2;
import com.zenvitor.language.android.chatitem.MomentSubItem;
import com.zenvitor.language.android.chatitem.ProfileItem;
import com.zenvitor.language.android.chatitem.ExpiryChecker;
import com.zenvitor.language.android.chatitem.Marker;
import com.zenvitor.language.android.controllers.moments.MomentAudioControl;
import com.zenvitor.language.android.help_classes.ImageLoaderHelper;
import com.zenvitor.language.android.help_classes.ProgramAccess;
import com.zenvitor.language.android.help_classes.SpanMovementMethod;
import com.zenvitor.language.android.help_classes.feed.ContentType;
import com.zenvitor.language.android.moments.items.MomentItem;
import com.zenvitor.language.android.moments.items.MomentView;
import com.zenvitor.language.android.servers.translate.TranslationProvider;
import com.zenvitor.language.android.ui.custom.ImageViewAnimator;
import com.zenvitor.language.android.ui.grp_exercise_question.ChatRestrictions;

import java.util.List;
import java.util.Map;

public class PostItemController extends BaseModelHolder<MomentItem> implements View.OnClickListener, MomentsSectionView, MomentAudioControl {
	/**
	 * Adds onPostSelected, which is called when the winner button is tapped; the profile, menu and
	 * translate callbacks come from PostActionListener.
	 */
	public interface PostSelectionListener extends MomentPostHolder.PostActionListener {
		void onPostSelected(MomentSubItem post);
	}

	private TextView nameText;
	private TextView postText;
	private TextView dateText;
	private ImageView avatarView;
	/**
	 * False by default. It decides the default background and whether a tap on the row opens the
	 * action menu.
	 */
	private boolean selectable;
	private ImageValueViewHolder nationalityFlag;
	private View contextMenuButton;
	private TextView translateText;
	private View translatePanel;
	private ImageView translateExpandButton;
	private ImageViewAnimator translateProgress;
	private View translateActionsPanel;
	private View smallTranslatePanel;
	private View smallTranslateProgress;
	private ImageView smallTranslateButton;
	private LikeButtonHelper likesHelper;
	private LikeButtonHelper dislikesHelper;

	/**
	 * The post bound last, null until the first bindModel; onClick returns early while it is null.
	 */
	private MomentSubItem post;

	// Exercises
	private View winnerButton;
	/**
	 * Restyles the winner button and the winner badge for each bind.
	 */
	private PostItemController.WinnerButtonHelper winnerHelper;

	// Data Components.
	private List<Pair<Integer, MomentView>> dataItems;

	PostItemController(ViewGroup holder, int viewType, MomentsSectionFactory adapter) {
		super(holder, viewType, adapter);
	}

	/**
	 * Wraps an existing view instead of inflating one through a parent ViewGroup.
	 */
	public PostItemController(Context context, View view, MomentsSectionFactory holder) {
		super(context, view, holder);
	}

	@Override
	protected void initViews(View view) {
		super.initViews(view);

		this.avatarView = (ImageView) view.findViewById(R.id.imgAva);
		this.nameText = (TextView) view.findViewById(R.id.txtName);
		this.postText = (TextView) view.findViewById(R.id.txtPost);
		this.dateText  = (TextView) view.findViewById(R.id.txtDate);

		this.contextMenuButton = view.findViewById(R.id.btnContextMenu);
		// FIT_END keeps the flag image aligned to the end of its box.
		this.nationalityFlag = new ImageValueViewHolder((ImageView) view.findViewById(R.id.imgNationality));
		this.nationalityFlag.getImage().setScaleType(ImageView.ScaleType.FIT_END);
		this.translateExpandButton = (ImageView) view.findViewById(R.id.btnTranslateExpand);
		this.translatePanel = view.findViewById(R.id.pnlTranslate);
		this.translateText = (TextView) view.findViewById(R.id.txtTranslate);
		this.translateProgress = (ImageViewAnimator) view.findViewById(R.id.progressTranslate);
		this.translateActionsPanel = view.findViewById(R.id.pnlTranslateActions);

		this.smallTranslateButton = (ImageView) view.findViewById(R.id.btnSmallTranslate);
		this.smallTranslatePanel = view.findViewById(R.id.pnlSmallTranslate);
		this.smallTranslateProgress = view.findViewById(R.id.prgrsSmallTranslate);

		// Like and dislike use the same helper with a different active colour and icon. Each
		// helper starts in the grey deactive tint.
		this.likesHelper = new LikeButtonHelper(
				view.findViewById(R.id.pnlLikes),
				(ImageView) view.findViewById(R.id.imgLikes),
				(TextView) view.findViewById(R.id.txtLikes),
				R.color.lrp_green9,
				R.drawable.ic_feed_thumbs_up);
		this.dislikesHelper = new LikeButtonHelper(
				view.findViewById(R.id.pnlDisLikes),
				(ImageView) view.findViewById(R.id.imgDisLikes),
				(TextView) view.findViewById(R.id.txtDisLikes),
				R.color.lrp_red7,
				R.drawable.ic_feed_thumbs_down);

		// The winner button's taps come to this controller. The helper looks up btnWinner again to
		// restyle its inner label and icon.
		this.winnerButton = view.findViewById(R.id.btnWinner);
		this.winnerButton.setOnClickListener(this);
		this.winnerHelper = new WinnerButtonHelper(view);
	}

	/**
	 * The row background and row click set here follow selectable. bindBackground re-applies both
	 * on every post bind, so a later setSelectable call takes effect on the next bindModel.
	 */
	@Override
	protected void bindViews(View view) {
		super.bindViews(view);

		// The translate progress cycles through three loading drawables.
		translateProgress.setFrames(500, new int[]{R.drawable.ic_loading_left, R.drawable.ic_loading_centre, R.drawable.ic_loading_right});

		if (selectable) {
			view.setBackgroundResource(R.drawable.skin_white_gray_btn);
			view.setOnClickListener(this);
		}
		else {
			view.setBackgroundColor(ProgramAccess.getColor(R.color.lrp_white));
			view.setOnClickListener(null);
		}
		// Every interactive child reports to onClick, which routes by view id.
		avatarView.setOnClickListener(this);
		contextMenuButton.setOnClickListener(this);
		smallTranslatePanel.setOnClickListener(this);
		translateExpandButton.setOnClickListener(this);
		likesHelper.setClickListener(this);
		dislikesHelper.setClickListener(this);

		// Clicks on text spans go through SpanMovementMethod, while the text view takes no focus,
		// clicks or long clicks.
		postText.setMovementMethod(SpanMovementMethod.getInstance());
		postText.setFocusable(false);
		postText.setClickable(false);
		postText.setLongClickable(false);
	}

	/**
	 * Returns the base owner cast to MomentFeedAdapter, so an owner of another factory type throws
	 * ClassCastException here.
	 */
	@Override
	MomentsSectionFactory getOwner() {
		return getPostAdapter();
	}

	/**
	 * Returns this so the call can be chained after construction. The row only picks up the new
	 * value on its next bind.
	 */
	public PostItemController setSelectable(boolean selectable) {
		this.selectable = selectable;
		return this;
	}

	@Override
	public void bindModel(MomentItem feedItem) {
		// The previous post, if there is one, goes to unregisterPost before the field is replaced.
		unregisterPost(post);
		post = (MomentSubItem)feedItem;
		registerAndBindPost(post);
	}

	protected void unregisterPost(MomentSubItem post) {
		if (post == null)
			return;

		((ProfileItem)post).setListener(this);
	}

	protected void registerAndBindPost(MomentSubItem post) {
		View view = getView();

		// Only posts with a zero status are shown.
		if (post.getStatus() != 0) {
			// GONE removes the row from layout. A reused holder becomes VISIBLE again when it
			// binds a post with status 0.
			view.setVisibility(View.GONE);
			return;
		} else {
			view.setVisibility(View.VISIBLE);
		}

		((ProfileItem)post).setAvatarListener(this);

		// Bind data.
		bindBackground(post);
		bindAuthor(post);
		// The casts require the post to also be a MomentItem2.
		bindTranslation((MomentItem2) post);
		bindDataItems((MomentItem2) post);
		bindDate(post);
		bindLikes((MomentItem2) post);
		// The winner state is also updated inside bindDate. dateText is passed as the view to hide
		// when the winner badge shows.
		winnerHelper.updateWinnerState(post, dateText);
	}

	private void bindLikes(MomentItem2 moment) {

		// Count labels are hidden for Exercise posts and shown for every other kind.
		likesHelper.setVisibilityForType(moment.getTextKind());
		dislikesHelper.setVisibilityForType(moment.getTextKind());

		Map<String, Integer> actions = moment.getLikeCounts();

		// Action 2 counts likes, action 6 counts dislikes.
		Integer like_count = actions.get(String.valueOf(2));
		// For example, {"2": 5} makes likes active with "5". A missing entry or 0 shows "0" with
		// the idle grey when the moment has a date and is not the user's own, and the deactive
		// grey otherwise.
		if(like_count != null && like_count != 0){
			likesHelper.applyState(LikeButtonHelper.ACTIVE_STATE);
			likesHelper.setCount(String.valueOf(like_count));
		}else{
			if(isExerciseAvailable(moment)) {
				likesHelper.applyState(isOwnPost(moment) ? LikeButtonHelper.DEACTIVE_STATE : LikeButtonHelper.IDLE_STATE);
			}else{
				likesHelper.applyState(LikeButtonHelper.DEACTIVE_STATE);
			}
			likesHelper.setCount(String.valueOf(0));
		}

		Integer dis_like_count = actions.get(String.valueOf(6));
		if(dis_like_count != null && dis_like_count != 0) {
			dislikesHelper.applyState(LikeButtonHelper.ACTIVE_STATE);
			dislikesHelper.setCount(String.valueOf(dis_like_count));
		}else{
			if(isExerciseAvailable(moment)) {
				dislikesHelper.applyState(isOwnPost(moment) ? LikeButtonHelper.DEACTIVE_STATE : LikeButtonHelper.IDLE_STATE);
			}else{
				dislikesHelper.applyState(LikeButtonHelper.DEACTIVE_STATE);
			}
			dislikesHelper.setCount(String.valueOf(0));
		}
	}

	private boolean isOwnPost(MomentItem2 moment){
		// Compares the author id with the current user's id from the adapter's profile source
		// using equals.
		return moment.getAuthorId().equals(getPostAdapter().getProfileSource().getUserId());
	}

	private boolean isExerciseAvailable(MomentItem2 moment){
		// A moment counts as available only when its info has a date.
		return moment.getMomentInfo().hasDate();
	}

	private void bindDataItems(MomentItem2 moment) {
		// Создаем все представления элементов.
		if (dataItems == null) {
			LinearLayout pnlData = (LinearLayout) getView().findViewById(R.id.pnlData);
			dataItems = getPostAdapter().createHeaders(pnlData, moment.getDataItemTypes());
			for (Pair<Integer, MomentView> item : dataItems) {
				pnlData.addView(item.second.getView());
			}
		}

		for (Pair<Integer, MomentView> item : dataItems) {
			Marker child_item = moment.getChildItem(item.first);
			item.second.bind(child_item);
		}
	}

	@Override
	public ImageView getAvatarView() {
		return avatarView;
	}

	private void bindTranslation(MomentItem2 moment) {
		if (moment == null)
			return;
		CharSequence text = moment.getText();
		CharSequence translated = moment.getTranslation();
		boolean processing = moment.isTranslating();

		// With no text, every translate control is hidden, the animation is stopped and the post
		// text is cleared.
		if (TextUtils.isEmpty(text)) {
			smallTranslateProgress.setVisibility(View.GONE);
			smallTranslateButton.setVisibility(View.GONE);
			smallTranslatePanel.setVisibility(View.GONE);
			translateProgress.setVisibility(View.GONE);
			translateProgress.stop();
			translateActionsPanel.setVisibility(View.GONE);
			translatePanel.setVisibility(View.GONE);

			postText.setVisibility(View.GONE);
			postText.setText("");
		} else {
			postText.setVisibility(View.VISIBLE);
			postText.setText(text);

			// While translating, the small panel shows its spinner instead of the button, and the
			// actions panel shows the animated progress while the translation panel stays hidden.
			if (processing) {
				smallTranslateProgress.setVisibility(View.VISIBLE);
				smallTranslateButton.setVisibility(View.GONE);
				smallTranslatePanel.setVisibility(View.VISIBLE);
				translatePanel.setVisibility(View.GONE);
				translateActionsPanel.setVisibility(View.VISIBLE);
				translateExpandButton.setVisibility(View.GONE);
				translateProgress.setVisibility(View.VISIBLE);
				translateProgress.start();
			} else if (translated != null && translated.length() > 0) {
				// The post's visibility flag picks between two layouts. Expanded shows the panel,
				// the actions and the expand button with the active icon. Collapsed hides them and
				// shows the plain icon.
				if (post.isTranslationVisible()) {
					translatePanel.setVisibility(View.VISIBLE);
					translateActionsPanel.setVisibility(View.VISIBLE);
					translateExpandButton.setVisibility(View.VISIBLE);
					ImageLoaderHelper.setResourceImage(smallTranslateButton, R.drawable.ic_feed_translate_active);
				} else {
					translatePanel.setVisibility(View.GONE);
					translateActionsPanel.setVisibility(View.GONE);
					ImageLoaderHelper.setResourceImage(smallTranslateButton, R.drawable.ic_translate);
				}
				smallTranslateProgress.setVisibility(View.GONE);
				smallTranslateButton.setVisibility(View.VISIBLE);
				smallTranslatePanel.setVisibility(View.VISIBLE);
				translateText.setText(translated);
				translateProgress.setVisibility(View.GONE);
				translateProgress.stop();
			} else {
				// Before any translation exists, only the plain translate button is shown.
				smallTranslateProgress.setVisibility(View.GONE);
				smallTranslateButton.setVisibility(View.VISIBLE);
				smallTranslatePanel.setVisibility(View.VISIBLE);
				ImageLoaderHelper.setResourceImage(smallTranslateButton, R.drawable.ic_translate);
				translatePanel.setVisibility(View.GONE);
				translateActionsPanel.setVisibility(View.GONE);
				translateProgress.setVisibility(View.GONE);
				translateProgress.stop();
			}
		}
	}

	private void bindBackground(MomentSubItem post) {
		View view = getView();
		// Types 1 and 2 use fixed colours whatever selectable says, and only the default case
		// follows selectable. The row click listener is set from selectable on every bind.
		switch (post.getBackgroundType()) {
			case 1: {
				view.setBackgroundColor(ProgramAccess.getColor(R.color.lrp_grunlack));
				break;
			}
			case 2: {
				view.setBackgroundColor(ProgramAccess.getColor(R.color.lrp_heske));
				break;
			}
			default: {
				if (selectable)
					view.setBackgroundResource(R.drawable.skin_white_gray_btn);
				else
					view.setBackgroundColor(ProgramAccess.getColor(R.color.lrp_white));
			}
		}
		view.setOnClickListener(selectable ? this : null);
	}

	private void bindAuthor(MomentItem2 post) {
		if (post == null)
			return;

		nameText.setText(post.getUserName());
		nationalityFlag.bind(post.getNationality());
	}

	MomentFeedAdapter getPostAdapter() { return (MomentFeedAdapter) super.getOwner(); }

	@Override
	public void onClick(View v) {
		// Taps are ignored before the first bind or when no listener is in the tag.
		if (post == null)
			return;

		PostSelectionListener listener = (PostSelectionListener) getTag();
		if (listener == null)
			return;

		if (v.getId() == avatarView.getId()) {
			// A deleted or banned author shows a toast instead of opening the profile.
			if(!showDeletedNotice(post)){
				listener.onProfileClicked(post.getUserProfile());
			}
		} else if (v.getId() == getView().getId() || v.getId() == contextMenuButton.getId()) {
			listener.showMenuDialog(getPostAdapter().createActionMenu(getContext(), post));
		} else if (v.getId() == translateExpandButton.getId()) {
			toggleTranslation();
		} else if (v.getId() == smallTranslatePanel.getId()) {
			// The first tap asks the listener for a translation. Once one exists, the same tap
			// toggles its panel. The cast requires the post to be a TranslationProvider.
			if (TextUtils.isEmpty(post.getTranslation())) {
				listener.onTranslateRequested((TranslationProvider) post);
			} else {
				toggleTranslation();
			}
		} else if (v.getId()  == likesHelper.getViewId()) {
			// Action 2 is a like and action 6 a dislike. Each is sent only when the user may post
			// without a prompt and the post is an exercise or a question.
			if (canLikeOrDislike())
				post.performAction(2);
		} else if (v.getId() == dislikesHelper.getViewId()) {
			if (canLikeOrDislike())
				post.performAction(6);
		} else if(v.getId() == winnerButton.getId()){
			listener.onPostSelected(post);
		}

	}

	private void toggleTranslation() {
		// The flag lives on the post, so the expanded state survives a rebind of the same item.
		// The translation views are then re-bound.
		post.setTranslationVisible(!post.isTranslationVisible());
		bindTranslation(post);
	}

	private boolean canLikeOrDislike() {
		return ChatRestrictions.canPostNoPrompt(getContext(), getPostAdapter().getProfileSource())
				&& post.isExerciseOrQuestion();
	}

	private boolean showDeletedNotice(MomentSubItem post){
		// Returns true after showing the toast, which makes the caller skip opening the profile.
		if(post.isUserDeletedOrBanned()) {
			Toast.makeText(ProgramAccess.getContext(),ProgramAccess.getString(R.string.user_was_deleted_or_banned), Toast.LENGTH_SHORT).show();
			return true;
		}
		return false;
	}

	@Override
	public void startPlayback() {
		// These audio-control hooks act as refresh points. startPlayback re-binds likes and the
		// winner state, and stopPlayback re-binds the translation views.
		MomentSubItem post = this.post;
		bindLikes((MomentItem2) post);
		winnerHelper.updateWinnerState(post, dateText);
	}

	@Override
	public void stopPlayback() {
		bindTranslation((MomentItem2) post);
	}

	private void bindDate(MomentSubItem post) {
		if(post == null)
			return;

		dateText.setText(post.getDateText());
		winnerHelper.updateWinnerState(post, dateText);
	}

	@Override
	public void refreshUi() {
		bindAuthor(post);
	}

	@Override
	public void bindPayloads(List<Object> payloads) {
		// Only the first payload is checked, so the list must not be empty. The date is re-bound
		// when that payload equals payloadMarker.
		if (payloadMarker.equals(payloads.get(0)))
			bindDate(post);
	}

	/**
	 * Maps three states to tints on the icon and count: deactive uses a fixed grey, active uses
	 * the colour given at construction, and idle uses a lighter grey.
	 */
	private static class LikeButtonHelper{
		private static final int DEACTIVE_STATE = 0;
		private static final int ACTIVE_STATE = 1;
		private static final int IDLE_STATE = 2;

		private View container;
		private ImageView icon;
		private TextView countLabel;
		private int activeColorRes;
		private int iconResId;
		private int state = DEACTIVE_STATE;
		LikeButtonHelper(View itemContainer, ImageView icon, TextView countLabel, int activeColorRes, int iconResId){
			this.container = itemContainer;
			this.icon = icon;
			this.countLabel = countLabel;
			this.activeColorRes = activeColorRes;
			this.iconResId = iconResId;
			applyState(state);
		}

		private void setCount(String count){
			countLabel.setText(count);
		}

		private void setTint(int color){
			// The colour filter is set, then the icon resource is re-applied, and the count label
			// gets the same colour.
			icon.setColorFilter(color);
			ImageLoaderHelper.setResourceImage(icon, iconResId);
			this.countLabel.setTextColor(color);
		}

		private void applyState(int newState){

				// Any other state value leaves the current tint unchanged.
				if (newState == DEACTIVE_STATE) {
					setTint(ProgramAccess.getColor(R.color.lrp_gray31));
				} else if (newState == ACTIVE_STATE) {
					setTint(ProgramAccess.getColor(activeColorRes));
				}else if(newState == IDLE_STATE){
					setTint(ProgramAccess.getColor(R.color.lrp_gray7));
				}
		}



		private void setClickListener(View.OnClickListener clickListener){
			container.setOnClickListener(clickListener);
		}

		private int getViewId(){
			return this.container.getId();
		}

		private void setVisibilityForType(ContentType kind){
			// The count is hidden for Exercise content and shown otherwise.
			this.countLabel.setVisibility(kind == ContentType.Exercise ? View.GONE : View.VISIBLE);
		}

	}

	private static class WinnerButtonHelper{
		private ImageView winnerImage;
		private View winnerButtonView;
		private TextView winnerLabel;
		private ImageView winnerIcon;

		WinnerButtonHelper(View containerView){
			winnerImage = (ImageView) containerView.findViewById(R.id.imgWinner);
			winnerButtonView = containerView.findViewById(R.id.btnWinner);
			winnerLabel =  (TextView) winnerButtonView.findViewById(R.id.txt);
			winnerIcon =  (ImageView) winnerButtonView.findViewById(R.id.img);
		}

		private void updateWinnerState(MomentSubItem post, View btnMenu){

			// Each call first resets to the default: badge hidden, date shown, button hidden. It
			// stops there unless the post is an Exercise whose moment info has a date.
			winnerImage.setVisibility(View.GONE);
			btnMenu.setVisibility(View.VISIBLE);
			winnerButtonView.setVisibility(View.GONE);

			if(post == null || post.getTextKind() != ContentType.Exercise || !post.getMomentInfo().hasDate()){
				return;
			}

			ExpiryChecker checker = post.getMomentInfo();

			// When the parent is the current user's, the button is shown non-clickable at full
			// opacity before the cases below restyle it.
			if(post.getParent().isMine()) {
				winnerButtonView.setVisibility(View.VISIBLE);
				winnerButtonView.setClickable(false);
				winnerButtonView.setAlpha(1f);

				boolean isWinnerSelectionAvailable = true;
				if(checker.hasDate()){
					// Once expired, the user's own moment gets the active winner style. Any other
					// moment falls through to the disabled look.
					if(checker.isExpired()){
						if(post.isOwnMoment()){
							winnerButtonView.setBackgroundResource(R.drawable.btn_winner_active);
							winnerLabel.setTextColor(ProgramAccess.getColor(R.color.white));
							ImageLoaderHelper.setResourceImage(winnerIcon, R.drawable.ic_feed_winner_active);
						}else{
							isWinnerSelectionAvailable = false;
						}
					}else{
						// Before expiry, the button is clickable only when the post can be
						// selected as winner.
						if(post.canBeSelectedWinner()){
							winnerButtonView.setClickable(true);
							winnerButtonView.setBackgroundResource(R.drawable.btn_winner);
							winnerLabel.setTextColor(ProgramAccess.getColor(R.color.lrp_gray31));
							ImageLoaderHelper.setResourceImage(winnerIcon, R.drawable.ic_feed_winner);
						}else{
							isWinnerSelectionAvailable = false;
						}
					}
				}else{
					isWinnerSelectionAvailable = false;
				}

				if(!isWinnerSelectionAvailable){
					// The disabled look is the plain button style at half opacity.
					winnerButtonView.setAlpha(0.5f);
					winnerButtonView.setBackgroundResource(R.drawable.btn_winner);
					winnerLabel.setTextColor(ProgramAccess.getColor(R.color.lrp_gray31));
					ImageLoaderHelper.setResourceImage(winnerIcon, R.drawable.ic_feed_winner);
				}
			}else{
				// For other viewers, the badge shows only for an expired own moment. The date
				// becomes INVISIBLE, keeping its space, while the badge is shown.
				winnerButtonView.setVisibility(View.GONE);
				winnerImage.setVisibility(checker.isExpired() && post.isOwnMoment() ? View.VISIBLE : View.GONE);
				btnMenu.setVisibility(winnerImage.getVisibility() == View.VISIBLE ? View.INVISIBLE : View.VISIBLE);
			}
		}


	}
}
