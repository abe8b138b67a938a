/*
 * A refreshable holder that reports progress and exposes an ImageView.
 */
package com.zenvitor.language.android.chatitem;

import android.widget.ImageView;

public interface ImageHolder extends ProgressItem, Refreshable {

    ImageView getImageView();

}
