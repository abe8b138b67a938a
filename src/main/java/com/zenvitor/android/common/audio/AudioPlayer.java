/*
 * Plays audio paths through one MediaPlayerWrapper and one stream type, both static and so shared
 * by every AudioPlayer instance. play stops whatever is running, keeps the new callbacks behind
 * soft references, switches to the music stream and starts the file. Each instance registers with
 * the ProximitySensor singleton when it is built. Sensor events then either restart the current
 * path on the voice-call stream after a short delay, or stop voice-call playback and report the
 * music stream. Here isSensorAllowed returns false, so shouldDelay is always true and only the
 * stopping branch can run. When playback completes, the time is recorded so that a near reading
 * within one second can replay the path.
 */
package com.zenvitor.android.common.audio;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.text.TextUtils;

import com.zenvitor.android.common.logging.AppLog;

import java.lang.ref.SoftReference;

/** Reproduce un audio via MediaPlayer */
public class AudioPlayer implements Player, ProximitySensor.ProximityListener {
	/**
	 * Does nothing; the shared static player outlives any single instance.
	 */
	@Override
	public void release() {
		// empty
	}

	/**
	 * onPlaybackStarted gets the length read from the player after loading. onPlaybackStopped is
	 * passed the player's current position at stop or completion.
	 */
	public interface PlaybackCallback {
		void onPlaybackStarted(int duration);

		void onPlaybackStopped(int duration);
	}

	/**
	 * On natural completion, a callback of this type receives onCompletedAt instead of
	 * onPlaybackStopped.
	 */
	public interface CompletionCallback extends PlaybackCallback {
		void onCompletedAt(int position);
	}

	/**
	 * Told the stream chosen by play, by scheduleStart, and by the far or paused branch of
	 * onProximityChanged.
	 */
	public interface StreamTypeListener {
		void onStreamTypeChanged(int streamType);
	}

	/**
	 * Static, so a play or stop on any instance affects playback started by another.
	 */
	private static final MediaPlayerWrapper mediaPlayer = new MediaPlayerWrapper();
	private static int streamType = AudioManager.STREAM_MUSIC;
	/**
	 * Soft references can be cleared under memory pressure; every use checks for null and skips
	 * the callback if it is gone.
	 */
	private SoftReference<PlaybackCallback> callbackRef = new SoftReference<PlaybackCallback>(null);
	private SoftReference<ProgressCallback> progressRef = new SoftReference<ProgressCallback>(null);
	/**
	 * Set at completion and zeroed by stop. A near reading restarts playback only within 1000 ms
	 * of a completion.
	 */
	private long lastStopTime;
	private boolean paused;
	private int position;
	/**
	 * Path last handed to startPlayback; copied into currentPath on a near reading.
	 */
	private String pendingPath; //ruta para reproducir
	/**
	 * Delayed restarts run only while their path still equals this value.
	 */
	private String currentPath; //para validar que la ruta de reproduccion es la misma que la esperada
	private StreamTypeListener streamListener;

	public AudioPlayer() {
		ProximitySensor.INSTANCE.addListener(this);
	}

	private Handler handler;

	/**
	 * Created lazily on the first call, bound to the calling thread's looper.
	 */
	public Handler getHandler() {
		if (handler == null) {
			handler = new Handler();
		}
		return handler;
	}

	/**
	 * Posted one second after a near reading while playing; a later far reading removes it.
	 */
	private Runnable deferredRunnable = new Runnable() {
		@Override
		public void run() {
			checkAndPlay();
		}
	};

	private void checkAndPlay() {
		// Restarts only if the device is still near and the pending path is empty or unchanged, so
		// a newer play call in the meantime cancels the restart.
		if (!shouldDelay() && !TextUtils.isEmpty(currentPath) && (TextUtils.isEmpty(pendingPath) || pendingPath.equals(currentPath))) {
			stop();
			scheduleStart(currentPath);
		}
	}

	private boolean shouldDelay() {
		// True when the sensor is not allowed, when no reading has set a max range (0), or when
		// the last reading is above 10% of the max range. For example, with max range 5.0 the
		// threshold is 0.5: a reading of 0 counts as near (false), and a reading of 5 counts as
		// far (true).
		return !isSensorAllowed()
				|| ProximitySensor.INSTANCE.getMaxRange() == 0
				|| ProximitySensor.INSTANCE.getLastValue() > ProximitySensor.INSTANCE.getMaxRange() * 0.1f;
	}

	@Override
	public void onProximityChanged(float distance, float maxRange, float lastValue) {
		// While paused or far, voice-call playback is stopped and listeners are moved back to the
		// music stream.
		if (paused || shouldDelay()) {
			getHandler().removeCallbacks(deferredRunnable);
			if (AudioPlayer.streamType == AudioManager.STREAM_VOICE_CALL) {
				stop();
			}
			if (streamListener != null)
				streamListener.onStreamTypeChanged(AudioManager.STREAM_MUSIC);
		} else {
			// Near branch. If the player is playing, it waits a second and then restarts on the
			// earpiece stream; otherwise it restarts only right after a completion.
			currentPath = pendingPath;
			if (!TextUtils.isEmpty(currentPath)) {
				if (mediaPlayer.getState() == MediaPlayerState.Started) {
					getHandler().postDelayed(deferredRunnable, 1000);
				} else if (System.currentTimeMillis() - lastStopTime <= 1000
						&& !TextUtils.isEmpty(currentPath)) {
					scheduleStart(currentPath);
				}
			}
		}
	}

