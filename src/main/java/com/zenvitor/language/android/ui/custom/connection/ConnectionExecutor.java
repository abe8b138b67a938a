/*
 * Drives the connection banner shown by ControlConnectionState: it keeps the banner state (HIDDEN,
 * CONNECTING, LOADING, ERROR), pushes changes to the bound view, and runs a timed reconnect
 * countdown while in ERROR. The view attaches with bind and detaches with unbind; while unbound,
 * profile and view are null and most methods return early or skip the view update. The numeric
 * connect state comes either from the profile's messenger (checkConnectState) or from
 * onConnectStateChanged, and a connected value hides the banner and clears retry data. Retry count
 * and error start time are kept in user settings and read back in the constructor, so a new
 * executor continues the same backoff.
 */
package com.zenvitor.language.android.ui.custom.connection;

import android.os.Handler;
import android.text.format.DateUtils;

import com.zenvitor.android.common.help_classes.ReceiverConnectivity;
import com.zenvitor.language.android.R;
import com.zenvitor.language.android.entities.profile.ProfileSession;
import com.zenvitor.language.android.help_classes.AppLogger;
import com.zenvitor.language.android.help_classes.ProgramAccess;
import com.zenvitor.language.android.help_classes.endpoints.AppConfig;
import com.zenvitor.language.android.help_classes.endpoints.AppPreferences;

class ConnectionExecutor implements ReceiverConnectivity.ConnectivityListener {
    private ProfileSession profile;
    private ControlConnectionState view;

    // connect state codes: 1 = connected, 2 = failed
    private int connectState = 0;
    /**
     * True while hideRunnable is pending from refreshState's delay; hideRunnable acts only if the
     * flag is still set, so clearing it cancels the effect without removing the callback.
     */
    private boolean hideScheduled;
    private ControlConnectionState.ConnectionState state;
    /**
     * handler carries reconnectRunnable and delayHandler carries hideRunnable.
     */
    private Handler handler;
    private Handler delayHandler;
    private Runnable reconnectRunnable;
    private Runnable hideRunnable;
    /**
     * Milliseconds from errorStartTime until the next reconnect attempt, computed once when a
     * countdown begins.
     */
    private long retryDelay;
    /**
     * Time of the last unbind, or 0; bind uses it to decide whether to reset.
     */
    private long disconnectTime;
    private boolean pendingLoad;
    private boolean reconnecting;
    /**
     * Attempts made so far; each one lengthens the next delay in scheduleReconnect.
     */
    private int retryCount;
    /**
     * Start of the current error countdown, 0 when none is running.
     */
    private long errorStartTime;

    ConnectionExecutor() {
        state =  ControlConnectionState.ConnectionState.HIDDEN;
        handler = new Handler();
        delayHandler = new Handler();
        reconnectRunnable = new Runnable() {
            @Override
            public void run() {
                scheduleReconnect();
            }
        };
        hideRunnable = new Runnable() {
            @Override
            public void run() {
                if(hideScheduled){
                    hideScheduled = false;
                    refreshState();
                }
            }
        };
        retryCount = AppConfig.getInstance().getUserSettings().getReconnectAttempts();
        errorStartTime = AppConfig.getInstance().getUserSettings().getReconnectErrorTime();

        // Registration lets onConnectivityChanged reset a reconnect once internet returns.
        ReceiverConnectivity.instance.addListener(this);
    }

    public void bind(ProfileSession profile, ControlConnectionState view){
        this.profile = profile;
        this.view = view;
        if(this.view != null) {
            long currentTime = System.currentTimeMillis();
            // A rebind resets all state when the last unbind was more than 10 seconds ago or is
            // later than now, unless the banner is in ERROR. Example: unbind at t and rebind at
            // t+15 s resets; rebind at t+5 s keeps the state and only clears disconnectTime.
            if (disconnectTime != 0 && (disconnectTime > currentTime || disconnectTime + 10 * DateUtils.SECOND_IN_MILLIS < currentTime) && state != ControlConnectionState.ConnectionState.ERROR) {
                reset();
            } else {
                disconnectTime = 0;
            }
            // Any pending load from before the rebind is dropped.
            pendingLoad = false;
            checkConnectState();

            // In ERROR the view shows the error layout at once and the countdown resumes from the
            // stored errorStartTime; otherwise the state is worked out again from the profile.
            if (state == ControlConnectionState.ConnectionState.ERROR) {
                this.view.updateState(state);
                scheduleReconnect();
            }
            else{
                refreshState();
            }
        }
    }

