/*
 * Contract for objects that report an age through getAge.
 */
package com.zenvitor.language.android.entities.profile;

public interface Aged {
    int getAge();
}
