/*
 * Collects the nickname and password for a new registration and allows moving on only once both
 * consent toggles are selected. onViewCreated takes the shared LoginState, LoginController and
 * screen callback from the hosting ActivityLogin, then bindViews routes every button to onClick.
 * Field values round-trip through LoginState: onResume copies them into the inputs, and onPause,
 * goBack and proceed write them back together with a status bit for the last word-check result.
 * Next runs the name checks and then password validation, and finally hands off to the phone flow
 * or to the login actions, depending on the login type.
 */
package com.zenvitor.language.android.ui.grp_login;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvitor.android.common.help_classes.AppInfo;
import com.zenvitor.android.common.help_classes.StringUtils;
import com.zenvitor.android.common.help_classes.WordFilter;
import com.zenvitor.android.common.ui.dialogs.DialogHelper;
import com.zenvitor.android.common.ui.events.KeyHandler;
import com.zenvitor.language.android.R;
import com.zenvitor.language.android.analytics2.Analytics;
import com.zenvitor.language.android.help_classes.ClearButtonWatcher;
import com.zenvitor.language.android.help_classes.Item;
import com.zenvitor.language.android.help_classes.PasswordToggleWatcher;
import com.zenvitor.language.android.help_classes.ProgramAccess;
import com.zenvitor.language.android.help_classes.login.LoginController;
import com.zenvitor.language.android.help_classes.login.LoginType;
import com.zenvitor.language.android.servers.BeProvider;
import com.zenvitor.language.android.servers.ServerRegistry;
import com.zenvitor.language.android.urls.UrlBuilder;

import java.util.HashMap;
import java.util.Map;

public class FragmentLoginRegNamePassword extends Fragment implements View.OnClickListener, KeyHandler {
    /**
     * Screen helper that ActivityLogin supplies for the RegNamePassword screen; decline, and back
     * for non-phone logins, are passed to it.
     */
    public interface NamePasswordCallback extends Item{
        void onDeclined();
        void onBack();
    }
    //region Fields
    private LoginState loginState;
    private LoginController loginController;
    private NamePasswordCallback callback;
    private TextView headerText;
    private EditText nameInput;
    private EditText passwordInput;
    private View nextButton;
    private View checkTermsButton;
    private View checkPolicyButton;
    private View declineButton;
    /**
     * Outcome of the last WordFilter check, made only when Next is pressed; it starts at OK, so
     * saveFields clears the status bit until a check has failed, and editing the name does not
     * reset it.
     */
    private WordFilter.CheckResult result = WordFilter.CheckResult.OK;
    //endregion

    //region Fragment
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_loginregnamepassword, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The cast requires the host to be ActivityLogin; any other activity throws
        // ClassCastException here.
        ActivityLogin activity = (ActivityLogin)getActivity();
        loginState = activity.getLoginState();
        loginController = activity.ensureInitialized();
        // The helper may be null, which is why decline and back test callback before using it.
        callback =  (NamePasswordCallback)activity.getScreenHelper(ActivityLogin.LoginScreen.RegNamePassword);

