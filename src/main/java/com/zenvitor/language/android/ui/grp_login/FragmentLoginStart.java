/*
 * Builds the first login screen: it inflates the layout, wires the register and sign-in buttons,
 * turns the terms-of-use and privacy-policy phrases in the legal text into clickable links, and
 * forwards the user's choice to a LoginStartCallbacks object. onViewCreated must run first,
 * because it fetches that callback from the host ActivityLogin and fills the view fields that
 * onClick and the legal-text setup read. A button tap becomes a SignMethod passed to
 * onLoginTypeSelected. A back key is always consumed and passed on to onBackPressed. Repeated logo
 * taps open a numeric password dialog that can launch the preference screen.
 */
package com.zenvitor.language.android.ui.grp_login;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.InputType;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.zenvitor.android.common.help_classes.AppInfo;
import com.zenvitor.android.common.help_classes.RepeatClickHelper;
import com.zenvitor.android.common.ui.events.KeyHandler;
import com.zenvitor.android.common.ui.dialogs.DialogHelper;
import com.zenvitor.language.android.R;
import com.zenvitor.language.android.analytics2.Analytics;
import com.zenvitor.language.android.entities.profile.SessionManager;
import com.zenvitor.language.android.help_classes.Item;
import com.zenvitor.language.android.help_classes.ProgramAccess;
import com.zenvitor.language.android.help_classes.SpanMovementMethod;
import com.zenvitor.language.android.help_classes.login.SignMethod;
import com.zenvitor.language.android.intents.PreferenceRootIntent;
import com.zenvitor.language.android.servers.BeProvider;
import com.zenvitor.language.android.servers.ServerRegistry;
import com.zenvitor.language.android.spans.ColoredClickableSpan;
import com.zenvitor.language.android.urls.UrlBuilder;

import java.util.HashMap;
import java.util.Map;

/**
 * Receives its own button clicks and also key events through KeyHandler, where only the back key
 * is handled.
 */
public class FragmentLoginStart extends Fragment implements View.OnClickListener, KeyHandler {


