/*
 * Wraps MediaPlayer with its own state field (Idle, Prepared, Started, Stopped and so on), and
 * each public call checks that field before touching the base player. load resets the player, sets
 * the file as data source and prepares it either synchronously or asynchronously, then records the
 * path through markPrepared. An asynchronous load also starts playback as soon as preparation
 * finishes. startPlayback begins a chain of one-shot timer tasks that report position and duration
 * to a softly held progress callback until playback leaves Started.
 */
package com.zenvitor.android.common.audio;

import android.media.MediaPlayer;

import com.zenvitor.android.common.logging.AppLog;

import java.io.FileInputStream;
import java.lang.ref.SoftReference;
import java.util.Timer;
import java.util.TimerTask;

public class MediaPlayerWrapper extends MediaPlayer implements PlayerTag {
	
	public MediaPlayerWrapper() {
		// An empty reference rather than null lets updateProgress call get() with no null check
		// before any listener is set.
		progressListener = new SoftReference<ProgressCallback>(null);
	}
	
	private PlayerStateCallback listener;
	private MediaPlayerState state;
	private String currentPath;

	private Timer progressTimer;
	private final int progressIntervalMs = 250;
	private final int fallbackIntervalMs = 100;
	/**
	 * The callback can be cleared by the garbage collector; updateProgress then treats it as
	 * absent and cancels the timer.
	 */
	private SoftReference<ProgressCallback> progressListener;
	
    /**
     * Synchronized because it runs both on the caller's thread from startPlayback and on the
     * Timer's own thread from the scheduled task.
     */
    private synchronized void updateProgress() {
    	ProgressCallback listener = progressListener.get();
    	if (listener != null) {
	    	if(getState() == MediaPlayerState.Started) {
		    	listener.onProgress(this.getCurrentPosition(), this.getDuration());
		
		        try {
		        	if (progressTimer != null) {
		        		progressTimer.cancel();
		        		progressTimer = null;
		        	}
		        	// Each call replaces the timer with a single delayed task that calls back into
		        	// this method, so one second of playback yields about four progress reports at
		        	// 250 ms.
		        	progressTimer = new Timer();
		        	progressTimer.schedule(createProgressTask(), progressIntervalMs);
		        } catch (Exception e) {
		        	progressTimer = null;
		        	updateProgress();
		        	AppLog.logError(e);
		        }
	    	} else {
	    		// Once playback is no longer Started, for example after stopPlayback, one final
	    		// report is sent and the chain ends.
	    		listener.onProgress(this.getCurrentPosition(), this.getDuration());
	    		if (progressTimer != null) {
	    			progressTimer.cancel();
	    			progressTimer = null;
	    		}
	    	}
    	} else {
        	// With no callback left there is nothing to report, so any pending timer is cancelled.
        	try {
        	if (progressTimer != null) {
	        	progressTimer.cancel();
	        	progressTimer = null;
        	}
        	} catch (Exception e) {
        		progressTimer = null;
        		AppLog.logError(e);
        	}
    	}
    }

    private TimerTask createProgressTask() {
        return new TimerTask() {
            public void run() {
            	updateProgress();
            }
        };
    }

    @Override
    public void setOnCompletionListener(OnCompletionListener listener) {
    	super.setOnCompletionListener(listener);
    }
    
	public MediaPlayerState getState() { return state; }
    
    /**
     * Returns -1 when no file is loaded or the state is Idle.
     */
    public int getDurationMs() {
		if (currentPath != null && (state == MediaPlayerState.Prepared 
			|| state == MediaPlayerState.Paused 
			|| state == MediaPlayerState.Started 
			|| state == MediaPlayerState.Stopped)) 
			return getDuration();
			else return -1;
    }
    
