/*
 * Keeps one profile's server session alive. refresh schedules an open request; a successful open
 * stores the token in the request headers and starts periodic polls; stop sends a close request.
 * Error codes from open and poll lead to one of three outcomes: poll again, end the session
 * through saveResult with a message, or drop the token and go to reportSessionState.
 * reportSessionState either reopens or, once retries are exhausted, broadcasts maintenance. The
 * token field gates all of this, and each request task is built once and reused.
 */
package com.zenvitor.language.android.servers.session.connection;

import android.text.TextUtils;

import com.zenvitor.android.common.help_classes.AppInfo;
import com.zenvitor.android.common.help_classes.StringUtils;
import com.zenvitor.android.common.json.model.MessageItem;
import com.zenvitor.android.common.net.request.ApiRequest;
import com.zenvitor.android.common.net.request.ApiValue;
import com.zenvitor.android.common.models.Maintenance;
import com.zenvitor.chat.api_client.ApiHeaders;
import com.zenvitor.language.android.R;
import com.zenvitor.language.android.entities.profile.ProfileSession;
import com.zenvitor.language.android.entities.profile.ResultBundle;
import com.zenvitor.language.android.help_classes.AppLogger;
import com.zenvitor.language.android.help_classes.DeviceUuid;
import com.zenvitor.language.android.help_classes.ProgramAccess;
import com.zenvitor.language.android.help_classes.endpoints.AppConfig;
import com.zenvitor.language.android.help_classes.endpoints.AppPreferences;
import com.zenvitor.language.android.servers.api_client.ApiException;
import com.zenvitor.language.android.servers.api_client.ApiScheduler;
import com.zenvitor.language.android.ui.activities.ActivityAutomatedTests;

import java.util.concurrent.atomic.AtomicReference;

public class SessionManager extends SessionTaskBase{
    private final ApiScheduler scheduler = new ApiScheduler();

    /**
     * Each task is built lazily by its synchronized getter, and the same instance goes to the
     * scheduler on every run.
     */
    private OpenSessionTask openTask;
    private PollSessionTask pollTask;
    private CloseSessionTask closeTask;

    /**
     * null means idle and restartable, "" means an open is pending or the manager is released, and
     * any other value is the live session token. refresh, stop and getRequestId all read it.
     */
    private final AtomicReference<String> token = new AtomicReference<>(null);
    private final RetryPolicy retryPolicy;

    public SessionManager(ProfileSession profile) {
        super(profile);
        retryPolicy = new RetryPolicy(getHolder());
    }

    @Override
    public RetryPolicy getRetryPolicy() {
        return retryPolicy;
    }

    @Override
    public void refresh() {
        // Only the caller that moves the token from null to "" schedules the open task, so
        // repeated refresh calls do nothing while an open is pending or a session is live. A later
        // start needs something to reset the token to null first: cancelSession, reset,
        // clearToken, handleRemoteError or the close task.
        if (!token.compareAndSet(null, ""))
            return;

        scheduler.execute(getOpenTask());
    }

    /**
     * Every caller clears the token first, so the refresh in the else branch can schedule a new
     * open. Once the retries counter reports none left, isRetryExhausted broadcasts state 2, and
     * this method then asks the server about the locally stored token.
     */
    private void reportSessionState(){
        if (getRetryPolicy().isRetryExhausted()){
            ApiValue appVersion = null;
            final String localValidation = getHolder().getSession().getPreferences().getSessionToken().getToken();
            if (!TextUtils.isEmpty(localValidation)){
                try {
                    // The stored session token is sent as the single ApiValue of a request to the
                    // configured endpoint; any exception is logged and leaves appVersion null.
                    appVersion = (ApiValue) new ApiRequest<ApiValue>(1,
                            AppConfig.getInstance().getLocalSettings().getEndpointUrl(),
                            new ApiValue[]{new ApiValue(localValidation)}).execute();
                } catch (Exception e) {
                    AppLogger.logErrorOf(e);
                }
            }

            // The notice is sent only while an activity is showing. A non-null reply picks code
            // -11, while a null reply or a failed request picks -10.
            if (ProgramAccess.getProgramController().getCurrentActivity() != null) {
                int code = appVersion != null ? -11 : -10;
                getHolder().getBroadcaster().sendMaintenance(new MessageItem(code).build(true));
            }
        } else
            refresh();
    }

