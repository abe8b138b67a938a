/*
 * Maps a post id string to a localized string for display.
 */
package com.zenvitor.moment.data.address;

public interface Localizer {
    String localize(String postID);
}
