/*
 * Holds one emoji, with its name, drawable resource, shortcut keys and Unicode text. Its image is
 * fetched through the provider that owns it, which can cache drawables by size.
 */
package com.zenvitor.android.common.help_classes.spans;

import android.content.Context;
import android.graphics.drawable.Drawable;

public class Emoji {
    private final EmojiProvider provider;

    public final String name;
    public final String text;
    public final int resourceId;
    /**
     * A code point of -1 means there is none, and text is left empty.
     */
    private static int DEFAULT_CODE_POINT = -1;
    public final String[] shortcuts;

    public Emoji(EmojiProvider provider, String name, int resourceId, int codePoint, String... shortcuts) {
        this.provider = provider;
        this.shortcuts = shortcuts;
        this.name = name;
        this.resourceId = resourceId;

        String strText = "";
        if (codePoint != DEFAULT_CODE_POINT)
            strText = new String(Character.toChars(codePoint));
        text = strText;
    }

    public Drawable getDrawable(Context context, int size) {
        return provider.loadDrawable(context, this, size);
    }
}
