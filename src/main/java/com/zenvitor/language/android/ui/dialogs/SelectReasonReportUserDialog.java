/*
 * Lists report reasons for a user, post or comment and sends the chosen one. Choosing "other"
 * opens DetailReasonDialog for a typed reason instead.
 */
package com.zenvitor.language.android.ui.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.zenvitor.language.android.R;
import com.zenvitor.language.android.entities.profile.ProfileSession;
import com.zenvitor.language.android.report.ReportBase;
import com.zenvitor.language.android.report.ReportTask;
import com.zenvitor.language.android.servers.BackgroundExecutors;

public class SelectReasonReportUserDialog extends DialogReport implements DialogInterface.OnClickListener {
    /**
     * Looked up by list position, so a sent reason matches the shown item only while this order
     * follows the R.array.report_user_reasons entries. The text here, not the shown label, is
     * sent.
     */
    private static String[] reasons = new String[]{"inappropriate avatar", "sexual pics",
            "spam", "harrasment", "fraud", "other"};

    public static SelectReasonReportUserDialog newInstance(ProfileSession profile, ReportBase report) {
        SelectReasonReportUserDialog dlg = new SelectReasonReportUserDialog();
        dlg.setTargetProfile(profile);
        dlg.setReportArguments(report);
        return dlg;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Report type 0 gets the user-report title, and any other type gets the post/comment
        // title.
        if (getReportType() == 0)
            builder.setTitle(R.string.report_user_reason_title);
        else
            builder.setTitle(R.string.report_post_comment_reason_title);

        builder.setItems(R.array.report_user_reasons, this);
        builder.setNegativeButton(R.string.cancel, this);
        return builder.create();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Rebuilt from the arguments on every click, Cancel included.
        ReportBase report = createReportRequest();
        switch (which) {
            // BUTTON_NEGATIVE is a negative constant, so it can't clash with list positions, which
            // start at 0.
            case DialogInterface.BUTTON_NEGATIVE:
                break;
            case 5://Other;
                DetailReasonDialog.newInstance(targetProfile, report).show(getFragmentManager(), "DetailReasonDialog");
                break;
            // For example, position 2 sends "spam" with the activity's simple class name as the
            // source.
            default:
                report.setSource(this.getActivity().getClass().getSimpleName());
                report.setReason(reasons[which]);
                ReportTask task = new ReportTask(targetProfile, report);
                task.executeOnExecutor(BackgroundExecutors.pool);
                break;
        }
    }
}
