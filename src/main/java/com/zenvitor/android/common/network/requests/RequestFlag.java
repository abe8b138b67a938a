package com.zenvitor.android.common.network.requests;

import com.zenvitor.android.common.http.BasicNameValue;

/**
 * A flag a Request sends as the parameter "flag".
 */
public class RequestFlag extends BasicNameValue {
	public static final RequestFlag FLAG_FIRST = new RequestFlag(1);
	public static final RequestFlag FLAG_SECOND = new RequestFlag(2);

	public RequestFlag(int flag) {
		super("flag", String.valueOf(flag));
	}
}
