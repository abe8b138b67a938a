/*
 * Stamped wrapper around a list that substitutes an empty ArrayList for null, so getItems and
 * isEmpty never face null.
 */
package com.zenvitor.language.android.servers.chat.conversations;

import java.util.ArrayList;
import java.util.List;

public class ItemList<T> extends Stamped {

    private final List<T> items;

    public ItemList(List<T> items) {
        this.items = items != null ? items : new ArrayList<T>();
    }

    public List<T> getItems() {
        return items;
    }

    public boolean isEmpty() {
        return items.isEmpty();
    }
}
