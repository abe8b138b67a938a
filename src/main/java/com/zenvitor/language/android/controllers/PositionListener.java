/*
 * Callback interface with one method that reports a new integer index.
 */
package com.zenvitor.language.android.controllers;

public interface PositionListener {
    void onIndexChanged(int index);
}
