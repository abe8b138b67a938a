/*
 * Finds emojis by shortcut key and caches their drawables per emoji name and pixel size. The cache
 * holds soft references, so the collector can reclaim drawables under memory pressure, and they
 * are rebuilt on demand. The lookup maps are protected and are not filled in this class.
 */
package com.zenvitor.android.common.help_classes.spans;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.zenvitor.android.common.help_classes.AppUtils;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Map;

public class EmojiRegistry implements EmojiProvider {
	protected final Map<String, Emoji> emojisByShortcut = new HashMap<String, Emoji>();
	/**
	 * The outer key is the emoji name and the inner key is the square size in pixels.
	 */
	protected Map<String, Map<Integer, SoftReference<Drawable>>> drawableCache = new HashMap<String, Map<Integer, SoftReference<Drawable>>>();
	protected final Map<String, Emoji> emojisByName = new HashMap<String, Emoji>();
	
	@Override
	public Drawable loadDrawable(Context context, Emoji emoji, int size) {
		// A missing submap means this is the first load for this name. An existing submap is
		// checked for a live drawable at this size.
		Map<Integer, SoftReference<Drawable>> cacheSubMap = drawableCache.get(emoji.name);
		if (cacheSubMap == null){
			cacheSubMap = new HashMap<Integer, SoftReference<Drawable>>();
			drawableCache.put(emoji.name, cacheSubMap);
		} else {
			SoftReference<Drawable> softReference = cacheSubMap.get(size);
			if (softReference!=null){
				Drawable drawable = softReference.get();
				if (drawable!=null)
					return drawable;
			}
				
		}

		// Reached on a cache miss or a cleared reference; the new drawable replaces any stale
		// entry.
		Drawable drawable = createDrawable(context, emoji.resourceId, size);
		cacheSubMap.put(size, new SoftReference<Drawable>(drawable));
		return drawable;
	}

	private Drawable createDrawable(Context context, int resourceId, int size) {
		Drawable drawable = AppUtils.getDrawableById(resourceId);
		// Square bounds are needed because EmojiSpan reads them for the width, the line height and
		// the placement.
		drawable.setBounds(0, 0, size, size);
		return drawable;
	}

	@Override
	public Emoji findEmoji(String key) {
		// Only the shortcut map is consulted.
		return emojisByShortcut.get(key);
	}
}
