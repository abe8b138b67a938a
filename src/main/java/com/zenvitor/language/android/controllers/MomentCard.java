/*
 * Renders one moment post as a list card and routes the user's taps on it to a MomentCardListener.
 * The base item view calls onViewCreated to look up child views, then onViewReady to attach
 * listeners. After that, onBindItem and onUnbindItem are called as items are bound; onBindItem
 * runs the render methods, which fill the header, text, likes, photo strip, date, location,
 * categories and comment count from the bound ChatMessageItem. Every render method reads the
 * shared base `item` field, so it must be set before any of them runs. Tap and long-tap handlers
 * call back into the listener, and a long tap on the like button opens an ArcMenuPopup through the
 * inner LikesLoader.
 */
package com.zenvitor.language.android.controllers;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvitor.android.common.text.Positioned;
import com.zenvitor.android.common.ui.controls.HudRootView;
import com.zenvitor.android.common.view.BaseItemView;
import com.zenvitor.android.common.view.ItemView;
import com.zenvitor.language.android.R;
import com.zenvitor.language.android.chatitem.ChatMessageItem;
import com.zenvitor.language.android.chatitem.ProfileItem;
import com.zenvitor.language.android.controllers.moments.MomentAudioControl;
import com.zenvitor.language.android.controllers.moments.MomentCategoriesView;
import com.zenvitor.language.android.controllers.moments.MomentsFeedAdapter;
import com.zenvitor.language.android.entities.ChatEnums;
import com.zenvitor.language.android.entities.profile.ProfileHelper;
import com.zenvitor.language.android.entities.profile.ProfileSession;
import com.zenvitor.language.android.help_classes.FeatureFlags;
import com.zenvitor.language.android.help_classes.ImageLoaderHelper;
import com.zenvitor.language.android.help_classes.ProgramAccess;
import com.zenvitor.language.android.help_classes.SpanMovementMethod;
import com.zenvitor.language.android.help_classes.ToggleViewPair;
import com.zenvitor.language.android.help_classes.AppSession;
import com.zenvitor.language.android.servers.translate.TranslationProvider;
import com.zenvitor.language.android.spans.ColoredClickableSpan;
import com.zenvitor.language.android.ui.custom.ImageViewButton;
import com.zenvitor.language.android.ui.custom.ReactionIcons;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Serves as its own click, long-click and MomentAudioControl handler, so each listener set in this
 * class points back at the card and is told apart by view id.
 */
public class MomentCard extends BaseItemView implements View.OnClickListener, View.OnLongClickListener, MomentAudioControl {
	private ProfileSession _profile;
	private MomentCardListener _listener;
	private HudRootView _hudRoot;

	private ImageView _myLikeImage;
	private ImageView _avatarImage;
	private TextView _nameText;
	private ImageValueViewHolder _nationalityBadge;
	private View _agePanel;
	private ImageView _genderImage;
	private TextView _ageText;
	private ImageView _privilegeImage;
	private View _locationPanel;
	private TextView _locationText;
	private TextView _postText;
	private TextView _commentsText;
	private TextView _dateText;
	private View _contextMenuButton;
	private View _translateButton;
	private View _translateProgress;
	private View _translatePanel;
	private View _likesPanel;
	private TextView _likesText;
	private View _commentsPanel;
	private View _likeButtonPanel;
	private View _commentsButtonPanel;
	private ToggleViewPair<ProgressBar, ImageViewButton> _followersButton;
	private LinearLayout _likeImagesPanel;
	private LinearLayout _dataPanel;
	private MomentCategoriesView _categoriesView;
	private MomentsFeedAdapter _photoAdapter;
	private boolean _expandedText;
	private boolean _selectable;

	/**
	 * Both sizes are read once per card and used only by addLikeIcon, for the square icon size and
	 * the gap between icons.
	 */
	private int _likeIconSize = ProgramAccess.getResources().getDimensionPixelSize(R.dimen.ic_moment_like_size);
	private int _likeIconMargin = ProgramAccess.getResources().getDimensionPixelSize(R.dimen.ic_moment_like_left_margin);
	private LikesLoader _likeLoader;

