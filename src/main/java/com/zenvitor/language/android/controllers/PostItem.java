/*
 * Renders one feed post as a list row: on bind it fills a recycled layout from a ChatMessageItem,
 * covering the content header, author details, post text, notes and their translation, attached
 * media, reaction counters, difficulty, deadline and background. attachModel calls the update
 * methods in a fixed order, and each one reads the shared item field that BaseItemView sets during
 * binding. Clicks and long presses are routed by view id to a PostItemListener, and the model is
 * updated in place before the affected section is redrawn. A long press on the like button opens a
 * popup through LikeRequestHandler, which allows only one popup at a time.
 */
package com.zenvitor.language.android.controllers;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.transitionseverywhere.ChangeBounds;
import com.transitionseverywhere.TransitionManager;
import com.transitionseverywhere.TransitionSet;
import com.zenvitor.android.common.help_classes.BitmapUtils;
import com.zenvitor.android.common.help_classes.spans.ColorTagParser;
import com.zenvitor.android.common.help_classes.spans.TagParser;
import com.zenvitor.android.common.text.Positioned;
import com.zenvitor.android.common.ui.controls.HudRootView;
import com.zenvitor.android.common.view.BaseItemView;
import com.zenvitor.android.common.view.ItemView;
import com.zenvitor.language.android.R;
import com.zenvitor.language.android.chatitem.ChatMessageItem;
import com.zenvitor.language.android.chatitem.ExpiryChecker;
import com.zenvitor.language.android.chatitem.LanguageItem;
import com.zenvitor.language.android.chatitem.ProfileItem;
import com.zenvitor.language.android.controllers.moments.MomentAudioControl;
import com.zenvitor.language.android.controllers.moments.MomentsFeedAdapter;
import com.zenvitor.language.android.controllers.moments.TagsLayoutController;
import com.zenvitor.language.android.entities.profile.ProfileSession;
import com.zenvitor.language.android.help_classes.AppLogger;
import com.zenvitor.language.android.help_classes.FeatureFlags;
import com.zenvitor.language.android.help_classes.ImageLoaderHelper;
import com.zenvitor.language.android.help_classes.ProgramAccess;
import com.zenvitor.language.android.help_classes.SpanMovementMethod;
import com.zenvitor.language.android.help_classes.endpoints.AppConfig;
import com.zenvitor.language.android.help_classes.feed.ContentType;
import com.zenvitor.language.android.help_classes.feed.DifficultyInfo;
import com.zenvitor.language.android.help_classes.feed.FeedCard;
import com.zenvitor.language.android.help_classes.feed.FeedCards;
import com.zenvitor.language.android.servers.translate.TranslationProvider;
import com.zenvitor.language.android.spans.ColoredClickableSpan;
import com.zenvitor.language.android.ui.custom.ImageViewAnimator;
import com.zenvitor.language.android.ui.custom.ReactionIcons;
import com.zenvitor.language.android.ui.grp_exercise_question.ChatRestrictions;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Every model passed in must be a ChatMessageItem that is also a ProfileItem, because binding
 * casts the item to both types without checking.
 */
public class PostItem extends BaseItemView implements View.OnClickListener,View.OnLongClickListener, MomentAudioControl {
	
	/**
	 * Callbacks the row delegates to. For setLiked, a tap on the like button passes false and a
	 * long press passes true. isLikeAllowed is checked before either call.
	 */
	public interface PostItemListener {
		void onUserClick(ChatMessageItem message);
		void onExerciseRequest(TranslationProvider provider);
		boolean isLikeAllowed();
		boolean setLiked(boolean remove);
		void onAnswersClick(ChatMessageItem message);
		void onAnswerClick(ChatMessageItem message);
		void onMenuClick(ChatMessageItem message);
	}

	private ProfileSession profile;
	private PostItemListener listener;
	private HudRootView hudRoot;
	/**
	 * When true, the post text is rendered through setCollapsibleText and can be cut with a "full
	 * text" link; when false, it is shown in full.
	 */
	private boolean textExpanded;
	/**
	 * Makes the whole row clickable with a pressed-state background; updateBackground reads this
	 * on every bind.
	 */
	private boolean selectable;
	/**
	 * Pixel sizes are read once per instance. addLikeIcon uses the size for both width and height
	 * of each reaction icon, and the margin for the gap between icons.
	 */
	private int likeIconSize = ProgramAccess.getResources().getDimensionPixelSize(R.dimen.ic_moment_like_size);
	private int likeLeftMargin = ProgramAccess.getResources().getDimensionPixelSize(R.dimen.ic_moment_like_left_margin);
	
