/*
 * Shows a countdown for the automatic phone verification call and enables an SMS-instead button
 * once it runs out. refresh reads the wait start time from the country in LoginState at view
 * creation and on each resume. updateTimer then reschedules itself every 500 ms on a main-thread
 * handler until 60 seconds have passed since that start. onPause removes the pending tick so no
 * update runs while paused. Back and the back key cancel the phone flow; the SMS button asks the
 * phone flow to request an SMS.
 */
package com.zenvitor.language.android.ui.grp_login;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenvitor.android.common.ui.events.KeyHandler;
import com.zenvitor.language.android.R;
import com.zenvitor.language.android.help_classes.DateUtils2;
import com.zenvitor.language.android.help_classes.Item;
import com.zenvitor.language.android.help_classes.ProgramAccess;
import com.zenvitor.language.android.help_classes.login.LoginController;

import java.util.Calendar;

public class FragmentLoginRegPhoneAuto extends Fragment implements View.OnClickListener, KeyHandler {
    public interface PhoneAutoCallback extends Item {}

    //region Fields
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Wait start in milliseconds, compared against System.currentTimeMillis; 0 means no wait has
     * begun, which hides the timer panel and leaves the SMS button enabled.
     */
    private long startTime;
    private TextView headerText;
    private TextView timerText;
    private TextView infoText;
    private TextView headerTimerText;
    private View smsInsteadButton;
    private View timerPanel;
    private View backButton;
    private LoginState loginState;
    private PhoneAutoCallback callback;
    private LoginController loginController;
    private Calendar calendar;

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
    //endregion

    //region Fragment
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_loginregphoneauto, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ActivityLogin activity = (ActivityLogin)getActivity();
        loginState = activity.getLoginState();
        callback =  (PhoneAutoCallback)activity.getScreenHelper(ActivityLogin.LoginScreen.RegPhoneAuto);
        loginController = activity.ensureInitialized();

        bindViews(view);
        setupViews(view);
        refresh();
    }

    private void bindViews(View view){
        headerText = (TextView)view.findViewById(R.id.txtHeader);
        headerTimerText = (TextView)view.findViewById(R.id.txtHeaderTimer);
        timerText = (TextView)view.findViewById(R.id.txtTimer);
        infoText = (TextView)view.findViewById(R.id.txtInfo);
        backButton = view.findViewById(R.id.btnBack);
        smsInsteadButton = view.findViewById(R.id.btnSmsInstead);
        timerPanel = view.findViewById(R.id.pnlTimer);
    }

    @Override
    public void onResume() {
        super.onResume();
        refresh();
    }

    @Override
    public void onPause() {
        handler.removeCallbacks(tickRunnable);
        super.onPause();
    }

    /**
     * Removes any queued tick first, so calls from both refresh and the tick loop never leave two
     * ticks pending.
     */
    private void updateTimer() {
        if (timerText != null){

            handler.removeCallbacks(tickRunnable);

            long timeSpend = 0;
            if (startTime > 0) {
                // Example: a start 20,000 ms ago leaves 60,000 - 20,000 = 40,000 ms; a start 75 s
                // ago gives a negative value, clamped to 0.
                timeSpend = (60 * 1000) - (System.currentTimeMillis() - startTime);
                if (timeSpend < 0)
                    timeSpend = 0;
            }

            // The panel stays visible whenever a start time exists, even after the countdown has
            // reached zero.
            final int timerVisibility = startTime == 0 ? View.INVISIBLE : View.VISIBLE;
            if (timerPanel.getVisibility() != timerVisibility)
                timerPanel.setVisibility(timerVisibility);

            // While time remains the SMS button stays disabled and the display refreshes twice per
            // second.
            if (timeSpend > 0){
                if (smsInsteadButton.isEnabled())
                    smsInsteadButton.setEnabled(false);
                timerText.setText(DateUtils2.formatElapsed(timeSpend));
                handler.postDelayed(tickRunnable, 500);
            }else{
                // At zero no further tick is posted, which ends the loop and enables the button.
                timerText.setText("00:00");
                smsInsteadButton.setEnabled(true);
            }
        }
    }
    //endregion

    //region Event Handlers
    private void setupViews(View view){
        headerText = (TextView)view.findViewById(R.id.txtHeader);
        headerTimerText = (TextView)view.findViewById(R.id.txtHeaderTimer);
        timerText = (TextView)view.findViewById(R.id.txtTimer);
        infoText = (TextView)view.findViewById(R.id.txtInfo);
        backButton = view.findViewById(R.id.btnBack);
        smsInsteadButton = view.findViewById(R.id.btnSmsInstead);
        timerPanel = view.findViewById(R.id.pnlTimer);

        headerTimerText.setText(ProgramAccess.getStringById(R.string.time_remaining) + ":");

        backButton.setOnClickListener(this);
        smsInsteadButton.setOnClickListener(this);
    }

    private void refresh(){
        // Reloading the start time on every resume picks up a wait that the phone flow may have
        // restarted meanwhile.
        startTime = loginState.getCountry().getTWaitStartAuto();
        updateTimer();
    }

    @Override
    public boolean onKey(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            cancelFlow();
            return true;
        }
        return false;
    }

    @Override
    public void onClick(View view) {
        // Clicks are matched by comparing view ids with the bound buttons.
        if (view.getId() == backButton.getId()){
            cancelFlow();
        }
        else if (view.getId() == smsInsteadButton.getId()){
            loginController.getPhoneFlow().requestSms();
        }
    }

    private void cancelFlow(){
        loginController.getPhoneFlow().cancelFlow();
    }

    //endregion
}
