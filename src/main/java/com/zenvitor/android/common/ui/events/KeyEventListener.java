/*
 * Key handler that also reports the size of its list.
 */
package com.zenvitor.android.common.ui.events;

public interface KeyEventListener extends KeyHandler {
	int getListSize();
}
