/*
 * Clickable link span that remembers its text, its visible label and its target, and passes the
 * target to a listener on tap. The color and bold typeface are resolved once and shared. Comparing
 * the label length against the span's range lets callers detect that the spanned text was edited.
 */
package com.zenvitor.android.common.help_classes.spans;

import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.zenvitor.android.common.R;
import com.zenvitor.android.common.help_classes.AppUtils;

public class TextLinkSpan extends ClickableSpan {

    private final static int color = AppUtils.getColorById(R.color.lrp_blue2);
    private final static Typeface boldTypeface = Typeface.create(Typeface.DEFAULT, Typeface.BOLD);

    private final String text;
    private final String label;
    private final String target;
    private final String extra;
    private final LinkListener listener;

    public TextLinkSpan(String text, String label, String target, String extra, LinkListener listener) {
        this.text = text;
        this.label = label;
        this.target = target;
        this.extra = extra;
        this.listener = listener;
    }
    /**
     * Example: the label Open spanned over 10 to 14 has length 4, so it is unchanged. After two
     * characters are deleted the span covers 10 to 12, and this returns true.
     */
    public boolean isLengthChanged(int spanStart, int spanEnd){
        return spanEnd - spanStart!=label.length();
    }

    @Override
    public void onClick(View view) {
        // With a null listener, taps do nothing.
        if (listener != null)
            listener.onLinkClicked(target);
    }

    public String getText() {
        return text;
    }

    public String getTarget() {
        return target;
    }

    public String getLabel() {
        return label;
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        // Same look as LinkSpan: a fixed blue color, bold, no underline.
        ds.setColor(color);
        ds.setUnderlineText(false);
        ds.setTypeface(boldTypeface);
    }
}
