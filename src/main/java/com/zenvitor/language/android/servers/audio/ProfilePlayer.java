/*
 * Plays audio for one profile through a MediaRequest, tracking the listener of the latest play
 * request in an atomic reference. playInternal reports NONE, stops the previous playback, records
 * the new listener, and then looks up a file-cache entry for the URL. That entry is queued on the
 * profile's media download queue. When the download result arrives, playFile starts playback only
 * if the file exists and the listener is still current; otherwise it reports STOPPED.
 * playWithCallback plays directly and never touches the tracked listener.
 */
package com.zenvitor.language.android.servers.audio;

import com.zenvitor.android.common.audio.AudioPlayer;
import com.zenvitor.android.common.audio.PlaybackState;
import com.zenvitor.android.common.servers.central.ResultHandler;
import com.zenvitor.android.common.servers.central.download.DownloadItem;
import com.zenvitor.android.common.servers.central.download.DownloadTask;
import com.zenvitor.language.android.entities.profile.ProfileSession;
import com.zenvitor.language.android.help_classes.AppLogger;
import com.zenvitor.language.android.media.MediaRequest;
import com.zenvitor.language.android.servers.central.cache.FileCacheEntry;

import java.io.File;
import java.util.concurrent.atomic.AtomicReference;

class ProfilePlayer {

	private ProfileSession profile;
	private final MediaRequest player;
	/**
	 * Marks the newest play request; downloads that finish after a newer play are recognised as
	 * stale by comparing against it.
	 */
	private AtomicReference<AudioPlayerRegistry.PlaybackCallback> currentListener = new AtomicReference<AudioPlayerRegistry.PlaybackCallback>();

	ProfilePlayer(ProfileSession profile) {
		this.profile = profile;
		player = new MediaRequest();
	}

	ProfileSession getProfile() {
		return profile;
	}

	MediaRequest getPlayer() {
		return player;
	}

	void play(String url, AudioPlayerRegistry.PlaybackCallback listener) {
		playInternal(url, listener, false);
	}

	void playWithCallback(String url, AudioPlayer.PlaybackCallback listener) {
		// Because currentListener is not updated, a later stop(listener) never matches this
		// playback; only a null stop or a new tracked play releases it.
		getPlayer().play(url, listener, null);
	}

	void playLoop(String url, AudioPlayerRegistry.PlaybackCallback listener) {
		playInternal(url, listener, true);
	}

	void stop(AudioPlayerRegistry.PlaybackCallback listener) {
		AudioPlayerRegistry.PlaybackCallback currentFile = currentListener.get();
		// With a null listener, playback stops unconditionally; otherwise only the current owner
		// can stop it, so a stale stop does nothing.
		if (listener == null || listener.equals(currentFile)) {
			release(currentFile);
		}
	}

	private void release(AudioPlayerRegistry.PlaybackCallback listener) {
		MediaRequest player = getPlayer();
		// The player is released and then stopped before the listener hears STOPPED.
		player.release();
		player.stop();
		if (listener != null)
			listener.onStateChange(PlaybackState.STOPPED);
	}

	private void playFile(final AudioPlayerRegistry.PlaybackCallback listener, File file) {
		// A mismatched listener means another play replaced this one during the download, so this
		// result is dropped and reported as STOPPED.
		if (file == null || !file.exists() || !listener.equals(currentListener.get())) {
			listener.onStateChange(PlaybackState.STOPPED);
			return;
		}
		// The listener fills both callback arguments of play.
		getPlayer().play(file.getAbsolutePath(), listener, listener);
		listener.onStateChange(PlaybackState.PLAYING);
	}

	private void playInternal(String url, final AudioPlayerRegistry.PlaybackCallback listener, boolean loop) {
		listener.onStateChange(PlaybackState.NONE);
		// Stopping before the swap lets the previous listener receive STOPPED.
		stop(currentListener.get());
		// Set before loading so that playFile's ownership check passes for this request.
		currentListener.set(listener);
		loadAndPlay(listener, url, loop, new ResultHandler() {
			@Override
			public void onResult(DownloadItem item) {
				playFile(listener, item.getFile());
			}
		});
	}

	private void loadAndPlay(AudioPlayerRegistry.PlaybackCallback listener, String url, boolean loop, ResultHandler handler) {
		FileCacheEntry entry = null;
		try {
			// MOMENT mode always passes true; other modes pass the loop flag.
			entry = listener.getMode() == MediaRequest.MediaType.MOMENT
				? getProfile().getFileCache().lowerEntry(url, true)
				: getProfile().getFileCache().lowerEntry(url, loop);
		} catch (Exception e) {
			AppLogger.logThrowable(e);
			// A failed lookup is reported as STOPPED and nothing is queued.
			listener.onStateChange(PlaybackState.STOPPED);
			return;
		}
		dispatch(handler, entry);
	}

	public void dispatch(ResultHandler resultHandler, DownloadTask task) {
		// The entry is wrapped in a DownloadItem; the handler later receives that item, and
		// playFile reads its file.
		getProfile().getMediaCache().getRequestQueue().request(new DownloadItem(task), resultHandler);

	}

}
