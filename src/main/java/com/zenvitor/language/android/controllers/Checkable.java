package com.zenvitor.language.android.controllers;

/**
 * Implementations expect prepare() to be called before isReady() reports validity.
 */
public interface Checkable {

    /**
     * Prepare for checking
     */
    void prepare();

    /**
     * Whether control's value valid
     * @return control is valid
     */
    boolean isReady();
}