    /**
     * Setting null leaves the manager restartable: a later refresh opens again.
     */
    public void cancelSession() {
        token.set(null);
        scheduler.cancelAll();
    }

    @Override
    public void reset() {
        // Reset to null first, or the refresh below fails its compareAndSet and no new open is
        // scheduled.
        token.set(null);
        scheduler.cancelAll();
        refresh();
    }

    private void scheduleRetry() {
        // Polls are scheduled only here, with 8000 and the profile's poll interval passed to the
        // scheduler. A successful open, code -6 and unexhausted unknown codes all lead here.
        scheduler.schedule(getPollTask(), 8000L, getProfile().getRetryPolicy().getPollIntervalMs());
    }

    @Override
    public String getRequestId() {
        // May return null or "" as well as a real token, depending on where the session stands.
        return token.get();
    }

    private synchronized void clearToken() {
        // The stored session headers are also overwritten with ApiHeaders.EMPTY.
        token.set(null);
        applyHeaders(ApiHeaders.EMPTY);
    }

    private synchronized void applyToken(String userToken, String metaMarker) {
        token.set(userToken);
        // The field is set even for null or empty input, but headers are written only for a real
        // token. So applyToken(null, null) after a close resets the field and leaves the stored
        // headers as they were.
        if (!StringUtils.isEmpty(userToken)){
            ApiHeaders headers = buildHeaders(userToken, metaMarker);
            applyHeaders(headers);
        }
    }

    private static ApiHeaders buildHeaders (String userToken, String metaMarker) {
        return new ApiHeaders()
                .setToken(userToken)
                .setAppVersion(AppInfo.ActivityHelper.getAppVersion())
                .setMetaMarker(metaMarker != null ? metaMarker : "");
    }

    private void applyHeaders(ApiHeaders headers) {
        ProfileSession profile = getHolder().getSession();
        if (profile != null){
            AppPreferences preferences = profile.getPreferences();
            if (preferences != null)
                preferences.setSessionToken(headers);
        }
    }

    /**
     * Error handling for the open request. Code 40 drops the token only when refreshSession (with the token the error carries) returns
     * false. Codes 4, 10, 3, 2, 12, 11 and 5 end the session through saveResult with a message.
     * Any other code drops the token and goes to reportSessionState.
     */
    private void handleApiError(ApiException e) {
        // Check session status
        switch (e.getCode()) {
            // When refreshSession returns true, the token and retry state are left untouched.
            case 40:
                if (!com.zenvitor.language.android.entities.profile.SessionManager.refreshSession(e.getSession())) {
                    clearToken();
                    reportSessionState();
                }
                break;
            case 4:
                saveResult(ProgramAccess.getStringById(R.string.please_sign_in_again_to_continue), 4);
                break;
            case 10:
                saveResult(ProgramAccess.getStringById(R.string.authorization_error_on_session_service), 10);
                break;
            case 3:
                saveResult(ProgramAccess.getStringById(R.string.another_device_connected_to_account), 3);
                break;
            case 2:
                // Before the session ends, code 2 records a ban for this user id and calls
                // applyPhoneUtil, both on the AppConfig singleton.
                AppConfig config = AppConfig.getInstance();
                config.recordBan(getProfile().getUserId());
                config.applyPhoneUtil();
                saveResult(ProgramAccess.getStringById(R.string.account_has_been_removed), 2);
                break;
            case 12:
                saveResult(ProgramAccess.getStringById(R.string.your_account_is_temporarily_banned), 12);
                break;
            case 11:
                saveResult(ProgramAccess.getStringById(R.string.your_profile_was_reviewed_by_admin), 11);
                break;
            case 5:
                saveResult(ProgramAccess.getStringById(R.string.account_profile_was_upgraded), 5);
                break;
            default:
                clearToken();
                reportSessionState();
                break;
        }

    }

