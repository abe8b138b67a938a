/*
 * Shows the first screen of document verification, with cancel, why-verify and upload controls.
 * Upload opens a bottom sheet of document types. Picking one stores the type on the held
 * DocumentVerification and passes that object to the listener, so setDocument must have been
 * called before a choice is made. The documentSheet field keeps at most one sheet open at a time
 * and is cleared on dismissal or a failed show.
 */
package com.zenvitor.language.android.ui.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zenvitor.android.common.ui.events.KeyEventListener;
import com.zenvitor.android.common.ui.menu.BottomSheetMenu;
import com.zenvitor.language.android.R;
import com.zenvitor.language.android.help_classes.AppLogger;
import com.zenvitor.language.android.help_classes.ProgramAccess;
import com.zenvitor.language.android.help_classes.json.DocumentVerification;
import com.zenvitor.language.android.ui.activities.ActivityVerifyDocument;

public class FragmentVerifyDocStart extends HPFragment implements View.OnClickListener, KeyEventListener {

    private DocumentVerification document;
    private VerifyDocStartListener listener;
    private View uploadButton;
    private View cancelButton;
    private View whyVerifyView;
    private BottomSheetMenu documentSheet;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated with no parent, so layout params from the root element's layout_ attributes are
        // not applied.
        return inflater.inflate(R.layout.fragment_verifydocstart, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        bindViews(view);
        setupListeners();
    }

    private void bindViews(View view) {
        uploadButton = view.findViewById(R.id.btnUploadDocument);
        whyVerifyView = view.findViewById(R.id.txtWhyVerify);

        cancelButton = view.findViewById(R.id.btnCancel);
    }

    private void setupListeners() {
        cancelButton.setOnClickListener(this);
        uploadButton.setOnClickListener(this);
        whyVerifyView.setOnClickListener(this);
        refreshContent();
    }

    public void setListener(VerifyDocStartListener listener) {
        this.listener = listener;
    }

    public void setDocument(DocumentVerification document) {
        this.document = document;
        refreshContent();
    }

    private void refreshContent() {
        if (document == null || cancelButton == null)
            return;
    }

    @Override
    public int getListSize() {
        // Returns the START step code of the document flow, not a list size.
        return ActivityVerifyDocument.DocumentStep.START.code;
    }

    @Override
    public void onClick(View v) {
        // Clicks are routed by comparing the view id with each bound control.
        if (v.getId() == cancelButton.getId()) {
            if (listener != null)
                listener.onCancelClicked();
        } else if (v.getId() == uploadButton.getId()) {
            showDocumentSheet();
        } else if (v.getId() == whyVerifyView.getId()) {
            if (listener != null)
                listener.onWhyVerifyClicked();
        }
    }

    private void showDocumentSheet() {
        Activity activity = ProgramAccess.getProgramController().getCurrentActivity();
        // Nothing opens without a current activity or while a sheet is already showing.
        if (activity == null || documentSheet != null)
            return;
        documentSheet = new BottomSheetMenu(new BottomSheetMenu.Listener() {
            @Override
            public void onItemClick(int id) {
                // id is the value given to addItem. For example, choosing passport sets doc type 2
                // before the listener gets the document.
                document.setDocType(id);
                if (listener != null)
                    listener.onDocumentChosen(document);
            }

            @Override
            public void onDismissed() {
                // Clearing the field on dismissal lets the upload button open a new sheet.
                documentSheet = null;
            }
        });
        documentSheet.setTitle(ProgramAccess.getStringById(R.string.choose_one_dots));
        documentSheet.addItem(1, R.drawable.ic_verify_bottom_sheet_identity_card, ProgramAccess.getStringById(R.string.identity_card));
        documentSheet.addItem(2, R.drawable.ic_verify_bottom_sheet_passport, ProgramAccess.getStringById(R.string.passport));
        documentSheet.addItem(4, R.drawable.ic_verify_bottom_sheet_driver_license, ProgramAccess.getStringById(R.string.driver_license));
        documentSheet.addItem(8, R.drawable.ic_verify_bottom_sheet_document, ProgramAccess.getStringById(R.string.others));

        // If show throws, the field is reset so the sheet can be opened again, and the error is
        // logged.
        try {
            documentSheet.show(activity);
        } catch (Exception e) {
            documentSheet = null;
            AppLogger.logThrowable(e);
        }
    }

    @Override
    public boolean onKey(int keyCode, KeyEvent event) {
        return false;
    }

    public interface VerifyDocStartListener {
        void onWhyVerifyClicked();

        void onDocumentChosen(DocumentVerification document);

        void onCancelClicked();
    }
}
