/*
 * Drives one vocabulary entry row with a header showing the item's top text, an optional detail
 * panel with the bottom text, a pick button and a play icon placed at the top or the bottom. bind
 * registers this controller with the WordItem through setView and unregisters it from the previous
 * item. After that, playback changes arrive through onPlaybackStateChanged and update the loading
 * spinners, the icons and a looping fade animation. Clicks on the header or name toggle the detail
 * panel when there is bottom text, and otherwise those clicks and clicks on the detail area start
 * or stop playback. The expanded flag lives in the item's active field, and getView must run
 * before bind.
 */
package com.zenvitor.language.android.controllers;

import android.animation.AnimatorSet;
import android.content.Context;
import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvitor.android.common.audio.Alignment;
import com.zenvitor.android.common.audio.PlaybackState;
import com.zenvitor.android.common.help_classes.animation.AnimationHelper;
import com.zenvitor.android.common.text.translation.ReadyListener;
import com.zenvitor.language.android.R;
import com.zenvitor.language.android.chatitem.WordItem;
import com.zenvitor.language.android.help_classes.ImageLoaderHelper;

public class VocabItemController extends VocabRowController implements View.OnClickListener, ReadyListener {
    public interface VocabItemListener {
        void onVocabClick(WordItem vocab);
        /**
         * Called with the new state just before the detail panel animates after a header toggle.
         */
        void onExpandedChanged(boolean value);
    }
    /**
     * Detail panel expand or collapse length in milliseconds.
     */
    private final int animDuration = 150;
    private Context context;
    private View rootView;
    private ImageView expandIcon;
    private TextView nameText;
    private ImageView pickButton;
    private ImageView playTopIcon;
    private ImageView playBottomIcon;
    private LinearLayout infoPanel;
    private TextView summaryText;
    private View detailPanel;
    private View topPanel;
    private View loadingTop;
    private View loadingBottom;
    private View playTopPanel;
    private View playBottomPanel;
    /**
     * True while the play-icon fade loop runs; animatePlayIcon checks it to continue, and
     * resetAnimation clears it to end the loop.
     */
    private boolean playing;
    /**
     * Latest animator in the fade loop, kept so resetAnimation can cancel it.
     */
    private AnimatorSet animator;
    private VocabItemListener listener;
    private WordItem vocab;

    public VocabItemController(Context context, VocabItemListener value) {
        this.context = context;
        this.listener = value;
    }

    @Override
    public View getView() {
        if (null == rootView) {
            rootView = LayoutInflater.from(context).inflate(R.layout.control_vocabitem, null);
            rootView.setTag(this);

            bindViews();
            setupListeners();
        }
        return rootView;
    }

    @Override
    public void bind(WordItem vocab, int position) {
        // Detaches from the previous item so its playback updates no longer reach this reused row.
        if (null != this.vocab) {
            this.vocab.clearView(this);
        }
        this.vocab = vocab;
        this.vocab.setView(this);

        // Expansion is applied before the play state because getActiveIcon chooses the animated
        // icon from the detail panel's visibility.
        setExpanded(this.vocab.active, false);
        updateTexts();
        updatePlayState(this.vocab.getPlayState());
    }

    @Override
    public void refreshExpanded(boolean expanded) {
        // Only true acts, and it collapses the detail panel with animation; the parent category
        // sends true when it expands.
        if (expanded)
            setExpanded(false, true);
    }

    @Override
    public void onReady(boolean success) {
        // A successful ready signal collapses the detail panel with animation; a failure leaves
        // the row as it is.
        if (success)
            setExpanded(false, true);
    }

    private void bindViews() {
        expandIcon = (ImageView) rootView.findViewById(R.id.imgExpandCollapse);
        nameText = (TextView) rootView.findViewById(R.id.txtName);
        pickButton = (ImageView) rootView.findViewById(R.id.btnPick);
        playTopIcon = (ImageView) rootView.findViewById(R.id.imgPlayTop);
        playBottomIcon = (ImageView) rootView.findViewById(R.id.imgPlayBottom);
        loadingTop = rootView.findViewById(R.id.loadProgressTop);
        loadingBottom = rootView.findViewById(R.id.loadProgressBottom);
        infoPanel = (LinearLayout) rootView.findViewById(R.id.pnlInfo);
        summaryText = (TextView) rootView.findViewById(R.id.txtSummary);
        topPanel = rootView.findViewById(R.id.pnlTop);
        detailPanel = rootView.findViewById(R.id.pnlBottom);
        playTopPanel = rootView.findViewById(R.id.pnlPlayTop);
        playBottomPanel = rootView.findViewById(R.id.pnlPlayBottom);
    }

