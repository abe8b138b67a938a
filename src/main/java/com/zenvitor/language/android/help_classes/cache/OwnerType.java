/*
 * Picks the scope: APPLICATION uses ServerRegistry, others the profile.
 */
package com.zenvitor.language.android.help_classes.cache;

public enum OwnerType {
	USER,
	APPLICATION
}
