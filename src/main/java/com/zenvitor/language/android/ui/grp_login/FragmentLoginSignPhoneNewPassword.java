/*
 * Shows the screen where the user types and confirms a new password during the phone sign-in flow.
 * onViewCreated takes the shared LoginState, LoginController and this screen's callback from
 * ActivityLogin, then wires the views. Both password fields are mirrored into LoginState: they are
 * saved on pause and before each validation, and restored on resume, so typed values survive
 * leaving the screen. Next validates the fields and, on success, calls confirmNewPassword on the
 * phone flow. The Back button and the hardware back key both call returnFromNewPassword.
 */
package com.zenvitor.language.android.ui.grp_login;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvitor.android.common.ui.events.KeyHandler;
import com.zenvitor.language.android.R;
import com.zenvitor.language.android.help_classes.ClearButtonWatcher;
import com.zenvitor.language.android.help_classes.Item;
import com.zenvitor.language.android.help_classes.PasswordToggleWatcher;
import com.zenvitor.language.android.help_classes.ProgramAccess;
import com.zenvitor.language.android.help_classes.login.LoginController;

public class FragmentLoginSignPhoneNewPassword extends Fragment implements View.OnClickListener, KeyHandler {

    /**
     * Shared login state from the activity; it holds both password texts and the selected country
     * between visits to this screen.
     */
    private LoginState fragmentHost;
    private LoginController loginData;
    private View nextButton;
    private View backButton;
    private EditText passwordInput;
    private EditText confirmInput;
    private TextView header;
    private NewPasswordCallback pageCallback;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_loginsignnewpassword, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The host must be ActivityLogin; any other activity makes this cast throw
        // ClassCastException.
        ActivityLogin host = (ActivityLogin) getActivity();
        fragmentHost = host.getLoginState();
        loginData = host.ensureInitialized();
        // The helper registered for SignPhoneNewPassword must implement NewPasswordCallback, or
        // this cast fails.
        pageCallback = (NewPasswordCallback) host.getScreenHelper(ActivityLogin.LoginScreen.SignPhoneNewPassword);

        bindViews(view);
    }

    private void bindViews(View view) {
        backButton = view.findViewById(R.id.btnBack);
        nextButton = view.findViewById(R.id.btnNext);
        header = (TextView) view.findViewById(R.id.txtHeader);
        passwordInput = (EditText) view.findViewById(R.id.etxtPassword1);
        confirmInput = (EditText) view.findViewById(R.id.etxtPassword2);

        backButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);

        // Each field gets its own cancel and eye buttons; the ids ending in 1 belong to the
        // confirmation field.
        new ClearButtonWatcher(passwordInput, view.findViewById(R.id.btnPasswordCancel));
        new PasswordToggleWatcher(passwordInput, (ImageView) view.findViewById(R.id.btnPasswordEye));

        new ClearButtonWatcher(confirmInput, view.findViewById(R.id.btnPasswordCancel1));
        new PasswordToggleWatcher(confirmInput, (ImageView) view.findViewById(R.id.btnPasswordEye1));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId())
        {
            case R.id.btnBack: {
                navigateBack();
                break;
            }

            case R.id.btnNext: {
                // Saving before validating keeps LoginState equal to what was typed, even when
                // validation fails and only a toast is shown.
                saveFields();
                if (validateFields(true))
                    loginData.getPhoneFlow().confirmNewPassword();
                break;
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Restoring in onResume, not in onViewCreated, picks up any values written to LoginState
        // while this fragment was paused.
        restoreFields();
    }

    @Override
    public void onPause() {
        super.onPause();
        saveFields();
    }

    private void restoreFields() {
        passwordInput.setText(fragmentHost.getPassword());
        confirmInput.setText(fragmentHost.getPassword2());
        // The header shows the chosen country's display name, so a country must already be set in
        // LoginState.
        header.setText(fragmentHost.getCountry().getDisplayName());
    }

    private void saveFields() {
        fragmentHost.setPassword(passwordInput.getText().toString());
        fragmentHost.setPassword2(confirmInput.getText().toString());
    }

    /**
     * Checks run in order and stop at the first failure: empty, shorter than 6 characters, then
     * mismatch. For example, "abc12" typed twice fails the length check (5 < 6), while "abc123"
     * against "abc124" passes length but fails equality. Passing false checks silently.
     */
    private boolean validateFields(boolean showError)
    {
        String password = passwordInput.getText().toString();
        if (TextUtils.isEmpty(passwordInput.getText())) {
            if (showError)
                Toast.makeText(ProgramAccess.getContext(), ProgramAccess.getStringById(R.string.password_cannot_be_empty), Toast.LENGTH_SHORT).show();
            return false;
        } else if (password.length() < 6){
            if (showError)
                Toast.makeText(ProgramAccess.getContext(), String.format(ProgramAccess.getStringById(R.string.password_length_to_short), String.valueOf(6)), Toast.LENGTH_SHORT).show();
            return false;
        }
        else if (!password.equals(confirmInput.getText().toString())) {
            if (showError)
                Toast.makeText(ProgramAccess.getContext(), String.format(ProgramAccess.getStringById(R.string.you_entered_two_different_passwords), String.valueOf(6)), Toast.LENGTH_SHORT).show();
            return false;
        }

        return true;
    }

    private void navigateBack() {
        loginData.getPhoneFlow().returnFromNewPassword();
    }

    /**
     * Marker type with no methods, used only to type the activity's helper for this screen.
     */
    public interface NewPasswordCallback extends Item {
    }

    @Override
    public boolean onKey(int keyCode, KeyEvent event) {
        // Returning true marks the back key as handled, so it goes the same way as the on-screen
        // Back button; other keys return false and pass on.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            navigateBack();
            return true;
        }

        return false;
    }
}
