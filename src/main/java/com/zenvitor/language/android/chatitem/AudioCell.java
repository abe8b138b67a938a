/*
 * Plays a voice message through AudioPlayerRegistry and mirrors playback on the bound ProgressItem
 * view. The audio is chosen from the conversation detail for the profile language, or else the
 * default, and its URL and formatted duration are cached on first use. play hands this cell to the
 * registry as its callback. The registry's callbacks then update playState and push it to the
 * view, and when an own new audio completes it is marked as played. AssemblyCell reuses
 * loadMessage and formatDuration for its own details.
 */
package com.zenvitor.language.android.chatitem;

import android.text.TextUtils;

import com.zenvitor.android.common.audio.PlaybackState;
import com.zenvitor.chat.data.json.PhraseBookItem;
import com.zenvitor.chat.conversation.Flags;
import com.zenvitor.chat.message.MediaCollection;
import com.zenvitor.chat.message.MediaInfo;
import com.zenvitor.language.android.entities.ChatEnums.ChatCellLayout;
import com.zenvitor.language.android.entities.ChatEnums.MessageStatus;
import com.zenvitor.language.android.entities.profile.ProfileSession;
import com.zenvitor.language.android.help_classes.ChatActionHandler;
import com.zenvitor.language.android.media.MediaRequest;
import com.zenvitor.language.android.servers.audio.AudioPlayerRegistry;
import com.zenvitor.language.android.servers.chat.ChatBaseHost;

import java.util.Locale;

public class AudioCell<T extends ProgressItem> extends ChatItemBase2<T> implements LoadableList<T>, AudioPlayerRegistry.PlaybackCallback {
    private String durationText;
    private String audioUrl;
    private MessageStatusResolver player;
    /**
     * Starts as stopped, and is changed by stop, by completion and stop callbacks, and by
     * onStateChange.
     */
    private PlaybackState playState = PlaybackState.STOPPED;

    public AudioCell(boolean isOwn, ProfileSession pSession, ChatBaseHost chatSession) {
        super(isOwn, pSession, chatSession);
    }

    @Override
    public int getType() {
        return Flags.FLAG_2;
    }

    @Override
    public ChatCellLayout getCellLayout() {
        return isOwn()
                ? ChatCellLayout.AUDIO_LEFT
                : ChatCellLayout.AUDIO_RIGHT;
    }

    public String getDurationText() {
        if (durationText == null)
            durationText = formatDuration(getMediaInfo().getDuration());
        return durationText;
    }

    public static String formatDuration(int duration) {
        // Milliseconds are rounded up to whole seconds and printed as minutes.seconds with two
        // second digits. For example, 61500 ms gives 61 + 1 = 62 s, which prints as "1.02"; 999 ms
        // gives "0.01"; 0 gives "0.00". Locale.US keeps the digits ASCII whatever the device
        // locale.
        int seconds = duration / 1000;
        seconds += duration % 1000 > 0 ? 1 : 0;
        int minutes = 0;
        if (seconds >= 60) {
            minutes = seconds / 60;
            seconds = seconds % 60;
        }
        return String.format(Locale.US, "%d.%02d", minutes, seconds);
    }

    @Override
    public PlaybackState getPlaybackState() {
        return playState;
    }

    private MediaInfo getMediaInfo() {
        return loadMessage(getChatSession().getDetail(false));
    }

    /**
     * Package-private so AssemblyCell can pick audio from its own details. A missing language
     * entry falls back to getOrDefault.
     */
    MediaInfo loadMessage(PhraseBookItem pb) {
        MediaCollection data = pb.getAudios();

        //take the sound from default data or from the data by the language
        MediaInfo mediaInfo = data.getItem(getProfileLanguage());
        if (mediaInfo == null)
            mediaInfo = data.getOrDefault();
        return mediaInfo;
    }

    private String getAudioUrl() {
        // A null URL is not cached, so it is looked up again on each call.
        if (audioUrl == null)
            audioUrl = getMediaInfo().getUrl();
        return audioUrl;
    }

    public boolean hasAudio() {
        return TextUtils.isEmpty(getAudioUrl()) == false;
    }

    @Override
    public void play() {
        String audioUrl = getAudioUrl();
        // Without a URL nothing is played, and the action handler is not told.
        if (TextUtils.isEmpty(audioUrl))
            return;

        ChatActionHandler filter = getAudioPlayer();
        // The session's action handler learns of the PLAY action before playback starts. With no
        // session there is no handler.
        if (filter != null)
            filter.performAction(getChatSession(), ChatActionHandler.ActionType.PLAY);
        AudioPlayerRegistry.play(getProfileSession(), audioUrl, this);
    }

    @Override
    public void stop() {
        // The local state changes at once, before the registry is asked to stop.
        playState = PlaybackState.STOPPED;
        AudioPlayerRegistry.stop(this.getProfileSession(), this);
    }

    @Override
    public void onPlaybackStarted(final int queueIndex) {
        // Re-sends the current state rather than PLAYING; actual state changes arrive through
        // onStateChange.
        notifyPlaybackState(playState);
    }

    @Override
    public void onCompletedAt(int queueIndex) {
        // Only own messages still marked AUDIO_NEW are marked played, and this happens before the
        // stopped state is pushed.
        if (isOwn() && getDeliveryState() == MessageStatus.AUDIO_NEW)
            markAudioPlayed();
        onPlaybackStopped(queueIndex);
    }

    @Override
    public void onPlaybackStopped(int queueIndex) {
        playState = PlaybackState.STOPPED;
        notifyPlaybackState(playState);
    }

    protected void notifyPlaybackState(final PlaybackState playState) {
        ProgressItem bridge = getBoundView();
        if (bridge != null)
            bridge.setPlaybackState(playState);
    }

    @Override
    public void onProgress(final int position, final int length) {
        ProgressItem bridge = getBoundView();
        // The view receives the length first and the position second.
        if (bridge != null)
            bridge.onProgress(length, position);
    }

    @Override
    protected MessageStatusResolver getExtraPayload() {
        if (player == null)
            player = new MessageStatusResolver(getChatSession());
        return player;
    }

    @Override
    public void resetState() {
        super.resetState();
        // Drops the cached resolver so the next getExtraPayload() call builds it from the
        // current conversation.
        player = null;
    }

    @Override
    public void onStateChange(PlaybackState state) {
        playState = state;
        notifyPlaybackState(playState);
    }

    @Override
    public MediaRequest.MediaType getMode() {
        return MediaRequest.MediaType.CHAT_MESSAGE;
    }

    /**
     * A sticker inside text: one character carrying the sticker's picture from the sticker packs.
     * Without a picture on this device the sticker's code stands as the text.
     */
    protected CharSequence loadSticker(String code) {
        java.io.File file = vc908.stickerfactory.StickersManager.getStickerFile(code);
        android.graphics.drawable.Drawable picture = file != null ? android.graphics.drawable.Drawable.createFromPath(file.getPath()) : null;
        if (picture == null)
            return code == null ? "" : code;
        picture.setBounds(0, 0, picture.getIntrinsicWidth(), picture.getIntrinsicHeight());
        android.text.SpannableString text = new android.text.SpannableString("\uFFFC");
        text.setSpan(new com.zenvitor.android.common.help_classes.spans.EmojiSpan(picture), 0, 1, android.text.Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return text;
    }
}
