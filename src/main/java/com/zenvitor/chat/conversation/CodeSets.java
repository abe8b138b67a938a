/*
 * Holds three fixed sets of string codes, filled once in the static block, and answers membership
 * tests against them. The known set holds its four own codes plus every default code. The special
 * set is the default set without "10". The sets stay private; getDefaultCodeList hands out a new
 * list.
 */
package com.zenvitor.chat.conversation;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class CodeSets {

	private static final Set<String> knownCodes = new HashSet<>();
	private static final Set<String> specialCodes = new HashSet<>();
	private static final Set<String> defaultCodes = new HashSet<>();

	static {
		defaultCodes.add("2112");
		defaultCodes.add("10");
		defaultCodes.add("1234");
		defaultCodes.add("1007");

		knownCodes.add("1911");
		knownCodes.add("1002");
		knownCodes.add("1000");
		knownCodes.add("1001");
		knownCodes.addAll(defaultCodes);

		specialCodes.add("2112");
		specialCodes.add("1234");
		specialCodes.add("1007");
	}

	/**
	 * The list comes from a HashSet, so its order is not fixed.
	 */
	public static List<String> getDefaultCodeList() {
		return new ArrayList<>(defaultCodes);
	}

	public static boolean isSpecialCode(final String code) {
		return specialCodes.contains(code);
	}

	public static boolean isKnownCode(final String code) {
		return knownCodes.contains(code);
	}

	public static boolean isDefaultCode(final String code) {
		return defaultCodes.contains(code);
	}

	public static boolean is2112Or10(final String code) {
		// compareTo throws NullPointerException for a null code, while the set lookups above just
		// return false for null.
		return "2112".compareTo(code) == 0 || "10".compareTo(code) == 0;
	}

	public static boolean is1234(final String code) {
		return "1234".compareTo(code) == 0;
	}

	public static boolean is1007(final String code) {
		return "1007".compareTo(code) == 0;
	}

	/** A service account's id: one of the known codes. */
	public static boolean isReserved(final String code) {
		return isKnownCode(code);
	}
}
