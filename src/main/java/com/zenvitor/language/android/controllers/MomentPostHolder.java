/*
 * Renders one feed post into a list row and turns taps on it into listener callbacks. bindModel
 * stores the new item, and subscribe then redraws each section in a fixed order: header and tags,
 * time limit, author, body and notes with their translation states, data subviews, reactions, and
 * background. The click handlers dispatch on the clicked view's id to a PostActionListener read
 * from the holder's tag, and some of them change the item and redraw the notes in place. The
 * progress animator, translate span, popup helper and data subviews are created lazily and reused
 * for later items.
 */
package com.zenvitor.language.android.controllers;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvitor.android.common.help_classes.spans.ColorTagParser;
import com.zenvitor.android.common.help_classes.spans.SpanFormatter;
import com.zenvitor.android.common.ui.controls.HudRootView;
import com.zenvitor.language.android.R;
import com.zenvitor.language.android.chatitem.ExpiryChecker;
import com.zenvitor.language.android.chatitem.LanguageItem;
import com.zenvitor.language.android.chatitem.ProfileItem;
import com.zenvitor.language.android.chatitem.Marker;
import com.zenvitor.language.android.chatitem.MomentItem2;
import com.zenvitor.language.android.controllers.moments.MomentAudioControl;
import com.zenvitor.language.android.controllers.moments.TagsLayoutController;
import com.zenvitor.language.android.entities.profile.ProfileBasics;
import com.zenvitor.language.android.entities.profile.ProfileHelper;
import com.zenvitor.language.android.entities.profile.ProfileSession;
import com.zenvitor.language.android.help_classes.AppLogger;
import com.zenvitor.language.android.help_classes.FeatureFlags;
import com.zenvitor.language.android.help_classes.ImageLoaderHelper;
import com.zenvitor.language.android.help_classes.ProgramAccess;
import com.zenvitor.language.android.help_classes.SpanMovementMethod;
import com.zenvitor.language.android.help_classes.AppSession;
import com.zenvitor.language.android.help_classes.feed.ContentType;
import com.zenvitor.language.android.help_classes.feed.DifficultyInfo;
import com.zenvitor.language.android.help_classes.feed.FeedCard;
import com.zenvitor.language.android.help_classes.feed.FeedCards;
import com.zenvitor.language.android.moments.items.MomentItem;
import com.zenvitor.language.android.moments.items.MomentView;
import com.zenvitor.language.android.servers.translate.TranslationProvider;
import com.zenvitor.language.android.spans.ColoredClickableSpan;
import com.zenvitor.language.android.ui.custom.ImageViewAnimator;
import com.zenvitor.language.android.ui.custom.ReactionIcons;
import com.zenvitor.language.android.ui.grp_exercise_question.ChatRestrictions;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The factory must be a MomentFeedAdapter, because getPresenter casts to it and the constructors
 * already use it through getProfile while binding views.
 */
public class MomentPostHolder extends BaseModelHolder<MomentItem> implements View.OnClickListener, View.OnLongClickListener, MomentsSectionView, MomentAudioControl {
	/**
	 * These are read once per holder from dimension resources. likeIconSize is used as both the
	 * width and the height of each reaction icon, and likeIconMargin spaces every icon after the
	 * first.
	 */
	private int likeIconSize = ProgramAccess.getResources().getDimensionPixelSize(R.dimen.ic_moment_like_size);
	private int likeIconMargin = ProgramAccess.getResources().getDimensionPixelSize(R.dimen.ic_moment_like_left_margin);
	private View likeButtonPanel;
	private View answerButtonPanel;

	private boolean fullTextFlag;
	private boolean selectableFlag;
	/**
	 * This is the item that is currently bound, and it stays null until the first bindModel;
	 * onClick and the translate span check it before acting.
	 */
	private MomentItem2 momentItem;

	private ImageView avatarView;
	private TextView nameText;
	private ImageView privilegeIcon;
	private TextView postText;
	private TextView dateText;
	private TextView likesText;
	private TextView answersText;
	private TextView learningLangText;
	private TextView fluentLangText;
	private ImageView translateButton;
	private ImageViewAnimator progressAnimator;
	private ImageValueViewHolder nationalityHolder;
	private ImageView postTypeIcon;
	private ThumbnailHolder langBadgeHolder;
	private TextView headerText;
	private TextView descriptionText;
	private View difficultyPanel;
	private ImageView difficultyIcon;
	private TextView difficultyText;
	private View timeLimitPanel;
	private TextView timeLimitText;
	private View likesPanel;
	private View answersPanel;
	private TextView notesText;
	private ImageView myLikeIcon;
	private LinearLayout likesImagesPanel;


