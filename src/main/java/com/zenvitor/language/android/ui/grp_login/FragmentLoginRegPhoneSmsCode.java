/*
 * Takes the SMS verification code, submits it to the phone flow, and offers a resend or a help
 * email once a 60-second wait has passed. The code round-trips through the country in LoginState:
 * refreshView writes it into the PinEntryView, and saveCode stores it back on pause, before
 * verification and on resend. A text watcher verifies automatically once typing fills every digit,
 * and setCodeText tags the view around updates made by code so they don't trigger it. The phone
 * flow listener is set on resume and cleared on pause. The countdown ticks every 500 ms on a
 * main-thread handler and stops on pause.
 */
package com.zenvitor.language.android.ui.grp_login;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvitor.android.common.help_classes.AppInfo;
import com.zenvitor.android.common.ui.events.KeyHandler;
import com.zenvitor.language.android.R;
import com.zenvitor.language.android.help_classes.DateUtils2;
import com.zenvitor.language.android.help_classes.Item;
import com.zenvitor.language.android.help_classes.AppLogger;
import com.zenvitor.language.android.help_classes.ProgramAccess;
import com.zenvitor.language.android.help_classes.StoragePaths;
import com.zenvitor.language.android.help_classes.attach_phone.PhoneSessionState;
import com.zenvitor.language.android.help_classes.attach_phone.RegistrationFlow;
import com.zenvitor.language.android.help_classes.login.LoginController;
import com.zenvitor.language.android.ui.custom.pin_entry.PinEntryView;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;

public class FragmentLoginRegPhoneSmsCode extends Fragment implements View.OnClickListener, KeyHandler {
    public interface SmsCodeCallback extends Item {}

    //region Fields
    private Handler handler = new Handler(Looper.getMainLooper());
    private long startTime;
    private TextView headerText;
    private PinEntryView codeInput;
    private TextView timerText;
    private TextView infoText;
    private TextView headerTimerText;
    private View sendAgainButton;
    private View needHelpButton;
    private View timerPanel;
    private View backButton;
    private LoginController loginController;
    private LoginState loginState;
    private SmsCodeCallback callback;
    private Calendar calendar;

    /**
     * After the base handling, an error result puts the returned session code into the input
     * through setCodeText, so showing it does not start another verification.
     */
    final private RegistrationFlow.RegistrationListener smsListener = new RegistrationFlow.RegistrationListener() {
        @Override
        public void onErrorResult(String sessionCode) {
            super.onErrorResult(sessionCode);
            setCodeText(sessionCode);
        }
    };

    private Runnable tickRunnable = new Runnable() {
        @Override
        public void run() {
            updateTimer();
        }
    };
    //endregion

    //region Implementation
    public Calendar getCalendar(){
        if (calendar == null){
            calendar = Calendar.getInstance();
        }
        return calendar;
    }

    /**
     * Same countdown arithmetic as the auto-call screen: a start 45 s ago leaves 15,000 ms, so
     * both buttons are disabled and another tick is posted; a start of 0 shows 00:00 at once and
     * enables both buttons.
     */
    private void updateTimer() {
        if (timerText != null){

            handler.removeCallbacks(tickRunnable);

            long timeSpend = 0;
            if (startTime > 0) {
                timeSpend = (60 * 1000) - (System.currentTimeMillis() - startTime);
                if (timeSpend < 0)
                    timeSpend = 0;
            }

            if (timeSpend > 0){
                // Both buttons are disabled even though refreshView makes only one of them
                // visible; the check skips redundant calls on later ticks.
                if (sendAgainButton.isEnabled() || needHelpButton.isEnabled()){
                    sendAgainButton.setEnabled(false);
                    needHelpButton.setEnabled(false);
                }
                timerText.setText(DateUtils2.formatElapsed(timeSpend));
                handler.postDelayed(tickRunnable, 500);
            }else{
                timerText.setText("00:00");
                sendAgainButton.setEnabled(true);
                needHelpButton.setEnabled(true);
            }
        }
    }
    //endregion

