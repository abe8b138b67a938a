/*
 * Single-method refresh contract; ChatHost.getQueue returns this type.
 */
package com.zenvitor.chat.callbacks;

public interface Refreshable {
	void refresh();
}
