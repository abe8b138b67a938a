/*
 * Wraps a ProfileDetails and reports whether the wrapped view is still current.
 */
package com.zenvitor.language.android.entities.profile;

public interface ProfileWrapper {
    ProfileDetails getProfile();

    boolean isUpToDate();
}
