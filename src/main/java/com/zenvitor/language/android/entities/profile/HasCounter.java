/*
 * Contract for objects that expose a total count as an int.
 */
package com.zenvitor.language.android.entities.profile;

public interface HasCounter {
    int getTotalCount();
}
