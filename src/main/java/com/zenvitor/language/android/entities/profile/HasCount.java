/*
 * Contract for objects that expose a single count through getCount.
 */
package com.zenvitor.language.android.entities.profile;

public interface HasCount {
    int getCount();
}
