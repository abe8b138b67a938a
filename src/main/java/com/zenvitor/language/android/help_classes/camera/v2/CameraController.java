/*
 * Wraps one opened android.hardware.Camera and groups its settings into inner helpers for flash,
 * focus, picture format and size, recording and the shutter, all acting on the same camera. The
 * setting helpers only edit a Camera.Parameters object they are given. The caller fetches
 * parameters with getParameters, passes them through the helpers and commits them with
 * setParameters. Preview state and capture mode are tracked here and reported to one
 * ControllerListener whenever either value actually changes. The stored display orientation feeds
 * the rotation hints used for saved photos and videos.
 */
package com.zenvitor.language.android.help_classes.camera.v2;

import android.annotation.SuppressLint;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.text.TextUtils;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.zenvitor.language.android.help_classes.AppLogger;

import java.util.List;

public class CameraController {
	private final Surface surface;
	private final int cameraId;
	private final int facing;
	private final Camera camera;
	private final FlashControl flashControl;
	private final FocusControl focusControl;
	private final PictureConfig pictureConfig;
	private final ShutterControl shutter;
	private final RecorderFactory recorderFactory;

	/**
	 * Starts as None. Any other value marks a photo or video capture in progress, which
	 * CameraPreview uses to block relayouts and camera switches.
	 */
	private CaptureMode mode;

	/**
	 * Kept so the rotation getters below reuse the last value passed to the camera.
	 */
	private int displayOrientation;
	private boolean previewing;
	private ControllerListener listener;

	public CameraController(Camera camera, int cameraIndex, int cameraFacing, Surface surface) {
		this.camera = camera;
		this.surface = surface;
		this.cameraId = cameraIndex;
		this.facing = cameraFacing;

		this.flashControl = new FlashControl();
		this.focusControl = new FocusControl();
		this.pictureConfig = new PictureConfig();
		this.shutter = new ShutterControl();
		this.recorderFactory = new RecorderFactory();
		
		this.mode = CaptureMode.None;
	}

	public void setListener(ControllerListener listener) {
		this.listener = listener;
	}

	public FlashControl getFlashControl() {
		return flashControl;
	}

	public FocusControl getFocusControl() {
		return focusControl;
	}

	public PictureConfig getPictureConfig() {
		return pictureConfig;
	}

	public ShutterControl getShutter() {
		return shutter;
	}

	public RecorderFactory getRecorderFactory() {
		return recorderFactory;
	}

	@SuppressWarnings("deprecation")
	public Camera.CameraInfo getCameraInfo() {
		Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
		Camera.getCameraInfo(cameraId, cameraInfo);
		return cameraInfo;
	}

	public Camera.Parameters getParameters() {
		return camera.getParameters();
	}

	/**
	 * Camera.setParameters throws a RuntimeException when the driver rejects a combination. It is
	 * logged and swallowed, so the camera keeps its previous settings and callers carry on.
	 */
	public void setParameters(Camera.Parameters parameters) {
		try {
			camera.setParameters(parameters);
		} catch (Exception e) {
			AppLogger.logThrowable(e);
		}
	}

	public void setDisplayOrientation(int orientation) {
		this.displayOrientation = orientation;
		camera.setDisplayOrientation(this.displayOrientation);
	}

	public int getDisplayOrientation() {
		return displayOrientation;
	}

	public boolean isFrontFacing() {
		return facing == Camera.CameraInfo.CAMERA_FACING_FRONT;
	}

	public int getFacing() {
		return facing;
	}
	
	/**
	 * Front cameras are mirrored, so 90 and 270 trade places while 0 and 180 pass through. A front
	 * camera at display orientation 90 yields 270; a back camera keeps 90.
	 */
	int getVideoRotation() {
		int videoOrientationHint = getDisplayOrientation();
		if (isFrontFacing()) {
			if (videoOrientationHint == 90)
				videoOrientationHint = 270;
			else if (videoOrientationHint == 270)
				videoOrientationHint = 90;
		}
		return videoOrientationHint;
	}

