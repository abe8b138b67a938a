/*
 * Implements Settings2 with no state of its own, reading and writing the AppConfig singleton on
 * every call.
 */
package com.zenvitor.language.android.servers;

import android.content.Context;

import com.zenvitor.language.android.help_classes.endpoints.AppConfig;

public class SettingsServer implements Settings2 {
    private Context context;
    private ServerHub hub;

    public SettingsServer(Context context, ServerHub hub) {
        this.context = context;
        this.hub = hub;
    }

    @Override
    public boolean isEnabled() {
        return AppConfig.getInstance().getLocalSettings().isEnabled();
    }

    /**
     * This writes through setFlags, while getIndex reads the local settings' index, so the two
     * meet only inside AppConfig.
     */
    @Override
    public void setIndex(int action) {
        AppConfig.getInstance().setFlags(action);
    }

    @Override
    public int getIndex() {
         return AppConfig.getInstance().getLocalSettings().getIndex();
    }

}
