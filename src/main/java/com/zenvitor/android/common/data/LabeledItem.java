/*
 * An Identifiable item with display text and an integer sort order.
 */
package com.zenvitor.android.common.data;

import com.zenvitor.android.common.dao.Identifiable;

public interface LabeledItem extends Identifiable {
    String getText();

    int getSortOrder();
}
