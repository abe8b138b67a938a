package com.zenvitor.language.android.ui.view.tooltips;

import android.graphics.Typeface;
import android.text.Layout;
import android.view.View;

import com.zenvitor.language.android.R;

/**
 * One text bubble. Height, width and text size are in dp and are scaled by density when drawn.
 */
public class TooltipItem {
    public static TooltipItem create(String text, View anchor, int height) {
        TooltipItem item = new TooltipItem();
        item.setText(text);
        item.setAnchor(anchor);
        item.setHeight(height);
        return item;
    }

    /** Get the text to show with tooltip */
    public String getText() {
        return  text;
    }

    /** Set the text to show with tooltip */
    public void setText(String text) {
        this.text = text;
    }

    public Typeface getTypeface() {
        return typeface;
    }

    /**
     * This is a color resource id, not a color value. The default is white.
     */
    public int getColor() {
        return color;
    }

    /** Get the width of tooltip view, if 0 the width is text length */
    public int getWidth() {
        return width;
    }

    /** Set the width of tooltip view, if 0 the width is text length */
    public void setWidth(int value) {
        width = value;
    }

    public Layout.Alignment getAlignment() {
        return alignment;
    }

    public void setAlignment(Layout.Alignment value) {
        alignment = value;
    }

    public View getAnchor() {
        return anchor;
    }

    public void setAnchor(View value) {
        anchor = value;
    }

    /**
     * Multiplied by the integer density when drawn. The default is 15.
     */
    public float getTextSize() {
        return textSize;
    }

    public void setHeight(int value) {
        height = value;
    }

    public int getHeight() {
        return height;
    }

    /**
     * Offsets in dp that shift the text horizontally after placement.
     */
    public int getOffsetRight() {
        return offsetRight;
    }
    public void setOffsetRight(int value) {
        offsetRight = value;
    }

    public int getOffsetLeft() {
        return offsetLeft;
    }

    private View anchor;
    private String text;
    private Typeface typeface;
    private Layout.Alignment alignment = Layout.Alignment.ALIGN_NORMAL;
    private float textSize = 15F;
    private int height;
    private int color = R.color.white;
    private int offsetRight;
    private int offsetLeft;
    private int width;
}
