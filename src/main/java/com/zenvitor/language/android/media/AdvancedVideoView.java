/*
 * Inflates a layout holding an AdvancedVideoSurfaceView and drives an AudioPlayer's playback onto
 * its surface, reporting to a PlaybackListener. Starting depends on the surface: a startPlayback
 * call before surfaceCreated only records a pending start, which surfaceCreated replays. Each
 * successful start resets a Timer chain that sends the current position to the listener. Video
 * size reports from the player resize both the holder and the aspect-aware surface view.
 */
package com.zenvitor.language.android.media;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.widget.LinearLayout;

import com.zenvitor.language.android.R;

import java.util.Timer;
import java.util.TimerTask;

public class AdvancedVideoView extends LinearLayout implements SurfaceHolder.Callback {
	private enum PlaybackState
	{
		Idle,	
		Prepared,
		Started,
		Paused,
		Stopped
	}
	
	private AdvancedVideoSurfaceView surfaceView;
	private Timer progressTimer;
	private int updateIntervalMs;
	private SurfaceHolder surfaceHolder;
	private boolean surfaceReady;
	private boolean startPending;
	private PlaybackState state;
    private AudioPlayer player;
	private PlaybackListener listener;
	
	private MediaPlayer.OnVideoSizeChangedListener videoSizeListener = new MediaPlayer.OnVideoSizeChangedListener()
	{
		/**
	     * Applies the player's video size to the surface holder and the surface view.
	     *
	     * @param mp    the MediaPlayer whose video size changed
	     * @param width the width of the video
	     * @param height the height of the video
	     */
		@Override
		public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
			// A zero dimension means the size is not yet known, so the earlier sizes are kept.
			if (mp.getVideoWidth() != 0 && mp.getVideoHeight() != 0) {
	            surfaceHolder.setFixedSize(player.getVideoWidth(), player.getVideoHeight());        
	            surfaceView.setVideoSize(player.getVideoWidth(), player.getVideoHeight());
	        }
		}
	};

    public AdvancedVideoView(Context context) {
        super(context);
        initViews();
        initSurface();
    }

    public AdvancedVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
        initSurface();
    }

    public AdvancedVideoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
        initSurface();
    }

	private void initViews() {
		LayoutInflater.from(getContext()).inflate(R.layout.control_advancedvideoview, this);
		surfaceView = (AdvancedVideoSurfaceView)findViewById(R.id.pnlHoldVideo_AdvancedVideoView);
	}
	
	private void initSurface() {
		updateIntervalMs = 50;
		surfaceHolder = surfaceView.getHolder();
		surfaceHolder.setKeepScreenOn(true);
		// Before API level 11, a surface that the media player draws into must be given the
		// push-buffer type by hand; later versions set it on their own.
		if (Build.VERSION.SDK_INT < 11)
			surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		surfaceHolder.addCallback(this);
		state = PlaybackState.Idle;
	}
		
	public void startPlayback() {
		if (!surfaceReady)
		{
			startPending = true;
			return;
		}
	
		// Every state except Idle may start, so a start before anything was prepared is silently
		// ignored.
		if (state == PlaybackState.Prepared || state == PlaybackState.Paused || state == PlaybackState.Started || state == PlaybackState.Stopped) 
		{
			state = PlaybackState.Started;
			player.start();
			if (listener != null) 
				listener.onStart();
			// Restarting the timer cancels any earlier chain, so repeated starts do not stack
			// progress reports.
			startProgressTimer();
	        player.setDisplay(surfaceHolder);
		}		
	}

	public void setListener(PlaybackListener listener) {
		this.listener = listener;	
	}
	
	private void startProgressTimer() {
		// The lock is shared with the timer tasks, which compare their own Timer with
		// progressTimer to decide whether to go on.
		synchronized(this) {
			if (progressTimer != null)
				progressTimer.cancel();
			progressTimer = new Timer("Timer test");
		}
		scheduleProgressUpdate();
	}
	
	/**
	 * Each run schedules the next one, giving an update every updateIntervalMs (50 ms). The chain
	 * ends when progressTimer is null or has been replaced when a run reschedules. Listener calls
	 * happen on the timer thread, not the UI thread.
	 */
	private void scheduleProgressUpdate() {
		synchronized(this) {
			if (progressTimer != null) {
				final Timer timer = progressTimer;
				timer.schedule(new TimerTask() {
				
					@Override
					public void run() {
						if (listener != null) 
							listener.onProgress(getArgs());
						synchronized(AdvancedVideoView.this) {
							// A task whose timer has been replaced stops here instead of
							// rescheduling onto the new chain.
							if (progressTimer == timer)
								scheduleProgressUpdate();
						}
					}
				}, updateIntervalMs);
			}
		}
	}
	
	/**
	 * Builds a fresh snapshot of the player's position, in milliseconds, for each report.
	 */
	private PlaybackInfo getArgs() {
		PlaybackInfo info = new PlaybackInfo();
		info.setPosition(player.getCurrentPosition());
		return info;		 		
	}
	
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {	
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		surfaceReady = true;
		// The flag is cleared before calling startPlayback so that a deferred start is not
		// replayed twice.
		if (startPending) {
			startPending = false;
			startPlayback();
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Later starts wait for the next surfaceCreated; a running progress timer is not stopped
		// here.
		surfaceReady = false;
	}

	public static interface PlaybackListener {
		void onStart();
		void onProgress(PlaybackInfo args);
	}
	
	/**
	 * This is an inner, non-static class, so each instance keeps a reference to the view that
	 * created it.
	 */
	public class PlaybackInfo {
		private int position;
		
		public void setPosition(int position) {
			this.position = position;  
		}
		
		public int getPosition() {
			return position;
		}
	}
}
