/*
 * Collects a free-text report reason in an alert dialog and sends the report in the background.
 * The report is rebuilt from the fragment arguments set in newInstance. The typed note becomes its
 * reason, and the host activity's simple class name becomes its source. The OK button is looked up
 * once the dialog is shown, then enabled or disabled on every text change depending on whether the
 * note is empty.
 */
package com.zenvitor.language.android.ui.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.widget.Button;
import android.widget.EditText;

import com.zenvitor.language.android.R;
import com.zenvitor.language.android.entities.profile.ProfileSession;
import com.zenvitor.language.android.report.ReportBase;
import com.zenvitor.language.android.report.ReportTask;
import com.zenvitor.language.android.servers.BackgroundExecutors;

public class DetailReasonDialog extends DialogReport implements DialogInterface.OnClickListener, DialogInterface.OnShowListener, TextWatcher {
    /**
     * The profile is stored on the instance and the report in the arguments bundle, so only the
     * report is kept in the bundle; DialogReport.onCreate refills a missing profile with the
     * signed-in one.
     */
    public static DetailReasonDialog newInstance(ProfileSession profile, ReportBase report) {
        DetailReasonDialog dlg = new DetailReasonDialog();
        dlg.setTargetProfile(profile);
        dlg.setReportArguments(report);
        return dlg;
    }

    /**
     * Assigned in onShow, once the shown dialog has its buttons; updatePositiveButton reads it.
     */
    private Button positiveButton;
    private EditText noteInput;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        noteInput = new EditText(getActivity());
        // Caps the note at 100 characters.
        noteInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(100)});
        noteInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES | InputType.TYPE_TEXT_FLAG_AUTO_CORRECT);
        noteInput.addTextChangedListener(this);
        builder.setTitle(R.string.input_report_note);
        builder.setView(noteInput);
        builder.setPositiveButton(R.string.ok, this);
        builder.setNegativeButton(R.string.cancel, this);
        AlertDialog dlg = builder.create();
        // The show listener is what fetches the OK button and sets its first enabled state.
        dlg.setOnShowListener(this);
        return dlg;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Only OK builds and sends a report; Cancel just closes the dialog.
        if (which == DialogInterface.BUTTON_POSITIVE) {
            ReportBase report = createReportRequest();
            report.setReason(noteInput.getText().toString());
            report.setSource(this.getActivity().getClass().getSimpleName());
            ReportTask task = new ReportTask(targetProfile, report);
            task.executeOnExecutor(BackgroundExecutors.pool);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        updatePositiveButton(s);
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    @Override
    public void onShow(DialogInterface dialog) {
        // Reads the current note so OK starts disabled when the field is empty.
        positiveButton = ((AlertDialog) getDialog()).getButton(AlertDialog.BUTTON_POSITIVE);
        updatePositiveButton(noteInput.getText());
    }

    private void updatePositiveButton(CharSequence sequence) {
        // TextUtils.isEmpty is true for null or zero length, so OK is enabled only when at least
        // one character is typed.
        positiveButton.setEnabled(!TextUtils.isEmpty(sequence));
    }
}
