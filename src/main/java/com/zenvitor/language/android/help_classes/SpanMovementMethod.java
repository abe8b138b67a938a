/*
 * Shares one lazily created instance through getInstance. For down and up touches, onTouchEvent
 * converts the touch point into a text offset and acts on the first ClickableSpan found at that
 * offset. It returns true only when it handled a link, and returns false for every other touch.
 */
package com.zenvitor.language.android.help_classes;

import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.method.MovementMethod;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * Custom link movement method which implements its own onTouchEvent:
 * a ClickableSpan under the touch is selected on down and clicked on up.
 */
public class SpanMovementMethod extends LinkMovementMethod {
    private static LinkMovementMethod instance;
    public static MovementMethod getInstance() {
        // The instance is created on the first call and reused by every later caller.
        if (instance == null)
            instance = new SpanMovementMethod();
        return instance;
    }

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {

        int action = event.getAction();

        if (action == MotionEvent.ACTION_UP ||
                action == MotionEvent.ACTION_DOWN) {
            int x = (int) event.getX();
            int y = (int) event.getY();

            // Removing the padding and adding the scroll offset turns view coordinates into layout
            // coordinates, so text that has been scrolled still maps to the right line.
            x -= widget.getTotalPaddingLeft();
            y -= widget.getTotalPaddingTop();

            x += widget.getScrollX();
            y += widget.getScrollY();

            Layout layout = widget.getLayout();
            int line = layout.getLineForVertical(y);
            int off = layout.getOffsetForHorizontal(line, x);

            // An offset equal to the text length means the touch lies past the last character, so
            // no span is looked up.
            if (off < buffer.length()) {
                ClickableSpan[] link = buffer.getSpans(off, off, ClickableSpan.class);

                if (link.length != 0) {
                    if (action == MotionEvent.ACTION_UP) {
                        // Only the first span is used when several spans cover the offset.
                        link[0].onClick(widget);
                    } else {
                        Selection.setSelection(buffer, buffer.getSpanStart(link[0]), buffer.getSpanEnd(link[0]));
                    }

                    return true;
                }
            }
            // A down or up touch away from any link clears the selection, so a link highlighted on
            // down does not stay selected.
            Selection.removeSelection(buffer);
        }

        return false;
    }

    @Override
    public void initialize(TextView widget, Spannable text) {
        // The text starts with no selection, so no span appears highlighted when the text is first
        // attached.
        Selection.removeSelection(text);
    }
}