	public MomentCard(Context context, ProfileSession profile, MomentCardListener listener, HudRootView hudRoot) {
		super(context,  R.layout.layout_moment);
		_profile = profile;
		_listener = listener;
		_hudRoot = hudRoot;
		// Each card has its own loader, so the one-popup guard in LikesLoader applies per card,
		// not across the list.
		_likeLoader = new LikesLoader();
	}

	/**
	 * Read in renderContent at each bind, so it must be set before the card is bound; newInstance
	 * copies it to new cards.
	 */
	public MomentCard setExpandedText(boolean expandedText){
		_expandedText = expandedText;
		return this;
	}

	/**
	 * Read in applyBackground at each bind to pick the background and decide whether the root view
	 * takes clicks.
	 */
	public MomentCard setSelectable(boolean selectable){
		_selectable = selectable;
		return  this;
	}

	@Override
	public ItemView newInstance() {
		// Builds a fresh card that shares the profile, listener and HUD root and copies both
		// flags, so a prototype card configured with the setters produces cards configured the
		// same way.
		return new MomentCard(context, _profile, _listener, _hudRoot)
				.setExpandedText(_expandedText)
				.setSelectable(_selectable);
	}

	@Override
	protected void onViewCreated() {
		View view = getView();

		_dataPanel = (LinearLayout) view.findViewById(R.id.pnlData);
		_privilegeImage = (ImageView) getView().findViewById(R.id.imgPrivilege);
		_avatarImage = (ImageView) view.findViewById(R.id.imgAva);
		_nameText = (TextView) view.findViewById(R.id.txtName);
		_agePanel = view.findViewById(R.id.pnlAgeRoot);
		_ageText = (TextView) view.findViewById(R.id.txtAge);
		_genderImage = (ImageView) view.findViewById(R.id.imgGender);
		_myLikeImage = (ImageView)view.findViewById(R.id.imgMyLike);
		_likeButtonPanel = view.findViewById(R.id.pnlBtnLike);
		_locationPanel = view.findViewById(R.id.pnlLocation);
		_locationText = (TextView) view.findViewById(R.id.txtLocation);
		_postText = (TextView) view.findViewById(R.id.txtPost);
		_dateText = (TextView) view.findViewById(R.id.txtDate);
		_likesPanel = view.findViewById(R.id.pnlLikes);
		_likesText = (TextView) view.findViewById(R.id.txtLikes);
		_commentsPanel = view.findViewById(R.id.pnlComments);
		_commentsText = (TextView) view.findViewById(R.id.txtComments);
		// The categories view wraps the pnlCategories container; bindModel later toggles its
		// visibility and replaces its list.
		_categoriesView = new MomentCategoriesView(context, _profile, (LinearLayout)view.findViewById(R.id.pnlCategories));
		_contextMenuButton = view.findViewById(R.id.btnContextMenu);
		_translateButton = view.findViewById(R.id.btnTranslate);
		_translatePanel = view.findViewById(R.id.pnlTranslate);
		_commentsButtonPanel = view.findViewById(R.id.pnlButtonComments);
		_likeImagesPanel = (LinearLayout)view.findViewById(R.id.pnlLikesImages);
		_translateProgress = view.findViewById(R.id.prgrsTranslate);

		_nationalityBadge = new ImageValueViewHolder((ImageView) view.findViewById(R.id.imgNationality));
		// FIT_END scales the badge image to fit and aligns it to the end of its bounds.
		_nationalityBadge.getImage().setScaleType(ImageView.ScaleType.FIT_END);

		itemView.findViewById(R.id.pnlActions1).setOnClickListener(this);
		itemView.findViewById(R.id.pnlActions2).setOnClickListener(this);
		View vw_btn_add_to_followers = itemView.findViewById(R.id.pnlAddToFollowers);
		// Pairs the progress bar with the add-to-followers button; only the secondary (the button)
		// gets a click listener in onViewReady.
		_followersButton = new ToggleViewPair<ProgressBar, ImageViewButton>(
				vw_btn_add_to_followers,
				(ProgressBar) itemView.findViewById(R.id.prgrsAddToFollowers),
				(ImageViewButton) itemView.findViewById(R.id.btnAddToFollowers)
		);
		// One adapter per card is refilled on every bind by renderPhotoStrip; it is never attached
		// to a RecyclerView.
		_photoAdapter = new MomentsFeedAdapter(context);

	}

