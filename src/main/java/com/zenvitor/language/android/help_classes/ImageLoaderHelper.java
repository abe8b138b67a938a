/*
 * Wraps Universal Image Loader so callers can show or fetch images by file, URL or drawable
 * resource. initImageLoader must run first, since every other method goes through
 * ImageLoader.getInstance(). The display methods load asynchronously into an ImageView or
 * ImageAware, while the loadBitmap methods block until they have the result. Files and resources
 * are first turned into URI strings. A width and height that are both above zero become a target
 * size; otherwise the loader picks the size.
 */
package com.zenvitor.language.android.help_classes;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.ImageView;

import com.nostra13.universalimageloader.cache.disc.impl.LimitedAgeDiskCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.zenvitor.language.android.R;

import java.io.File;
import java.util.Locale;

public class ImageLoaderHelper {

    /**
     * Hands the configuration built here to ImageLoader.getInstance(), which every helper
     * below also uses. The disk cache directory comes from StoragePaths.getUilCachePath().
     */
    public static void initImageLoader(Context context) {
        // Defaults for every display call made without its own options: bitmaps are kept in the
        // memory and disk caches, EXIF orientation is honored, and decoding subsamples by powers
        // of two.
        DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
				.considerExifParams(true)
				.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
				.displayer(new SimpleBitmapDisplayer())
				.build();
				
        // Eight loader threads and a memory cache of 25% of the app's available memory. Disk
        // entries expire after 604800 seconds, which is 7 days. LIFO queueing makes the most
        // recently requested images load first.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                .defaultDisplayImageOptions(defaultOptions)
				.threadPoolSize(8)
				.memoryCacheSizePercentage(25)
				.diskCache(new LimitedAgeDiskCache(new File(StoragePaths.getUilCachePath()), 604800L))
				.tasksProcessingOrder(QueueProcessingType.LIFO)
				.build();
        ImageLoader imageLoader = ImageLoader.getInstance();
        imageLoader.init(config);
    }

	public static void displayFile(File file, ImageView imageView) {
		displayFileSized(file, imageView, 0, 0);
	}

	public static void displayFileSized(File file, ImageView imageView, int width, int height) {
		displayUrlSized(fileToUri(file), imageView, width, height);
	}

	public static void resetImage(ImageView imageView) {
		// Uses the empty string as the URI, the same value fileToUri returns for a missing file.
		displayUrl("", imageView);
	}

	public static void displayUrl(String url, ImageView imageView) {
		displayUrlSized(url, imageView, 0, 0);
	}

	private static void displayUrlSized(String url, ImageView imageView, int width, int height) {
        // Both dimensions must be positive to set a size; 0x0 from the overloads above, or 200x0,
        // passes null.
        ImageSize targetSize = width > 0 && height > 0 ? new ImageSize(width, height) : null;
        ImageLoader imageLoader = ImageLoader.getInstance();
		imageLoader.displayImage(url, imageView, targetSize);
	}

	public static void displayUrlWithOptions(String url, ImageView imageView, DisplayImageOptions options) {
        ImageLoader imageLoader = ImageLoader.getInstance();
        imageLoader.displayImage(url, imageView, options);
    }

	public static void loadUrlWithListener(String url, ImageAware imageAware, DisplayImageOptions options, ImageLoadingListener listener) {
		ImageLoader imageLoader = ImageLoader.getInstance();
		// The two nulls are the target size and the progress listener, so the loader takes the
		// size from the ImageAware.
		imageLoader.displayImage(url, imageAware, options, null, listener, null);
	}

	public static Bitmap loadUriBitmap(Uri uri) {
		// The URI string is percent-decoded before loading, just as fileToUri decodes file URIs.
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

	public static void setTintedResourceImage(ImageView imageView, int resourceId, Integer tintColor) {
		// A null tint clears any filter left from earlier use of the view; otherwise the color
		// comes from ProgramAccess.getColor.
		if (tintColor == null)
			imageView.clearColorFilter();
		else
			imageView.setColorFilter(ProgramAccess.getColor(tintColor));
		imageView.setImageResource(resourceId);
	}

	public static void displayWithPlaceholder(String url, ImageView itemImage) {
		// The same placeholder covers all three states: while loading, for an empty URI and on
		// failure.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.ic_wallet_placeholder)
				.showImageForEmptyUri(R.drawable.ic_wallet_placeholder)
				.showImageOnFail(R.drawable.ic_wallet_placeholder)
				.build();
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
		ImageSize targetSize = width > 0 && height > 0 ? new ImageSize(width, height) : null;
		ImageLoader imageLoader = ImageLoader.getInstance();
		// loadImageSync blocks the calling thread until the bitmap is decoded, so every
		// bitmap-returning method here belongs off the main thread.
		return imageLoader.loadImageSync(url, targetSize);
	}

	public static void preloadImage(String imageUrl) {
		ImageLoader imageLoader = ImageLoader.getInstance();
		// Loads with the default options and no listener, which only fills the memory and disk
		// caches.
		imageLoader.loadImage(imageUrl, null);
	}

	public static void loadImage(String imageUrl, DisplayImageOptions options, ImageLoadingListener listener) {
		ImageLoader imageLoader = ImageLoader.getInstance();
		imageLoader.loadImage(imageUrl, options, listener);
	}

	private static String fileToUri(File file) {
		// A null or missing file yields "", so display calls get an empty URI instead of a path
		// that cannot load.
		return file != null  && file.exists() ? Uri.decode(Uri.fromFile(file).toString()) : "";
	}

    private static String resourceToUri(int imageResourceId) {
        return String.format(Locale.ENGLISH, "drawable://%d", imageResourceId);
    }
}
