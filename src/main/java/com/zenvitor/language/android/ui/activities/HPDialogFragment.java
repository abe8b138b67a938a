/*
 * Dialog fragment base that takes the current SessionManager holder the first time it is asked and
 * keeps it. getProfile returns the holder's inner ProfileSession, or null when no one is logged
 * in.
 */
package com.zenvitor.language.android.ui.activities;

import android.support.v7.app.AppCompatDialogFragment;

import com.zenvitor.language.android.entities.profile.ProfileHolder;
import com.zenvitor.language.android.entities.profile.ProfileSession;
import com.zenvitor.language.android.entities.profile.SessionManager;

public abstract class HPDialogFragment extends AppCompatDialogFragment {
    private volatile ProfileHolder session;

    public ProfileHolder getSession() {
        if (session == null)
            session = SessionManager.current();
        return session;
    }

    protected final ProfileSession getProfile() {
        ProfileHolder session = getSession();
        return session == null ? null : session.getProfileSession();
    }
}
