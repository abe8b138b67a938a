/*
 * Carries the integer code that handleUrl and handleShare return.
 */
package com.zenvitor.language.android.servers.notifications;

public class DeepLinksException extends Exception {

	private final int code;
	
	DeepLinksException(int code) {
		this.code = code;
	}
	
	public int getCode() {
		return code;
	}

}