	private ImageView avatarImage;
	private TextView nameText;
	private ImageView myLikeImage;	
	private TextView postText;
	private TextView dateText;
	private TextView timeLimitText;
	private View timeLimitPanel;
	private View likesPanel;
	private LinearLayout likesImagesPanel;
	private TextView likesText;
	private View answersPanel;
	private TextView answersText;
	private ImageValueViewHolder nationalityBadge;
	private TextView learningLangText;
	private TextView fluentLangText;
	private View contextMenuButton;
	private ImageView translateButton;
	private View translatePanel;
	private View translateProgress;
	private View actionsPanel1;
	private View actionsPanel2;
	private View likeButtonPanel;
	private View answerButtonPanel;
	private TagsLayoutController tagsPanel;
	private TextView notesText;
	private View notesPanel;
	private LinearLayout dataPanel;
	private View difficultyPanel;
	private ImageView difficultyImage;
	private TextView difficultyText;
	private TextView notesTranslateText;
	private View notesTranslatePanel;
	private ImageView notesExpandButton;
	private ImageViewAnimator notesTranslateProgress;
	private View notesTranslateActionsPanel;
	private TextView headerText;
	private TextView descriptionText;
	private ThumbnailHolder languageFlag;
	/**
	 * Created once per view in onViewCreated and reused on every bind; updateAnswers feeds it the
	 * item's media and turns its rows into plain child views.
	 */
	private MomentsFeedAdapter answersAdapter;
	private ImageView postTypeImage;
	private LikeRequestHandler likeRequestHandler;
	
	/**
	 * Only the layout is inflated here; child views are looked up later in onViewCreated, so the
	 * view fields stay null until then.
	 */
	public PostItem(Context context, ProfileSession profile, PostItemListener listener,HudRootView hudRoot) {
		super(context, R.layout.layout_eqitem);
		this.profile = profile;
		this.listener = listener;
		this.hudRoot = hudRoot;
		this.likeRequestHandler = new LikeRequestHandler();
	}
	
	/**
	 * Returns this so it can be chained. It must be called before binding, because updateNotes
	 * reads the flag while rendering.
	 */
	public PostItem setExpanded(boolean expanded){
		textExpanded = expanded;
		return this;
	}
	
	public PostItem setSelectable(boolean value){
		selectable = value;
		return this;
	}
	
	@Override
	public ItemView newInstance() {
		// The clone shares the same profile, listener and HUD root and copies both flags, so every
		// row created from this template behaves the same way.
		return new PostItem(context, profile, listener,hudRoot).setExpanded(textExpanded).setSelectable(selectable);
	}

