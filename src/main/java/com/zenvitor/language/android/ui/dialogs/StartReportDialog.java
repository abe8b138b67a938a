/*
 * Opens the report flow: it shows a notice about reporting, then opens
 * SelectReasonReportUserDialog with a report rebuilt from its arguments. The static factories fill
 * a PostReport for a user or a CommentReport for a post or comment, and store it through
 * setReportArguments. Once the user picks "do not show again", the choice is saved in the
 * profile's preferences. From then on, onCreate skips the notice and goes straight to the reason
 * list.
 */
package com.zenvitor.language.android.ui.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.zenvitor.language.android.R;
import com.zenvitor.language.android.entities.profile.ProfileSession;
import com.zenvitor.language.android.entities.profile.SessionManager;
import com.zenvitor.language.android.help_classes.ProgramAccess;
import com.zenvitor.language.android.report.CommentReport;
import com.zenvitor.language.android.report.PostReport;
import com.zenvitor.language.android.report.ReportBase;

public class StartReportDialog extends DialogReport implements DialogInterface.OnClickListener {

    /**
     * Kept apart from the base targetProfile, which the override below never sets, so the base
     * onCreate fills targetProfile with the signed-in profile.
     */
    private ProfileSession profile;

    @Override
    public DialogReport setTargetProfile(ProfileSession profile) {
        return this.setProfile(profile);
    }

    /**
     * Fills a PostReport for reporting a user; the profile must have a user, because that user's
     * gender is read.
     */
    public static StartReportDialog createUserReportDialog(ProfileSession profile, String reasonSource, String opponentId, int opponentGender) {
        PostReport report = new PostReport();
        report.setReasonSource(reasonSource);
        report.setOpponentId(opponentId);
        report.setOpponentGender(opponentGender);
        // The reporting user's gender goes with the report (ReportTask sends it as "my gender").
        report.setCurrentGender(profile.getUser().getGender());
        return newInstance(profile, report);
    }

    /**
     * reqType becomes the report type, which picks the texts here and in the reason list and
     * decides how createReportRequest rebuilds the report. selectedComment is stored as the post
     * id.
     */
    public static StartReportDialog createPostReportDialog(ProfileSession profile, String reasonSource, String opponentId, int opponentGender, int reqType, String commentId, String selectedComment) {
        CommentReport report = new CommentReport();
        report.setType(reqType);
        report.setCommentId(commentId);
        report.setPostId(selectedComment);
        report.setReasonSource(reasonSource);
        report.setOpponentId(opponentId);
        report.setOpponentGender(opponentGender);
        report.setCurrentGender(profile.getUser().getGender());
        return newInstance(profile, report);
    }

    private static StartReportDialog newInstance(ProfileSession profile, ReportBase report) {
        StartReportDialog dlg = new StartReportDialog();
        dlg.setProfile(profile);
        dlg.setReportArguments(report);
        return dlg;
    }

    public StartReportDialog setProfile(ProfileSession profile) {
        this.profile = profile;
        return this;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Rebuilt after a rotation or a restart, the dialog has lost its profile: it takes the
        // signed-in one, which the screens that open it pass.
        if (this.profile == null)
            this.profile = SessionManager.currentProfile();
        // With the notice turned off, the fragment dismisses itself and shows the reason list at
        // once.
        if (this.profile.getPreferences().isReportUserDontShowAgain()) {
            dismiss();
            showSelectReasonDialog();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.information);
        getArguments().getString("Tag");
        // Type 0 shows the user-report notice, and any other type shows the post/comment notice.
        if (getReportType() == 0)
            builder.setMessage(ProgramAccess.getStringById(R.string.report_user_message));
        else
            builder.setMessage(ProgramAccess.getStringById(R.string.report_post_comment_message));
        builder.setPositiveButton(R.string.ok, this);
        // The neutral button is "do not show again".
        builder.setNeutralButton(R.string.do_not_show_again, this);
        builder.setNegativeButton(R.string.cancel, this);
        return builder.create();
    }

    private void showSelectReasonDialog() {
        // Passes this.profile and a report freshly rebuilt from the arguments.
        SelectReasonReportUserDialog.newInstance(this.profile, createReportRequest()).show(getFragmentManager(), "SelectReasonReportUserDialog");
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // OK goes to the reason list, and the neutral button first saves the don't-show-again
        // choice before doing the same. Cancel does nothing beyond closing.
        switch (which) {
            case DialogInterface.BUTTON_POSITIVE:
                showSelectReasonDialog();
                break;
            case DialogInterface.BUTTON_NEUTRAL:
                this.profile.getPreferences().dismissReportUser();
                showSelectReasonDialog();
                break;
        }
    }
}
