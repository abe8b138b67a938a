/*
 * Load modes; DataCache.load resolves DEFAULT from scope.isLocal().
 */
package com.zenvitor.language.android.help_classes.cache;

public enum LoadMode{
	DEFAULT,
	FORCE_LOCAL,
	FORCE_REMOTE
}
