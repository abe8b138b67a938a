/*
 * Shared core of the phone flows. It owns one lazily created PhoneVerifier session, runs automatic
 * verification through VoiceVerification, and listens for SMS codes while the session waits.
 * Subclasses supply the base URI and decide what happens on success and when a code is read.
 * Changes are announced with the local broadcast "authPhone.sessionChanged", so screens can
 * re-read the session. Library and SMS callbacks are checked against the session's marker and its
 * waiting and active flags, so results from a dropped attempt are ignored.
 */
package com.zenvitor.language.android.help_classes.attach_phone;

import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.zenvitor.android.common.help_classes.permissions.PermissionCallback;
import com.zenvitor.android.common.help_classes.permissions.PermissionType;
import com.zenvitor.chat.util.DateUtils2;
import com.zenvitor.language.android.help_classes.AppLogger;
import com.zenvitor.language.android.help_classes.ProgramAccess;

import java.util.Calendar;

public abstract class PhoneAttachBase implements SmsCodeReader.CodeListener, AutoVerificationListener.VerificationCallback, PhoneSessionHost, PhoneVerifier.WaitingListener {

    private LocalBroadcastManager broadcaster;
    /**
     * Created on demand by getSession and dropped by cancel, so the next getSession builds a fresh
     * session.
     */
    private PhoneVerifier session;
    /**
     * Non-null only between a waiting-true and a waiting-false notice, and only when SMS
     * permission was granted.
     */
    private SmsCodeReader smsReader;

    /**
     * The running automatic verification, if any. cancelVerification clears it together with its
     * listener.
     */
    private com.prirovel.mobile.verification.VoiceVerification verifier;
    private com.prirovel.mobile.verification.VerificationListener verificationListener;

    public PhoneAttachBase() {
        // The context is fetched at construction, so ProgramAccess must be ready before any flow
        // object is created.
        broadcaster = LocalBroadcastManager.getInstance(ProgramAccess.getContext());
    }

    protected void notifySessionChanged() {
        broadcaster.sendBroadcast(new Intent("authPhone.sessionChanged"));
    }

    @Override
    public PhoneSessionState getSession() {
        // The new session gets the current time stamp and this object as its waiting listener, so
        // onWaitingChanged receives its waiting changes.
        if (session == null)
            session = new PhoneVerifier(DateUtils2.formatStamp(Calendar.getInstance().getTime())).setListener(this);
        return session;
    }

    public PhoneSessionState getState() {
        return getSession();
    }

    @Override
    public void cancel() {
        // Order matters: the SMS reader stops first, then the verifier, and finally the listener
        // is detached so the dropped session can no longer start a reader.
        onWaitingChanged(false);
        cancelVerification();
        if (session != null) {
            session.setListener((PhoneVerifier.WaitingListener) null);
            session = null;
        }
    }

    @Override
    public void onWaitingChanged(boolean waiting) {
        if (waiting) {
            // At most one reader exists per waiting period, and only with SMS permission. Without
            // permission, no code arrives this way.
            if (smsReader == null && ProgramAccess.getProgramController().getAppServices().isGranted(PermissionType.SMS)) {
                smsReader = new SmsCodeReader(this);
                smsReader.startListening();
            }
        } else {
            if (smsReader != null) {
                smsReader.stopListening();
                smsReader = null;
            }
        }
    }

    @Override
    public void resend() throws Exception {
        PhoneVerifier session = (PhoneVerifier) getSession();
        if (session.isActive())
            throw new RuntimeException("Session is in progress right now");

        PhoneVerifier.VerifyStorage smsPolicy = session.getSmsPolicy();
        // The last SMS date is kept only when a non-blank policy exists, and it is read before
        // loadState runs. It travels as the detail of the local response.
        String nextSendStamp = smsPolicy == null || smsPolicy.isBlank() ? null : smsPolicy.getLastDate();
        session.loadState();
        // No server call is made. A local result with code 3 is added instead, and code 3 is one
        // of the codes onCodeRead accepts.
        session.addResponse(PhoneAttachResult.create(3, "", nextSendStamp));
        notifySessionChanged();
    }

    protected abstract void onSmsCodeReceived(String code);

