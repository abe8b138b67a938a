/*
 * Receives a whole list of LabeledItem objects in one call.
 */
package com.zenvitor.android.common.text;

import com.zenvitor.android.common.data.LabeledItem;

import java.util.List;

public interface ItemsListener {
	void onItems(List<LabeledItem> items);
}
