/*
 * Contract for items that expose an integer id; PhraseGroup implements it.
 */
package com.zenvitor.android.common.list;

public interface Identified {

    int getId();
}
