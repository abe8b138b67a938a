/*
 * Attaches a phone number to a signed-in profile. It fills the shared session, sends an attach
 * request to the server and folds the reply back into the session. Automatic verification is
 * addressed with the profile's JWT URL, auth token and user id. A successful automatic check and a
 * received SMS code both lead to a new attach request. Replies count only while their marker
 * matches the session. The sending flag is raised before each request and lowered on reply or on
 * send failure. Several public methods only reorder arguments for startSession, requestCode,
 * startAuth and resend.
 */
package com.zenvitor.language.android.help_classes.attach_phone;

import android.net.Uri;

import com.zenvitor.chat.util.DateUtils2;
import com.zenvitor.language.android.entities.profile.ProfileContext;
import com.zenvitor.language.android.entities.profile.ProfileSession;
import com.zenvitor.language.android.entities.profile.SessionManager;
import com.zenvitor.language.android.help_classes.AppLogger;
import com.zenvitor.language.android.help_classes.LanguageHelper;
import com.zenvitor.language.android.rest.request.AttachPhoneRequest;
import com.zenvitor.language.android.rest.response.AttachPhoneResponse;
import com.zenvitor.language.android.servers.central.CentralCallback;

import java.util.Calendar;

public class PhoneAttachController extends PhoneAttachBase implements SmsCodeReader.CodeListener, AutoVerificationListener.VerificationCallback, PhoneSessionHandle, PhoneVerifier.WaitingListener {

    private ProfileSession profile;

    public PhoneAttachController(ProfileSession profile) {
        this.profile = profile;
    }

    @Override
    protected Uri.Builder buildBaseUri() {
        // Built on each call, so the token and user id are read from the profile at that moment.
        Uri.Builder builder = Uri.parse(profile.getContextBase().getApiEndpoints().getJwtUrl()).buildUpon();
        builder.appendQueryParameter("token", profile.getContextBase().getAuthToken());
        builder.appendQueryParameter("userId", profile.getUserId());
        return builder;
    }

    @Override
    protected void onSmsCodeReceived(String code) {
        PhoneVerifier session = (PhoneVerifier) getSession();
        // The code is stored on the session first. A request is then sent with no desired error.
        session.setPendingCode(code);
        try {
            session.setSending(true);
            sendSession(session, null);
            notifySessionChanged();
        } catch (Exception e) {
            // On a send failure the sending flag is rolled back and the error is only logged, so
            // the SMS path never throws.
            session.setSending(false);
            AppLogger.logThrowable(e);
        }
    }

    @Override
    protected void onSessionSuccess() {
        PhoneVerifier session = (PhoneVerifier) getSession();
        try {
            // Repeats the request with the stored number, passing the session's request id as the
            // verify token. Step, desired error and verify code are all null.
            startSessionInternal(session.getCountry2(), session.getCountry(), session.getPhoneCode(),
                    session.getPhoneNumber(), null, null, null, session.getRequestId());
        } catch (Exception e) {
            AppLogger.logThrowable(e);
            // Any failure becomes code 2, the same code the base class records for a failed
            // automatic check. The broadcast below runs in both cases.
            session.addResponse(PhoneAttachResult.create(2, ""));
        }
        notifySessionChanged();
    }

    /**
     * Starts a new session with the given desired error code.
     */
    public void requestCode(int errorCode, String country2, String country, int phoneCode, String phoneNumber) throws Exception {
        PhoneVerifier session = (PhoneVerifier) getSession();
        // Checked before cancelVerification, so a running automatic check is stopped only when a
        // new request is allowed.
        if (session.isActive())
            throw new RuntimeException("Session is in progress right now");
        cancelVerification();
        // errorCode goes out as the desired error, with no step, code or token.
        startSessionInternal(country2, country, phoneCode, phoneNumber, null, errorCode, null, null);
    }

    /**
     * Sends no desired error and no verify token. The step and verifyCode pass straight through.
     */
    public synchronized void startSession(String country2, String country, int phoneCode, String phoneNumber, Integer step, String verifyCode) throws Exception {
        startSessionInternal(country2, country, phoneCode, phoneNumber, step, null, verifyCode, null);
    }

    /**
     * startSession with the arguments in the order the verify screen holds them (country, number,
     * calling code, ISO code).
     */
    public void requestVerification(String country, String phoneNumber, Integer phoneCode, String country2, Integer step, String verifyCode) throws Exception {
        // For example, requestVerification("Canada", "5551234", 1, "CA", null, null) becomes
        // startSession("CA", "Canada", 1, "5551234", null, null). A null phoneCode throws when
        // unboxed to int.
        startSession(country2, country, phoneCode, phoneNumber, step, verifyCode);
    }

