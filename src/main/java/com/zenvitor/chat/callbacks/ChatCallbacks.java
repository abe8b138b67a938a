/*
 * Groups the accessors for the list, item and update listeners, plus a clear operation.
 */
package com.zenvitor.chat.callbacks;

import com.zenvitor.chat.callbacks.items.ItemListener;

public interface ChatCallbacks {
	void clear();
	ListUpdateListener getListener();
	ItemListener getItemCallbacks();
	ChatListener getListCallbacks();
}