    private View logoPanel;
    private View registerButton;
    private View signInButton;
    private TextView aboutText;
    /**
     * Supplied by the host activity for the Preview screen; onLoginOption and onKey check it for
     * null, so calls that arrive before onViewCreated do nothing.
     */
    private LoginStartCallbacks callback;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_loginstart, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Throws ClassCastException if the host is not an ActivityLogin or the Preview helper does
        // not implement LoginStartCallbacks; it runs before setupViews so the callback is in place
        // before any button listener is attached.
        callback = (LoginStartCallbacks) ((ActivityLogin) getActivity()).getScreenHelper(ActivityLogin.LoginScreen.Preview);
        setupViews(view);
    }

    private void setupViews(View view) {
        logoPanel = view.findViewById(R.id.pnlLogo);
        registerButton = view.findViewById(R.id.btnRegister);
        signInButton = view.findViewById(R.id.btnSignIn);
        aboutText = (TextView) view.findViewById(R.id.txtAbout);
        // Repeated taps on the logo open a hidden password prompt
        new RepeatClickHelper(logoPanel, new RepeatClickHelper.RepeatClickListener() {
            @Override
            public void onRepeatClick(View view) {
                showPasswordDialog(getActivity());
            }
        }, 5000, 5);

        registerButton.setOnClickListener(this);
        signInButton.setOnClickListener(this);

        setupLegalText();
    }

    /**
     * Returns at once when the activity is null, as getActivity() gives once the fragment is
     * detached, so no dialog is built without a window to show it in.
     */
    public void showPasswordDialog(final Activity activity) {
        if (activity == null)
            return;

        // Built from the application context rather than the activity; the input type accepts only
        // digits and masks them as they are typed.
        final EditText passwordInput = new EditText(ProgramAccess.getAppContext());
        passwordInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        passwordInput.setBackgroundResource(R.drawable.skin_back_input_text);
        passwordInput.setTextColor(ProgramAccess.getColorById(R.color.lrp_black1));

        int inputPadding = ProgramAccess.getAppContext().getResources().getDimensionPixelSize(R.dimen.input_text_padding);
        passwordInput.setPadding(inputPadding, inputPadding, inputPadding, inputPadding);
        // setCancelable(false) on the returned dialog means only the two buttons close it; the
        // Cancel button has a null listener, so it only dismisses the dialog.
        DialogHelper.showViewDialog(activity, passwordInput, ProgramAccess.getStringById(R.string.input_password), ProgramAccess.getStringById(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The typed text must exactly equal the value returned by
                // SessionManager.getServerUrl(); when that value is null or empty the check fails
                // before comparing, so nothing opens.
                String password = SessionManager.getServerUrl();
                if (!TextUtils.isEmpty(password) && passwordInput.getText().toString().equals(password)) {
                    activity.startActivity(new PreferenceRootIntent(activity).getIntent());
                }
            }
        }, ProgramAccess.getStringById(R.string.cancel), null).setCancelable(false);
    }

    /**
     * Links only the first occurrence of each phrase in the legal string, after a trailing space
     * is appended. Example: with text "Read Terms of Use." plus the space, indexOf gives 5 and
     * last is 5 + 12 = 17, so characters 5 to 16 get the span. A phrase that does not appear in
     * the text stays plain and gets no span.
     */
    private void setupLegalText() {
        String aboutPrivacy = ProgramAccess.getStringById(R.string.facade_create_register_info) + " ";
        SpannableStringBuilder sb = new SpannableStringBuilder(aboutPrivacy);
        String termsOfUse = ProgramAccess.getStringById(R.string.terms_of_use);
        int start = aboutPrivacy.indexOf(termsOfUse);
        if (start != -1) {
            int last = start + termsOfUse.length();
            ColoredClickableSpan span = new ColoredClickableSpan(ProgramAccess.getColorById(R.color.lrp_violet5));
            // The link comes from the server settings; when it is empty the tag stays null, so the
            // span is still colored but a tap on it does nothing.
            String termTemp = getServerSettings().getBeSettings().getLinks().getTermOfUse();
            if (!TextUtils.isEmpty(termTemp))
                span.tag = UrlBuilder.buildUrl("", termTemp);
            span.setClickListener(new ColoredClickableSpan.ClickListener() {
                @Override
                public void click(ColoredClickableSpan span, View widget) {
                    if (span.tag != null) {
                        Map<String, String> params = new HashMap<>();
                        params.put("Action", "Terms Of Use Opened");
                        Analytics.logEventWithParams("Action Login", params);
                        AppInfo.DeviceInfo.openUrl(ProgramAccess.getProgramController(), (String) span.tag);
                    }
                }
            });
            // SPAN_EXCLUSIVE_EXCLUSIVE stops the span from spreading onto text inserted at either
            // of its edges.
            sb.setSpan(span, start, last, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        // Repeats the terms-of-use steps with only the phrase, the server link and the analytics
        // action changed; start is reused from the first search.
        String privacyPolicy = ProgramAccess.getStringById(R.string.privacy_policy);
        start = aboutPrivacy.indexOf(privacyPolicy);
        if (start != -1) {
            int last = start + privacyPolicy.length();
            ColoredClickableSpan span = new ColoredClickableSpan(ProgramAccess.getColorById(R.color.lrp_violet5));
            String termTemp = getServerSettings().getBeSettings().getLinks().getPrivacyPolicy();
            if (!TextUtils.isEmpty(termTemp))
                span.tag = UrlBuilder.buildUrl("", termTemp);
            span.setClickListener(new ColoredClickableSpan.ClickListener() {
                @Override
                public void click(ColoredClickableSpan span, View widget) {
                    if (span.tag != null) {
                        Map<String, String> params = new HashMap<>();
                        params.put("Action", "Privacy Policy Opened");
                        Analytics.logEventWithParams("Action Login", params);
                        AppInfo.DeviceInfo.openUrl(ProgramAccess.getProgramController(), (String) span.tag);
                    }
                }
            });
            sb.setSpan(span, start, last, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        aboutText.setMovementMethod(SpanMovementMethod.getInstance());
        aboutText.setText(sb);
    }

    @Override
    public void onClick(View v) {
        // Matches by view id, so a tap on any other view that uses this listener is ignored.
        int id = v.getId();
        if (id == registerButton.getId())
            onLoginOption(SignMethod.Register);
        else if (id == signInButton.getId())
            onLoginOption(SignMethod.Login);
    }

    private void onLoginOption(SignMethod sign) {
        if (callback != null)
            callback.onLoginTypeSelected(sign);
    }

    @Override
    public boolean onKey(int keyCode, KeyEvent event) {
        // Back is consumed by returning true even when no callback is attached, so it never
        // reaches default handling; every other key returns false.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (callback != null)
                callback.onBackPressed();
            return true;
        }
        return false;
    }

    /**
     * Protected so a subclass can supply other server settings; setupLegalText calls it once for
     * each link.
     */
    protected BeProvider getServerSettings() {
        return ServerRegistry.getProvider();
    }

    /**
     * onLoginTypeSelected receives Register or Login from the two buttons, and onBackPressed is
     * called for every back key that reaches onKey.
     */
    public interface LoginStartCallbacks extends Item {
        void onBackPressed();

        void onLoginTypeSelected(SignMethod option);
    }
}