	@Override
	protected void onViewReady() {
		// Every listener is this card, so onClick and onLongClick compare the view id to decide
		// what was tapped.
		_avatarImage.setOnClickListener(this);
		_translatePanel.setOnClickListener(this);
		_contextMenuButton.setOnClickListener(this);
		_likeButtonPanel.setOnClickListener(this);
		_likeButtonPanel.setOnLongClickListener(this);
		_followersButton.getSecondary().setOnClickListener(this);
		_commentsButtonPanel.setOnClickListener(this);
		_commentsText.setOnClickListener(this);

		// Setting a movement method on a TextView turns its focusable and clickable flags back on,
		// so the three flag calls must come after it; the text view itself then takes no taps, and
		// only spans such as the full-text link react.
		_postText.setMovementMethod(SpanMovementMethod.getInstance());
		_postText.setFocusable(false);
		_postText.setClickable(false);
		_postText.setLongClickable(false);
	}

	/**
	 * Reached from onUnbindItem: it runs the base unbind, then sets this card as the item's
	 * listener when the item is not null.
	 */
	protected void onModelAttached(ChatMessageItem m) {
		super.onUnbindItem(m);

		if (m != null)
			((ProfileItem) m).setListener(this);
	}

	protected void bindModel(ChatMessageItem m) {
		// The base bind runs first so that `item` already holds m when the render methods below
		// read it.
		super.onBindItem(m);

		((ProfileItem) m).setAvatarListener(this);
		// Each render step sets visibility and text in both branches, so a reused card shows
		// nothing from the item bound to it before.
		applyBackground();
		renderHeader();
		renderContent();
		renderLikes();
		renderPhotoStrip();
		renderDate();

		CharSequence location = m.getLocationText(ProgramAccess.getProgramController());
		// An empty location both hides the panel and clears the text, so no earlier location stays
		// in the view.
		if (TextUtils.isEmpty(location)) {
			_locationPanel.setVisibility(View.GONE);
			_locationText.setText("");
		} else {
			_locationPanel.setVisibility(View.VISIBLE);
			_locationText.setText(location);
		}
		final List<String> categories = m.getTagList();
		// A null or empty tag list still calls updateCategories with an empty list, which replaces
		// the categories from the previous bind.
		if (categories == null || categories.isEmpty()) {
			_categoriesView.setContainerVisibility(View.GONE);
			_categoriesView.updateCategories(new ArrayList<String>());
		} else {
			_categoriesView.setContainerVisibility(View.VISIBLE);
			_categoriesView.updateCategories(categories);
		}
		long comment_count = ((ChatMessageItem) item).getCommentCount();
		// For example, a count of 3 fills the mask_comments format with "3"; a count of zero or
		// less hides the panel and leaves the old text in place.
		if (comment_count > 0) {
			_commentsText.setText(String.format(ProgramAccess.getStringById(R.string.mask_comments), String.valueOf(comment_count)));
			_commentsPanel.setVisibility(View.VISIBLE);
		} else
			_commentsPanel.setVisibility(View.GONE);
	}

