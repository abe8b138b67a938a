package com.zenvitor.language.android.chatitem;

import android.widget.ImageView;

/**
 * Image target. The sized variant takes a format string plus a width and a height.
 */
public interface ImageTextView {

    void setImageView(ImageView source);

    void setImageUrl(String url);

    void clearImageView(ImageView view);

    void setImageUrlSized(String format, int width, int height);
}
