/*
 * Shows the outcome of phone verification. Whenever the profile becomes ready or refresh is
 * called, it reads the attacher session's VerifyStep and shows a success or failure image with its
 * title and message. The Finish button calls the listener's onFinish.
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
import com.zenvitor.language.android.entities.profile.ProfileSession;
import com.zenvitor.language.android.help_classes.ImageLoaderHelper;
import com.zenvitor.language.android.help_classes.attach_phone.PhoneVerifier;
import com.zenvitor.language.android.ui.activities.ActivityVerifyPhone;

public class FragmentVerifyPhoneResult extends HPFragment implements View.OnClickListener, KeyEventListener {
    public interface VerifyPhoneResultListener {
        void onFinish();
    }

    private TextView headerText;
    private TextView infoText;
    private View finishButton;
    private ImageView resultImage;
    private VerifyPhoneResultListener listener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_verifyphoneresult, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindViews(view);
        setupListeners();
    }

    private void bindViews(View view) {
        resultImage = (ImageView) view.findViewById(R.id.imgResult);
        headerText = (TextView) view.findViewById(R.id.txtHeader);
        infoText = (TextView) view.findViewById(R.id.txtInfo);
        finishButton = view.findViewById(R.id.btnFinish);
    }

    private void setupListeners() {
        finishButton.setOnClickListener(this);
    }

    @Override
    protected void onProfileReady(ProfileSession profile) {
        super.onProfileReady(profile);
        updateResult();
    }

    /**
     * Lets the owner re-read the session result after it changes, besides the automatic update in
     * onProfileReady.
     */
    public void refresh() {
        updateResult();
    }

    public void setListener(VerifyPhoneResultListener listener) {
        this.listener = listener;
    }

    /**
     * Returns until the views are bound. With no profile session, bSuccess stays null and the
     * image and texts are blanked. Otherwise the image follows isSuccess and the texts come from
     * the step's title and message.
     */
    private void updateResult() {
        if(headerText == null)
            return;
        Boolean bSuccess = null;
        String strHeader = null;
        String strInfo = null;
        ProfileSession profile = getProfileSession();
        if(profile != null) {
            PhoneVerifier.VerifyStep verifyStep = profile.getProfileHub().getPhoneAttacher().getSession().getError();
            bSuccess = verifyStep.isSuccess();
            strHeader = verifyStep.getTitle();
            strInfo = verifyStep.getMessage();
        }
        if (bSuccess == null) {
            resultImage.setImageBitmap(null);
            headerText.setText("");
            infoText.setText("");
        } else {
            if(bSuccess)
                ImageLoaderHelper.setResourceImage(resultImage, R.drawable.ic_verify_graphic_success);
            else
                ImageLoaderHelper.setResourceImage(resultImage, R.drawable.ic_verify_graphic_fail);
            headerText.setText(strHeader);
            infoText.setText(strInfo);
        }
    }

    @Override
    public int getListSize() {
        // Reports the RESULT step's code from ActivityVerifyPhone.VerifyStep.
        return ActivityVerifyPhone.VerifyStep.RESULT.code;
    }

    @Override
    public void onClick(View view) {
        // A click does nothing until a listener has been set.
        if(view.getId() == finishButton.getId() && listener != null) {
            listener.onFinish();
        }
    }

    /**
     * Always returns false, leaving every key to other handlers.
     */
    @Override
    public boolean onKey(int keyCode, KeyEvent event) {
        return false;
    }
}
