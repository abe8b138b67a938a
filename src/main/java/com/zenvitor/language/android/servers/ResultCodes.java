/*
 * Only code 0 is success; any other value, negative included, fails.
 */
package com.zenvitor.language.android.servers;

public class ResultCodes {

	public static boolean isSuccess(int code) {
		return code == 0;
	}

}
