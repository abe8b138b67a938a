/*
 * A single-method callback that receives a boolean value when it changes.
 */
package com.zenvitor.language.android.wallet;

public interface BooleanCallback {

    void onChanged(boolean value);
}
