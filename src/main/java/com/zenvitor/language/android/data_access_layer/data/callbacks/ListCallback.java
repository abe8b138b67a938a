/*
 * Receives a list of reminders; onResult is a no-op by default, so a subclass overrides it to use
 * the list.
 */
package com.zenvitor.language.android.data_access_layer.data.callbacks;

import com.zenvitor.language.android.data_access_layer.data.models.TLocalReminder;

import java.util.List;

public abstract class ListCallback {
    public void onResult(List<TLocalReminder> reminders) {}
}
