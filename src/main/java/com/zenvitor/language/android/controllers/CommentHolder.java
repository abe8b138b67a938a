/*
 * Renders one comment in a moments feed as a reusable item view. The base class inflates the
 * layout, onViewCreated looks up the child views, onViewReady wires listeners and creates the
 * attachment adapter, and each bind sends a MomentCommentItem through a fixed chain of update
 * methods. The bound item is state shared by every update method and click handler. The handlers
 * write back to it (translation visibility, vote actions) and then redraw the affected part. Two
 * inner helpers own the like/dislike controls and the exercise winner control, and outward events
 * go to an optional CommentListener.
 */
package com.zenvitor.language.android.controllers;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.transitionseverywhere.ChangeBounds;
import com.transitionseverywhere.TransitionManager;
import com.transitionseverywhere.TransitionSet;
import com.zenvitor.android.common.text.Positioned;
import com.zenvitor.android.common.view.BaseItemView;
import com.zenvitor.android.common.view.ItemView;
import com.zenvitor.language.android.R;
import com.zenvitor.language.android.chatitem.ChatMessageItem;
import com.zenvitor.language.android.chatitem.ExpiryChecker;
import com.zenvitor.language.android.chatitem.MomentCommentItem;
import com.zenvitor.language.android.chatitem.ProfileItem;
import com.zenvitor.language.android.controllers.moments.MomentAudioControl;
import com.zenvitor.language.android.controllers.moments.MomentsFeedAdapter;
import com.zenvitor.language.android.entities.profile.ProfileSession;
import com.zenvitor.language.android.help_classes.FeatureFlags;
import com.zenvitor.language.android.help_classes.ImageLoaderHelper;
import com.zenvitor.language.android.help_classes.ProgramAccess;
import com.zenvitor.language.android.help_classes.SpanMovementMethod;
import com.zenvitor.language.android.help_classes.feed.ContentType;
import com.zenvitor.language.android.servers.translate.TranslationProvider;
import com.zenvitor.language.android.ui.custom.ImageViewAnimator;

import java.util.Map;

public class CommentHolder extends BaseItemView implements View.OnClickListener, View.OnLongClickListener, MomentAudioControl {
    /**
     * Callbacks for events the holder cannot handle itself. The listener may be null, so each call
     * site checks it first. isLoggedIn is the only query, and it gates voting in isVoteBlocked.
     */
    public interface CommentListener {
        void onAvatarClick(MomentCommentItem commentItem);
        void onServerEntityClick(TranslationProvider profile);
        boolean isLoggedIn();

        void onItemClick(MomentCommentItem commentItem);
        void onWinnerClick(MomentCommentItem commentItem);
    }

    private CommentListener m_listener;
    private ProfileSession _profile;
    private MomentsFeedAdapter _momentsAdapter;

    /**
     * Read in onViewReady and updateBackground to pick the background and the click wiring, so it
     * should be set through setSelectable before the view is ready. newInstance copies it to each
     * clone.
     */
    private boolean m_blnSelectable;
    private ImageView m_imgAvatar;
    private ImageValueViewHolder m_imgAvatarStatus;
    private TextView m_txtName;
    private TextView m_txtPost;
    private TextView m_txtDate;
    private View m_smallProgressTranslate;
    private ImageView m_btnSmallTranslate;
    private View m_pnlSmallTranslate;
    private ImageView m_imgExpandTranslate;
    private ImageViewAnimator m_progressTranslate;
    private View m_pnlTranslate;
    private VoteButton m_btnLike;
    private VoteButton m_btnUnlike;
    private WinnerButton m_btnWinner;
    private TextView m_txtTranslate;
    private View m_pnlTranslateActions;
    private LinearLayout m_pnlData;
    private View m_btnContext;

    public CommentHolder(Context context, ProfileSession profile, CommentListener listener) {
        super(context, R.layout.layout_eqitem_comment);
        _profile = profile;
        m_listener = listener;
    }

