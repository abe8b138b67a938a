/*
 * Four-part version (major.minor.patch.build) ordered by comparing parts from left to right. parse
 * splits a dotted string into ints and relies on the list constructor to pad missing parts with
 * zeros.
 */
package com.zenvitor.android.common.help_classes;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Version {
	
	private final int major;
	private final int minor;
	private final int patch;
	private final int build;
	
	public Version(int major, int minor, int patch, int build) {
		this.major = major;
		this.minor = minor;
		this.patch = patch;
		this.build = build;
	}
	
	public Version(List<Integer> version) {
		// Pads the given list itself with zeros up to four entries, so the caller's list grows;
		// entries past the fourth are ignored. Example: [2, 5] becomes [2, 5, 0, 0].
		if (version.size() < 4) {
			for (int i = version.size(); i < 4; ++i)
				version.add(0);
		}
		this.major = version.get(0);
		this.minor = version.get(1);
		this.patch = version.get(2);
		this.build = version.get(3);
	}
	
	public Version(int major) {
		this(major, 0, 0, 0);
	}

	public int getMajor() {
		return major;
	}
	
	public int getMinor() {
		return minor;
	}
	
	public int getPatch() {
		return patch;
	}
	
	@Override
	public String toString() {
		return String.format("%s.%s.%s.%s", major, minor, patch, build);
	}
	
	public int compareTo(Version right) {
		int righResult = 1;
		if (major != right.major)
			return major < right.major ? -1 : righResult;
		if (minor != right.minor)
			return minor < right.minor ? -1 : righResult;
		if (patch != right.patch)
			return patch < right.patch ? -1 : righResult;
		if (build != right.build)
			return build < right.build ? -1 : righResult;
		return 0;
	}

	private static List<Integer> parseParts(String value) {
		// Splits on literal dots, and each part must parse as an int or NumberFormatException
		// propagates. Example: "1.2.3" gives [1, 2, 3].
		String[] parts = value.split("\\.");
		if (parts.length == 0)
			return Collections.emptyList();
		
		List<Integer> intParts = new ArrayList<Integer>(4);
		for (String part : parts) 
			intParts.add(Integer.parseInt(part));
		return intParts;
	}
	
	public static Version parse(String version) {
		return new Version(parseParts(version));
	}
}
