/*
 * Accepts or rejects a row's check change; false means undo it.
 */
package com.zenvitor.language.android.adapters.multiselect;

public interface CheckValidator {
    boolean validate(int position, boolean isChecked);
}
