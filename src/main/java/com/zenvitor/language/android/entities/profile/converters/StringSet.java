/*
 * Collects distinct non-empty strings. add and copy take the lock, while iterator and isEmpty work
 * on the live set without it.
 */
package com.zenvitor.language.android.entities.profile.converters;

import com.zenvitor.android.common.help_classes.StringUtils;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class StringSet implements Iterable<String> {
	private final Set<String> values = new HashSet<>();

	public synchronized void add(String value) {
		// Values for which StringUtils.isEmpty is true are skipped, and a duplicate leaves the set
		// as it was.
		if (!StringUtils.isEmpty(value))
			values.add(value);
	}

	@Override
	public Iterator<String> iterator() {
		return values.iterator();
	}

	public boolean isEmpty() {
		return values.isEmpty();
	}

	public synchronized Set<String> copy() {
		return new HashSet<>(values);
	}
}
