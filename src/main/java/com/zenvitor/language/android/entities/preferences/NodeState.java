/*
 * Pairs an index with a ChatEnums.RandomMode; several settings groups return it read-only.
 */
package com.zenvitor.language.android.entities.preferences;

import com.zenvitor.language.android.entities.ChatEnums;

public interface NodeState {
	int getIndex();
	ChatEnums.RandomMode getMode();

	void copyFrom(NodeState value);
}