    public void unbind(){
        profile = null;
        view = null;
        // Recording the time lets the next bind judge whether the gap was long enough to reset.
        disconnectTime = System.currentTimeMillis();
    }

    /**
     * Connected hides the banner, as does a negative sync time or missing preferences; otherwise
     * it shows CONNECTING or LOADING, possibly after a hidden delay.
     */
    private void refreshState(){
        if(profile == null){
            return;
        }

        if(connectState != 1){
            long lastSyncTime = profile.getMessenger().getConnection().getLastSyncTime();
            AppPreferences appPrefs = profile.getPreferences();
            if(lastSyncTime < 0 || appPrefs == null) {
                setState(ControlConnectionState.ConnectionState.HIDDEN, true);
                return;
            }

            boolean chatLoaded = appPrefs.isChatsLoaded();

            // With chats loaded the banner waits 10 s minus lastSyncTime before showing, e.g.
            // lastSyncTime 4000 gives 6000 ms hidden, after which hideRunnable runs refreshState
            // again. Without chats loaded timeBounce is -lastSyncTime, never positive here because
            // negative values returned above, so LOADING shows at once; the local skip setting
            // also bypasses the delay.
            long timeBounce = (chatLoaded ? 10 * DateUtils.SECOND_IN_MILLIS : 0) - lastSyncTime;
            if(timeBounce > 0 && !AppConfig.getInstance().getLocalSettings().isSkipConnectionDelay()){
                setState(ControlConnectionState.ConnectionState.HIDDEN, false);
                hideScheduled = true;
                delayHandler.postDelayed(hideRunnable, timeBounce);
            } else {
                hideScheduled = false;
                setState(chatLoaded ? ControlConnectionState.ConnectionState.CONNECTING : ControlConnectionState.ConnectionState.LOADING, false);
            }
        }
        else {
            setState(ControlConnectionState.ConnectionState.HIDDEN, true);
        }
    }

    /**
     * Dereferences profile, so it needs a non-null profile. On a change to connected it clears
     * retry data and sets state to HIDDEN without updating the view; the following setState or
     * refreshState pushes it.
     */
    private void checkConnectState() {
        int newState = profile.getMessenger().getConnection().getConnectState();
        if(connectState != newState) {
            connectState = newState;

            if (connectState == 1){
                resetRetry();
                setReconnecting(false);
                state = ControlConnectionState.ConnectionState.HIDDEN;
            }
        }
    }

    /**
     * Connected either hides the banner or re-evaluates a pending load; failed shows ERROR, which
     * starts the countdown inside setState; other values only update connectState.
     */
    void onConnectStateChanged(int state) {
        connectState = state;
        if (connectState == 1) {
            setReconnecting(false);
            if (pendingLoad) {
                // With connectState now 1, this shows LOADING if chats aren't loaded yet and hides
                // the banner otherwise.
                setPendingLoad(true);
            } else {
                setState(ControlConnectionState.ConnectionState.HIDDEN, false);
            }
        } else if (connectState == 2) {
            setState(ControlConnectionState.ConnectionState.ERROR, false);
        }
    }

    /**
     * Has a visible effect only when connected; otherwise it just records the flag for
     * onConnectStateChanged. Clearing hideScheduled cancels the effect of a pending delayed
     * refresh.
     */
    void setPendingLoad(boolean state) {
        if(profile == null){
            return;
        }

        pendingLoad = state;
        if (connectState == 1) {
            hideScheduled = false;
            AppPreferences appPrefs = profile.getPreferences();
            if (pendingLoad && appPrefs != null) {
                if (!appPrefs.isChatsLoaded())
                    setState(ControlConnectionState.ConnectionState.LOADING, false);
                else
                    setState(ControlConnectionState.ConnectionState.HIDDEN, false);
            } else {
                setState(ControlConnectionState.ConnectionState.HIDDEN, false);
            }
        }
    }

    public void setState(ControlConnectionState.ConnectionState state, boolean force) {
        if(profile != null) {
            checkConnectState();
        }
        // While in ERROR with a countdown running (errorStartTime > 0), an unforced CONNECTING or
        // HIDDEN is ignored, but LOADING or ERROR still apply. Example: in ERROR with
        // errorStartTime 5000, setState(HIDDEN, false) keeps ERROR, while setState(HIDDEN, true)
        // hides. checkConnectState runs first, so a fresh change to connected clears
        // errorStartTime and lets the new state through.
        if (force || this.state != ControlConnectionState.ConnectionState.ERROR || (state != ControlConnectionState.ConnectionState.CONNECTING && state != ControlConnectionState.ConnectionState.HIDDEN) || errorStartTime <= 0) {
            this.state = state;
        }

        if (view != null) {
            view.updateState(this.state);
        }

        // Every setState that ends in ERROR marks reconnecting and restarts the countdown tick.
        if (this.state == ControlConnectionState.ConnectionState.ERROR) {
            setReconnecting(true);
            scheduleReconnect();
        }
    }