	private ImageView notesExpandButton;
	private View notesPanel;
	private View notesTranslatePanel;
	private View notesTranslateActions;
	private TextView notesTranslateText;
	private View translatePanel;
	private View translateProgress;
	private View actionsPanel;

	private View contextMenuButton;
	private ColoredClickableSpan translateSpan;
	private TagsLayoutController tagsLayout;
	private HudHintHelper hudHintHelper;
	/**
	 * Pairs of a child-item key and the view that renders it, built on the first bind from that
	 * model's data item types and reused for every later model.
	 */
	private List<Pair<Integer, MomentView>> dataViews;

	/**
	 * Returns the same factory that the base class stores, cast through getPresenter, so a factory
	 * of any other type fails here with a ClassCastException.
	 */
	@Override
	MomentsSectionFactory getOwner() {
		return getPresenter();
	}

	MomentPostHolder(final ViewGroup viewGroup, final int layoutID, final MomentsSectionFactory matchLearnFactory) {
		super(viewGroup, layoutID, matchLearnFactory);
		bindHeaderViews(getView());
		bindListeners();
	}

	public MomentPostHolder(final Context context, final View view, final MomentsSectionFactory matchLearnFactory) {
		super(context, view, matchLearnFactory);
		bindHeaderViews(getView());
		bindListeners();
	}

	private boolean isFullText() {
		return fullTextFlag;
	}

	/**
	 * Returns this for chaining. The flag only takes effect on the next bind, when
	 * updateBackground picks the row background and decides whether the row itself is clickable.
	 */
	public MomentPostHolder setSelectable(boolean isSelectable) {
		this.selectableFlag = isSelectable;
		return this;
	}

	private ProfileSession getProfile() {
		return getPresenter().getProfileSource();
	}

	private HudHintHelper getHudHelper() {
		if (hudHintHelper == null)
			hudHintHelper = new HudHintHelper(this);
		return hudHintHelper;
	}

	private void bindHeaderViews(final View view) {
		postTypeIcon = (ImageView) view.findViewById(R.id.imgPostType);
		headerText = (TextView) view.findViewById(R.id.txtPostHeader);
		langBadgeHolder = new ThumbnailHolder((ImageView) view.findViewById(R.id.imgPostLang));
		descriptionText = (TextView) view.findViewById(R.id.txtPostDescription);
		notesPanel = view.findViewById(R.id.pnlPostNotes);
		notesText = (TextView) view.findViewById(R.id.txtNotes);
		difficultyPanel = view.findViewById(R.id.pnlPostDifficulty);
		difficultyIcon = (ImageView) view.findViewById(R.id.imgPostDifficulty);
		difficultyText = (TextView) view.findViewById(R.id.txtPostDifficulty);

		avatarView = (ImageView) view.findViewById(R.id.imgAva);
		nameText = (TextView) view.findViewById(R.id.txtName);
		privilegeIcon = (ImageView) view.findViewById(R.id.imgPrivilege);
		myLikeIcon = (ImageView) view.findViewById(R.id.imgMyLike);
		likeButtonPanel = view.findViewById(R.id.pnlBtnLike);
		postText = (TextView) view.findViewById(R.id.txtPost);
		dateText = (TextView) view.findViewById(R.id.txtDate);
		likesPanel = view.findViewById(R.id.pnlLikes);
		likesText = (TextView) view.findViewById(R.id.txtLikes);
		answersPanel = view.findViewById(R.id.pnlAnswers);
		answersText = (TextView) view.findViewById(R.id.txtAnswers);

		// The tag controller receives the profile session here, which relies on the factory that
		// the super constructor has already set.
		tagsLayout = new TagsLayoutController(getContext(), getProfile(), (LinearLayout) view.findViewById(R.id.pnlTags));
		
		contextMenuButton = view.findViewById(R.id.btnContextMenu);
		translateButton = (ImageView) view.findViewById(R.id.btnTranslate);
		translatePanel = view.findViewById(R.id.pnlTranslate);
		translateProgress = view.findViewById(R.id.prgrsTranslate);

		answerButtonPanel = view.findViewById(R.id.pnlButtonAnswer);
		likesImagesPanel = (LinearLayout) view.findViewById(R.id.pnlLikesImages);

		nationalityHolder = new ImageValueViewHolder((ImageView) view.findViewById(R.id.imgNationality));
		nationalityHolder.getImage().setScaleType(ImageView.ScaleType.FIT_END);

		fluentLangText = (TextView) view.findViewById(R.id.txtFluentLangValues);
		learningLangText = (TextView) view.findViewById(R.id.txtLearningLangValues);

		timeLimitPanel = view.findViewById(R.id.pnlTimeLimit);
		timeLimitText = (TextView) view.findViewById(R.id.txtTimeLimit);

		//notes translation
		notesExpandButton = (ImageView) view.findViewById(R.id.btnNotesTranslateExpand);
        notesTranslatePanel = view.findViewById(R.id.pnlNotesTranslate);
        notesTranslateText = (TextView) view.findViewById(R.id.txtNotesTranslate);
		notesTranslateActions = view.findViewById(R.id.pnlNotesTranslateActions);

		actionsPanel = view.findViewById(R.id.pnlActions1);
		actionsPanel.setOnClickListener(this);
		view.findViewById(R.id.pnlActions2).setOnClickListener(this);
		timeLimitPanel.setOnClickListener(this);
	}

