/*
 * Finishes itself as soon as it is created, without setting any content.
 */
package com.zenvitor.language.android.ui.activities;

import android.app.Activity;
import android.os.Bundle;

public class ActivityFinish extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
