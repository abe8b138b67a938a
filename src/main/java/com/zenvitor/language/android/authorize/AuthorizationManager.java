/*
 * Keeps the app's maintenance state in one shared instance, whose AuthorizeContext is filled
 * lazily from the stored maintenance string and the installation protocol. Local broadcasts and
 * background server checks later replace that state through updateMaintenance. The static queries
 * read the cached result, and when it is not ok they open the maintenance activity on the current
 * activity. getAuthState and updateMaintenance are synchronized on the instance, so the lazy fill
 * and later authorize calls do not interleave.
 */
package com.zenvitor.language.android.authorize;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.zenvitor.android.common.exceptions.MaintenanceException;
import com.zenvitor.android.common.help_classes.AppInfo;
import com.zenvitor.android.common.help_classes.Version;
import com.zenvitor.android.common.json.model.MessageItem;
import com.zenvitor.android.common.net.requests.RequestParam;
import com.zenvitor.android.common.net.requests.ServerRequest;
import com.zenvitor.language.android.authorize.flow.AuthorizeContext;
import com.zenvitor.language.android.entities.profile.ProfileSession;
import com.zenvitor.language.android.entities.profile.SessionManager;
import com.zenvitor.language.android.help_classes.AppLogger;
import com.zenvitor.language.android.help_classes.ProgramAccess;
import com.zenvitor.language.android.help_classes.endpoints.AppConfig;
import com.zenvitor.language.android.servers.BackgroundExecutors;
import com.zenvitor.language.android.ui.activities.ActivityAutomatedTests;
import com.zenvitor.language.android.ui.activities.ActivityMaintenance;
import com.zenvitor.language.android.ui.custom.connection.ControlConnectionState;

public class AuthorizationManager {
    /**
     * Created when the class loads, so the constructor runs the first time any static member is
     * used: it sets the protocol default and registers the receiver, and ProgramAccess.getContext
     * must already work at that point.
     */
    public static AuthorizationManager instance = new AuthorizationManager();
    /**
     * Protocol value written when the stored one is 0; isLevelSet compares the stored value
     * against it.
     */
    private final int maintenanceLevel = 4;

    /**
     * On a maintenance broadcast, the message is fed into the shared state, which may then show
     * the maintenance screen.
     */
    private final ReceiverMaintenance maintenanceReceiver = new ReceiverMaintenance() {
        @Override
        public void onMaintenanceChanged(MessageItem msg) {
            notifyMaintenance(msg);
            updateMaintenance(msg);
        }
    };

    private AuthorizeContext authState;

    private AuthorizationManager(){
        authState = new AuthorizeContext();
        // A stored protocol of 0 is replaced by 4, after which isLevelSet returns true.
        if (AppConfig.getInstance().getInstallationProtocol() == 0)
            AppConfig.getInstance().setInstallationProtocol(maintenanceLevel);
        registerReceiver();
    }

    private void registerReceiver(){
        BroadcastReceiver mMessageReceiver = maintenanceReceiver;
        LocalBroadcastManager.getInstance(ProgramAccess.getContext()).registerReceiver(mMessageReceiver, ReceiverMaintenance.createIntentFilter());
    }

    public static MessageItem getCurrentMaintenance(){
        return instance.fetchMaintenance();
    }

    private MessageItem fetchMaintenance(){
        // Goes through getAuthState, so the first call fills the state; later calls return the
        // last authorized message.
        return getAuthState().getState().getResult();
    }

    /**
     * The body runs only while the context is empty; once any message is authorized, later calls
     * return the cached context unchanged.
     */
    private synchronized AuthorizeContext getAuthState(){
        if(authState.isEmpty()){
            try {
                String maintenance = AppConfig.getInstance().getMaintenance();
                if(!TextUtils.isEmpty(maintenance)) {
                    MessageItem msg = new MessageItem(maintenance);
                    // A versioned message is applied only when the level is set and the server
                    // version is below the message's version; if the server already reaches that
                    // version, EMPTY is stored instead.
                    if(msg.hasVersion() && isLevelSet()){
                        Version ver = Version.parse(msg.getVersion());
                        if(getServerVersion().compareTo(ver) >= 0)
                            authState.authorize(MessageItem.EMPTY);
                        else
                            authState.authorize(msg);
                    }else{
                        // Without a version, or with the level unset, the stored message is
                        // applied as is.
                        authState.authorize(msg);
                    }
                }else{
                    // With nothing stored, a set level means no maintenance.
                    if(isLevelSet())
                        authState.authorize(MessageItem.EMPTY);
                    else{
                        // With the level unset, a required stub with code 1 and the current server
                        // version is applied; MaintenanceErrorDialog shows code 1 as the
                        // obsolete-protocol text when the stub has no message.
                        MessageItem maintenanceStub = new MessageItem(1).setRequired(true)
                                .setVersion(AppInfo.ActivityHelper.getServerVersion());
                        authState.authorize(maintenanceStub);
                    }
                }
            } catch (Exception e) {
                // Any parse or read failure falls back to EMPTY, so the context is never left
                // empty after this method.
                authState.authorize(MessageItem.EMPTY);
                AppLogger.logThrowable(e);
            }
        }
        return authState;
    }