    private void setupListeners() {
        // The tag records whether the item has bottom text; it starts false until updateTexts sets
        // it, and onClick casts it to boolean.
        this.topPanel.setTag(false);

        detailPanel.setOnClickListener(this);
        summaryText.setOnClickListener(this);
        topPanel.setOnClickListener(this);
        nameText.setOnClickListener(this);
        playTopIcon.setOnClickListener(this);

        pickButton.setOnClickListener(this);
        // Press shows the white icon on green, and release or cancel restores it; release then
        // calls performClick to reach onClick, since returning true consumes every touch event.
        pickButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    ImageLoaderHelper.setResourceImage(pickButton, R.drawable.ic_free_chat_pick);
                    pickButton.setBackgroundResource(R.drawable.btn_chat_white);
                    pickButton.performClick();
                } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    ImageLoaderHelper.setResourceImage(pickButton, R.drawable.ic_free_chat_pick_white);
                    pickButton.setBackgroundResource(R.drawable.btn_chat_green);
                } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                    ImageLoaderHelper.setResourceImage(pickButton, R.drawable.ic_free_chat_pick);
                    pickButton.setBackgroundResource(R.drawable.btn_chat_white);
                }
                return true;
            }
        });
    }

    private void setExpanded(boolean value, boolean animate) {
        // Stores the flag on the item but does not notify the listener; onClick does that itself.
        this.vocab.active = value;

        if (value) {
            topPanel.setBackgroundResource(R.drawable.chat_phrase_back_expand);
            ImageLoaderHelper.setResourceImage(expandIcon, R.drawable.ic_free_chat_arrow_up_sub);
            if (animate) {
                AnimationHelper.expandView(detailPanel, animDuration);
            } else
                detailPanel.setVisibility(View.VISIBLE);
        } else {
            topPanel.setBackgroundResource(R.drawable.chat_phrase_back);
            ImageLoaderHelper.setResourceImage(expandIcon, R.drawable.ic_free_chat_arrow_down_sub);
            if (animate) {
                AnimationHelper.collapseView(detailPanel, animDuration);
            } else
                detailPanel.setVisibility(View.GONE);
        }
    }

    private void updateTexts() {
        CharSequence txtMeaning = this.vocab.getTopText();
        CharSequence txtExplanation = this.vocab.getBottomText();

        // With no bottom text the arrow is hidden but keeps its space, and header clicks fall
        // through to the playback branch in onClick.
        if (TextUtils.isEmpty(txtExplanation)) {
            expandIcon.setVisibility(View.INVISIBLE);
            topPanel.setTag(false);
        }
        else {
            topPanel.setTag(true);
            expandIcon.setVisibility(View.VISIBLE);

            summaryText.setText(txtExplanation, TextView.BufferType.SPANNABLE);
        }
        // Placeholder sources show the whole top text in bold and italic; for a five-character
        // text both spans cover 0 to 5.
        if (this.vocab.getSource().isPlaceholder()) {
            SpannableStringBuilder formatted = new SpannableStringBuilder(txtMeaning);
            formatted.setSpan(new StyleSpan(Typeface.BOLD), 0, txtMeaning.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            formatted.setSpan(new StyleSpan(Typeface.ITALIC), 0, txtMeaning.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            nameText.setText(formatted);
        } else
            nameText.setText(txtMeaning, TextView.BufferType.SPANNABLE);


        // Alignment picks which play panel is shown, and any other value hides both; INVISIBLE
        // keeps the layout from shifting.
        if (this.vocab.getAlignment() == Alignment.BOTTOM) {
            playBottomPanel.setVisibility(View.VISIBLE);
            playTopPanel.setVisibility(View.INVISIBLE);
        }
        else if (this.vocab.getAlignment() == Alignment.TOP) {
            playBottomPanel.setVisibility(View.INVISIBLE);
            playTopPanel.setVisibility(View.VISIBLE);
        }
        else {
            playBottomPanel.setVisibility(View.INVISIBLE);
            playTopPanel.setVisibility(View.INVISIBLE);
        }
    }

    private void updatePlayState(PlaybackState value) {
        // NONE shows spinners, PLAYING shows the audio icon and starts the loop, PAUSED only stops
        // the loop and leaves icons as they were, and STOPPED shows the play icon.
        switch (value) {
            case NONE:
                setIdle();
                break;
            case PLAYING:
                setPlaying();
                break;
            case PAUSED:
                resetAnimation();
                break;
            case STOPPED:
                setStopped();
                break;
        }
        getView().invalidate();
    }

    private void setIdle() {
        loadingTop.setVisibility(View.VISIBLE);
        loadingBottom.setVisibility(View.VISIBLE);
        playTopIcon.setVisibility(View.INVISIBLE);
        playBottomIcon.setVisibility(View.INVISIBLE);
        resetAnimation();
    }

    private void setPlaying() {
        loadingTop.setVisibility(View.INVISIBLE);
        loadingBottom.setVisibility(View.INVISIBLE);
        playTopIcon.setVisibility(View.VISIBLE);
        playBottomIcon.setVisibility(View.VISIBLE);
        ImageLoaderHelper.setResourceImage(playTopIcon, R.drawable.ic_chat_audio);
        ImageLoaderHelper.setResourceImage(playBottomIcon, R.drawable.ic_chat_audio);
        // Guards against starting a second loop when PLAYING is reported again.
        if (!playing) {
            playing = true;
            animatePlayIcon(true);
        }
    }

    private void setStopped() {
        loadingTop.setVisibility(View.INVISIBLE);
        loadingBottom.setVisibility(View.INVISIBLE);
        playTopIcon.setVisibility(View.VISIBLE);
        playBottomIcon.setVisibility(View.VISIBLE);
        ImageLoaderHelper.setResourceImage(playTopIcon, R.drawable.ic_chat_play);
        ImageLoaderHelper.setResourceImage(playBottomIcon, R.drawable.ic_chat_play);
        resetAnimation();
    }

    // Alternates the two animations on the visible play icon for as long as playback runs
    private void animatePlayIcon(final boolean play) {
        // Each call runs one 400 ms fade whose finish callback calls this method with the opposite
        // direction, so fade-out and fade-in alternate until playing is cleared and the next call
        // starts nothing.
        if (playing) {
            int duration = 400;
            if (play) {
                this.animator = AnimationHelper.fadeOutProgressAnimator(getActiveIcon(),
                        new com.zenvitor.android.common.help_classes.animation.AnimationHelper.AnimationCallback() {
                            @Override
                            public void onFinished() {
                                animatePlayIcon(!play);
                                // Past this point playing is false and no further fade started, so
                                // the icon is set back to full opacity on its view's queue.
                                if (playing)
                                    return;
                                getActiveIcon().post(new Runnable() {
                                    @Override
                                    public void run() {
                                        getActiveIcon().setAlpha(1f);
                                    }
                                });
                            }
                        });
            }
            else
                this.animator = AnimationHelper.fadeInProgressAnimator(getActiveIcon(),
                        new com.zenvitor.android.common.help_classes.animation.AnimationHelper.AnimationCallback() {
                            @Override
                            public void onFinished() {
                                animatePlayIcon(!play);
                                if (playing)
                                    return;
                                getActiveIcon().post(new Runnable() {
                                    @Override
                                    public void run() {
                                        getActiveIcon().setAlpha(1f);
                                    }
                                });
                            }
                        });
            this.animator.setDuration(duration);
            this.animator.start();
        }
    }

    private View getActiveIcon() {
        // Bottom icon while the detail panel is visible, otherwise the top one; it is checked at
        // every step, so the loop follows expand and collapse.
        return detailPanel.getVisibility() == View.VISIBLE ? playBottomIcon : playTopIcon;
    }

    private void resetAnimation() {
        // Clearing playing first means a finish callback that still runs starts no new fade; both
        // icons are then returned to full opacity.
        playing = false;
        if (null != this.animator) {
            this.animator.cancel();
            this.animator = null;
        }
        playBottomIcon.setAlpha(1f);
        playTopIcon.setAlpha(1f);
    }

    @Override
    public void onClick(View view) {
        // Toggle branch runs only when the tag says bottom text exists and the click is on the
        // header or name; the listener hears the new state before the animation.
        if (((boolean)topPanel.getTag())  && (view.getId() == topPanel.getId() || view.getId() == nameText.getId())) {
            if (detailPanel.getVisibility() == View.VISIBLE) {
                if (null != listener)
                    listener.onExpandedChanged(false);
                setExpanded(false, true);
            }
            else {
                if (null != listener)
                    listener.onExpandedChanged(true);
                setExpanded(true, true);
            }
        }
        else if (view.getId() == playTopIcon.getId() || view.getId() == detailPanel.getId() || view.getId() == summaryText.getId()
                || view.getId() == topPanel.getId() || view.getId() == nameText.getId()) {
            // Header and name clicks reach here only without bottom text; PLAYING stops and
            // STOPPED plays, while NONE and PAUSED do nothing.
            if (vocab.getPlayState() == PlaybackState.PLAYING)
                this.vocab.stop();
            else if (vocab.getPlayState() == PlaybackState.STOPPED)
                this.vocab.playWord();
        }
        else if (view.getId() == pickButton.getId()) {
            if (null != listener)
                listener.onVocabClick(this.vocab);
        }
    }

    @Override
    public void onPlaybackStateChanged(PlaybackState playState) {
        // Reaches this row only while it is registered on the item through setView in bind.
        updatePlayState(playState);
    }
}