    /**
     * Cancels the countdown and clears both stored values, so the next error starts with the
     * shortest delay.
     */
    void resetRetry() {
        handler.removeCallbacks(reconnectRunnable);
        retryCount = 0;
        AppConfig.getInstance().getUserSettings().setReconnectAttempts(retryCount);

        errorStartTime = 0;
        AppConfig.getInstance().getUserSettings().setReconnectErrorTime(errorStartTime);
    }

    /**
     * Re-posted every 500 ms while in ERROR; in any other state it only removes the callback,
     * which ends the loop.
     */
    private void scheduleReconnect() {
        handler.removeCallbacks(reconnectRunnable);

        if(state == ControlConnectionState.ConnectionState.ERROR){
            // The delay is fixed when a countdown begins; later ticks reuse retryDelay.
            if(errorStartTime == 0) {
                errorStartTime = System.currentTimeMillis();
                AppConfig.getInstance().getUserSettings().setReconnectErrorTime(errorStartTime);

                boolean offlineMode = ProgramAccess.getProgramController().isSessionActive();
                // Example: with an active session and retryCount 2, 20000 + 30000 gives 50000 ms,
                // under the 60000 cap; without one and retryCount 5, 25000 + 10000 gives 35000,
                // capped to 30000.
                long addedTime = (offlineMode ? 10000L : 5000L) * retryCount;
                long maxTime = offlineMode ? 60000 : 30000;
                retryDelay = offlineMode ? addedTime + 30000 : addedTime + 10000;
                if(retryDelay > maxTime) {
                    retryDelay = maxTime;
                }
            }

            long errorTime = System.currentTimeMillis() - errorStartTime;
            // Once the delay has passed the attempt count rises and the view is asked to
            // reconnect; no further tick is posted.
            if(errorTime >= retryDelay){
                errorStartTime = 0;
                ++retryCount;
                AppConfig.getInstance().getUserSettings().setReconnectErrorTime(errorStartTime);
                AppConfig.getInstance().getUserSettings().setReconnectAttempts(retryCount);

                if(view != null){
                    view.notifyReconnect();
                }
            } else {
                // Integer division rounds down, e.g. 2600 ms left shows 2; under one second would
                // read 0, so it is shown as 1.
                int secondsLeft = (int) ((retryDelay - errorTime)/1000);
                if(view != null) {
                    view.setReconnectingText(String.format(ProgramAccess.getString(R.string.reconnecting_in_secconds), secondsLeft == 0 ? 1 : secondsLeft));
                }
                handler.postDelayed(reconnectRunnable, 500);
            }

        }
    }

    public void reset() {
        reset(false);
    }

    /**
     * Returns to a fresh HIDDEN state without telling the view about the state. saveReconnecting
     * keeps the reconnecting flag set, so listeners aren't told loading stopped.
     */
    public void reset(boolean saveReconnecting) {
        try {
            pendingLoad = false;
            hideScheduled = false;
            connectState = 0;
            state = ControlConnectionState.ConnectionState.HIDDEN;
            if(!saveReconnecting){
                setReconnecting(false);
            }
            resetRetry();

            // Clearing hideScheduled already neutralises hideRunnable; removing it also drops the
            // queued callback.
            delayHandler.removeCallbacks(hideRunnable);
        } catch (Exception e){
            AppLogger.logThrowable(e);
        }
    }

    private void setReconnecting(boolean state) {
        // Only a real change reaches the view, so repeated ERROR ticks don't repeat the callback.
        if (state != reconnecting) {
            reconnecting = state;
            if (view != null) {
                view.notifyLoadingChanged(reconnecting);
            }
        }
    }

    boolean isReconnecting() {
        return reconnecting;
    }

    @Override
    public void onConnectivityChanged(boolean hasInternet) {
        // Acts only while a reconnect is pending: in ERROR with a view it resets and asks the view
        // to reconnect at once, skipping the rest of the countdown; otherwise it just resets.
        if(hasInternet && reconnecting){
            if(view != null && (state == ControlConnectionState.ConnectionState.ERROR)){
                reset(true);
                view.notifyReconnect();
            }
            else{
                reset(true);
            }
        }
    }
}
