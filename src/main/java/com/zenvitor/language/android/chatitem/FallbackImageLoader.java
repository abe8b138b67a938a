package com.zenvitor.language.android.chatitem;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.b.a.b.a.d;
import com.b.a.b.c.b;
import com.b.a.b.c_2;
import com.zenvitor.language.android.servers.ServerRegistry;

public class FallbackImageLoader extends ImageLoader {
	/**
	 * EMPTY has null URLs, so load() only shows the placeholder, which is 0, and returns.
	 */
	public static FallbackImageLoader EMPTY = new FallbackImageLoader(null, null) {
		@Override
		public void setView(ImageView view) {
		}

		@Override
		public void clearView(ImageView view) {
		}

		@Override
		public void loadFallback() {
		}
	};
	public static final c_2 DEFAULT_OPTIONS = new c_2.a_2().a(true).b(true).c(true).d(false)
			.a(d.IN_SAMPLE_POWER_OF_2).a(Bitmap.Config.ARGB_8888).a(new b()).a(ServerRegistry.getInstance().getStorage().getHandler()).a();
	private final String fallbackUrl;
	private final String loadingUrl;

	FallbackImageLoader(String fallbackUrl, String loadingUrl) {
		this.fallbackUrl = fallbackUrl;
		this.loadingUrl = loadingUrl;
	}

	@Override
	c_2 getOptions() {
		return DEFAULT_OPTIONS;
	}

	/**
	 * Forces loadingUrl past the wait window unless loadingUrl is the URI reported.
	 */
	@Override
	public void a(String imageUri, View view, com.b.a.b.a.b failReason) {
		super.a(imageUri, view, failReason);
		if (!imageUri.equals(loadingUrl))
			super.loadForced(loadingUrl, true);
	}

	public void loadFallback() {
		load(fallbackUrl);
	}

	/**
	 * The argument is ignored. loadingUrl is used once isPending() is true, and fallbackUrl before
	 * that.
	 */
	@Override
	public void load(String url) {
		super.load(isPending() ? loadingUrl : fallbackUrl);
	}
}
