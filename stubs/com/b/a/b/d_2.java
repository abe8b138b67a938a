// Stand-in for the image loader singleton of the obfuscated image-loading library com.b.a (not
// served on Maven Central). a() gives the loader, a(e_2) configures it; the other a(...)
// calls show an image uri (http(s)://, file://, content://, assets://, drawable://<id> or a plain
// path) in an ImageView or hand it to a listener, on a small thread pool, with a memory cache and
// the configured disk cache. Written from its callers in chatitem and help_classes.
package com.b.a.b;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.view.View;
import android.widget.ImageView;

import com.b.a.b.a.e;
import com.b.a.b.a.g;
import com.b.a.b.a.h;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class d_2 {
	private static volatile d_2 instance;

	private volatile e_2 config;
	private volatile ThreadPoolExecutor executor;
	private volatile LruCache<String, Bitmap> memoryCache;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	// target id -> key of the latest load for it; an older load that finishes is dropped
	private final Map<Integer, String> latestLoads = new HashMap<Integer, String>();

	public static d_2 a() {
		if (instance == null) {
			synchronized (d_2.class) {
				if (instance == null)
					instance = new d_2();
			}
		}
		return instance;
	}

	/**
	 * Configures the loader. A later call (a new Application in the same process, as in tests)
	 * replaces the configuration, the memory cache and the threads; loads already queued still end.
	 */
	public synchronized void a(e_2 configuration) {
		if (executor != null)
			executor.shutdown();
		config = configuration;
		LinkedBlockingDeque<Runnable> queue = configuration.processingOrder == g.LIFO
				? new LinkedBlockingDeque<Runnable>() {
					@Override
					public boolean offer(Runnable r) {
						return offerFirst(r);
					}
				}
				: new LinkedBlockingDeque<Runnable>();
		int threads = Math.max(1, configuration.threadPoolSize);
		executor = new ThreadPoolExecutor(threads, threads, 30L, TimeUnit.SECONDS, queue, new ThreadFactory() {
			@Override
			public Thread newThread(Runnable r) {
				Thread thread = new Thread(r, "image-loader");
				thread.setDaemon(true);
				thread.setPriority(Thread.NORM_PRIORITY - 2);
				return thread;
			}
		});
		executor.allowCoreThreadTimeOut(true);
		int cacheBytes = (int) Math.min(Integer.MAX_VALUE,
				Runtime.getRuntime().maxMemory() / 100L * configuration.memoryCachePercent);
		memoryCache = new LruCache<String, Bitmap>(cacheBytes) {
			@Override
			protected int sizeOf(String key, Bitmap value) {
				return value.getByteCount();
			}
		};
	}

	/** The disk cache of the configuration. */
	public com.b.a.a.a.a.b b() {
		return config().diskCache;
	}

	public void a(String uri, ImageView imageView, e targetSize) {
		a(uri, new ViewTarget(imageView), null, targetSize, null, null);
	}

	public void a(String uri, ImageView imageView, c_2 options) {
		a(uri, new ViewTarget(imageView), options, null, null, null);
	}

	/** Loads the uri and hands the bitmap to the listener only. */
	public void a(String uri, com.b.a.b.f.a_2 listener) {
		a(uri, (c_2) null, listener);
	}

	public void a(String uri, c_2 options, com.b.a.b.f.a_2 listener) {
		a(uri, new com.b.a.b.e.c(uri, null, h.CROP), options, null, listener, null);
	}

	public void a(final String uri, final com.b.a.b.e.a_2 target, c_2 displayOptions, e targetSize,
			final com.b.a.b.f.a_2 listener, final com.b.a.b.f.b progressListener) {
		final e_2 cfg = config();
		final c_2 options = displayOptions != null ? displayOptions : cfg.defaultOptions;
		final Handler handler = options.handler != null ? options.handler : mainHandler;
		final View view = target.b();
		if (uri == null || uri.length() == 0) {
			forget(target.a());
			showResource(target, options.emptyRes, options.resetBeforeLoading);
			if (listener != null) {
				listener.a(uri, view);
				listener.a(uri, view, (Bitmap) null);
			}
			return;
		}
		final e size = targetSize != null ? targetSize : target.c() != null ? target.c() : new e(0, 0);
		final String key = uri + "_" + size;
		Bitmap cached = options.cacheInMemory ? memoryCache.get(key) : null;
		if (cached != null && !cached.isRecycled()) {
			forget(target.a());
			if (listener != null)
				listener.a(uri, view);
			options.displayer.a(cached, target);
			if (listener != null)
				listener.a(uri, view, cached);
			return;
		}
		synchronized (latestLoads) {
			latestLoads.put(target.a(), key);
		}
		showResource(target, options.loadingRes, options.resetBeforeLoading);
		if (listener != null)
			listener.a(uri, view);
		executor.execute(new Runnable() {
			@Override
			public void run() {
				Bitmap bitmap = null;
				Throwable error = null;
				try {
					bitmap = decode(uri, size, options, view, progressListener);
					if (bitmap == null)
						error = new IOException("Cannot decode image " + uri);
				} catch (Throwable t) {
					error = t;
				}
				if (bitmap != null && options.cacheInMemory)
					memoryCache.put(key, bitmap);
				final Bitmap result = bitmap;
				final Throwable failure = error;
				handler.post(new Runnable() {
					@Override
					public void run() {
						synchronized (latestLoads) {
							if (!key.equals(latestLoads.get(target.a()))) {
								if (listener != null)
									listener.b(uri, view);
								return;
							}
							latestLoads.remove(target.a());
						}
						if (result != null) {
							options.displayer.a(result, target);
							if (listener != null)
								listener.a(uri, view, result);
						} else {
							showResource(target, options.failRes, false);
							if (listener != null)
								listener.a(uri, view, new com.b.a.b.a.b(failure));
						}
					}
				});
			}
		});
	}

	/** Loads the uri on the calling thread; null when it cannot be loaded. */
	public Bitmap a(String uri, e targetSize) {
		if (uri == null || uri.length() == 0)
			return null;
		try {
			return decode(uri, targetSize != null ? targetSize : new e(0, 0), config().defaultOptions, null, null);
		} catch (IOException ex) {
			return null;
		}
	}

	private e_2 config() {
		e_2 cfg = config;
		if (cfg == null)
			throw new IllegalStateException("The image loader must be configured with a(e_2) before use");
		return cfg;
	}

	private void forget(int targetId) {
		synchronized (latestLoads) {
			latestLoads.remove(targetId);
		}
	}

	private void showResource(com.b.a.b.e.a_2 target, int resId, boolean reset) {
		if (resId != 0) {
			target.a(config().context.getResources().getDrawable(resId));
		} else if (reset) {
			target.a((Drawable) null);
		}
	}

	private Bitmap decode(String uri, e size, c_2 options, View view, com.b.a.b.f.b progress) throws IOException {
		if (uri.startsWith("drawable://")) {
			int resId = Integer.parseInt(uri.substring("drawable://".length()));
			BitmapFactory.Options bounds = new BitmapFactory.Options();
			bounds.inJustDecodeBounds = true;
			BitmapFactory.decodeResource(config().context.getResources(), resId, bounds);
			return BitmapFactory.decodeResource(config().context.getResources(), resId,
					decodeOptions(bounds, size, options));
		}
		File file = null;
		boolean downloaded = false;
		if (uri.startsWith("http://") || uri.startsWith("https://")) {
			downloaded = disk().a(uri) == null;
			file = download(uri, options, view, progress);
		} else if (uri.startsWith("file://")) {
			file = new File(uri.substring("file://".length()));
		} else if (uri.startsWith("/")) {
			file = new File(uri);
		}
		if (file != null) {
			if (!file.isFile())
				throw new java.io.FileNotFoundException(file.getPath());
			BitmapFactory.Options bounds = new BitmapFactory.Options();
			bounds.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(file.getAbsolutePath(), bounds);
			Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), decodeOptions(bounds, size, options));
			if (bitmap != null && options.considerExif)
				bitmap = rotateByExif(file, bitmap);
			// a download that the options don't keep on disk is dropped once decoded
			if (downloaded && !options.cacheOnDisk)
				file.delete();
			return bitmap;
		}
		byte[] bytes = readAll(openStream(uri));
		BitmapFactory.Options bounds = new BitmapFactory.Options();
		bounds.inJustDecodeBounds = true;
		BitmapFactory.decodeByteArray(bytes, 0, bytes.length, bounds);
		return BitmapFactory.decodeByteArray(bytes, 0, bytes.length, decodeOptions(bounds, size, options));
	}

	private com.b.a.a.a.a.b disk() {
		return config().diskCache;
	}

	private InputStream openStream(String uri) throws IOException {
		if (uri.startsWith("content://"))
			return config().context.getContentResolver().openInputStream(android.net.Uri.parse(uri));
		if (uri.startsWith("assets://"))
			return config().context.getAssets().open(uri.substring("assets://".length()));
		throw new IOException("Unsupported image uri: " + uri);
	}

	private File download(String uri, c_2 options, View view, com.b.a.b.f.b progress) throws IOException {
		com.b.a.a.a.a.b disk = disk();
		File cached = disk.a(uri);
		if (cached != null)
			return cached;
		HttpURLConnection connection = (HttpURLConnection) new URL(uri).openConnection();
		connection.setConnectTimeout(5000);
		connection.setReadTimeout(20000);
		try {
			int code = connection.getResponseCode();
			if (code != HttpURLConnection.HTTP_OK)
				throw new IOException("HTTP " + code + " for " + uri);
			InputStream in = new ProgressStream(connection.getInputStream(), connection.getContentLength(),
					uri, view, progress);
			try {
				return disk.a(uri, in);
			} finally {
				in.close();
			}
		} finally {
			connection.disconnect();
		}
	}

	private static BitmapFactory.Options decodeOptions(BitmapFactory.Options bounds, e size, c_2 options) {
		BitmapFactory.Options decode = new BitmapFactory.Options();
		decode.inPreferredConfig = options.bitmapConfig;
		int sample = 1;
		if (options.scaleType != null && size.a() > 0 && size.b() > 0) {
			while (bounds.outWidth / (sample * 2) >= size.a() && bounds.outHeight / (sample * 2) >= size.b())
				sample *= 2;
		}
		decode.inSampleSize = sample;
		return decode;
	}

	private static Bitmap rotateByExif(File file, Bitmap bitmap) {
		int degrees;
		try {
			int orientation = new ExifInterface(file.getAbsolutePath())
					.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
			degrees = orientation == ExifInterface.ORIENTATION_ROTATE_90 ? 90
					: orientation == ExifInterface.ORIENTATION_ROTATE_180 ? 180
					: orientation == ExifInterface.ORIENTATION_ROTATE_270 ? 270 : 0;
		} catch (IOException ex) {
			degrees = 0;
		}
		if (degrees == 0)
			return bitmap;
		Matrix matrix = new Matrix();
		matrix.postRotate(degrees);
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}

	private static byte[] readAll(InputStream in) throws IOException {
		try {
			java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
			byte[] buffer = new byte[16 * 1024];
			int n;
			while ((n = in.read(buffer)) != -1)
				out.write(buffer, 0, n);
			return out.toByteArray();
		} finally {
			in.close();
		}
	}

	/** Reports download progress to the listener, if any, on the loading thread. */
	private static class ProgressStream extends java.io.FilterInputStream {
		private final int total;
		private final String uri;
		private final View view;
		private final com.b.a.b.f.b listener;
		private int current;

		ProgressStream(InputStream in, int total, String uri, View view, com.b.a.b.f.b listener) {
			super(in);
			this.total = total;
			this.uri = uri;
			this.view = view;
			this.listener = listener;
		}

		@Override
		public int read(byte[] b, int off, int len) throws IOException {
			int n = super.read(b, off, len);
			if (n > 0 && listener != null) {
				current += n;
				listener.a(uri, view, current, total);
			}
			return n;
		}
	}

	/** An ImageView as the target; its hash is the id, so a reused view gets only its last load. */
	private static class ViewTarget implements com.b.a.b.e.a_2 {
		private final WeakReference<ImageView> viewRef;
		private final int id;

		ViewTarget(ImageView view) {
			viewRef = new WeakReference<ImageView>(view);
			id = view.hashCode();
		}

		@Override
		public int a() {
			return id;
		}

		@Override
		public View b() {
			return viewRef.get();
		}

		@Override
		public e c() {
			ImageView view = viewRef.get();
			return view == null ? new e(0, 0) : new e(view.getWidth(), view.getHeight());
		}

		@Override
		public boolean a(Bitmap bitmap) {
			ImageView view = viewRef.get();
			if (view == null)
				return false;
			view.setImageBitmap(bitmap);
			return true;
		}

		@Override
		public boolean a(Drawable drawable) {
			ImageView view = viewRef.get();
			if (view == null)
				return false;
			view.setImageDrawable(drawable);
			return true;
		}
	}
}
