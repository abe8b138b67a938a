package com.zenvitor.android.common.http;

/**
 * One named value of a request: a query or form parameter, or a header.
 */
public interface NameValue {
	String getName();

	String getValue();
}