	int getPhotoRotation() {
		int photoRotation = getDisplayOrientation();
		if (isFrontFacing())
			if (photoRotation == 90)
				photoRotation = 270;
			else if (photoRotation == 270)
				photoRotation = 90;
		return photoRotation;
	}
	
	/**
	 * The holder must be attached before startPreview. The previewing flag flips only after both
	 * calls succeed, so an exception leaves it unchanged.
	 */
	public void startPreview(SurfaceHolder holder) throws Exception {
        camera.setPreviewDisplay(holder);
        camera.startPreview();
        setPreviewing(true);
     }
	
	public boolean isCapturing() {
		return mode != CaptureMode.None;
	}
	
	public CaptureMode getMode() {
		return mode;
	}
	
	/**
	 * The listener fires only on a real change, so setting the same mode twice sends no event.
	 */
	public void setMode(CaptureMode mode) {
		if (this.mode != mode) {
			this.mode = mode;
			if (listener != null)
				listener.onModeChanged(this.mode);
		}
	}
	
	public boolean isPreviewing() {
		return previewing;
	}
	
	private void setPreviewing(boolean previewing) {
		if (this.previewing != previewing) {
			this.previewing = previewing;
			if (listener != null)
				listener.onPreviewChanged(this.previewing);
		}
	}
	
	/**
	 * The flag is cleared and reported before the camera stops.
	 */
	public void stopPreview() {
		setPreviewing(false);
		camera.stopPreview();
	}
	
	/**
	 * After release this controller must not be reused; CameraPreview builds a new one on the next
	 * open.
	 */
	public void release() {
		stopPreview();
		camera.release();
	}
	
	/**
	 * lock and unlock pass the camera to and from MediaRecorder: VideoRecorder unlocks it before
	 * recording and locks it again afterwards.
	 */
	public void lock() {
		camera.lock();
	}
	
    public void unlock() {
        camera.unlock();
    }
    
    public interface ControllerListener {
    	void onPreviewChanged(boolean isPreviewing);
    	void onModeChanged(CaptureMode mode);
    }
	
    public class FocusControl {
    	/**
    	 * Returns false without changes when no current mode is reported, the mode is already set,
    	 * or the device does not list it. The change only takes effect once the caller commits the
    	 * parameters.
    	 */
    	boolean setFocusMode(Camera.Parameters parameters, String mode) {
    		String currentMode = parameters.getFocusMode();
    		if ((currentMode == null) || (currentMode.equals(mode)))
    			return false;
    		
    		List<String> supportedModes = parameters.getSupportedFocusModes();
    		if ((supportedModes == null) || (supportedModes.isEmpty())
    				|| (!supportedModes.contains(mode)))
    			return false;
    		
    		parameters.setFocusMode(mode);
    		return true;
    	}
    	
    	/**
    	 * Outside a capture, the preview flash and auto focus are committed first. During a
    	 * capture the current settings stay, and the focus run still starts.
    	 */
    	public void autoFocus(final Camera.AutoFocusCallback callback, int flashState) {
    		if (!isCapturing()) {
				Camera.Parameters params = getParameters();
				getFlashControl().applyFlashForPreview(params, flashState);
				getFocusControl().setFocusMode(params, Camera.Parameters.FOCUS_MODE_AUTO);
				setParameters(params);
    		}
    		
			camera.autoFocus(callback);
    	}
    }
    
	public class FlashControl {
		private Boolean supportedCache;
		
		boolean applyFlashForPhoto(Camera.Parameters parameters, int flashState) {
			return applyFlashMode(parameters, flashState, 0);
		}

		boolean applyFlashForVideo(Camera.Parameters parameters, int flashState) {
			return applyFlashMode(parameters, flashState, 1);
		}

