/*
 * Exposes a count paired with the ChatEnums.GameVariant that getOrder returns.
 */
package com.zenvitor.language.android.entities.preferences;

import com.zenvitor.language.android.entities.ChatEnums;

public interface CountedItem {
	int getCount();
	ChatEnums.GameVariant getOrder();
}
