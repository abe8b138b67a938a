/*
 * RelativeLayout that registers itself as its own touch listener and forwards each touch to the
 * listener set through setTouchListener.
 */
package com.zenvitor.android.common.ui.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

public class HudRootView extends RelativeLayout implements View.OnTouchListener {

    //region CONSTRUCTOR
    public HudRootView(Context context) {
        this(context, null);
    }

    public HudRootView(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public HudRootView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOnTouchListener(this);
    }
    //endregion

    //region DATA
    private OnTouchListener touchListener;
    //endregion

    public void setTouchListener(OnTouchListener touchListener) {
        this.touchListener = touchListener;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // With no listener set, the touch is not consumed; otherwise the delegate's result
        // decides.
        return touchListener != null && touchListener.onTouch(v, event);
    }
}
