/*
 * Reports view selection changes; select returns a callback, permitting chained calls.
 */
package com.zenvitor.android.common.ui.callbacks;

import android.view.View;

public interface ViewSelectorCallback {
    void onSelectionChanged(boolean selected, View viewSelector);
    ViewSelectorCallback select(int itemIndex);
}