    private static Version getServerVersion(){
        return Version.parse(AppInfo.ActivityHelper.getServerVersion());
    }

    /**
     * A message that is not ok also tries to show the maintenance screen before false is returned.
     */
    public static boolean isMaintenanceOk() {
        MessageItem msg = instance.fetchMaintenance();
        if (!msg.isOk()) {
            showMaintenanceScreen(msg);
            return false;
        }
        return true;
    }

    /**
     * Does nothing while automated tests run, or when the program controller handles the message
     * itself.
     */
    private static void showMaintenanceScreen(MessageItem msg){
        if(ActivityAutomatedTests.running.get())
            return;

        if(ProgramAccess.getProgramController().tryHandleMaintenance(msg))
            return;

        Activity activity = ProgramAccess.getProgramController().getCurrentActivity();
        // Starts ActivityMaintenance when the message is not ok, or when the current activity
        // already is the maintenance screen, so an ok message there still launches it again with
        // the new state.
        if(activity != null && (!msg.isOk() || activity.getClass().equals(ActivityMaintenance.class))) {
            ControlConnectionState.reset();
            Intent intent = new Intent(activity, ActivityMaintenance.class);
            activity.startActivity(intent);
        }
    }

    /**
     * Only reports, showing nothing; a null result counts as no maintenance.
     */
    public static boolean isMaintenance() {
        MessageItem msg = instance.fetchMaintenance();
        return msg != null && !msg.isOk();
    }

    private synchronized void updateMaintenance(MessageItem msg) {
        // getAuthState fills the context first if it is empty; the incoming message then overrides
        // it.
        AuthorizeContext ac = getAuthState();
        ac.authorize(msg);
        // The screen is driven by the context's result, read back after authorize, rather than by
        // the incoming message.
        msg = ac.getState().getResult();
        showMaintenanceScreen(msg);

    }

    /** Queries the server in the background and updates the maintenance state from the result. */
     public static void checkServer() {
         // Runs on the shared background pool; the outcome lands in the shared state, not in a
         // return value.
         BackgroundExecutors.pool.execute(new Runnable(){
             @Override
             public void run() {
                 ProfileSession session = SessionManager.currentProfile();
                 try {
                     // The check goes to the central endpoint. Without a profile session the request carries the anonymous and
                     // authenticated params; otherwise it carries the session token.
                     if (session == null)
                         new ServerRequest<>(1, AppConfig.getInstance().getCentralEndpoint(), new RequestParam[]{RequestParam.ANONYMOUS, RequestParam.AUTHENTICATED}).execute();
                     else
                         new ServerRequest<>(1, AppConfig.getInstance().getCentralEndpoint(), new RequestParam[]{new RequestParam(session.getCredentials().getAuthToken())}).execute();
                 } catch (MaintenanceException me) {
                     // A maintenance answer from the server becomes the new state.
                     instance.updateMaintenance((MessageItem) me.getMaintenance());
                     return;
                 } catch (Exception e) {
                     // Other failures leave the state as it was but still re-check the screen for
                     // it.
                     AppLogger.logErrorOf(e);
                     showMaintenanceScreen(instance.fetchMaintenance());
                     return;
                 }

                 // A request that completes without maintenance stores a message with code -10,
                 // marked not required.
                 instance.updateMaintenance(new MessageItem(-10).setRequired(false));
             }
         });
     }

    /**
     * Does nothing without a current profile; otherwise asks the session task to refresh.
     */
    public static void checkAuthorization(){
        ProfileSession session = SessionManager.currentProfile();
        if(session == null)
            return;

        session.getSessionTask().refresh();

    }

    /**
     * getAuthState uses this to choose between EMPTY and the required stub, and between honouring
     * or ignoring a message's version.
     */
    public static boolean isLevelSet(){
        return AppConfig.getInstance().getInstallationProtocol() == instance.maintenanceLevel;
    }

    private void notifyMaintenance(MessageItem msg){
        if(msg == null)
            return;
    }
}
