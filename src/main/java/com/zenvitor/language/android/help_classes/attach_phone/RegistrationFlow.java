/*
 * Drives sign-up, password reset, phone login and phone lookup on top of the shared session, and
 * reports outcomes to an optional RegistrationListener. startRegistration copies a
 * PhoneRequestBuilder into the session and sends a register or reset request. A reply whose marker
 * still matches is folded into the session unless its code is 33; every other reply goes to the
 * listener as an auth result. The phone check and the lookup cancel the session first and pass
 * their replies straight to the listener. A successful automatic check hands the session's request
 * id to the listener.
 */
package com.zenvitor.language.android.help_classes.attach_phone;

import android.net.Uri;

import com.zenvitor.chat.util.DateUtils2;
import com.zenvitor.language.android.core.ContextBase;
import com.zenvitor.language.android.entities.profile.SessionManager;
import com.zenvitor.language.android.rest.request.AbstractRestRequest;
import com.zenvitor.language.android.rest.request.AltEndpointRequest;
import com.zenvitor.language.android.rest.request.CredentialsRequest;
import com.zenvitor.language.android.rest.request.EndpointRequest;
import com.zenvitor.language.android.rest.request.LoginRequest;
import com.zenvitor.language.android.rest.response.AuthResponse;
import com.zenvitor.language.android.rest.response.LoginResponse;
import com.zenvitor.language.android.servers.central.CentralCallback;

import java.util.Calendar;

public class RegistrationFlow extends PhoneAttachBase implements SmsCodeReader.CodeListener, AutoVerificationListener.VerificationCallback, PhoneRegistrationHost, PhoneVerifier.WaitingListener {

    private final ContextBase repository;
    private final RegistrationListener flowListener;
    /**
     * Passed to setLng on every request built here.
     */
    private final String token;

    public RegistrationFlow(ContextBase repository, RegistrationListener flowListener, String token) {
        this.repository = repository;
        this.flowListener = flowListener;
        this.token = token;
    }

    @Override
    protected Uri.Builder buildBaseUri() {
        // Only the repository's JWT URL is used; unlike the profile flow, no token or user id is
        // appended.
        return Uri.parse(repository.getApiEndpoints().getJwtUrl()).buildUpon();
    }

    @Override
    protected void onSmsCodeReceived(String code) {
        PhoneVerifier session = (PhoneVerifier) getSession();
        // The code is only stored on the session, and the listener's onErrorResult receives the
        // phone; nothing is sent to the server.
        session.setPendingCode(code);
        if (flowListener != null)
            flowListener.onErrorResult(session.getPhone());
    }

    @Override
    protected void onSessionSuccess() {
        if (flowListener != null) {
            PhoneVerifier session = (PhoneVerifier) getSession();
            // The listener receives only the request id from the session.
            flowListener.onCodeResult(session.getRequestId());
        }
    }

    @Override
    public synchronized void startRegistration(PhoneRequestBuilder builder) throws Exception {
        PhoneVerifier session = (PhoneVerifier) getSession();
        if (session.isActive())
            throw new RuntimeException("Session is in progress right now");
        // Builder values are copied getter to setter as written here. sendRegistration reads most
        // of them back from the session, so changing either side changes what is sent.
        session.setCountry(builder.getLocTime());
        session.setPhoneCode(builder.getCountryCode());
        session.setPhoneNumber(builder.getCode2());
        session.setCountry2(builder.getPhone());
        session.setVerifyCode(builder.getVerifyToken());
        session.setVerifyToken(builder.getPasswordHash());
        session.setPersistFlag(builder.getStep());

        // Sending is raised before the request and lowered again if building or sending throws.
        session.setSending(true);
        try {
            sendRegistration(session, builder);
        } catch (Exception e) {
            session.setSending(false);
            throw e;
        }
    }