		boolean applyFlashForPreview(Camera.Parameters parameters, int flashState) {
			return applyFlashMode(parameters, flashState, 2);
		}

		@SuppressLint("InlinedApi")
		boolean applyFlashMode(Camera.Parameters parameters, int flashState, int usedFlag) {
			String mode = toFlashModeName(flashState, usedFlag);
			if (TextUtils.isEmpty(mode))
				return false;
			
			String currentMode = parameters.getFlashMode();
			if ((currentMode == null) || (currentMode.equals(mode)))
				return false;
			
			List<String> supportedModes = parameters.getSupportedFlashModes();
			if ((supportedModes == null) || (supportedModes.isEmpty()) || (!supportedModes.contains(mode)))
				return false;
			
			parameters.setFlashMode(mode);
			return true;
		}
		
		public boolean isFlashSupported() {
			if (supportedCache == null) {
				List<String> supportedModes = getParameters().getSupportedFlashModes();
				// More than one listed mode is required, so a device reporting a single flash mode
				// counts as having no flash. The result is cached for the life of this controller.
				supportedCache = (supportedModes != null) && (!supportedModes.isEmpty()) && (supportedModes.size() > 1);
			}
			
			return supportedCache.booleanValue();
		}
		
		@SuppressLint("InlinedApi")
		String toFlashModeName(int flashState, int usedFlag) {
			String result = null;
			switch (flashState) {
			case 2:
				result = Camera.Parameters.FLASH_MODE_AUTO;
				break;
			case 0:
				result = Camera.Parameters.FLASH_MODE_OFF;
				break;
			case 1:
				if ((usedFlag == 1) || (usedFlag == 2))
					result = Camera.Parameters.FLASH_MODE_ON;
				else if (usedFlag == 0)
					result = Camera.Parameters.FLASH_MODE_TORCH;
			}
			return result;

		}
	}
    
	public class PictureConfig {
		/**
		 * Returns false without changes when the format is already set or not listed.
		 */
		boolean setPictureFormat(Camera.Parameters parameters, int format) {
			if ((parameters.getPictureFormat() == format)
					|| (!parameters.getSupportedPictureFormats().contains(Integer.valueOf(format))))
				return false;

			parameters.setPictureFormat(format);
			return true;
		}

		/**
		 * When the current size is below 500 in either dimension, it picks the largest supported
		 * size inside maxWidth by maxHeight. It applies that size unless it equals the current
		 * one.
		 */
		void setPictureSize(Camera.Parameters parameters, int maxWidth, int maxHeight) {
			Camera.Size currentSize = parameters.getPictureSize();

			// keep the current size when it is already large enough
			if ((currentSize != null) && (currentSize.width >= 500) && (currentSize.height >= 500))
				return;

			Integer wNew = null;
			Integer hNew = null;
			
			for (Camera.Size size : parameters.getSupportedPictureSizes())
				if ((size.height <= maxHeight) && (size.width <= maxWidth))
					if ((wNew == null) || ((wNew < size.width) && (hNew < size.height))) {
						wNew = size.width;
						hNew = size.height;
					}

			if ((wNew == null) || ((currentSize != null) && (wNew == currentSize.width) && (hNew == currentSize.height)))
				return;

			parameters.setPictureSize(wNew, hNew);
		}
	}

	public class RecorderFactory {
		@SuppressWarnings("deprecation")
		public MediaRecorder createRecorder() {
			MediaRecorder recorder = new MediaRecorder();
			recorder.setCamera(camera);
			return recorder;
		}
	}
	
	public class ShutterControl {
		@SuppressWarnings("deprecation")
		public void takePicture(Camera.ShutterCallback shutterCallback, Camera.PictureCallback rawCallback,
				Camera.PictureCallback jpegCallback) {
			camera.takePicture(shutterCallback, rawCallback, jpegCallback);
		}
	}

	public enum CaptureMode {
		None, Photo, Video
	}

}
