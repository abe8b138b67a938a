/*
 * Supplies three separate name strings through fixed accessors.
 */
package com.zenvitor.chat.callbacks;

public interface NameSource {
	String getFirst();
	String getSecond();
	String getThird();
}
