/*
 * Exposes the hosting Activity and launches an activity class with a request code and argument
 * object.
 */
package com.zenvitor.android.common.authorize;

import android.app.Activity;

public interface AuthHost {
    Activity getActivity();

    void launchActivity(Class activityClass, int requestCode, Object args);
}
