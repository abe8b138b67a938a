package com.zenvitor.language.android.core;

public interface ThumbnailSpec {
    int getWidth();

    int getHeight();

    int getPadding();

    String getSuffix();

    ThumbnailSpec getFallback();
}
