/*
 * Contract for objects that expose one label both as text and as an integer code.
 */
package com.zenvitor.moment.contract;

public interface Labelled {
    String getLabelText();
    int getLabelCode();
}
