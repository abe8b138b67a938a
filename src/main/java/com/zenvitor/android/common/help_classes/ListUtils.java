package com.zenvitor.android.common.help_classes;

import java.util.List;

public class ListUtils {
	/**
	 * Null-safe: two nulls are equal, a null and a list are not. Lists are equal when they hold
	 * equal items in the same order.
	 */
	public static <T> boolean isEqual(List<T> first, List<T> second) {
		if (first == null || second == null)
			return first == second;
		return first.equals(second);
	}
}
