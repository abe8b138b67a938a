/*
 * Item that returns a Message2 as its style.
 */
package com.zenvitor.chat.callbacks.items;

import com.zenvitor.chat.conversation.Message2;

public interface StyledItem extends BaseItem {
	Message2 getStyle();
}