    private void bindListeners() {
        avatarView.setOnClickListener(this);
        translatePanel.setOnClickListener(this);
        contextMenuButton.setOnClickListener(this);
        likeButtonPanel.setOnClickListener(this);
        likeButtonPanel.setOnLongClickListener(this);
        answerButtonPanel.setOnClickListener(this);
        answersPanel.setOnClickListener(this);
        notesExpandButton.setOnClickListener(this);
		getView().setOnClickListener(this);

		// Spans in the post text get their clicks through SpanMovementMethod. The text view itself
		// is made non-focusable and non-clickable, so it does not act as a click or long-click
		// target of its own.
		postText.setMovementMethod(SpanMovementMethod.getInstance());
        postText.setFocusable(false);
		postText.setClickable(false);
		postText.setLongClickable(false);
    }

	/**
	 * The view is looked up and given its three loading frames only on first use; later calls
	 * return the same animator.
	 */
	private ImageViewAnimator getProgressAnimator() {
		if (progressAnimator == null) {
			progressAnimator = (ImageViewAnimator) getView().findViewById(R.id.progressNotesTranslate);
			progressAnimator.setFrames(500, new int[]{R.drawable.ic_loading_left, R.drawable.ic_loading_centre, R.drawable.ic_loading_right});
		}
		return progressAnimator;
	}

	/**
	 * The old item goes to unsubscribe before the field is replaced. The field is assigned before
	 * subscribe because the tag, notes and reaction steps read momentItem instead of their
	 * argument.
	 */
	@Override
	public void bindModel(MomentItem model) {
		unsubscribe(momentItem);
		this.momentItem = (MomentItem2) model;
		subscribe(momentItem);
	}

	protected void unsubscribe(MomentItem2 model) {
		if (model != null)
			((ProfileItem) model).setListener(this);
	}

	protected void subscribe(MomentItem2 model) {
		((ProfileItem) model).setAvatarListener(this);

		updateHeader(model);
		updateTimeLimit(model);
		updateProfile(model);
		updateContent(model);
		updateDataViews(model);
		updateLikes();
		updateBackground(model);
	}

	private void updateHeader(MomentItem2 model) {
		// Cleared first so that a recycled row shows nothing stale if reading the card info below
		// throws; that exception is only logged, and the tags are still updated after it.
		postTypeIcon.setImageBitmap(null);
		headerText.setText(null);
		langBadgeHolder.setItem((LanguageItem)null);
		descriptionText.setText(null);

		try {
			final FeedCard feedCard = model.getTypeInfo();

			ImageLoaderHelper.setTintedResourceImage(postTypeIcon, feedCard.getTitleRes(), feedCard.getTitleArg());

			String description = "";
			LanguageItem langCode = model.getLanguageItem();
			if (langCode != null) {
				langBadgeHolder.setItem(langCode);
				description = langCode.getSearchText();
			}
			headerText.setText(formatHeader(feedCard.getDetailArg(), feedCard.getDetail(), description));
			descriptionText.setText(formatHeader(feedCard.getPreviewArg(), feedCard.getPreview(), description));
		} catch(Exception e) {
			AppLogger.logThrowable(e);
		}

		List<String> tags = momentItem.getTags();
		if (tags == null || tags.isEmpty()) {
			tagsLayout.setContainerVisibility(View.GONE);
			tagsLayout.setTags(new ArrayList<String>());
		} else {
			tagsLayout.setContainerVisibility(View.VISIBLE);
			tagsLayout.setTags(tags);
		}
	}

