/*
 * Gives read access to a label and sets it together with an int length.
 */
package com.zenvitor.chat.callbacks;

public interface Labeled {

	String getLabel();

	void setLabel(String str, int length);
}
