/*
 * Horizontal LinearLayout container with no behaviour beyond setting its orientation.
 */
package com.zenvitor.language.android.ui.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class ControlChat extends LinearLayout {

    public ControlChat(Context context) {
        super(context);
    }

    public ControlChat(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ControlChat(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initLayout();
    }

    private void initLayout() {
        setOrientation(ControlChat.HORIZONTAL);
    }
}
