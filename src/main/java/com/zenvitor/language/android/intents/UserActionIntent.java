/*
 * Holds a user-action code and a user id as extras on an intent with no activity class and no
 * action.
 */
package com.zenvitor.language.android.intents;

import android.content.Context;

import com.zenvitor.android.common.intents.IntentLauncher;

public class UserActionIntent extends IntentLauncher {

    public UserActionIntent(Context context) {
        super(context);
    }


    @Override
    protected Class getActivityClass() {
        return null;
    }
    @Override
    public String getAction() {
        return null;
    }

    public void setSAction(int value) {
        // The action code and user id use separate keys; this class has no getters for them.
        getLaunchIntent().putExtra("sAction", value);
    }

    public void setUId(String value) {
        getLaunchIntent().putExtra("uId", value);
    }

}