	private void renderPhotoStrip() {
		// Old cells are removed before the adapter is refilled with the item position and its
		// image, video, audio and message lists.
		_dataPanel.removeAllViews();
		_photoAdapter.setContent(new MomentsFeedAdapter.MomentsData(((ChatMessageItem) item).getPosition())
						.setContent(
								((ChatMessageItem) item).getImagePresenter(),
								((ChatMessageItem) item).getVideoList(),
								((ChatMessageItem) item).getAudioList(),
								((ChatMessageItem) item).getMessageList()
						)
		);
		if (_photoAdapter.isEmpty()) {
			_dataPanel.setVisibility(View.GONE);
		} else {
			// Cells are inflated by the adapter but laid out in a plain LinearLayout
			for (int i = 0; i < _photoAdapter.getItemCount(); ++i) {
				int viewType = _photoAdapter.getItemViewType(i);
				// A new cell is created with a null parent on every bind, since the LinearLayout
				// neither recycles cells nor supplies a parent.
				RecyclerView.ViewHolder cell = _photoAdapter.onCreateViewHolder(null, viewType);
				_photoAdapter.onBindViewHolder(cell, i);
				View cellView = cell.itemView;
				// Cells of view type 1 or 5 span the full width; cells of every other type wrap
				// their content.
				if (viewType == 1 || viewType == 5)
					cellView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
				else
					cellView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
				_dataPanel.addView(cellView);
			}
			_dataPanel.setVisibility(View.VISIBLE);
		}
	}

	private void applyBackground() {
		View root = getView();
		// Background type 1 or 2 picks a fixed color; any other value uses the pressable drawable
		// when selectable, otherwise plain white.
		switch (((ChatMessageItem)getItem()).getBackgroundType()){
			case 1:
				root.setBackgroundColor(ProgramAccess.getColorById(R.color.lrp_grunlack));
				break;
			case 2:
				root.setBackgroundColor(ProgramAccess.getColorById(R.color.lrp_heske));
				break;
			default:
				if (_selectable){
					root.setBackgroundResource(R.drawable.skin_white_gray_btn);
				}else {
					root.setBackgroundColor(ProgramAccess.getColorById(R.color.lrp_white));
				}
				break;
		}
		// The root click listener is removed when not selectable, because the same card may have
		// been bound as selectable before.
		if (_selectable){
			root.setOnClickListener(this);
		}else {
			root.setOnClickListener(null);
		}
	}

	/**
	 * Returns the first key of getMyLikes that parses as an integer, skipping keys that throw, or
	 * -1 when none parse or the map is empty; with several keys the result follows the map's
	 * iteration order.
	 */
	private int firstCategoryId(){
		Map<String, Integer> categories = ((ChatMessageItem)item).getMyLikes();
		if (categories.size() > 0){
			Set<String> keys = categories.keySet();
			for (String k : keys){
				try {
					return Integer.valueOf(k);
				}catch (Exception e){}
			}
		}
		return -1;
	}

	private void renderLikes(){
		_likeImagesPanel.removeAllViews();
		// Sets the current user's own reaction icon, or the -1 icon when firstCategoryId finds no
		// reaction.
		ReactionIcons.INSTANCE.setLikeIcon(_myLikeImage, firstCategoryId());

		Map<String, Integer> likeCounts = ((ChatMessageItem)item).getLikeCounts();
		// Only ids 1, 3, 2, 4 and 5 are checked, in that order, for both icons and the total; for
		// example {"1":2,"2":5,"7":4} shows icons 1 then 2 and a total of 7, and "7" is ignored.
		if (likeCounts.size() > 0) {
			int total = 0;
			Integer amount = likeCounts.get(String.valueOf(1));
			if (amount != null && amount > 0){
				addLikeIcon(_likeImagesPanel, 1);
				total += amount;
			}
			amount = likeCounts.get(String.valueOf(3));
			if (amount != null && amount > 0){
				addLikeIcon(_likeImagesPanel, 3);
				total += amount;
			}
			amount = likeCounts.get(String.valueOf(2));
			if (amount != null && amount > 0){
				addLikeIcon(_likeImagesPanel, 2);
				total += amount;
			}
			amount = likeCounts.get(String.valueOf(4));
			if (amount != null && amount > 0) {
				addLikeIcon(_likeImagesPanel, 4);
				total += amount;
			}
			amount = likeCounts.get(String.valueOf(5));
			if (amount != null && amount > 0) {
				addLikeIcon(_likeImagesPanel, 5);
				total += amount;
			}
			// A non-empty map with no positive count for those ids still shows the panel, with the
			// -1 icon and a total of 0.
			if (_likeImagesPanel.getChildCount() == 0)
				addLikeIcon(_likeImagesPanel, -1);
			_likesText.setText(String.valueOf(total));
			_likesPanel.setVisibility(View.VISIBLE);
		}else{
			_likesPanel.setVisibility(View.GONE);
		}
	}

