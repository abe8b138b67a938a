package com.zenvitor.moment;

/**
 * Roles, each with an int code. fromValue maps a code back to its role and returns NONE for any
 * unknown code instead of throwing.
 */
public enum UserRole {
	STUDENT(0X0),
	TEACHER(0X1),
	BOTH(0X2),
	/**
	 * 0XFFFFFFFF is -1 as an int, so fromValue(-1) returns NONE.
	 */
	NONE(0XFFFFFFFF);

	private final int value;
	UserRole(int val) {
		value = val;
	}

	public int getValue() {
		return value;
	}

	public static UserRole fromValue(Integer val) {
		UserRole item = null;
		for (UserRole en : UserRole.values()) {
			// A null Integer throws NullPointerException at intValue.
			if (en.value == val.intValue()) {
				item = en;
				break;
			}
		}

		if (item == null)
			item = NONE;

		return item;
	}
}
