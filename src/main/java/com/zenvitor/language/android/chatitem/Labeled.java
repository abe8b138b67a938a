/*
 * Declares a single getter that returns a label string.
 */
package com.zenvitor.language.android.chatitem;

public interface Labeled {
	String getLabel();
}
