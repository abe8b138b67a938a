/*
 * A Runnable that also carries a settable name string.
 */
package com.zenvitor.chat.callbacks.tasks;

public interface NamedTask extends Runnable {

	void setName(String name);

	String getName();
}
