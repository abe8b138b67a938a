/*
 * Collects a phone number for wallet activation through a PhoneInputController bound to the input
 * view, and passes its state to the host's onPhoneSubmitted when submit is tapped. The controller
 * reports each change back through PhoneInputListener, which keeps the submit button enabled only
 * while the number is valid. The controller also saves and restores its own state along with the
 * fragment's.
 */
package com.zenvitor.language.android.wallet.activate;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenvitor.language.android.R;
import com.zenvitor.language.android.ui.fragments.HPFragment;
import com.zenvitor.language.android.ui.fragments.TabSelectionListener;

public class FragmentActivateWalletEnterPhone extends HPFragment implements
        View.OnClickListener, PhoneInputController.PhoneInputListener {

    private PhoneInputController phoneInput;
    private TextView submitButton;
    private View backButton;
    private View additionalAction;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        return inflater.inflate(R.layout.fragment_wallet_activate_enter_phone, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindViews(view);
        setupViews(view);
        // Restoring must follow bindViews, which creates phoneInput; on first creation the null
        // bundle is handed through as it is.
        restoreState(savedInstanceState);
    }

    private void bindViews(@NonNull View view) {
        backButton = view.findViewById(R.id.btnBack);
        additionalAction = view.findViewById(R.id.btnAdditionalAction);
        submitButton = view.findViewById(R.id.btnSubmit);
        phoneInput = new PhoneInputController(view.findViewById(R.id.controlInputPhone), getProfileSession(), this);
    }

    private void setupViews(@NonNull View view) {
        TextView toolbarHeader = view.findViewById(R.id.txtToolbarHeader);
        toolbarHeader.setText(R.string.activate_wallet);

        backButton.setOnClickListener(this);
        additionalAction.setVisibility(View.INVISIBLE);
        submitButton.setOnClickListener(this);
    }

    private void restoreState(@Nullable Bundle savedInstanceState){
        phoneInput.restoreState(savedInstanceState);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == backButton.getId())
            onBackClick();
        else if (v.getId() == submitButton.getId())
            onSubmitClick();
    }

    private void onSubmitClick() {
        EnterPhoneListener listener = getCallbackTarget();
        if (listener != null)
            listener.onPhoneSubmitted(phoneInput.getState());
    }

    private void onBackClick() {
        TabSelectionListener listener = getCallbackTarget();
        // The host treats onTabChanged as back, which returns from phone entry to the agreement
        // tab.
        if (listener != null)
            listener.onTabChanged(this);
    }

    /*==================PhoneInputController.PhoneInputListener==================*/

    @Override
    public void onKeyboardStateChanged(@NonNull PhoneNumber phone) {
        // Each change re-evaluates validity; for example, a partial number disables submit until
        // it becomes valid again.
        submitButton.setEnabled(phone.isValid());
    }

    @Override
    public void onPickerRequested(View view, Bundle args) {
        // Picker and country requests are forwarded to the fragment's onViewReady and
        // onMenuClosed.
        onViewReady(view, args);
    }

    @Override
    public void onCountryRequested() {
        onMenuClosed();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState){
        super.onSaveInstanceState(outState);
        // The controller writes into the same bundle that restoreState later reads.
        phoneInput.saveState(outState);
    }

    public interface EnterPhoneListener extends FragmentCallbacks {
        void onPhoneSubmitted(PhoneNumber number);
    }

}
