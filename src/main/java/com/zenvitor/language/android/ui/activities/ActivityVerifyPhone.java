/*
 * Runs a step-by-step phone-number verification screen that mirrors the state held by the
 * profile's phone attach controller. A local broadcast receiver is registered once the profile is
 * ready and removed in onPause; on each broadcast it re-reads the controller state.
 * applyPhoneState then shows any error dialog, switches to the fragment for the controller's
 * current step and may start a permission-driven follow-up. Every step fragment is bound to the
 * shared verifyData model and to a listener whose callbacks send requests back to the controller
 * while a loading indicator is shown. The current step and verifyData are saved across recreation,
 * and the exit paths through onSettings cancel the controller before finishing.
 */
package com.zenvitor.language.android.ui.activities;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.WindowManager;
import android.widget.Toast;

import com.zenvitor.android.common.help_classes.permissions.PermissionCallback;
import com.zenvitor.android.common.help_classes.permissions.PermissionType;
import com.zenvitor.android.common.ui.callbacks.ViewSelectorCallback;
import com.zenvitor.android.common.ui.dialogs.DialogHelper;
import com.zenvitor.android.common.ui.dialogs.DialogHolder;
import com.zenvitor.android.common.ui.events.KeyEventListener;
import com.zenvitor.language.android.R;
import com.zenvitor.language.android.entities.profile.ProfileSession;
import com.zenvitor.language.android.help_classes.AppLogger;
import com.zenvitor.language.android.help_classes.ProgramAccess;
import com.zenvitor.language.android.help_classes.attach_phone.HPAuthPhoneReceiver;
import com.zenvitor.language.android.help_classes.attach_phone.PhoneAttachController;
import com.zenvitor.language.android.help_classes.attach_phone.PhoneAttachResult;
import com.zenvitor.language.android.help_classes.attach_phone.PhoneSessionState;
import com.zenvitor.language.android.help_classes.attach_phone.PhoneUtils;
import com.zenvitor.language.android.help_classes.attach_phone.PhoneVerifier;
import com.zenvitor.language.android.help_classes.json.PhoneVerification;
import com.zenvitor.language.android.intents.BrowserIntent;
import com.zenvitor.language.android.servers.timing.CompositeTimer;
import com.zenvitor.language.android.servers.timing.ElapsedTimer;
import com.zenvitor.language.android.servers.timing.ServerTimer;
import com.zenvitor.language.android.servers.timing.Timer2;
import com.zenvitor.language.android.ui.custom.ProgressDialogHelper;
import com.zenvitor.language.android.ui.fragments.FragmentVerifyPhoneAuto;
import com.zenvitor.language.android.ui.fragments.FragmentVerifyPhoneInput;
import com.zenvitor.language.android.ui.fragments.FragmentVerifyPhoneResult;
import com.zenvitor.language.android.ui.fragments.FragmentVerifyPhoneSmsCode;
import com.zenvitor.language.android.ui.fragments.HPFragment;

public class ActivityVerifyPhone extends HPActivityBase {

    /**
     * Each step's code matches its ordinal, but saved state stores ordinal() rather than code, and
     * each constant's name is also the tag of its fragment in the fragment manager.
     */
    public enum VerifyStep
    {
        INPUT(0),
        AUTO(1),
        SMS_CODE(2),
        RESULT(3);

        public final int code;

        VerifyStep(int code) {
            this.code = code;
        }
    }

    /**
     * Form model shared by all step fragments; bindFragment replaces it with any non-null object
     * passed in, and onSaveInstanceState serializes it to JSON.
     */
    private PhoneVerification verifyData = new PhoneVerification();
    /**
     * Step whose fragment was last committed; getTabsNavigator looks that fragment up by this
     * step's name to route key events.
     */
    private VerifyStep currentStep;
    private ProgressDialogHelper toolbar;
    /**
     * Holds the one alert on screen; showErrorDialog and exitWithConfirmation only create a new
     * alert while this is null, and their dismiss listeners set it back to null.
     */
    private DialogHolder dialog;
    /**
     * Ignores broadcasts while finishing or before a profile session exists, otherwise re-renders
     * the controller state.
     */
    private HPAuthPhoneReceiver phoneReceiver = new HPAuthPhoneReceiver(){
        @Override
        public void onPhoneStateChanged() {
            if (isFinishing())
                return;
            if (getProfileSession() != null)
                applyPhoneState(getProfileSession().getPhoneModule().getAttachController().getState());
        }
    };


