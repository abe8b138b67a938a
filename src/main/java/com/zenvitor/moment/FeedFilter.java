package com.zenvitor.moment;

/**
 * Feed filters with int codes 0 to 3. fromValue maps a code back to its filter with a linear scan.
 */
public enum FeedFilter {
	All(0x0),
	Popular(0x1),
	Followed(0x2),
	Me(0x3);

	public final int value;
	FeedFilter(int val) {
		value = val;
	}

	public int getValue() {
		return value;
	}

	public static FeedFilter fromValue(int i) {
		FeedFilter type = null;
		for ( FeedFilter t : FeedFilter.values()) {
			if (t.value == i) {
				type = t;
				break;
			}
		}
		// An unknown code, such as 4, throws IllegalArgumentException rather than returning null.
		if (type == null)
			throw new IllegalArgumentException("EQFeedFilter - fromInt");
		return type;
	}
}