    /**
     * Error handling for poll requests. Unlike handleApiError, it can keep polling (on -6, and on
     * unknown codes until the bans counter runs out), and it has no case for 10 or 40.
     */
    private void handleErrorCode(int status) {
        // Check session status
        switch (status) {
            case -6:
                scheduleRetry();
                break;
            case 4:
                saveResult(ProgramAccess.getStringById(R.string.please_sign_in_again_to_continue), 4);
                break;
            case 3:
                saveResult(ProgramAccess.getStringById(R.string.another_device_connected_to_account), 3);
                break;
            case 2:
                AppConfig config = AppConfig.getInstance();
                config.recordBan(getProfile().getUserId());
                config.applyPhoneUtil();
                saveResult(ProgramAccess.getStringById(R.string.account_has_been_removed), 2);
                break;
            case -3:
                // -3 ends the session without saveResult, so no message or profile result follows.
                cancelSession();
                break;
            case 12:
                saveResult(ProgramAccess.getStringById(R.string.your_account_is_temporarily_banned), 12);
                break;
            case 11:
                saveResult(ProgramAccess.getStringById(R.string.your_profile_was_reviewed_by_admin), 11);
                break;
            case 5:
                saveResult(ProgramAccess.getStringById(R.string.account_profile_was_upgraded), 5);
                break;
            case -5:
            case -4:
            case 9:
                // Clearing the token first lets the refresh inside reportSessionState pass its
                // compareAndSet.
                clearToken();
                reportSessionState();
                break;
            default:
                // Unknown codes poll again until the bans counter, built with 10, reports
                // exhaustion. That check also resets the counter, so a failure after a give-up
                // starts a new count.
                if (!getRetryPolicy().isSecondaryExhausted())
                    scheduleRetry();
                else {
                    clearToken();
                    reportSessionState();
                }
                break;
        }

    }


    private synchronized OpenSessionTask getOpenTask() {
        // The getter is synchronized, so concurrent callers get one instance. Results go to
        // handleResult; errors go to handleRemoteError and then handleApiError.
        if (openTask == null) {
            openTask = new OpenSessionTask(this){
                @Override
                protected void onStart() {
                    super.onStart();
                    // Each open begins by broadcasting state 0 and resetting the attempts flag and
                    // the bans counter.
                    SessionManager.this.getRetryPolicy().start();
                }

                @Override
                protected void onResult(SessionResult data) {
                    handleResult(data);
                }

                protected void handleResult(SessionResult sessionResult) {
                    // First the token and headers are stored, then the retry policy reports the
                    // result, then the session id is saved and server data loaded. Polling and
                    // chat polling are started last, so they already find the new token.
                    super.onResult(sessionResult);
                    SessionManager.this.applyToken(
                            sessionResult.getUserToken(),
                            sessionResult.getPushToken());

                    SessionManager.this.getRetryPolicy().onResult(sessionResult);
                    getAccount().getStorage().setSessionId(sessionResult.getSessionId());
                    getAccount().getServerData().load();
                    scheduleRetry();
                    // The chat poll runs on the open session's token; stopServices stops it with
                    // the session.
                    getAccount().getChatModule().startPolling();
                }

                @Override
                protected void onError(ApiException e) {
                    super.onError(e);
                    // A maintenance cause in the error takes priority: handleRemoteError
                    // broadcasts it and resets the token, and only errors without one reach
                    // handleApiError.
                    if (e != null)
                        if (!SessionManager.this.handleRemoteError(e))
                            SessionManager.this.handleApiError(e);
                }
            };
        }
        return openTask;
    }

