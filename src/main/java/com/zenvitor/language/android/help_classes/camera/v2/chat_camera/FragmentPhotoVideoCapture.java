/*
 * Shows the camera preview, takes photos and records video, reporting results through the
 * activity's CaptureListener. onViewCreated takes the shared mediaItem, the listener and the size
 * specs from ActivityPhotoVideoRecorder, binds the views and builds the CameraPreview. Camera
 * choice is applied and the preview resumed only in onProfileReady; onPause ends any recording and
 * pauses the preview. ButtonCamera requests go to PhotoCapture and VideoRecorder, whose output
 * paths reach the listener. Camera state changes drive updateControls, which sets button and
 * progress-bar visibility.
 */
package com.zenvitor.language.android.help_classes.camera.v2.chat_camera;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Interpolator;
import android.view.animation.Transformation;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.zenvitor.language.android.R;
import com.zenvitor.language.android.core.ThumbnailSpec;
import com.zenvitor.language.android.core.VideoSpec;
import com.zenvitor.language.android.entities.profile.ProfileSession;
import com.zenvitor.language.android.help_classes.AppLogger;
import com.zenvitor.language.android.help_classes.ProgramAccess;
import com.zenvitor.language.android.help_classes.Size;
import com.zenvitor.language.android.help_classes.StoragePaths;
import com.zenvitor.language.android.help_classes.camera.v2.CameraController;
import com.zenvitor.language.android.help_classes.camera.v2.CameraPreview;
import com.zenvitor.language.android.help_classes.camera.v2.PhotoCapture;
import com.zenvitor.language.android.help_classes.camera.v2.VideoRecorder;
import com.zenvitor.language.android.ui.custom.ButtonImage;
import com.zenvitor.language.android.ui.fragments.HPFragment;

import java.io.File;

public class FragmentPhotoVideoCapture extends HPFragment implements View.OnClickListener {
	
	/**
	 * Paths passed here point to timestamp-named files in the temp directory; onVideoCaptured only
	 * receives non-empty files.
	 */
	public interface CaptureListener {
		void onVideoCaptured(String path);
		void onPhotoCaptured(String path);
		void onCancelled();
		void onCameraUnavailable();
	}
	