    // The verify screen's other requests, in its argument order: a session with a desired
    // verification type (requestCode), automatic verification when the device holds the number
    // (startAuth), and going on with an SMS already received (resend).
    public void verifyWithType(int type, String country, String phoneNumber, Integer phoneCode, String country2) throws Exception {
        requestCode(type, country2, country, phoneCode, phoneNumber);
    }

    public void verifyByDevice(String country, String phoneNumber, Integer phoneCode, String country2) {
        startAuth(country2, country, phoneCode, phoneNumber);
    }

    public void useReceivedSms() throws Exception {
        resend();
    }

    /**
     * Every session field is overwritten before sending, so passing null for the code or token
     * clears any earlier value.
     */
    private synchronized void startSessionInternal(String country2, String country, int phoneCode, String phoneNumber, Integer step, Integer desiredError, String verifyCode, String verifyToken) throws Exception {
        PhoneVerifier session = (PhoneVerifier) getSession();
        if (session.isActive())
            throw new RuntimeException("Session is in progress right now");
        session.setCountry(country);
        session.setPhoneCode(phoneCode);
        session.setPhoneNumber(phoneNumber);
        session.setCountry2(country2);
        session.setVerifyCode(verifyCode);
        session.setVerifyToken(verifyToken);
        // The step is stored as the persist flag; sendSession reads it back and sends it as the
        // request's step.
        session.setPersistFlag(step);
        // Sending is raised before the request, lowered again here if building or sending throws,
        // and lowered by the reply callback otherwise.
        session.setSending(true);
        try {
            sendSession(session, desiredError);
        } catch (Exception e) {
            session.setSending(false);
            throw e;
        }
    }

    private void sendSession(PhoneVerifier session, Integer desiredError) throws Exception {
        sendRequest(session.getMarker2(), session.getCountry2(), session.getPhoneCode(), session.getKey(), session.getPersistFlag(), desiredError, session.getVerifyCode(), session.getVerifyToken());
    }

    private void sendRequest(final String marker, String country2, int phoneCode, String keyValue, Integer step, Integer desiredError, String verifyCode, String verifyToken) throws Exception {
        // Any automatic verification still running is stopped before a server request goes out.
        cancelVerification();

        AttachPhoneRequest rest = new AttachPhoneRequest(profile.getContextBase());
        rest.getAttachPhoneManager().setLocTime(DateUtils2.formatFullStamp(Calendar.getInstance().getTime()));
        rest.getAttachPhoneManager().setCountryCode(phoneCode);
        rest.getAttachPhoneManager().setCode2(country2);
        rest.getAttachPhoneManager().setPhone(keyValue);
        rest.getAttachPhoneManager().setMarker(marker);
        rest.getAttachPhoneManager().setLng(LanguageHelper.resolveLanguage((ProfileContext) profile));
        // Optional fields are set only when non-null, so absent values stay unset on the request.
        if (verifyCode != null)
            rest.getAttachPhoneManager().setVerifyCode(verifyCode);
        if (verifyToken != null)
            rest.getAttachPhoneManager().setVerifyToken(verifyToken);
        if (step != null)
            rest.getAttachPhoneManager().setStep(step);

        if (desiredError != null)
            rest.getAttachPhoneManager().setDesiredError(desiredError);
        SessionManager.fetchDetails(profile, rest, new CentralCallback() {
            @Override
            public void onDataResponse(AttachPhoneResponse response) {
                super.onDataResponse(response);
                PhoneVerifier session = (PhoneVerifier) getSession();
                // A reply for an older marker is ignored entirely and leaves the sending flag as
                // the newer request set it.
                if (session.matchesMarker(marker)) {
                    session.setSending(false);
                    if (response != null && response.isSuccessful()) {
                        PhoneAttachResult result = response.getAttachPhone().getError();
                        // A result equal to EMPTY is recorded as an empty answer rather than added
                        // as a response.
                        if (result.equals(PhoneAttachResult.EMPTY))
                            session.setPendingResult(PhoneUtils.AnswerState.EmptyAnswer, null);
                        else
                            session.addResponse(result);
                    } else
                        session.setPendingResult(PhoneUtils.AnswerState.ResponseError, null);
                    // A null or unsuccessful reply is recorded as a response error. Every reply
                    // whose marker matches is broadcast.
                    notifySessionChanged();
                }
            }
        });
    }
}