    @Override
    protected void onSessionReady(Bundle savedInstanceState, ProfileSession session) {
        if (isFinishing())
            return;
        // Only the layout and the default INPUT step are set here; no fragment is shown until
        // onProfileReady applies the controller state.
        setContentView(LayoutInflater.from(this).inflate(R.layout.activity_verifyphone, null));
        currentStep = VerifyStep.INPUT;
    }

    @Override
    protected void onProfileReady(ProfileSession session) {
        super.onProfileReady(session);
        if (isFinishing())
            return;
        // Registered here and unregistered in onPause; the direct applyPhoneState call renders the
        // current state at once instead of waiting for the next broadcast.
        LocalBroadcastManager.getInstance(this).registerReceiver(phoneReceiver, phoneReceiver.getIntentFilter());
        applyPhoneState(getProfileSession().getPhoneModule().getAttachController().getState());
    }

    @Override
    protected void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(phoneReceiver);
    }

    private void applyPhoneState(final PhoneSessionState state) {
        // The loading indicator follows whether the controller reports work in progress.
        setLoading(state.isActive());
        PhoneVerifier.VerifyOutcome outcome = state.getStage();
        if (outcome != null) {
            PhoneAttachResult result = outcome.getResponse();
            // When the stage response carries code 32, the stored SMS code is cleared before the
            // error dialog is shown.
            if (result != null && result.getCode() == 32)
                verifyData.setSmsCode(null);
            showErrorDialog(outcome.getMessage(), outcome.getTitle());
        }

        // Despite the getter's name, this value holds the controller's current step, and its state
        // selects the fragment below.
        PhoneVerifier.VerifyStep verify = state.getError();
        switch (verify.getState()) {
            case Input:
                prepareInputData(state);
                showFragment(VerifyStep.INPUT, verifyData);
                break;
            case Auto:
                verifyData.applyAutoResult(state);
                // The screen is kept on only during the auto step; the SMS and result cases clear
                // the flag, while the input case leaves it as it was.
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                showFragment(VerifyStep.AUTO, verifyData);
                break;
            case SmsCode:
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                verifyData.applySmsResult(state);
                showFragment(VerifyStep.SMS_CODE, verifyData);
                break;
            case Result:
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                showFragment(VerifyStep.RESULT, verifyData);
                break;
        }

        // Runs after the fragment is shown on every state application; the handled mark set inside
        // keeps a repeated broadcast from acting twice.
        handleVerificationAction(verify);
    }

    /**
     * Runs once per verifyData, guarded by the detected flag. With no reusable stored session
     * (null, expired or finished), it resets the controller state and pre-fills from the device
     * number if the PHONE permission is granted and a number is available, otherwise it uses the
     * country from the profile. With a stored session, it restores number and country from storage
     * and marks that a previous session exists.
     */
    private void prepareInputData(PhoneSessionState state) {
        if (verifyData.isDataDetected())
            return;
        verifyData.markDataDetected();
        PhoneVerifier.VerifyStorage storage = state.getSmsPolicy();
        if (storage == null || storage.isExpired() ||  storage.isFinished()) {
            state.reset();
            if (ProgramAccess.getProgramController().getAppServices().isGranted(PermissionType.PHONE)) {
                com.prirovel.mobile.verification.PhoneNumberHelper phoneHelper = new com.prirovel.mobile.verification.PhoneNumberHelper(this);
                if (phoneHelper.hasPhoneNumber()) {
                    // If the device's calling code cannot be parsed to digits, the ISO country is
                    // set to null rather than taken from the profile.
                    Integer callingCode = PhoneUtils.parseDigits(phoneHelper.getCountryCallingCode());
                    verifyData.setCountryIso2(callingCode == null ? null : PhoneUtils.getRegionCode(callingCode));
                    verifyData.setPNumber(phoneHelper.getNationalPhoneNumber());
                } else {
                    verifyData.setCountryIso2(getProfileSession().getCountryDirectory().findIso2(getProfileRole().getCountry()));
                }
            } else {
                verifyData.setCountryIso2(getProfileSession().getCountryDirectory().findIso2(getProfileRole().getCountry()));
            }
        } else {
            // A stored session that is neither expired nor finished is reused as is, without
            // resetting the controller.
            verifyData.setHasPrevSession(true);
            verifyData.setCountryIso2(storage.getCountryIso2());
            verifyData.setPNumber(storage.getPNumber());
            verifyData.setCountry(storage.getCountry());
            verifyData.setCountryIso2(storage.getRegion());
        }
    }

    private void handleVerificationAction(PhoneVerifier.VerifyStep step) {
        // Only Default-kind steps not yet handled trigger an action, and the step is marked before
        // acting. A null response ends here with nothing done.
        if (step.getKind() == PhoneUtils.ErrorKind.Default && !step.isHandled()) {
            step.markHandled();
            PhoneAttachResult result = step.getResponseError();
            if (result == null)
                return;
            // Code 1 asks for the PHONE permission and verifies by device only when it is granted,
            // the device reports a number and that number equals the entered full number. A
            // denial, a missing number, a mismatch or an exception all fall back to the SMS path
            // through reload. Code 2 goes straight to SMS, and other codes do nothing.
            if (result.getCode() == 1) {
                // request phone permission and verify the number read from the device, else fall back to sms
                ProgramAccess.getProgramController().getAppServices().request(this, PermissionType.PHONE, new PermissionCallback() {
                    @Override
                    public void onPermissionResult(PermissionType permissionType, boolean granted, boolean requested) {
                        if (permissionType == PermissionType.PHONE) {
                            boolean showSmsForm = true;
                            if (granted) {
                                com.prirovel.mobile.verification.PhoneNumberHelper phoneHelper = new com.prirovel.mobile.verification.PhoneNumberHelper(ActivityVerifyPhone.this);
                                if (phoneHelper.hasPhoneNumber()) {
                                    try {
                                        // The entered and device numbers are compared as full
                                        // strings; any exception from this block is logged and
                                        // leads to the SMS form.
                                        if (verifyData.getFullNumber().equals(phoneHelper.getFullPhoneNumber())) {
                                            getProfileSession().getPhoneModule().getAttachController().verifyByDevice(verifyData.getCountry(), verifyData.getPNumber(),
                                                    verifyData.getCountryCode(), verifyData.getCountryIso2());
                                            showSmsForm = false;
                                        }
                                    } catch(Exception ex) {
                                        AppLogger.logThrowable(ex);
                                    }
                                }
                            }

                            if (showSmsForm)
                                reload();
                        }
                    }
                });
            } else if (result.getCode() == 2) {
                // request read sms permission and run verification with sms
                reload();
            }
        }
    }

    /**
     * Shows loading, then asks for the SMS permission; the callback sends the SMS request for the
     * SMS permission type without reading the granted flag.
     */
    private void reload() {
        setLoading(true);
        ProgramAccess.getProgramController().getAppServices().request(this, PermissionType.SMS, new PermissionCallback() {
            @Override
            public void onPermissionResult(PermissionType permissionType, boolean granted, boolean requested) {
                if (permissionType == PermissionType.SMS)
                    sendSmsVerification();
            }
        });
    }

    private void sendSmsVerification() {
        try {
            verifyData.setSmsCode(null);
            // The old SMS code is cleared first so a stale code cannot be reused. The request
            // passes verify type 1 and no code.
            getProfileSession().getPhoneModule().getAttachController().requestVerification(verifyData.getCountry(), verifyData.getPNumber(), verifyData.getCountryCode(), verifyData.getCountryIso2(), Integer.valueOf(1), null);
        } catch (Exception exp) {
            // The catch clears the loading state set before the call, tells the user through a
            // toast and logs the exception; the same pattern repeats in each request callback
            // below.
            Toast.makeText(ProgramAccess.getContext(), ProgramAccess.getString(R.string.oops_something_broke_contact_support), Toast.LENGTH_SHORT).show();
            setLoading(false);
            AppLogger.logThrowable(exp);
        }
    }

    /**
     * Reuses the fragment tagged with the step name or creates a new one, gives it the session,
     * then binds data and a fresh listener on every call, even for a reused fragment. It then
     * replaces the content frame and records the step. It does nothing while the activity is
     * finishing.
     */
    private void showFragment(VerifyStep step, PhoneVerification verifyData) {
        if (isFinishing())
            return;
        FragmentManager fm = getSupportFragmentManager();
        Fragment fragment = fm.findFragmentByTag(step.toString());
        if (fragment == null)
            fragment = createFragment(step);

        if (fragment instanceof HPFragment)
            ((HPFragment)fragment).setSession(getSession());

        bindFragment(fragment, verifyData);

        FragmentTransaction ft = fm.beginTransaction();
        ft.replace(R.id.content_frame, fragment, step.toString());
        ft.attach(fragment);
        ft.commit();
        currentStep = step;
    }

    private void bindFragment(Fragment fragment, PhoneVerification verifyData) {
        // A null argument keeps the current model; the bind helpers still receive the argument as
        // passed.
        if (verifyData != null)
            this.verifyData = verifyData;

        if (fragment instanceof FragmentVerifyPhoneInput)
            bindInputFragment((FragmentVerifyPhoneInput)fragment, verifyData);
        else if (fragment instanceof FragmentVerifyPhoneAuto)
            bindAutoFragment((FragmentVerifyPhoneAuto)fragment, verifyData);
        else if (fragment instanceof FragmentVerifyPhoneSmsCode)
            bindSmsCodeFragment((FragmentVerifyPhoneSmsCode)fragment, verifyData);
        else if (fragment instanceof FragmentVerifyPhoneResult)
            bindResultFragment((FragmentVerifyPhoneResult)fragment, verifyData);
    }

    private void bindInputFragment(FragmentVerifyPhoneInput inputFragment, PhoneVerification verifyData){
        inputFragment.setVerifyRequest(verifyData);
        inputFragment.setListener(new FragmentVerifyPhoneInput.VerifyPhoneInputListener() {
            @Override
            public void onDebugOption(PhoneVerification verify, int verifyType) {
                retryVerification(verify, verifyType);
            }

            @Override
            public void onConfirm(PhoneVerification verify) {
                // Checks with the controller whether this full number may still be verified; if
                // not, an error is shown whose message is formatted with the value 15 and no
                // request is sent.
                if (!getProfileSession().getPhoneModule().getAttachController().getState().canVerifyPhone(verify.getFullNumber())){
                    showErrorDialog(ProgramAccess.getString(R.string.phone_number_verification), String.format(ProgramAccess.getString(R.string.attempts_count_is_empty_for_right_phone), 15));
                    return;
                }
                setLoading(true);
                try {
                    PhoneAttachController pac = getProfileSession().getPhoneModule().getAttachController();
                    // The controller state is reset before a fresh request, which is sent with
                    // neither a verify type nor an SMS code.
                    pac.getState().reset();
                    pac.requestVerification(verify.getCountry(), verify.getPNumber(), verify.getCountryCode(), verify.getCountryIso2(), null, null);
                } catch (Exception exp) {
                    Toast.makeText(ProgramAccess.getContext(), ProgramAccess.getString(R.string.oops_something_broke_contact_support), Toast.LENGTH_SHORT).show();
                    setLoading(false);
                    AppLogger.logThrowable(exp);
                }
            }

            @Override
            public boolean onSubmit(PhoneVerification verify) {
                setLoading(true);
                try {
                    // Asks the controller to use an SMS already received; it always returns true,
                    // even when an exception was caught.
                    getProfileSession().getPhoneModule().getAttachController().useReceivedSms();
                } catch (Exception exp) {
                    Toast.makeText(ProgramAccess.getContext(), ProgramAccess.getString(R.string.oops_something_broke_contact_support), Toast.LENGTH_SHORT).show();
                    setLoading(false);
                    AppLogger.logThrowable(exp);
                }
                return true;
            }

            @Override
            public void onCancel() {
                exitWithConfirmation(true);
            }
        });
    }

    private void bindAutoFragment(FragmentVerifyPhoneAuto autoFragment, PhoneVerification verifyData){
        autoFragment.setVerification(verifyData);
        autoFragment.setListener(new FragmentVerifyPhoneAuto.PhoneAutoListener() {
            @Override
            public void onDebugOption(PhoneVerification verify, int verifyType) {
                retryVerification(verify, verifyType);
            }

            @Override
            public void onSmsInstead(PhoneVerification verify) {
                // Switching to SMS from the auto step follows the same permission-then-request
                // path as the code 2 action.
                reload();
            }

            @Override
            public void onCancel() {
                exitWithConfirmation(true);
            }
        });
    }

    private void bindSmsCodeFragment(FragmentVerifyPhoneSmsCode smsCodeFragment, PhoneVerification verifyData){
        smsCodeFragment.setVerification(verifyData);
        smsCodeFragment.setListener(new FragmentVerifyPhoneSmsCode.VerifyPhoneListener() {
            @Override
            public void onDebugAction(PhoneVerification verify, int verifyType) {
                retryVerification(verify, verifyType);
            }

            @Override
            public void onNeedHelp() {
                // Opens the tutorial page through the program's current activity and then finishes
                // this screen without calling onSettings, so the controller is not cancelled; if
                // no current activity exists, nothing happens.
                Activity activity = ProgramAccess.getProgramController().getCurrentActivity();
                if (activity != null) {
                    BrowserIntent intent = new BrowserIntent(activity);
                    intent.setOpenExternal(false);
                    intent.setShowType(BrowserIntent.ShowType.TUTORIAL);
                    intent.setHeaderText(ProgramAccess.getString(R.string.tutorials));
                    intent.setShowBackButton(true);
                    intent.setReferenceName("Getting_help");
                    activity.startActivity(intent.getIntent());
                    activity.overridePendingTransition(-1, -1);
                    finish();
                }
            }

            @Override
            public void onResend(PhoneVerification verify) {
                setLoading(true);
                try {
                    // Resend reads the activity's verifyData, not the callback argument, clears
                    // the old code and requests with verify type 2.
                    ActivityVerifyPhone.this.verifyData.setSmsCode(null);
                    getProfileSession().getPhoneModule().getAttachController().requestVerification(ActivityVerifyPhone.this.verifyData.getCountry(), ActivityVerifyPhone.this.verifyData.getPNumber(),
                            ActivityVerifyPhone.this.verifyData.getCountryCode(), ActivityVerifyPhone.this.verifyData.getCountryIso2(), Integer.valueOf(2), null);
                } catch (Exception exp) {
                    Toast.makeText(ProgramAccess.getContext(), ProgramAccess.getString(R.string.oops_something_broke_contact_support), Toast.LENGTH_SHORT).show();
                    setLoading(false);
                    AppLogger.logThrowable(exp);
                }
            }

            @Override
            public void onVerify(PhoneVerification verify) {
                setLoading(true);
                try {
                    // Submits the entered SMS code with no verify type.
                    getProfileSession().getPhoneModule().getAttachController().requestVerification(verify.getCountry(), verify.getPNumber(), verify.getCountryCode(), verify.getCountryIso2(), null, verify.getSmsCode());
                } catch (Exception exp) {
                    Toast.makeText(ProgramAccess.getContext(), ProgramAccess.getString(R.string.oops_something_broke_contact_support), Toast.LENGTH_SHORT).show();
                    setLoading(false);
                    AppLogger.logThrowable(exp);
                }
            }

            @Override
            public void onCancel() {
                exitWithConfirmation(true);
            }
        });
    }

    /**
     * Shared by the debug options of the input, auto and SMS steps; it clears the stored SMS code,
     * then asks the controller to verify with the explicit type the option supplies.
     */
    private void retryVerification(PhoneVerification verify, int verifyType) {
        setLoading(true);
        try {
            verifyData.setSmsCode(null);
            getProfileSession().getPhoneModule().getAttachController().verifyWithType(verifyType, verify.getCountry(), verify.getPNumber(), verify.getCountryCode(), verify.getCountryIso2());
        } catch (Exception exp) {
            Toast.makeText(ProgramAccess.getContext(), ProgramAccess.getString(R.string.oops_something_broke_contact_support), Toast.LENGTH_SHORT).show();
            setLoading(false);
            AppLogger.logThrowable(exp);
        }
    }

    private void bindResultFragment(FragmentVerifyPhoneResult resultFragment, PhoneVerification verifyData){
        // The result fragment is only refreshed and given a finish listener; unlike the other
        // steps it receives no verifyData.
        resultFragment.refresh();
        resultFragment.setListener(new FragmentVerifyPhoneResult.VerifyPhoneResultListener() {
            @Override
            public void onFinish() {
                onSettings();
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The current step's fragment gets the key first. If its listener returns true,
        // shouldContinue is false and the method returns true without further handling. Otherwise
        // Back opens the exit confirmation, and other keys go to the base activity.
        Fragment fragment = getTabsNavigator();

        boolean shouldContinue = (fragment instanceof KeyEventListener)
                ? !((KeyEventListener) fragment).onKey(keyCode, event) : true;

        if (shouldContinue && (keyCode == android.view.KeyEvent.KEYCODE_BACK)) {
            exitWithConfirmation(true);
            return true;
        }

        return !shouldContinue || super.onKeyDown(keyCode, event);
    }

    /**
     * With false the screen exits at once. With true an OK/Cancel alert is shown, but only when no
     * other dialog is open, so an open error dialog suppresses the confirmation. OK leads to
     * onSettings, and Cancel just dismisses.
     */
    private void exitWithConfirmation(boolean withConfirmation) {
        if (withConfirmation) {
            if (dialog == null) {
                dialog = DialogHelper.showAlert(ActivityVerifyPhone.this, null,
                        ProgramAccess.getString(R.string.exit_confirmation),
                        ProgramAccess.getString(R.string.ok),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                onSettings();
                            }
                        }, null, null,
                        ProgramAccess.getString(R.string.cancel), null
                );
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        ActivityVerifyPhone.this.dialog = null;
                    }
                });
            }
        } else
            onSettings();
    }

    private void onSettings() {
        // Cancelling the controller before finishing stops the verification session; the
        // transition values are passed as given.
        getProfileSession().getPhoneModule().getAttachController().cancel();
        overridePendingTransition(-1, -1);
        finish();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The step is stored under "fragment" as its ordinal and verifyData under "data" as JSON;
        // onRestoreInstanceState reads back these same keys.
        if (currentStep != null)
            outState.putInt("fragment", currentStep.ordinal());
        if (verifyData != null)
            outState.putString("data", PhoneVerification.toJson(verifyData));
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState.containsKey("fragment")) {
            int index = savedInstanceState.getInt("fragment");
            // An ordinal outside the enum falls back to INPUT; for example, a saved 5 with four
            // steps restores INPUT.
            currentStep = (index < 0 || index >= VerifyStep.values().length)
                    ? VerifyStep.INPUT
                    : VerifyStep.values()[index];
        }
        if (savedInstanceState.containsKey("data"))
            verifyData = PhoneVerification.fromJson(savedInstanceState.getString("data"));
    }

    /**
     * Returns the fragment of the current step, or null when no step is set or no fragment carries
     * that tag.
     */
    private Fragment getTabsNavigator(){
        return currentStep != null ? getSupportFragmentManager().findFragmentByTag(currentStep.toString()) : null;
    }

    private Fragment createFragment(VerifyStep step) {
        // All four steps are covered, so the final null is returned only for an unmatched value; a
        // null step would throw NullPointerException in the switch.
        switch (step) {
            case INPUT:
                return new FragmentVerifyPhoneInput();
            case AUTO:
                return new FragmentVerifyPhoneAuto();
            case SMS_CODE:
                return new FragmentVerifyPhoneSmsCode();
            case RESULT:
                return new FragmentVerifyPhoneResult();
        }
        return null;
    }

    @Override
    protected ViewSelectorCallback getLoadingController() {
        // The helper is created lazily on first use and reused afterwards.
        if (toolbar == null)
            toolbar = new ProgressDialogHelper(this);
        return toolbar;
    }

    private void showErrorDialog(final String title, final String message) {
        // Shows an alert with only an OK button, and only when no other dialog is open; a second
        // error arriving meanwhile is dropped.
        if (dialog == null) {
            dialog = DialogHelper.showAlert(ActivityVerifyPhone.this, title, message,
                    ProgramAccess.getString(R.string.ok), null, null, null, null, null);
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    ActivityVerifyPhone.this.dialog = null;
                }
            });
        }
    }

    @Override
    protected Timer2 createDataSource() {
        // The data source combines an elapsed-time timer and a server timer over the same profile
        // session.
        return new CompositeTimer(getProfileSession(), new ElapsedTimer(getProfileSession()), new ServerTimer(getProfileSession()));
    }
}
