package com.zenvitor.language.android.analytics;

import android.os.Handler;
import android.text.TextUtils;

import com.zenvitor.android.common.help_classes.config.ServerConfig;
import com.zenvitor.android.common.json.model.MessageItem;
import com.zenvitor.language.android.chatitem.CentralPronunciation;
import com.zenvitor.language.android.entities.profile.ProfileContext;
import com.zenvitor.language.android.entities.profile.ProfileSession;
import com.zenvitor.language.android.entities.profile.SessionManager;
import com.zenvitor.language.android.authorize.AuthorizationManager;
import com.zenvitor.language.android.help_classes.DateUtils2;
import com.zenvitor.language.android.help_classes.LanguageHelper;
import com.zenvitor.language.android.help_classes.ServerRegions;
import com.zenvitor.language.android.help_classes.endpoints.ApiEndpoints;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

/**
 * Runs repeated connectivity tests. Each test alternates between the Asia and China endpoints,
 * pings, logs in and reports to the listener. Cancel and maintenance are checked before every
 * step.
 */
public class EndpointTestRunner implements AnalyticsTracker {
    /**
     * Fixed lookup from one code string to another, filled once when the class loads.
     */
    private static final Map<String, String> endpointCodes = new HashMap<>();
    static {
        endpointCodes.put("202", "39");
        endpointCodes.put("252", "40");

        endpointCodes.put("200", "43");
        endpointCodes.put("250", "44");
    }

    private Handler pingHandler = new Handler();
    private Handler retryHandler = new Handler();
    private HandshakeClient handshakeClient = new HandshakeClient();
    private LoginProcess loginProcess = new LoginProcess();
    private MaintenanceWatcher maintenanceWatcher = new MaintenanceWatcher();
    private FilterTestCases searchTests = new FilterTestCases();
    private ProfileStateMonitor profileMonitor = new ProfileStateMonitor(getProfile());
    private ChatStateTracker chatTracker = new ChatStateTracker();
    private ConfirmationPhrases phrases = new ConfirmationPhrases();
    private RetryTimer retryTimer = new RetryTimer();
    private ProfileDelayScheduler delayedRunner = new ProfileDelayScheduler();
    private boolean running;
    private boolean immediate;
    private boolean cancelRequested;
    private ServerRegions.ServerRegion region;
    private ServerRegions.ServerRegion initialRegion;
    private boolean pending;
    private StringBuilder log;
    private String login;
    private String password;
    private int primaryValue;
    private int secondaryValue;
    private int retryMode;
    private AnalyticsReporter listener;
    private int asiaDefault;
    private int asiaRegistered;
    private int chinaDefault;
    private int chinaRegistered;
    private long startTimeMillis;
    private String startTime;
    private CentralPronunciation dispatcher = new CentralPronunciation();

    /**
     * Polls every 2 s while running. A pending cancel stops the queued restart and the polling;
     * otherwise it polls again.
     */
    private Runnable cancelCheckTask = new Runnable() {
        @Override
        public void run() {
            if (handleCancelRequest()) {
                cancelChecks();
            } else if (isEnabled()) {
                scheduleCancelCheck();
            }
        }
    };
    /**
     * Runs after a retry delay. It starts a new test only if still running and no cancel is
     * pending.
     */
    private Runnable restartTask = new Runnable() {
        @Override
        public void run() {
            if (isEnabled() && !handleCancelRequest()) {
                startNewTest();
            } else {
                cancelChecks();
            }
        }
    };

    private interface RunCallback {
        void onComplete();
    }

    /**
     * Points the dispatcher at a copy of the first default server whose location matches the
     * region. If none matches, the dispatcher is left as is, but the region still changes.
     * initialRegion keeps the first region chosen.
     */
    private void selectRegion(ServerRegions.ServerRegion region) {
        for (ServerConfig server : ApiEndpoints.getDefaultEndpoints()) {
            if (server.getLocation() == region.code) {
                dispatcher.updateFrom(server.copy());
                break;
            }
        }
        this.region = region;
        if (initialRegion == null) {
            initialRegion = this.region;
        }
    }