	/**
	 * args selects the substitution. 1 inserts the description wrapped in color tags and converts
	 * the tags to spans, 2 inserts the chat send limit, and any other value returns format
	 * untouched. For example, "Learn %s" with the description "Spanish" becomes "Learn
	 * <c12>Spanish</c>" before applyMarkup styles the tagged word.
	 */
	private CharSequence formatHeader(int args, String format, String description) {
		CharSequence headerText = format;
		if (args == 1)
			headerText = applyMarkup(String.format(format, String.format("%s%s%s", "<c12>", description, "</c>")));
		else if(args == 2)
			headerText = format = String.format(format, ChatRestrictions.getSendLimit());
		return headerText;
	}

	/**
	 * Copies the text into a SpannableStringBuilder and hands it to SpanFormatter with the color
	 * tag pattern and a ColorTagParser, which produce the styled result.
	 */
	private CharSequence applyMarkup(CharSequence source){
		return SpanFormatter.format(new SpannableStringBuilder(source), ColorTagParser.COLOR_TAG_PATTERN, new ColorTagParser());
	}

	private void updateDataViews(MomentItem2 model) {
		// The views are created once per holder from the first model's data item types and added
		// to pnlData in that order. Later models are shown through the same views, so their own
		// types are never read again.
		if (dataViews == null){
			LinearLayout pnlData = (LinearLayout)getView().findViewById(R.id.pnlData);
			dataViews = getPresenter().createHeaders(pnlData, model.getDataItemTypes());
			for (Pair<Integer, MomentView> view : dataViews)
				pnlData.addView(view.second.getView());
		}

		// On every bind, each view is rebound with the model's child item for its key.
		for (Pair<Integer, MomentView> view : dataViews) {
			Marker marker = model.getChildItem(view.first);
			MomentView v = view.second;
			v.bind(marker);
		}
	}

	/**
	 * Background types 1 and 2 get fixed colors. Any other value falls back to a pressable
	 * drawable when the holder is selectable, or to plain white otherwise.
	 */
	private void updateBackground(MomentItem2 model) {
		View view = getView();
		switch(model.getBackgroundType()){
			case 1:
				view.setBackgroundColor(ProgramAccess.getColorById(R.color.lrp_grunlack));
				break;
			case 2:
				view.setBackgroundColor(ProgramAccess.getColorById(R.color.lrp_heske));
				break;
			default:
				if (selectableFlag)
					view.setBackgroundResource(R.drawable.skin_white_gray_btn);
				else
					view.setBackgroundColor(ProgramAccess.getColorById(R.color.lrp_white));
				break;
		}

		// Replaces the row listener that bindListeners set, on every bind, so tapping the row
		// opens the post only while the holder is selectable.
		view.setOnClickListener(selectableFlag ? this : null);
	}

	/**
	 * Returns the first key of the user's own reactions that parses as an integer, in the map's
	 * iteration order. It returns -1 when the map is empty or no key parses, and keys that fail to
	 * parse are skipped silently. For example, keys "x" then "3" give 3.
	 */
	private int getFirstKey() {
		int myFirstLike = -1;

		Map<String, Integer> myLikes = momentItem.getMyLikes();
		if (myLikes.size() > 0) {
			myFirstLike = -1;
			for (String key : myLikes.keySet()) {
				try {
					myFirstLike = Integer.valueOf(key);
					break;
				} catch (Exception e) {
				}
			}
		}

		return myFirstLike;
	}

