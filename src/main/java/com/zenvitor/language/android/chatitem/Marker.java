/*
 * Empty type with no members; ChatMessage extends it.
 */
package com.zenvitor.language.android.chatitem;

public interface Marker {

}
