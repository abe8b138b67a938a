/*
 * Shows the screen where a user types the SMS verification code for a phone number and reports
 * outcomes to a VerifyPhoneListener. setVerification supplies the PhoneVerification that drives
 * the view: the phone header, the saved code, and whether a resend button with a one-minute
 * countdown or a help button is shown. Each text change in the pin entry calls tryVerify, which
 * fires onVerify once the code has the entry's full digit count. The entered code is written back
 * into the verification on pause, before verifying and before debug actions, so it survives the
 * view being rebuilt.
 */
package com.zenvitor.language.android.ui.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.zenvitor.android.common.help_classes.permissions.PermissionCallback;
import com.zenvitor.android.common.help_classes.permissions.PermissionType;
import com.zenvitor.android.common.ui.events.KeyEventListener;
import com.zenvitor.android.common.ui.menu.ContextMenu2;
import com.zenvitor.language.android.R;
import com.zenvitor.language.android.entities.profile.ProfileSession;
import com.zenvitor.language.android.help_classes.AppLogger;
import com.zenvitor.language.android.help_classes.DateUtils2;
import com.zenvitor.language.android.help_classes.ProgramAccess;
import com.zenvitor.language.android.help_classes.attach_phone.PhoneSessionState;
import com.zenvitor.language.android.help_classes.attach_phone.PhoneUtils;
import com.zenvitor.language.android.help_classes.endpoints.AppConfig;
import com.zenvitor.language.android.help_classes.json.PhoneVerification;
import com.zenvitor.language.android.servers.web.catalog.CountryInfo;
import com.zenvitor.language.android.ui.activities.ActivityVerifyPhone;
import com.zenvitor.language.android.ui.custom.pin_entry.PinEntryView;

import java.util.Calendar;

public class FragmentVerifyPhoneSmsCode extends HPFragment implements View.OnClickListener, KeyEventListener {

    /**
     * Receiver of user outcomes; every call to it is guarded, so a null listener just drops clicks
     * and completed codes.
     */
    private VerifyPhoneListener listener;
    private PhoneVerification verification;
    private TextView headerPhoneText;
    private TextView headerTimerText;
    private TextView subHeaderText;
    private TextView timerText;
    private TextView infoText;
    private PinEntryView smsCodeEntry;
    private View cancelButton;
    private View sendAgainButton;
    private View needHelpButton;
    private View devOptionButton;
    private View timerPanel;
    private Calendar calendar;
    /**
     * Epoch milliseconds when the code was sent, taken from the verification; 0 means no
     * countdown, which enables the resend and help buttons at once.
     */
    private long codeSentTime;
    /**
     * Non-null while the debug menu is open; showContextMenu refuses to open a second one, and
     * onDismissed or a failed show clears it.
     */
    private ContextMenu2 contextMenu;

    public Calendar getCalendar() {
        if (calendar == null) {
            calendar = Calendar.getInstance();
        }
        return calendar;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_verifyphonesmscode, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindViews(view);
        setupListeners();
    }

    @Override
    public void onDestroyView() {
        // Stops the pending countdown tick so it does not keep running after the view is
        // destroyed.
        handler.removeCallbacks(timerTick);
        super.onDestroyView();
    }

    @Override
    protected void onProfileReady(ProfileSession profile) {
        super.onProfileReady(profile);

        // The debug option button is shown only when isOpenedFromSettings is true in local
        // settings.
        if (AppConfig.getInstance().getLocalSettings().isOpenedFromSettings()) {
            devOptionButton.setOnClickListener(this);
            devOptionButton.setVisibility(View.VISIBLE);
        } else {
            devOptionButton.setOnClickListener(null);
            devOptionButton.setVisibility(View.GONE);
        }

        // Resumes the countdown display each time the fragment resumes with a session.
        updateTimer();
    }

    private Handler handler = new Handler(Looper.getMainLooper());
    private Runnable timerTick = new Runnable() {
        @Override
        public void run() {
            updateTimer();
        }
    };

