package com.zenvitor.android.common.http;

/**
 * An immutable name and value pair.
 */
public class BasicNameValue implements NameValue {
	private final String name;
	private final String value;

	public BasicNameValue(String name, String value) {
		this.name = name;
		this.value = value;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public String getValue() {
		return value;
	}

	@Override
	public String toString() {
		return name + "=" + value;
	}
}
