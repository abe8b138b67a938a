/*
 * Drives a panel with play, cancel and OK buttons for a recorded clip. Play toggles isPlaying and
 * asks the RecordController to start playback (reset) or stop it (cancel). The controller reports
 * back through PlaybackListener, and while isPlaying is true the panel pulses by chaining fade-out
 * and fade-in animations. Cancel and OK both stop playback and notify the RecordStateListener, and
 * OK also passes the controller's status to the PhraseActionListener. setPlaybackController must
 * be called before any button is tapped.
 */
package com.zenvitor.language.android.ui.view;

import android.animation.AnimatorSet;
import android.support.v4.util.Pair;
import android.view.View;

import com.zenvitor.android.common.help_classes.animation.AnimationHelper;
import com.zenvitor.language.android.R;
import com.zenvitor.language.android.core.ServiceBase;
import com.zenvitor.language.android.entities.profile.ProfileSession;
import com.zenvitor.language.android.help_classes.RecordController;

public class PlaybackPanel extends ServiceBase implements View.OnClickListener, RecordController.PlaybackListener {

    private AnimatorSet animator;
    /**
     * Found in rootView when the panel is constructed, so the layout must contain the play,
     * back-panel, cancel and OK ids.
     */
    private final View rootView, playButton, playBackPanel, cancelButton, okButton;
    private PhraseActionListener actionListener;

    private RecordStateListener closeCallback;
    private RecordController playbackController;
    /**
     * Toggled by the play button and cleared by onPlaybackReset; the fade loop in animatePanel
     * stops as soon as it is false.
     */
    private boolean isPlaying;

    public PlaybackPanel(ProfileSession profileSession, View rootView, PhraseActionListener actionListener, RecordStateListener closeCallback) {
        super(profileSession);
        this.rootView = rootView;
        this.actionListener = actionListener;

        // bind input controls
        this.closeCallback = closeCallback;
        this.playButton = rootView.findViewById(R.id.btnPlay);
        this.playBackPanel = rootView.findViewById(R.id.pnlBackPlay);
        this.cancelButton = rootView.findViewById(R.id.btnCancel);
        this.okButton = rootView.findViewById(R.id.btnOk);

        // bind events
        this.playButton.setOnClickListener(this);
        this.cancelButton.setOnClickListener(this);
        this.okButton.setOnClickListener(this);
    }

    @Override
    public void setPlaybackController(RecordController playbackController) {
        this.playbackController = playbackController;
    }

    public void setVisible(boolean visible) {
        // GONE removes the panel from the layout instead of only hiding it.
        this.rootView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    //// PlaybackListener
    @Override
    public void onPlaybackFinished() {
        // Clears any running fade, then starts a new pulse; animatePanel skips the pulse unless
        // playback is still marked as playing.
        cancelAnimation();
        animatePanel(true);
    }

    @Override
    public void onPlaybackReset() {
        isPlaying = false;
        cancelAnimation();
    }

    private void cancelAnimation() {
        if(this.animator!= null) {
            this.animator.cancel();
            this.animator = null;
        }

        // Restores full opacity so that a cancelled fade does not leave the panel half
        // transparent.
        this.playBackPanel.setAlpha(1);
    }

    // Fades the panel out and in again for as long as playback runs
    private void animatePanel(final boolean visible) {
        if(!isPlaying)
            return;

        // Each finished fade starts the opposite one, so a full out-and-in cycle takes 2 × 400 =
        // 800 ms. Once isPlaying is false, the next call returns at once and the posted task
        // resets alpha to 1.
        if(visible)
            animator = AnimationHelper.fadeOutProgressAnimator(playBackPanel, new AnimationHelper.AnimationCallback() {
                @Override
                public void onFinished() {
                    animatePanel(!visible);

                    if(!isPlaying) {
                        playBackPanel.post(new Runnable() {
                            @Override
                            public void run() {
                                playBackPanel.setAlpha(1);
                            }
                        });
                    }
                }
            });
        else
            animator = AnimationHelper.fadeInProgressAnimator(playBackPanel, new AnimationHelper.AnimationCallback() {
                @Override
                public void onFinished() {
                    animatePanel(!visible);

                    if(!isPlaying) {
                        playBackPanel.post(new Runnable() {
                            @Override
                            public void run() {
                                playBackPanel.setAlpha(1);
                            }
                        });
                    }
                }
            });

        animator.setDuration(400);
        animator.start();
    }



    //// events


    @Override
    public void onClick(View view) {
        if(view.getId() == this.playButton.getId()) { // we click on play button
            this.isPlaying = !this.isPlaying;

            // start playback
            if(this.isPlaying)
                this.playbackController.reset(getProfile());
            else /// otherwise stop the current playback
                this.playbackController.cancel();
        } else if(view.getId() == this.cancelButton.getId()){ // we cancel playback
            // interact with current playback
            this.playbackController.cancel();

            // invoke external callback
            if( this.closeCallback != null)
                this.closeCallback.onRecordReset();
        }
        else if(view.getId() == this.okButton.getId()){ // we confirm the recording
            // interact with current playback
            this.playbackController.cancel();

            // invoke external callback
            if( this.closeCallback != null)
                this.closeCallback.onRecordStopped();

            //// pass the result on
            Pair data = playbackController.getStatus();
            // The status pair must hold an Integer first and a String second; these casts throw
            // ClassCastException otherwise.
            this.actionListener.onPhraseSelected((String)data.second, ((Integer)data.first).intValue());
        }
    }
}
