/*
 * Receives a UserData result; onResult does nothing unless a subclass overrides it.
 */
package com.zenvitor.language.android.data_access_layer.data.callbacks;

import com.zenvitor.language.android.data_access_layer.data.models.UserData;

public abstract class ItemCallback {
    public void onResult(UserData user){}
}
