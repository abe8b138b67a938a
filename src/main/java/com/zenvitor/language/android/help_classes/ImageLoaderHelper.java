package com.zenvitor.language.android.help_classes;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.ImageView;

import com.b.a.b.a.d;
import com.b.a.b.a.e;
import com.b.a.b.a.g;
import com.b.a.b.c.b;
import com.zenvitor.language.android.R;

import java.io.File;
import java.util.Locale;

public class ImageLoaderHelper {

    /**
     * Hands the configuration built here to the object from com.b.a.b.d_2.a(), which every helper
     * below also uses. The disk cache directory comes from StoragePaths.getUilCachePath().
     */
    public static void initImageLoader(Context context) {
        com.b.a.b.c_2 defaultOptions = new com.b.a.b.c_2.a_2()
                .c(true)
                .b(true)
				.d(true)
				.a(d.IN_SAMPLE_POWER_OF_2)
				.a(new b())
				.a();
				
        com.b.a.b.e_2 config = new com.b.a.b.e_2.a_2(context)
                .a(defaultOptions)
				.a(8)
				.b(25)
				.a(new com.b.a.a.a.a.b(new File(StoragePaths.getUilCachePath()), 604800L))
				.a(g.LIFO)
				.a();
        com.b.a.b.d_2 imageLoader = com.b.a.b.d_2.a();
        imageLoader.a(config);
    }

	public static void displayFile(File file, ImageView imageView) {
		displayFileSized(file, imageView, 0, 0);
	}

	public static void displayFileSized(File file, ImageView imageView, int width, int height) {
		displayUrlSized(fileToUri(file), imageView, width, height);
	}

	/**
	 * Passes an empty URL. fileToUri also yields one for a missing file, so displayFile on such a
	 * file ends the same way.
	 */
	public static void resetImage(ImageView imageView) {
		displayUrl("", imageView);
	}

	public static void displayUrl(String url, ImageView imageView) {
		displayUrlSized(url, imageView, 0, 0);
	}

	/**
	 * A size is passed only when both width and height are positive, otherwise null;
	 * loadBitmapSized follows the same rule.
	 */
	private static void displayUrlSized(String url, ImageView imageView, int width, int height) {
        e targetSize = width > 0 && height > 0 ? new e(width, height) : null;
        com.b.a.b.d_2 imageLoader = com.b.a.b.d_2.a();
		imageLoader.a(url, imageView, targetSize);
	}

	public static void displayUrlWithOptions(String url, ImageView imageView, com.b.a.b.c_2 options) {
        com.b.a.b.d_2 imageLoader = com.b.a.b.d_2.a();
        imageLoader.a(url, imageView, options);
    }

	public static void loadUrlWithListener(String url, com.b.a.b.e.a_2 imageAware, com.b.a.b.c_2 options, com.b.a.b.f.a_2 listener) {
		com.b.a.b.d_2 imageLoader = com.b.a.b.d_2.a();
		imageLoader.a(url, imageAware, options, null, listener, null);
	}

	/**
	 * The URI string is decoded first, so percent-escapes reach the loader as literal characters.
	 */
	public static Bitmap loadUriBitmap(Uri uri) {
		return loadBitmap(Uri.decode(uri.toString()));
	}

	public static Bitmap loadFileBitmap(File file) {
		return loadFileBitmapSized(file, 0, 0);
	}

	public static Bitmap loadFileBitmapSized(File file, int width, int height) {
		return loadBitmapSized(fileToUri(file), width, height);
	}

	public static void setResourceImage(ImageView imageView, int resourceId) {
		imageView.setImageResource(resourceId);
	}

	/**
	 * tintColor is a color resource id. Null clears any earlier filter, which matters when an
	 * ImageView is reused.
	 */
	public static void setTintedResourceImage(ImageView imageView, int resourceId, Integer tintColor) {
		if (tintColor == null)
			imageView.clearColorFilter();
		else
			imageView.setColorFilter(ProgramAccess.getColor(tintColor));
		imageView.setImageResource(resourceId);
	}

	/**
	 * One placeholder drawable fills all three builder slots.
	 */
	public static void displayWithPlaceholder(String url, ImageView itemImage) {
		com.b.a.b.c_2 options = new com.b.a.b.c_2.a_2()
				.a(R.drawable.ic_wallet_placeholder)
				.b(R.drawable.ic_wallet_placeholder)
				.c(R.drawable.ic_wallet_placeholder)
				.a();
		displayUrlWithOptions(url, itemImage, options);
	}

	public static Bitmap loadResourceBitmap(int resourceId) {
		return loadResourceBitmapSized(resourceId, 0, 0);
	}

	public static Bitmap loadResourceBitmapSized(int resourceId, int width, int height) {
		return loadBitmapSized(resourceToUri(resourceId), width, height);
	}

	private static Bitmap loadBitmap(String url) {
		return loadBitmapSized(url, 0, 0);
	}

    private static Bitmap loadBitmapSized(String url, int width, int height) {
		e targetSize = width > 0 && height > 0 ? new e(width, height) : null;
		com.b.a.b.d_2 imageLoader = com.b.a.b.d_2.a();
		return imageLoader.a(url, targetSize);
	}

	public static void preloadImage(String imageUrl) {
		com.b.a.b.d_2 imageLoader = com.b.a.b.d_2.a();
		// The cast selects which overload of a(...) receives the null.
		imageLoader.a(imageUrl, (com.b.a.b.f.a_2) null);
	}

	public static void loadImage(String imageUrl, com.b.a.b.c_2 options, com.b.a.b.f.a_2 listener) {
		com.b.a.b.d_2 imageLoader = com.b.a.b.d_2.a();
		imageLoader.a(imageUrl, options, listener);
	}

	/**
	 * Returns an empty string for a null or nonexistent file. The file URI is decoded, as in
	 * loadUriBitmap.
	 */
	private static String fileToUri(File file) {
		return file != null  && file.exists() ? Uri.decode(Uri.fromFile(file).toString()) : "";
	}

    private static String resourceToUri(int imageResourceId) {
        return String.format(Locale.ENGLISH, "drawable://%d", imageResourceId);
    }
}
