/*
 * Unchecked exception created from a message or from a wrapped cause.
 */
package com.zenvitor.android.common.exceptions;

public class DBaseConfigException extends RuntimeException {
	public DBaseConfigException(String message) {
		super(message);
	}

	public DBaseConfigException(Throwable throwable) {
		super(throwable);
	}
}
