/*
 * Only inflates the activity_test layout; it has no session handling and no other logic.
 */
package com.zenvitor.language.android.ui.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.zenvitor.language.android.R;

public class ActivityTest extends AppCompatActivity{

	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		setContentView(R.layout.activity_test);
	}
}