    @Override
    public ItemView newInstance () {
        // Clones keep the same context, session, listener and selectable flag, so every row
        // produced from this template behaves the same way.
        return new CommentHolder(context, _profile, m_listener)
                .setSelectable(m_blnSelectable);
    }

    @Override
    protected void onViewCreated () {
        View v = getView();
        m_pnlData = (LinearLayout) v.findViewById(R.id.pnlData);
        m_imgAvatar = (ImageView) v.findViewById(R.id.imgAva);
        m_txtName = (TextView) v.findViewById(R.id.txtName);
        m_txtPost = (TextView) v.findViewById(R.id.txtPost);
        m_txtDate = (TextView) v.findViewById(R.id.txtDate);
        m_btnContext = v.findViewById(R.id.btnContextMenu);
        m_imgAvatarStatus = new ImageValueViewHolder((ImageView) v.findViewById(R.id.imgNationality));
        m_imgAvatarStatus.getImage().setScaleType(ImageView.ScaleType.FIT_END);
        m_imgExpandTranslate = (ImageView) v.findViewById(R.id.btnTranslateExpand);
        m_pnlTranslate = v.findViewById(R.id.pnlTranslate);
        m_txtTranslate = (TextView) v.findViewById(R.id.txtTranslate);
        m_progressTranslate = (ImageViewAnimator) v.findViewById(R.id.progressTranslate);
        m_pnlTranslateActions = v.findViewById(R.id.pnlTranslateActions);
        m_btnSmallTranslate = (ImageView) v.findViewById(R.id.btnSmallTranslate);
        m_pnlSmallTranslate = v.findViewById(R.id.pnlSmallTranslate);
        m_smallProgressTranslate = v.findViewById(R.id.prgrsSmallTranslate);
        // Each vote control gets its own active color and icon resource. The icon is applied in
        // every state and only the tint changes.
        m_btnLike = new VoteButton(v.findViewById(R.id.pnlLikes), (ImageView) v.findViewById(R.id.imgLikes), (TextView) v.findViewById(R.id.txtLikes), R.color.lrp_green9, R.drawable.ic_feed_thumbs_up);
        m_btnUnlike = new VoteButton(v.findViewById(R.id.pnlDisLikes), (ImageView) v.findViewById(R.id.imgDisLikes), (TextView) v.findViewById(R.id.txtDisLikes), R.color.lrp_red7, R.drawable.ic_feed_thumbs_down);
        // The winner control gets both the small read-only icon and the clickable button panel;
        // WinnerButton decides per item which of them is shown.
        m_btnWinner = new WinnerButton((ImageView) v.findViewById(R.id.imgWinner), v.findViewById(R.id.btnWinner));
    }

    @Override
    protected void onViewReady() {
        View v = getView();
        // Three drawables cycled by the translation progress animator. It is only started and
        // stopped from updateTranslation.
        m_progressTranslate.setFrames(500, new int[]{R.drawable.ic_loading_left, R.drawable.ic_loading_centre, R.drawable.ic_loading_right});
        // Selectable rows get a pressed-state drawable and long-press handling. The others get a
        // flat white background.
        if (m_blnSelectable) {
            v.setBackgroundResource(R.drawable.skin_white_gray_btn);
            v.setOnClickListener(this);
            v.setOnLongClickListener(this);
        } else {
            v.setBackgroundColor(ProgramAccess.getColor(R.color.lrp_white));
            v.setOnClickListener(null);
            v.setOnLongClickListener(null);
        }
        v.setOnClickListener(this);
        m_imgAvatar.setOnClickListener(this);
        m_btnContext.setOnClickListener(this);
        m_pnlSmallTranslate.setOnClickListener(this);
        m_imgExpandTranslate.setOnClickListener(this);
        m_btnLike.setClickListener(this);
        m_btnUnlike.setClickListener(this);
        // Created once per holder and refilled on every bind in updateMoments, so bindEntity must
        // not run before this point.
        _momentsAdapter = new MomentsFeedAdapter(context);
        // setMovementMethod makes a TextView focusable and clickable, so the three resets must
        // come after it. Links inside the text can still react, but the TextView itself does not
        // take row taps as its own clicks.
        m_txtPost.setMovementMethod(SpanMovementMethod.getInstance());
        m_txtPost.setFocusable(false);
        m_txtPost.setClickable(false);
        m_txtPost.setLongClickable(false);
    }

