/*
 * Draws an emoji image inline, growing the line metrics to fit the image and centering it
 * vertically in the line.
 */
package com.zenvitor.android.common.help_classes.spans;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

public class EmojiSpan extends ImageSpan {

    public EmojiSpan(Drawable drawable) {
        super(drawable);
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        Drawable drawable = getDrawable();
        Rect rect = drawable.getBounds();
        if (fm != null) {
            // Grow the font metrics so the drawable fits the line
            int lineHeight = 0;
            int baseDescent = 0;
            int descent = fm.descent - fm.ascent;
            // Example: with ascent -40, descent 10 and an image 60 pixels high, the text height is
            // 50, so lineHeight is 10 and baseDescent is 10. The descent becomes 15 and the ascent
            // -45, giving a 60 pixel line. An image shorter than the text sets the descent to 0
            // and the ascent to minus the image height.
            if (rect.bottom - descent >= 0) {
                baseDescent = fm.descent;
                lineHeight = rect.bottom - (fm.descent - fm.ascent);
            }
            fm.descent = lineHeight / 2 + baseDescent;
            fm.bottom = fm.descent;
            fm.ascent = -rect.bottom + fm.descent;
            fm.top = fm.ascent;
        }

        // The advance width is the width of the image.
        return rect.right;
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        Drawable drawable = getDrawable();
        canvas.save();
        int heightImage = drawable.getBounds().height();
        // The image is centered between top and bottom, and the baseline y is ignored. Example:
        // top 0, bottom 80 and an image 60 high give an offset of 10.
        int transY = top + (bottom - top - heightImage) / 2;
        canvas.translate(x, transY);
        drawable.draw(canvas);
        canvas.restore();
    }
}
