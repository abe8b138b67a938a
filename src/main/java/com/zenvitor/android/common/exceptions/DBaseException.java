/*
 * Checked exception, with or without a wrapped cause.
 */
package com.zenvitor.android.common.exceptions;

public class DBaseException extends Exception {
	public DBaseException(Throwable throwable) {
		super(throwable);
	}

	public DBaseException() {
		super();
	}
}
