/*
 * Empty type; ExtendedTag extends it without adding members.
 */
package com.zenvitor.language.android.entities.preferences;

public interface Tag {
}
