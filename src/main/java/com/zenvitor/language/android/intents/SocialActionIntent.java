/*
 * Carries social-action values as extras on an intent whose target class is given to the
 * constructor.
 */
package com.zenvitor.language.android.intents;

import android.content.Context;

import com.zenvitor.android.common.intents.IntentLauncher;

public class SocialActionIntent extends IntentLauncher {

    public SocialActionIntent(Context context, Class<?> clazz) {
        // The target class comes from the constructor argument, since getActivityClass here
        // returns null.
        super(context, clazz);
    }

    @Override
    protected Class getActivityClass() {
        return null;
    }

    public void setPId(String value) {
        getLaunchIntent().putExtra("pId", value);
    }

    public void setSAction(int value) {
        // The three action values sit under separate keys, so each can be set on its own.
        getLaunchIntent().putExtra("sAction", value);
    }

    public void setSAction1(int value) {
        getLaunchIntent().putExtra("sAction1", value);
    }

    public void setSAction2(int value) {
        getLaunchIntent().putExtra("sAction2", value);
    }

    @Override
    public String getAction() {
        return null;
    }
}