    @Override
    protected void onUnbindItem(Positioned item) {
        // Every bound item is cast to MomentCommentItem, so the adapter must only hand this holder
        // comment items. Any other Positioned type throws ClassCastException.
        unbindEntity((MomentCommentItem) item);
    }

    @Override
    protected void onBindItem(Positioned item) {
        bindEntity((MomentCommentItem) item);
    }

    protected void unbindEntity(MomentCommentItem item) {
        super.onUnbindItem(item);
        if (item != null)
            ((ProfileItem)item).setListener(this);
    }

    protected void bindEntity(MomentCommentItem item) {
        super.onBindItem(item);
        // A non-zero status hides the whole row and returns before any update, so hidden rows keep
        // whatever content they last showed. The item must not be null here, unlike in the update
        // methods that check for it.
        if (item.getStatus() != 0) {
            itemView.setVisibility(View.GONE);
            return;
        }

        // Needed because a recycled holder may have been hidden by an earlier item with a non-zero
        // status.
        itemView.setVisibility(View.VISIBLE);
        ((ProfileItem)item).setAvatarListener(this);
        // updateDate also refreshes the winner control, and updateWinner runs again last, so the
        // winner logic has the final say over the date's visibility.
        updateBackground();
        updateName();
        updateTranslation();
        updateMoments();
        updateDate();
        updateVotes();
        m_btnWinner.updateWinner();
    }

    private void updateVotes() {
        // hasOnlyEmoji yields a ContentType here. For Exercise content, updateForType hides both
        // count labels.
        m_btnLike.updateForType(((MomentCommentItem) item).hasOnlyEmoji());
        m_btnUnlike.updateForType(((MomentCommentItem) item).hasOnlyEmoji());
        // Vote counts are keyed by the action type: 2 is a like, 6 a dislike
        Map<String, Integer> votes = ((MomentCommentItem)item).getLikeCounts();
        // A zero count is treated like a missing key. Example: for {"2": 3}, the like button gets
        // state 1 with text "3", and the absent "6" gives the dislike button state 0 with text
        // "0".
        Integer oLikeCount = votes.get(String.valueOf(2));
        if (oLikeCount != null && oLikeCount != 0) {
            m_btnLike.setState(1);
            m_btnLike.setCount(String.valueOf(oLikeCount));
        } else {
            m_btnLike.setState(0);
            m_btnLike.setCount(String.valueOf(0));
        }
        Integer oUnlikeCount = votes.get(String.valueOf(6));
        if (oUnlikeCount != null && oUnlikeCount != 0) {
            m_btnUnlike.setState(1);
            m_btnUnlike.setCount(String.valueOf(oUnlikeCount));
        } else {
            m_btnUnlike.setState(0);
            m_btnUnlike.setCount(String.valueOf(0));
        }
    }

    private void updateMoments() {
        // Attachment views from the previous item are thrown away on every bind, because the
        // holder is reused.
        m_pnlData.removeAllViews();
        _momentsAdapter.setContent(new MomentsFeedAdapter.MomentsData(((MomentCommentItem)item).getPosition())
                .setContent(((MomentCommentItem)item).getImagePresenter(), ((MomentCommentItem)item).getVideoList(), ((MomentCommentItem)item).getAudioList(), ((MomentCommentItem)item).getMessageList()));
        if (_momentsAdapter.isEmpty())
            m_pnlData.setVisibility(View.GONE);
        else {
            // The adapter serves only as a view factory. Each view holder is created with a null
            // parent, bound by hand and added straight to the linear panel, so nothing is recycled
            // between binds.
            for(int i = 0; i < _momentsAdapter.getItemCount(); i++) {
                int itemType = _momentsAdapter.getItemViewType(i);
                RecyclerView.ViewHolder viewHolder = _momentsAdapter.onCreateViewHolder(null, itemType);
                _momentsAdapter.onBindViewHolder(viewHolder, i);
                View vi = viewHolder.itemView;
                // Item types 1 and 5 take the full width
                if (itemType == 1 || itemType == 5)
                    vi.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                else
                    vi.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                m_pnlData.addView(vi);
            }
            m_pnlData.setVisibility(View.VISIBLE);
        }
    }

