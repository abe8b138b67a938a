/*
 * Maps numeric chat reactions to smiley drawables and sets them on image views through the single
 * shared INSTANCE.
 */
package com.zenvitor.language.android.ui.custom;

import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.zenvitor.language.android.R;
import com.zenvitor.language.android.help_classes.ImageLoaderHelper;

import java.util.HashMap;
import java.util.Map;

public class SmileyIcons {
    public static final SmileyIcons INSTANCE = new SmileyIcons();

    private Map<Integer, BitmapDrawable> drawableCache = new HashMap<Integer, BitmapDrawable>();

    public void setSmiley(ImageView imageView, int reaction) {
        ImageLoaderHelper.setResourceImage(imageView, smileyDrawableRes(reaction));
    }

    /**
     * Codes 1 to 5 each select their own drawable. Any other value, such as 0 or 6, falls back to
     * ic_chat_smiley_none, so an unknown reaction still shows an image.
     */
    private int smileyDrawableRes(int reaction) {
        switch (reaction) {
            case 1:
                return R.drawable.ic_chat_smiley_hold_grin;
            case 2:
                return R.drawable.ic_chat_smiley_thumbs_up;
            case 3:
                return R.drawable.ic_chat_smiley_2_thumbs_up;
            case 4:
                return R.drawable.ic_smiley_smile;
            case 5:
                return R.drawable.ic_chat_smiley_puzzled;
            default:
                return R.drawable.ic_chat_smiley_none;
        }
    }
}
