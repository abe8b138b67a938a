/*
 * Link movement method that keeps a link from firing when the touch that just ended was a long
 * press. It only works if it is also set as the widget's long-click listener, which raises the
 * flag that the next touch-up consumes. One shared instance serves every widget, so the flag is
 * shared as well.
 */
package com.zenvitor.android.common.help_classes.spans;

import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

public class LongPressLinkMovement extends LinkMovementMethod implements View.OnLongClickListener {
    private static LongPressLinkMovement instance;

    private boolean longPressed;

    public static LongPressLinkMovement getInstance() {
        if (instance == null)
            instance = new LongPressLinkMovement();
        return instance;
    }

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
        // Swallow the release that ends a long press so links do not fire
        if (event.getAction() == MotionEvent.ACTION_UP && longPressed) {
            longPressed = false;
            // The event is consumed without calling the parent, so the link's click never runs;
            // the flag is reset for the next touch.
            return true;
        }

        return super.onTouchEvent(widget, buffer, event);
    }

    @Override
    public boolean onLongClick(View view) {
        longPressed = true;
        // Returning false leaves the long click unconsumed for other handlers.
        return false;
    }


}
