/*
 * Runs a voice recording through a lazily created VoicePlayer. It forwards the player's level
 * changes to the RecordViewListener, its position and duration events to the PlaybackListener, and
 * file creation to the RecordFileProvider. start begins recording, arms a timeout and tells the
 * view once recording runs; stop disarms the timeout and stops, cancel discards, and reset sends
 * the recording. The constructor attaches itself to both listeners, and its Handlers bind to the
 * constructing thread's Looper, so it must be built on a thread that has one.
 */
package com.zenvitor.language.android.help_classes;

import android.content.Context;
import android.os.Handler;
import android.os.Vibrator;
import android.support.v4.util.Pair;

import com.zenvitor.android.common.audio.DimensionListener;
import com.zenvitor.language.android.controllers.VoicePlayer;
import com.zenvitor.language.android.entities.profile.ProfileSession;

import java.io.File;

public class RecordController {

    private RecordFileProvider callback;
    private final RecordViewListener view;
    private final PlaybackListener stateListener;
    private boolean finished;
    private VoicePlayer controller;
    private long lastTime;
    private int timeoutMs = 1000 * 120;
    private final Handler uiHandler;
    private Handler handler = new Handler();
    /**
     * Clears any pending copy of itself before calling onTimeout; the callback may be null.
     */
    private Runnable timeoutTask = new Runnable() {
        @Override
        public void run() {
            scheduleTimeout(false);
            if(callback != null)
                callback.onTimeout();
        }
    };

    public RecordController(RecordFileProvider callback, RecordViewListener view, PlaybackListener stateListener) {
        this.callback = callback;
        this.view = view;
        this.stateListener = stateListener;
        view.attach(this);
        this.stateListener.setPlaybackController(this);
        uiHandler = new Handler();
    }

    /**
     * Only timeouts armed after this call use the new value; one already pending keeps its old
     * delay.
     */
    public RecordController setTimeout(int timeoutInMs) {
        timeoutMs = timeoutInMs;
        return this;
    }

    public boolean isFinished() {
        return finished;
    }

    private VoicePlayer getController() {
        if(controller == null) {
            controller = new VoicePlayer(new DimensionListener() {
                @Override
                public void onDimensionChanged(int width, int height) {
                    view.onLevelChanged(width, height);
                }
            }, new VoicePlayer.PlaybackListener() {
                @Override
                public void onPosition(int ms) {
                    stateListener.onPlaybackFinished();
                }

                @Override
                public void onDuration(int ms) {
                    stateListener.onPlaybackReset();
                }

                // The recording is marked finished, and the view is told the maximum was reached
                // and recording stopped, only while the player still reports isPlaying.
                @Override
                public void onCompleted() {
                    if(getController().isPlaying()) {
                        finished = true;
                        view.onMaxDurationReached();
                        view.onRecordStopped();
                    }
                }
            }, new VoicePlayer.FileFactory() {
                @Override
                public File createFile(String guid) {
                    return callback.createFile(guid);
                }
            });
        }
        return controller;
    }

    public boolean isFull() {
        // The threshold 100 is compared against getRecordingDuration as is, with no unit conversion.
        return getController().getRecordingDuration() >= 100;
    }

    /**
     * True while the duration is under 100, or when more than 100 ms have passed since the last
     * start; lastTime starts at 0, so before any start the second test holds. Example: with a
     * duration of 150, this gives false 50 ms after start and true 150 ms after.
     */
    public boolean canRecord() {
        return getController().getRecordingDuration() < 100
                || (System.currentTimeMillis() - lastTime) > 100L;
    }

    // The names the record buttons ask by.
    public boolean canStart() {
        return canRecord();
    }

    /**
     * Long enough to keep: the same threshold as isFull.
     */
    public boolean isRecorded() {
        return isFull();
    }

    public boolean isTooShort() {
        return !isFull();
    }

    public void start(ProfileSession profile) {
        finished = false;
        try {
            getController().play(profile);
            // The timeout is armed even if play left the player not playing; the view hears of the
            // start only if the player reports playing both right after play and when the posted
            // runnable runs.
            scheduleTimeout(true);
            vibrate();
            if(getController().isPlaying()) {
                lastTime = System.currentTimeMillis();
                uiHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (getController().isPlaying())
                            view.onRecordStarted();
                    }
                }, 1);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // On failure the timeout is disarmed and the view is told recording stopped.
            scheduleTimeout(false);
            view.onRecordStopped();
        }
    }

    public void stop() {
        scheduleTimeout(false);
        getController().stop();
    }

    public void cancel() {
        getController().discard();
    }

    public void reset(ProfileSession profile) {
        getController().sendRecording(profile);
    }

    public Pair<Integer, String> getStatus() {
        return new Pair<Integer, String>(getController().getRecordingDuration(), getController().getFilePath());
    }

    public interface RecordViewListener {
        void attach(RecordController control);
        void onRecordStarted();
        void onLevelChanged(int amplitude, int maxAmp);
        void onMaxDurationReached();
        void onRecordStopped();
    }

    /**
     * The playback panel: onPlaybackFinished comes when playback of the recording starts (its
     * position is reported), onPlaybackReset when it stops.
     */
    public interface PlaybackListener {
        void setPlaybackController(RecordController control);
        void onPlaybackFinished();
        void onPlaybackReset();
    }

    public interface RecordFileProvider {
        void onTimeout();
        File createFile(String guid);
    }

    private void vibrate() {
        Vibrator v = (Vibrator) ProgramAccess.getContext().getSystemService(Context.VIBRATOR_SERVICE);
        // Vibrate for 100 milliseconds
        if(v != null)
            v.vibrate(100);
    }

    public void stopAll() {
        // Stops recording and then playback, so nothing keeps running.
        scheduleTimeout(false);
        getController().stop();
        getController().discard();
    }

    /**
     * Removing first keeps at most one timeout pending; enabling re-arms it with the full
     * timeoutMs from now.
     */
    private void scheduleTimeout(boolean enable) {
        handler.removeCallbacks(timeoutTask);
        if(enable)
            handler.postDelayed(timeoutTask, timeoutMs);
    }
}
