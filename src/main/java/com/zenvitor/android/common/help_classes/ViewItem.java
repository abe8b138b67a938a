/*
 * Holds one list entry: a title, an arbitrary payload, a display style, int position, level and
 * flags, and the View bound to it. Most setters return this for chaining, but setPosition and
 * setView return nothing.
 */
package com.zenvitor.android.common.help_classes;

import android.view.View;

public class ViewItem {
    public enum ItemType {
        DEFAULT, IMG
    }
    private Object payload;
    private String title;
    /**
     * Style starts as DEFAULT; the ints start at 0 and the view at null until set.
     */
    private ItemType style = ItemType.DEFAULT;
    private int position, level, flags;
    private View view;

    public ViewItem(String title, Object payload){
        this.title = title;
        this.payload = payload;
    }

    public int getFlags() {
        return flags;
    }

    public ViewItem setFlags(int flags) {
        this.flags = flags;
        return this;
    }

    public int getLevel() {
        return level;
    }

    public ViewItem setLevel(int level) {
        this.level = level;
        return this;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public ItemType getStyle() {
        return style;
    }

    public ViewItem setStyle(ItemType style) {
        this.style = style;
        return this;
    }

    public String getTitle() {
        return title;
    }

    public Object getPayload() {
        return payload;
    }

    /** The payload: getPayload. */
    public Object getData() {
        return payload;
    }

    /** The style: getStyle. */
    public ItemType getType() {
        return style;
    }

    /**
     * The item keeps a reference to the View, so the View stays reachable as long as the item
     * does.
     */
    public void setView(View view) {
        this.view = view;
    }

    public View getView() {
        return view;
    }

}
