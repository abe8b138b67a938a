/*
 * Callback that receives a new int value through onValueChanged.
 */
package com.zenvitor.language.android.chatitem;

public interface IntListener {

    void onValueChanged(int value);

}
