/*
 * Embeds a SurfaceView in a FrameLayout and opens, sizes and closes the camera as that surface and
 * its container come and go. Camera ids are indexed by facing at construction. Opening builds a
 * CameraController, sets the display orientation, then sizes the surface for the scale mode and
 * starts the preview. Surface callbacks and the lifecycle methods both funnel into openCamera and
 * closeCamera, and a camera or scale change restarts the camera. While the controller is
 * capturing, relayouts, scale changes and camera switches are ignored.
 */
package com.zenvitor.language.android.help_classes.camera.v2;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.hardware.Camera;
import android.util.SparseArray;
import android.view.Display;
import android.view.Gravity;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.zenvitor.language.android.help_classes.AppLogger;

@SuppressWarnings("deprecation")
public class CameraPreview {
	private int viewHeight;
	private int viewWidth;
	private SurfaceView surfaceView;
	private SurfaceHolder surfaceHolder;
	/**
	 * Defaults to 0 until a front or back camera is selected.
	 */
	private int cameraIndex;
	private FrameLayout container;
	private ScaleMode scaleMode;
	private final Context context;
	/**
	 * Keyed by CAMERA_FACING_BACK or CAMERA_FACING_FRONT. append falls back to put for an existing
	 * key, so when several cameras share a facing, the last one listed is kept.
	 */
	private final SparseArray<Integer> cameraIdsByFacing;
	private CameraStateListener stateListener;
	private CameraController controller;

