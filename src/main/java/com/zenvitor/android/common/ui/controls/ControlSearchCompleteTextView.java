/*
 * Autocomplete field whose suggestion list follows focus and is offered even before anything is
 * typed.
 */
package com.zenvitor.android.common.ui.controls;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.AutoCompleteTextView;

import com.zenvitor.android.common.logging.AppLog;

public class ControlSearchCompleteTextView extends AutoCompleteTextView {

    public ControlSearchCompleteTextView(Context context) {
        super(context);
    }

    public ControlSearchCompleteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ControlSearchCompleteTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        // Exceptions from showing or dismissing the drop-down are logged instead of propagating
        // out of the focus callback.
        try {
            if (focused)
                showDropDown();
            else
                dismissDropDown();
        } catch (Exception e) {
            AppLog.logError(e);
        }
    }

    @Override
    public boolean enoughToFilter() {
        return true;
    }
}
