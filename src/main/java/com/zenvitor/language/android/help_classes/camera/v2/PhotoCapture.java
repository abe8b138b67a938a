/*
 * Takes one still picture through the controller held by a CameraPreview and writes it as a JPEG
 * to a chosen path. takePhoto marks Photo mode, commits flash, auto focus, JPEG format and picture
 * size, and triggers the shutter. When the JPEG arrives, the mode is reset, the camera restarted,
 * and the bytes downsampled, rotated and saved. setOutput must be called first, since the target
 * size and path are read during capture and save. The save result goes to the PhotoCallback.
 */
package com.zenvitor.language.android.help_classes.camera.v2;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.hardware.Camera;

import com.zenvitor.language.android.help_classes.AppLogger;
import com.zenvitor.language.android.help_classes.Size;

import java.io.File;
import java.io.FileOutputStream;

public class PhotoCapture {
	private int rotation;
	private boolean capturing;
	private Size targetSize;
	private String outputPath;
	private PhotoCallback callback;
	private CameraController controller;
	private final CameraPreview preview;

	public PhotoCapture(CameraPreview preview) {
		this.preview = preview;
	}

	public void setOutput(Size targetSize, String outputPath, PhotoCallback callback) {
		this.targetSize = targetSize;
		this.outputPath = outputPath;
		this.callback = callback;
	}

	@SuppressWarnings("deprecation")
	public boolean takePhoto(int flashState) {
		if (capturing)
			return false;

		controller = preview.getController();
		if (controller == null || !controller.isPreviewing() || controller.isCapturing())
			return false;

		controller.setMode(CameraController.CaptureMode.Photo);
		capturing = true;
		// Read now, because the controller reference is dropped before the JPEG is saved.
		rotation = controller.getPhotoRotation();

		Camera.Parameters parameters = controller.getParameters();

		// Passes usedFlag 1, so flash state 1 becomes FLASH_MODE_ON rather than torch.
		controller.getFlashControl().applyFlashForVideo(parameters, flashState);
		controller.getFocusControl().setFocusMode(parameters, Camera.Parameters.FOCUS_MODE_AUTO);
		controller.getPictureConfig().setPictureFormat(parameters, ImageFormat.JPEG);
		controller.getPictureConfig().setPictureSize(parameters, targetSize.getWidth(), targetSize.getHeight());

		controller.setParameters(parameters);
		try {
		controller.getShutter().takePicture(
				new Camera.ShutterCallback() {

					@Override
					public void onShutter() {
					}
				}, null,
				new Camera.PictureCallback() {

					@Override
					public void onPictureTaken(byte[] data, Camera camera) {
						capturing = false;
						controller.setMode(CameraController.CaptureMode.None);
						controller = null;

						// Restart closes and reopens the camera so the preview runs again; saving
						// then happens on this same callback.
						preview.restart();
						saveJpeg(data);
					}
				});
		} catch (RuntimeException e) {
			// A synchronous failure rolls the state back so a later takePhoto is not blocked, then
			// the exception is rethrown.
			capturing = false;
			controller.setMode(CameraController.CaptureMode.None);
			controller = null;
			throw e;
		}
		// the result is always false, the outcome is reported through the callback
		return false;
	}

	private void saveJpeg(byte[] jpeg) {
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			// The first decode only reads dimensions. These feed the sample size for the full
			// decode, which keeps memory use bounded.
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length, options);
			options.inSampleSize = computeSampleSize(options, targetSize.getWidth(), targetSize.getHeight());
			options.inJustDecodeBounds = false;

			Bitmap bitmap = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length, options);
			if (rotation != 0) {
				bitmap = rotateBitmap(bitmap, rotation, true);
			}

			File outputFile = new File(outputPath);
			// Any old file is replaced. On any failure the partial output is deleted and onFailure
			// is called instead of onSaved.
			if (outputFile.exists()) {
				outputFile.delete();
			}

			outputFile.createNewFile();

			FileOutputStream outputStream = new FileOutputStream(outputPath);
			try {
				bitmap.compress(Bitmap.CompressFormat.JPEG, 90, outputStream);
			} finally {
				outputStream.close();
			}

			if (callback != null) {
				callback.onSaved(outputFile, outputPath);
			}
		} catch (Exception e) {
			AppLogger.logThrowable(e);
			File file = new File(outputPath);
			if (file.exists()) {
				file.delete();
			}
			if (callback != null) {
				callback.onFailure();
			}
		}
	}

	/**
	 * Returns 1 when the image already fits. Otherwise it divides the longer side by its target
	 * and rounds: a 4000x3000 image with a 1280x720 target gives round(3.125) = 3.
	 */
	private static int computeSampleSize(BitmapFactory.Options options, int w, int h) {
		int height = options.outHeight;
		int width = options.outWidth;
		if ((height <= h) && (width <= w)) {
			return 1;
		}
		if (width < height) {
			return Math.round((float) height / h);
		}
		return Math.round((float) width / w);

	}

	private static Bitmap rotateBitmap(Bitmap source, int rotate, boolean recycle) {
		if ((source != null) && (rotate != 0)) {
			Matrix matrix = new Matrix();
			matrix.postRotate(rotate);

			Bitmap rotatedBitmap = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
			if (recycle) {
				source.recycle();
			}

			return rotatedBitmap;
		}
		return source;
	}

	public interface PhotoCallback {
		void onSaved(File file, String outputPath);

		void onFailure();
	}

}
