/*
 * Builds an emoji span for a key by asking the provider for the emoji and loading its drawable at
 * a fixed size. By default that size is the text_18 dimension.
 */
package com.zenvitor.android.common.help_classes.spans;

import android.graphics.drawable.Drawable;

import com.zenvitor.android.common.R;
import com.zenvitor.android.common.help_classes.AppUtils;

import java.util.regex.Pattern;

public class EmojiSpanFactory implements SpanProvider {
	/**
	 * Matches <I# followed by exactly three digits and >, in any case.
	 */
	public final static Pattern EMOJI_TAG_PATTERN = Pattern.compile("\\<I\\#\\d{3}\\>", Pattern.CASE_INSENSITIVE);

	private final EmojiProvider provider;
	private final int size;

	public EmojiSpanFactory(EmojiProvider provider) {
		this(AppUtils.getAppContext().getResources().getDimensionPixelOffset(R.dimen.text_18), provider);
	}

	public EmojiSpanFactory(int size, EmojiProvider provider) {
		this.size = size;
		this.provider = provider;
	}

	@Override
	public Object createSpan(String key) {
		Emoji emoji = provider.findEmoji(key);
		if (emoji != null) {
			// The drawable may come from the provider's cache, so spans for the same emoji and
			// size can share one Drawable.
			Drawable drawable = emoji.getDrawable(AppUtils.getAppContext(), size);
			return new EmojiSpan(drawable);
		} else
			return null;
	}

	@Override
	public int getPriority() {
		return 0;
	}
}
