/*
 * Records video from a CameraPreview's camera into a file through MediaRecorder, within the
 * duration and size limits from setConfig. startRecording marks Video mode, applies flash and
 * continuous-video focus, unlocks the camera, and prepares and starts the recorder. stopRecording
 * stops it; releaseRecorder then relocks the camera, turns flash off, sets auto focus and clears
 * the mode. While recording, a main-thread ticker reports elapsed time about every 33 ms.
 * setConfig must run before startRecording, since the path, limits and target size are read there.
 */
package com.zenvitor.language.android.help_classes.camera.v2;

import android.annotation.SuppressLint;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.zenvitor.language.android.help_classes.AppLogger;
import com.zenvitor.language.android.help_classes.Size;

import java.io.File;

public class VideoRecorder {

	private int orientationHint;
	private boolean recording;
	private int maxDurationMs;
	private int maxFileSize;
	private String outputPath;
	private Size targetSize;
	private CameraController controller;
	private MediaRecorder mediaRecorder;
	private long startTime;
	private VideoRecorderListener listener;
	private final CameraPreview preview;
	private Handler handler = new Handler(Looper.getMainLooper());
	/**
	 * Removes any pending post before reporting so at most one tick is queued, and reposts only
	 * while recording.
	 */
	private Runnable tickRunnable = new Runnable() {

		@Override
		public void run() {
			cancelTick();
			if (listener != null)
				listener.onProgress(System.currentTimeMillis() - startTime, maxDurationMs);
			if (recording)
				scheduleTick();
		}
	};

	public VideoRecorder(CameraPreview preview) {
		this.preview = preview;
	}

	public void setConfig(int maxDurationMs, int maxFileSize, Size targetSize, String outputPath, VideoRecorderListener listener) {
		this.maxDurationMs = maxDurationMs;
		this.maxFileSize = maxFileSize;
		this.targetSize = targetSize;
		this.outputPath = outputPath;
		this.listener = listener;
	}

	public boolean startRecording(int flashState) {
		if (recording)
			return false;

		controller = preview.getController();
		if (controller == null || !controller.isPreviewing() || controller.isCapturing())
			return false;
		
		controller.setMode(CameraController.CaptureMode.Video);
		orientationHint = controller.getVideoRotation();

		Camera.Parameters parameters = controller.getParameters();
		// Passes usedFlag 0, so flash state 1 becomes torch and gives steady light while
		// recording.
		controller.getFlashControl().applyFlashForPhoto(parameters, flashState);
		controller.getFocusControl().setFocusMode(parameters, Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
		controller.setParameters(parameters);

		// MediaRecorder can only use the camera once it is unlocked; restoreCamera locks it again.
		controller.unlock();
		// If preparing fails, prepareRecorder has already released the recorder and restored the
		// camera.
		if (prepareRecorder())
			try {
				mediaRecorder.start();
				startTime = System.currentTimeMillis();
				scheduleTick();
				recording = true;
				return true;
			} catch (Exception e) {
				AppLogger.logThrowable(e);
			}
		return false;
	}

	public boolean isRecording() {
		return recording;
	}

	public String stopRecording() {
		String result = "";
		if (recording) {
			try {
				if (mediaRecorder != null)
					mediaRecorder.stop();
				result = outputPath;
			} catch (RuntimeException e) {
				if (!TextUtils.isEmpty(outputPath)) {
					File f = new File(outputPath);
					if (f.exists())
						f.delete();
				}
				AppLogger.logThrowable(e);
			} finally {
				// Cleanup runs either way, so the camera is relocked and the mode reset whether
				// stop succeeded or not.
				cancelTick();
				releaseRecorder();
				recording = false;
				outputPath = null;
			}
		}
		
		return result;
	}

	private void scheduleTick() {
		handler.postDelayed(tickRunnable, 33);
	}

	private void cancelTick() {
		handler.removeCallbacks(tickRunnable);
	}
		
	private boolean prepareRecorder() {
		try {
			File videoFile = new File(outputPath);
			if (videoFile.exists())
				videoFile.delete();

			videoFile.createNewFile();

			mediaRecorder = controller.getRecorderFactory().createRecorder();
			mediaRecorder.setOnInfoListener(new MediaRecorder.OnInfoListener() {
				
				@Override
				public void onInfo(MediaRecorder mr, int what, int extra) {
					switch (what) {
					case MediaRecorder.MEDIA_RECORDER_INFO_UNKNOWN:
						if (listener != null)
							listener.onMaxDurationReached();
						break;
					case MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED:
					case MediaRecorder.MEDIA_RECORDER_INFO_MAX_FILESIZE_REACHED:
						if (listener != null)
							listener.onWarning(what);
						break;
					default:
						break;
					}
				}

			});

			// MediaRecorder needs its sources set before the profile, and the output, limits and
			// hint set before prepare. Another order throws an IllegalStateException.
			mediaRecorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
			mediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);

			mediaRecorder.setProfile(CamcorderProfile.get(chooseQuality()));

			mediaRecorder.setOutputFile(outputPath);
			mediaRecorder.setMaxDuration(maxDurationMs);
			mediaRecorder.setMaxFileSize(maxFileSize);

			mediaRecorder.setOrientationHint(orientationHint);

			mediaRecorder.prepare();

			return true;
		} catch (Exception e) {
			AppLogger.logThrowable(e);
			releaseRecorder();
			File videoFile = new File(outputPath);
			if (videoFile.exists())
				videoFile.delete();
		}

		return false;
	}

	private void releaseRecorder() {
		if (mediaRecorder != null) {
			mediaRecorder.reset();
			mediaRecorder.release();
			mediaRecorder = null;
		}

		restoreCamera();
	}

	private void restoreCamera() {
		if (controller != null) {
			controller.lock();

			Camera.Parameters parameters = controller.getParameters();
			// Flash state 0 maps to off. The change to mode None is reported through the
			// controller's listener.
			controller.getFlashControl().applyFlashForPhoto(parameters, 0);
			controller.getFocusControl().setFocusMode(parameters, Camera.Parameters.FOCUS_MODE_AUTO);
			controller.setParameters(parameters);
			controller.setMode(CameraController.CaptureMode.None);
			controller = null;
		}
	}

	@SuppressLint("InlinedApi")
	private int chooseQuality() {
		if (targetSize.getHeight() >= 2160)
			return CamcorderProfile.QUALITY_2160P;
		if (targetSize.getHeight() >= 1080)
			return CamcorderProfile.QUALITY_1080P;
		if (targetSize.getHeight() >= 720)
			return CamcorderProfile.QUALITY_720P;
		if (targetSize.getHeight() >= 480)
			return CamcorderProfile.QUALITY_480P;
		return CamcorderProfile.QUALITY_480P;
	}

	public interface VideoRecorderListener {
		void onMaxDurationReached();

		void onWarning(int mediaRecorderEvent);

		void onProgress(long currentMs, long maxDurationMs);
	}
}