    private void runLayoutTransition() {
        // Must run before the visibility changes below. beginDelayedTransition captures the
        // current bounds and animates them to the next layout over 100 ms. itemView must be a
        // ViewGroup or the cast fails.
        TransitionSet transition = new TransitionSet();
        transition.addTransition(new ChangeBounds());
        transition.setDuration(100L);
        TransitionManager.beginDelayedTransition((ViewGroup) itemView, transition);
    }

    @Override
    public ImageView getAvatarView() {
        return m_imgAvatar;
    }

    private void updateTranslation() {
        if (item == null)
            return;

        runLayoutTransition();
        // Four visual states are chosen in order: no original text, translation in progress,
        // translation present, and no translation requested yet.
        CharSequence txtOriginal = ((MomentCommentItem)item).getFormattedText();
        CharSequence txtTranslation = ((MomentCommentItem)item).getTranslatedText();
        boolean blnInProgress = ((MomentCommentItem)item).isTranslating();
        // With no original text, the whole translate UI and the post body are hidden. The animator
        // is stopped so it does not stay running.
        if (TextUtils.isEmpty(txtOriginal)) {
            m_smallProgressTranslate.setVisibility(View.GONE);
            m_btnSmallTranslate.setVisibility(View.GONE);
            m_pnlSmallTranslate.setVisibility(View.GONE);
            m_progressTranslate.setVisibility(View.GONE);
            m_progressTranslate.stop();
            m_pnlTranslateActions.setVisibility(View.GONE);
            m_pnlTranslate.setVisibility(View.GONE);
            m_txtPost.setVisibility(View.GONE);
            m_txtPost.setText("");
        } else {
            m_txtPost.setVisibility(View.VISIBLE);
            m_txtPost.setText(txtOriginal);
            // While in progress, the small button's spinner replaces its icon and the large
            // animator runs. The expand control stays hidden until a result arrives.
            if (blnInProgress) {
                m_smallProgressTranslate.setVisibility(View.VISIBLE);
                m_btnSmallTranslate.setVisibility(View.GONE);
                m_pnlSmallTranslate.setVisibility(View.VISIBLE);
                m_pnlTranslate.setVisibility(View.GONE);
                m_pnlTranslateActions.setVisibility(View.VISIBLE);
                m_imgExpandTranslate.setVisibility(View.GONE);
                m_progressTranslate.setVisibility(View.VISIBLE);
                m_progressTranslate.start();
            } else if (txtTranslation != null && txtTranslation.length() > 0) {
                // The visibility flag lives on the item, so the expanded or collapsed choice
                // survives rebinding. The small button's icon shows whether the translation is
                // open.
                if (((MomentCommentItem)item).isTranslationVisible()) {
                    m_pnlTranslate.setVisibility(View.VISIBLE);
                    m_pnlTranslateActions.setVisibility(View.VISIBLE);
                    m_imgExpandTranslate.setVisibility(View.VISIBLE);
                    ImageLoaderHelper.setResourceImage(m_btnSmallTranslate, R.drawable.ic_feed_translate_active);
                } else {
                    m_pnlTranslate.setVisibility(View.GONE);
                    m_pnlTranslateActions.setVisibility(View.GONE);
                    ImageLoaderHelper.setResourceImage(m_btnSmallTranslate, R.drawable.ic_translate);
                }
                m_smallProgressTranslate.setVisibility(View.GONE);
                m_btnSmallTranslate.setVisibility(View.VISIBLE);
                m_pnlSmallTranslate.setVisibility(View.VISIBLE);
                m_txtTranslate.setText(txtTranslation);
                m_progressTranslate.setVisibility(View.GONE);
                m_progressTranslate.stop();
            } else {
                m_smallProgressTranslate.setVisibility(View.GONE);
                m_btnSmallTranslate.setVisibility(View.VISIBLE);
                m_pnlSmallTranslate.setVisibility(View.VISIBLE);
                ImageLoaderHelper.setResourceImage(m_btnSmallTranslate, R.drawable.ic_translate);
                m_pnlTranslate.setVisibility(View.GONE);
                m_pnlTranslateActions.setVisibility(View.GONE);
                m_progressTranslate.setVisibility(View.GONE);
                m_progressTranslate.stop();
            }
        }
    }

