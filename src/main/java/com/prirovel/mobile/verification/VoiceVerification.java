/*
 * Verifies the phone number through an incoming call. The initiate request yields an id string and
 * a timeout; a phone-state listener then watches for a ringing call whose number contains that id
 * and takes the five characters that follow it as a code. The SHA-256 hex of the code becomes
 * sessionId and the call goes to a call controller. The server is then told through the base
 * finalizeThread or, in SST mode, through a voice-specific finalize whose outcome is reported when
 * the overlay is hidden. A separate timeout thread waits on callLock for up to timeoutMs and
 * reports StageTimeout at stage 3 if no matching call arrived while still running. onResetState
 * restores callState, callMode, pendingError and the flags for the next run.
 */
package com.prirovel.mobile.verification;

import android.content.Context;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.View;

import java.util.HashMap;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class VoiceVerification extends Verification {
	/**
	 * SST selects CallTerminator2 and the sst finalize endpoint; STANDARD selects CallTerminator
	 * and finalizeThread.
	 */
	private static final class CallMode {
		public static final int SST = 1, STANDARD = 2;
		private static final int[] MODES = { SST, STANDARD };

		protected CallMode() {}
	}

	private static final String TAG2 = VoiceVerification.class.getSimpleName();
    /**
     * Monitor that the timeout thread waits on; notified when a matching call is found and on
     * cancel.
     */
    private final Object callLock = new Object();
	/**
	 * CALL_REQUESTED once the initiate request succeeds, CALL_RECEIVED once a matching call yields
	 * a session id; ringing calls are matched only in CALL_REQUESTED.
	 */
	private CallState callState = CallState.CALL_NOT_REQUESTED;
    private StageCallbacks callController;
    private View overlayView;
    private String initiateId;
    /**
     * Set in SST mode when the finalize request fails; overlayListener.onHidden reads it to choose
     * between error and success.
     */
    private VerificationResult pendingError = null;
    /**
     * unknownCall: a ringing call whose number lacks initiateId was seen, which sends the timeout
     * to the unknown-call endpoint. callEnded: set after a match so that the next non-ringing
     * state ends listening.
     */
    private boolean unknownCall = false, callEnded = false;
    private int callMode = CallMode.STANDARD;

    private enum CallState {
        CALL_NOT_REQUESTED, CALL_REQUESTED, CALL_RECEIVED
    }

    private final PhoneStateListener phoneStateListener = new PhoneStateListener() {
        @Override
        public final void onCallStateChanged(int state, String incomingNumber) {
            try {
            	logger.debug(TAG2, String.format(Locale.US, "Incoming call with caller id \"%s\" and state \"%d\".", new Object[]{incomingNumber, Integer.valueOf(state)}));
            // After a matched call, the first state other than ringing unregisters this listener
            // and calls the controller's onError.
            if (callEnded && state != TelephonyManager.CALL_STATE_RINGING) {
                callEnded = false;
                logger.debug(TAG2, "$MSG43");
                telephonyManager.listen(this, PhoneStateListener.LISTEN_NONE);
                callController.onError();
            } else if (running) {
                // While running, an answered call (off-hook) goes to the controller's onCancel.
                if (state == TelephonyManager.CALL_STATE_OFFHOOK) {
                    callController.onCancel();
                } else if (state == TelephonyManager.CALL_STATE_RINGING && callState == CallState.CALL_REQUESTED && incomingNumber != null && incomingNumber.contains(initiateId)) {
                    String normalizedNumber = normalizePhoneNumber(incomingNumber);
                    logger.debug(TAG2, "$MSG44 " + incomingNumber);
                    logger.debug(TAG2, "$MSG45 " + normalizedNumber);
                    logger.debug(TAG2, "$MSG46 " + initiateId);
                    String extractCode = extractCode(normalizedNumber, initiateId);
                    // If no code follows the id, the call is logged and ignored, and the timeout
                    // keeps running.
                    if (extractCode == null) {
                        logger.debug(TAG2, String.format("$MSG47 (%s, %s)", new Object[]{initiateId, normalizedNumber}));
                    } else {
                        callEnded = true;
                        // Time from the initiate response to this call, sent to the server as
                        // signal_wait_time_ms.
                        signalWaitTimeMs = responseTimer.elapsedMillis();
                        logger.debug(TAG2, "$MSG49 ");
                        sessionId = new Sha256Hasher(logger).sha256Hex(extractCode);
                        // A null hash returns before callState changes or callLock is notified, so
                        // the timeout thread still runs to its end.
                        if (sessionId == null) {
                            return;
                        }
                        callController.onFinish();
                        // Set before the notify so the woken timeout thread sees CALL_RECEIVED and
                        // does not report a timeout.
                        callState = CallState.CALL_RECEIVED;
                        synchronized (callLock) {
                            callLock.notify();
                        }
                        Thread thread = new Thread(new Runnable() {
                            @Override
                            public final void run() {
                                VerificationResult vr = null;
                                TimeoutRequest timeoutRequest;
                                // STANDARD mode reuses the base finalizeThread, which reports
                                // success or error itself.
                                if (callMode == CallMode.STANDARD) {
                                    new Thread(finalizeThread).start();
                                } else if (running) {
                                    assert (sessionId != null);
                                    try {
                                        logger.debug(TAG2, "$MSG56");
                                        timeoutRequest = new TimeoutRequest(context, logger, baseUrl);
                                        HashMap deviceInfo = new DeviceInfo(context, logger).toParamMap();
                                        deviceInfo.put("signal_wait_time_ms", Long.toString(signalWaitTimeMs));

                                        String jws = jsonWebToken.token;
                                        String terminusId = verificationResponse.text;
                                        String session = sessionId;
                                        JSONObject requestResult = timeoutRequest.finalizeVerification("POST", timeoutRequest.baseUrl + "/v1/mobile/verification/finalize/voice/sst", jws, terminusId, session, deviceInfo);
                                        boolean ok = requestResult.getBoolean("ok");
                                        new TimeoutRequest.TimeoutResult(ok);
                                        // Unlike the unknown-call path, ok false here becomes an
                                        // error kept in vr.
                                        if (!ok) {
                                            vr = VerificationResult.fromType(VerificationResult.ErrorType.MVServerBadResponse);
                                        }
                                    } catch (ApiException2 apiError) {
                                        logger.debug(TAG2, "$MSG57", apiError);
                                        vr = VerificationResult.fromCodes(apiError.errorCode, apiError.httpStatusCode);
                                    } catch (JSONException e) {
                                        logger.debug(TAG2, "$MSG59", e);
                                        vr = VerificationResult.withCause(VerificationResult.ErrorType.MVServerBadResponse, e);
                                    } catch (ServerConnectionException serverError) {
                                        logger.debug(TAG2, "$MSG60", serverError);
                                        vr = VerificationResult.fromType(VerificationResult.ErrorType.MVServerConnectionFailed);
                                    }
                                    // On failure the controller's onStart is called and the error
                                    // is kept for onHidden.
                                    if (vr != null) {
                                        callController.onStart();
                                        pendingError = vr;
                                    }
                                }
                            }
                        });
                        thread.start();
                    }
                } else if (state == TelephonyManager.CALL_STATE_RINGING && callState == CallState.CALL_REQUESTED && (incomingNumber == null || !incomingNumber.contains(initiateId))) {
                    unknownCall = true;
                    signalWaitTimeMs = responseTimer.elapsedMillis();
                }
            }
            } catch (final Exception e) {
                logger.error(TAG2, "Error during onCallStateChanged", e);
            }
        }
    };

    /**
     * Used as a Runnable through new Thread(timeoutThread) in onInitiated.
     */
    final Thread timeoutThread = new Thread(new Runnable() {
        @Override
        public final void run() {
            try {
                synchronized (callLock) {
                    // Returns after timeoutMs or earlier when notified. A notify sent before the
                    // wait starts is missed, but callState is checked afterwards either way.
                    callLock.wait(timeoutMs);
                }
                logger.debug(TAG2, "$MSG54 " + callState.toString());
            } catch (Exception e) {
                logger.debug(TAG2, "", e);
            }

            // Cancel clears running, so a wait that ends after cancel reports nothing.
            if (callState != CallState.CALL_RECEIVED && running) {
                HashMap deviceInfo;
                try {
                    telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
                    callController.onStart();
                    deviceInfo = new DeviceInfo(context, logger).toParamMap();
                    deviceInfo.put("signal_wait_time_ms", Long.toString(signalWaitTimeMs));
                    TimeoutRequest timeoutRequest = new TimeoutRequest(context, logger, baseUrl);

                    // If an unrecognized call rang, the server is told through the unknown-call
                    // endpoint with no session id; otherwise buildUrl is called with the token,
                    // terminus id and device info.
                    if (unknownCall) {
                        String jws = jsonWebToken.token;
                        String terminusId = verificationResponse.text;
                        JSONObject requestResult = timeoutRequest.finalizeVerification("POST", timeoutRequest.baseUrl + "/v1/mobile/verification/finalize/voice/unknown", jws, terminusId, null, deviceInfo);
                        new TimeoutRequest.TimeoutResult(requestResult.getBoolean("ok"));
                    } else {
                        timeoutRequest.buildUrl(jsonWebToken.token, verificationResponse.text, deviceInfo);
                    }
                } catch (Exception e2) {
                    logger.error(TAG2, "", e2);
                } finally {
                    logger.debug(TAG2, "$MSG55");
                    VerificationResult timeoutResult = VerificationResult.withMessage(VerificationResult.ErrorType.StageTimeout, "Did not receive call within time window");
                    sendErrorMessage(3, timeoutResult);
                    resetState();
                }
            }
        }
    });

    /**
     * In SST mode the result is reported only once the overlay is hidden: pendingError if the
     * finalize failed, otherwise stage 3 done and success, followed by a state reset.
     */
    private OverlayController.OverlayCallback overlayListener = new OverlayController.OverlayCallback() {
        @Override
        public final void onHidden() {
            logger.debug(TAG2, "onOverlayDismissed()");
            if (pendingError != null) {
                sendErrorMessage(3, pendingError);
            } else {
                sendStageDoneMessage(3);
                sendSuccessMessage();
            }
            resetState();
        }

        @Override
        public final void onShown() {
            logger.debug(TAG2, "onOverlayDisplayed()");
        }
    };

    private OverlayController overlayManager;

    /**
     * Passes a null token, so the first run fetches one from jwtUrl; startAsync requires jwtUrl to
     * be non-empty in that case.
     */
    public VoiceVerification(Context context, String jwtUrl, VerificationListener config, String customerId) {
        super(context, config, null, jwtUrl, customerId);
        this.overlayManager = new OverlayController(context, logger, overlayListener);
    }

    /**
     * Matches the whole input as anything, the quoted id, five characters from 0-9 or a-z (upper
     * case does not match), then anything, and returns those five. The first group is greedy, so
     * the last qualifying occurrence wins. Example: input "15550a1b2c" with id "1555" gives
     * "0a1b2". Returns null for null input, no match or a regex error.
     */
    final String extractCode(String input, String callerPrefix) {
        String code = null;
        if (input != null) {
            // Quoting makes any regex characters in the id match literally.
            String quotedPrefix = callerPrefix != null ? Pattern.quote(callerPrefix) : null;
            String regex = String.format(Locale.US, "\\A(.*)(%s)([0-9a-z]{%s})(.*)\\z", new Object[]{quotedPrefix, "5"});
            try {
                Matcher matcher = Pattern.compile(regex).matcher(input);
                if (matcher.find()) {
                    code = matcher.group(3);
                }
            } catch (Exception e) {
                logger.error(TAG2, "", e);
            }
        }
        return code;
    }

    @Override
    protected void onResetState() {
        // Called from resetState, so after success, error or cancel the next run starts with no
        // call requested and in STANDARD mode.
        this.initiateId = null;
        this.callState = CallState.CALL_NOT_REQUESTED;
        this.pendingError = null;
        this.unknownCall = false;
        this.callEnded = false;
        this.callMode = CallMode.STANDARD;
    }

    @Override
    protected void onCancel() {
        if (callController != null) {
            callController.onStart();
        }
        synchronized (this.callLock) {
            callLock.notify();
        }
    }

    @Override
    protected StartVerificationRequest.TokenBase initiateVerification(JsonWebToken jsonWebToken, String startId, String phoneNumber, String hashcash, String customerId, long hashCashTimeMs) throws ServerConnectionException, ApiException2, JSONException {
        StartVerificationRequest startVerificationRequest = new StartVerificationRequest(this.context, this.logger, this.baseUrl);
        HashMap deviceInfo = this.deviceInfoCollector.toParamMap();
        deviceInfo.put("session_id", customerId);
        deviceInfo.put("hash_cash_time_ms", String.valueOf(hashCashTimeMs));
        deviceInfo.put("snet_jws", this.snetJws);
        deviceInfo.put("snet_time_ms", String.valueOf(this.snetTimeMs));

        // True only when an overlay view exists and the app may draw overlays.
        boolean canDrawOverlays = overlayView != null 
        		&& PermissionUtils.canDrawOverlays(this.context);
        deviceInfo.put("overlay_allowed", String.valueOf(canDrawOverlays));

        JSONObject json = startVerificationRequest.startVerification("POST", startVerificationRequest.baseUrl + "/v1/mobile/verification/initiate/voice/auto", jsonWebToken, startId, phoneNumber, hashcash, deviceInfo);
        StartVerificationRequest.JwtTokenInfo jwtInfo = new StartVerificationRequest.JwtTokenInfo(json.getString("initiate_id"), json.getInt("initiate_ttl_ms"), json.getString("caller_id"), json.getString("auto_verification_method"), (byte) 0);

        // Started as soon as the response is in, so signal wait times count from here.
        this.responseTimer.startNanos = System.nanoTime();
        this.callState = CallState.CALL_REQUESTED;
        this.initiateId = jwtInfo.customerId;
        // Replaces the 30 s default for this run's timeout thread; resetState does not restore the
        // default.
        this.timeoutMs = (long) jwtInfo.number;

        // A method string containing "sst" selects SST mode and a controller given the overlay
        // manager; any other string selects STANDARD.
        if (jwtInfo.jwt.contains("sst")) {
            this.callMode = CallMode.SST;
            callController = new CallTerminator2(this.context, this.logger, overlayManager);
        } else {
            this.callMode = CallMode.STANDARD;
            this.callController = new CallTerminator(this.context, this.logger);
        }

        return jwtInfo;
    }

    @Override
    protected void onInitiated(StartVerificationRequest.TokenBase terminus) {
        if (this.running) {
            this.telephonyManager.listen(this.phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
        }
        new Thread(this.timeoutThread).start();
    }

    @Override
    protected boolean hasRequiredPermissions() {
        return PermissionUtils.hasAllPermissions(this.context);
    }
}
