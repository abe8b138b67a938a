package com.zenvitor.language.android.help_classes.crop;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;

/**
 * Crops an image with the device's crop activity ("com.android.camera.action.CROP"). The result
 * comes back to onActivityResult with request code REQUEST_CROP; getOutput and getError read it.
 */
public class ImageCropper {
	public static final int REQUEST_CROP = 6709;
	private static final String EXTRA_ERROR = "error";

	private final Intent cropIntent;

	public ImageCropper(Uri source) {
		cropIntent = new Intent("com.android.camera.action.CROP");
		cropIntent.setDataAndType(source, "image/*");
		cropIntent.putExtra("crop", "true");
		cropIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
	}

	public ImageCropper setOutput(Uri output) {
		cropIntent.putExtra(MediaStore.EXTRA_OUTPUT, output);
		return this;
	}

	/**
	 * JPEG output, no face detection, and the picture is not returned inline.
	 */
	public ImageCropper withDefaults() {
		cropIntent.putExtra("outputFormat", "JPEG");
		cropIntent.putExtra("noFaceDetection", true);
		cropIntent.putExtra("return-data", false);
		return this;
	}

	/**
	 * Freeform lets the user pick any frame; otherwise the frame is square.
	 */
	public ImageCropper setFreeform(boolean freeform) {
		if (freeform) {
			cropIntent.removeExtra("aspectX");
			cropIntent.removeExtra("aspectY");
		} else {
			cropIntent.putExtra("aspectX", 1);
			cropIntent.putExtra("aspectY", 1);
		}
		return this;
	}

	public void start(Activity activity) {
		activity.startActivityForResult(cropIntent, REQUEST_CROP);
	}

	public void start(Fragment fragment) {
		fragment.startActivityForResult(cropIntent, REQUEST_CROP);
	}

	/**
	 * The cropped image: the output the crop was asked to write, or the data the activity returned.
	 */
	public static Uri getOutput(Intent result) {
		if (result == null)
			return null;
		Uri output = result.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		return output != null ? output : result.getData();
	}

	public static Throwable getError(Intent result) {
		Throwable error = result == null ? null : (Throwable) result.getSerializableExtra(EXTRA_ERROR);
		return error != null ? error : new IllegalStateException("The image could not be cropped");
	}
}