	private void scheduleStart(final String mediaPath) {
		// A fresh Handler on the calling thread; the 100 ms delay is followed by a recheck of
		// proximity and path.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				if (!shouldDelay() && !TextUtils.isEmpty(currentPath) && mediaPath.equals(currentPath)) {
					// The stream is set before startPlayback, which does not touch the stream
					// type.
					streamType = AudioManager.STREAM_VOICE_CALL;
					mediaPlayer.setAudioStreamType(streamType);
					if (streamListener != null)
						streamListener.onStreamTypeChanged(streamType);
					startPlayback(mediaPath);
				}
			}
		}, 100);
	}

	/**
	 * While paused, startPlayback returns at once and proximity events take the stopping branch.
	 */
	public void setPaused(boolean paused) {
		this.paused = paused;
	}

	@Override
	public void play(final String mediaPath, PlaybackCallback callback, ProgressCallback progressCallback) {
		// Stopping first lets the previous callback get onPlaybackStopped before it is replaced.
		stop();

		callbackRef = new SoftReference<PlaybackCallback>(callback);
		progressRef = new SoftReference<ProgressCallback>(progressCallback);
		// Every explicit play starts on the music stream; only scheduleStart switches to voice
		// call.
		streamType = AudioManager.STREAM_MUSIC;
		mediaPlayer.setAudioStreamType(streamType);
		if (streamListener != null)
			streamListener.onStreamTypeChanged(streamType);

		startPlayback(mediaPath);

	}

	/**
	 * Listeners are attached before load, the length is read after load, and the started callback
	 * fires before playback begins. Here position holds the length, not a playback position.
	 */
	private void startPlayback(String mediaPath) {
		// Returns without loading and without calling any callback, so a play while paused is
		// lost.
		if (paused) return;
		setSensorEnabled(true);
		pendingPath = mediaPath;
		mediaPlayer.setOnCompletionListener(completionListener);
		mediaPlayer.setProgressListener(progressListener);
			mediaPlayer.load(mediaPath, false);
		position = mediaPlayer.getDurationMs();
		PlaybackCallback callback = callbackRef.get();
		if (callback != null)
			callback.onPlaybackStarted(position);
		mediaPlayer.startPlayback();
	}
	/**
	 * Hook for subclasses; returning true turns on the proximity sensor and the earpiece restart
	 * path.
	 */
	protected boolean isSensorAllowed() {
		return false;
	}

	private void setSensorEnabled(boolean enabled) {
		// Enabling depends on isSensorAllowed, but disabling always goes through.
		if (enabled) {
			if (isSensorAllowed()) {
				ProximitySensor.INSTANCE.setEnabled(true);
			}
		} else {
			ProximitySensor.INSTANCE.setEnabled(false);
		}
	}

	@Override
	public void stop() {
		setSensorEnabled(false);
		// Zeroing stops the proximity logic from replaying a file after an explicit stop.
		lastStopTime = 0;

		if (mediaPlayer.getState() == MediaPlayerState.Started || mediaPlayer.getState() == MediaPlayerState.Paused) {
			mediaPlayer.stopPlayback();
			if (callbackRef != null) {
				PlaybackCallback callback = callbackRef.get();
				if (callback != null)
					callback.onPlaybackStopped(mediaPlayer.getCurrentPosition());
			}
		}

		mediaPlayer.resetPlayer();

		position = -1;
		// Clearing the callbacks keeps a later completion or progress tick from reaching the old
		// caller.
		callbackRef = new SoftReference<PlaybackCallback>(null);
		progressRef = new SoftReference<ProgressCallback>(null);
	}

	/**
	 * Registered once with the player; it reads progressRef on each tick, so callbacks swapped by
	 * play take effect without registering again.
	 */
	private final ProgressCallback progressListener = new ProgressCallback() {
		@Override
		public void onProgress(int position, int duration) {
			ProgressCallback listener = progressRef.get();
			if (listener != null)
				listener.onProgress(position, duration);
		}
	};

	/**
	 * Runs when the file ends. It switches the sensor off, reports to the callback and resets the
	 * player; any exception is logged and not rethrown.
	 */
	private final MediaPlayer.OnCompletionListener completionListener = new MediaPlayer.OnCompletionListener() {
		@Override
		public void onCompletion(MediaPlayer player) {
			try {
				setSensorEnabled(false);
				lastStopTime = System.currentTimeMillis();
				PlaybackCallback callback = callbackRef.get();
				if (callback != null) {
					if (callback instanceof CompletionCallback)
						((CompletionCallback) callback).onCompletedAt(mediaPlayer.getCurrentPosition());
					else
						callback.onPlaybackStopped(mediaPlayer.getCurrentPosition());
				}
				mediaPlayer.resetPlayer();
			} catch (Exception e) {
				AppLog.logError(e);
			}
		}
	};
}
