/*
 * Source of emojis: finds one by its text key and loads its drawable at a given pixel size.
 */
package com.zenvitor.android.common.help_classes.spans;

import android.content.Context;
import android.graphics.drawable.Drawable;

public interface EmojiProvider {
    Drawable loadDrawable(Context context, Emoji emoji, int size);
    Emoji findEmoji(String emojiText);
}
