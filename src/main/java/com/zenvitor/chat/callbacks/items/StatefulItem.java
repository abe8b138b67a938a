/*
 * Item whose state is set from a PhraseBookItem but is read back as an int.
 */
package com.zenvitor.chat.callbacks.items;

import com.zenvitor.chat.data.json.PhraseBookItem;

public interface StatefulItem extends BaseItem {
    void setState(PhraseBookItem item);
    int getState();
}
