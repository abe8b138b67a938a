/*
 * Keeps one ProfilePlayer per profile key in a concurrent map and routes playback calls to it.
 * Players are created only by init. Every play or stop call for a profile without init silently
 * does nothing. release is a stop with a null listener, which ends whatever that profile is
 * playing.
 */
package com.zenvitor.language.android.servers.audio;

import com.zenvitor.android.common.audio.AudioPlayer;
import com.zenvitor.android.common.audio.PlaybackState;
import com.zenvitor.android.common.audio.ProgressCallback;
import com.zenvitor.language.android.entities.profile.ProfileSession;
import com.zenvitor.language.android.media.MediaRequest;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class AudioPlayerRegistry {
	private final static Map<String, ProfilePlayer> players = new ConcurrentHashMap<String, ProfilePlayer>();
	
	/**
	 * Combines progress and completion callbacks with state changes and a media mode; the mode
	 * steers which cache entry is looked up.
	 */
	public interface PlaybackCallback extends ProgressCallback, AudioPlayer.CompletionCallback {
		void onStateChange(PlaybackState state);
		MediaRequest.MediaType getMode();
	}
	
	public static void init(ProfileSession profile) {
		// A second init for the same key replaces the stored player; the earlier one is not
		// stopped here.
		players.put(profile.getKey(), new ProfilePlayer(profile));
	}
	
	private static ProfilePlayer findPlayer(String sessionId) {
		return players.get(sessionId);
	}
	
	public static void play(ProfileSession profile, String url, PlaybackCallback listener) {
		ProfilePlayer player = findPlayer(profile.getKey());
		if (player == null)
			return;
		player.play(url, listener);
	}
	
	public static void playLoop(ProfileSession profile, String url, PlaybackCallback listener) {
		ProfilePlayer player = findPlayer(profile.getKey());
		if (player == null)
			return;
		player.playLoop(url, listener);
	}
	
	public static void playWithCallback(ProfileSession profile, String url, AudioPlayer.PlaybackCallback listener) {
		ProfilePlayer player = findPlayer(profile.getKey());
		if (player == null)
			return;
		player.playWithCallback(url, listener);
	}
	
	public static void stop(ProfileSession profile, PlaybackCallback listener) {
		ProfilePlayer player = findPlayer(profile.getKey());
		if (player == null)
			return;
		player.stop(listener);
	}

	public static void release(ProfileSession profile) {
		// A null listener makes the player stop whatever is current, regardless of who started it.
		stop(profile, null);
	}

}
