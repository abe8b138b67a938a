package com.zenvitor.android.common.help_classes;

/**
 * Values for lists that have nothing to show.
 */
public final class Placeholder {

	private Placeholder() {
	}

	/** The category key of an empty list: "", which names no language. */
	public static String emptyLabel() {
		return "";
	}
}
