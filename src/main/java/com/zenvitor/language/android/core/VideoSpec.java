package com.zenvitor.language.android.core;

/**
 * Video capture limits: the longest clip in seconds, the frame size and the thumbnail to make.
 */
public interface VideoSpec {
    int getDuration();

    int getWidth();

    int getHeight();

    ThumbnailSpec getThumbnail();
}
