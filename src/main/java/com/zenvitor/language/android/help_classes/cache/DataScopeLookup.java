/*
 * Adds separate local and remote URL lookups for an endpoint.
 */
package com.zenvitor.language.android.help_classes.cache;

public interface DataScopeLookup extends DataScope {
	String getLocalUrl(String endpoint);

	String getRemoteUrl(String endpoint);
}
