package com.zenvitor.language.android.entities.profile;

/**
 * A profile whose verification flags and trust score ProfileHelper.isVerified / isTsVerified check.
 */
public interface VerifiableProfile extends HasCounter {
}
