package com.zenvitor.language.android.help_classes;

import com.b.a.b.a.e;
import com.b.a.b.a.h;
import com.b.a.b.e.c;

/**
 * a() returns the viewHashCode passed in, so instances built with the same value report the same
 * id.
 */
public class ViewLoadingInfo extends c {
    
    private final int viewId;
    
    public ViewLoadingInfo(int viewHashCode, String imageUri, e targetSize, h viewScaleType) {
        super(imageUri, targetSize, viewScaleType);
        this.viewId = viewHashCode;
    }

    @Override
    public int a() {
        return viewId;
    }
}