	private void updateLikes() {
		likesImagesPanel.removeAllViews();

		int myFirstLike = getFirstKey();
		ReactionIcons.INSTANCE.setLikeIcon(myLikeIcon, myFirstLike);

		boolean hasReaction = false;

		Map<String, Integer> likeCounts = momentItem.getLikeCounts();
		if(likeCounts.size() > 0) {
			int totalLikes = 0;

			// Reaction types are checked in the fixed display order 1, 3, 2, 4, 5, and each type
			// with a positive count adds an icon and adds its count to the total. For example,
			// counts {"1":2, "2":3} give icon 1 then icon 2 and the text "5". A non-empty map
			// holding only other keys or zero counts shows the default icon with "0".
			Integer counts = likeCounts.get(String.valueOf(1));
			if (counts != null && counts > 0) {
				addLikeIcon(likesImagesPanel, 1);
				totalLikes += counts;
			}

			counts = likeCounts.get(String.valueOf(3));
			if (counts != null && counts > 0) {
				addLikeIcon(likesImagesPanel, 3);
				totalLikes += counts;
			}

			counts = likeCounts.get(String.valueOf(2));
			if (counts != null && counts > 0) {
				addLikeIcon(likesImagesPanel, 2);
				totalLikes += counts;
			}

			counts = likeCounts.get(String.valueOf(4));
			if (counts != null && counts > 0) {
				addLikeIcon(likesImagesPanel, 4);
				totalLikes += counts;
			}

			counts = likeCounts.get(String.valueOf(5));
			if (counts != null && counts > 0) {
				addLikeIcon(likesImagesPanel, 5);
				totalLikes += counts;
			}
			// no reaction with a positive count: show the default icon
			if (likesImagesPanel.getChildCount() == 0)
				addLikeIcon(likesImagesPanel, -1);

			likesText.setText(String.valueOf(totalLikes));
			likesPanel.setVisibility(View.VISIBLE);
			hasReaction = true;
		} else
			likesPanel.setVisibility(View.GONE);

		// The answers panel is driven by getLikeCount, formatted through the mask_answers string,
		// and hidden when the count is zero or negative.
		long likeCount = momentItem.getLikeCount();
		if (likeCount > 0) {
			answersText.setText((String.format(ProgramAccess.getStringById(R.string.mask_answers), String.valueOf(likeCount))));
			answersPanel.setVisibility(View.VISIBLE);
			hasReaction = true;
		} else
			answersPanel.setVisibility(View.GONE);

		// Difficulty shows only for exercises and is looked up by getLanguageInfo. If no entry
		// exists, info is null and the next line throws; that exception is caught and the panel is
		// hidden.
		try {
			if (momentItem.getTextKind() == ContentType.Exercise) {
				DifficultyInfo info = FeedCards.getDifficultyInfos().get(momentItem.getLanguageInfo());
				difficultyText.setTextColor(info.getColor());
				difficultyText.setText(info.getTitle());
				ImageLoaderHelper.setResourceImage(difficultyIcon, info.getIconRes());
				difficultyPanel.setVisibility(View.VISIBLE);
				hasReaction = true;
			} else
				difficultyPanel.setVisibility(View.GONE);
		} catch(Exception e){
			AppLogger.logThrowable(e);
			difficultyPanel.setVisibility(View.GONE);
		}

		actionsPanel.setVisibility(hasReaction ? View.VISIBLE : View.GONE);
	}

    private void addLikeIcon(LinearLayout panel, int likeType) {
        ImageView img = new ImageView(getView().getContext());
        img.setScaleType(ImageView.ScaleType.FIT_CENTER);
        ReactionIcons.INSTANCE.setWhiteIcon(img, likeType);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(likeIconSize, likeIconSize);
        // Only the icons after the first get the left margin, so the row starts flush with the
        // panel edge.
        if (panel.getChildCount() > 0)
            params.leftMargin = likeIconMargin;

        panel.addView(img, params);
    }

	private void updateProfile(MomentItem2 model) {
		String displayName = model.getDisplayName();
		// When the local display-id setting is enabled, the moment id is appended after a space,
		// so id 42 shows as the name followed by " 42".
		if (AppSession.getInstance().getLocalSettings().isDisplayIdEnabled())
			displayName += " " + model.getMomentId2();
		nameText.setText(displayName);

		// The privilege icon shows when ProfileHelper.hasAnyLowBits is true for the value from
		// getAge; otherwise its image is cleared and it is hidden.
		if (ProfileHelper.hasAnyLowBits(model.getAge())) {
			ImageLoaderHelper.setResourceImage(privilegeIcon, R.drawable.ic_staruser_meda);
			privilegeIcon.setVisibility(View.VISIBLE);
		} else
		{
			privilegeIcon.setImageBitmap(null);
			privilegeIcon.setVisibility(View.GONE);
		}

		nationalityHolder.bind(model.getBadge());
		learningLangText.setText(model.getInterests());
		fluentLangText.setText(model.getLanguages());
	}