    //region Fragment
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_loginregphonesmscode, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ActivityLogin activity = (ActivityLogin)getActivity();
        loginState = activity.getLoginState();
        loginController = activity.ensureInitialized();
        callback =  (SmsCodeCallback)activity.getScreenHelper(ActivityLogin.LoginScreen.RegPhoneSmsCode);

        bindViews(view);
    }

    private void bindViews(View view){
        backButton = view.findViewById(R.id.btnBack);
        headerText = (TextView)view.findViewById(R.id.txtHeader);
        headerTimerText = (TextView)view.findViewById(R.id.txtHeaderTimer);
        codeInput = (PinEntryView)view.findViewById(R.id.etxtSmsCode);
        timerText = (TextView)view.findViewById(R.id.txtTimer);
        infoText = (TextView)view.findViewById(R.id.txtInfo);
        sendAgainButton = view.findViewById(R.id.btnSendAgain);
        needHelpButton = view.findViewById(R.id.btnNeedHelp);
        timerPanel = view.findViewById(R.id.pnlTimer);

        backButton.setOnClickListener(this);
        headerTimerText.setText(ProgramAccess.getStringById(R.string.time_remaining) + ":");

        backButton.setOnClickListener(this);
        sendAgainButton.setOnClickListener(this);
        needHelpButton.setOnClickListener(this);

        // Only afterTextChanged acts; it runs once for each edit, typed or set by code.
        codeInput.addTextWatcher(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // A set tag marks text filled in by code, which is not verified here
                if (codeInput.getTag() == null){
                    tryVerify(false);
                }
            }
        });
        // IME Next verifies with ignoreMarker true, skipping the marker test, and returns true for
        // every action so the editor never handles one itself.
        codeInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_NEXT) {
                    tryVerify(true);
                }
                return true;
            }
        });
        // Fills the header, the code and the timer as soon as the views are bound; onResume
        // repeats this.
        refreshView();
    }

    /**
     * Acts only once the trimmed entry is as long as the pin's digit count, and saves it to
     * LoginState first. An automatic attempt is rejected with a toast when the session has a
     * non-empty marker that the saved code does not end with, so marker 42 accepts 123442 but
     * rejects 123456.
     */
    private void tryVerify(boolean ignoreMarker){
        if (getEnteredCode().length() == codeInput.getDigits()) {
            saveCode();
            PhoneSessionState state = loginController.getPhoneFlow().getSessionHost().getSession();
            if (!ignoreMarker && !TextUtils.isEmpty(state.getMarker()) && !loginState.getCountry().getSmsCode().endsWith(state.getMarker())){
                Toast.makeText(ProgramAccess.getAppContext(), R.string.you_entered_an_invalid_sms_code, Toast.LENGTH_SHORT).show();
            }
            else{
                loginController.getPhoneFlow().verifyCode();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshView();
        // The listener is set only while resumed and removed again in onPause, so error results
        // arrive only while this screen is active.
        loginController.getPhoneFlow().setListener(smsListener);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Saving on pause keeps a partly typed code, which refreshView puts back on return.
        saveCode();
        loginController.getPhoneFlow().setListener(null);
        handler.removeCallbacks(tickRunnable);
    }

    private void saveCode(){
        loginState.getCountry().setSmsCode(getEnteredCode());
    }

    private void refreshView(){
        headerText.setText(loginState.getCountry().getDisplayName());
        setCodeText(loginState.getCountry().getSmsCode());

        // When resends are allowed, Send again is shown with the timer started from the SMS wait
        // time; otherwise Need help is shown and startTime 0 makes the timer show 00:00 and
        // enables the buttons at once.
        if (loginState.getCountry().isAllowResendSms()){
            sendAgainButton.setVisibility(View.VISIBLE);
            needHelpButton.setVisibility(View.GONE);
            startTime = loginState.getCountry().getTWaitStartSms();
            updateTimer();
        }else{
            sendAgainButton.setVisibility(View.GONE);
            needHelpButton.setVisibility(View.VISIBLE);
            startTime = 0;
            updateTimer();
        }
    }

    private String getEnteredCode(){
        // Trimmed so that surrounding spaces don't count toward the digit length tested in
        // tryVerify.
        return codeInput.getText().toString().trim();
    }

    private void setCodeText(String text){
        // While the tag is set, the watcher's afterTextChanged sees a non-null tag and skips
        // auto-verify; clearing it afterward lets typed input verify again.
        codeInput.setTag(true);
        codeInput.setText(text);
        codeInput.setTag(null);
    }
    //endregion

    //region Event Handlers
    @Override
    public void onClick(View view) {
        if (view.getId() == backButton.getId()){
            cancelVerification();
        }
        else if (view.getId() == sendAgainButton.getId()){
            // The input is cleared and the empty code is saved before the resend, so LoginState
            // never keeps the old code.
            codeInput.setText("");
            saveCode();
            loginController.getPhoneFlow().resendCode();
        }
        else if (view.getId() == needHelpButton.getId()){
            sendSupportEmail();
        }
    }

    /**
     * Builds a multi-attachment email to the support address with a fixed subject and a footer
     * giving app version, device model and OS version. The error log and logcat files are attached
     * only if they exist, and the intent opens through a chooser; any Throwable is shown in a
     * toast and logged. Nothing happens when the fragment has no activity.
     */
    private void sendSupportEmail(){
        FragmentActivity activity = getActivity();
        if (activity != null){
            try {
                final String errorLogPath = StoragePaths.getErrorLogPath();
                final String logCatPath = StoragePaths.getLogcatPath();
                final File errorLogFile = new File(errorLogPath);
                final File logCatFile = new File(logCatPath);
                final boolean hasErrorFile = errorLogFile.exists();
                final boolean hasLogcatFile = logCatFile.exists();

                Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
                intent.setType("plain/text");
                intent.putExtra(Intent.EXTRA_EMAIL, new String[] { "support@example.com" });
                intent.putExtra(Intent.EXTRA_SUBJECT, "Didn\u2019t received SMS code or Auto call.");
                // The body starts with blank lines above the separator and the footer that follows
                // it.
                String messageText = "\n\n\n\n============";
                messageText += String.format("Language Pal: %s", AppInfo.ActivityHelper.getAppVersion());
                messageText += String.format(" on %s", AppInfo.DeviceInfo.getDeviceModel());
                messageText += String.format(" Android OS Version: %s", AppInfo.DeviceInfo.getOsVersion());
                intent.putExtra(Intent.EXTRA_TEXT, messageText);

                ArrayList<Uri> uris = new ArrayList<>();
                if (hasErrorFile){
                    uris.add(Uri.fromFile(errorLogFile));
                }
                if (hasLogcatFile){
                    uris.add(Uri.fromFile(logCatFile));
                }
                intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
                activity.startActivity(Intent.createChooser(intent, "Sending email..."));
            } catch (Throwable e) {
                Toast.makeText(ProgramAccess.getAppContext(),"Request failed try again: "+e.toString(), Toast.LENGTH_LONG).show();
                AppLogger.logThrowable(e);
            }
        }
    }

    @Override
    public boolean onKey(int keyCode, KeyEvent event) {
        // The back key cancels the flow, like the back button, and consumes the event.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            cancelVerification();
            return true;
        }
        return false;
    }
    //endregion

    //region Implementation
    private void cancelVerification(){
        // Back and the back key both end here, cancelling the whole phone flow instead of
        // returning to an earlier screen directly.
        loginController.getPhoneFlow().cancelFlow();
    }
    //endregion
}