        bindViews(view);
    }
    //endregion

    //region Protected
    protected BeProvider getBeProvider(){
        return ServerRegistry.getProvider();
    }
    //endregion

    //region Event Handlers
    private void bindViews(View view){
        nextButton = view.findViewById(R.id.btnNext);
        headerText = (TextView)view.findViewById(R.id.txtHeader);
        nameInput = (EditText)view.findViewById(R.id.etxtName);
        passwordInput = (EditText)view.findViewById(R.id.etxtPassword);
        declineButton = view.findViewById(R.id.btnDecline);
        checkPolicyButton = view.findViewById(R.id.btnCheckPolicy);
        checkTermsButton = view.findViewById(R.id.btnCheckTerms);

        // Both inputs share one listener, so IME Next behaves the same in either field.
        nameInput.setOnEditorActionListener(editorListener);
        passwordInput.setOnEditorActionListener(editorListener);

        final View clearNameButton = view.findViewById(R.id.btnNameCancel);
        final View clearPasswordButton = view.findViewById(R.id.btnPasswordCancel);
        final ImageView showPassword = (ImageView)view.findViewById(R.id.btnPasswordEye);

        // The watchers are created only for their effect on the views they are given; no reference
        // to them is kept.
        new ClearButtonWatcher(nameInput, clearNameButton);
        new ClearButtonWatcher(passwordInput, clearPasswordButton);
        new PasswordToggleWatcher(passwordInput, showPassword);

        // Every click is dispatched by view id in onClick, including the back button and the two
        // legal links.
        declineButton.setOnClickListener(this);
        checkTermsButton.setOnClickListener(this);
        checkPolicyButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        view.findViewById(R.id.btnBack).setOnClickListener(this);

        // Legal Links
        view.findViewById(R.id.tVTermsOfUse).setOnClickListener(this);
        view.findViewById(R.id.tVPrivacyPolicy).setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refilling the inputs on each resume restores whatever the last saveFields stored, for
        // example after returning from another screen.
        populateFields();
    }

    @Override
    public void onPause() {
        super.onPause();
        saveFields();
    }

    private void populateFields(){
        nameInput.setText(loginState.getNickname());
        passwordInput.setText(loginState.getPassword());
        validatePassword(false);
        // The phone tab shows the country display name; the email tab shows the email for manual
        // logins or the provider name for social logins, and a Phone login type there leaves the
        // header as it is.
        if (loginState.getSignRegisterMode() == FragmentLoginSignRegister.RegisterTab.Phone)
            headerText.setText(loginState.getCountry().getDisplayName());
        else if (loginState.getSignRegisterMode() == FragmentLoginSignRegister.RegisterTab.Email){
            switch (loginState.getLoginType()){
                case Manual:
                    headerText.setText(loginState.getEmail());
                    break;
                case Facebook:
                    headerText.setText(ProgramAccess.getStringById(R.string.facebook));
                    break;
                case Google:
                    headerText.setText(ProgramAccess.getStringById(R.string.google));
                    break;
                case WeChat:
                    headerText.setText(ProgramAccess.getStringById(R.string.wechat));
                    break;
                case Phone:
                    break;
            }
        }
    }

    /**
     * Status example: with status 4 and a failed check the value written is 4 | 1 = 5; with status
     * 5 and result OK it is 5 & ~1 = 4, so only bit 1 changes.
     */
    private void saveFields(){
        loginState.setNickname(nameInput.getText().toString());
        loginState.setPassword(passwordInput.getText().toString());
        // Bit 1 is set while the name has not passed the word check
        loginState.setSessionParam(result != WordFilter.CheckResult.OK ? loginState.getStatus() | 1 : loginState.getStatus() & ~1);
    }

    /**
     * Consumes IME Next only when both fields are non-empty, hiding the keyboard instead;
     * otherwise it returns false and the default action, such as moving focus, still happens.
     */
    private TextView.OnEditorActionListener editorListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            if (actionId == EditorInfo.IME_ACTION_NEXT && !StringUtils.isEmpty(passwordInput.getText()) && !StringUtils.isEmpty(nameInput.getText())) {
                View view = getActivity().getCurrentFocus();
                if (view != null) {
                    InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm != null)
                        imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }
                return true;
            }
            return false;
        }
    };

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.btnCheckPolicy:
                // The check buttons act as checkboxes through their selected state, and each
                // toggle recomputes whether Next and Decline are enabled.
                checkPolicyButton.setSelected(!checkPolicyButton.isSelected());
                updateNextState();
                break;
            case R.id.btnCheckTerms:
                checkTermsButton.setSelected(!checkTermsButton.isSelected());
                updateNextState();
                break;
            case R.id.btnDecline:
                if (callback != null)
                    callback.onDeclined();
                break;
            case R.id.btnNext:
                onNextClicked();
                break;
            case R.id.btnBack:
                goBack();
                break;
            case R.id.tVTermsOfUse:
                // Link targets come from the server settings; an empty value makes the tap do
                // nothing.
                String termsUrl = getBeProvider().getBeSettings().getLinks().getTermOfUse();
                if (!TextUtils.isEmpty(termsUrl)){
                    openPolicy(UrlBuilder.buildUrl("", termsUrl));
                }
                break;
            case R.id.tVPrivacyPolicy:
                String privacyPolicy = getBeProvider().getBeSettings().getLinks().getPrivacyPolicy();
                if (!TextUtils.isEmpty(privacyPolicy)){
                    openPolicy(UrlBuilder.buildUrl("", privacyPolicy));
                }
                break;
        }
    }

    @Override
    public boolean onKey(int keyCode, KeyEvent event) {
        // The hardware back key takes the same path as the back button and returns true so the
        // event is consumed.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            goBack();
            return true;
        }
        return false;
    }

    /**
     * Logs an analytics login event before opening the given url through the program controller.
     */
    private void openPolicy(String url){
        Map<String, String> params = new HashMap<>();
        params.put("Action", "Privacy Policy Opened");
        Analytics.logEventWithParams("Action Login", params);
        AppInfo.DeviceInfo.openUrl(ProgramAccess.getProgramController(), url);
    }

    private void updateNextState(){
        // Both toggles must be selected; clearing either one disables Next and Decline again.
        final boolean isEnabled = checkPolicyButton.isSelected() && checkTermsButton.isSelected();
        declineButton.setEnabled(isEnabled);
        nextButton.setEnabled(isEnabled);
    }

    private void goBack(){
        // Saving first keeps the typed values in LoginState when this screen is left and shown
        // again.
        saveFields();
        // Phone logins cancel the phone flow instead of notifying the callback.
        if (loginState.getLoginType() == LoginType.Phone){
            loginController.getPhoneFlow().cancel();
        }
        else if (callback != null){
            callback.onBack();
        }
    }

    private void onNextClicked(){
        final FragmentActivity activity = getActivity();
        // Checks run on the trimmed, lower-cased name, while saveFields stores the raw input text.
        final String name = nameInput.getText().toString().trim().toLowerCase();
        if (name.isEmpty()) {
            Toast.makeText(activity, ProgramAccess.getStringById(R.string.name_cannot_be_left_blank), Toast.LENGTH_SHORT).show();
            return;
        }
        // The checks run in order: blank name, then app name, then word filter, and each failure
        // stops with a toast or alert.
        if (WordFilter.containsAppName(name)) {
            Toast.makeText(activity, ProgramAccess.getStringById(R.string.please_use_a_different_name), Toast.LENGTH_SHORT).show();
            return;
        }
        // Stored in the field so the next saveFields records the outcome in the status bit.
        result = WordFilter.checkWords(name);
        switch(result) {
            case WORDS_EXISTS:
                // A full banned-word match only shows an OK alert and never proceeds.
                DialogHelper.showAlert(activity, null, ProgramAccess.getStringById(R.string.name_contains_banned_word),
                        ProgramAccess.getStringById(R.string.ok), null, null, null, null, null);
                break;
            case PART_OF_TEXT:
                // A partial match lets the user cancel, or continue, which calls proceed.
                DialogHelper.showAlert(activity, null, ProgramAccess.getStringById(R.string.name_contains_banned_word_partially),
                        ProgramAccess.getStringById(R.string.cancel), null, null, null, ProgramAccess.getStringById(R.string.txt_cont),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                proceed();
                            }
                        });

                break;
            case OK:
            // Any other result proceeds the same way as OK.
            default:
                proceed();
                break;
        }
     }

    private void proceed(){
        // Validation here shows toasts, and the fields are saved before the hand-off so that
        // LoginState holds the current name, password and word-check bit.
        if (validatePassword(true)){
            saveFields();
            if (loginState.getLoginType() == LoginType.Phone){
                loginController.getPhoneFlow().start();
            }
            else {
                loginController.getLoginActions().submit();
            }
        }
    }

    /**
     * Returns false for an empty password or one under 6 characters, for example "abc12" with
     * length 5, and true for "abc123"; toasts appear only when showErrors is true.
     */
    private boolean validatePassword(boolean showErrors){
        final String password = passwordInput.getText().toString();

        if (TextUtils.isEmpty(passwordInput.getText())){
            if (showErrors)
                Toast.makeText(ProgramAccess.getAppContext(), ProgramAccess.getStringById(R.string.password_cannot_be_empty), Toast.LENGTH_SHORT).show();
            return false;
        }
        if (password.length() < 6) {
            if (showErrors)
                Toast.makeText(ProgramAccess.getAppContext(), String.format(ProgramAccess.getStringById(R.string.password_length_to_short), String.valueOf(6)), Toast.LENGTH_SHORT).show();
            return false;
        }

        return true;
    }
    //endregion
}
