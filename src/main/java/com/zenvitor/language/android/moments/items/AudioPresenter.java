/*
 * Presents one audio moment to a weakly held AudioView by formatting the clip length, starting and
 * stopping looping playback through AudioPlayerRegistry, and passing the registry's callbacks on
 * to the view. playState is the only mutable playback state. stop and the stop and completion
 * callbacks reset it to STOPPED, and onStateChange copies whatever the registry reports. Each
 * update reaches the view only while one is attached.
 */
package com.zenvitor.language.android.moments.items;

import android.text.TextUtils;

import com.zenvitor.android.common.audio.PlaybackState;
import com.zenvitor.language.android.chatitem.Marker;
import com.zenvitor.language.android.chatitem.SendState;
import com.zenvitor.language.android.chatitem.WeakHolder;
import com.zenvitor.language.android.entities.profile.ProfileSession;
import com.zenvitor.language.android.media.MediaRequest;
import com.zenvitor.language.android.servers.audio.AudioPlayerRegistry;
import com.zenvitor.moment.model.Audio;

import java.util.Locale;

public class AudioPresenter extends BasePresenter<WeakHolder<AudioView>, AudioView>
        implements Marker, AudioPlayerRegistry.PlaybackCallback {

    private final Audio moment;
    private String duration;
    private PlaybackState playState = PlaybackState.STOPPED;

    public AudioPresenter(ProfileSession profile, Audio moment) {
        super(profile, new WeakHolder<AudioView>());
        this.moment = moment;
    }

    public String getDuration() {
        // The formatted text is built on first use and cached, so it is never recomputed
        // afterwards.
        if (duration == null) {
            duration = formatDuration(moment.getDuration());
        }
        return duration;
    }

    public SendState getViewMode() {
        return SendState.NORMAL;
    }

    public static String formatDuration(int milliseconds) {
        // Any leftover fraction of a second rounds up. For example, 61500 ms gives 61 + 1 = 62 s,
        // which is 1 minute and 2 seconds, printed as "1.02". 999 ms prints "0.01" and 0 ms prints
        // "0.00".
        int duration = milliseconds / 1000 + ((milliseconds % 1000 > 0) ? 1 : 0);
        int minutes = 0;
        int seconds = duration;
        if (duration >= 60) {
            minutes = seconds / 60;
            seconds = seconds % 60;
        }
        return String.format(Locale.US, "%d.%02d", minutes, seconds);
    }

    public PlaybackState getPlayState() {
        return playState;
    }

    private boolean hasAudio() {
        return !TextUtils.isEmpty(moment.getUrl());
    }

    public void play() {
        // With no URL, play returns silently and playState stays unchanged.
        if (!hasAudio())
            return;
        AudioPlayerRegistry.playLoop(getProfile(), moment.getUrl(), this);
    }

    public void stop() {
        // Set before calling the registry so that getPlayState reports STOPPED at once, without
        // waiting for a callback.
        playState = PlaybackState.STOPPED;
        AudioPlayerRegistry.stop(getProfile(), this);
    }

    @Override
    public void onPlaybackStarted(int percentage) {
        // Re-sends the current state unchanged. Real state changes arrive through onStateChange.
        notifyState(playState);
    }

    @Override
    public void onCompletedAt(int percentage) {
        onPlaybackStopped(percentage);
    }

    @Override
    public void onPlaybackStopped(int percentage) {
        playState = PlaybackState.STOPPED;
        notifyState(playState);
    }

    protected void notifyState(PlaybackState evt) {
        AudioView view = getView();
        if (view != null) {
            view.setPlayState(evt);
        }
    }

    @Override
    public void onProgress(int msSec, int percentage) {
        AudioView view = getView();
        if (view != null) {
            view.updateProgress(percentage, msSec);
        }
    }

    @Override
    public void onStateChange(PlaybackState evt) {
        playState = evt;
        notifyState(evt);
    }

    @Override
    public MediaRequest.MediaType getMode() {
        return MediaRequest.MediaType.MOMENT;
    }
}
