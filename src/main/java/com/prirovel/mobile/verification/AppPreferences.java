package com.prirovel.mobile.verification;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Wrapper for shared preferences named after the app's label.
 */
final class AppPreferences {
    SharedPreferences preferences;

    AppPreferences(Context context) {
        // The file is named after the app label, so relabelling the app opens a new, empty store.
        this.preferences = context.getSharedPreferences(context.getApplicationInfo().loadLabel(context.getPackageManager()).toString(), Context.MODE_PRIVATE);
    }
}
