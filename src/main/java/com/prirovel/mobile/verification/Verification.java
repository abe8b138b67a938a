/*
 * Runs a phone verification in stages as an abstract base class: startAsync checks preconditions
 * on the caller's thread, then a worker thread fetches a JWT if none was supplied (stage 0),
 * starts a server session (stage 1) and builds a hashcash from its challenge (stage 2). A
 * SafetyNet attestation follows, and either outcome of its callback starts another thread that
 * asks the subclass to initiate verification and then hands control to it through onInitiated.
 * Subclasses later run finalizeThread to post the finalize request (stage 3). Progress, stage
 * completion, success and errors go out as messages on a VerificationHandler, and the steps
 * recheck the shared running flag so that cancel or an earlier error makes later steps stop
 * without further messages. resetState clears the per-run fields after success, error or cancel.
 */
package com.prirovel.mobile.verification;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.safetynet.SafetyNet;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Random;
import java.util.TimeZone;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class Verification {
    private static final String TAG = "Verification";

    /**
     * Hash generator; cancel clears its active flag, and generateHashCash calls its generate
     * method.
     */
    protected DeviceHashCash deviceHashCash;
    /**
     * resetState nulls this, so the worker rebuilds it when it finds null;
     * VoiceVerification.initiateVerification reads it for device parameters.
     */
    protected DeviceInfo deviceInfoCollector;
    /**
     * sessionTimer times hashcash generation; responseTimer is started by VoiceVerification and
     * read for signal wait times.
     */
    protected ElapsedTimer sessionTimer, responseTimer;
    protected VerificationListener config;
    protected Logger logger;
    /**
     * Either supplied by the caller or fetched from jwtUrl at stage 0; its token string goes into
     * the session, initiate and finalize requests.
     */
    protected JsonWebToken jsonWebToken;
    protected TelephonyManager telephonyManager;
    protected VerificationHandler handler;
    /**
     * Session start response; supplies challengeToken and numBits for the hashcash and startId for
     * the initiate request.
     */
    protected VerificationStarter.StartResponse sessionInfo;
    /**
     * Result of initiateVerification; its text is sent as the terminus id when finalizing.
     */
    protected StartVerificationRequest.TokenBase verificationResponse;
    /**
     * snetJws holds the SafetyNet attestation, or null when attestation failed; sessionId is set
     * by the subclass before finalizing.
     */
    protected String jwtUrl, phoneNumber, customerId, hashCash, sessionId, snetJws = null;
    /**
     * Durations in milliseconds that are sent to the server; timeoutMs defaults to 30000 (30 s),
     * and VoiceVerification replaces it with a value from the initiate response.
     */
    protected long hashCashTimeMs, signalWaitTimeMs, timeoutMs = 30000L, snetTimeMs;
    /**
     * Set true by startAsync as soon as the already-running check passes, before any worker
     * thread starts.
     */
    protected Boolean running = false;
    /**
     * Default server base; startAsync replaces it with a non-empty TS_BASE_URL preference, and
     * setBaseUrl can change it. resetState leaves it as is.
     */
    protected String baseUrl = "https://rest-mobile.service.example";

    protected final Context context;

    /**
     * Both outcomes record the attestation (null on failure) and its duration, then continue the
     * same way. A failed or missing SafetyNet check therefore does not stop the run; it only
     * leaves snetJws null for the initiate request.
     */
    private PlayServicesChecker.CompatibilityCallback safetyNetCallback = new PlayServicesChecker.CompatibilityCallback() {
        @Override
        public final void onFailure(String reason, final long duration) {
            logger.error(TAG, String.format(Locale.US, "safetyNetCallback.onError() - error: %s, duration: %d", reason, Long.valueOf(duration)));
            snetJws = null;
            snetTimeMs = duration;
            try {
                // The initiate step runs on a new thread, not on the thread that delivers this
                // callback.
                Thread thread = new Thread(new Runnable() {
                    @Override
                    public final void run() {
                        try {
                            // Checked before and after the network call, so a cancel or error
                            // during the request drops the response without sending more messages.
                            if (!running) {
                                return;
                            }
                            verificationResponse = requestVerification();
                            if (!running) {
                                return;
                            }
                            // Stage 2 ends only after initiation succeeds; the subclass then takes
                            // over in onInitiated, with stage 3 shown as in progress.
                            sendStageDoneMessage(2);
                            sendProgressMessage(3);
                            onInitiated(verificationResponse);
                        } catch (VerificationException ve) {
                            // VerificationException carries its own stage and result; the running
                            // check prevents a second report after cancel.
                            if (running) {
                                sendErrorMessage(ve.stage, ve.result);
                            }
                        } catch (Exception e) {
                            logger.error(TAG, "", e);
                            if (running) {
                                sendErrorMessage(2, VerificationResult.fromType(VerificationResult.ErrorType.Unknown));
                            }
                        }
                    }
                });
                thread.start();
            } catch (Exception e) {
                logger.error(TAG, "", e);
                sendErrorMessage(2, VerificationResult.fromType(VerificationResult.ErrorType.Unknown));
            }
        }

        @Override
        public final void onSuccess(final String jws, final long duration) {
            logger.debug(TAG, String.format(Locale.US, "safetyNetCallback.onSuccess() - duration: %d", Long.valueOf(duration)));
            snetJws = jws;
            snetTimeMs = duration;
            try {
                Thread thread = new Thread(new Runnable() {
                    @Override
                    public final void run() {
                        try {
                            if (!running) {
                                return;
                            }
                            verificationResponse = requestVerification();
                            if (!running) {
                                return;
                            }
                            sendStageDoneMessage(2);
                            sendProgressMessage(3);
                            onInitiated(verificationResponse);
                        } catch (VerificationException ve) {
                            if (running) {
                                sendErrorMessage(ve.stage, ve.result);
                            }
                        } catch (Exception e) {
                            logger.error(TAG, "", e);
                            if (running) {
                                sendErrorMessage(2, VerificationResult.fromType(VerificationResult.ErrorType.Unknown));
                            }
                        }
                    }
                });
                thread.start();
            } catch (Exception e) {
                logger.error(TAG, "", e);
                sendErrorMessage(2, VerificationResult.fromType(VerificationResult.ErrorType.Unknown));
            }
        }
    };

    /**
     * This Thread object is used as a Runnable: VoiceVerification runs it with new
     * Thread(finalizeThread), so run() executes on a fresh thread each time.
     */
    protected final Thread finalizeThread = new Thread(new Runnable() {
        @Override
        public final void run() {
            // Stays null unless a step below fails; null at the end means the finalize request
            // succeeded.
            VerificationResult result = null;

            try {
                try {
                    HashMap deviceInfo = new DeviceInfo(context, logger).toParamMap();
                    // signalWaitTimeMs is filled in by the subclass when the expected signal
                    // arrives; it is 0 if it was never set in this run.
                    deviceInfo.put("signal_wait_time_ms", Long.toString(signalWaitTimeMs));
                    if (!running) {
                        return;
                    }

                    TimeoutRequest timeoutRequest = new TimeoutRequest(context, Verification.this.logger, baseUrl);
                    String jws = jsonWebToken.token;
                    // The terminus id is the text of the initiate response.
                    String terminusId = verificationResponse.text;
                    JSONObject jsonResult = timeoutRequest.finalizeVerification("POST", timeoutRequest.baseUrl + "/v1/mobile/verification/finalize", jws, terminusId, sessionId, deviceInfo);
                    // Only a boolean "ok" field is required here; if it is missing, JSONException
                    // is raised and reported as a bad server response, and so is ok false.
                    if (!new TimeoutRequest.TimeoutResult(jsonResult.getBoolean("ok")).ok) {
                        result = VerificationResult.fromType(VerificationResult.ErrorType.MVServerBadResponse);
                    }
                } catch (ApiException2 apiError) {
                    logger.debug(TAG, "$MSG17 ", apiError);
                    result = VerificationResult.fromCodes(apiError.errorCode, apiError.httpStatusCode);
                } catch (JSONException e) {
                    logger.debug(TAG, "$MSG17 ", e);
                    result = VerificationResult.withCause(VerificationResult.ErrorType.MVServerBadResponse, e);
                } catch (ServerConnectionException serverError) {
                    logger.debug(TAG, "$MSG17 ", serverError);
                    result = VerificationResult.fromType(VerificationResult.ErrorType.MVServerConnectionFailed);
                }

                // A cancel during the request means the outcome is never reported.
                if (!running) {
                    return;
                }
                if (result != null) {
                    // running is cleared before the message so the listener sees a finished run;
                    // sendErrorMessage also resets state.
                    running = false;
                    sendErrorMessage(3, result);
                } else {
                    // Order on success: stage 3 done, per-run state cleared, then the success
                    // message. By the time the listener handles that message, running is already
                    // false and startAsync can be called again.
                    sendStageDoneMessage(3);
                    resetState();
                    running = false;
                    sendSuccessMessage();
                }
            } catch (Exception e) {
                logger.error(TAG, "", e);
                if (running) {
                    sendErrorMessage(3, VerificationResult.fromType(VerificationResult.ErrorType.Unknown));
                }
            }
        }
    });

    /**
     * Needs at least one of jwtUrl and jsonWebToken: a given token skips stage 0, otherwise the
     * token is fetched from jwtUrl. Also creates the logger, handler and timers that all stages
     * use.
     */
    Verification(Context context, VerificationListener listen, JsonWebToken jsonWebToken, String jwtUrl, String customerId) {
        if (jwtUrl == null && jsonWebToken == null) {
            throw new IllegalArgumentException("jwtUrl and jsonWebToken cannot both be null.");
        }

        this.context = context;
        this.logger = new LoggerAdapter(customerId);
        this.telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        this.jsonWebToken = jsonWebToken;
        this.jwtUrl = jwtUrl;
        this.config = listen;
        this.customerId = customerId;
        this.deviceHashCash = new DeviceHashCash(context);
        this.deviceInfoCollector = new DeviceInfo(context, logger);
        this.handler = new VerificationHandler(context, logger, listen);
        this.sessionTimer = new ElapsedTimer();
        this.responseTimer = new ElapsedTimer();
    }

    /**
     * Drops one leading '+', then every leading '0', then all spaces; other characters such as
     * dashes stay. Example: "+0044 20 7946" starts at index 1, skips both zeros and yields
     * "44207946". For null, empty or all-zero input, a charAt call throws, and the input is
     * returned unchanged ("000" stays "000").
     */
    static String normalizePhoneNumber(String phoneNumber) {
        try {
            int index = phoneNumber.charAt(0) == '+' ? 1 : 0;
            while (phoneNumber.charAt(index) == '0') {
                index++;
            }
            StringBuilder stringBuilder = new StringBuilder();
            while (index < phoneNumber.length()) {
                char c = phoneNumber.charAt(index);
                if (c != ' ') {
                    stringBuilder.append(c);
                }
                index++;
            }
            return stringBuilder.toString();
        } catch (Exception e) {
            return phoneNumber;
        }
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    /**
     * Checks preconditions on the calling thread and reports failures at stage -1, then runs
     * stages 0 to 2 on a worker thread and returns at once. Throws IllegalStateException while a
     * run is in progress.
     */
    public void startAsync() throws IllegalStateException, NoPhoneNumberException {
        // The check and the set happen under one lock, so two concurrent calls cannot both start a
        // run.
        synchronized (this) {
            if (this.running) {
                throw new IllegalStateException("");
            }
            this.running = true;
        }

        try {
            // Below API level 16 the run ends with UnsupportedAndroidVersion; sendErrorMessage
            // also clears running, so startAsync can be called again.
            if (Build.VERSION.SDK_INT < 16) {
                String.format(Locale.US, "Android SDK version %d is not supported.  Minimum version is %d.", new Object[]{Integer.valueOf(Build.VERSION.SDK_INT), Integer.valueOf(16)});
                sendErrorMessage(-1, VerificationResult.fromType(VerificationResult.ErrorType.UnsupportedAndroidVersion));
                return;
            }

            if (!hasRequiredPermissions()) {
                sendErrorMessage(-1, VerificationResult.fromType(VerificationResult.ErrorType.MissingRequiredPermission));
                return;
            }

            // If setPhoneNumber supplied no number, PhoneNumberHelper is asked for the device's
            // own number.
            if (this.phoneNumber == null) {
                PhoneNumberHelper phoneNumberHelper = new PhoneNumberHelper(this.context);
                if (phoneNumberHelper.hasPhoneNumber()) {
                    this.phoneNumber = phoneNumberHelper.getFullPhoneNumber();
                } else {
                    logger.debug(TAG, "$MSG8 ");
                    // This throw lands in the catch at the end of this method, which logs it and
                    // reports Unknown at stage -1.
                    throw new NoPhoneNumberException("");
                }
            }

            // Checked again because the constructor accepts an empty jwtUrl; this exception is
            // also handled by the catch at the end of the method.
            if (jsonWebToken == null && (jwtUrl == null || jwtUrl.isEmpty())) {
                throw new IllegalArgumentException("jwtUrl and jsonWebToken are both null or empty.");
            }

            // A non-empty TS_BASE_URL preference sets baseUrl for this run and for later runs.
            String requestedUrl = new AppPreferences(context).preferences.getString("TS_BASE_URL", null);
            if (requestedUrl != null && !requestedUrl.isEmpty()) {
                setBaseUrl(requestedUrl);
            }

            Thread thread = new Thread(new Runnable() {
                @Override
                public final void run() {
                    try {
                        if (running) {
                            logger.debug(TAG, "#RUN_START");
                            // resetState nulls the collector after each run, so it is rebuilt here
                            // for the next run.
                            if (Verification.this.deviceInfoCollector == null) {
                                Verification.this.deviceInfoCollector = new DeviceInfo(context, logger);
                            }
                            DeviceInfo deviceInfoCollector = Verification.this.deviceInfoCollector;
                            logger.debug(TAG, deviceInfoCollector.toParamMap().toString());
                            // Stage 0 runs only when there is no token; a token supplied by the
                            // caller skips straight to stage 1.
                            if (Verification.this.jsonWebToken == null) {
                                Verification.this.sendProgressMessage(0);

                                Verification.this.jsonWebToken = Verification.this.requestJwt();
                                if (!running) {
                                    return;
                                }
                                Verification.this.sendStageDoneMessage(0);
                            }

                            Verification.this.sendProgressMessage(1);
                            Verification.this.sessionInfo = Verification.this.fetchSessionInfo();
                            if (!running) {
                                return;
                            }

                            Verification.this.sendStageDoneMessage(1);
                            Verification.this.sendProgressMessage(2);
                            // Builds the hashcash from the session's challengeToken and numBits;
                            // generateHashCash also records how long that took.
                            Verification.this.hashCash = Verification.this.generateHashCash(Verification.this.sessionInfo.challengeToken, Verification.this.sessionInfo.numBits);
                            if (!running) {
                                return;
                            }

                            // SafetyNet attestation; its result arrives through safetyNetCallback
                            try {
                                PlayServicesChecker checker = new PlayServicesChecker(
                                        Verification.this.context, 
                                        Verification.this.logger, 
                                        Verification.this.safetyNetCallback);
                                // A fresh random UUID string, as bytes, serves as the attestation
                                // nonce.
                                UUID foo = UUID.randomUUID();
                                byte[] nonce = foo.toString().getBytes();
                                logger.debug(TAG, "performing Safety Net check");

                                // Missing Play Services or SafetyNet classes are reported as a
                                // failure with zero duration, which still goes on to the initiate
                                // step through the callback.
                                if (!PlayServicesChecker.isClassAvailable("com.google.android.gms.common.api.GoogleApiClient")) {
                                    checker.callback.onFailure("Google Play Services not included.", 0L);
                                } else  if (!PlayServicesChecker.isClassAvailable("com.google.android.gms.safetynet.SafetyNet")) {
                                    checker.callback.onFailure("SafetyNet not included.", 0L);
                                } else {
                                    checker.stopwatch.startNanos = System.nanoTime();
                                    GoogleApiClient client = new GoogleApiClient.Builder(checker.context)
                                            .addOnConnectionFailedListener(checker.new ConnectionFailedListener((byte) 0))
                                            .addApi(SafetyNet.API)
                                            .build();
                                    // Connection failures go to the checker's
                                    // ConnectionFailedListener; the attestation result goes to its
                                    // AttestationCallback.
                                    client.connect();
                                    SafetyNet.SafetyNetApi.attest(client, nonce)
                                            .setResultCallback(
                                                    checker.new AttestationCallback());
                                }
                            } catch (Exception e) {
                                logger.error(TAG, "", e);
                                // Any failure while setting up attestation ends the run at stage
                                // 2.
                                throw new VerificationException(VerificationResult.fromType(VerificationResult.ErrorType.Unknown), 2, (byte) 0);
                            }
                        }
                    } catch (VerificationException ve) {
                        if (running) {
                            sendErrorMessage(ve.stage, ve.result);
                        }
                    } catch (Exception e) {
                        logger.error(TAG, "", e);
                        if (running) {
                            sendErrorMessage(2, VerificationResult.fromType(VerificationResult.ErrorType.Unknown));
                        }
                    }
                }
            });
            thread.start();
        } catch (Exception e) {
            logger.error(TAG, "Unknown error during startAsync()", e);
            sendErrorMessage(-1, VerificationResult.fromType(VerificationResult.ErrorType.Unknown));
        }
    }

    public boolean isRunning() {
        return this.running;
    }

    /**
     * Clears running first so worker threads stop at their next check, stops the hash generator
     * through its active flag, clears per-run state, then lets the subclass undo its own work. No
     * message is sent to the listener.
     */
    public void cancel() {
        logger.debug(TAG, "$MSG7 ");
        this.running = false;
        DeviceHashCash deviceHashCash = this.deviceHashCash;
        deviceHashCash.active = false;
        resetState();
        onCancel();
    }

    /**
     * Clears everything tied to one run. The token is dropped only when jwtUrl is set, so a token
     * supplied by the caller (with jwtUrl null) is kept for the next run. baseUrl, phoneNumber and
     * timeoutMs are not reset, and the subclass hook runs last.
     */
    protected void resetState() {
        this.running = false;
        if (jwtUrl != null) {
            this.jsonWebToken = null;
        }
        this.deviceInfoCollector = null;
        this.hashCash = null;
        this.hashCashTimeMs = 0L;
        this.verificationResponse = null;
        this.snetJws = null;
        this.snetTimeMs = 0L;
        this.signalWaitTimeMs = 0L;
        this.sessionInfo = null;
        this.sessionId = null;
        onResetState();
    }

    /**
     * Code 43 with no arguments signals overall success.
     */
    protected void sendSuccessMessage() {
        this.handler.obtainMessage(43).sendToTarget();
    }

    /**
     * Code 46 marks a stage as in progress, with the stage in arg1; arg2 is unused (-1).
     */
    protected void sendProgressMessage(int stage) {
        this.handler.obtainMessage(46, stage, -1).sendToTarget();
    }

    /**
     * Code 44 marks a stage as done, with the stage in arg1.
     */
    protected void sendStageDoneMessage(int stage) {
        this.handler.obtainMessage(44, stage, -1).sendToTarget();
    }

    /**
     * Resets state and clears running before posting, so when the listener handles code 45 (stage
     * in arg1, result in obj) a new run can be started.
     */
    protected void sendErrorMessage(int stage, VerificationResult verificationResult) {
        resetState();
        this.running = false;
        this.handler.obtainMessage(45, stage, -1, verificationResult).sendToTarget();
    }

    /**
     * Stage 0: fetches the token from jwtUrl. A null token or unparseable JSON gives
     * JWTServerBadResponse, a connection failure gives JWTServerConnectionFailed, and an API error
     * gives JWTServerBadResponse with its HTTP status.
     */
    private JsonWebToken requestJwt() throws VerificationException {
        try {
            TokenRequest tokenRequest = new TokenRequest(this.context, this.logger);

            JsonWebToken webToken = tokenRequest.fetchToken(this.jwtUrl);
            if (webToken == null) {
                throw new VerificationException(
                        VerificationResult.withMessage(
                                VerificationResult.ErrorType.JWTServerBadResponse,
                                "Got bad JSON response from JWT server: " + this.jwtUrl),
                        0, (byte) 0);
            }
            return webToken;
        } catch (ServerConnectionException serverError) {
            logger.debug(TAG, "$MSG9 " + this.jwtUrl, serverError);
            throw new VerificationException(VerificationResult.withMessage(VerificationResult.ErrorType.JWTServerConnectionFailed, "Failed to connect to JWT server: " + this.jwtUrl), 0, (byte) 0);
        } catch (JSONException e) {
            logger.debug(TAG, "$MSG10 " + this.jwtUrl, e);
            throw new VerificationException(VerificationResult.withMessage(VerificationResult.ErrorType.JWTServerBadResponse, "Got bad JSON response from JWT server: " + this.jwtUrl), 0, (byte) 0);
        } catch (ApiException2 apiError) {
            logger.debug(TAG, "$MSG10 " + this.jwtUrl, apiError);
            throw new VerificationException(VerificationResult.withCodeAndMessage(VerificationResult.ErrorType.JWTServerBadResponse, apiError.httpStatusCode, "Got bad HTTP response from JWT server: " + this.jwtUrl), 0, (byte) 0);
        } catch (VerificationException ve) {
            throw ve;
        } catch (Exception e) {
            logger.error(TAG, "", e);
            throw new VerificationException(VerificationResult.fromType(VerificationResult.ErrorType.Unknown), 0, (byte) 0);
        }
    }

    /**
     * Stage 1: starts a server session with the token. Errors map to stage 1 results, and API
     * errors keep their error code and HTTP status.
     */
    private VerificationStarter.StartResponse fetchSessionInfo() throws VerificationException {
        try {
            VerificationStarter verificationStarter = new VerificationStarter(this.context, this.logger, this.baseUrl);
            return verificationStarter.startVerification(this.jsonWebToken.token);
        } catch (JSONException e) {
            logger.debug(TAG, "$MSG11 ", e);
            throw new VerificationException(VerificationResult.withCause(VerificationResult.ErrorType.MVServerBadResponse, e), 1, (byte) 0);
        } catch (ApiException2 apiError) {
            logger.debug(TAG, "$MSG12 ", apiError);
            throw new VerificationException(VerificationResult.fromCodes(apiError.errorCode, apiError.httpStatusCode), 1, (byte) 0);
        } catch (ServerConnectionException serverError) {
            logger.debug(TAG, "$MSG13 ", serverError);
            throw new VerificationException(VerificationResult.fromType(VerificationResult.ErrorType.MVServerConnectionFailed), 1, (byte) 0);
        } catch (Exception e) {
            logger.debug(TAG, "", e);
            throw new VerificationException(VerificationResult.fromType(VerificationResult.ErrorType.Unknown), 1, (byte) 0);
        }
    }

    /**
     * Stage 2: builds a random 16-character nonce and a timestamp, passes both with the challenge
     * to the hash generator, and stores the elapsed time in hashCashTimeMs. Any exception becomes
     * HashCashGenerationFailed.
     */
    private String generateHashCash(String challengeToken, int numBits) throws VerificationException {
        try {
            this.sessionTimer.startNanos = System.nanoTime();
            DeviceHashCash deviceHashCash = this.deviceHashCash;
            // The timestamp is 14 digits from year to second, in GMT whatever the device's time
            // zone.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
            simpleDateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));

            String nonce = "";
            char[] nonceCharArr = new char[16];
            Date date = new Date();
            Random rand = new Random();
            for (int i = 0; i < 16; i++) {
                int nextRand = rand.nextInt();
                // Negative draws are flipped before the remainder picks a character from
                // NONCE_CHARS.
                if (nextRand < 0) {
                    nextRand *= -1;
                }
                nonceCharArr[i] = DeviceHashCash.NONCE_CHARS[nextRand % DeviceHashCash.NONCE_CHARS.length];
            }

            nonce = new String(nonceCharArr);
            this.hashCash = deviceHashCash.generate(numBits, simpleDateFormat.format(date), challengeToken, "1", nonce);

            this.hashCashTimeMs = this.sessionTimer.elapsedMillis();
            this.logger.debug(TAG, "$MSG14 " + this.hashCashTimeMs);
            return this.hashCash;
        } catch (Exception e) {
            this.logger.debug(TAG, "$MSG15 ", e);
            throw new VerificationException(VerificationResult.withCause(VerificationResult.ErrorType.HashCashGenerationFailed, e), 2, (byte) 0);
        }
    }

    /**
     * Hands the session's startId and the stored phone number, hashcash and its timing to the
     * subclass; errors map to stage 2 results.
     */
    private StartVerificationRequest.TokenBase requestVerification() throws VerificationException {
        try {
            return initiateVerification(this.jsonWebToken, this.sessionInfo.startId, this.phoneNumber, this.hashCash, this.customerId, this.hashCashTimeMs);
        } catch (ServerConnectionException serverError) {
            this.logger.debug(TAG, "$MSG16 ", serverError);
            throw new VerificationException(VerificationResult.fromType(VerificationResult.ErrorType.MVServerConnectionFailed), 2, (byte) 0);
        } catch (ApiException2 apiError) {
            this.logger.debug(TAG, "$MSG16 ", apiError);
            throw new VerificationException(VerificationResult.fromCodes(apiError.errorCode, apiError.httpStatusCode), 2, (byte) 0);
        } catch (JSONException e) {
            this.logger.debug(TAG, "$MSG16 ", e);
            throw new VerificationException(VerificationResult.withMessageAndCause(VerificationResult.ErrorType.MVServerBadResponse, "Could not parse response from MobileVerification server", e), 2, (byte) 0);
        } catch (Exception e) {
            logger.error(TAG, "", e);

            throw new VerificationException(VerificationResult.fromType(VerificationResult.ErrorType.Unknown), 2, (byte) 0);
        }
    }

    public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    /**
     * Checked in startAsync before any network work; false ends the run with
     * MissingRequiredPermission.
     */
    protected abstract boolean hasRequiredPermissions();

    /**
     * Called by cancel after state has been reset.
     */
    protected abstract void onCancel();

    /**
     * Runs on the thread started from safetyNetCallback; requestVerification maps its checked
     * exceptions to stage 2 results.
     */
    protected abstract StartVerificationRequest.TokenBase initiateVerification(JsonWebToken jsonWebToken, String startId, String phoneNumber, String hashCash, String customerId, long hashCashTimeMs) throws ServerConnectionException, ApiException2, JSONException;

    /**
     * Called after stage 2 is reported done and stage 3 is shown as in progress; the subclass
     * takes over stage 3 from here.
     */
    protected abstract void onInitiated(StartVerificationRequest.TokenBase tokenBase);

    /**
     * Last step of resetState, for the subclass's per-run fields.
     */
    protected abstract void onResetState();

    public static class NoPhoneNumberException extends Exception {
        public NoPhoneNumberException(String detailMessage) {
            super(detailMessage);
        }
    }

    /**
     * Carries the stage at which a step failed and the result to report; the worker threads catch
     * it and pass both to sendErrorMessage.
     */
    private final class VerificationException extends Exception {
        private VerificationResult result;
        private int stage;

        /**
         * The byte argument is not stored; this constructor only forwards to the private one.
         */
        VerificationException(VerificationResult verificationResult, int stage, byte marker) {
            this(verificationResult, stage);
        }

        private VerificationException(VerificationResult verificationResult, int stage) {
            this.result = verificationResult;
            this.stage = stage;
        }
    }

}
