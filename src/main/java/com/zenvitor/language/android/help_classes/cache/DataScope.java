/*
 * Gives loads their language, local-or-remote choice and endpoint URLs.
 */
package com.zenvitor.language.android.help_classes.cache;

public interface DataScope {
	boolean isLocal();

	String getUrl(String command);
	String getUrlByFlag(String commandPrefix, boolean isRemote);
	String getLanguage();
}