    public int getFileDuration(String filePath) {
    	int fileDuration = -1;
    	
		if (filePath != null) {
			if (state == MediaPlayerState.Prepared
					|| state == MediaPlayerState.Paused
					|| state == MediaPlayerState.Started
					|| state == MediaPlayerState.Stopped) {
				// Same file as loaded: reuse its duration. Otherwise a throwaway player loads the
				// file synchronously; its markPrepared sets currentPath, so its recursive call
				// takes this branch. A failed load leaves it Idle and the result stays -1.
				if (filePath.equals(currentPath)) {
					fileDuration = getDuration();
				} else {
					MediaPlayerWrapper player = new MediaPlayerWrapper();
					player.load(filePath, false);
					if(player.getState() != MediaPlayerState.Idle)
						fileDuration = player.getFileDuration(filePath);
					player.release();
				}
			} else {
				MediaPlayerWrapper player = new MediaPlayerWrapper();
				player.load(filePath, false);
				if(player.getState() != MediaPlayerState.Idle)
					fileDuration = player.getFileDuration(filePath);
				player.release();
			}
		}		
		
		return fileDuration;					
	}
	
	@Override
	public void setAudioStreamType(int streamType) {
		try {
			super.setAudioStreamType(streamType);
		} catch (Exception e) {
			AppLog.logError(e);
		}
	}
	
    public void load(final String filePath, boolean async) {
    	// resetPlayer forces the Idle state and clears the previous path before the new source is
    	// set.
    	resetPlayer();

    	if (filePath == null) {
    		if (listener != null) listener.onPlayerStateChanged(MediaPlayerWrapper.this, false);
    		return;
    	}
    	
    	if (state == MediaPlayerState.Idle) {
    		try {
    			FileInputStream fis = new FileInputStream(filePath);
    			try {
    				// The data source is taken from the file descriptor, and the stream is closed
    				// once setDataSource returns.
    				setDataSource(fis.getFD());
    			} finally {
    				fis.close();
    			}
    			
    			seekPosition(0);
      		
    			if (async) {
                    // Asynchronously, the prepared callback both marks the player Prepared and
                    // starts playback; the synchronous branch only marks it Prepared. Any
                    // exception is logged and leaves the state Idle.
                    this.setOnPreparedListener(new OnPreparedListener() {
                    	@Override
                    	public void onPrepared(MediaPlayer mp) {
                    		MediaPlayerWrapper.this.markPrepared(filePath);
                    		MediaPlayerWrapper.this.startPlayback();
                    	}
                    });
     			
   					prepareAsync();
    			} else {
					prepare();
					markPrepared(filePath);
    			}
    		} catch(Exception e) { AppLog.logError(e); }
    	}
	}
    
	private void markPrepared(String filePath) { 
		this.currentPath = filePath;
		this.state = MediaPlayerState.Prepared;
		
		// The state listener gets true here, and false from load when the path is null.
		if (listener != null) listener.onPlayerStateChanged(MediaPlayerWrapper.this, true);
	}
	
	public void seekPosition(int seekPositionMs)
    {
		if (state == MediaPlayerState.Prepared
				|| state == MediaPlayerState.Started
				|| state == MediaPlayerState.Paused) {
    		seekTo(seekPositionMs);
    	}
    }

    public void resetPlayer() {
    	// Errors from reset are only logged; the wrapper's state is forced to Idle either way.
    	try { reset(); } catch(Exception e) { AppLog.logError(e); }
    	this.currentPath = null;
        this.state = MediaPlayerState.Idle;
    }

    public void startPlayback() {
    	if (state == MediaPlayerState.Prepared
        	|| state == MediaPlayerState.Started
        	|| state == MediaPlayerState.Paused
        	|| state == MediaPlayerState.Stopped)
        {
        	// A stopped player must be prepared again before start. If that fails, the method
        	// returns and the state stays Stopped.
        	if (state == MediaPlayerState.Stopped) {
        		try { prepare(); } catch (Exception e) { AppLog.logError(e); return; }
        	}
        	start();
        	state = MediaPlayerState.Started;

           // Starts the progress chain described at updateProgress.
           updateProgress();
        }
    }
    
	public void stopPlayback() {
		if (state == MediaPlayerState.Prepared
				|| state == MediaPlayerState.Started
				|| state == MediaPlayerState.Paused) {
			stop();
			state = MediaPlayerState.Stopped;
		}
    }
       
	public void setProgressListener(ProgressCallback callback) {
		progressListener = new SoftReference<ProgressCallback>(callback);
	}
    
}
