/*
 * Adds item change and item selection events to key handling and list size.
 */
package com.zenvitor.android.common.ui.events;

import com.zenvitor.android.common.help_classes.EventListener;

public interface ItemListener extends KeyEventListener {
	void onItemChanged(Object item);
	void onItemSelected(EventListener item);
}