    /**
     * Computes the remaining lock time and either schedules another tick or re-enables the
     * buttons. Example: a code sent 45,000 ms ago gives 60,000 - 45,000 = 15,000 ms shown and a
     * tick posted after 500 ms; at 61,000 ms the result clamps to 0, the text reads 00:00 and both
     * buttons become enabled.
     */
    private void updateTimer() {
        if (timerText == null)
            return;

        // Removing any queued tick first means repeated calls leave at most one tick pending.
        handler.removeCallbacks(timerTick);
        long tDuration = 0;
        if (codeSentTime > 0) {
            // resending is locked for one minute after the code was sent
            tDuration = 60000L;
            tDuration -= (System.currentTimeMillis() - codeSentTime);
            if (tDuration < 0)
                tDuration = 0;
        }

        if (tDuration > 0) {
            if (sendAgainButton.isEnabled() || needHelpButton.isEnabled()) {
                sendAgainButton.setEnabled(false);
                needHelpButton.setEnabled(false);
            }
            timerText.setText(DateUtils2.formatElapsed(tDuration));
            handler.postDelayed(timerTick, 500);
        } else {
            timerText.setText("00:00");
            sendAgainButton.setEnabled(true);
            needHelpButton.setEnabled(true);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stores the partly typed code in the verification so refreshView can put it back when the
        // view returns.
        saveEnteredCode();
    }

    private void saveEnteredCode() {
        if (verification == null || smsCodeEntry == null)
            return;
        verification.setSmsCode(getEnteredCode());
    }

    private String getEnteredCode() {
        return smsCodeEntry.getText().toString().trim();
    }

    // the tag keeps the text watcher from verifying while the text is set from code
    private void setCodeSilently(String value) {
        smsCodeEntry.setTag(true);
        smsCodeEntry.setText(value);
        // Clearing the tag afterwards lets later edits reach tryVerify again.
        smsCodeEntry.setTag(null);
    }

    private void bindViews(View view) {
        headerPhoneText = (TextView) view.findViewById(R.id.txtHeaderPhone);
        headerTimerText = (TextView) view.findViewById(R.id.txtHeaderTimer);
        subHeaderText = (TextView) view.findViewById(R.id.txtSubHeader);
        smsCodeEntry = (PinEntryView) view.findViewById(R.id.etxtSmsCode);
        timerText = (TextView) view.findViewById(R.id.txtTimer);
        infoText = (TextView) view.findViewById(R.id.txtInfo);
        cancelButton = view.findViewById(R.id.btnCancel);
        sendAgainButton = view.findViewById(R.id.btnSendAgain);
        needHelpButton = view.findViewById(R.id.btnNeedHelp);
        devOptionButton = view.findViewById(R.id.btnDevOption);
        timerPanel = view.findViewById(R.id.pnlTimer);
    }

    private void setupListeners() {
        headerTimerText.setText(ProgramAccess.getStringById(R.string.time_remaining) + ":");
        cancelButton.setOnClickListener(this);
        sendAgainButton.setOnClickListener(this);
        needHelpButton.setOnClickListener(this);
        devOptionButton.setOnClickListener(this);
        smsCodeEntry.addTextWatcher(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every text change, deletions included, attempts verification; tryVerify itself
                // ignores codes shorter than the digit count and text set by setCodeSilently.
                tryVerify(false);
            }
        });
        smsCodeEntry.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The keyboard's next action forces verification, skipping the marker check in
                // tryVerify; the action is always reported as handled.
                if (actionId == EditorInfo.IME_ACTION_NEXT)
                    tryVerify(true);
                return true;
            }
        });
        // Fills the view now in case setVerification was called before the views existed.
        refreshView();
    }

    /**
     * Sends the code to the listener once it has exactly the entry's digit count. Without force,
     * when the phone session holds a non-empty marker, the saved code must end with it or nothing
     * is sent; for example, with marker "7" and four digits, "1237" is sent and "1234" is not.
     */
    private void tryVerify(boolean force) {
        // A non-null tag means the text is being set from code, so the change is not the user's
        // input.
        if (verification == null || smsCodeEntry == null || smsCodeEntry.getTag() != null)
            return;

        String code = getEnteredCode();
        int digits = smsCodeEntry.getDigits();

        if (code.length() == digits) {
            // Saving first makes verification.getSmsCode match the entered code, which the marker
            // check below reads.
            saveEnteredCode();
            PhoneSessionState sessionState = getProfileSession().getProfileHub().getPhoneAttacher().getState();
            if (!force && !TextUtils.isEmpty(sessionState.getMarker())) {
                if (!verification.getSmsCode().endsWith(sessionState.getMarker()))
                    return;
            }
            if (listener != null)
                listener.onVerify(verification);
        }
    }

    public void setListener(VerifyPhoneListener listener) {
        this.listener = listener;
    }

    /**
     * Can be called before or after the view exists; refreshView returns early until the entry
     * view is bound.
     */
    public void setVerification(PhoneVerification verification) {
        this.verification = verification;
        refreshView();
    }

    private void refreshView() {
        if (verification == null || smsCodeEntry == null)
            return;
        // When the SMS permission is granted, the prompt says the code will be read automatically;
        // otherwise it asks the user to type it.
        boolean byPassReceiverEnabled = ProgramAccess.getProgramController().getAppServices().isGranted(PermissionType.SMS);
        subHeaderText.setText(byPassReceiverEnabled ? ProgramAccess.getStringById(R.string.hp_automatically_will_reed_sms_please_wait) :
                ProgramAccess.getStringById(R.string.type_in_verification_code) + ":");
        headerPhoneText.setText(getPhoneText());

        // Restores the stored code without triggering verification through the text watcher.
        setCodeSilently(verification.getSmsCode());

        // When resend is allowed, the resend button shows with a countdown from the verification's
        // wait start time. Otherwise the help button shows and codeSentTime is 0, which displays
        // 00:00 and enables both buttons at once.
        if (verification.isAllowResendSms()) {
            sendAgainButton.setVisibility(View.VISIBLE);
            needHelpButton.setVisibility(View.GONE);
            codeSentTime = verification.getTWaitStartSms();
            updateTimer();

        } else {
            sendAgainButton.setVisibility(View.GONE);
            needHelpButton.setVisibility(View.VISIBLE);
            codeSentTime = 0;
            updateTimer();
        }
    }

    private String getPhoneText() {
        if (verification != null) {
            CountryInfo country = getProfileSession().getCountries().findCountry(verification.getCountry());
            // The country's ISO2 code, when found, is passed to the phone formatter; an unknown
            // country passes null.
            String countryName = country != null ? country.getData().getIso2() : null;
            return PhoneUtils.formatPhone(verification.getPCode(), verification.getFullNumber(), countryName);
        }
        return "";
    }

    @Override
    public int getListSize() {
        return ActivityVerifyPhone.VerifyStep.SMS_CODE.code;
    }

    @Override
    public boolean onKey(int keyCode, KeyEvent ev) {
        return false;
    }


    @Override
    public void onClick(View v) {
        if (v.getId() == cancelButton.getId()) {
            if (listener != null)
                listener.onCancel();
        } else if (v.getId() == sendAgainButton.getId()) {
            // The entry is cleared before asking for a new code; the watcher's tryVerify then sees
            // an empty code and sends nothing.
            smsCodeEntry.setText("");
            if (listener != null)
                listener.onResend(verification);
        } else if (v.getId() == needHelpButton.getId()) {
            if (listener != null)
                listener.onNeedHelp();
        } else if (v.getId() == devOptionButton.getId()) {
            showContextMenu();
        }
    }

    /**
     * Opens the debug menu anchored to the dev option button; each item id is passed unchanged to
     * onDebugAction together with the verification.
     */
    private void showContextMenu() {
        if (contextMenu != null)
            return;
        Activity activity = ProgramAccess.getProgramController().getCurrentActivity();
        if (activity == null)
            return;
        contextMenu = new ContextMenu2(new ContextMenu2.Callback() {
            @Override
            public void onItemClick(int itemId) {
                if (verification == null ||  cancelButton == null)
                    return;
                // The entered code is saved first so the listener receives the verification with
                // the current code.
                saveEnteredCode();
                if (listener != null)
                    listener.onDebugAction(verification, itemId);

            }

            @Override
            public void onDismissed() {
                contextMenu = null;
            }
        }).setLayoutId(R.layout.layout_context_menu).setItemLayoutId(R.layout.layout_context_menu_item);


        contextMenu.addItem(0, null, "Success");
        contextMenu.addItem(1, null, "Choose Verification Auto");
        contextMenu.addItem(2, null, "Choose Verification SMS");
        contextMenu.addItem(3, null, "Verify SMS");
        contextMenu.addItem(4, null, "Verify SMS With Out Resend");

        contextMenu.addItem(10, null, "Temp Error");
        contextMenu.addItem(11, null, "Permanent Error");
        contextMenu.addItem(12, null, "Service Unavailable");
        contextMenu.addItem(13, null, "Max Attempt Reached");
        contextMenu.addItem(14, null, "Time Out");
        contextMenu.addItem(20, null, "Custom Error");

        contextMenu.addItem(30, null, "Invalid Phone");
        contextMenu.addItem(31, null, "Invalid Country Code");
        contextMenu.addItem(32, null, "Invalid Verify Code");
        contextMenu.addItem(33, null, "Phone Already Used");
        contextMenu.addItem(34, null, "Phone Cooldown");
        contextMenu.addItem(35, null, "Phone Not Trusted");
        contextMenu.addItem(36, null, "Invalid verify token");

        // A failure to show is logged and clears contextMenu, so the next click can try again.
        try {
            contextMenu.show(activity, devOptionButton, 0, 0);
        } catch (Exception e) {
            contextMenu = null;
            AppLogger.logThrowable(e);
        }
    }

    public interface VerifyPhoneListener {
        void onVerify(PhoneVerification verification);
        void onNeedHelp();
        void onCancel();
        void onResend(PhoneVerification verification);
        void onDebugAction(PhoneVerification verification, int action);
    }
}
