/*
 * Offers password reset by email or by SMS, taking the login controller, login state and its
 * screen callback from the hosting ActivityLogin. The email option is refreshed on each resume
 * from the saved email, and both options hand off to the phone-login part of the controller. Back,
 * from the button or the hardware key, goes through the callback.
 */
package com.zenvitor.language.android.ui.grp_login;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenvitor.android.common.ui.events.KeyHandler;
import com.zenvitor.language.android.R;
import com.zenvitor.language.android.help_classes.Item;
import com.zenvitor.language.android.help_classes.ProgramAccess;
import com.zenvitor.language.android.help_classes.login.LoginController;

public class FragmentLoginSignResetPassword extends Fragment implements View.OnClickListener, KeyHandler {

    private LoginController _loginFlow;
    private LoginState _loginState;
    private ResetPasswordCallback _callback;

    private View btnBack;
    private TextView txtHeader;
    private TextView btnResetByEmail;
    private TextView btnResetBySms;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_loginsignressetpassword, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The host activity must be ActivityLogin, or the cast throws.
        ActivityLogin activityLogin = (ActivityLogin)getActivity();
        _loginFlow = activityLogin.ensureInitialized();
        _loginState = activityLogin.getLoginState();
        _callback = (ResetPasswordCallback) activityLogin.getScreenHelper(ActivityLogin.LoginScreen.SignPhoneResetPassword);
        initViews(view);
    }

    private void initViews(View view) {
        btnBack = view.findViewById(R.id.btnBack);
        txtHeader = (TextView) view.findViewById(R.id.txtHeader);
        btnResetByEmail = (TextView) view.findViewById(R.id.btnResetByEmail);
        btnResetBySms = (TextView) view.findViewById(R.id.btnResetBySms);

        btnBack.setOnClickListener(this);
        btnResetByEmail.setOnClickListener(this);
        btnResetBySms.setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();

        // INVISIBLE rather than GONE keeps the layout in place when no email is known; otherwise
        // the button shows its label with the email on a second line.
        if (TextUtils.isEmpty(_loginState.getEmail())) {
            btnResetByEmail.setVisibility(View.INVISIBLE);
        } else {
            btnResetByEmail.setText(String.format("%s\n%s", ProgramAccess.getStringById(R.string.reset_by_email), _loginState.getEmail()));
            btnResetByEmail.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == btnBack.getId())
            goBack();
        else if (v.getId() == btnResetByEmail.getId())
            _loginFlow.getPhoneLogin().resetPasswordByEmail();
        else if (v.getId() == btnResetBySms.getId())
            _loginFlow.getPhoneLogin().resetPasswordBySms();

    }

    /**
     * With no callback registered, back does nothing.
     */
    private void goBack() {
        if (_callback != null)
            _callback.onBack();
    }

    @Override
    public boolean onKey(int keyCode, KeyEvent event) {
        // Returning true consumes the back key so the callback decides where to go; other keys are
        // left to the caller.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            goBack();
            return true;
        }
        return false;
    }

    public interface ResetPasswordCallback extends Item {
        void onBack();
    }
}
