/*
 * Declares no members; Settings2 extends it alongside SettingsHolder as a type tag.
 */
package com.zenvitor.language.android.entities.preferences;

public interface Marker {
}
