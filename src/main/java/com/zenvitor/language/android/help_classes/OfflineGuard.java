/*
 * Holds an offline flag that any thread may set, and reports it, optionally with a toast telling
 * the user the feature is unavailable offline.
 */
package com.zenvitor.language.android.help_classes;

import android.widget.Toast;

import com.zenvitor.android.common.json.model.MessageItem;
import com.zenvitor.language.android.R;

public class OfflineGuard {
    private volatile boolean offline;

    public void setOffline(boolean val) {
        offline = val;
    }

    public boolean checkOffline(boolean showToast) {
        if (offline && showToast)
            Toast.makeText(ProgramAccess.getContext(), ProgramAccess.getString(R.string.feature_is_not_available_in_offline_mode), Toast.LENGTH_SHORT).show();
        return offline;
    }

    /**
     * While online this is always false; while offline it is true for a successful message, or for
     * one failing with code -10 or -11.
     */
    public boolean isAvailable(MessageItem msg) {
        if (offline) {
            if (!msg.isSuccess())
                return msg.getCode() == -10 || msg.getCode() == -11;
            else
                return true;
        }
        return false;
    }
}
