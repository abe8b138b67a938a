/*
 * Shows a downloaded video as a preview image that can be played inline with a seek bar. setModel
 * shows the thumbnail and duration, marks the controller busy, and waits for the item's download
 * result. The result sets the video path and shows the full-screen play button. The play button's
 * tag holds a Boolean playing flag that the click and seek listeners read and write. While the
 * video plays, a handler moves the seek bar every 50 ms, and the completion listener returns the
 * view to its preview state.
 */
package com.zenvitor.language.android.controllers.preview;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.zenvitor.android.common.servers.central.ResultHandler;
import com.zenvitor.android.common.servers.central.download.DownloadItem;
import com.zenvitor.language.android.R;
import com.zenvitor.language.android.chatitem.FileHolderListener;
import com.zenvitor.language.android.chatitem.FileImageLoader;
import com.zenvitor.language.android.help_classes.AppLogger;
import com.zenvitor.language.android.help_classes.DateUtils2;
import com.zenvitor.language.android.help_classes.ImageLoaderHelper;

public class VideoPreviewController extends PreviewController<FileHolderListener> {

	private TextView durationText;
	private ImageView previewImage;
	private VideoView videoView;
	private View playFullButton;
	private View progressPanel;
	private SeekBar progressBar;
	private ImageView playButton;
	/**
	 * Puts back the idle state: thumbnail and big play button shown, video and progress panel
	 * hidden, bar at 0, tag false.
	 */
	private final MediaPlayer.OnCompletionListener completionListener = new MediaPlayer.OnCompletionListener() {
		@Override
		public void onCompletion(MediaPlayer mp) {
			playFullButton.setVisibility(View.VISIBLE);
			previewImage.setVisibility(View.VISIBLE);
			videoView.setVisibility(View.GONE);
			progressPanel.setVisibility(View.GONE);
			progressBar.setProgress(0);
			// The tag must always hold a Boolean, because the click and seek listeners unbox it
			// with a cast.
			playButton.setTag(false);
			ImageLoaderHelper.setResourceImage(playButton, R.drawable.ic_open_play);
		}
	};
	
	private Handler handler = new Handler();
	/**
	 * Repeats itself while the video plays. Once it is paused or finished, the next run stops
	 * posting.
	 */
	private Runnable progressUpdater = new Runnable() {
		@Override
		public void run() {
			if (progressBar != null)
				progressBar.setProgress(videoView.getCurrentPosition());

			if (videoView.isPlaying()) {
				scheduleProgress();
			}
		}
	};
	/**
	 * Initialized after createView has run, which is fine because createView does not use it.
	 */
	private FileImageLoader imageLoader = new FileImageLoader();

	public VideoPreviewController(Context context) {
		super(context);
	}

	@Override
	public void setModel(FileHolderListener fileItem) {
		super.setModel(fileItem);
		progressPanel.setVisibility(View.GONE);
		videoView.setVisibility(View.GONE);
		previewImage.setVisibility(View.VISIBLE);
		durationText.setText(DateUtils2.formatElapsed(fileItem.getDuration()));
		// Stays busy until the download result reports the file as downloaded.
		setBusy(true);
		imageLoader.setView(previewImage);
		imageLoader.loadUrl(fileItem.getUrl(), fileItem.getSize());

		// Nothing changes when the result is not downloaded. Any failure while setting the path is
		// logged rather than thrown.
		fileItem.setResultHandler(new ResultHandler() {
			@Override
			public void onResult(DownloadItem item) {
				super.onResult(item);
				try {
					if (item.isDownloaded()) {
						playFullButton.setVisibility(View.VISIBLE);
						videoView.setVideoPath(item.getFile().getAbsolutePath());
						videoView.seekTo(0);
						setBusy(false);
					}
				} catch (Exception e) {
					AppLogger.logThrowable(e);
				}
			}
		});
	}

	@Override
	View createView(Context context) {
		View view = LayoutInflater.from(context).inflate(R.layout.layout_videopreview, null);
		durationText = (TextView) view.findViewById(R.id.txtDuration);
		previewImage = (ImageView) view.findViewById(R.id.imgPreview);
		videoView = (VideoView) view.findViewById(R.id.viewVideo);
		playFullButton = view.findViewById(R.id.imgFullPlay);
		progressPanel = view.findViewById(R.id.pnlProgress);
		playButton = (ImageView) view.findViewById(R.id.imgPlay);
		progressBar = (SeekBar) view.findViewById(R.id.progress);

		progressBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			// Remembers whether playback was running when a drag began, so it can resume when the
			// drag ends.
			boolean wasPlaying = false;
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Seeks only on user drags, so the updater's own setProgress calls do not seek the
				// video.
				if (fromUser)
					videoView.seekTo(progress);
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				wasPlaying = (boolean) playButton.getTag();
				if (wasPlaying)
					pausePlayback();
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				if (wasPlaying)
					startPlayback();
			}
		});

		videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				// The bar's maximum is the duration in the same milliseconds as
				// getCurrentPosition, so progress maps one to one.
				progressBar.setMax(videoView.getDuration());
				scheduleProgress();
			}
		});
		
		playFullButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
                    // The completion listener is attached again here because pausePlayback clears
                    // it.
                    videoView.setOnCompletionListener(completionListener);
                    // Starts the video over from the beginning each time the full play button is
                    // pressed.
                    videoView.seekTo(0);
					videoView.start();
					playButton.setTag(true);
					ImageLoaderHelper.setResourceImage(playButton, R.drawable.ic_close_play);
					videoView.setVisibility(View.VISIBLE);
					progressPanel.setVisibility(View.VISIBLE);
					previewImage.setVisibility(View.GONE);
					playFullButton.setVisibility(View.GONE);
				} catch (Exception e) {
					AppLogger.logThrowable(e);
				}
			}
		});
		
		playButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The Boolean tag decides the toggle: true pauses, false plays.
				if ((boolean)playButton.getTag()) {
					pausePlayback();
				} else {
					startPlayback();
				}
			}
		});
		
		return view;
	}

	private void startPlayback() {
		// Attaches the completion listener again before playback starts.
		videoView.setOnCompletionListener(completionListener);
		videoView.start();
		scheduleProgress();
		ImageLoaderHelper.setResourceImage(playButton, R.drawable.ic_close_play);
		playButton.setTag(true);
	}
	
	private void pausePlayback() {
		// No completion listener is attached while paused. startPlayback and the full play button
		// attach it again.
		videoView.setOnCompletionListener(null);
		videoView.pause();
		ImageLoaderHelper.setResourceImage(playButton, R.drawable.ic_open_play);
		playButton.setTag(false);
	}

	private void scheduleProgress() {
		handler.postDelayed(progressUpdater, 50);
	}

	@Override
	public boolean isZoomed() {
		// Video previews never report a zoomed state.
		return false;
	}
}
