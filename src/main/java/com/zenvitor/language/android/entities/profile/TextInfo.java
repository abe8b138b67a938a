/*
 * The minimal identity of a user: id, first name and avatar URL.
 */
package com.zenvitor.language.android.entities.profile;

public interface TextInfo {
    String getUserId();
    String getFirstName();
    String getAvatarUrl();
}