	private void addLikeIcon(LinearLayout pnl, int categoryId){
		ImageView img = new ImageView(itemView.getContext());
		img.setScaleType(ImageView.ScaleType.FIT_CENTER);
		ReactionIcons.INSTANCE.setWhiteIcon(img, categoryId);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(_likeIconSize, _likeIconSize);
		// Only icons after the first get the left margin, so the row has no gap before its first
		// icon.
		if (pnl.getChildCount() > 0)
			lp.leftMargin = _likeIconMargin;
		pnl.addView(img, lp);
	}

	private void renderHeader(){
		if (item == null)
			return;
		String name = ((ChatMessageItem)item).getDisplayName();
		// When the local setting is on, the message id is appended after a space, e.g. "Anna"
		// becomes "Anna 42".
		if (AppSession.getInstance().getLocalSettings().isFullNameShown()) {
			name += ' ' + String.valueOf(((ChatMessageItem) item).getMessageId());
		}
		_nameText.setText(name);
		int gender = ((ChatMessageItem)item).getGender();
		// Gender 0 hides the whole age panel; any other value shows getCountry in _ageText along
		// with the matching gender icon.
		if (gender == 0) {
			_agePanel.setVisibility(View.GONE);
		} else {
			_ageText.setText(((ChatMessageItem) item).getCountry());
			setGenderIcon(ChatEnums.Gender.fromValue(gender));
			_agePanel.setVisibility(View.VISIBLE);
		}

		_nationalityBadge.bind(((ChatMessageItem)item).getBadge());

		// The privilege icon shows only when hasAnyLowBits returns true for getAge; otherwise the
		// bitmap is also cleared, so no stale image remains on the reused view.
		if (ProfileHelper.hasAnyLowBits(((ChatMessageItem) item).getAge())) {
			ImageLoaderHelper.setResourceImage(_privilegeImage, R.drawable.ic_staruser_meda);
			_privilegeImage.setVisibility(View.VISIBLE);
		} else {
			_privilegeImage.setImageBitmap(null);
			_privilegeImage.setVisibility(View.GONE);
		}
	}

	private void renderContent(){
		if (item == null)
			return;

		CharSequence text = ((ChatMessageItem)item).getFormattedText();
		CharSequence caption = ((ChatMessageItem)item).getFormattedCaption();

		boolean translated = ((ChatMessageItem)item).isTranslationVisible();
		boolean translating = ((ChatMessageItem)item).isTranslating();

		if (!TextUtils.isEmpty(text)){
			_postText.setVisibility(View.VISIBLE);
			// Cards with _expandedText use the 150-character cut with a full-text link; other
			// cards show the whole text and caption.
			if (_expandedText)
				setTruncatedText(text, caption);
			else
				setPlainText(text, caption);

			if (translating) {
				_translateProgress.setVisibility(View.VISIBLE);
				_translateButton.setVisibility(View.GONE);
				_translatePanel.setVisibility(View.VISIBLE);
			}else if (!TextUtils.isEmpty(text) && !translated && (caption == null || caption.length() <= 0)) {
				_translateProgress.setVisibility(View.GONE);
				_translateButton.setVisibility(View.VISIBLE);
				_translatePanel.setVisibility(View.VISIBLE);
			} else {
				_translateProgress.setVisibility(View.GONE);
				_translateButton.setVisibility(View.GONE);
				_translatePanel.setVisibility(View.INVISIBLE);
			}
		}else{
			_translateProgress.setVisibility(View.GONE);
			_translateButton.setVisibility(View.GONE);
			_translatePanel.setVisibility(View.INVISIBLE);
			_postText.setVisibility(View.GONE);
			_postText.setText("");
		}
	}

