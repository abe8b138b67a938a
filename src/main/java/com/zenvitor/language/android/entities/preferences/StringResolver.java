/*
 * Turns a resource id plus a ChatEnums.FullMode into a string.
 */
package com.zenvitor.language.android.entities.preferences;

import com.zenvitor.language.android.entities.ChatEnums;

public interface StringResolver {
	String resolve(int resId, ChatEnums.FullMode modeFull);
}
