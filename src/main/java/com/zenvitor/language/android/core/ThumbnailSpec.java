/*
 * Thumbnail size, quality and suffix, with a link to a smaller spec.
 */
package com.zenvitor.language.android.core;

public interface ThumbnailSpec {
    int getWidth();

    int getHeight();

    int getQuality();

    String getSuffix();

    ThumbnailSpec getSmallThumbnail();
}
