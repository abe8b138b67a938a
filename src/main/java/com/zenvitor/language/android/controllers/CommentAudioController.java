/*
 * Drives a small audio comment panel and shows playback on a spinner, a play icon, a duration text
 * and a pulsing fade of the icon. getView inflates the layout once, finds the child views, and
 * only then registers this object as the AudioMessageItem's target, so state and progress
 * callbacks run after the views exist. Tapping the message panel stops playback while playing and
 * starts it while stopped. The close button calls the OnCloseListener when one was given.
 */
package com.zenvitor.language.android.controllers;

import android.animation.AnimatorSet;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zenvitor.android.common.audio.PlaybackState;
import com.zenvitor.android.common.help_classes.animation.AnimationHelper;
import com.zenvitor.language.android.R;
import com.zenvitor.language.android.chatitem.AudioCell;
import com.zenvitor.language.android.chatitem.AudioMessageItem;
import com.zenvitor.language.android.chatitem.ProgressItem;
import com.zenvitor.language.android.help_classes.ProgramAccess;
import com.zenvitor.language.android.help_classes.ProgressTinter;

public class CommentAudioController implements View.OnClickListener, ProgressItem {
    private final OnCloseListener closeListener;
    private AudioMessageItem audioPlayer;
    private TextView messageText;
    private View messagePanel;
    private ImageView playButton;
    private ProgressBar progressBar;
    private View closeButton;
    private View rootView;
    private Context context;
    /**
     * True while the fade loop should keep going; stopAnimation clears it, and animatePlayIcon
     * checks it before each next step.
     */
    private boolean animating;

    public CommentAudioController(Context context, OnCloseListener closeListener, AudioMessageItem audioPlayer) {
        this.context = context;
        this.closeListener = closeListener;
        this.audioPlayer = audioPlayer;
    }

    public View getView() {
        if (rootView == null) {
            // With a null root the inflater ignores the root element's layout_ attributes; the
            // caller adds the returned view to a parent.
            rootView = LayoutInflater.from(context).inflate(R.layout.layout_cell_comment_audio, null);
            findViews();
            setupListeners();
        }
        return rootView;
    }

    private void findViews() {
        messageText = (TextView) rootView.findViewById(R.id.txtMessageText);
        messagePanel = rootView.findViewById(R.id.pnlMessageText);
        playButton = (ImageView) rootView.findViewById(R.id.imgPlay);
        progressBar = (ProgressBar) rootView.findViewById(R.id.loadProgress);
        closeButton = rootView.findViewById(R.id.btnClose);
        ProgressTinter.tintProgress(progressBar);
    }

    private void setupListeners() {
        messagePanel.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        audioPlayer.setTarget(this);
        // Applies the current state at once, so the panel matches a playback that is already
        // loading or playing.
        updatePlaybackState(audioPlayer.getPlayState());
    }

    @Override
    public void onClick(View v) {
        // Ids are compared rather than view references; in NONE or PAUSED a tap on the panel does
        // nothing.
        if (messagePanel.getId() == v.getId()) {
            if (audioPlayer.getPlayState() == PlaybackState.PLAYING)
                audioPlayer.stopPlayback();
            else if (audioPlayer.getPlayState() == PlaybackState.STOPPED)
                audioPlayer.startPlayback();
        } else if (v.getId() == closeButton.getId() && closeListener != null) {
            closeListener.onClose();
        }
    }

    private void updatePlaybackState(PlaybackState playbackState) {
        // NONE shows the spinner; PAUSED only ends the pulse and leaves the icon and text as they
        // were.
        switch (playbackState) {
            case NONE:
                showLoading();
                break;
            case PLAYING:
                showPlaying();
                break;
            case PAUSED:
                stopAnimation();
                break;
            case STOPPED:
                showStopped();
                break;
        }
    }

    private void showLoading() {
        progressBar.setVisibility(View.VISIBLE);
        playButton.setVisibility(View.GONE);
        messageText.setText(audioPlayer.getDurationText());
        stopAnimation();
    }

    private void showPlaying() {
        progressBar.setVisibility(View.GONE);
        playButton.setVisibility(View.VISIBLE);
        playButton.setImageDrawable(ProgramAccess.getDrawable(R.drawable.ic_chat_audio));
        // Guard so repeated PLAYING callbacks do not start a second fade chain on top of the
        // running one.
        if (!animating) {
            animating = true;
            animatePlayIcon(true);
        }
    }

    private void showStopped() {
        progressBar.setVisibility(View.GONE);
        playButton.setVisibility(View.VISIBLE);
        playButton.setImageDrawable(ProgramAccess.getDrawable(R.drawable.ic_chat_play));
        messageText.setText(audioPlayer.getDurationText());
        stopAnimation();
    }

    private void stopAnimation() {
        // Cleared before cancelling, so a finish callback that reaches animatePlayIcon returns
        // without starting another fade.
        animating = false;
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        // Restores full opacity in case a fade was cancelled partway.
        playButton.setAlpha(1f);
    }


    // ANIMATION
    private AnimatorSet animator;

    /**
     * Alternates fade-out and fade-in of the play icon: each step's finish callback calls this
     * method with the opposite flag. Example: true fades out, its callback passes false to fade
     * in, that callback passes true again, and so on until animating is false.
     */
    private void animatePlayIcon(final boolean playing) {
        if (!animating) return;
        if (playing) {
            animator = AnimationHelper.fadeOutProgressAnimator(playButton, new AnimationHelper.AnimationCallback() {
                @Override
                public void onFinished() {
                    animatePlayIcon(!playing);
                    // Once the chain has ended, opacity is reset in a posted runnable, so it runs
                    // after this callback has returned.
                    if (!animating) {
                        playButton.post(new Runnable() {
                            @Override
                            public void run() {
                                playButton.setAlpha(1f);
                            }
                        });
                    }
                }
            });
        } else {
            animator = AnimationHelper.fadeInProgressAnimator(playButton, new AnimationHelper.AnimationCallback() {
                @Override
                public void onFinished() {
                    animatePlayIcon(!playing);
                    if (!animating) {
                        playButton.post(new Runnable() {
                            @Override
                            public void run() {
                                playButton.setAlpha(1f);
                            }
                        });
                    }
                }
            });
        }

        // On an AnimatorSet, setDuration gives each child animation 400 ms.
        animator.setDuration(400L);
        animator.start();
    }


    /**
     * Only stops playback; it never starts it.
     */
    public void togglePlay() {
        audioPlayer.stopPlayback();
    }

    @Override
    public ImageView getAvatarView() {
        // This panel has no avatar.
        return null;
    }

    public interface OnCloseListener {
        void onClose();
    }

    @Override
    public void onProgress(final int position, final int duration) {
        // Posted to the text view's queue; the state is checked again when the runnable runs, so a
        // stop that happened in between is not overwritten by an old time.
        messageText.post(new Runnable() {
            @Override
            public void run() {
                if (audioPlayer.getPlayState() == PlaybackState.PLAYING) {
                    // position - duration is negative while playing; position 3000 with duration
                    // 10000 passes -7000, the time left, to formatDuration.
                    messageText.setText(AudioCell.formatDuration(position - duration));
                }
            }
        });
    }

    @Override
    public void setPlaybackState(PlaybackState playbackState) {
        updatePlaybackState(playbackState);
    }
}
