package com.zenvitor.android.common.help_classes;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;

import com.zenvitor.android.common.logging.AppLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * Decoding, scaling, tinting and saving of bitmaps. Scaling keeps the aspect ratio and fits the
 * image inside the given box; the source bitmap is never recycled here.
 */
public class BitmapUtils {

	/**
	 * Decodes a resource sub-sampled by a power of two so it is not much larger than the box.
	 */
	public static Bitmap decodeResource(Resources res, int resId, int reqWidth, int reqHeight) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(res, resId, options);
		options.inSampleSize = sampleSize(options.outWidth, options.outHeight, reqWidth, reqHeight);
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeResource(res, resId, options);
	}

	/** The app's resource, decoded and scaled to the given width. */
	public static Bitmap fromResource(int resId, int width) {
		Bitmap bitmap = decodeResource(AppUtils.getResources(), resId, width, Integer.MAX_VALUE);
		if (bitmap == null || bitmap.getWidth() == width || bitmap.getWidth() == 0)
			return bitmap;
		int height = Math.max(1, Math.round(bitmap.getHeight() * (width / (float) bitmap.getWidth())));
		Bitmap scaled = Bitmap.createScaledBitmap(bitmap, width, height, true);
		if (scaled != bitmap)
			bitmap.recycle();
		return scaled;
	}

	public static Bitmap decodeSizedResource(int resId, int width) {
		return fromResource(resId, width);
	}

	private static int sampleSize(int width, int height, int reqWidth, int reqHeight) {
		int sample = 1;
		if (reqWidth <= 0 || reqHeight <= 0)
			return sample;
		while (width / (sample * 2) >= reqWidth && height / (sample * 2) >= reqHeight)
			sample *= 2;
		return sample;
	}

	/**
	 * Fits the bitmap inside maxWidth x maxHeight keeping its aspect ratio. A bitmap that already
	 * has that size comes back as the same object.
	 */
	public static Bitmap scaleBitmap(Bitmap bitmap, int maxWidth, int maxHeight) {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		float ratio = Math.min(maxWidth / (float) width, maxHeight / (float) height);
		int newWidth = Math.max(1, Math.round(width * ratio));
		int newHeight = Math.max(1, Math.round(height * ratio));
		if (newWidth == width && newHeight == height)
			return bitmap;
		return Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, true);
	}

	public static Bitmap scale(Bitmap bitmap, int maxWidth, int maxHeight) {
		return scaleBitmap(bitmap, maxWidth, maxHeight);
	}

	public static Bitmap resize(Bitmap bitmap, int maxWidth, int maxHeight) {
		return scaleBitmap(bitmap, maxWidth, maxHeight);
	}

	/**
	 * A copy where every opaque pixel takes color, drawn with the given alpha (0-255).
	 */
	public static Bitmap tintBitmap(int color, int alpha, Bitmap source) {
		Bitmap result = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
		paint.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
		paint.setAlpha(alpha);
		new Canvas(result).drawBitmap(source, 0, 0, paint);
		return result;
	}

	/** A copy drawn with the given alpha (0-255) and its own colours. */
	public static Bitmap tintBitmap(int alpha, Bitmap source) {
		Bitmap result = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
		paint.setAlpha(alpha);
		new Canvas(result).drawBitmap(source, 0, 0, paint);
		return result;
	}

	public static Bitmap tint(int color, int alpha, Bitmap source) {
		return tintBitmap(color, alpha, source);
	}

	public static Bitmap withAlpha(int color, int alpha, Bitmap source) {
		return tintBitmap(color, alpha, source);
	}

	public static Bitmap toGrayscale(Bitmap source) {
		Bitmap result = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
		ColorMatrix matrix = new ColorMatrix();
		matrix.setSaturation(0);
		Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
		paint.setColorFilter(new ColorMatrixColorFilter(matrix));
		new Canvas(result).drawBitmap(source, 0, 0, paint);
		return result;
	}

	/**
	 * Writes the bitmap to target, creating its folder; returns target, or null when writing
	 * failed (the error is logged).
	 */
	public static File saveBitmap(File target, Bitmap bitmap, Bitmap.CompressFormat format, int quality) {
		OutputStream out = null;
		try {
			File dir = target.getParentFile();
			if (dir != null && !dir.exists())
				dir.mkdirs();
			out = new FileOutputStream(target);
			if (!bitmap.compress(format, quality, out))
				return null;
			out.flush();
			return target;
		} catch (Exception e) {
			AppLog.logError(e);
			return null;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (Exception ignore) {
				}
			}
		}
	}

	public static File saveBitmap(File target, Bitmap bitmap, int quality) {
		return saveBitmap(target, bitmap, Bitmap.CompressFormat.JPEG, quality);
	}

	public static File save(File target, Bitmap bitmap, Bitmap.CompressFormat format, int quality) {
		return saveBitmap(target, bitmap, format, quality);
	}

	public static File save(File target, Bitmap bitmap, int quality) {
		return saveBitmap(target, bitmap, Bitmap.CompressFormat.JPEG, quality);
	}

	public static File saveJpeg(File target, Bitmap bitmap, int quality) {
		return saveBitmap(target, bitmap, Bitmap.CompressFormat.JPEG, quality);
	}

	/** The file name extension, with its dot, that matches the format. */
	public static String getFormatExtension(Bitmap.CompressFormat format) {
		if (format == Bitmap.CompressFormat.PNG)
			return ".png";
		if (format == Bitmap.CompressFormat.WEBP)
			return ".webp";
		return ".jpg";
	}

	/**
	 * The image size read from the file header, without decoding the pixels; 0 x 0 when the file
	 * cannot be read as an image.
	 */
	public static Rect getImageBounds(File file) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(file.getAbsolutePath(), options);
		return new Rect(0, 0, Math.max(0, options.outWidth), Math.max(0, options.outHeight));
	}

	public static Rect getBounds(File file) {
		return getImageBounds(file);
	}
}
