package com.zenvitor.moment;

/**
 * Three availability states; code that stores the ordinal depends on this order.
 */
public enum Availability {
	No,
	Yes,
	Busy
}
