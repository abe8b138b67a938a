/*
 * Plays short notification sounds, one MediaPlayer at a time, from a fixed catalog of raw
 * resources keyed by "slt" and "sp0" to "sp6". The catalog is built lazily into a LinkedHashMap,
 * so getSoundNames keeps its order, with the silent "slt" first. play and stop share the player
 * and the current listener: each releases the old player and sends onFinish to the old listener
 * before anything new starts.
 */
package com.zenvitor.language.android.help_classes;

import android.media.MediaPlayer;
import android.text.TextUtils;

import com.zenvitor.language.android.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;

public class SoundPlayer {
    /**
     * Set by the static initializer; createInstance replaces it, and code holding the old instance
     * keeps that one.
     */
    public static SoundPlayer instance;

    static {
        createInstance();
    }

    public static void createInstance() {
        instance = new SoundPlayer();
    }

    private Map<String, Sound> sounds;
    private List<String> soundNames;
    private MediaPlayer player;
    private Timer timer;
    private PlaybackListener listener;

    /**
     * Titles are read from string resources on the first call and kept afterwards.
     */
    public Map<String, Sound> getSounds() {
        if (sounds == null) {
            sounds = new LinkedHashMap<String, Sound>();
            sounds.put("slt", new Sound("slt", ProgramAccess.getString(R.string.no_sound), null));
            sounds.put("sp0", new Sound("sp0", ProgramAccess.getString(R.string.push_sound), R.raw.soundpush));
            sounds.put("sp1", new Sound("sp1", ProgramAccess.getString(R.string.hit), R.raw.notification_message_hit));
            sounds.put("sp2", new Sound("sp2", ProgramAccess.getString(R.string.marimba), R.raw.notification_message_marimba));
            sounds.put("sp3", new Sound("sp3", ProgramAccess.getString(R.string.reverb), R.raw.notification_message_reverb));
            sounds.put("sp4", new Sound("sp4", ProgramAccess.getString(R.string.scale), R.raw.notification_message_scale));
            sounds.put("sp5", new Sound("sp5", ProgramAccess.getString(R.string.warble), R.raw.notification_message_warble));
            sounds.put("sp6", new Sound("sp6", ProgramAccess.getString(R.string.wave), R.raw.notification_message_wave));
        }
        return sounds;
    }

    /**
     * A snapshot of the catalog keys, taken on the first call and reused.
     */
    public List<String> getSoundNames() {
        if (soundNames == null)
            soundNames = new ArrayList<String>(getSounds().keySet());
        return soundNames;
    }

    public Integer getSoundResId(String id) {
        Sound sound = getSounds().get(id);
        return sound.getResId();
    }

    public Sound getSound(String soundId) {
        return getSounds().get(soundId);
    }

    /**
     * Null, empty or unknown ids fall back to "sp0"; "slt" is returned as itself even though it
     * has no sound.
     */
    public Sound getSoundOrDefault(String soundId) {
        Sound sound = TextUtils.isEmpty(soundId) ? null : getSound(soundId);
        if (sound == null)
            sound = getSound("sp0");

        return sound;
    }

    private void releasePlayer() {
        if (player != null) {
            try {
                // MediaPlayer.stop throws IllegalStateException in some states; swallowing it lets
                // release still run.
                player.stop();
            } catch (Exception ex) {
            }
            player.release();
            player = null;
        }
    }

    private void cancelTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    public void play(String id, PlaybackListener listener) {
        try {
            cancelTimer();
            releasePlayer();
            if (this.listener != null) {
                this.listener.onFinish();
            }
            this.listener = listener;

            // For "slt" the resource id is null, so play returns after storing the new listener
            // without calling its onStart.
            Integer resId = getSoundResId(id);
            if (resId == null)
                return;

            player = MediaPlayer.create(ProgramAccess.getContext(), resId);
            if (this.listener != null) {
                this.listener.onStart();
            }
            // Completion notifies whichever listener is current at that time; the listener stays
            // stored, so stop or the next play sends it onFinish again.
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    if (SoundPlayer.this.listener != null)
                        SoundPlayer.this.listener.onFinish();
                }
            });
            player.start();
        } catch (Exception ex) {
            AppLogger.logThrowable(ex);
        }
    }

    public void stop() {
        cancelTimer();
        releasePlayer();
        if (listener != null) {
            listener.onFinish();
        }
    }

    public static class Sound {
        private final String id;
        private final Integer resId;
        private final String title;
        public Sound(String id, String title, Integer resId) {
            this.id = id;
            this.resId = resId;
            this.title = title;
        }

        public String getId() {
            return id;
        }

        public Integer getResId() {
            return resId;
        }

        public String getTitle() {
            return title;
        }

        public String getLabel() {
            // A null resId becomes -1 first, because switching on a null Integer would throw; null
            // and unlisted ids both give an empty label.
            switch (resId != null ? resId : -1) {
                case R.raw.soundpush: return "Push";
                case R.raw.notification_message_hit: return "Hit";
                case R.raw.notification_message_marimba: return "Marimba";
                case R.raw.notification_message_reverb: return "Reverb";
                case R.raw.notification_message_scale: return "Scale";
                case R.raw.notification_message_warble: return "Warble";
                case R.raw.notification_message_wave: return "Wave";
            }
            return "";
        }
    }

    public  interface PlaybackListener {
        void onStart();
        void onFinish();
    }
}
