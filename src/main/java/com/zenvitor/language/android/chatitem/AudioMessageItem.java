/*
 * Chat cell model for a voice message: it picks the audio track for the profile's language,
 * formats the track's length and drives playback through AudioPlayerRegistry, passing itself as
 * the callback. Registry callbacks forward the play state and progress to the ProgressItem view,
 * which is held weakly, so events that arrive after the view is gone are dropped. The stop and
 * state-change callbacks also store the state in playState, so getPlayState still reports the last
 * state. The duration text and the audio link are each read once from the message details and then
 * cached for the item's life.
 */
package com.zenvitor.language.android.chatitem;

import android.text.TextUtils;

import com.zenvitor.android.common.audio.PlaybackState;
import com.zenvitor.chat.data.json.PhraseBookItem;
import com.zenvitor.chat.message.MediaCollection;
import com.zenvitor.chat.message.MediaInfo;
import com.zenvitor.language.android.entities.profile.ProfileSession;
import com.zenvitor.language.android.media.MediaRequest.MediaType;
import com.zenvitor.language.android.servers.audio.AudioPlayerRegistry;
import com.zenvitor.language.android.servers.audio.AudioPlayerRegistry.PlaybackCallback;
import com.zenvitor.language.android.servers.chat.ChatMessageItem;

import java.util.Locale;

public class AudioMessageItem extends ChatItemHolder<ProgressItem> implements PlaybackCallback {
    private PlaybackState playState;
    private String durationText;
    private String audioPath;

    AudioMessageItem(ProfileSession profile, ChatMessageItem message) {
        super(profile, message);
        playState = PlaybackState.STOPPED;
    }

    /**
     * Rounds any leftover milliseconds up to a whole second, then prints minutes.seconds. For
     * example, 61500 gives 61+1=62 seconds, split into 1 minute 2 seconds, "1.02"; 59001 rounds to
     * 60 and prints "1.00".
     */
    public static String formatDuration(int duration) {
        int cleared = duration % 1000;
        int seconds = duration / 1000 +  (cleared > 0 ? 1 : 0);
        int minutes = 0;
        if (seconds >= 60) {
            minutes = seconds / 60;
            seconds = seconds % 60;
        }
        return String.format(Locale.US, "%d.%02d", minutes, seconds);

    }

    public PlaybackState getPlayState() {
        return playState;
    }

    public String getDurationText() {
        if (durationText == null)
            durationText = formatDuration(getPlaybackInfo().getDuration());
        return durationText;
    }

    private MediaInfo getPlaybackInfo() {
        return resolveMedia(getMessage().getDetails(false));
    }

    /**
     * Prefers the audio entry keyed by the profile's language name and falls back to the
     * collection's default entry when there is none.
     */
    protected MediaInfo resolveMedia(PhraseBookItem bookItem) {
        MediaCollection media = bookItem.getAudios();
        MediaInfo info = media.getItem(getProfileName());
        if (info == null) {
            info = media.getOrDefault();
        }
        return info;
    }

    private String getAudioPath() {
        if (audioPath == null) {
            audioPath = getPlaybackInfo().getLink();
        }
        return audioPath;
    }

    private boolean hasAudio() {
        return !TextUtils.isEmpty(getAudioPath());
    }

    /**
     * With an empty or null link, nothing is played and no callback will arrive.
     */
    public void startPlayback() {
        if (!hasAudio())
            return;
        AudioPlayerRegistry.play(getProfile(), getAudioPath(), this);
    }

    public void stopPlayback() {
        // Set before asking the registry to stop, so getPlayState reads STOPPED even if no stop
        // callback follows.
        playState = PlaybackState.STOPPED;
        AudioPlayerRegistry.stop(getProfile(), this);
    }

    @Override
    public void onPlaybackStarted(int duration) {
        setPlayState(playState);
    }

    @Override
    public void onCompletedAt(int duration) {
        onPlaybackStopped(duration);
    }

    @Override
    public void onPlaybackStopped(int duration) {
        playState = PlaybackState.STOPPED;
        setPlayState(playState);
    }

    protected void setPlayState(PlaybackState playState) {
        ProgressItem target = getTarget();
        if (target!=null)
            target.setPlaybackState(playState);
    }

    @Override
    public void onProgress(int duration, int progress) {
        // The registry passes the duration first, but the target's onProgress takes the progress
        // first.
        ProgressItem target = getTarget();
        if (target!=null)
            target.onProgress(progress, duration);
    }

    @Override
    public void onStateChange(PlaybackState playState) {
        this.playState = playState;
        setPlayState(playState);
    }

    @Override
    public MediaType getMode() {
        return MediaType.CHAT_MESSAGE;
    }
}
