/*
 * Clickable span that runs a ClickAction on tap and paints its text in the given color, in bold
 * and without underline.
 */
package com.zenvitor.android.common.help_classes.spans;

import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

public class LinkSpan extends ClickableSpan {

    /**
     * Created once and shared by every instance.
     */
    private final static Typeface boldTypeface = Typeface.create(Typeface.DEFAULT, Typeface.BOLD);

    private final int color;
    private final ClickAction listener;

    public LinkSpan(int color, ClickAction listener) {
        this.color = color;
        this.listener = listener;
    }

    @Override
    public void onClick(View view) {
        // With a null action, a tap does nothing.
        if (listener != null)
            listener.perform();
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        ds.setColor(color);
        ds.setUnderlineText(false);
        ds.setTypeface(boldTypeface);
    }
}
