/*
 * One step of a tooltip scene: an anchor to highlight, the shape of its hole, a placement for its
 * text items and an offset, all read by the overlay view when drawing.
 */
package com.zenvitor.language.android.ui.view.tooltips;

import android.text.Layout;
import android.view.View;

import com.zenvitor.language.android.help_classes.ProgramAccess;

import java.util.ArrayList;

public class TooltipStep {
    public enum Placement {
        TOP_OF,
        BOTTOM_OF,
        RIGHT_OF,
        LEFT_OF
    }

    /**
     * Short form: width 0 and null alignment keep the item's defaults, so the text is laid out at
     * its measured width with normal alignment.
     */
    public TooltipStep addItem(int text, int height, View anchor) {
        return addItem(text, height, 0, anchor, null);
    }

    public TooltipStep addItem(int text, int height, int width, View anchor, Layout.Alignment alignment) {
        TooltipItem item = new TooltipItem();
        // The int is a string resource id, resolved to text here.
        item.setText(ProgramAccess.getStringById(text));
        item.setHeight(height);
        item.setAnchor(anchor);
        if (width > 0)
            item.setWidth(width);
        if (alignment != null)
            item.setAlignment(alignment);
        addEntry(item);
        return this;
    }

    public ArrayList<TooltipItem> getItems() {
        return items;
    }

    /**
     * The list is made on first add, so getItems returns null for a step with no items; the view
     * checks for that.
     */
    public void addEntry(TooltipItem item) {
        if (items == null)
            items = new ArrayList<>();
        items.add(item);
    }

    public View getAnchor() {
        return anchor;
    }

    public void setAnchor(View value) {
        anchor = value;
    }

    public TooltipShape getShape() {
        return shape;
    }

    public void setShape(TooltipShape value) {
        shape = value;
    }

    public Placement getPlacement() {
        return placement;
    }

    public void setPlacement(Placement value) {
        placement = value;
    }

    public int getOffset() {
        return offset;
    }

    public void setOffset(int value) {
        offset = value;
    }

    private ArrayList<TooltipItem> items;
    private View anchor;
    private TooltipShape shape;
    private Placement placement;
    private int offset;
}
