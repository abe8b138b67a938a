/*
 * Shows the email tab of the sign-in and registration screen, hosted as a child of
 * FragmentLoginSignRegister, from which it takes LoginState, LoginController and its tab callback.
 * The typed email is trimmed and validated, then stored as the priority email in AppConfig and in
 * LoginState before proceed is called on the login actions. Each social button starts a login with
 * its LoginType, and a button shows only when its platform is enabled. The email text is saved to
 * LoginState on pause and restored on resume, falling back to the AppConfig priority email when
 * LoginState has none.
 */
package com.zenvitor.language.android.ui.grp_login;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvitor.android.common.help_classes.config.LoginPlatformFlags;
import com.zenvitor.language.android.R;
import com.zenvitor.language.android.help_classes.AppLogger;
import com.zenvitor.language.android.help_classes.ClearButtonWatcher;
import com.zenvitor.language.android.help_classes.Item;
import com.zenvitor.language.android.help_classes.ProgramAccess;
import com.zenvitor.language.android.help_classes.endpoints.AppConfig;
import com.zenvitor.language.android.help_classes.login.LoginController;
import com.zenvitor.language.android.help_classes.login.LoginType;
import com.zenvitor.language.android.help_classes.login.LoginView;
import com.zenvitor.language.android.rest.InputValidator;

public class FragmentLoginSignRegisterEmail extends Fragment implements View.OnClickListener {

    private LoginState host;
    private LoginController loginData;
    private EditText emailInput;
    private View nextButton;
    private View facebookButton;
    private View googleButton;
    private View weChatButton;
    private View socialHeader;
    private EmailPageCallback callback;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_loginsignregisteremail, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // This fragment must be a child of FragmentLoginSignRegister, because the parent is cast
        // without a check.
        FragmentLoginSignRegister parent = (FragmentLoginSignRegister) getParentFragment();
        host=parent.getLoginState();
        loginData=parent.getLoginData();
        callback = (EmailPageCallback) parent.getTabCallback(FragmentLoginSignRegister.RegisterTab.Email);

        bindViews(view);
    }

    private void bindViews(View view) {
        nextButton = view.findViewById(R.id.btnNext);
        emailInput = (EditText) view.findViewById(R.id.etxtEmail);
        facebookButton = view.findViewById(R.id.btnFacebook);
        googleButton = view.findViewById(R.id.btnGoogle);
        weChatButton = view.findViewById(R.id.btnWeChat);
        socialHeader = view.findViewById(R.id.pnlHeaderSocial);

        nextButton.setOnClickListener(this);
        facebookButton.setOnClickListener(this);
        googleButton.setOnClickListener(this);
        weChatButton.setOnClickListener(this);
        emailInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The keyboard's Next action submits just like the Next button. Other actions
                // return false, so the editor handles them normally.
                if (actionId == EditorInfo.IME_ACTION_NEXT) {
                    submitEmail();
                    return true;
                }
                return false;
            }
        });
        new ClearButtonWatcher(emailInput, view.findViewById(R.id.btnEmailCancel));
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == nextButton.getId())
            submitEmail();
        else if (v.getId() == facebookButton.getId())
            loginData.getLoginActions().loginWith(LoginType.Facebook);
        else if (v.getId() == googleButton.getId())
            loginData.getLoginActions().loginWith(LoginType.Google);
        else if (v.getId() == weChatButton.getId())
            loginData.getLoginActions().loginWith(LoginType.WeChat);
    }

    private void submitEmail() {
        String email = emailInput.getText().toString().trim();
        // The trimmed text is written back, so the field shows exactly the value that is validated
        // and stored.
        emailInput.setText(email);
        if (validateEmail(email)) {

            // The priority email in AppConfig is the fallback restoreEmail uses when LoginState
            // has no email.
            AppConfig.getInstance().setPriorityEmail(email);
            host.setEmail(email);
            loginData.getLoginActions().proceed();
        }
    }

    private boolean validateEmail(String email) {
        if (email == null || email.isEmpty()) {
            Toast.makeText(getActivity(), getActivity().getString(R.string.input_email_or_login_before_tap_next), Toast.LENGTH_LONG).show();
            return false;
        }

        if (!InputValidator.isEmailValid(email, AppConfig.getInstance().getLocalSettings().getEmailPattern())) {
            Toast.makeText(getActivity(), ProgramAccess.getContext().getString(R.string.login_not_exist), Toast.LENGTH_LONG).show();
            return false;
        } else {
            if (email.startsWith("www.")) {
                email = email.substring("www.".length(), email.length());
                emailInput.setText(email);
                Toast.makeText(getActivity(), ProgramAccess.getStringById(R.string.login_not_exist), Toast.LENGTH_LONG).show();
                return false;
            }

            return true;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        restoreEmail();
        updateSocialVisibility();
    }

    @Override
    public void onPause() {
        super.onPause();
        saveEmail();
    }

    /**
     * If reading the platform flags throws, the error is logged and the activity is attached to
     * the controller again as a LoginView. The activity must implement LoginView for that cast,
     * and the buttons keep their previous visibility.
     */
    private void updateSocialVisibility() {
        try {
            boolean hasFacebook = loginData.isLoginPlatformEnabled(LoginPlatformFlags.FACEBOOK);
            boolean hasGoogle = loginData.isLoginPlatformEnabled(LoginPlatformFlags.GOOGLE);
            boolean hasWeChat = loginData.isLoginPlatformEnabled(LoginPlatformFlags.WECHAT);
            weChatButton.setVisibility(hasWeChat ? View.VISIBLE : View.GONE);
            facebookButton.setVisibility(hasFacebook ? View.VISIBLE : View.GONE);
            googleButton.setVisibility(hasGoogle ? View.VISIBLE : View.GONE);
            // The social header becomes INVISIBLE rather than GONE, so its space stays in the
            // layout while the buttons collapse.
            socialHeader.setVisibility(hasFacebook || hasGoogle || hasWeChat ? View.VISIBLE : View.INVISIBLE);
        } catch (Exception e) {
            AppLogger.logThrowable(e);
            loginData.attachView((LoginView) getActivity());
        }
    }

    private void restoreEmail() {
        // Only null falls back to the AppConfig priority email; an empty string saved on pause
        // counts as set and is restored as empty.
        if (host.getEmail() != null)
            emailInput.setText(host.getEmail());
        else
            emailInput.setText(AppConfig.getInstance().getPriorityEmail());
    }

    private void saveEmail() {
        host.setEmail(emailInput.getText().toString());
    }

    /**
     * Called through the parent's forwardEmail, so the views must already be bound.
     */
    public void setEmail(String email) {
        emailInput.setText(email);
    }

    /**
     * Marker type with no methods, used only to type this tab's callback from the parent.
     */
    public interface EmailPageCallback extends Item {
    }
}