    private void sendRegistration(PhoneVerifier session, PhoneRequestBuilder builder) throws Exception {
        // Any automatic verification still running is stopped before the server request.
        cancelVerification();

        final String marker = session.getMarker2();

        AbstractRestRequest request = null;
        // The builder's request type selects the endpoint: ResetPassword and Register each use
        // their own request class.
        if (builder.getRequestType() == PhoneRequestBuilder.RequestType.ResetPassword)
            request = new AltEndpointRequest(repository);
        else if (builder.getRequestType() == PhoneRequestBuilder.RequestType.Register)
            request = new EndpointRequest(repository);

        PhoneRequest phoneRequest = request.getAttachHelper();
        phoneRequest.setLocTime(DateUtils2.formatFullStamp(Calendar.getInstance().getTime()));
        phoneRequest.setCountryCode(session.getPhoneCode());
        phoneRequest.setCode2(session.getCountry2());
        phoneRequest.setPhone(session.getKey());
        phoneRequest.setMarker(marker);
        // The token goes through setLng, while the first name and password hash come straight from
        // builder getters rather than from the session.
        phoneRequest.setLng(token);
        phoneRequest.setFirstName(builder.getMarker());
        phoneRequest.setPasswordHash(builder.getVerifyCode());
        // Optional values are copied only when the session holds them.
        if (session.getVerifyCode() != null)
            phoneRequest.setVerifyCode(session.getVerifyCode());
        if (session.getVerifyToken() != null)
            phoneRequest.setVerifyToken(session.getVerifyToken());
        if (session.getPersistFlag() != null)
            phoneRequest.setStep(session.getPersistFlag());

        if (builder.getDesiredError() != null)
            phoneRequest.setDesiredError(builder.getDesiredError());
        SessionManager.sendRequest(request, new CentralCallback() {
            @Override
            public void onProfileResponse(AuthResponse response) {
                super.onProfileResponse(response);
                PhoneVerifier session = (PhoneVerifier) getSession();
                // Only a reply for the current marker can update the session.
                if (session.matchesMarker(marker)) {
                    session.setSending(false);
                    if (response != null) {
                        PhoneResponse remoteResponse = response.getPhoneInfo();
                        // The session is updated only when the top-level error is blank and phone
                        // info is present. Code 33, like any reply that fails these checks, goes
                        // to onAuthResult instead.
                        if (response.getError().isBlank() && remoteResponse != null) {
                            PhoneAttachResult result = remoteResponse.getError();
                            if (result.getCode() != 33) {
                                if (result.equals(PhoneAttachResult.EMPTY))
                                    session.setPendingResult(PhoneUtils.AnswerState.EmptyAnswer, null);
                                else
                                    session.addResponse(result);
                                notifySessionChanged();
                                // Returning here keeps a reply the session already handled from
                                // also reaching onAuthResult.
                                return;
                            }
                        }
                    }
                }

                if (flowListener != null)
                    flowListener.onAuthResult(response);
            }
        });
    }

    /**
     * Every callback has an empty default, so a listener overrides only the ones it needs.
     */
    public abstract static class RegistrationListener {
        public void onPhoneResult(LoginResponse response) {

        }

        public void onAuthResult(AuthResponse response) {

        }

        public void onCodeResult(String requestId) {

        }

        public void onErrorResult(String phone) {
        }
    }

    @Override
    public void startPhoneCheck(String password, String country2, int phoneCode, String phoneNumber) throws Exception {
        PhoneVerifier session = (PhoneVerifier) getSession();
        if (session.isActive())
            throw new RuntimeException("Session is in progress right now");
        // cancel drops the session and stops both the SMS reader and automatic verification, so
        // the check runs with no verification state.
        cancel();

        PhoneRequest phoneRequest = new PhoneRequest();
        phoneRequest.setPasswordHash(password);
        phoneRequest.setLocTime(DateUtils2.formatFullStamp(Calendar.getInstance().getTime()));
        phoneRequest.setCountryCode(phoneCode);
        phoneRequest.setCode2(country2);
        // The phone is sent as PhoneVerifier.buildKey of the calling code and number, not as the
        // raw number.
        phoneRequest.setPhone(PhoneVerifier.buildKey(phoneCode, phoneNumber));
        phoneRequest.setLng(token);

        LoginRequest request = new LoginRequest(repository);
        request.setPhoneInfo(phoneRequest);

        SessionManager.sendRequest(request, new CentralCallback() {
            @Override
            public void onProfileResponse(AuthResponse response) {
                super.onProfileResponse(response);
                // The auth response goes to the listener unchanged, and the session is not
                // updated.
                if (flowListener != null)
                    flowListener.onAuthResult(response);
            }
        });
    }

    @Override
    public void startPhoneLookup(String phone) throws Exception {
        PhoneVerifier session = (PhoneVerifier) getSession();
        if (session.isActive())
            throw new RuntimeException("Session is in progress right now");
        cancel();

        // Looks the phone up as a Phone-type credential. The reply goes to onPhoneResult.
        CredentialsRequest request = new CredentialsRequest(repository, CredentialsRequest.ContactType.Phone, phone);
        SessionManager.fetchProfile(request, new CentralCallback() {
            @Override
            public void onPhotoResponse(LoginResponse response) {
                super.onPhotoResponse(response);
                if (flowListener != null)
                    flowListener.onPhoneResult(response);
            }
        });
    }
}
