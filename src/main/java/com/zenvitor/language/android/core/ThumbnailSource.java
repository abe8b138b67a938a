/*
 * Reports thumbnail width, height and padding and supplies a ThumbnailSpec.
 */
package com.zenvitor.language.android.core;

public interface ThumbnailSource {
    int getWidth();

    int getHeight();

    int getPadding();

    ThumbnailSpec getSpec();
}
