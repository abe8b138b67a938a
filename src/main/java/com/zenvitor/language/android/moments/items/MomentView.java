/*
 * Minimal view contract that exposes its Android View and binds to a Marker.
 */
package com.zenvitor.language.android.moments.items;

import android.view.View;

import com.zenvitor.language.android.chatitem.Marker;

public interface MomentView {
    View getView();
    void bind(Marker marker);
}
