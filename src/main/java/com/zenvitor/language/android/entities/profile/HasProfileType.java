/*
 * Contract for objects that expose their profile type as an int code.
 */
package com.zenvitor.language.android.entities.profile;

public interface HasProfileType {
    int getProfileType();
}
