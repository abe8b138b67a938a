/*
 * Shows the outcome of a document upload as an image, a title and an info text, chosen by
 * document.isResult(). A finish button reports to the listener. setResult may come before or after
 * the views exist. refreshContent waits until both the document and the views are set, and
 * setupListeners calls it again once the views are bound, so either order shows the result.
 */
package com.zenvitor.language.android.ui.fragments;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvitor.android.common.ui.events.KeyEventListener;
import com.zenvitor.language.android.R;
import com.zenvitor.language.android.help_classes.ImageLoaderHelper;
import com.zenvitor.language.android.help_classes.ProgramAccess;
import com.zenvitor.language.android.help_classes.json.DocumentVerification;
import com.zenvitor.language.android.ui.activities.ActivityVerifyPhone;

public class FragmentVerifyDocResult extends HPFragment implements View.OnClickListener, KeyEventListener {

    private TextView titleView;
    private TextView infoView;
    private ImageView imageView;
    private DocumentVerification document;
    private View finishButton;
    private VerifyDocResultListener listener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated with no parent, so layout params from the root element's layout_ attributes are
        // not applied.
        return inflater.inflate(R.layout.fragment_verifydocresult, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        bindViews(view);
        setupListeners();
    }

    private void bindViews(View view) {
        imageView = (ImageView)view.findViewById(R.id.imgResult);
        titleView = (TextView)view.findViewById(R.id.txtHeader);
        infoView = (TextView)view.findViewById(R.id.txtInfo);

        finishButton = view.findViewById(R.id.btnFinish);
    }

    private void setupListeners() {
        finishButton.setOnClickListener(this);
        refreshContent();
    }

    public void setResult(DocumentVerification document) {
        this.document = document;
        refreshContent();
    }

    public void setListener(VerifyDocResultListener listener){
        this.listener=listener;
    }

    private void refreshContent() {
        // A null titleView means bindViews has not run yet. The later call from setupListeners
        // fills in the content.
        if (document == null || titleView == null)
            return;
        if (document.isResult()) {
            ImageLoaderHelper.setResourceImage(imageView, R.drawable.ic_verify_graphic_success);
            titleView.setText(ProgramAccess.getStringById(R.string.upload_successful));
            infoView.setText(ProgramAccess.getStringById(R.string.about_upload_doc_successful));
        } else {
            ImageLoaderHelper.setResourceImage(imageView, R.drawable.ic_verify_graphic_fail);
            titleView.setText(ProgramAccess.getStringById(R.string.sorry_upload_failed));
            infoView.setText(ProgramAccess.getStringById(R.string.about_upload_doc_failed));
        }
    }

    @Override
    public int getListSize() {
        // Returns the RESULT step code of the verification flow, not a list size.
        return ActivityVerifyPhone.VerifyStep.RESULT.code;
    }

    @Override
    public void onClick(View v) {
        // The clicked view is matched by id against the bound finish button.
        if (v.getId() == finishButton.getId()) {
            if (listener != null)
                listener.onFinishClicked();
        }
    }

    @Override
    public boolean onKey(int keyCode, KeyEvent event) {
        return false;
    }

    public interface VerifyDocResultListener {
        void onFinishClicked();
    }
}
