// Stand-in for the display options of the obfuscated image-loading library com.b.a (built with
// c_2.a_2). Builder: a/b/c(int) = image resource shown while loading / for an empty uri / on
// failure; a(boolean) = clear the view before loading; b(boolean) = keep downloads on disk;
// c(boolean) = keep decoded bitmaps in memory; d(boolean) = turn photos by their EXIF orientation;
// a(d) = down-sample to the target size; a(Bitmap.Config), a(displayer), a(Handler) for callbacks.
package com.b.a.b;

import android.graphics.Bitmap;
import android.os.Handler;

import com.b.a.b.a.d;

public class c_2 {
	final int loadingRes;
	final int emptyRes;
	final int failRes;
	final boolean resetBeforeLoading;
	final boolean cacheOnDisk;
	final boolean cacheInMemory;
	final boolean considerExif;
	final d scaleType;
	final Bitmap.Config bitmapConfig;
	final com.b.a.b.c.a displayer;
	final Handler handler;

	private c_2(a_2 builder) {
		loadingRes = builder.loadingRes;
		emptyRes = builder.emptyRes;
		failRes = builder.failRes;
		resetBeforeLoading = builder.resetBeforeLoading;
		cacheOnDisk = builder.cacheOnDisk;
		cacheInMemory = builder.cacheInMemory;
		considerExif = builder.considerExif;
		scaleType = builder.scaleType;
		bitmapConfig = builder.bitmapConfig;
		displayer = builder.displayer;
		handler = builder.handler;
	}

	public static class a_2 {
		private int loadingRes;
		private int emptyRes;
		private int failRes;
		private boolean resetBeforeLoading;
		private boolean cacheOnDisk;
		private boolean cacheInMemory;
		private boolean considerExif;
		private d scaleType;
		private Bitmap.Config bitmapConfig = Bitmap.Config.ARGB_8888;
		private com.b.a.b.c.a displayer = new com.b.a.b.c.b();
		private Handler handler;

		public a_2 a(int resId) {
			loadingRes = resId;
			return this;
		}

		public a_2 b(int resId) {
			emptyRes = resId;
			return this;
		}

		public a_2 c(int resId) {
			failRes = resId;
			return this;
		}

		public a_2 a(boolean reset) {
			resetBeforeLoading = reset;
			return this;
		}

		public a_2 b(boolean onDisk) {
			cacheOnDisk = onDisk;
			return this;
		}

		public a_2 c(boolean inMemory) {
			cacheInMemory = inMemory;
			return this;
		}

		public a_2 d(boolean exif) {
			considerExif = exif;
			return this;
		}

		public a_2 a(d type) {
			scaleType = type;
			return this;
		}

		public a_2 a(Bitmap.Config config) {
			bitmapConfig = config;
			return this;
		}

		public a_2 a(com.b.a.b.c.a bitmapDisplayer) {
			displayer = bitmapDisplayer;
			return this;
		}

		/** Where the callbacks run; the main thread when not set. */
		public a_2 a(Handler callbackHandler) {
			handler = callbackHandler;
			return this;
		}

		public c_2 a() {
			return new c_2(this);
		}
	}
}
