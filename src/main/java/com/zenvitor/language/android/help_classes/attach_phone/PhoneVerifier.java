/*
 * Tracks one phone verification session on the client. Each server result passed to addResponse is
 * appended to a list, and the newest one drives a state machine that moves the current VerifyStep
 * between the Input, Auto, SmsCode and Result stages. A transition can also queue a one-shot
 * VerifyOutcome for the UI, tell a WaitingListener whether an SMS wait is running, and either save
 * the session through VerifyStorage or clear it. AttemptLimiter, kept in user settings, caps how
 * many distinct phone numbers isSameMarker lets through. The nested result classes turn response
 * codes into string resources.
 */
package com.zenvitor.language.android.help_classes.attach_phone;

import android.text.TextUtils;

import com.zenvitor.android.common.json.JsonWrapper;
import com.zenvitor.language.android.R;
import com.zenvitor.language.android.help_classes.AppLogger;
import com.zenvitor.language.android.help_classes.DateUtils2;
import com.zenvitor.language.android.help_classes.ProgramAccess;
import com.zenvitor.language.android.help_classes.attach_phone.PhoneUtils.AnswerState;
import com.zenvitor.language.android.help_classes.attach_phone.PhoneUtils.ErrorKind;
import com.zenvitor.language.android.help_classes.attach_phone.PhoneUtils.Stage;
import com.zenvitor.language.android.help_classes.endpoints.AppConfig;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PhoneVerifier implements PhoneSessionState {
    /**
     * Every non-null result passed to addResponse, oldest first. Only the newest one decides the
     * status, and nothing here removes entries.
     */
    private final List<PhoneAttachResult> responses;
    /**
     * One-shot outcome for the UI: getStage returns it and clears it, and most branches of
     * updateStatus clear it too.
     */
    private VerifyOutcome pendingResult;
    private boolean waiting;
    /**
     * The current step. updateStatus and switchToAuto replace it with a new object; the only thing
     * changed in place is its handled flag.
     */
    private VerifyStep status;
    /**
     * Wall-clock millis taken when a code 3 or 4 result arrives; getTimeout returns the value
     * unchanged.
     */
    private long smsTime;
    /**
     * True after code 3 and false after code 4; both codes move the session to the SmsCode stage.
     */
    private boolean smsSent;
    /**
     * Cached result of buildKey. setPhoneCode and setPhoneNumber set it to null, so the next
     * getKey rebuilds it.
     */
    private String cachedKey;
    private long waitStart;
    /**
     * The detail of the last code 3 or 4 result, which PhoneResponse fills from "lastD". It is
     * persisted as "last_d" and returned by getMarker.
     */
    private String lastDate;
    private String verifyCode;
    private String verifyToken;
    private Integer phoneCode;
    private String phoneNumber;
    String getRequestId() {
        // Created on the first call and reused after that, so repeated calls on this verifier
        // return the same random UUID string.
        if (requestId == null)
            requestId = UUID.randomUUID().toString();
        return requestId;
    }

    private String requestId;
    private String country;
    private String country2;
    private String pendingCode;
    private String marker;
    private boolean sending;
    /**
     * Only the value 1 makes updateStatus save the session to user settings; null or any other
     * value skips saving.
     */
    private Integer persistFlag;
    private VerifyStorage storage;
    private WaitingListener listener;
    private AttemptLimiter limiter;

    PhoneVerifier(String marker) {
        this.marker = marker;
        responses = new ArrayList<>();
        // Runs on the empty list, which sets status to Input with no response. This means status
        // is never null for the methods that read its stage.
        updateStatus();
    }

    public PhoneVerifier setListener(WaitingListener listener) {
        this.listener = listener;
        return this;
    }

    private AttemptLimiter getAttemptLimiter() {
        // Loaded lazily from the user JSON in settings and kept for the life of this verifier.
        // fromJson falls back to an empty limiter when the JSON does not parse.
        if (limiter == null)
            limiter = AttemptLimiter.fromJson(AppConfig.getInstance().getUserSettings().getUserJson());
        return limiter;
    }

    @Override
    public boolean isSameMarker(String phone) {
        // Decides whether this phone may be tried. While fewer than 3 numbers are recorded, the
        // phone is added (and saved if it is new) and allowed. Once 3 are recorded, a number
        // already in the set is still allowed, but a new one is allowed only after the 15-minute
        // cooldown, which also empties the limiter. Example: with {A, B} stored, C is added and
        // starts the block; D then returns false until 15 minutes pass, while A, B or C return
        // true.
        AttemptLimiter attemptLimiter = getAttemptLimiter();
        if (attemptLimiter.hasAttemptsLeft()) {
            if (attemptLimiter.addNumber(phone)) {
                try {
                    // Only a newly added number changes the limiter, so it is written back only
                    // then. A failed save is logged and the phone is still allowed.
                    AppConfig.getInstance().getUserSettings().saveLimiterJson(attemptLimiter.serialize());
                } catch (Exception e) {
                    AppLogger.logThrowable(e);
                }
            }
            return true;
        } else {
            if (!attemptLimiter.containsNumber(phone)) {
                if (attemptLimiter.isCooldownOver()) {
                    attemptLimiter.reset();
                    AppConfig.getInstance().getUserSettings().saveLimiterJson("");
                    return true;
                }
                return false;
            }
        }
        return true;
    }

    @Override
    public String getMarker() {
        return lastDate;
    }

    void loadState() {
        // Requires a stored, non-blank session, and throws IllegalStateException before any field
        // changes if there is none. On success it copies the marker, phone, country values and
        // lastDate back into this verifier.
        VerifyStorage smsPolicy = getSmsPolicy();
        if (smsPolicy == null || smsPolicy.isBlank())
            throw new IllegalStateException("Member is empty");
        this.marker = smsPolicy.getMarker();
        this.phoneNumber = smsPolicy.getPhoneNumber();
        this.phoneCode = smsPolicy.getCode();
        this.country = smsPolicy.getCountry();
        this.country2 = smsPolicy.getCountry2();
        this.lastDate = smsPolicy.getLastDate();
    }

    @Override
    public VerifyStorage getSmsPolicy() {
        // Parsed lazily from the verify JSON in settings. If parsing throws, the error is logged,
        // storage stays null and the next call tries again, so callers must handle a null return.
        if (storage == null)
            try {
                storage = new VerifyStorage(AppConfig.getInstance().getUserSettings().getVerifyJson());
            } catch (Exception e) {
                AppLogger.logThrowable(e);
            }
        return storage;
    }

    @Override
    public void reset() {
        // Drops the cached storage and blanks the user JSON in settings, so the next getSmsPolicy
        // reads settings again.
        this.storage = null;
        AppConfig.getInstance().getUserSettings().setUserJson("");
    }

    void setWaiting(boolean waiting) {
        // waitStart records when waiting began and is 0 while not waiting; getStartTime exposes
        // it.
        this.waiting = waiting;
        if (this.waiting)
            waitStart = System.currentTimeMillis();
        else
            waitStart = 0;
    }

    boolean switchToAuto() {
        // Moves to the Auto stage only when the current step has been handled and carried result
        // code 1. The new step keeps that result and is marked handled at once.
        if (status.isHandled()) {

            PhoneAttachResult resp = status.getResponseError();

            if (resp != null && resp.getCode() == 1) {
                this.status = new VerifyStep(Stage.Auto, status.getResponseError());
                status.markHandled();
                return true;
            }
        }
        return false;
    }

    public String getMarker2() {
        return marker;
    }

    Integer getPhoneCode() {
        return phoneCode;
    }

    void setCountry2(String country2) {
        this.country2 = country2;
    }

    String getCountry2() {
        return country2;
    }

    void setCountry(String country) {
        this.country = country;
    }

    String getCountry() {
        return country;
    }

    String getVerifyToken() {
        return verifyToken;
    }

    void setVerifyToken(String verifyToken) {
        // A code and a token are kept mutually exclusive: setting a non-null token drops the code.
        // Setting null leaves the other value as it is.
        this.verifyToken = verifyToken;
        if (this.verifyToken != null)
            verifyCode = null;
    }

    String getVerifyCode() {
        return verifyCode;
    }

    void setVerifyCode(String verifyCode) {
        // Mirrors setVerifyToken: a non-null code clears the token.
        this.verifyCode = verifyCode;
        if (this.verifyCode != null)
            verifyToken = null;
    }

    void setPendingCode(String pendingCode) {
        // Stores the code both as pendingCode and as verifyCode, so that getPhone can later check
        // the two are still equal.
        this.pendingCode = pendingCode;
        setVerifyCode(pendingCode);
    }

    void setPhoneCode(Integer phoneCode) {
        this.phoneCode = phoneCode;
        // The key depends on the phone code, so the cached key is dropped and rebuilt by the next
        // getKey.
        cachedKey = null;
    }

    String getPhoneNumber() {
        return phoneNumber;
    }

    void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
        cachedKey = null;
    }

    String getKey() {
        if (cachedKey == null)
            cachedKey = buildKey(phoneCode, phoneNumber);
        return cachedKey;
    }

    boolean matchesMarker(String otherMarker) {
        // Returns false when either marker is null or empty, so two missing markers never count as
        // a match.
        return !(TextUtils.isEmpty(marker) || TextUtils.isEmpty(otherMarker)) && marker.equals(otherMarker);
    }

    public Integer getPersistFlag() {
        return persistFlag;
    }

    public void setPersistFlag(Integer persistFlag) {
        this.persistFlag = persistFlag;
    }

    @Override
    public boolean isActive() {
        return sending;
    }

    void setSending(boolean value) {
        sending = value;
    }

    @Override
    public long getTimeout() {
        return smsTime;
    }

    @Override
    public long getStartTime() {
        return waitStart;
    }

    @Override
    public boolean isSmsEnabled() {
        return smsSent;
    }

    public boolean isWaiting() {
        return waiting;
    }

    @Override
    public String getPhone() {
        // One-shot read: returns pendingCode only while it still equals verifyCode, and clears
        // pendingCode in both branches. Example: setPendingCode("1234") then getPhone() gives
        // "1234", and a second call gives null. A non-null setVerifyToken in between nulls
        // verifyCode, so getPhone would give null.
        if (pendingCode == null || verifyCode == null || !pendingCode.equals(verifyCode)) {
            pendingCode = null;
            return null;
        }
        String phone = pendingCode;
        pendingCode = null;
        return phone;
    }

    void setPendingResult(AnswerState state, PhoneAttachResult response) {
        this.pendingResult = new VerifyOutcome(state, response);
    }

    @Override
    public VerifyOutcome getStage() {
        // Returns the pending outcome and clears it, so each outcome reaches a caller once;
        // returns null when nothing is pending.
        VerifyOutcome stage = pendingResult;
        clearPendingResult();
        return stage;
    }

    private void clearPendingResult() {
        pendingResult = null;
    }

    void addResponse(PhoneAttachResult response) {
        // Null results are ignored, so the list holds only non-null entries and the status is not
        // recomputed for them.
        if (response == null)
            return;
        responses.add(response);
        updateStatus();
    }

    private VerifyStep buildUnexpectedStatus(PhoneAttachResult response) {
        // An Unexpected step always reads as failure in isSuccess and uses the generic texts,
        // whatever the code.
        return new VerifyStep(ErrorKind.Unexpected, Stage.Result, response);
    }

    @Override
    public VerifyStep getError() {
        return status;
    }

    private void notifyListener(boolean waiting) {
        if (listener != null)
            listener.onWaitingChanged(waiting);
    }

    private void updateStatus() {
        // Recomputes status from the newest result and the stage it was in before, so the order of
        // addResponse calls matters. Codes 1 and 2 are accepted only in Input or Auto, codes 30,
        // 31, 33, 34 and 35 only in Input, code 32 only in SmsCode, and code 36 only in Auto. Out
        // of place, or for any code not listed, the step becomes Unexpected.
        PhoneAttachResult lastResp = null;

        if (responses.isEmpty()) {
            this.status = new VerifyStep(Stage.Input, null);
            return;
        }

        // Walks back from the newest entry to the first non-null one; since addResponse already
        // skips nulls, this is the last element.
        for (int i = responses.size() - 1; i >= 0; --i) {
            lastResp = responses.get(i);
            if (lastResp != null)
                break;
        }

        if (lastResp == null)
            return;

        switch (lastResp.getCode()) {
            // Code 0, codes 10 to 15 and code 20 end in the Result stage whatever the previous
            // stage was, and tell the listener that waiting has stopped.
            case 0:
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
            case 20:
                notifyListener(false);
                this.status = new VerifyStep(Stage.Result, lastResp);
                clearPendingResult();
                break;
            case 1:
            case 2:
                notifyListener(false);
                if (status.getState() == Stage.Input || status.getState() == Stage.Auto)
                    this.status = new VerifyStep(status.getState(), lastResp);
                else
                    this.status = buildUnexpectedStatus(lastResp);
                clearPendingResult();
                break;
            // Codes 3 and 4 both start the SMS wait: the listener hears true, lastDate takes the
            // result's detail and smsTime takes the current time. Only smsSent differs between the
            // two codes.
            case 3:
                notifyListener(true);
                this.lastDate = lastResp.getDetail();
                this.smsTime = System.currentTimeMillis();
                this.smsSent = true;
                this.status = new VerifyStep(Stage.SmsCode, lastResp);
                clearPendingResult();
                break;
            case 4:
                notifyListener(true);
                this.lastDate = lastResp.getDetail();
                this.smsTime = System.currentTimeMillis();
                this.smsSent = false;
                this.status = new VerifyStep(Stage.SmsCode, lastResp);
                clearPendingResult();
                break;
            case 30:
            case 31:
            case 33:
            case 34:
            case 35:
                notifyListener(false);
                if (status.getState() == Stage.Input) {
                    this.status = new VerifyStep(status.getState(), lastResp);
                    // Besides setting the status, this queues an outcome so the UI can show the
                    // error once through getStage.
                    setPendingResult(AnswerState.Default, lastResp);
                } else {
                    this.status = buildUnexpectedStatus(lastResp);
                    clearPendingResult();
                }
                break;
            case 32:
                // A rejected SMS code keeps the SmsCode stage and tells the listener that waiting
                // is still on.
                if (status.getState() == Stage.SmsCode) {
                    notifyListener(true);
                    this.status = new VerifyStep(status.getState(), lastResp);
                    setPendingResult(AnswerState.Default, lastResp);
                } else {
                    notifyListener(false);
                    this.status = buildUnexpectedStatus(lastResp);
                    clearPendingResult();
                }
                break;
            case 36:
                notifyListener(false);
                if (status.getState() == Stage.Auto) {
                    this.status = new VerifyStep(status.getState(), lastResp);
                    setPendingResult(AnswerState.Default, lastResp);
                } else {
                    notifyListener(false);
                    this.status = buildUnexpectedStatus(lastResp);
                    clearPendingResult();
                }
                break;
            default:
                notifyListener(false);
                this.status = buildUnexpectedStatus(lastResp);
                clearPendingResult();
                break;
        }

        // This second pass decides persistence. For a Default step, codes 0, 1, 2, 13, 14, 30, 31,
        // 32, 34, 35 and 36 clear the stored session. The remaining codes, that is 3, 4, 10, 11,
        // 12, 15, 20 and 33, save it when persistFlag is 1. An Unexpected step always resets.
        // Example: code 3 with persistFlag 1 stores the marker, phoneCode, lastDate, number and
        // countries as JSON in user settings.
        if (this.status.getKind() == ErrorKind.Default)
            switch (lastResp.getCode()) {
                case 0: // response OK
                case 1:
                case 2:
                case 13: //max attempt
                case 14: //expired
                case 34: //cooldown
                case 35: //not trusted
                case 30: // server say bad phone
                case 31: // bad code2
                case 32: // bad sms code
                case 36: // bad verify token
                    reset();
                    break;
                default:
                    if (this.persistFlag != null && this.persistFlag == 1) {
                        // A new VerifyStorage replaces the cached one, so getSmsPolicy returns
                        // this saved state without parsing again.
                        this.storage = new VerifyStorage().fill(
                                marker, phoneCode, lastDate, phoneNumber, country, country2);
                        AppConfig.getInstance().getUserSettings().setUserJson(storage.toString());
                    }
            }
        else
            reset();
    }

    private static String getDialogMessage(PhoneAttachResult response) {
        // Maps a result code to the short dialog text. Code 0 gives the success text, codes 10 to
        // 15 and 20 a failure text, and codes 30, 31 and 33 to 35 a phone verification text. Codes
        // 1 to 4, 32, 36 and unknown codes give null.
        if (response == null)
            return null;
        switch (response.getCode()) {
            case 0:
                return ProgramAccess.getStringById(R.string.successfully_verified);
            case 1:
            case 2:
                break;
            case 3:
                break;
            case 4:
                break;
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
            case 20:
                return ProgramAccess.getStringById(R.string.sorry_verification_failed);
            case 30:
            case 31:
                return ProgramAccess.getStringById(R.string.phone_number_verification);
            case 33:
            case 34:
            case 35:
                return ProgramAccess.getStringById(R.string.phone_number_verification);
            case 32:
                break;
            case 36:
                break;
        }
        return null;
    }

    private static String getDetailMessage(PhoneAttachResult response) {
        // Gives the longer explanation for each code; codes 1 to 4 and unknown codes give null.
        if (response == null)
            return null;
        switch (response.getCode()) {
            case 0:
                return ProgramAccess.getStringById(R.string.about_successfully_verified);
            case 1:
                break;
            case 2:
                break;
            case 3:
                break;
            case 4:
                break;
            case 10:
                // A positive minute count selects the variant formatted with String.format, so 5
                // minutes gives the text with 5 filled in; 0 or less falls back to the plain
                // message.
                Integer minutes = response.getMinutes();
                if (minutes > 0)
                    return String.format(ProgramAccess.getStringById(R.string.temporrary_error_message_with_mins), minutes);
                return ProgramAccess.getStringById(R.string.temporrary_error_message);
            case 11:
                return ProgramAccess.getStringById(R.string.permanent_error_message);
            case 12:
                return ProgramAccess.getStringById(R.string.service_unavailable_error_message);
            case 13:
                minutes = response.getMinutes();
                if (minutes > 0)
                    return String.format(ProgramAccess.getStringById(R.string.max_attempt_reached_error_message_with_mins), minutes);
                return ProgramAccess.getStringById(R.string.max_attempt_reached_error_message);
            case 14:
                return ProgramAccess.getStringById(R.string.code_expired_error_message);
            case 15:
                return ProgramAccess.getStringById(R.string.bad_request_error_message);
            case 20:
                // The server's own message is used when it is not empty; otherwise a generic text
                // is used.
                String unhandledMessage = response.getMessage();
                return !TextUtils.isEmpty(unhandledMessage) ? unhandledMessage :
                        ProgramAccess.getStringById(R.string.something_went_wrong_verify_phone);
            case 30:
                return ProgramAccess.getStringById(R.string.you_entered_an_invalid_phone_number);
            case 31:
                return ProgramAccess.getStringById(R.string.wrong_country_code);
            case 32:
                return ProgramAccess.getStringById(R.string.you_entered_an_invalid_sms_code);
            case 33:
                return ProgramAccess.getStringById(R.string.this_phone_is_already_used);
            case 34:
                return ProgramAccess.getStringById(R.string.phone_cooldown_error);
            case 35:
                return ProgramAccess.getStringById(R.string.phone_not_trusted_error);
            case 36:
                return ProgramAccess.getStringById(R.string.verify_token_error_message);
        }
        return null;
    }

    static String buildKey(Integer phoneCode, String phoneNumber) {
        // The key is empty unless both parts are present. Locale.US keeps the code as ASCII
        // digits, so code 44 and number "7700900" give "447700900" in any device locale. A
        // formatting failure is logged and the empty key is returned.
        String key = "";

        if (phoneCode != null && phoneNumber != null) {
            try {
                key = String.format(Locale.US, "%d%s", phoneCode, phoneNumber);
            } catch (Exception e) {
                AppLogger.logThrowable(e);
            }
        }

        return key;
    }

    public interface WaitingListener {
        /**
         * updateStatus calls this with true when an SMS wait starts or continues, and with false
         * on every other transition.
         */
        void onWaitingChanged(boolean waiting);
    }

    /**
     * Saved session data, kept as a JSON object with short keys ("mrkr", "ph_code", "ph_num",
     * "cntr", "cntr2", "last_d") plus a "date" stamp written by fill.
     */
    public static class VerifyStorage extends JsonWrapper {
        VerifyStorage() {
        }

        private VerifyStorage(String json) throws JSONException {
            super(json);
        }

        public String getMarker() {
            return getString("mrkr");
        }

        public Integer getCode() {
            return getInt("ph_code");
        }

        public String getPhoneNumber() {
            return getString("ph_num");
        }

        public String getCountry() {
            return getString("cntr");
        }

        public String getCountry2() {
            return getString("cntr2");
        }

        String getLastDate() {
            return getString("last_d");
        }

        // Other names the verify screen reads them by: the number, and the ISO code ("cntr2").
        public String getPNumber() {
            return getPhoneNumber();
        }

        public String getCountryIso2() {
            return getCountry2();
        }

        public String getRegion() {
            return getCountry2();
        }

        /**
         * Nothing stored, so there is no session to resume.
         */
        public boolean isFinished() {
            return isBlank();
        }

        public PhoneVerifier.VerifyStorage fill(String marker, Integer code, String lastDate,
                                                String phoneNumber, String country, String country2) {
            // Each call to fill refreshes the "date" stamp, and isExpired measures its 15-minute
            // window from that stamp.
            putValue("date", DateUtils2.formatIsoDate(Calendar.getInstance().getTime()));
            // Null arguments are skipped, so that key is left out rather than written as null.
            if (marker != null)
                putValue("mrkr", marker);
            if (code != null)
                putValue("ph_code", code);
            if (phoneNumber != null)
                putValue("ph_num", phoneNumber);
            if (country != null)
                putValue("cntr", country);
            if (country2 != null)
                putValue("cntr2", country2);
            if (lastDate != null)
                putValue("last_d", lastDate);
            return this;
        }

        public boolean isExpired() {
            // Returns true when the stamp is missing or unreadable, lies in the future, or is more
            // than 15 minutes old. Example: stamped at minute 0 and checked at minute 20, now
            // minus 15 is minute 5, which is after the stamp, so the result is true. Checked at
            // minute 10, now minus 15 is minute -5, so the result is false.
            Date date = DateUtils2.parseIsoDate(getStringOr("date", ""));

            if (date == null)
                return true;

            Calendar cNow = Calendar.getInstance();
            Calendar cDate = Calendar.getInstance();
            cDate.setTime(date);

            if (cDate.after(cNow))
                return true;

            cNow.add(Calendar.MINUTE, -15);

            if (cNow.after(cDate))
                return true;

            return false;
        }

        @Override
        public boolean isBlank() {
            // Blank means the object has no keys at all; a storage holding only "date" already
            // counts as non-blank.
            return length() == 0;
        }
    }

    /**
     * Pairs an AnswerState with the result. For ResponseError and EmptyAnswer the message is null
     * and the title is a fixed connection or server text; for any other state both come from the
     * result code.
     */
    public class VerifyOutcome {
        private final AnswerState state;
        private final PhoneAttachResult response;

        public VerifyOutcome(AnswerState state, PhoneAttachResult response) {
            this.state = state;
            this.response = response;
        }

        public PhoneAttachResult getResponse() {
            return response;
        }

        public String getMessage() {
            switch (state) {
                case ResponseError:
                    return null;
                case EmptyAnswer:
                    return null;
            }
            return getDialogMessage(response);
        }

        public String getTitle() {
            switch (state) {
                case ResponseError:
                    return ProgramAccess.getStringById(R.string.check_internet_connection);
                case EmptyAnswer:
                    return ProgramAccess.getStringById(R.string.temporary_problem_with_server_please_try_again);
            }
            return getDetailMessage(response);
        }
    }

    /**
     * A snapshot of the session stage, the result that caused it and whether the step is Default
     * or Unexpected; only the handled flag changes after construction.
     */
    public class VerifyStep {
        private final Stage state;
        private final PhoneAttachResult response;
        private final ErrorKind kind;
        private boolean handled;

        public VerifyStep(Stage state, PhoneAttachResult response) {
            this(ErrorKind.Default, state, response);
        }

        VerifyStep(ErrorKind kind, Stage state, PhoneAttachResult response) {
            this.kind = kind;
            this.state = state;
            this.response = response;
        }

        public ErrorKind getKind() {
            return kind;
        }

        public PhoneAttachResult getResponseError() {
            return response;
        }

        public Stage getState() {
            return state;
        }

        /**
         * Three-valued. It is false for an Unexpected step, and true or false by code 0 when a
         * result is present. It is null when there is no result, as in the initial Input step.
         */
        public Boolean isSuccess() {
            if (kind == ErrorKind.Unexpected)
                return false;

            if (response != null) return response.getCode() == 0;

            return null;
        }

        public String getMessage() {
            if (kind == ErrorKind.Unexpected)
                return ProgramAccess.getStringById(R.string.sorry_verification_failed);
            return getDialogMessage(response);
        }

        public String getTitle() {
            if (kind == ErrorKind.Unexpected)
                return ProgramAccess.getStringById(R.string.unexpected_response_from_server);
            return getDetailMessage(response);
        }

        public boolean isHandled() {
            return handled;
        }

        public void markHandled() {
            handled = true;
        }
    }

    // Remembers the phone numbers tried; after 3 different numbers new ones are blocked for 15 minutes.
    private static final class AttemptLimiter extends JsonWrapper {
        /**
         * The distinct numbers tried so far. Because this is a HashSet, repeating a number does
         * not count twice.
         */
        private Set<String> numbers = new HashSet<>();
        /**
         * Set when the third distinct number is added; null means no block is running.
         */
        private Date blockedSince;

        private AttemptLimiter() {

        }

        private AttemptLimiter(String json) throws JSONException {
            super(json);

            // A missing or empty "nums" array leaves the set empty.
            JSONArray jarr = getJsonArray("nums");

            if (jarr != null && jarr.length() > 0) {
                for (int i = 0; i < jarr.length(); i++) {
                    numbers.add(jarr.getString(i));
                }
            }
            this.blockedSince = DateUtils2.parseIsoDate(getString("date"));
        }

        private String serialize() throws JSONException {
            JSONObject jobj = new JSONObject();
            JSONArray nums = new JSONArray();
            for (String s : numbers) {
                nums.put(s);
            }
            jobj.put("nums", nums);
            // "date" is written only while a block is set, which matches what the constructor
            // reads back.
            if (blockedSince != null)
                jobj.put("date", DateUtils2.formatIsoDate(blockedSince));
            return jobj.toString();
        }

        private static PhoneVerifier.AttemptLimiter fromJson(String json) {
            // Only a JSONException is caught here, and it yields an empty limiter, so saved JSON
            // that fails to parse allows new numbers again.
            try {
                return new PhoneVerifier.AttemptLimiter(json);
            } catch (JSONException e) {
                return new PhoneVerifier.AttemptLimiter();
            }
        }

        private boolean hasAttemptsLeft() {
            return numbers.size() < 3;
        }

        private boolean addNumber(String phoneNumber) {
            // Returns whether the number was new. Reaching 3 numbers stamps blockedSince with the
            // current time, which starts the cooldown.
            boolean result = numbers.add(phoneNumber);
            if (numbers.size() >= 3)
                blockedSince = Calendar.getInstance().getTime();
            return result;
        }

        private boolean isCooldownOver() {
            // Uses the same window rule as VerifyStorage.isExpired: the cooldown is over when
            // there is no block, when the stamp lies in the future, or when it is more than 15
            // minutes old.
            if (blockedSince == null)
                return true;

            Calendar cNow = Calendar.getInstance();
            Calendar cDate = Calendar.getInstance();
            cDate.setTime(blockedSince);

            if (cDate.after(cNow))
                return true;

            cNow.add(Calendar.MINUTE, -15);

            if (cNow.after(cDate))
                return true;

            return false;
        }

        private void reset() {
            // Clears both the set and the block, so the next three distinct numbers are allowed
            // again.
            blockedSince = null;
            numbers = new HashSet<>();
        }

        public boolean containsNumber(String phoneNumber) {
            return numbers.contains(phoneNumber);
        }
    }

}