    private void scheduleCancelCheck() {
        retryHandler.postDelayed(cancelCheckTask, 2 * 1000);
    }

    /**
     * Removes both the queued restart and the cancel poll. Called before each new test so timers
     * do not pile up.
     */
    private void cancelChecks() {
        pingHandler.removeCallbacks(restartTask);
        retryHandler.removeCallbacks(cancelCheckTask);
    }

    @Override
    public boolean isEnabled() {
        return running;
    }

    private void log(String text) {
        logWithTime(text, true);
    }

    /**
     * Does nothing until a test has created the log buffer. Lines are appended only when a
     * listener is set. Time is GMT, e.g. "[14:05:09] Preparing new test".
     */
    private void logWithTime(String text, boolean withTime) {
        if (log == null) {
            return;
        }
        if (withTime) {
            text = String.format("[%s] %s", DateUtils2.formatDate(Calendar.getInstance(TimeZone.getTimeZone("GMT")).getTime(), "HH:mm:ss"), text);
        }
        if (listener != null) {
            listener.setScreen(text);
            log.append(String.format("%s\n", text));
        }
    }

    public AnalyticsTracker setListener(AnalyticsReporter listener) {
        this.listener = listener;
        return this;
    }

    @Override
    public void logEvent(String login, String password, String primaryValue, String secondaryValue, int retryMode) {
        this.retryMode = retryMode;
        this.login = login;
        this.password = password;
        this.primaryValue = Integer.parseInt(primaryValue);
        this.secondaryValue = Integer.parseInt(secondaryValue);
    }

    /**
     * Ignored while already running. Resets the counters, clears leftover timers and any stale
     * cancel, starts listening for chat state and maintenance, and flushes the listener before the
     * first test.
     */
    @Override
    public void startSession() {
        if (!running) {
            asiaDefault = asiaRegistered = chinaDefault = chinaRegistered = 0;
            running = true;
            immediate = true;
            cancelChecks();
            cancelRequested = false;
            startTimeMillis = Calendar.getInstance().getTimeInMillis();
            chatTracker.setReceiverRegistered(true);
            maintenanceWatcher.setListening(true);
            if (listener != null) {
                listener.flush();
            }
            startNewTest();
        }
    }

    /**
     * Each test gets a fresh log and a GMT start time such as "05 | 14:05:09". canProceed is
     * checked again after the delay, since a cancel or maintenance can arrive while waiting.
     */
    private void startNewTest() {
        pending = false;
        cancelChecks();
        if (!canProceed()) {
            return;
        }
        final boolean wasImmediate = immediate;
        log = new StringBuilder();
        startTime = DateUtils2.formatDate(Calendar.getInstance(TimeZone.getTimeZone("GMT")).getTime(), "dd | HH:mm:ss");
        log("Preparing new test");
        runAfterDelay(new RunCallback() {
            @Override
            public void onComplete() {
                if (!canProceed()) {
                    return;
                }
                // Any region other than OUTSIDE_CHINA, including null on the first run, switches
                // to OUTSIDE_CHINA. OUTSIDE_CHINA switches to CHINA. So the first test always uses
                // Asia.
                selectRegion(region != ServerRegions.ServerRegion.OUTSIDE_CHINA ? ServerRegions.ServerRegion.OUTSIDE_CHINA : ServerRegions.ServerRegion.CHINA);
                String text;
                if (region == ServerRegions.ServerRegion.OUTSIDE_CHINA) {
                    text = "Endpoint Asia [def:%s; reg:%s]";
                    log(String.format(text, asiaDefault, asiaRegistered));
                } else {
                    text = "Endpoint China [def:%s; reg:%s]";
                    log(String.format(text, chinaDefault, chinaRegistered));
                }
                startHandshake();
            }
        });
    }

