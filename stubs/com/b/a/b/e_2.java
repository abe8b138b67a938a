// Stand-in for the loader configuration of the obfuscated image-loading library com.b.a (built
// with e_2.a_2(context)). Builder: a(c_2) = default display options; a(int) = loading threads;
// b(int) = memory cache size in percent of the app's memory; a(disk cache); a(g) = order in which
// queued loads run.
package com.b.a.b;

import android.content.Context;

import com.b.a.b.a.g;

public class e_2 {
	final Context context;
	final c_2 defaultOptions;
	final int threadPoolSize;
	final int memoryCachePercent;
	final com.b.a.a.a.a.b diskCache;
	final g processingOrder;

	private e_2(a_2 builder) {
		context = builder.context;
		defaultOptions = builder.defaultOptions != null ? builder.defaultOptions : new c_2.a_2().a();
		threadPoolSize = builder.threadPoolSize;
		memoryCachePercent = builder.memoryCachePercent;
		diskCache = builder.diskCache != null ? builder.diskCache
				: new com.b.a.a.a.a.b(new java.io.File(context.getCacheDir(), "images"), 0);
		processingOrder = builder.processingOrder;
	}

	public static class a_2 {
		private final Context context;
		private c_2 defaultOptions;
		private int threadPoolSize = 3;
		private int memoryCachePercent = 12;
		private com.b.a.a.a.a.b diskCache;
		private g processingOrder = g.FIFO;

		public a_2(Context context) {
			this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		}

		public a_2 a(c_2 options) {
			defaultOptions = options;
			return this;
		}

		public a_2 a(int threads) {
			threadPoolSize = threads;
			return this;
		}

		public a_2 b(int percent) {
			if (percent <= 0 || percent >= 100)
				throw new IllegalArgumentException("memory cache percent must be in 1..99");
			memoryCachePercent = percent;
			return this;
		}

		public a_2 a(com.b.a.a.a.a.b cache) {
			diskCache = cache;
			return this;
		}

		public a_2 a(g order) {
			processingOrder = order;
			return this;
		}

		public e_2 a() {
			return new e_2(this);
		}
	}
}
