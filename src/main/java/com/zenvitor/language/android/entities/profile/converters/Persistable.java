/*
 * Contract for a field that has a key, a cache that can be dropped, and a flush.
 */
package com.zenvitor.language.android.entities.profile.converters;

public interface Persistable {
	String getKey();
	void clearCache();
	void flush();
}
