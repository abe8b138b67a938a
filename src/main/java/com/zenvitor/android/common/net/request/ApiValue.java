package com.zenvitor.android.common.net.request;

import com.zenvitor.android.common.http.BasicNameValue;

/**
 * One text value an ApiRequest sends (as the parameter "value") or gets back.
 */
public class ApiValue extends BasicNameValue {

	public ApiValue(String value) {
		super("value", value != null ? value : "");
	}
}