    private void updateBackground() {
        View v = getView();
        // Background types 1 and 2 get fixed colors whatever the selectable flag is. Any other
        // value falls back to the selectable or plain background that onViewReady uses.
        switch (((MomentCommentItem) getItem()).getBackgroundType()) {
            case 1:
                v.setBackgroundColor(ProgramAccess.getColor(R.color.lrp_grunlack));
                break;
            case 2:
                v.setBackgroundColor(ProgramAccess.getColor(R.color.lrp_heske));
                break;
            default:
                if (m_blnSelectable) {
                    v.setBackgroundResource(R.drawable.skin_white_gray_btn);
                } else
                    v.setBackgroundColor(ProgramAccess.getColor(R.color.lrp_white));
                break;
        }
        // Set again on each bind so the root's click wiring follows the current selectable flag.
        if (m_blnSelectable) {
            v.setOnClickListener(this);
        } else {
            v.setOnClickListener(null);
        }
    }

    private void updateName() {
        if (item == null)
            return;

        m_txtName.setText(((MomentCommentItem)item).getDisplayName());
        // The badge goes into the small image over the avatar through its own holder.
        m_imgAvatarStatus.bind(((MomentCommentItem) item).getBadge());
    }

    @Override
    public void onClick(View v) {
        // Targets are told apart by view id, so each clickable child needs an id distinct from the
        // root's and from every other child's.
        if (v.getId() == m_imgAvatar.getId()) {
            if (m_listener != null) {
                m_listener.onAvatarClick((MomentCommentItem) item);
            }
        } else if (v.getId() == getView().getId()) {
            if (m_listener != null) {
                m_listener.onItemClick((MomentCommentItem) item);
            }
        } else if (v.getId() == m_imgExpandTranslate.getId()) {
            toggleTranslation();
        } else if (v.getId() == m_btnContext.getId()) {
            if (m_listener != null) {
                m_listener.onItemClick((MomentCommentItem) item);
            }
        } else if (v.getId() == m_pnlSmallTranslate.getId()) {
            // With no translation yet, a tap asks the listener for one, but only when the feature
            // flag allows it. Once a translation exists, taps toggle it instead. The item is cast
            // to TranslationProvider for this call.
            if (TextUtils.isEmpty(((MomentCommentItem)item).getTranslatedText())) {
                if (FeatureFlags.canTranslate() && m_listener != null) {
                    m_listener.onServerEntityClick((TranslationProvider) item);
                }
            } else {
                toggleTranslation();
            }
        } else if (v.getId() == m_btnLike.getViewId()) {
            // Sends action 2, the same key updateVotes reads for likes. The button is not redrawn
            // here; it changes only when updateVotes runs again.
            if (isVoteBlocked())
                return;
            ((MomentCommentItem) item).sendAction(2);
        } else if (v.getId() == m_btnUnlike.getViewId()) {
            // Action 6 matches the key updateVotes reads for dislikes, and the same login and edit
            // check applies.
            if (isVoteBlocked())
                return;

            ((MomentCommentItem)item).sendAction(6);
        }
    }

