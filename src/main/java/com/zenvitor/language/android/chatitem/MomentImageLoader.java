package com.zenvitor.language.android.chatitem;

import android.graphics.Bitmap;

import com.b.a.b.a.d;
import com.b.a.b.c.b;
import com.b.a.b.c_2;
import com.zenvitor.language.android.R;
import com.zenvitor.language.android.servers.ServerRegistry;

/**
 * The default placeholder is ic_moments_placeholder_figure. Option sets are built at class load
 * and need ServerRegistry.
 */
public class MomentImageLoader extends ImageLoader implements ImageTextView {
	private static final c_2 defaultOptions = buildOptions(false);
	private static final c_2 circleOptions = buildOptions(true);
	/**
	 * Built with the same flag as circleOptions, so its settings are equal but it is a separate
	 * instance.
	 */
	private static final c_2 roundOptions = buildOptions(true);
	private final int placeholderRes;
	private final c_2 options;

	private static c_2 buildOptions(boolean circular) {
		return new c_2.a_2().a(R.drawable.ic_head_portrait_placeholder_figure)
						.b(R.drawable.ic_head_portrait_placeholder_figure)
						.c(R.drawable.ic_head_portrait_placeholder_figure).a(true).b(true).c(circular).d(false)
						.a(d.IN_SAMPLE_POWER_OF_2).a(Bitmap.Config.ARGB_8888).a(new b()).a(ServerRegistry.getInstance().getStorage().getHandler()).a();
	}

	public MomentImageLoader() {
		this(false);
	}
	
	public MomentImageLoader(boolean circular) {
		this(circular, R.drawable.ic_moments_placeholder_figure);
	}

	private MomentImageLoader(boolean circular, int resource) {
		placeholderRes = resource;
		options = circular ? circleOptions : defaultOptions;
	}

	/**
	 * Used by createPhrasebookLoader() to pass an option set and placeholder directly.
	 */
	private MomentImageLoader(c_2 options, int resource) {
		placeholderRes = resource;
		this.options = options;
	}

	@Override
	c_2 getOptions() {
		return options;
	}

	@Override
	int getPlaceholderRes() {
		return placeholderRes;
	}
	
	/**
	 * Round options with the phrasebook placeholder.
	 */
	public static MomentImageLoader createPhrasebookLoader() {
		return new MomentImageLoader(roundOptions, R.drawable.ic_placeholder_phrasebook);
	}
}