	@Override
	protected void onViewCreated(){
		View view = getView();
		postTypeImage = (ImageView) view.findViewById(R.id.imgPostType);
		headerText = (TextView) view.findViewById(R.id.txtPostHeader);
		languageFlag = new ThumbnailHolder((ImageView) view.findViewById(R.id.imgPostLang));
		descriptionText = (TextView)view.findViewById(R.id.txtPostDescription);
		notesPanel = view.findViewById(R.id.pnlPostNotes);
		notesText = (TextView) view.findViewById(R.id.txtNotes);
		dataPanel = (LinearLayout) view.findViewById(R.id.pnlData);
		difficultyPanel = view.findViewById(R.id.pnlPostDifficulty);
		difficultyImage = (ImageView) view.findViewById(R.id.imgPostDifficulty);
		difficultyText = (TextView) view.findViewById(R.id.txtPostDifficulty);
		avatarImage = (ImageView) view.findViewById(R.id.imgAva);
		nameText = (TextView) view.findViewById(R.id.txtName);
		myLikeImage = (ImageView) view.findViewById(R.id.imgMyLike);
		likeButtonPanel = view.findViewById(R.id.pnlBtnLike);
		postText = (TextView) view.findViewById(R.id.txtPost);
		dateText = (TextView) view.findViewById(R.id.txtDate);
		likesPanel = view.findViewById(R.id.pnlLikes);
		likesText = (TextView) view.findViewById(R.id.txtLikes);
		answersPanel = view.findViewById(R.id.pnlAnswers);
		answersText = (TextView) view.findViewById(R.id.txtAnswers);
		tagsPanel = new TagsLayoutController(context, profile, (LinearLayout) view.findViewById(R.id.pnlTags));
		contextMenuButton = view.findViewById(R.id.btnContextMenu);
		translateButton = (ImageView) view.findViewById(R.id.btnTranslate);
		translatePanel = view.findViewById(R.id.pnlTranslate);
		translateProgress = view.findViewById(R.id.prgrsTranslate);
		answerButtonPanel = view.findViewById(R.id.pnlButtonAnswer);
		likesImagesPanel = (LinearLayout) view.findViewById(R.id.pnlLikesImages);
		nationalityBadge = new ImageValueViewHolder((ImageView) view.findViewById(R.id.imgNationality));
		nationalityBadge.getImage().setScaleType(ImageView.ScaleType.FIT_END);
		fluentLangText = (TextView) view.findViewById(R.id.txtFluentLangValues);
		learningLangText = (TextView) view.findViewById(R.id.txtLearningLangValues);
		timeLimitPanel = view.findViewById(R.id.pnlTimeLimit);
		timeLimitText = (TextView)view.findViewById(R.id.txtTimeLimit);
		notesExpandButton = (ImageView) view.findViewById(R.id.btnNotesTranslateExpand);
		notesTranslatePanel = view.findViewById(R.id.pnlNotesTranslate);
		notesTranslateText = (TextView)view.findViewById(R.id.txtNotesTranslate);
		notesTranslateProgress = (ImageViewAnimator) view.findViewById(R.id.progressNotesTranslate);
		notesTranslateActionsPanel = view.findViewById(R.id.pnlNotesTranslateActions);
		actionsPanel1 = itemView.findViewById(R.id.pnlActions1);
		actionsPanel1.setOnClickListener(this);
		actionsPanel2 = itemView.findViewById(R.id.pnlActions2);
		actionsPanel2.setOnClickListener(this);
		timeLimitPanel.setOnClickListener(this);
		answersAdapter = new MomentsFeedAdapter(this.context);
	}
	
	@Override 
	protected void onViewReady(){
		notesTranslateProgress.setFrames(500,	new int[]{R.drawable.ic_loading_left,  
												R.drawable.ic_loading_centre,
												R.drawable.ic_loading_right});
		avatarImage.setOnClickListener(this);
		translatePanel.setOnClickListener(this);
		contextMenuButton.setOnClickListener(this);
		likeButtonPanel.setOnClickListener(this);
		likeButtonPanel.setOnLongClickListener(this);
		answerButtonPanel.setOnClickListener(this);
		answersPanel.setOnClickListener(this);
		notesExpandButton.setOnClickListener(this);
		postText.setMovementMethod(SpanMovementMethod.getInstance());
		postText.setFocusable(false);
		postText.setClickable(false);
		postText.setLongClickable(false);
	}
	
	@Override
	protected void onUnbindItem(Positioned item) {
		detachModel((ChatMessageItem) item);
    }

	@Override
	protected void onBindItem(Positioned item) {
		attachModel((ChatMessageItem) item);
	}
	
	/**
	 * Unbinds in the superclass first; the listener call is skipped for a null item.
	 */
	protected void detachModel(ChatMessageItem item){
		super.onUnbindItem(item);
		if (item != null)
			((ProfileItem)item).setListener(this);
	}
	
	/**
	 * super.onBindItem runs first so that the item field holds the new model before any update
	 * method reads it. The update calls only touch their own views, and all of them must run on
	 * each bind because the view is recycled.
	 */
	protected void attachModel(ChatMessageItem item){
		super.onBindItem(item);
		((ProfileItem)item).setAvatarListener(this);
		updateContent();
		updateDateAndLimit();
		updateHeader();
		updateNotes();
		updateAnswers();
		updateLikes();
        updateBackground();
	}
	
