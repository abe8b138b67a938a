/*
 * Shows one audio message as a tappable bubble with a play icon, a loader and a duration or
 * countdown text. bindItem draws the presenter's current play state, attaches this view to the
 * presenter, colours the bubble by view mode, and resets the sizes to wrap content. The presenter
 * then pushes changes through setPlayState and updateProgress. Tapping the bubble toggles play and
 * stop. Layout-change listeners pin the bubble to its laid-out size so countdown text changes do
 * not resize it.
 */
package com.zenvitor.language.android.controllers.moments;

import android.animation.AnimatorSet;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLayoutChangeListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zenvitor.android.common.audio.PlaybackState;
import com.zenvitor.android.common.help_classes.animation.AnimationHelper;
import com.zenvitor.android.common.help_classes.animation.AnimationHelper.AnimationCallback;
import com.zenvitor.language.android.R;
import com.zenvitor.language.android.chatitem.AudioCell;
import com.zenvitor.language.android.chatitem.SendState;
import com.zenvitor.language.android.help_classes.ProgramAccess;
import com.zenvitor.language.android.help_classes.ProgressTinter;
import com.zenvitor.language.android.moments.items.AudioPresenter;
import com.zenvitor.language.android.moments.items.AudioView;

public class MomentAudioHolder extends MomentViewHolder<AudioPresenter> implements OnClickListener, OnLayoutChangeListener, AudioView {

    private TextView messageText;
    private View messagePanel;
    private ImageView playImage;
    private ProgressBar loadProgress;

    public MomentAudioHolder(ViewGroup parent) {
        super(parent, R.layout.control_message_audio);
        findViews();
        attachListeners();
    }

    private void findViews() {
        View view = getView();
        messageText = (TextView) view.findViewById(R.id.txtMessageText);
        messagePanel = view.findViewById(R.id.pnlMessage);
        playImage = (ImageView) view.findViewById(R.id.imgPlay);
        loadProgress = (ProgressBar) view.findViewById(R.id.loadProgress);
        ProgressTinter.tintProgress(loadProgress);
    }

    /**
     * Both views report every layout pass to onLayoutChange, which freezes their size.
     */
    private void attachListeners() {
        this.messagePanel.addOnLayoutChangeListener(this);
        this.messageText.addOnLayoutChangeListener(this);
    }

    @Override
    public boolean shouldBind(AudioPresenter oldData, AudioPresenter newData) {
        super.shouldBind(oldData, newData);
        if (oldData != null)
            oldData.detachView(this);
        return true;
    }

    /**
     * Caches the current background so it is only swapped when the red/blue choice changes.
     */
    private boolean bubbleRed = false;

    protected void updateBubbleColor(SendState viewMode) {
        if (viewMode == SendState.BROKEN || viewMode == SendState.REPEAT) {
            if (!bubbleRed) {
                messagePanel.setBackgroundResource(R.drawable.bubble_red_2);
                bubbleRed = true;
            }
        } else {
            if (bubbleRed){
                messagePanel.setBackgroundResource(R.drawable.bubble_blue);
                bubbleRed = false;
            }
        }
    }

    /**
     * NONE, NORMAL and REPEAT show the text and accept taps. Other modes hide everything and drop
     * the click listener.
     */
    private void updateVisibilityByState(AudioPresenter item) {
        if (item.getViewMode() == SendState.NONE || item.getViewMode() == SendState.NORMAL || item.getViewMode() == SendState.REPEAT) {
            messageText.setVisibility(View.VISIBLE);
            messagePanel.setOnClickListener(this);
        } else {
            playImage.setVisibility(View.INVISIBLE);
            loadProgress.setVisibility(View.INVISIBLE);
            messageText.setVisibility(View.INVISIBLE);
            messagePanel.setOnClickListener(null);
        }
    }

    /**
     * The mode check runs after every state change so a hidden view mode overrides what the state
     * just made visible.
     */
    private void updatePlayState(PlaybackState state) {
        switch (state) {
            case NONE:
                showLoading();
                break;
            case PLAYING:
                showPlaying();
                break;
            case PAUSED:
                // PAUSED only stops the fading, leaving the icon, loader and text untouched.
                stopAnimation();
                break;
            case STOPPED:
                showStopped();
                break;
            default:
                break;
        }
        updateVisibilityByState(getData());
    }

