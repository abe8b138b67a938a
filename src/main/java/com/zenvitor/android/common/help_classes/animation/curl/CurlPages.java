package com.zenvitor.android.common.help_classes.animation.curl;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;

import com.zenvitor.android.common.logging.AppLog;

/**
 * Holds the front and back bitmaps and colors of one curl page. Side index 1 is the back; any
 * other index is the front.
 */
public class CurlPages {

    private int frontColor;
    private int backColor;
    private boolean flipped;
    private Bitmap frontBitmap;
    private Bitmap backBitmap;

    public CurlPages() {
        init();
    }

    public int getColor(int Index) {
        // Side 1 is the back side, any other value the front side.
        switch (Index) {
            case 1:
                return backColor;
            default:
                return frontColor;
        }
    }

    /**
     * Copies source into the top-left corner of a power-of-two bitmap and writes into texRect the
     * fraction of the bitmap the image fills. A 300x200 source gives a 512x256 texture and texRect
     * (0, 0, 0.586, 0.781).
     */
    private Bitmap createTexture(Bitmap source, RectF texRect) {
        int width = source.getWidth();
        int height = source.getHeight();

        int w = nextPowerOfTwo(width);
        int h = nextPowerOfTwo(height);

        Bitmap texture = Bitmap.createBitmap(w, h, source.getConfig());

        try {
            Canvas canvas = new Canvas(texture);
            canvas.drawBitmap(source, 0, 0, null);
        } catch (Exception e) {
            AppLog.logErrorWithMessage("Curl animation demage", e);
        }

        // texRect is set even when drawing failed and the texture stays blank.
        texRect.set(0, 0, (float) width / (float) w, (float) height / (float) h);

        return texture;
    }

    public Bitmap getTexture(RectF texRect, int index) {
        // Side 1 is the back side, any other value the front side.
        switch (index) {
            case 1:
                return createTexture(backBitmap, texRect);
            default:
                return createTexture(frontBitmap, texRect);
        }
    }

    public boolean isFlipped() {
        return flipped;
    }

    public boolean isChanged() {
        return !backBitmap.equals(frontBitmap);
    }

    /**
     * Afterwards both sides are 1x1 bitmaps filled with their colors, and the page is not flipped.
     */
    public void reset() {
        // Drop old textures
        if (backBitmap != null) {
            backBitmap.recycle();
        }

        backBitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.RGB_565);
        backBitmap.eraseColor(backColor);

        if (frontBitmap != null) {
            frontBitmap.recycle();
        }

        frontBitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.RGB_565);
        frontBitmap.eraseColor(frontColor);

        flipped = false;
    }

    public void init() {
        frontColor = 0xFFFFFFFF;
        backColor = 0xFFFFFFFF;
        // The colors must be set before reset, which fills the bitmaps with them.
        reset();
    }

    /**
     * Helper method to return the smallest power of two not less than the given number.
     *
     * @param a Current number.
     * @return Smallest power of two not less than the current number.
     */
    private int nextPowerOfTwo(int a) {
        // Subtracting 1 first keeps exact powers unchanged: 256 stays 256, 300 becomes 512. An
        // input of 0 yields 0.
        int b = a - 1;
        b = b | b >> 1;
        b = b | b >> 2;
        b = b | b >> 4;
        b = b | b >> 8;
        b = b | b >> 16;
        // For an int, a shift distance of 32 is taken modulo 32, so this ORs b with itself and
        // changes nothing.
        return (b | b >> 32) + 1;
    }
}
