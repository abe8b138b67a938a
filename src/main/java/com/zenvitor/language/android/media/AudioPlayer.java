/*
 * Extends MediaPlayer with its own state field, loading from app assets by path, and progress
 * reports to a softly held ProgressCallback. load clears the player, sets the asset's file
 * descriptor as the data source and prepares it either at once or asynchronously; markPrepared
 * then stores the path, sets Prepared and notifies the PlayerStateCallback. startPlayback starts
 * from any non-Idle state and begins a loop in which each updateProgress call reports position and
 * duration, and, while Started, schedules the next call 250 ms later on a new Timer.
 */
package com.zenvitor.language.android.media;

import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;

import com.zenvitor.android.common.audio.MediaPlayerState;
import com.zenvitor.android.common.audio.PlayerStateCallback;
import com.zenvitor.android.common.audio.PlayerTag;
import com.zenvitor.android.common.audio.ProgressCallback;
import com.zenvitor.language.android.help_classes.AppLogger;
import com.zenvitor.language.android.help_classes.ProgramAccess;

import java.io.FileInputStream;
import java.io.IOException;
import java.lang.ref.SoftReference;
import java.util.Timer;
import java.util.TimerTask;

public class AudioPlayer extends MediaPlayer implements PlayerTag {
	private FileInputStream stream;

    // Таймер для получения значений прокрутки
	private Timer progressTimer;
	private final int progressIntervalMs = 250;
    private final int retryDelayMs = 100;
	private String source;
	private MediaPlayerState state;
	private PlayerStateCallback listener;
	/**
	 * The callback is held softly so it can be reclaimed; once get returns null, the progress loop
	 * cancels its timer and ends.
	 */
	private SoftReference<ProgressCallback> listenerRef = new SoftReference<ProgressCallback>(null);

	/**
	 * Synchronized because the first call comes from startPlayback and later ones come from timer
	 * threads.
	 */
	private synchronized void updateProgress() {
		ProgressCallback listener = listenerRef.get();
		if (listener != null)
		{
			if (getState() == MediaPlayerState.Started)
			{
				listener.onProgress(getCurrentPosition(), getDuration());
				try {
					if (progressTimer != null)
					{
						progressTimer.cancel();
						progressTimer = null;
					}
					// A new Timer is created for each report; cancelling the old one also ends its
					// thread, so only one timer is live at a time.
					progressTimer = new Timer();
					progressTimer.schedule(createProgressTask(), progressIntervalMs);
				}
				catch (Exception ex)
				{
					progressTimer = null;
					updateProgress();
					AppLogger.logThrowable(ex);
				}
			}
			else
			{
				// Outside Started, one last report is sent and the loop stops; a later
				// startPlayback restarts it.
				listener.onProgress(getCurrentPosition(), getDuration());
				if (progressTimer != null)
				{
					progressTimer.cancel();
					progressTimer = null;
				}
			}
		}
		else
			try {
				if (progressTimer != null)
				{
					progressTimer.cancel();
					progressTimer = null;
				}
			}
			catch (Exception ex)
			{
				progressTimer = null;
				AppLogger.logThrowable(ex);
			}
	}
	
	private TimerTask createProgressTask() {
		return new TimerTask() {
			@Override
			public void run() {
				updateProgress();
			}
		};
	}

	public MediaPlayerState getState() {
		return state;
	}
	
	private void closeStream() {
		if (stream != null) {
			try {
				stream.close();
			} catch (IOException e) {
				AppLogger.logThrowable(e);
			}
			stream = null;
		}		
	}

	@Override
	public void setAudioStreamType(int streamType) {
		try {
			super.setAudioStreamType(streamType);
		} catch (Exception ex) {
			AppLogger.logThrowable(ex);
		}
	}
	
	public void load(final String path, boolean asyncPrepare) {
		// Clearing first returns the state to Idle, which the check before setDataSource requires.
		clearSource();
        if (path == null) {
            // A null path leaves the player cleared and reports failure with false.
            if (listener != null) {
                listener.onPlayerStateChanged(this, false);
            }
            return;
        }
		if (state == MediaPlayerState.Idle) {
			try {
				AssetFileDescriptor afd = ProgramAccess.getProgramController().getAssets().openFd(path);
				try {
					setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
				} finally {
					// MediaPlayer no longer needs the descriptor once setDataSource returns, so it
					// is closed at once, including when the call throws.
					afd.close();
				}
				seek(0);
				if (asyncPrepare) {
					// The listener is set before prepareAsync so the prepared callback cannot be
					// missed.
					setOnPreparedListener(new OnPreparedListener() {
						@Override
						public void onPrepared(MediaPlayer player) {
							markPrepared(path);
						}
					});
					prepareAsync();
				} else {
					prepare();
					markPrepared(path);
				}
			} catch (Exception e) {
				// On failure the state stays Idle and no state callback is made.
				AppLogger.logErrorOf(e);
			}
		}
	}

	private void markPrepared(String path) {
		source = path;
		state = MediaPlayerState.Prepared;
		if (listener != null) {
			listener.onPlayerStateChanged(this, true);
		}
	}

	public void seek(int pos) {
		if (state == MediaPlayerState.Prepared || state == MediaPlayerState.Started || state == MediaPlayerState.Paused) {
			this.seekTo(pos);
		}
	}
	
	public void enableLoop(boolean enable) {
		try {
			super.setLooping(enable);
		} catch (Exception e) {
			AppLogger.logThrowable(e);
		}
	}

	public void clearSource() {
		// stop can fail in some player states, so it is caught on its own and reset still runs.
		try {
			stop();
		} catch (Exception e) {
			AppLogger.logThrowable(e);
		}
		try {
			reset();
			closeStream();
		} catch (Exception e) {
			AppLogger.logThrowable(e);
		}
		source = null;
		state = MediaPlayerState.Idle;
    }
		
	public void startPlayback() {

		if (state == MediaPlayerState.Prepared || state == MediaPlayerState.Started || state == MediaPlayerState.Paused || state == MediaPlayerState.Stopped) {
			start();
			state = MediaPlayerState.Started;
			updateProgress();
		}
	}
}