    @Override
    public void onCodeRead(String code) {
        PhoneVerifier session = (PhoneVerifier) getSession();
        // A code that arrives while a request is in flight is dropped, not queued.
        if (session.isActive())
            return;

        PhoneVerifier.VerifyStep error = session.getError();
        // Only a default-kind error whose response code is 3 or 4 lets an SMS code through. For
        // example, after resend adds code 3, a matching SMS reaches onSmsCodeReceived; with any
        // other code the SMS is ignored.
        if (error.getKind() == PhoneUtils.ErrorKind.Default) {
            PhoneAttachResult result = error.getResponseError();
            if (result != null) {
                switch (result.getCode()) {
                    case 3:
                    case 4:
                        onSmsCodeReceived(code);
                        break;
                }
            }
        }
    }

    @Override
    public void startAuth(String country2, String country, int phoneCode, String phoneNumber) {

        PhoneVerifier session = (PhoneVerifier) getSession();
        // Unlike resend, a waiting session also blocks a new start, because an automatic attempt
        // may still be running.
        if (session.isActive() || session.isWaiting())
            throw new RuntimeException("Session is in progress right now");

        session.setCountry2(country2);
        session.setCountry(country);
        session.setPhoneCode(phoneCode);
        session.setPhoneNumber(phoneNumber);
        // The old code and token are cleared, so the new attempt cannot reuse them.
        session.setVerifyCode(null);
        session.setVerifyToken(null);
        // Waiting must be set before the library starts, because onVerificationResult ignores
        // every result while the session is not waiting.
        session.setWaiting(true);

        // The marker is captured once, so the listener and both failure paths all report the same
        // attempt.
        String marker = session.getMarker2();
        // When switchToAuto declines, the attempt fails at once through the normal result path.
        if (session.switchToAuto()) {
            Uri.Builder builder = buildBaseUri();
            builder.appendQueryParameter("phone", session.getKey());
            builder.appendQueryParameter("marker", marker);
            if (!TextUtils.isEmpty(session.getCountry2()))
                builder.appendQueryParameter("country", session.getCountry2());
            verificationListener = new AutoVerificationListener(this, marker);
            verifier = new com.prirovel.mobile.verification.VoiceVerification(ProgramAccess.getContext(), builder.build().toString(), verificationListener, session.getRequestId());
            verifier.setPhoneNumber(session.getKey());
            try {
                verifier.startAsync();
                notifySessionChanged();
            } catch (Exception e) {
                // A start failure is reported as a failed result. That clears waiting and records
                // a code 2 response, just as a library failure would.
                onVerificationResult(false, marker, null);
                AppLogger.logThrowable(e);
            }
        } else
            onVerificationResult(false, marker, null);
    }

    @Override
    public void onVerificationResult(boolean result, String marker, com.prirovel.mobile.verification.VerificationResult verificationResult) {
        PhoneVerifier session = (PhoneVerifier) getSession();
        // Each attempt is settled only once. The first result clears waiting, so any later call
        // with the same marker falls through.
        if (session.isWaiting() && session.matchesMarker(marker)) {
            cancelVerification();
            session.setWaiting(false);

            // Success is handed to the subclass, and no broadcast is sent here on that path.
            if (result)
                onSessionSuccess();
            else {
                // An HTTP 401 from the library maps to code 13. Every other failure, including a
                // null result, maps to code 2.
                if (verificationResult != null && verificationResult.httpStatusCode == 401)
                    session.addResponse(PhoneAttachResult.create(13, ""));
                else
                    session.addResponse(PhoneAttachResult.create(2, ""));
                notifySessionChanged();
            }
        }
    }

    protected abstract void onSessionSuccess();

    protected abstract Uri.Builder buildBaseUri();

    /**
     * Works with no verifier present. Errors from cancel are logged, and both references are
     * cleared either way, so a throwing library cannot leave a stale verifier behind.
     */
    protected void cancelVerification() {
        try {
            if (verifier != null && verifier.isRunning())
                verifier.cancel();
        } catch (Exception e) {
            AppLogger.logThrowable(e);
        }
        verifier = null;
        verificationListener = null;
    }
}