	private void updateContent(MomentItem2 model) {
		CharSequence momentContent;
		if (isFullText()) {
			String translate = ProgramAccess.getStringById(R.string.full_text);
			momentContent = model.getShortText(translate);
			if (!TextUtils.isEmpty(momentContent)) {
				CharSequence seq = momentContent;
				momentContent = new SpannableStringBuilder(seq);
				int endPos = seq.length() + translate.length();
				((SpannableStringBuilder) momentContent).setSpan(getTranslateSpan(), seq.length(), endPos, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		} else
			momentContent = model.getFormattedText();

		// An empty or null body hides the post text view instead of setting its text.
		if (TextUtils.isEmpty(momentContent))
			postText.setVisibility(View.GONE);
		else
		{
			postText.setText(momentContent, TextView.BufferType.SPANNABLE);
			postText.setVisibility(View.VISIBLE);
		}

		//notes
		CharSequence notesSequence = momentItem.getFormattedText2();
		// Notes end in one of four states: no notes, a translation in progress, no translation
		// yet, or a translation present whose panel isTranslationVisible opens or closes.
		CharSequence notesTranslationSequence = momentItem.getTranslation();
		boolean isNotesTranslating = momentItem.isTranslating();
		final ImageViewAnimator animator = getProgressAnimator();

		if (TextUtils.isEmpty(notesSequence)) {
			notesPanel.setVisibility(View.GONE);
			notesText.setText(null);
			notesTranslateText.setText(null);

			translateProgress.setVisibility(View.GONE);
			translateButton.setVisibility(View.GONE);
			// INVISIBLE rather than GONE keeps the translate panel's space in the layout while
			// nothing in it is shown.
			translatePanel.setVisibility(View.INVISIBLE);
            animator.setVisibility(View.GONE);
            animator.stop();
            notesTranslateActions.setVisibility(View.GONE);
            notesTranslatePanel.setVisibility(View.GONE);
		} else {
			notesPanel.setVisibility(View.VISIBLE);
			notesText.setText(notesSequence);
			notesTranslateText.setText(null);

			// While a translation is in progress, the progress view and the running animator
			// replace the translate button, and the expand button stays hidden.
			if (isNotesTranslating) {
				translateProgress.setVisibility(View.VISIBLE);
				translateButton.setVisibility(View.GONE);
				translatePanel.setVisibility(View.VISIBLE);

                notesTranslatePanel.setVisibility(View.GONE);
                notesTranslateActions.setVisibility(View.VISIBLE);
                notesExpandButton.setVisibility(View.GONE);
                animator.setVisibility(View.VISIBLE);
				animator.start();
			} else if (!TextUtils.isEmpty(momentContent) && (notesTranslationSequence == null || notesTranslationSequence.length() <= 0)) {
				// The plain translate button is offered only when the body is non-empty and no
				// translation exists yet. With an empty body, the code falls through to the last
				// branch even when nothing has been translated.
				translateProgress.setVisibility(View.GONE);
				translateButton.setVisibility(View.VISIBLE);
				translatePanel.setVisibility(View.VISIBLE);
				ImageLoaderHelper.setResourceImage(translateButton, R.drawable.ic_translate);

                notesTranslatePanel.setVisibility(View.GONE);
                notesTranslateActions.setVisibility(View.GONE);

				animator.setVisibility(View.GONE);
				animator.stop();
			} else {
                // In this branch the button stays visible, and its icon switches to the active
                // variant while the translation panel is open.
                if (momentItem.isTranslationVisible()) {
                    notesTranslatePanel.setVisibility(View.VISIBLE);
                    notesTranslateActions.setVisibility(View.VISIBLE);
                    notesExpandButton.setVisibility(View.VISIBLE);
                    ImageLoaderHelper.setResourceImage(translateButton, R.drawable.ic_feed_translate_active);
                } else {
                    notesTranslatePanel.setVisibility(View.GONE);
                    notesTranslateActions.setVisibility(View.GONE);
                    ImageLoaderHelper.setResourceImage(translateButton, R.drawable.ic_translate);
                }

                translateProgress.setVisibility(View.GONE);
                translateButton.setVisibility(View.VISIBLE);
                translatePanel.setVisibility(View.VISIBLE);
                notesTranslateText.setText(notesTranslationSequence);

				animator.setVisibility(View.GONE);
                animator.stop();
			}
		}
	}

	@Override
	public void onClick(final View v) {
		final MomentItem2 model = momentItem;
		if (model == null)
			return;
		
		// The tag must be null or a PostActionListener, otherwise this cast throws. A null tag,
		// like a missing model, turns every tap into a no-op.
		final PostActionListener actionListener = (MomentPostHolder.PostActionListener) getTag();
		if (actionListener == null)
			return;
		
		if (v.getId() == getView().getId()
				|| v.getId() == answersPanel.getId()
				|| v.getId() == answerButtonPanel.getId()
				) {
			actionListener.onPostSelected(model);
		} else if (v.getId() == avatarView.getId()) {
            // warnIfUserDeleted shows a toast and returns true for a banned author, and that
            // return value blocks the profile callback.
            if (!warnIfUserDeleted())
                actionListener.onProfileClicked(model.getProfileBean());
        } else if (v.getId() == likeButtonPanel.getId()) {
            // isExerciseAvailable is checked first, so when posting is unavailable the
            // banned-author toast is skipped. Otherwise a short press shows the hint with false
            // and passes 1 to the model's onIndexChanged.
            if (isExerciseAvailable() && !warnIfUserDeleted()) {
                ChatRestrictions.showLongPressHint(getContext(), getProfile(), false);
				model.onIndexChanged(1);
            }
        } else if (v.getId() == notesExpandButton.getId()) {
            refreshTranslation(model);
        } else if (v.getId() == translatePanel.getId()) {
			// With no translation yet, the request goes to the listener only when
			// FeatureFlags.hasFlag1 is set; an existing translation is just toggled. The cast
			// requires the item to implement TranslationProvider.
			if (TextUtils.isEmpty(model.getTranslation())) {
				if ((FeatureFlags.hasFlag1())) {
					actionListener.onTranslateRequested((TranslationProvider) model);
				}
			} else {
				refreshTranslation(model);
			}
		} else if (v.getId() == contextMenuButton.getId()) {
            // The adapter builds the menu view for this item, and the listener decides how to show
            // it.
            View menuView = getPresenter().createActionMenu(getContext(), model);
			actionListener.showMenuDialog(menuView);
		} else if (v.getId() == timeLimitPanel.getId()) {
			Toast.makeText(ProgramAccess.getAppContext(), ProgramAccess.getStringById(R.string.time_left_for_accepting_answers), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * The item is toggled first and the whole content section is then redrawn from its new state;
	 * reversing the order would draw the old state.
	 */
	private void refreshTranslation(MomentItem2 model) {
		model.toggleNotify();
		updateContent(model);
	}

	private boolean warnIfUserDeleted(){
        if(momentItem.isBanned()){
            Toast.makeText(ProgramAccess.getAppContext(), ProgramAccess.getStringById(R.string.user_was_deleted_or_banned), Toast.LENGTH_SHORT).show();
            return true;
        }
        return false;
    }

    private boolean isExerciseAvailable(){
        return ChatRestrictions.canPostNoPrompt(getContext(), getPresenter().getProfileSource());
    }

	@Override
	public boolean onLongClick(final View v) {
		final PostActionListener handler = (PostActionListener) getTag();
		if (handler == null)
			return false;
		
		// A long press on the like button returns true even when the availability or banned checks
		// stop the hint, which marks the press as consumed so Android does not follow it with a
		// click. Presses on other views return false.
		if (v.getId() == likeButtonPanel.getId()) {
            if (isExerciseAvailable() && !warnIfUserDeleted()) {
                ChatRestrictions.showLongPressHint(getContext(), getProfile(), true);
                getHudHelper().showHud();
            }
			return true;
		}
		return false;
	}
	
	/**
	 * The host supplies these callbacks through the holder's tag. onClick and onLongClick fetch
	 * the tag on each event, so a tag changed after binding takes effect immediately.
	 */
	public interface PostActionListener extends MomentsItemMarker {
		void onPostAction(final ActionType actionType, final MomentItem2 momentItem2);
		void onMenuClosed();
		void onProfileClicked(final ProfileBasics profile);
		void showMenuDialog(final View contextMenuAnchor);
		void onPostSelected(final MomentItem2 model);
		void onTranslateRequested(final TranslationProvider provider);
	}

	/**
	 * Both audio callbacks only redraw: starting playback refreshes the reaction section, and
	 * stopping it refreshes the body and notes.
	 */
	@Override
	public void startPlayback() {
		updateLikes();
	}

	@Override
	public void stopPlayback() {
		updateContent(momentItem);
	}

	/**
	 * Returns early for null, so bindPayloads does nothing before the first bind. Every post shows
	 * its title in the date text; only exercises show the expiry text, and that panel hides when
	 * the text is empty.
	 */
	private void updateTimeLimit(MomentItem2 momentItem2) {
		if(momentItem2 == null)
			return;

		dateText.setText(momentItem2.getTitle());
		if (momentItem2.getTextKind() == ContentType.Exercise) {
			ExpiryChecker momentInfo = momentItem2.getMomentInfo();
			String time = momentInfo.getFormattedDate();

			timeLimitText.setText(time);
			timeLimitPanel.setVisibility(TextUtils.isEmpty(time) ? View.GONE : View.VISIBLE);

			if (momentInfo.hasDate())
				momentInfo.isExpired();
		} else
			timeLimitPanel.setVisibility(View.GONE);
	}

	/**
	 * Redraws only the author section, leaving the header, content and reactions as they are.
	 */
	@Override
	public void refreshUi() {
		updateProfile(momentItem);
	}

	@Override
	public ImageView getAvatarView() {
		return avatarView;
	}

	/**
	 * One span is created per holder and reused. Its click handler reads momentItem at click time,
	 * so after rebinding it acts on the newly bound item, and it does nothing when no item is
	 * bound.
	 */
	private ColoredClickableSpan getTranslateSpan() {
		if (translateSpan == null) {
			translateSpan = new ColoredClickableSpan(ProgramAccess.getColorById(R.color.lrp_blue1));
			translateSpan.setClickListener(new ColoredClickableSpan.ClickListener() {
				@Override
				public void click(ColoredClickableSpan colorClickableSpan, View widget) {
					MomentItem2 model = momentItem;
					if (model == null)
						return;

					model.hasOnlyEmoji();
					updateContent(model);
				}
			});
		}
		return translateSpan;
	}

	/**
	 * Keeps at most one reaction popup open per holder; onDismiss clears the reference so that the
	 * next long press can open a new one.
	 */
	private static class HudHintHelper implements ArcMenuPopup.ItemSelectListener<MomentItem2> {
		private ArcMenuPopup<MomentItem2> popup;
		MomentPostHolder holder;

		HudHintHelper(MomentPostHolder holder) {
			this.holder = holder;
		}

		/**
		 * Opens nothing while the program controller reports blocked, before a model is bound, or
		 * while a popup is already open. The popup is placed in the root view's pnlHudRoot and
		 * anchored at the holder's own-like icon.
		 */
		void showHud(){
			if (ProgramAccess.getProgramController().isBlocked(true))
				return;

			MomentItem2 model = holder.momentItem;
			if (model == null || popup != null)
				return;

			popup = new ArcMenuPopup<>((HudRootView)holder.getView().getRootView().findViewById(R.id.pnlHudRoot), model, holder.myLikeIcon, this);
			popup.show();
		}

		@Override
		public void onDismiss() {
			popup = null;
		}

		@Override
		public void onItemSelected(int itemId, MomentItem2 model) {
		}
	}

	/**
	 * Only the first payload is examined, so the list must not be empty. A match with
	 * payloadMarker refreshes just the time limit, and any other payload leaves the row unchanged.
	 */
	@Override
	public void bindPayloads(List<Object> payloads) {
		if (!payloadMarker.equals(payloads.get(0)))
			return;
		updateTimeLimit(momentItem);
	}

	/**
	 * Casts the factory that the base class stores: a null factory yields null, and any factory
	 * that is not a MomentFeedAdapter throws.
	 */
	MomentFeedAdapter getPresenter() {
		return (MomentFeedAdapter) super.getOwner();
	}
}