	public CameraPreview(Context context) {
		this.context = context;
		scaleMode = ScaleMode.CenterInside;
		cameraIdsByFacing = new SparseArray<Integer>();
		int cnt = Camera.getNumberOfCameras();
		for (int i = 0; i < cnt; i++) {
			Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
			Camera.getCameraInfo(i, cameraInfo);
			if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT)
				cameraIdsByFacing.append(Camera.CameraInfo.CAMERA_FACING_FRONT, i);
			else if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK)
				cameraIdsByFacing.append(Camera.CameraInfo.CAMERA_FACING_BACK, i);
		}
	}

	public void setStateListener(CameraStateListener listener) {
		this.stateListener = listener;
	}
	
	public CameraController getController() {
		return controller;
	}

    public void attachToContainer(FrameLayout layout) {
		container = layout;
		surfaceView = new SurfaceView(container.getContext());
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.CENTER;
		container.addView(surfaceView, params);

		// The container may not be laid out yet and report 0 sizes. updatePreviewLayout waits
		// until the layout listener below records a non-zero size.
		viewHeight = container.getHeight();
		viewWidth = container.getWidth();
		surfaceHolder = surfaceView.getHolder();
		surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

		container.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {

					@Override
					public void onGlobalLayout() {
						if ((controller != null && controller.isCapturing()))
							return;
						if ((container.getWidth() != viewWidth)
								|| (container.getHeight() != viewHeight)) {
							viewWidth = container.getWidth();
							viewHeight = container.getHeight();
							updatePreviewLayout();
						}
					}
				});

		surfaceHolder.addCallback(new SurfaceHolder.Callback() {

			@Override
			public void surfaceCreated(SurfaceHolder holder) {
				openCamera();
			}

			@Override
			public void surfaceChanged(SurfaceHolder holder, int format,
					int width, int height) {
				if ((controller != null && controller.isCapturing()))
					return;
				updatePreviewLayout();
			}

			@Override
			public void surfaceDestroyed(SurfaceHolder holder) {
				closeCamera();
			}
		});
	}

	public boolean hasCamera() {
		return getCameraCount() > 0;
	}

	public Integer getFirstCameraId() {
		// Values are ordered by facing key, and back (0) sorts before front (1), so this yields
		// the back camera when one exists.
		return cameraIdsByFacing.valueAt(0);
	}

	public boolean hasFacing(int facing) {
		return cameraIdsByFacing.get(facing) != null;
	}

	public int getCameraCount() {
		return cameraIdsByFacing.size();
	}

	public void setScaleMode(ScaleMode mode) {
		if ((controller != null && controller.isCapturing()))
			return;

		if (scaleMode != mode) {
			scaleMode = mode;
			restart();
		}
	}

	public void selectFrontCamera() {
		if ((controller != null && controller.isCapturing()))
			return;

		Integer id = cameraIdsByFacing.get(Camera.CameraInfo.CAMERA_FACING_FRONT);
		if (id != null) {
			cameraIndex = id;
			restart();
		}
	}

	public void selectBackCamera() {
		if ((controller != null && controller.isCapturing()))
			return;

		Integer id = cameraIdsByFacing.get(Camera.CameraInfo.CAMERA_FACING_BACK);
		if (id != null) {
			cameraIndex = id;
			restart();
		}
	}

	public void toggleCamera() {
		// If the current index is not the back camera, including when no back camera exists, it
		// falls to selectBackCamera, which does nothing without one.
		if (Integer.valueOf(cameraIndex).equals(cameraIdsByFacing.get(Camera.CameraInfo.CAMERA_FACING_BACK)))
			selectFrontCamera();
		else
			selectBackCamera();
	}

	public void onResume() {
		openCamera();
	}

	public void onPause() {
		closeCamera();
	}

	public void restart() {
		closeCamera();
		openCamera();
	}

	/**
	 * Release stops the preview first, which reports state 2 while the controller is still set.
	 * State 1 then reports with a null controller.
	 */
	private void closeCamera() {
		if (controller != null) {
			controller.release();
			controller = null;
			notifyState(1);
		}
	}

	private void openCamera() {
		// Opening needs a created surface. Until then the call returns and surfaceCreated opens
		// the camera later, which is why onResume may call this early.
		if (surfaceView == null || surfaceHolder.isCreating()
				|| surfaceHolder.getSurface() == null)
			return;

		if (controller == null) {
			Camera camera = Camera.open(cameraIndex);
			if (camera != null) {
				Camera.CameraInfo openedInfo = new Camera.CameraInfo();
				Camera.getCameraInfo(cameraIndex, openedInfo);
				controller = new CameraController(camera, cameraIndex, openedInfo.facing, surfaceHolder.getSurface());
				controller.setListener(new CameraController.ControllerListener() {

					@Override
					public void onPreviewChanged(boolean isPreviewing) {
						notifyState(2);
					}

					@Override
					public void onModeChanged(CameraController.CaptureMode mode) {
						notifyState(3);
					}
				});
				// The listener is attached before the first notice so later preview and mode
				// changes are forwarded. The orientation is set before updatePreviewLayout starts
				// the preview.
				notifyState(1);
				updateDisplayOrientation();
			}
		}
		// Runs even when a controller already exists, so repeated calls just resize and restart
		// the preview.
		updatePreviewLayout();
	}

	private void updatePreviewLayout() {
		if (controller == null || controller.isCapturing()
				|| surfaceView == null || viewWidth == 0 || viewHeight == 0)
			return;

		// The preview is stopped while the surface is resized, then restarted below.
		controller.stopPreview();
		Camera.Size previewSize = controller.getParameters().getPreviewSize();
		RectF viewRect = new RectF();
		RectF previewRect = new RectF();

		viewRect.set(0.0f, 0.0f, viewWidth, viewHeight);
		// Preview sizes are reported in landscape terms, so in portrait the width and height are
		// swapped before scaling.
		if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			previewRect.set(0.0f, 0.0f, previewSize.width, previewSize.height);
		} else {
			previewRect.set(0.0f, 0.0f, previewSize.height, previewSize.width);
		}

		Matrix matrix = new Matrix();
		// CenterInside fits the preview inside the view. CenterCrop maps the view into the preview
		// and inverts, so the preview grows to cover the view. For a 1000x1000 view and a 640x480
		// preview in portrait (480x640), CenterInside gives 750x1000 and CenterCrop about
		// 1000x1333. The centered gravity set in attachToContainer positions the surface.
		if (scaleMode == ScaleMode.CenterInside) {
			matrix.setRectToRect(previewRect, viewRect, Matrix.ScaleToFit.START);
		} else {
			matrix.setRectToRect(viewRect, previewRect, Matrix.ScaleToFit.START);
			matrix.invert(matrix);
		}
		matrix.mapRect(previewRect);

		ViewGroup.LayoutParams layoutParams = surfaceView.getLayoutParams();
		layoutParams.height = (int) previewRect.bottom;
		layoutParams.width = (int) previewRect.right;
		surfaceView.requestLayout();

		try {
			controller.startPreview(surfaceHolder);
		} catch (Exception e) {
			AppLogger.logThrowable(e);
		}
	}

	@SuppressLint("NewApi")
	private void updateDisplayOrientation() {
		if (controller == null)
			return;

		Camera.CameraInfo info = controller.getCameraInfo();
		WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Display display = windowManager.getDefaultDisplay();

		int rotation = display.getRotation();
		int degrees = 0;
		switch (rotation) {
		case Surface.ROTATION_0:
			degrees = 0;
			break;
		case Surface.ROTATION_90:
			degrees = 90;
			break;
		case Surface.ROTATION_180:
			degrees = 180;
			break;
		case Surface.ROTATION_270:
			degrees = 270;
			break;
		}

		// The back camera subtracts the screen rotation from the sensor orientation; the front
		// camera adds it, then mirrors. A back sensor at 90 with the display at 90 gives 0. A
		// front sensor at 270 with the display at 0 gives 270, mirrored to 90.
		int result = 0;
		if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
			result = (info.orientation - degrees + 360) % 360;
		} else if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
			result = (info.orientation + degrees) % 360;
			result = (360 - result) % 360;
		}
		controller.setDisplayOrientation(result);
	}

	private void notifyState(int state) {
		// Passes the current controller, which is null after a close.
		if (stateListener != null)
			stateListener.onStateChanged(state, controller);
	}

	public enum ScaleMode {
		CenterInside, CenterCrop
	}
	
	public interface CameraStateListener {
		// state: 1 camera opened or released, 2 preview state changed, 3 capture mode changed
		void onStateChanged(int State, CameraController controller);
	}
}
