/*
 * Adds no members of its own; it is StableItem under another type name.
 */
package com.zenvitor.language.android.chatitem;

import com.zenvitor.language.android.adapters.StableItem;

public interface ChatAdapterItem extends StableItem {

}
