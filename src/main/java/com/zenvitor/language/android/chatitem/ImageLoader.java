/*
 * Base for loaders that fetch an image by URL through a helper and show it in an ImageView held
 * only weakly, so the loader does not keep a discarded view alive. Subclasses supply display
 * options and optionally a placeholder resource. Each load first shows the placeholder, then asks
 * the helper to fetch with this object as listener, so completion and failure come back here.
 * After a failure, unforced loads are skipped for a timeout window.
 */
package com.zenvitor.language.android.chatitem;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.assist.ViewScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.zenvitor.language.android.help_classes.ImageLoaderHelper;
import com.zenvitor.language.android.help_classes.ViewLoadingInfo;

import java.lang.ref.WeakReference;
import java.util.concurrent.TimeUnit;

public abstract class ImageLoader implements ImageLoadingListener {
	/**
	 * Five seconds in nanoseconds, to compare against System.nanoTime for the retry window.
	 */
	private static final long TIMEOUT_NANOS = TimeUnit.NANOSECONDS.convert(5, TimeUnit.SECONDS);
	private WeakReference<ImageView> imageRef = new WeakReference<ImageView>(null);
	// After a failed load, unforced loads are skipped until this time has passed
	private long nextLoadTime = 0;

	abstract DisplayImageOptions getOptions();

	@Override
	public void onLoadingStarted(String imageUri, View view) {
	}

	int getPlaceholderRes() {
		return 0;
	}

	@Override
	public void onLoadingCancelled(String imageUri, View view) {
	}

	public void clearView(ImageView view) {
		ImageView imageView = imageRef.get();
		// Unbinds only when the given view is the one this loader holds; clearing any other view
		// leaves the binding alone.
		if (imageView != null && imageView.equals(view))
			imageRef = new WeakReference<ImageView>(null);
	}

	public void setView(ImageView view) {
		imageRef = new WeakReference<ImageView>(view);
	}

	public long getTimeout() {
		return TIMEOUT_NANOS;
	}

	/**
	 * True from the first failure on, because no method here sets nextLoadTime back to zero.
	 */
	boolean isPending() {
		return nextLoadTime > 0;
	}

	@Override
	public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
		// showBitmap ignores a null bitmap, so the view keeps whatever it already shows, such as
		// the placeholder.
		showBitmap((Bitmap) null);
		// Example: a failure at time t blocks unforced loads until t plus 5 seconds.
		nextLoadTime = System.nanoTime() + getTimeout();
	}

	private void showBitmap(Bitmap bitmap) {
		ImageView imageView = imageRef.get();
		if (imageView != null) {
			if (bitmap != null)
				imageView.setImageBitmap(bitmap);
		}
	}

	private void showResource(int res) {
		ImageView imageView = imageRef.get();
		if (imageView != null)
			imageView.setImageResource(res);
	}

	@Override
	public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
		// Draws into whichever view is bound when loading completes, not into the view argument.
		showBitmap(loadedImage);
	}

	public void loadForced(String url, boolean reset) {
		loadImage(url, -1, -1, reset);
	}

	public void load(String url) {
		loadImage(url, -1, -1, false);
	}

	public void loadSized(String url, int width, int height) {
		loadImage(url, width, height, false);
	}

	public void loadImage(String url, int width, int height, boolean reset) {
		int res = getPlaceholderRes();
		// The placeholder is shown even when the load is then skipped for a null URL or for the
		// retry window.
		if (res > 0)
			showResource(res);
		if (url == null)
			return;
		// reset bypasses the window; the comparison is inclusive, so a load at exactly
		// nextLoadTime is still skipped.
		if (!reset && nextLoadTime != 0 && System.nanoTime() <= nextLoadTime)
			return;

		ImageView view = imageRef.get();
		// An explicit width wins and works without a bound view; otherwise a view is required and
		// its current layout size is used, which is 0 before layout.
		if (width > 0)
			fetchInto(view, url, width, height, getOptions(), this);
		else if (view != null)
			fetchInto(view, url, view.getWidth(), view.getHeight(), getOptions(), this);
	}

	private void fetchInto(ImageView view, String url, int width, int height, DisplayImageOptions options,
			ImageLoadingListener listener) {
		ImageSize size = new ImageSize(width, height);
		ViewScaleType scaleType = ViewScaleType.CROP;
		// The request is keyed by the view's hash, or by this loader's hash when no view is bound,
		// and always asks for crop scaling.
		ImageLoaderHelper.loadUrlWithListener(url,
				new ViewLoadingInfo(view == null ? hashCode() : view.hashCode(), url, size,
						scaleType), options, listener);
	}

}
