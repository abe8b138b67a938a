/*
 * Runs one voice-message take: play releases other audio players, creates a fresh m4a file,
 * prepares the recorder and plays a short cue. A Handler task posted for the cue's length then
 * starts recording and reports onCompleted. stop ends the take and cancels the pending task.
 * getRecordingDuration measures the finished file, and sendRecording plays it through
 * AudioPlayerRegistry, forwarding positions to the PlaybackListener. The playing flag is static,
 * so it is shared by every instance and blocks a second take anywhere until stop runs.
 */
package com.zenvitor.language.android.controllers;

import android.media.MediaPlayer;
import android.os.Handler;

import com.zenvitor.android.common.audio.AudioPlayer.PlaybackCallback;
import com.zenvitor.android.common.audio.DimensionListener;
import com.zenvitor.android.common.audio.MediaPlayerState;
import com.zenvitor.android.common.audio.MediaPlayerWrapper;
import com.zenvitor.android.common.audio.RecordingController;
import com.zenvitor.android.common.help_classes.AppUtils;
import com.zenvitor.android.common.logging.AppLog;
import com.zenvitor.language.android.R;
import com.zenvitor.language.android.entities.profile.ProfileSession;
import com.zenvitor.language.android.entities.profile.SessionManager;
import com.zenvitor.language.android.servers.audio.AudioPlayerRegistry;

import java.io.File;

public class VoicePlayer {
	private MediaPlayer player;
	private RecordingController recorder;
	private PlaybackListener listener;
	private String filePath;
	private FileFactory fileFactory;
	public static boolean playing;
	private boolean paused;
	private int duration;
	private Handler handler;
	/**
	 * Runs once the cue has had time to finish. It acts only while the take is active and
	 * recording has not yet begun, so after stop it does nothing.
	 */
	private Runnable completionCheck = new Runnable() {
		@Override
		public void run() {
			if (!VoicePlayer.this.paused && playing) {
				VoicePlayer.this.pause();
				if (VoicePlayer.this.listener != null)
					VoicePlayer.this.listener.onCompleted();
			}
		}
	};

	public interface PlaybackListener {
		void onCompleted();
		void onPosition(int duration);
		void onDuration(int duration);
	}

	public interface FileFactory {
		File createFile(String extension);
	}

	public VoicePlayer(DimensionListener amplitudeListener, PlaybackListener playbackListener, FileFactory fileFactory) {
		this.listener = playbackListener;
		this.fileFactory = fileFactory;
		this.recorder = new RecordingController();
		this.recorder.setAmplitudeListener(amplitudeListener);
	}

	/**
	 * Returns -1 when a take is already running or the recorder fails to prepare. Otherwise it
	 * returns the cue's length in milliseconds, which is also the delay before recording starts.
	 */
	public int play(ProfileSession profile) {
		if (playing)
			return -1;
		playing = true;

		duration = 0;
		AudioPlayerRegistry.release(profile);
		filePath = null;
		prepareRecordFile(profile.getFolders().getVoiceDir());
		try {
			recorder.prepareRecording(filePath);
		} catch (Exception e) {
			AppLog.logError(e);
			stop();
			return -1;
		}
        // Play the start cue; the recorder is started once it has finished
        int dur = getPlayer().getDuration();
        getPlayer().seekTo(0);
		if (!paused && playing)
			getPlayer().start();
		if (handler == null)
			handler = new Handler();
		// Removing the callback first keeps at most one check pending.
		handler.removeCallbacks(completionCheck);
		handler.postDelayed(completionCheck, dur);
		return dur;
	}

	public boolean isPlaying() {
		return playing;
	}

	/**
	 * This starts recording; paused marks that the cue phase is over, and duration is reset so the
	 * new file is measured afresh.
	 */
	private void pause() {
        duration = 0;
		try {
			recorder.startRecording();
			paused = true;
		} catch (Exception e) {
			AppLog.logError(e);
			stop();
		}
	}

	public void stop() {
		playing = false;
		paused = false;
		if (handler != null)
			handler.removeCallbacks(completionCheck);
		try {
			recorder.stopRecording();
		} catch (Exception e) {
			AppLog.logError(e);
		}
	}

	/**
	 * Stops recording and the take's playback. The file stays: the record panel's OK reads it
	 * (getFilePath, getRecordingDuration) right after, and the next take replaces it.
	 */
	public void discard() {
		stop();
		syncProfile();
	}

	/**
	 * Measured lazily: while duration is 0, the file is loaded into a throwaway MediaPlayerWrapper
	 * and its length is cached. Any failure is logged and 0 is returned.
	 */
	public int getRecordingDuration() {
		if (duration == 0) {
			try {
				if (filePath != null) {
					MediaPlayerWrapper player = new MediaPlayerWrapper();
					player.load(filePath, false);
					if (player.getState() != MediaPlayerState.Idle)
						duration = player.getFileDuration(filePath);
					player.release();
				}
			} catch (Exception e) {
				AppLog.logError(e);
			}
		}
		return duration;
	}

	public void sendRecording(ProfileSession profile) {
		// The start position is stored as duration, so getRecordingDuration returns it afterwards
		// instead of measuring the file.
		AudioPlayerRegistry.playWithCallback(profile, filePath, new PlaybackCallback() {
			@Override
			public void onPlaybackStarted(int position) {
                duration = position;
				if (listener != null)
                    listener.onPosition(position);
			}

			@Override
			public void onPlaybackStopped(int position) {
				if (listener != null)
					listener.onDuration(position);
			}
		});
	}

	public void syncProfile() {
		AudioPlayerRegistry.release(SessionManager.currentProfile());
	}

	public String getFilePath() {
		return filePath;
	}

	/**
	 * The cue player is created on first use from a raw resource and kept for later takes.
	 */
	public MediaPlayer getPlayer() {
		if (player == null)
			player = MediaPlayer.create(AppUtils.getAppContext(), R.raw.sound_record_pic);
		return player;
	}

	/**
	 * Deletes the previous take's file, then asks the factory for a new one; filePath stays null
	 * when the file can't be created.
	 */
	private void prepareRecordFile(File profileDir) {
		if (filePath != null) {
			File file = new File(filePath);
			if (file.exists())
				file.delete();
		}

		filePath = null;
		try {
			File file = fileFactory.createFile("m4a");
			if (file.createNewFile())
				filePath = file.getAbsolutePath();
		} catch (Exception e) {
			AppLog.logError(e);
		}
	}
}
