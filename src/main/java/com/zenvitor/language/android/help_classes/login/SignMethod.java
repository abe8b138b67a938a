/*
 * Register or login choice, each with a fixed int code that fromInt maps back.
 */
package com.zenvitor.language.android.help_classes.login;

public enum SignMethod {
	None(0),
	Register(1),
	Login(2);

	public final int value;
	
	SignMethod(int i) {
		this.value = i;
	}
	
	/**
	 * fromInt(1) gives Register; an unknown code throws IllegalArgumentException instead of
	 * returning null.
	 */
	public static SignMethod fromInt(int i) {
		SignMethod e = null;
		for (SignMethod vv : SignMethod.values()) {
			if (vv.value == i) {
				e = vv;
				break;
			}
		}
		if (e == null)
			throw new IllegalArgumentException("ESignMethod - fromInt");
		return e;
	}
}
