package com.zenvitor.language.android.entities.relations;

/**
 * Marker type for a screen that follows the user's relations; it adds no members.
 */
public interface RelationsListener {

}
