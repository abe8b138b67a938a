/*
 * TextView that reports each layout pass to an optional LayoutListener, after the superclass has
 * laid out its text, so the listener sees the finished positions.
 */
package com.zenvitor.android.common.ui.controls;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

public class LayoutedTextView extends AppCompatTextView {

    private LayoutListener listener;

    public LayoutListener getListener() {
        return listener;
    }

    public void setListener(LayoutListener listener) {
        this.listener = listener;
    }

    public LayoutedTextView(Context context) {
        super(context);
    }

    public LayoutedTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LayoutedTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Called on every onLayout whether or not changed is true, so the listener may run several
        // times for the same size and must tolerate repeats.
        if(listener != null){
            listener.onLayoutChanged(this);
        }
    }

    public interface LayoutListener{
        public void onLayoutChanged(LayoutedTextView view);
    }

}