    @Override
    public void endSession() {
        if (running) {
            cancelRequested = true;
        }
    }

    /**
     * Clears the flag so a cancel is handled once. Cleanup runs from the scheduler callback on
     * success or failure alike. Returns true when a cancel was taken.
     */
    private boolean handleCancelRequest() {
        if (cancelRequested) {
            cancelRequested = false;
            delayedRunner.schedule(getProfile(), new ProfileDelayScheduler.SchedulerCallback() {
                @Override
                public void onSuccess() {
                    finishCancel();
                }

                @Override
                public void onFailure() {
                    finishCancel();
                }
            });
            return true;
        }
        return false;
    }

    /**
     * running is cleared last, after the receivers are removed and pending results are sent.
     */
    private void finishCancel() {
        chatTracker.setReceiverRegistered(false);
        maintenanceWatcher.setListening(false);
        log("Command canceled");
        if (listener != null) {
            listener.sendPending();
        }
        running = false;
    }

    private void startHandshake() {
        if (!canProceed()) {
            return;
        }
        log("Started: Handshake with Endpoints(Ping)");
        handshakeClient.execute(new HandshakeClient.HandshakeCallback() {
            @Override
            public void onFailure() {
                log("ErrorResponse: Handshake with Endpoints(Ping)");
                log("---!! Internet is not available !!---");
                scheduleRetry(30000);
                reportResult("---!! Internet is not available !!---", null);
            }

            @Override
            public void onSuccess() {
                log("Finished: Handshake with Endpoints(Ping)");
                startLogin();
            }
        });
    }

    /**
     * The label is "Asia" for OUTSIDE_CHINA and "China" for any other region. log is set in
     * startNewTest before any step can report.
     */
    private void reportResult(String label, String error) {
        if (listener != null) {
            String regLabel = region == ServerRegions.ServerRegion.OUTSIDE_CHINA ? "Asia" : "China";
            String endTime = DateUtils2.formatDate(Calendar.getInstance(TimeZone.getTimeZone("GMT")).getTime(), "HH:mm:ss");
            listener.setInfo(new ResultEntry(regLabel, label, error, startTime, endTime, log.toString()));
        }
    }

    private void startLogin() {
        if (!canProceed()) {
            return;
        }
        log("Started: Login process");
        loginProcess.start(getProfile(), login, password, new LoginProcess.LoginCallback() {
            @Override
            public void onLoginSuccess(boolean registered) {
                log("Finished: Login process");
                if (region == ServerRegions.ServerRegion.OUTSIDE_CHINA) {
                    if (registered)
                        asiaRegistered++;
                    else
                        asiaDefault++;
                } else if (registered) {
                    chinaRegistered++;
                } else {
                    chinaDefault++;
                }
                retryLater();
                reportResult("Login succeeded", null);
            }

            @Override
            public void onLoginFailure(String error) {
                log("ErrorResponse: Login process");
                retryLater();
                reportResult("Login failed", error);
            }
        });
    }

    /**
     * Order matters: a pending cancel wins over maintenance. During maintenance a retry is queued
     * and the step stops.
     */
    private boolean canProceed() {
        if (handleCancelRequest()) {
            return false;
        }
        if (checkMaintenance()) {
            retryLater();
            return false;
        }
        return true;
    }

    /**
     * The callback runs on success and failure alike, so the test goes on even if the delayed save
     * fails. The success path arrives on the scheduler's background thread.
     */
    private void runAfterDelay(final RunCallback callback) {
        delayedRunner.schedule(getProfile(), new ProfileDelayScheduler.SchedulerCallback() {
            @Override
            public void onSuccess() {
                if (callback != null) {
                    callback.onComplete();
                }
            }

            @Override
            public void onFailure() {
                if (callback != null) {
                    callback.onComplete();
                }
            }
        });
    }