	/**
	 * Views are cleared before the lookup, so if the lookup fails the row shows a blank header
	 * instead of stale content from the previous post.
	 */
	private void updateContent() {
		postTypeImage.setImageBitmap(null);
		headerText.setText(null);
		languageFlag.setItem((LanguageItem) null);
		descriptionText.setText(null);
		try {
			// Cards are keyed by text kind and send state, then by message type. A missing card
			// makes get return null, and the resulting exception is caught below and logged.
			FeedCard feedCard = FeedCards.getCards(((ChatMessageItem) item).getTextKind(),((ChatMessageItem) item).getSendState()).get(((ChatMessageItem) item).getMessageType());
			postTypeImage.setImageBitmap(BitmapUtils.tint(feedCard.getTitleArg(), 255, ImageLoaderHelper.loadResourceBitmap(feedCard.getTitleRes())));
			String languageSearchText = "";
			LanguageItem language = ((ChatMessageItem) item).getLanguageItem();
			if (language != null){
				languageFlag.setItem(language);
				languageSearchText = language.getSearchText();
			}
			// The card's detail and preview args choose the formatting mode in formatHeader; the
			// language text is empty when the item has no language.
			headerText.setText(formatHeader(feedCard.getDetailArg(), feedCard.getDetail(), languageSearchText));
			descriptionText.setText(formatHeader(feedCard.getPreviewArg(), feedCard.getPreview(), languageSearchText));
		} catch (Exception e) {
			AppLogger.logThrowable(e);
		}
		List<String> iconIds = ((ChatMessageItem) item).getImageUrls();
		// An empty list is still passed when there are no tags, so the tags panel drops tags left
		// over from the recycled row.
		if (iconIds != null && !iconIds.isEmpty()){
			tagsPanel.setContainerVisibility(View.VISIBLE);
			tagsPanel.setTags(iconIds);
		} else {
			tagsPanel.setContainerVisibility(View.GONE);
			tagsPanel.setTags(new ArrayList<String>());
		}
	}

	/**
	 * The first parameter selects a mode. With 1, the language text is wrapped in the color tag
	 * pair, inserted at %s and turned into spans; for example "Learn %s" with "German" becomes
	 * "Learn <c12>German</c>" before styling. With 2, the send limit fills the placeholder. Any
	 * other value returns the text unchanged.
	 */
	private CharSequence formatHeader(int sendState, String text, String languageSearchText) {
		CharSequence result =  text;
		if (sendState==1){
			languageSearchText = String.format("%s%s%s","<c12>", languageSearchText, "</c>");
			result = applyTextStyle(String.format(text, languageSearchText));
		} else if (sendState == 2){
			result = String.format(text,  ChatRestrictions.getSendLimit());
		}
		return result;
	}

	/**
	 * Runs SpanFormatter over a spannable copy, using ColorTagParser's pattern to turn tag pairs
	 * into spans.
	 */
	private CharSequence applyTextStyle(CharSequence text) {
		return com.zenvitor.android.common.help_classes.spans.SpanFormatter.format(new  SpannableStringBuilder(text), ColorTagParser.COLOR_TAG_PATTERN,new ColorTagParser());
	}

