/*
 * Collects the password for signing in with the phone number or email held in the shared login
 * state. The typed password is written back to that state on pause, on back and before submitting,
 * and reloaded into the field on each resume. Submitting a non-empty password calls the email
 * sign-in, after storing a hash of email and password from sha1Salted, or else the phone sign-in;
 * forgot-password and back are delegated the same way.
 */
package com.zenvitor.language.android.ui.grp_login;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvitor.android.common.help_classes.StringUtils;
import com.zenvitor.android.common.ui.events.KeyHandler;
import com.zenvitor.language.android.R;
import com.zenvitor.language.android.help_classes.ClearButtonWatcher;
import com.zenvitor.language.android.help_classes.Item;
import com.zenvitor.language.android.help_classes.MessageUtils;
import com.zenvitor.language.android.help_classes.PasswordToggleWatcher;
import com.zenvitor.language.android.help_classes.ProgramAccess;
import com.zenvitor.language.android.help_classes.login.LoginController;

public class FragmentLoginSingPassword extends Fragment implements View.OnClickListener, KeyHandler {

    private LoginController _loginFlow;
    private LoginState _loginState;
    private SignPasswordCallback _callback;

    private View btnBack;
    private View btnForgot;
    private View btnNext;
    private TextView txtHeader;
    private EditText txtPassword;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_loginsignpassword, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The host must be ActivityLogin; prepare is called on the controller every time the view
        // is created.
        ActivityLogin activityLogin = (ActivityLogin)getActivity();
        _loginState = activityLogin.getLoginState();
        _loginFlow = activityLogin.ensureInitialized();
        _loginFlow.prepare();
        _callback = (SignPasswordCallback) activityLogin.getScreenHelper(ActivityLogin.LoginScreen.SignPassword);
        initViews(view);
    }

    private void initViews(View view) {
        btnBack = view.findViewById(R.id.btnBack);
        btnForgot = view.findViewById(R.id.btnForgotPassword);
        btnNext = view.findViewById(R.id.btnNext);
        txtHeader = (TextView) view.findViewById(R.id.txtHeader);
        txtPassword = (EditText) getView().findViewById(R.id.etxtPassword);

        // DONE is the only action the editor listener below reacts to.
        txtPassword.setImeOptions(EditorInfo.IME_ACTION_DONE);
        txtPassword.setOnEditorActionListener(editorActionListener);

        // The watchers are built for their effect on the field and buttons; no reference to them
        // is kept here.
        new ClearButtonWatcher(txtPassword, view.findViewById(R.id.btnPasswordCancel));
        new PasswordToggleWatcher(txtPassword, (ImageView) view.findViewById(R.id.btnPasswordEye));

        btnBack.setOnClickListener(this);
        btnForgot.setOnClickListener(this);
        btnNext.setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        updateViews();
    }

    @Override
    public void onPause() {
        super.onPause();
        savePassword();
    }

    private void updateViews() {
        // Reloads the saved password on each resume; the header shows the formatted phone number
        // or the email according to the register mode, and any other mode leaves it unchanged.
        txtPassword.setText(_loginState.getPassword());

        if (_loginState.getSignRegisterMode() == FragmentLoginSignRegister.RegisterTab.Phone)
            txtHeader.setText(_loginState.getCountry().getFormattedNumber());
        else if (_loginState.getSignRegisterMode() == FragmentLoginSignRegister.RegisterTab.Email)
            txtHeader.setText(_loginState.getEmail());
    }

    /**
     * Stores the raw text untrimmed, so leading and trailing spaces are kept.
     */
    private void savePassword() {
        _loginState.setPassword(txtPassword.getText().toString());
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == btnBack.getId()) {
            goBack();
        } else if (v.getId() == btnNext.getId()) {
            submitPassword();
        } else if (v.getId() == btnForgot.getId()) {
            forgotPassword();
        }
    }

    private void goBack() {
        savePassword();
        if (_callback != null)
            _callback.onBack();
    }

    /**
     * Only the email branch saves the password before handing off.
     */
    private void forgotPassword() {
        if (_loginState.getSignRegisterMode() == FragmentLoginSignRegister.RegisterTab.Email) {
            savePassword();
            _loginFlow.getEmailLogin().forgotPassword();
        } else {
            _loginFlow.getPhoneLogin().forgotPassword();
        }
    }

    private void submitPassword() {
        savePassword();

        // The check is on untrimmed text, so a password made of spaces passes; an empty one only
        // shows a short toast.
        if (!StringUtils.isEmpty(txtPassword.getText().toString())) {
            if (_loginState.getSignRegisterMode() == FragmentLoginSignRegister.RegisterTab.Email)
            {
                // The hash is stored in the login state before signIn, which takes no arguments
                // and so works from that state.
                _loginState.setPasswordHash(MessageUtils.sha1Salted(_loginState.getEmail(), txtPassword.getText().toString()));
                _loginFlow.getEmailLogin().signIn();
            }
            else
                _loginFlow.getPhoneLogin().signIn();

        } else {
            Toast.makeText(ProgramAccess.getAppContext(), ProgramAccess.getStringById(R.string.incorrect_password), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public boolean onKey(int keyCode, KeyEvent event) {
        // Consumes the back key after saving, like the back button.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            goBack();
            return true;
        }
        return false;
    }

    public interface SignPasswordCallback extends Item {
        void onBack();
    }

    /**
     * Submits only for DONE with a non-empty field, and always returns false, so the keyboard's
     * default handling of the action still runs.
     */
    private TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            boolean verdict = false;
            if (actionId == EditorInfo.IME_ACTION_DONE)
                if (!TextUtils.isEmpty(txtPassword.getText()))
                    submitPassword();
            return verdict;
        }
    };
}
