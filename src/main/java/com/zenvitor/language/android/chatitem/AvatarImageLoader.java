package com.zenvitor.language.android.chatitem;

import android.graphics.Bitmap;

import com.b.a.b.a.d;
import com.b.a.b.c.b;
import com.b.a.b.c_2;
import com.zenvitor.language.android.R;
import com.zenvitor.language.android.servers.ServerRegistry;

/**
 * Both option sets are built at class load, which calls ServerRegistry.getInstance(). The circular
 * flag picks between them.
 */
public class AvatarImageLoader extends ImageLoader implements ImageTextView {
	private static final c_2 defaultOptions = buildOptions(false);
	private static final c_2 circleOptions = buildOptions(true);
	private final int placeholderRes;
	private final boolean circular;

	/**
	 * The same placeholder drawable is passed to three builder calls. Only the circular flag
	 * differs between the two sets.
	 */
	private static c_2 buildOptions(boolean circular) {
		return new c_2.a_2().a(R.drawable.ic_head_portrait_placeholder_figure)
				.b(R.drawable.ic_head_portrait_placeholder_figure)
				.c(R.drawable.ic_head_portrait_placeholder_figure).a(true).b(true).c(circular).d(false)
				.a(d.IN_SAMPLE_POWER_OF_2).a(Bitmap.Config.ARGB_8888).a(new b()).a(ServerRegistry.getInstance().getStorage().getHandler()).a();
	}

	public AvatarImageLoader() {
		this(false);
	}

	public AvatarImageLoader(boolean circular) {
		this(circular, R.drawable.ic_head_portrait_placeholder_figure);
	}

	/**
	 * loadImage() shows resource before each load. A value of 0 or less shows nothing.
	 */
	public AvatarImageLoader(boolean circular, int resource) {
		this.circular = circular;
		placeholderRes = resource;
	}

	@Override
	c_2 getOptions() {
		return circular ? circleOptions : defaultOptions;
	}

	@Override
	int getPlaceholderRes() {
		return placeholderRes;
	}
}