    private void retryLater() {
        scheduleRetry(retryDelayMs());
    }

    /**
     * retryMode -1 gives 12 min (720000 ms), 1 gives 20 s (20000 ms), and any other value gives 3
     * min (180000 ms).
     */
    private int retryDelayMs() {
        if (retryMode == -1) {
            return 12 * 60 * 1000;
        }
        if (retryMode == 1) {
            return 20 * 1000;
        }
        return 3 * 60 * 1000;
    }

    /**
     * A pending cancel ends things here instead of rescheduling. Later tests are marked
     * non-immediate, and the cancel poll starts alongside the restart.
     */
    private void scheduleRetry(int delayMs) {
        if (handleCancelRequest()) {
            return;
        }
        immediate = false;
        scheduleCancelCheck();
        pingHandler.postDelayed(restartTask, delayMs);
    }

    /**
     * Returns true and logs details only when a maintenance message exists and reports not
     * available. An unlisted rule number leaves the label empty. Header and message lines are
     * added only when non-empty, in the profile's language.
     */
    private boolean checkMaintenance() {
        MessageItem maintenance = AuthorizationManager.getCurrentMaintenance();
        if (maintenance != null && !maintenance.isAvailable()) {
            String ruleLabel = "";
            int rule = maintenance.getRule();
            switch (rule) {
                case -11:
                    ruleLabel = "RULE_SESSION_NOT_AVAILABLE";
                    break;
                case -10:
                    ruleLabel = "RULE_INTERNET_NOT_AVAILABLE";
                    break;
                case 0:
                    ruleLabel = "RULE_MAINTENANCE";
                    break;
                case 1:
                    ruleLabel = "RULE_UPGRADE";
                    break;
                case 2:
                    ruleLabel = "RULE_PROTOCOL";
                    break;
            }
            String details;

            details = String.format("Maintenance is active: [Rule : %s]", ruleLabel);
            String header = maintenance.getHeader(LanguageHelper.resolveLanguage((ProfileContext) this.getProfile()));
            if (!TextUtils.isEmpty(header)) {
                details = String.format("%s\nHeader: %s", details, header);
            }
            String message = maintenance.getMessage(LanguageHelper.resolveLanguage((ProfileContext) this.getProfile()));
            details = !TextUtils.isEmpty(message) ? String.format("%s\nMessage: %s", details, message) : details;
            log(details);
            return true;
        }
        return false;
    }

    /**
     * Loaded from the current session manager on every call.
     */
    private ProfileSession getProfile() {
        return SessionManager.currentProfile();
    }

    public static class ResultEntry implements AnalyticsInfo {
        private final String region;
        private final String title;
        private final String detail;
        private final String startTime;
        private final String time;
        private final String log;
        private String titleText;
        private String subtitleText;

        public ResultEntry(String region, String label, String error, String startTime, String endTime, String log) {
            this.region = region;
            this.title = label;
            this.detail = error;
            this.startTime = startTime;
            this.time = endTime;
            this.log = log;
        }

        @Override
        public String getDeviceId() {
            // Built once and cached, e.g. "Asia: label (error)" with an error, or "Asia: label"
            // without one.
            if (titleText == null) {
                StringBuilder builder = new StringBuilder();
                if (!TextUtils.isEmpty(detail)) {
                    builder.append(String.format("%s: %s (%s)", region, title, detail));
                } else {
                    builder.append(String.format("%s: %s", region, title));
                }
                titleText = builder.toString();
            }
            return titleText;
        }

        @Override
        public String getUserId() {
            // Cached as "start  -  end", e.g. "05 | 14:05:09  -  14:06:10".
            if (subtitleText == null) {
                subtitleText = String.format("%s  -  %s", startTime, time);
            }
            return subtitleText;
        }

        /**
         * Returns the full test log text under this getter name.
         */
        @Override
        public String getAppId() {
            return log;
        }
    }
}