	/**
	 * Joins the text and a non-empty caption with a blank line between them, without cutting
	 * either.
	 */
	private void setPlainText(CharSequence text, CharSequence caption){
		SpannableStringBuilder sb = new SpannableStringBuilder(text);
		if (caption != null && caption.length() > 0) {
			sb.append("\n\n");
			sb.append(caption);
		}
		_postText.setText(sb, TextView.BufferType.SPANNABLE);
	}

	// Long text and caption are cut to 150 chars with a clickable "full text" link
	private void setTruncatedText(CharSequence text, CharSequence caption){
		SpannableStringBuilder sb = new SpannableStringBuilder(text);
		// For example, 200 characters of unexpanded text keep the first 150, then get a space and
		// the full_text string, which the span covers from the space to the end.
		if (text.length() > 150 && !((ChatMessageItem)item).isTextExpanded()) {
			sb.delete(150, text.length());
			ColoredClickableSpan span = new ColoredClickableSpan(ProgramAccess.getColorById(R.color.lrp_blue1));
			span.setClickListener(new ColoredClickableSpan.ClickListener() {
				@Override
				public void click(ColoredClickableSpan span, View widget) {
					// The item may have been unbound by the time the span is tapped; otherwise
					// expandText marks it expanded and renderContent redraws it without the cut.
					if (item == null)
						return;
					((ChatMessageItem) item).expandText();
					renderContent();
				}
			});
			String fullTextLink = String.format(" %s", ProgramAccess.getStringById(R.string.full_text));
			int start = sb.length();
			int end = fullTextLink.length() + start;
			sb.append(fullTextLink);
			sb.setSpan(span, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}

		if (!TextUtils.isEmpty(caption)) {
			SpannableStringBuilder sb_caption = new SpannableStringBuilder(caption);
			// The caption is cut the same way but uses its own flag, set through
			// setCaptionExpanded, so each part expands on its own.
			if (sb_caption.length() > 150 && !((ChatMessageItem)item).isCaptionExpanded()) {
				sb_caption.delete(150, caption.length());
				ColoredClickableSpan span = new ColoredClickableSpan(ProgramAccess.getColorById(R.color.lrp_blue1));
				span.setClickListener(new ColoredClickableSpan.ClickListener() {
					@Override
					public void click(ColoredClickableSpan span, View widget) {
						if (item == null)
							return;
						((ChatMessageItem) item).setCaptionExpanded(true);
						renderContent();
					}
				});
				String fullTextLink = String.format(" %s", ProgramAccess.getStringById(R.string.full_text));
				int start = sb_caption.length();
				int end = fullTextLink.length() + start;
				sb_caption.append(fullTextLink);
				sb_caption.setSpan(span, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}

			// The caption, with its own link span kept, follows the text after a blank line.
			sb.append("\n\n");
			sb.append(sb_caption);
		}
		_postText.setText(sb, TextView.BufferType.SPANNABLE);
	}

	private void setGenderIcon(ChatEnums.Gender e){
		// MALE and FEMALE get their own icons; any other value gets the no-gender icon.
		int image_id = e == ChatEnums.Gender.MALE
				? R.drawable.ic_gender_boy
				: ((e == ChatEnums.Gender.FEMALE) ? R.drawable.ic_gender_girl : R.drawable.ic_settings_no_gender);
		ImageLoaderHelper.setResourceImage(_genderImage, image_id);
	}

	@Override
	public void onClick(View v) {
		// The root view only has this listener while selectable; taps on the root, the comments
		// button and the comments text all open the content.
		if (v.getId() == getView().getId() || v.getId() == _commentsButtonPanel.getId() || v.getId() == _commentsText.getId()){
			if (_listener != null)
				_listener.onContentClick((ChatMessageItem)item);
		}else if (v.getId() == _avatarImage.getId()){
			// A banned author gets a short toast instead of the avatar callback.
			if (((ChatMessageItem)getItem()).isBanned())
				Toast.makeText(ProgramAccess.getAppContext(), ProgramAccess.getStringById(R.string.user_was_deleted_or_banned), Toast.LENGTH_SHORT).show();
			else if (_listener != null)
				_listener.onAvatarClick((ChatMessageItem) item);
		}else if (v.getId() == _likeButtonPanel.getId()){
			// A short tap needs canLike and an author who is not banned; it then calls
			// setLiked(false) and onIndexChanged(1) on the item.
			if (_listener != null && _listener.canLike()){
				if (!checkDeletedUser()){
					_listener.setLiked(false);
					((ChatMessageItem) item).onIndexChanged(1);
				}
			}
		}else if (v.getId() == _translatePanel.getId()){
			// The translate tap reaches the listener only while FeatureFlags.hasFlag1 is true, and
			// passes the item as a TranslationProvider.
			if (FeatureFlags.hasFlag1() && _listener != null)
				_listener.onTranslateClick((TranslationProvider) item);
		}else if (v.getId() == _contextMenuButton.getId()){
			if (_listener != null)
				_listener.onMenuClick((ChatMessageItem)item);
		}else if (v.getId() == _followersButton.getSecondary().getId()){
			// Only warns about a deleted or banned author
			if (_listener != null && _listener.canLike())
				checkDeletedUser();
		}
	}

	/**
	 * Shows the deleted-or-banned toast and returns true when the author is banned; callers skip
	 * their action on true.
	 */
	private boolean checkDeletedUser(){
		if (((ChatMessageItem)item).isBanned()){
			Toast.makeText(ProgramAccess.getAppContext(), ProgramAccess.getStringById(R.string.user_was_deleted_or_banned), Toast.LENGTH_SHORT).show();
			return true;
		}
		return false;
	}

	@Override
	public boolean onLongClick(View v) {
		// The long tap on the like button calls setLiked(true) and opens the reaction popup; it
		// returns true even when nothing is done, so the long press is always consumed there.
		if (v.getId() == _likeButtonPanel.getId()){
			if (_listener != null && _listener.canLike()) {
				if (!checkDeletedUser()) {
					_listener.setLiked(true);
					_likeLoader.loadLikes();
				}
			}
			return true;
		}
		return false;
	}

	@Override
	public void onUnbindItem(Positioned item) {
		// The base view calls these two methods; they pass the item on as a ChatMessageItem to the
		// card's own unbind and bind steps.
		onModelAttached((ChatMessageItem)item);
	}

	@Override
	public void onBindItem(Positioned item) {
		bindModel((ChatMessageItem)item);
	}

	@Override
	public void startPlayback() {
		// Starting playback only redraws the likes row, and stopping it only redraws the text and
		// translate controls.
		renderLikes();
	}

	@Override
	public void stopPlayback() {
		renderContent();
	}

	public void renderDate(){
		if (item == null)
			return;
		_dateText.setText(((ChatMessageItem)item).getDateText());
	}

	@Override
	public void refreshUi() {
		renderHeader();
	}

	@Override
	public ImageView getAvatarView() {
		return _avatarImage;
	}

	public interface MomentCardListener{
		void onAvatarClick(ChatMessageItem m);
		void onTranslateClick(TranslationProvider m);
		boolean canLike();
		boolean setLiked(boolean v);
		void onContentClick(ChatMessageItem item);
		void onMenuClick(ChatMessageItem item);
	}

	/**
	 * Holds at most one popup at a time: popup stays set until onDismiss clears it, and loadLikes
	 * does nothing while it is set; a selection in the popup does nothing here.
	 */
	private class LikesLoader implements ArcMenuPopup.ItemSelectListener<ChatMessageItem>{
		private ArcMenuPopup<ChatMessageItem> popup;

		void loadLikes(){
			// The blocked check comes first, so a blocked state opens no popup even when none is
			// showing.
			if (ProgramAccess.getProgramController().isBlocked(true))
				return;
			if (item == null || popup != null)
				return;
			popup = new ArcMenuPopup<ChatMessageItem>(_hudRoot, (ChatMessageItem)item, _myLikeImage, this);
			popup.show();
		}

		@Override
		public void onDismiss() {
			popup = null;
		}

		@Override
		public void onItemSelected(int categoryId, ChatMessageItem m) {

		}
	}
}