	private FrameLayout videoContainer;
	private ButtonCamera captureButton;
	private CaptureListener listener;
	private ButtonImage switchCameraButton;
	private ButtonImage cancelButton;
	private CameraPreview cameraPreview;
	private CameraSettings mediaItem;
	private FlashToggle flashToggle;
	private View progressView;
	private Animation progressAnimation;
	private VideoSpec captureSettings;
	private ThumbnailSpec previewSettings;
	private PhotoCapture photoCapturer;
	private VideoRecorder videoRecorder;
	/**
	 * True between onProfileReady and onPause; applyCameraSettings does nothing while it is false.
	 */
	private boolean resumed;
	/**
	 * Last visibility requested for the progress bar, so repeated requests can be skipped; the
	 * view itself is updated 50 ms later.
	 */
	private int progressVisibility;

	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_photovideocapture, null);
    }

	@Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
		// The cast ties this fragment to ActivityPhotoVideoRecorder; any other host throws
		// ClassCastException here.
		ActivityPhotoVideoRecorder activity = (ActivityPhotoVideoRecorder)getActivity();
        mediaItem = activity.getMediaItem();
		listener = activity.getCaptureListener();
		captureSettings = activity.getCaptureSettings();
		previewSettings = activity.getPreviewSettings();
		bindViews(view);
		setupButtons();
		// Returns early here until the fragment is resumed; settings are applied from
		// onProfileReady.
		applyCameraSettings();
	}

	private void applyCameraSettings() {
		// A null cancelButton means the views are not bound yet.
		if (mediaItem == null || cancelButton == null || !resumed)
			return;

		flashToggle.setMode(mediaItem.getFlashMode());
		if (cameraPreview.hasCamera()) {
			// Cam type 1 selects the front camera and 0 the back. If the stored facing does not
			// exist, the first camera id is used and written back to mediaItem; for example, a
			// stored 1 on a back-only device becomes that device's first id. Any id other than 0
			// or 1 reports the camera as unavailable.
			int camId = mediaItem.getCamType();
			if (!cameraPreview.hasFacing(camId)) {
				camId = cameraPreview.getFirstCameraId();
				mediaItem.setCamType(camId);
			}
			if (camId == 1)
				cameraPreview.selectFrontCamera();
			else if (camId == 0)
				cameraPreview.selectBackCamera();
			else if (listener != null)
				listener.onCameraUnavailable();
		}
		else if (listener != null)
			listener.onCameraUnavailable();
	}

	private void bindViews(View view) {
        progressView = view.findViewById(R.id.progressVideo2);
		videoContainer = (FrameLayout)view.findViewById(R.id.pnlVideo);

		captureButton = (ButtonCamera)view.findViewById(R.id.btnCamera);
		flashToggle = new FlashToggle((ButtonImage)view.findViewById(R.id.btnFlash));
		switchCameraButton = (ButtonImage)view.findViewById(R.id.btnSwitchCamera);
		cancelButton = (ButtonImage)view.findViewById(R.id.btnCancel);
	}

	private void setupButtons() {	
        // Seeds the cached value from the layout, so the skip check in setProgressVisibility
        // starts from the real state.
        progressVisibility = progressView.getVisibility();
		cancelButton.setSkins(R.drawable.ic_close_camera, R.drawable.ic_close_camera_pre);
		switchCameraButton.setSkins(R.drawable.ic_toggle_nor, R.drawable.ic_toggle_pre);
        
		switchCameraButton.setOnClickListener(this);
		videoContainer.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
		// The preview exists only after onViewCreated; onProfileReady and onPause rely on it.
		cameraPreview = new CameraPreview(getContext());
		cameraPreview.setScaleMode(CameraPreview.ScaleMode.CenterCrop);
		cameraPreview.attachToContainer(videoContainer);
		cameraPreview.setStateListener(new CameraPreview.CameraStateListener() {
			@Override
			public void onStateChanged(int state, CameraController controller) {
				updateControls(state, controller);
			}
		});
                
		captureButton.setListener(new ButtonCamera.ButtonCameraListener() {
			private int progress;
			
			@Override
			public boolean startVideo() {
				try {
					CameraController controller = cameraPreview.getController();
					// Recording starts only while previewing and not already capturing; otherwise
					// false tells ButtonCamera that no video began.
					if (controller != null && controller.isPreviewing() && !controller.isCapturing()) {
						if (videoRecorder == null)
							videoRecorder = new VideoRecorder(cameraPreview);
						// Maximum duration becomes ms by multiplying by 1000, so 15 becomes 15000;
						// output size comes from the video spec, and the file name has no
						// extension.
						videoRecorder.setConfig(captureSettings.getDuration() * 1000, 0, 
								new Size(captureSettings.getWidth(), captureSettings.getHeight()), createOutputPath(""), new VideoRecorder.VideoRecorderListener() {
							
							@Override
							public void onWarning(int remainingSeconds) {
								// Any warning stops recording at once and hands the file on,
								// whatever the remaining seconds.
								finishRecording();
							}
							
							@Override
							public void onProgress(long startStamp, long currentStamp) {
								progress = (int)(currentStamp-startStamp);
							}
							
							@Override
							public void onMaxDurationReached() {
								// Returns the button to idle, so a later release does not call
								// stopVideo.
								captureButton.reset();
							}
						});
						// Passes the toggle's flash mode (0 to 2) through; any exception is logged
						// and reported as false.
						return videoRecorder.startRecording(flashToggle.getMode());
					}
				}
				catch (Exception e) {
					AppLogger.logThrowable(e);
				}
				return false;
			}

			@Override
			public void stopVideo() {
				finishRecording();
			}

			@Override
			public boolean canPress() {
				CameraController controller = cameraPreview.getController();
				return controller != null &&  controller.isPreviewing() && !controller.isCapturing();  
			}

			@Override
			public void takePhoto() {
				try {
					if (photoCapturer == null)
						photoCapturer = new PhotoCapture(cameraPreview);
					// Output size comes from the photo spec; on save the listener receives the
					// path string, which moves the activity to preview.
					photoCapturer.setOutput(new Size(previewSettings.getWidth(), previewSettings.getHeight()), createOutputPath(""), new PhotoCapture.PhotoCallback() {
						@Override
						public void onSaved(File outFile, String strOutPath) {
							if (listener != null)
								listener.onPhotoCaptured(strOutPath);
						}
						
						@Override
						public void onFailure() {
							Toast.makeText(getContext(), ProgramAccess.getStringById(R.string.oops_something_broke_contact_support), Toast.LENGTH_SHORT).show();
						}
					});
					photoCapturer.takePhoto(flashToggle.getMode());
				}
				catch (Exception e) {
					AppLogger.logThrowable(e);
				}
			}

			@Override
			public void showRecordProgress() {
				// The bar runs for the maximum recording duration in ms.
				if (videoRecorder != null && videoRecorder.isRecording())
					animateProgress(captureSettings.getDuration() * 1000);
			}
		});
    }

	private void updateControls(int state, CameraController controller) {
		// When state is 1, the facing the controller actually opened is stored in mediaItem, so it
		// persists across toggles and state saves.
		if (state == 1 && controller != null && mediaItem != null) 
			mediaItem.setCamType(controller.getFacing());
		
		// Four layouts follow. Video capture hides switch, flash and cancel. Photo capture keeps
		// them but disables cancel. Plain preview enables everything. Without a preview, only
		// cancel is shown.
		if (controller != null && controller.isCapturing()) {
			if (controller.getMode() == CameraController.CaptureMode.Video) {
				switchCameraButton.setVisibility(View.GONE);
				flashToggle.getButton().setVisibility(View.GONE);
				cancelButton.setEnabled(true);
				cancelButton.setVisibility(View.GONE);
			}
			else {
				hideProgress();

				// The switch button appears only when more than one camera exists; flash appears
				// only when the controller reports support.
				if (cameraPreview.getCameraCount() > 1)
					switchCameraButton.setVisibility(View.VISIBLE);
				else
					switchCameraButton.setVisibility(View.GONE);

				if (controller.getFlashControl().isFlashSupported())
					flashToggle.getButton().setVisibility(View.VISIBLE);
				else
					flashToggle.getButton().setVisibility(View.GONE);

				cancelButton.setEnabled(false);
				cancelButton.setVisibility(View.VISIBLE);
			}
			captureButton.setVisibility(View.VISIBLE);
		}
		else if (controller != null && controller.isPreviewing()) {
			cancelButton.setEnabled(true);
			cancelButton.setVisibility(View.VISIBLE);
			captureButton.setVisibility(View.VISIBLE);
			hideProgress();

			if (cameraPreview.getCameraCount() > 1)
				switchCameraButton.setVisibility(View.VISIBLE);
			else
				switchCameraButton.setVisibility(View.GONE);

			if (controller.getFlashControl().isFlashSupported())
				flashToggle.getButton().setVisibility(View.VISIBLE);
			else
				flashToggle.getButton().setVisibility(View.GONE);

		}
		else {
			cancelButton.setEnabled(true);
			cancelButton.setVisibility(View.VISIBLE);
			flashToggle.getButton().setVisibility(View.GONE);
			switchCameraButton.setVisibility(View.GONE);
			captureButton.setVisibility(View.GONE);
			hideProgress();
		}
	}

	private void animateProgress(final int duration) {
		if (progressAnimation != null) {
			progressAnimation.cancel();
			progressAnimation = null;
		}

		setProgressVisibility(View.VISIBLE);
		// Each run restarts the bar from zero width.
		progressView.getLayoutParams().width = 0;
        progressView.requestLayout();
		
		// Grows the progress bar linearly to the parent's width over the given duration.
		progressAnimation = new Animation() {
			@Override
			protected void applyTransformation(float interpolatedTime, Transformation t) {
	            super.applyTransformation(interpolatedTime, t);
	            // Width is recomputed from the parent on every frame; for example, halfway through
	            // a 15000 ms run in a 1080 px parent gives 540 px.
	            int parentWidth = ((ViewGroup)progressView.getParent()).getWidth();
	            progressView.getLayoutParams().width = (int)(parentWidth * interpolatedTime);
	            progressView.requestLayout();
			}
		};
        progressAnimation.setInterpolator(new Interpolator() {
            @Override
            public float getInterpolation(float input) {
                return input;
            }
        });
        progressAnimation.setDuration(duration);
        progressView.startAnimation(progressAnimation);
	}
    
	private void hideProgress() {
        if (progressAnimation != null) {
            progressAnimation.cancel();
            progressAnimation = null;
        }
        setProgressVisibility(View.GONE);
    }
    
	@Override
	public void onClick(View v) {
		// Switching camera is ignored mid-capture, and a tap on the preview area autofocuses using
		// the current flash mode.
		if (v.getId() == switchCameraButton.getId()) {
			CameraController controller = cameraPreview.getController();
			if (controller != null && controller.isPreviewing() && !controller.isCapturing())
				cameraPreview.toggleCamera();
		}
		else if (v.getId() == videoContainer.getId()) {
			CameraController controller = cameraPreview.getController();
			if (controller != null && controller.isPreviewing())
				controller.getFocusControl().autoFocus(null, flashToggle.getMode());
		}
		else if (v.getId() == cancelButton.getId()) {
			CameraController controller = cameraPreview.getController();
			// Cancel is ignored while capturing, so the activity is not closed in the middle of a
			// photo or recording.
			if (controller != null && !controller.isCapturing() && listener != null)
				listener.onCancelled();
		}
	}
	
	private void finishRecording() {
		// Does nothing unless recording, so onPause, onWarning and the button release can all call
		// it.
		if (videoRecorder != null && videoRecorder.isRecording()) {
			onVideoFileReady(videoRecorder.stopRecording());
		}
	}

	private void onVideoFileReady(String path) {
		hideProgress();
		captureButton.reset();
		File file = new File(path);
		// Missing or empty files are not reported, leaving the screen on capture; the button and
		// progress are reset either way.
		if (file.exists() && file.length() > 0 && listener != null) {
			listener.onVideoCaptured(path);
		}
	}

	private String createOutputPath(String ext) {
		// The name is the current time in ms plus ext; with the empty ext used here, it is digits
		// only.
		File file = new File(StoragePaths.getTempPath(), String.valueOf(System.currentTimeMillis()) + ext);
		return file.toString();
	}
	
	@Override
	protected void onProfileReady(ProfileSession profile) {
		super.onProfileReady(profile);
		// The flag must be set before applyCameraSettings, which returns early while it is false;
		// camera selection then comes before the preview resumes.
		resumed = true;
		applyCameraSettings();
		cameraPreview.onResume();
	}
	
	@Override
	public void onPause() {
		super.onPause();
		resumed = false;
		// Ends an active recording and reports its file before the preview pauses.
		finishRecording();
		cameraPreview.onPause();
	}

	// Cycles the flash mode: 0 = off, 1 = on, 2 = auto.
	private class FlashToggle {
		ButtonImage button;
		/**
		 * Read on every photo, recording start and autofocus.
		 */
		int mode;

		private FlashToggle(ButtonImage button) {
			this.button = button;
			this.button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					cycleMode();
					// Saved into mediaItem so applyCameraSettings can restore it after a pause or
					// a return from preview.
					if (mediaItem != null) 
						mediaItem.setFlashMode(mode);
				}
			});
			setMode(0);
		}

		private View getButton() {
			return button;
		}

		private void cycleMode() {
			if (mode == 0)
				setMode(1);
			else if (mode == 1)
				setMode(2);
			else if (mode == 2)
				setMode(0);
		}

		private void setMode(int mode) {
			// A value outside 0 to 2 leaves both skin and mode unchanged.
			switch (mode) {
				case 0: {
					button.setSkins(R.drawable.ic_flash_off_nor, R.drawable.ic_flash_off_per);
					this.mode = mode;
					break;
				}
				case 1: {
					button.setSkins(R.drawable.ic_flash_on_nor, R.drawable.ic_flash_on_pre);
					this.mode = mode;
					break;
				}
				case 2: {
					button.setSkins(R.drawable.ic_flash_automatic_nor, R.drawable.ic_flash_automatic_pre);
					this.mode = mode;
					break;
				}
			}
		}

		private int getMode() {
			return mode;
		}
	}

	private void setProgressVisibility(int visibility) {
        if (progressVisibility == visibility)
            return;
        progressVisibility = visibility;
		// The runnable reads the field when it runs, so a fast show-then-hide settles on the last
		// requested value.
		progressView.postDelayed(new Runnable() {
			@Override
			public void run() {
				progressView.setVisibility(progressVisibility);
				progressView.invalidate();
			}
		}, 50);
    }
}