    private boolean isVoteBlocked() {
        // Voting is blocked when the listener reports a logged-out user or the item refuses edits.
        // With no listener, only canEdit decides.
        return (m_listener != null && !m_listener.isLoggedIn()) || !((MomentCommentItem) item).canEdit();
    }

    private void toggleTranslation() {
        ((MomentCommentItem)item).setTranslationVisible(!((MomentCommentItem)item).isTranslationVisible());
        updateTranslation();
    }

    @Override
    public boolean onLongClick(View v) {
        // Only the root consumes long presses (returns true), and this listener is attached only
        // for selectable rows.
        if (v.getId() == getView().getId()) {
            if (m_listener != null) {
                m_listener.onItemClick((MomentCommentItem) item);
            }
            return true;
        }
        return false;
    }

    @Override
    public void startPlayback() {
        // Serves as a refresh hook: vote counts and the winner control are redrawn from the item's
        // current data.
        updateVotes();
        m_btnWinner.updateWinner();
    }

    @Override
    public void stopPlayback() {
        // Redraws the translation block from the item's current translation state.
        updateTranslation();
    }

    public void updateDate() {
        if (item == null)
            return;

        // updateWinner runs after the text is set because it can make the date INVISIBLE when a
        // winner icon takes its place.
        m_txtDate.setText(((MomentCommentItem) item).getDateText());
        m_btnWinner.updateWinner();
    }

    @Override
    public void refreshUi() {
        // Refreshes only the name and badge; votes, translation and attachments need a full bind
        // or the other hooks.
        updateName();
    }

    /**
     * Returns this so it can be chained after construction, as newInstance does.
     */
    public ItemView setSelectable(boolean blnValue) {
        m_blnSelectable = blnValue;
        return this;
    }

    /**
     * Wraps one vote control: a clickable panel, its icon and its count label.
     */
    private class VoteButton {
        private View m_pnl;
        private ImageView m_img;
        private TextView m_text;
        private int m_colorRes;
        private int m_iconActiveRes;
        private int m_nState = 0;
        VoteButton(View pnl, ImageView img, TextView txt, int colorRes, int iconActiveRes) {
            m_pnl = pnl;
            m_img = img;
            m_text = txt;
            m_colorRes = colorRes;
            m_iconActiveRes = iconActiveRes;
            // Every control starts in the neutral state 0 until updateVotes sets the real one.
            setState(m_nState);
        }

        private void setCount(String txt) {
            m_text.setText(txt);
        }

        private void applyTint(int color) {
            // The same icon resource is used in every state; only the color filter and the text
            // color differ.
            m_img.setColorFilter(color);
            ImageLoaderHelper.setResourceImage(m_img, m_iconActiveRes);
            m_text.setTextColor(color);
        }

        /**
         * State 0 is neutral gray, 1 uses the control's own active color, and 2 another gray. Any
         * other value leaves the control unchanged.
         */
        private void setState(int nState) {
            if (nState == 0)
                applyTint(ProgramAccess.getColor(R.color.lrp_gray31));
            else if (nState == 1)
                applyTint(ProgramAccess.getColor(m_colorRes));
            else if (nState == 2)
                applyTint(ProgramAccess.getColor(R.color.lrp_gray7));
        }

        private void setClickListener(View.OnClickListener listener) {
            m_pnl.setOnClickListener(listener);
        }

        /**
         * onClick compares against the panel's id, because the panel is what receives the
         * listener.
         */
        private int getViewId() {
            return m_pnl.getId();
        }

