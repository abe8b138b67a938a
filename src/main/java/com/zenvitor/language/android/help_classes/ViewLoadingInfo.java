package com.zenvitor.language.android.help_classes;

import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.assist.ViewScaleType;
import com.nostra13.universalimageloader.core.imageaware.NonViewAware;

/**
 * getId() returns the viewHashCode passed in, so instances built with the same value report the same
 * id.
 */
public class ViewLoadingInfo extends NonViewAware {
    
    private final int viewId;
    
    public ViewLoadingInfo(int viewHashCode, String imageUri, ImageSize targetSize, ViewScaleType viewScaleType) {
        super(imageUri, targetSize, viewScaleType);
        this.viewId = viewHashCode;
    }

    @Override
    public int getId() {
        return viewId;
    }
}
