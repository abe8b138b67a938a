/*
 * Pairs an attached AuthHost with delivery of activity results by request code.
 */
package com.zenvitor.android.common.authorize;

import android.content.Intent;

public interface AuthCallback {
    void attachHost(AuthHost host);
    void onActivityResult(int requestCode, int resultCode, Intent data);
}
