package com.zenvitor.android.common.http;

/**
 * A name and value pair whose value is text.
 */
public class StringNameValue extends BasicNameValue {
	public StringNameValue(String name, String value) {
		super(name, value);
	}
}
