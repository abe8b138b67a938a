/*
 * Wraps the launch intent for ActivityDialog, carrying a title and a message as extras.
 */
package com.zenvitor.language.android.intents;

import android.content.Context;
import android.content.Intent;

import com.zenvitor.android.common.intents.IntentLauncher;
import com.zenvitor.language.android.ui.activities.ActivityDialog;

public class DialogIntent extends IntentLauncher {


	public DialogIntent(Context context) {
		super(context);
		// NEW_TASK lets the dialog start from a context that is not an activity; setFlags replaces
		// any earlier flags, and the constructor that wraps an existing intent does not set it.
		getIntent().setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	}

	public DialogIntent(Intent intent) {
        super(intent);
    }
    
	@Override
	protected Class getActivityClass() {
		return ActivityDialog.class;
	}
	
	public String getTitle()
	{
		return getLaunchIntent().getStringExtra("Title");
	}

    public void setMessage(String message)
    {
        getLaunchIntent().putExtra("Message", message);
    }

    public String getMessage()
    {
    	return getLaunchIntent().getStringExtra("Message");
    }
}