	/**
	 * Drives the RecyclerView adapter by hand instead of attaching it to a RecyclerView. For each
	 * position it creates a holder with a null parent, binds it, and adds its itemView to the
	 * LinearLayout. Because of the null parent, layout params are set explicitly. Old children are
	 * removed first, and new holders are created on every bind.
	 */
	private void updateAnswers(){
		dataPanel.removeAllViews();
		MomentsFeedAdapter.MomentsData data = new MomentsFeedAdapter.MomentsData(((ChatMessageItem) item).getPosition());
		answersAdapter.setContent(data.setContent(((ChatMessageItem) item).getImagePresenter(), 
											  ((ChatMessageItem) item).getVideoList(), 
											  ((ChatMessageItem) item).getAudioList(),
											  ((ChatMessageItem) item).getMessageList()));		
		if (answersAdapter.isEmpty()){
			dataPanel.setVisibility(View.GONE);
		}else{
			for(int i=0; i<answersAdapter.getItemCount();i++){
				    int viewType = answersAdapter.getItemViewType(i);
					RecyclerView.ViewHolder holder = answersAdapter.onCreateViewHolder(null, viewType);
					answersAdapter.onBindViewHolder(holder, i);
					View itemView = holder.itemView;
					// view types 1 and 5 take the full width
					if (viewType==1 || viewType==5) 
						itemView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
					else	
						itemView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));						
					dataPanel.addView(itemView);
			}
			dataPanel.setVisibility(View.VISIBLE);	
		}
	}
	
	/**
	 * Background types 1 and 2 use fixed colors whatever the selectable flag is. Only the default
	 * type picks the pressed-state drawable when selectable, or plain white otherwise.
	 */
	private void updateBackground() {
		View view = getView();
		switch (((ChatMessageItem) getItem()).getBackgroundType()){
			case 1:	
					view.setBackgroundColor(ProgramAccess.getColor(R.color.lrp_grunlack));
				break;
			case 2:
					view.setBackgroundColor(ProgramAccess.getColor(R.color.lrp_heske));
				break;
			default:
					if (selectable) {
						view.setBackgroundResource(R.drawable.skin_white_gray_btn);
						break;
					}
					view.setBackgroundColor(ProgramAccess.getColor(R.color.lrp_white));
				break;
		}
		
		// The row's click listener is set or cleared on every bind, because a recycled view may
		// still carry the listener from a selectable row.
		if (selectable)
        	view.setOnClickListener(this);
        else
        	view.setOnClickListener(null);
	}


    /**
     * Returns the first key, in the map's iteration order, that parses as an integer, or -1 when
     * the map is empty or no key is numeric. For example, keys "x" then "4" give 4.
     */
    private int getFirstLikeKey() {
        Map<String, Integer> likesMap = ((ChatMessageItem) item).getMyLikes();
        if (likesMap.size() > 0) {
            for (String lkey : likesMap.keySet()) {
                try {
                    return Integer.valueOf(lkey);
                } catch (Exception e) {
                    // not a numeric key, try the next one
                }
            }
        }
        return -1;
    }

	/**
	 * Reaction icons are added in the fixed order 1, 3, 2, 4, 5, and only those five keys add to
	 * the total. For example, {"1":2,"2":3} gives icons 1 then 2 and the text "5". isActionVisible
	 * collects whether likes, answers or difficulty are shown, and that decides actionsPanel1.
	 */
	private void updateLikes() {
		likesImagesPanel.removeAllViews();
		int firstLikeId = getFirstLikeKey();
		// The user's own reaction icon comes from getMyLikes, which is separate from the counters
		// map read below; -1 is passed when the user has none.
		ReactionIcons.INSTANCE.setLikeIcon(myLikeImage, firstLikeId);
		boolean isActionVisible = false;
		Map<String, Integer> likesMap = ((ChatMessageItem) item).getLikes();
		if (likesMap.size() > 0){
			int likesCount = 0;
			Integer like;
			like = likesMap.get(String.valueOf(1));
			if (like != null && like>0) {
				addLikeIcon(likesImagesPanel, 1);
				likesCount += like;
			}
			like = likesMap.get(String.valueOf(3));
			if (like != null && like>0) {
				addLikeIcon(likesImagesPanel, 3);
				likesCount += like;
			}			
			like = likesMap.get(String.valueOf(2));
			if (like != null && like>0) {
				addLikeIcon(likesImagesPanel, 2);
				likesCount += like;
			}
			like = likesMap.get(String.valueOf(4));
			if (like != null && like>0) {
				addLikeIcon(likesImagesPanel, 4);
				likesCount += like;
			}
			like = likesMap.get(String.valueOf(5));
			if (like != null && like>0) {
				addLikeIcon(likesImagesPanel, 5);
				likesCount += like;
			}
			// Reached when the map has entries but none of the five known keys has a positive
			// count. One placeholder icon with id -1 is shown, and the count can then read 0.
			if (likesImagesPanel.getChildCount() == 0){
				addLikeIcon(likesImagesPanel, -1);
			}
			likesText.setText(String.valueOf(likesCount));
			likesPanel.setVisibility(View.VISIBLE);
			isActionVisible = true;
		}else
			likesPanel.setVisibility(View.GONE);

		// The count is passed as a string into the mask_answers resource; the panel is shown only
		// for a positive count.
		long answersCount = ((ChatMessageItem) item).getCommentCount();
		if (answersCount > 0){
			answersText.setText(String.format(ProgramAccess.getString(R.string.mask_answers),String.valueOf(answersCount)));
			answersPanel.setVisibility(View.VISIBLE);
			isActionVisible = true;
		} else
			answersPanel.setVisibility(View.GONE);

		// Only exercises show difficulty, looked up by status type. A missing entry throws inside
		// the try, so the panel is hidden and the error is logged.
		try {
			if (((ChatMessageItem) item).getTextKind() == ContentType.Exercise) {
				DifficultyInfo diffInfo = FeedCards.getDifficultyInfos().get(((ChatMessageItem) item).getStatusType());
				difficultyText.setTextColor(diffInfo.getColor());
				difficultyText.setText(diffInfo.getTitle());
				ImageLoaderHelper.setResourceImage(difficultyImage, diffInfo.getIconRes());
				difficultyPanel.setVisibility(View.VISIBLE);
				isActionVisible = true;
			} else
				difficultyPanel.setVisibility(View.GONE);
		}catch (Exception e){
			AppLogger.logThrowable(e);
			difficultyPanel.setVisibility(View.GONE);
		}

		actionsPanel1.setVisibility(isActionVisible ? View.VISIBLE :  View.GONE);
	}

    /**
     * Each icon is a square ImageView. The left margin is added only once the panel already has a
     * child, so icons have gaps between them but none before the first.
     */
    private void addLikeIcon(LinearLayout panel, int id) {
        ImageView likeImage = new ImageView(itemView.getContext());
        likeImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
        ReactionIcons.INSTANCE.setWhiteIcon(likeImage, id);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(likeIconSize, likeIconSize);
		if (panel.getChildCount() > 0)
			params.leftMargin = likeLeftMargin;
		panel.addView(likeImage,params);
    }
		
	/**
	 * beginDelayedTransition records the current bounds, so it must run before the view changes;
	 * the next layout then animates size changes over 100 ms.
	 */
	private void beginTransition() {
		TransitionSet transition = new TransitionSet();
		transition.addTransition(new ChangeBounds());
		transition.setDuration(100L);
		TransitionManager.beginDelayedTransition((ViewGroup)this.itemView, transition);
	}
	
	/**
	 * Returns early when unbound. Refreshes only the author name, nationality and language lines.
	 */
	private void updateHeader(){
		if (item == null)
			return;
		String name = ((ChatMessageItem) item).getUserName();
		// When the local setting is on, the user id is appended after a space, giving "<name>
		// <id>".
		if (AppConfig.getInstance().getLocalSettings().isUserIdShown())
			name = String.format("%s %s", name, ((ChatMessageItem) item).getUserId());

		nameText.setText(name);
		nationalityBadge.bind(((ChatMessageItem) item).getNationality());
		learningLangText.setText(((ChatMessageItem) item).getFormattedInterests());
		fluentLangText.setText(((ChatMessageItem) item).getFormattedLanguages());
	}
	
	/**
	 * Starts the bounds transition, then renders the post text, then chooses one of four notes
	 * states: no notes, translating, translate button offered, or translation present. Every
	 * branch sets each notes-related view explicitly, because a recycled row may be in any earlier
	 * state.
	 */
	private void updateNotes(){
		if (item == null)
			return;
		beginTransition();
		CharSequence message_text = ((ChatMessageItem) item).getSpannableText();
		if(TextUtils.isEmpty(message_text)){
			postText.setVisibility(View.GONE);
			postText.setText("");
		}else{
			postText.setVisibility(View.VISIBLE);
			// A collapsed state is possible only when the row was built with setExpanded(true);
			// otherwise the full text is always shown.
			if (textExpanded)
				setCollapsibleText(message_text);
			else
				setPlainText(message_text);
		}
		CharSequence notesText = ((ChatMessageItem) item).getFormattedText();
		CharSequence notesTranslation = ((ChatMessageItem) item).getTranslation();
        boolean isTranslating = ((ChatMessageItem) item).isTranslating();

		// With no notes, every translation view is hidden and the loading animation is stopped, so
		// no animation keeps running in an off-screen row.
		if(TextUtils.isEmpty(notesText)){
			notesPanel.setVisibility(View.GONE);
			this.notesText.setText(null);
            this.notesTranslateText.setText(null);
            translateProgress.setVisibility(View.GONE);
            translateButton.setVisibility(View.GONE);
            translatePanel.setVisibility(View.INVISIBLE);
            notesTranslateProgress.setVisibility(View.GONE);
            notesTranslateProgress.stop();
            notesTranslateActionsPanel.setVisibility(View.GONE);
            notesTranslatePanel.setVisibility(View.GONE);
		}else{
			notesPanel.setVisibility(View.VISIBLE);
            this.notesText.setText(notesText);
			this.notesTranslateText.setText(null);
            // While a translation is loading, both progress indicators run and the expand button
            // is hidden.
            if (isTranslating) {
                translateProgress.setVisibility(View.VISIBLE);
                translateButton.setVisibility(View.GONE);
                translatePanel.setVisibility(View.VISIBLE);
                notesTranslatePanel.setVisibility(View.GONE);
                notesTranslateActionsPanel.setVisibility(View.VISIBLE);
                notesExpandButton.setVisibility(View.GONE);
                notesTranslateProgress.setVisibility(View.VISIBLE);
                notesTranslateProgress.start();
            }else if (!TextUtils.isEmpty(message_text) && (notesTranslation == null || notesTranslation.length()<= 0)) {
                translateProgress.setVisibility(View.GONE);
                translateButton.setVisibility(View.VISIBLE);
                translatePanel.setVisibility(View.VISIBLE);
                ImageLoaderHelper.setResourceImage(translateButton, R.drawable.ic_translate);
                notesTranslatePanel.setVisibility(View.GONE);
                notesTranslateActionsPanel.setVisibility(View.GONE);
                notesTranslateProgress.setVisibility(View.GONE);
                notesTranslateProgress.stop();
            }else {
                if (((ChatMessageItem) item).isTranslationVisible()) {
                    notesTranslatePanel.setVisibility(View.VISIBLE);
                    notesTranslateActionsPanel.setVisibility(View.VISIBLE);
                    notesExpandButton.setVisibility(View.VISIBLE);
                    ImageLoaderHelper.setResourceImage(translateButton, R.drawable.ic_feed_translate_active);
                } else {
                    notesTranslatePanel.setVisibility(View.GONE);
                    notesTranslateActionsPanel.setVisibility(View.GONE);
                    ImageLoaderHelper.setResourceImage(translateButton, R.drawable.ic_translate);
                }

                translateProgress.setVisibility(View.GONE);
                translateButton.setVisibility(View.VISIBLE);
                translatePanel.setVisibility(View.VISIBLE);
                this.notesTranslateText.setText(notesTranslation);
                notesTranslateProgress.setVisibility(View.GONE);
                notesTranslateProgress.stop();
            }
		}
	}
	
	private void setPlainText(CharSequence text) {
		// BufferType.SPANNABLE keeps the spans from the model's text, so existing clickable spans
		// still work with SpanMovementMethod.
		SpannableStringBuilder builder = new SpannableStringBuilder(text);
		postText.setText(builder, TextView.BufferType.SPANNABLE);
	}
	
	private void setCollapsibleText(CharSequence text) {
		SpannableStringBuilder builder = new SpannableStringBuilder(text);
		// long texts are cut and get a clickable "full text" link
		if (text.length()  > 150 && !((ChatMessageItem) item).isTextExpanded()){
			// For example, a 400-character text keeps characters 0 to 149, then gets a space and
			// the full_text string, which carries the click span. The expanded flag is stored in
			// the model, so it survives recycling.
			builder.delete(150, text.length());
			ColoredClickableSpan clickSpan = new ColoredClickableSpan(ProgramAccess.getColor(R.color.lrp_blue1));
			clickSpan.setClickListener(new ColoredClickableSpan.ClickListener() {
				@Override
				public void click(ColoredClickableSpan span, View view) {
					if (item == null)
						return;
					((ChatMessageItem) item).expandText();
					// Rebuilds the text; isTextExpanded now returns true, so it is not cut again.
					updateNotes();
				}
			});
			String appendText = String.format(" %s", ProgramAccess.getString(R.string.full_text));
			// The span covers only the appended link text, from the old end to the new end, so the
			// cut post text itself is not clickable.
			int start = builder.length();
			int end = start + appendText.length();
			builder.append(appendText);
			builder.setSpan(clickSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		postText.setText(builder, TextView.BufferType.SPANNABLE);
	}
	
	@Override
	public void onClick(View view) {
		if (view.getId() == getView().getId() || view.getId() == answersPanel.getId()){
			if (listener != null)
				listener.onAnswersClick((ChatMessageItem) item);			
		} else if (view.getId() == answerButtonPanel.getId()){
			if (listener != null)
				listener.onAnswerClick((ChatMessageItem) item);
		} else if (view.getId() == avatarImage.getId()){
			if (listener != null)
				listener.onUserClick((ChatMessageItem) item);
		} else if (view.getId() == likeButtonPanel.getId()){
			// isUserDeleted is checked last, so its toast appears only when a listener exists and
			// liking is allowed.
			if (listener != null && listener.isLikeAllowed() && !isUserDeleted()) {
				listener.setLiked(false);
				((ChatMessageItem) item).onIndexChanged(1);
			}
		} else if (view.getId() == notesExpandButton.getId()){
			toggleTranslation();
		}
		 else if (view.getId() == translatePanel.getId()){
             // Without a translation, a tap requests one through the listener, passing the item as
             // a TranslationProvider, and only when the feature flag is on. With a translation,
             // the tap toggles its visibility.
             if (TextUtils.isEmpty(((ChatMessageItem) item).getTranslation())) {
                 if (FeatureFlags.isEnabled() && listener != null)
                     listener.onExerciseRequest((TranslationProvider) item);
             } else {
                 toggleTranslation();
             }
        } else if (view.getId() == contextMenuButton.getId()){
			if (listener != null)
				listener.onMenuClick((ChatMessageItem) item);			
		} else if (view.getId() == timeLimitPanel.getId()){
			Toast.makeText(ProgramAccess.getContext(), ProgramAccess.getString(R.string.time_left_for_accepting_answers), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * The visibility flag lives in the model, so the state survives rebinding; updateNotes then
	 * redraws the notes block to match.
	 */
	private void toggleTranslation() {
		((ChatMessageItem) item).setTranslationVisible(!((ChatMessageItem) item).isTranslationVisible());
		updateNotes();
	}

	/**
	 * Besides returning the flag, it shows a toast when the author is deleted or banned, so the
	 * user is told why the like did nothing.
	 */
	private boolean isUserDeleted() {
		if (((ChatMessageItem) item).isUserDeletedOrBanned()) {
			Toast.makeText(ProgramAccess.getContext(), ProgramAccess.getString(R.string.user_was_deleted_or_banned), Toast.LENGTH_SHORT).show();
			return true;
		}
		return false;
	}
	
	@Override
	public boolean onLongClick(View view) {
		if (view.getId() == likeButtonPanel.getId()){
			if (listener != null && listener.isLikeAllowed() && !isUserDeleted()) {
				listener.setLiked(true);
				likeRequestHandler.requestLike();
			}
			return true;
		}
		return false;
	}

    /**
     * Keeps at most one reaction popup open: requestLike returns while one is showing, and
     * onDismiss clears the reference so the next long press can open another.
     */
    private class LikeRequestHandler implements ArcMenuPopup.ItemSelectListener<ChatMessageItem>{

        private ArcMenuPopup<ChatMessageItem> likeAnimator;

        void requestLike() {
            // Returns when the program controller reports a block, before any popup is created.
            if (ProgramAccess.getProgramController().isBlocked(true))
                return;

            if (item == null || likeAnimator != null)
                return;
            // The popup is hosted in the HUD root and anchored to the user's own like icon.
            likeAnimator = new ArcMenuPopup<>(hudRoot, (ChatMessageItem) item, myLikeImage, this);
            likeAnimator.show();
        }

        @Override
        public void onDismiss() {
            likeAnimator = null;
        }

        @Override
        public void onItemSelected(int position, ChatMessageItem item) {

        }
    }

	@Override
	public void startPlayback(){
		updateLikes();
	}
	
	@Override
	public void stopPlayback(){
		updateNotes();
	}	
	
	/**
	 * Public so callers can refresh the date and deadline without a full rebind. For exercises,
	 * the limit panel appears only when the formatted date is non-empty, and the answer button is
	 * hidden only when the expiry has a date that has passed. Other posts always show the answer
	 * button and hide the limit panel.
	 */
	public void updateDateAndLimit(){
		if (item == null)
			return;
		dateText.setText(((ChatMessageItem) item).getDateText());
        if (((ChatMessageItem) item).getTextKind() == ContentType.Exercise) {
            ExpiryChecker expiry = ((ChatMessageItem) item).getExpiryChecker();
            String timeLimit = expiry.getFormattedDate();
            timeLimitText.setText(timeLimit);
            timeLimitPanel.setVisibility(TextUtils.isEmpty(timeLimit) ? View.GONE : View.VISIBLE);
            if (expiry.hasDate() && expiry.isExpired()) {
                answerButtonPanel.setVisibility(View.GONE);
            } else
                answerButtonPanel.setVisibility(View.VISIBLE);
        } else{
			answerButtonPanel.setVisibility(View.VISIBLE);
            timeLimitPanel.setVisibility(View.GONE);
        }
	}

	@Override
	public void refreshUi(){
		updateHeader();
	}	

	@Override 
	public ImageView getAvatarView(){
		return avatarImage;
	}

}
