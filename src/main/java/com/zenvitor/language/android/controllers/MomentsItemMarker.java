/*
 * Marker interface with no members; implementing it only tags a type.
 */
package com.zenvitor.language.android.controllers;

public interface MomentsItemMarker {
}
