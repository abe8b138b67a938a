/*
 * Four verification states, from None to NotVerifiedExtended.
 */
package com.zenvitor.language.android.help_classes;

public enum VerificationStatus {
	None,
	Default,
	NotVerified,
	NotVerifiedExtended
}
