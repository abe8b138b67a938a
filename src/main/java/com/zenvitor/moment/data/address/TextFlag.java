/*
 * An enabled flag paired with a text string.
 */
package com.zenvitor.moment.data.address;

public interface TextFlag {
	boolean isEnabled();

	String getText();
}
