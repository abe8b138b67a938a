/*
 * Shows the waiting screen of automatic phone verification. It runs a one-minute countdown from
 * the verification's auto-wait start time, keeps the SMS-instead button disabled until the
 * countdown ends, and offers cancel. When a local setting is on, it also offers a developer menu
 * of outcome options. setVerification stores the PhoneVerification, and refreshState copies its
 * wait start into lastSentTime. updateTimer then redraws and re-posts itself on a main-thread
 * handler every 500 ms while time remains. All user actions go to PhoneAutoListener.
 */
package com.zenvitor.language.android.ui.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenvitor.android.common.ui.events.KeyEventListener;
import com.zenvitor.android.common.ui.menu.ContextMenu2;
import com.zenvitor.language.android.R;
import com.zenvitor.language.android.entities.profile.ProfileSession;
import com.zenvitor.language.android.help_classes.AppLogger;
import com.zenvitor.language.android.help_classes.DateUtils2;
import com.zenvitor.language.android.help_classes.ProgramAccess;
import com.zenvitor.language.android.help_classes.endpoints.AppConfig;
import com.zenvitor.language.android.help_classes.json.PhoneVerification;
import com.zenvitor.language.android.ui.activities.ActivityVerifyPhone;

import java.util.Calendar;

public class FragmentVerifyPhoneAuto extends HPFragment implements View.OnClickListener, KeyEventListener {
    private PhoneAutoListener listener;
    private TextView headerText;
    private TextView timerText;
    private TextView infoText;
    private TextView timerHeaderText;
    private View cancelButton;
    private View smsInsteadButton;
    private View devOptionButton;
    private PhoneVerification verification;
    private Calendar calendar;
    /**
     * Bound to the main looper so refreshTask runs on the UI thread, where it changes views.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Start of the current wait in milliseconds, compared against System.currentTimeMillis. A
     * value of 0 means no wait has started, and the timer panel is hidden.
     */
    private long lastSentTime;
    private ContextMenu2 contextMenu;
    private View timerPanel;
    private Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            updateTimer();
        }
    };

    public Calendar getCalendar(){
        if(calendar == null){
            calendar = Calendar.getInstance();
        }
        return calendar;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_verifyphoneauto, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindViews(view);
        setupButtons();
    }

    @Override
    public void onDestroyView() {
        // Removes the pending tick so no scheduled refresh runs against the destroyed view.
        handler.removeCallbacks(refreshTask);
        super.onDestroyView();
    }

    @Override
    protected void onProfileReady(ProfileSession profile) {
        super.onProfileReady(profile);
        // The developer button is visible and clickable only while the getStLong local setting is
        // true. This replaces the click listener that setupButtons set unconditionally.
        if(AppConfig.getInstance().getLocalSettings().getStLong()){
            devOptionButton.setOnClickListener(this);
            devOptionButton.setVisibility(View.VISIBLE);
        }else{
            devOptionButton.setOnClickListener(null);
            devOptionButton.setVisibility(View.GONE);
        }
        updateTimer();
    }

    private void updateTimer(){
        if(timerText == null)
            return;
        // The pending tick is removed first, and at most one is posted below, so repeated calls
        // from refreshState, onProfileReady and the task itself leave no more than one scheduled.
        handler.removeCallbacks(refreshTask);
        // Remaining time of the one-minute wait since the last send
        long time = 0L;
        if(lastSentTime > 0) {
            // Example: a send 45,000 ms ago leaves 60,000 − 45,000 = 15,000 ms. Beyond 60 s the
            // negative result is clamped to 0.
            time = 60000L - (System.currentTimeMillis() - lastSentTime);
            if(time < 0){
                time = 0;
            }
        }
        int state;
        // INVISIBLE rather than GONE keeps the panel's space in the layout before any send.
        // Visibility is only set when it actually changes.
        if(lastSentTime == 0){
            state = View.INVISIBLE;
        }else{
            state = View.VISIBLE;
        }

        if(timerPanel.getVisibility() != state){
            timerPanel.setVisibility(state);
        }

        // While time remains, SMS is disabled and another tick is posted in 500 ms. At zero the
        // timer reads 00:00, SMS is enabled and no tick is posted, so the countdown stays stopped
        // until refreshState or onProfileReady runs again.
        if(time > 0) {
            if (smsInsteadButton.isEnabled()) {
                smsInsteadButton.setEnabled(false);
            }
            // The remaining milliseconds are formatted as mm:ss.
            timerText.setText(DateUtils2.formatElapsed(time));
            handler.postDelayed(refreshTask, 500L);
        }else{
            timerText.setText("00:00");
            smsInsteadButton.setEnabled(true);
        }
    }

    private void bindViews(View rootView){
        headerText = (TextView) rootView.findViewById(R.id.txtHeader);
        timerHeaderText = (TextView) rootView.findViewById(R.id.txtHeaderTimer);
        timerText = (TextView) rootView.findViewById(R.id.txtTimer);
        infoText = (TextView) rootView.findViewById(R.id.txtInfo);
        cancelButton = rootView.findViewById(R.id.btnCancel);
        smsInsteadButton = rootView.findViewById(R.id.btnSmsInstead);
        devOptionButton = rootView.findViewById(R.id.btnDevOption);
        timerPanel = rootView.findViewById(R.id.pnlTimer);
    }

    private void setupButtons(){
        timerHeaderText.setText(ProgramAccess.getStringById(R.string.time_remaining) + ":");
        cancelButton.setOnClickListener(this);
        smsInsteadButton.setOnClickListener(this);
        devOptionButton.setOnClickListener(this);
        refreshState();
    }

    public void setListener(PhoneAutoListener listener){
        this.listener = listener;
    }

    public void setVerification(PhoneVerification verification){
        this.verification = verification;
        refreshState();
    }

    private void refreshState(){
        // Waits until both a verification is set and views are bound. setupButtons calls it again
        // after binding, so setVerification may come before or after view creation.
        if(verification == null || headerText == null)
            return;

        lastSentTime = verification.getTWaitStartAuto();
        updateTimer();
    }

    @Override
    public boolean onKey(int keyCode, KeyEvent event) {
        // Never consumes keys, so back handling stays with the caller.
        return false;
    }

    @Override
    public int getListSize() {
        return ActivityVerifyPhone.VerifyStep.AUTO.code;
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == cancelButton.getId()){
            if(listener != null)
                listener.onCancel();
        }else if(v.getId() == smsInsteadButton.getId()){
            if(listener != null)
                listener.onSmsInstead(verification);
        }else if(v.getId() == devOptionButton.getId()){
            showContextMenu();
        }
    }

    private void showContextMenu(){
        // Allows one menu at a time; contextMenu stays set until onDismissed clears it.
        if(contextMenu != null){
            return;
        }
        final Activity activity = ProgramAccess.getProgramController().getCurrentActivity();
        if(activity == null){
            return;
        }

        contextMenu = new ContextMenu2(new ContextMenu2.Callback() {
            @Override
            public void onItemClick(int key) {
                // A selection is passed on only when a verification, bound views and a listener
                // all exist. In that case the item key goes to onDebugOption together with the
                // verification.
                if(verification == null || cancelButton == null || listener == null){
                    return;
                }

                listener.onDebugOption(verification, key);
            }

            @Override
            public void onDismissed() {
                contextMenu = null;
            }
        })
                .setLayoutId(R.layout.layout_context_menu)
                .setItemLayoutId(R.layout.layout_context_menu_item);
        // The keys passed to onDebugOption are the numbers given here, in the groups 0–4, 10–14,
        // 20 and 30–36.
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

        try{
            contextMenu.show(activity, devOptionButton, 0, 0);
        }catch (Exception e){
            AppLogger.logThrowable(e);
        }
    }

    /**
     * Host callbacks. onSmsInstead and onDebugOption receive the verification the fragment
     * currently holds, which may be null if none was set.
     */
    public interface PhoneAutoListener{
        void onCancel();
        void onSmsInstead(PhoneVerification verification);
        void onDebugOption(PhoneVerification verification, int option);
    }
}
