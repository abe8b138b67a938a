/*
 * Contract for objects that report whether they are enabled.
 */
package com.zenvitor.language.android.entities.profile;

public interface Editable2 {
    boolean isEnabled();
}
