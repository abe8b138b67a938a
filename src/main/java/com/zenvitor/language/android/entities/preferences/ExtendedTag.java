/*
 * A Tag subtype with no added members, usable wherever Tag is.
 */
package com.zenvitor.language.android.entities.preferences;

public interface ExtendedTag extends Tag {
}
