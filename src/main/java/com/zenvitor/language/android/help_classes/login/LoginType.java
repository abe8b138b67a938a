/*
 * Login providers, each with a fixed int code that fromInt maps back.
 */
package com.zenvitor.language.android.help_classes.login;

public enum LoginType {
	Manual(0),
	Facebook(1),
	Google(2),
	WeChat(3),
	Phone(4);

	public final int value;
	
	LoginType(int i) {
		value = i;
	}
	
	/**
	 * A linear scan over values, so fromInt(2) gives Google, and an unknown code such as 7 throws
	 * IllegalArgumentException instead of returning null.
	 */
	public static LoginType fromInt(int i) {
		LoginType eLoginType = null;
		for (LoginType e : LoginType.values()) {
			if (e.value == i) {
				eLoginType = e;
				break;
			}
		}
		if (eLoginType == null)
			throw new IllegalArgumentException("ELoginType - fromInt");
		return eLoginType;
	}
}
