/*
 * Read-only progress view with a title, count, total and index.
 */
package com.zenvitor.chat.callbacks.tasks;

public interface TaskStats {

	String getTitle();

	int getCount();

	int getTotal();

	int getIndex();
}
