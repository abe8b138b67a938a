package com.zenvitor.android.common.data;

public class SimpleItem implements LabeledItem{
    private int id;
    private String text;
    private int sortOrder;

    /**
     * Empty text, sort order 0 and id 0.
     */
    public SimpleItem() {
        this(new String(), 0);
    }

    public SimpleItem(String name, int sortOrder) {
        this(0, name, sortOrder);
    }

    public SimpleItem(int id, String name, int sortOrder) {
        this.id = id;
        this.text = name;
        this.sortOrder = sortOrder;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    @Override
    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    @Override
    public int getSortOrder() {
        return sortOrder;
    }

    public void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
    }

    @Override
    public String toString() {
        return getText();
    }

    /**
     * Equality uses text and sort order only. The id is ignored, so items with different ids but
     * the same label and order compare equal. A subclass instance never equals a SimpleItem
     * because the classes must match.
     */
    @Override
    public boolean equals(Object obj) {
        // If the object is compared with itself then return true
        if (obj == this) {
            return true;
        }

        /* Check if obj has exactly the same class or not
          null also returns false */
        if (obj == null || obj.getClass() != this.getClass()) {
            return false;
        }

        // typecast obj to SimpleItem so that we can compare data members
        SimpleItem item = (SimpleItem) obj;

        // Compare the data members and return accordingly
        return sortOrder == item.sortOrder && (text == item.text || (text != null && text.equals(item.text)));
    }

    @Override
    public int hashCode() {
        return 31 * (text == null ? 0 : text.hashCode()) + sortOrder;
    }
}
