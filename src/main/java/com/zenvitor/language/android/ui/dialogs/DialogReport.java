/*
 * Base for the report dialogs: it holds the profile a report is sent for and round-trips the
 * report through fragment arguments. Subclasses store a report with setReportArguments and rebuild
 * it later with createReportRequest.
 */
package com.zenvitor.language.android.ui.dialogs;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.zenvitor.android.common.logging.AppLog;
import com.zenvitor.language.android.entities.profile.ProfileSession;
import com.zenvitor.language.android.entities.profile.SessionManager;
import com.zenvitor.language.android.report.CommentReport;
import com.zenvitor.language.android.report.PostReport;
import com.zenvitor.language.android.report.ReportBase;

public class DialogReport extends DialogFragment {
    protected ProfileSession targetProfile;

    protected DialogReport setTargetProfile(ProfileSession profile) {
        this.targetProfile = profile;
        return this;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Rebuilt after a rotation or a restart, the dialog has lost its target profile: it takes
        // the signed-in one, which StartReportDialog passes on.
        if (targetProfile == null)
            targetProfile = SessionManager.currentProfile();
    }

    /**
     * Stores the report's type under "What" and its JSON text under "Tag"; getReportType and
     * createReportRequest read these same keys back.
     */
    protected void setReportArguments(ReportBase report) {
        Bundle bundle = new Bundle();
        bundle.putInt("What", report.getType());
        bundle.putString("Tag", report.toJObject().toString());
        setArguments(bundle);
    }

    protected int getReportType() {
        return getArguments().getInt("What");
    }

    /**
     * Type 0 is parsed as a PostReport and any other type as a CommentReport. Without arguments it
     * returns null, and if parsing throws, the error is logged and null is returned.
     */
    protected ReportBase createReportRequest() {
        Bundle bundle = getArguments();
        if (bundle == null)
            return null;
        try {
            if (getReportType() == 0) {
                return new PostReport(bundle.getString("Tag"));
            } else {
                return new CommentReport(bundle.getString("Tag"));
            }
        } catch (Exception ignore) {
            AppLog.logError(ignore);
        }

        return null;
    }
}
