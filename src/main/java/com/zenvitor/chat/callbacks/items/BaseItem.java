/*
 * Root item contract that gives a title and a Kind; every item interface in this package except
 * ItemListener extends it.
 */
package com.zenvitor.chat.callbacks.items;

import com.zenvitor.chat.data.json.Kind;

public interface BaseItem {
    String getTitle();
    Kind getType();
}
