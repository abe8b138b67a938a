/*
 * Enumerates five send states; their ordinals follow the declaration order.
 */
package com.zenvitor.language.android.chatitem;

public enum SendState {
	NONE, NORMAL, PROCESSING, BROKEN, REPEAT
}
