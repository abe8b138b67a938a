/*
 * Exposes a single count; implementations decide what is counted.
 */
package com.zenvitor.language.android.core;

public interface Phrasebook {
    int getCount();
}
