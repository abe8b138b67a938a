/*
 * A ControlSpriteAnimator whose frame bitmaps are loaded by resource id through
 * ImageLoaderHelper.loadResourceBitmap. Its constructors only pass their arguments on, with -1 as
 * the default style.
 */
package com.zenvitor.language.android.ui.custom;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;

import com.zenvitor.android.common.ui.controls.ControlSpriteAnimator;
import com.zenvitor.language.android.help_classes.ImageLoaderHelper;

public class HPControlSpriteAnimator extends ControlSpriteAnimator {
    public HPControlSpriteAnimator(Context context) {
        this(context, null);
    }

    public HPControlSpriteAnimator(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public HPControlSpriteAnimator(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public Bitmap loadBitmap(int resourceId) {
        return ImageLoaderHelper.loadResourceBitmap(resourceId);
    }
}
