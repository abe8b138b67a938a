/*
 * Supplies a NamedTask through a single getter.
 */
package com.zenvitor.chat.callbacks.tasks;

public interface TaskProvider {
	NamedTask getTask();
}