    private void showLoading() {
        loadProgress.setVisibility(View.VISIBLE);
        playImage.setVisibility(View.GONE);
        // The text falls back to the full duration while loading and when stopped. During
        // playback, updateProgress replaces it with the remaining time.
        messageText.setText(getData().getDuration());
        stopAnimation();
    }

    private void showPlaying() {
        loadProgress.setVisibility(View.GONE);
        playImage.setVisibility(View.VISIBLE);
        playImage.setImageDrawable(ProgramAccess.getDrawable(R.drawable.ic_chat_audio));
        // This prevents a second PLAYING notification from starting a parallel fade cycle.
        if (!playing) {
            playing = true;
            animatePlayIcon(true);
        }
    }

    private void showStopped() {
        loadProgress.setVisibility(View.GONE);
        playImage.setVisibility(View.VISIBLE);
        playImage.setImageDrawable(ProgramAccess.getDrawable(R.drawable.ic_chat_play));
        messageText.setText(getData().getDuration());
        stopAnimation();
    }

    private AnimatorSet animator;
    private boolean playing;

    private void stopAnimation() {
        // Clearing the flag first makes the finishing callback of the cancelled phase stop the
        // cycle instead of starting another.
        playing = false;
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        playImage.setAlpha(1f);
    }

    // Alternates fade-out and fade-in of the play icon while playing
    private void animatePlayIcon(final boolean start) {
        if (playing) {
            if (start) {
                animator = AnimationHelper.fadeOutProgressAnimator(playImage, new AnimationCallback() {
                    @Override
                    public void onFinished() {
                        // The recursive call only continues while playing. Otherwise the posted
                        // reset leaves the icon at full opacity.
                        animatePlayIcon(!start);
                        if (!playing) {
                            playImage.post(new Runnable() {
                                @Override
                                public void run() {
                                    playImage.setAlpha(1f);
                                }
                            });
                        }
                    }
                });
            } else {
                animator = AnimationHelper.fadeInProgressAnimator(playImage, new AnimationCallback() {
                    @Override
                    public void onFinished() {
                        animatePlayIcon(!start);
                        if (!playing) {
                            playImage.post(new Runnable() {
                                @Override
                                public void run() {
                                    playImage.setAlpha(1f);
                                }
                            });
                        }
                    }
                });
            }
            // Each fade phase lasts 400 ms.
            animator.setDuration(400);
            animator.start();
        }
    }

    @Override
    public void onClick(View v) {
        // Only STOPPED and PLAYING react to a tap; a tap while loading or paused is ignored.
        if (v.getId() == messagePanel.getId()) {
            if (getData().getPlayState() == PlaybackState.PLAYING)
                getData().stop();
            else if (getData().getPlayState() == PlaybackState.STOPPED)
                getData().play();
        }
    }

    @Override
    public void onRecycle() {
        // Stops playback when the holder is recycled, so audio does not keep playing for a message
        // that is no longer shown.
        if (getData().getPlayState() == PlaybackState.PLAYING)
            getData().stop();
    }

    @Override
    public void updateProgress(final int total, final int played) {
        // Runs on the UI thread and re-checks the state when it runs. For example, total 30 and
        // played 12 show formatDuration(18).
        messageText.post(new Runnable() {
            @Override
            public void run() {
                if (getData().getPlayState() == PlaybackState.PLAYING)
                    messageText.setText(AudioCell.formatDuration(total - played));
            }
        });
    }

    @Override
    public void setPlayState(PlaybackState state) {
        updatePlayState(state);
    }

    @Override
    protected void bindItem(AudioPresenter item) {
        // getData is already set by the base bind, which updatePlayState and its helpers rely on.
        // The wrap-content reset lets the next layout measure the new text, and onLayoutChange
        // then pins that size again.
        updatePlayState(item.getPlayState());
        getData().attachView(this);
        updateBubbleColor(item.getViewMode());
        applyWrapContent(messageText);
        applyWrapContent(messagePanel);
    }

    // Pins the layout size to the view's current size
    @Override
    public void onLayoutChange(View v, int left, int top, int right,
                               int bottom, int oldLeft, int oldTop, int oldRight,
                               int oldBottom) {
        LayoutParams params = v.getLayoutParams();
        // The size check stops the loop: pinning causes another layout pass, which now finds equal
        // sizes. For example, a 200×48 view with WRAP_CONTENT params is set to 200 and 48 once.
        if (params.width != v.getWidth() || params.height != v.getHeight()) {
            params.width = v.getWidth();
            params.height = v.getHeight();
            v.requestLayout();
        }
    }
}