    private synchronized PollSessionTask getPollTask() {
        if (pollTask == null)
            pollTask = new PollSessionTask(this){
                @Override
                protected void onResult(SessionResult data) {
                    handleResult(data);
                }

                protected void handleResult(SessionResult sessionResult) {
                    super.onResult(sessionResult);

                    // A null poll result leaves the token and session id as they are, but it still
                    // reaches the retry policy, which checks for null.
                    if (sessionResult != null) {
                        SessionManager.this.applyToken(
                                sessionResult.getUserToken(),
                                sessionResult.getPushToken());

                        getAccount().getStorage().setSessionId(sessionResult.getSessionId());
                    }

                    SessionManager.this.getRetryPolicy().onResult(sessionResult);
                }

                @Override
                protected void onError(ApiException e) {
                    super.onError(e);

                    if (e != null){
                        if (!SessionManager.this.handleRemoteError(e)){
                            // For every poll error without a maintenance cause, the error message
                            // is stored through DeviceUuid before the code is handled.
                            DeviceUuid.setAccountUuid(e.getErrorMessage());
                            SessionManager.this.handleErrorCode(e.getCode());
                        }
                    }
                }
            };
        return pollTask;
    }

    /**
     * Both outcomes of the close request reset every retry counter and return the token to null,
     * so a later refresh opens afresh whether or not the close succeeded.
     */
    private synchronized CloseSessionTask getCloseTask() {
        if (closeTask == null)
            closeTask = new CloseSessionTask(this){
                @Override
                protected void onResult(Void data) {
                    super.onResult(data);
                    SessionManager.this.getRetryPolicy().resetAll();
                    SessionManager.this.applyToken(null, null);
                }

                @Override
                protected void onError(ApiException e) {
                    super.onError(e);
                    SessionManager.this.getRetryPolicy().resetAll();
                    SessionManager.this.applyToken(null, null);
                }
            };
        return closeTask;
    }

    @Override
    public void stop() {
        // With a null or "" token nothing is sent.
        if (!StringUtils.isEmpty(token.get())){
            CloseSessionTask task = getCloseTask();
            task.setClosing(true);
            scheduler.execute(task);
        }
    }

    @Override
    public void release() {
        // "" makes refresh's compareAndSet fail until the token is reset to null.
        token.set("");
    }

    private void saveResult(String message, int status) {
        // start broadcasts state 0 and resets the attempts flag and bans counter. cancelSession
        // then sets the token to null and cancels scheduled tasks, leaving the manager
        // restartable.
        getRetryPolicy().start();
        cancelSession();

        // In automated tests the session still ends, but no profile result is saved.
        if (ActivityAutomatedTests.running.get())
            return;

        ResultBundle resultBundle = new ResultBundle();
        resultBundle.setUser(getProfile().getUserId());
        // Status 3 maps to 1 and every other status to -1; for example, code 12 yields -1.
        resultBundle.setErrorResponse(status == 3 ? 1 : -1);
        resultBundle.setWhat(message);
        // Goes to the profile-package SessionManager, a different class from this one, with the
        // user id, response code and message.
        com.zenvitor.language.android.entities.profile.SessionManager.saveProfile(resultBundle);
    }



    private boolean handleRemoteError(ApiException e) {
        // An error with a Maintenance cause resets the token to null without touching the headers,
        // so a later refresh can open again. It returns true to stop further handling.
        Maintenance m = e.getErrorCause();
        if (m != null) {
            token.set(null);
            getHolder().getBroadcaster().sendMaintenance(m);
            return true;
        }
        return false;
    }


    @Override
    public void onSessionChanged(String sessionId) {
        // The poll task keeps the new id as pending; the task is created here if no poll has been
        // built yet.
        getPollTask().setPendingSession(sessionId);
    }
}
