/*
 * Wraps one SettingAnnotation, fixed at construction and returned unchanged by getValue.
 */
package com.zenvitor.language.android.entities;

import com.zenvitor.language.android.entities.preferences.SettingAnnotation;

public class Holder {
    public Holder(SettingAnnotation value) {
        this.value = value;
    }

    public SettingAnnotation getValue() {
        return value;
    }

    private final  SettingAnnotation value;
}
