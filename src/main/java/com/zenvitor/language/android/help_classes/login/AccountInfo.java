/*
 * Read access to a signed-in account's profile fields, plus a reset.
 */
package com.zenvitor.language.android.help_classes.login;

public interface AccountInfo {
	String getDisplayName();
	String getId();
	int getLevel();
	String getEmail();
	String getAvatarUrl();
	boolean isLinked();
	void reset();
}
