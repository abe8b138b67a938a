/*
 * Image target contract: set an ImageView, load a url, load with a format and width and height, or
 * clear a view.
 */
package com.zenvitor.language.android.chatitem;

import android.widget.ImageView;

public interface ImageTextView {

    void setView(ImageView source);

    void load(String url);

    void clearView(ImageView view);

    void loadSized(String format, int width, int height);
}