        private void updateForType(ContentType contentType) {
            // Count labels are hidden for Exercise content and shown for every other type.
            m_text.setVisibility(contentType == ContentType.Exercise ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Drives the winner control for exercise comments. When the message is the user's own it shows
     * a button; otherwise it shows a read-only winner icon.
     */
    private class WinnerButton implements View.OnClickListener{
        private ImageView m_imgWinnerIcon;
        private View m_button;
        private TextView m_buttonText;
        private ImageView m_buttonIcon;

        WinnerButton(ImageView imgWinnerIcon, View pnlState) {
            m_imgWinnerIcon = imgWinnerIcon;
            m_button = pnlState;
            // Both children are found inside the button view by generic ids, so the lookup is
            // limited to that panel.
            m_buttonText = (TextView) m_button.findViewById(R.id.txt);
            m_buttonIcon = (ImageView) m_button.findViewById(R.id.img);
        }

        private void updateWinner() {
            ChatMessageItem contentMessage = ((MomentCommentItem)item).getTextKind();
            // The control applies only to Exercise messages whose expiry checker has a date. Every
            // other item falls to the last branch, which hides both winner views and shows the
            // date.
            if (contentMessage != null &&
                    contentMessage.getTextKind() == ContentType.Exercise &&
                    contentMessage.getExpiryChecker().hasDate()) {
                ExpiryChecker expiry = contentMessage.getExpiryChecker();
                boolean blnDisable = false;
                // Own messages get the button. Alpha is reset to 1 because a recycled holder may
                // still be dimmed from an earlier item.
                if (contentMessage.isMine()) {
                    m_imgWinnerIcon.setVisibility(View.GONE);
                    m_txtDate.setVisibility(View.VISIBLE);
                    m_button.setVisibility(View.VISIBLE);
                    m_button.setOnClickListener(this);
                    m_button.setAlpha(1f);
                    // Expired with an expiry, and the comment itself expired, gives the active
                    // style. Expired without an expiry gives the normal style if the comment can
                    // be edited. Every other case dims the button.
                    if (expiry.isExpired()) {
                        if (expiry.hasExpiry()) {
                            if (((MomentCommentItem)getItem()).isExpired()) {
                                m_button.setBackgroundResource(R.drawable.btn_winner_active);
                                m_buttonText.setTextColor(ProgramAccess.getColor(R.color.white));
                                ImageLoaderHelper.setResourceImage(m_buttonIcon, R.drawable.ic_feed_winner_active);
                            } else {
                                blnDisable = true;
                            }
                        } else {
                            if (((MomentCommentItem)getItem()).canEdit()) {
                                m_button.setOnClickListener(this);
                                m_button.setBackgroundResource(R.drawable.btn_winner);
                                m_buttonText.setTextColor(ProgramAccess.getColor(R.color.lrp_gray31));
                                ImageLoaderHelper.setResourceImage(m_buttonIcon, R.drawable.ic_feed_winner);
                            } else {
                                blnDisable = true;
                            }                        }
                    } else {
                        blnDisable = true;
                    }
                    // Dimming is visual only; the click listener set above stays attached.
                    if (blnDisable) {
                        m_button.setAlpha(0.5f);
                        m_button.setBackgroundResource(R.drawable.btn_winner);
                        m_buttonText.setTextColor(ProgramAccess.getColor(R.color.lrp_gray31));
                        ImageLoaderHelper.setResourceImage(m_buttonIcon, R.drawable.ic_feed_winner);
                    }
                } else {
                    m_button.setVisibility(View.GONE);
                    // Other users see the winner icon in place of the date only when an expiry
                    // exists and the comment is expired. INVISIBLE keeps the date's space, so the
                    // row height does not shift.
                    boolean blnShowState = expiry.hasExpiry() && ((MomentCommentItem)getItem()).isExpired();
                    m_imgWinnerIcon.setVisibility(blnShowState ? View.VISIBLE : View.GONE);
                    m_txtDate.setVisibility(blnShowState ? View.INVISIBLE : View.VISIBLE);
                }
            } else {
                m_imgWinnerIcon.setVisibility(View.GONE);
                m_txtDate.setVisibility(View.VISIBLE);
                m_button.setVisibility(View.GONE);
            }
        }

        @Override
        public void onClick(View v) {
            // Forwards only clicks from the button itself, and only when a listener is present.
            if (v.getId() == m_button.getId() && m_listener != null)
                m_listener.onWinnerClick((MomentCommentItem) getItem());
        }
    }
}
