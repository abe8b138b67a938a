package com.zenvitor.moment;

/**
 * History kinds, each with an int code. The codes are not in declaration order, and 3 is unused.
 */
public enum HistoryType {
	NONE(0X0),
	BOTH(0X9),
	LEARN_EQ(0X8),
	TEACH_EQ(0X7),
	REPLIES(0X6),
	COMMENTS(0X5),
	MENTION(0X4),
	LIKES(0X2),
	FOLLOWS(0X1);

	final int value;
	HistoryType(int val) {
		value = val;
	}

	public int getValue() {
		return value;
	}

	public static HistoryType fromString(String s) {
		HistoryType item = null;
		for (HistoryType en : HistoryType.values()) {
			// Matching uses the overridden toString, so "history_LIKES" maps to LIKES. The bare
			// name "LIKES" matches nothing and throws.
			if (en.toString().equals(s)) {
				item = en;
				break;
			}
		}
		if (item == null)
			throw new IllegalArgumentException("EFeedHistoryType - fromInt");
		return item;
	}

	@Override
	public String toString() {
		return String.format("history_%s", super.toString());
	}
}
