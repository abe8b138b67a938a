/*
 * Task named "open" that starts a session. It builds a ClientInfoRequest from profile, device and
 * app data, plus the cached push token and stored API headers, and executes it. Failures become
 * ApiException. On success it resets the session state and clears the controller's session flag.
 * It then stores the profile, CDN revisions, API settings, chats, dialog commands, link variables
 * and the time-zone update, in that order. The result carries the user token, the push token in
 * force, the state, and the response time as session id.
 */
package com.zenvitor.language.android.servers.session.connection;

import android.os.Build;
import android.os.Process;

import com.zenvitor.android.common.help_classes.AppInfo;
import com.zenvitor.android.common.help_classes.StringUtils;
import com.zenvitor.android.common.models.Maintenance;
import com.zenvitor.chat.api_client.ApiHeaders;
import com.zenvitor.language.android.ProgramController;
import com.zenvitor.language.android.entities.chat.ChatEntry;
import com.zenvitor.language.android.entities.profile.ProfileContext;
import com.zenvitor.language.android.entities.profile.ProfileInfo;
import com.zenvitor.language.android.entities.profile.ProfileSession;
import com.zenvitor.language.android.entities.profile.ProfileUpdate;
import com.zenvitor.language.android.help_classes.AppLogger;
import com.zenvitor.language.android.help_classes.DeviceUuid;
import com.zenvitor.language.android.help_classes.LanguageHelper;
import com.zenvitor.language.android.help_classes.LinkVariablesManager;
import com.zenvitor.language.android.help_classes.ProgramAccess;
import com.zenvitor.language.android.help_classes.cache.LoadMode;
import com.zenvitor.language.android.help_classes.cache.ResultGate;
import com.zenvitor.language.android.help_classes.endpoints.AppConfig;
import com.zenvitor.language.android.help_classes.endpoints.AppPreferences;
import com.zenvitor.language.android.rest.request.ClientInfoRequest;
import com.zenvitor.language.android.rest.response.SessionResponse;
import com.zenvitor.language.android.servers.ServerRegistry;
import com.zenvitor.language.android.servers.api_client.ApiException;
import com.zenvitor.language.android.servers.chat.ProfileFlags;
import com.zenvitor.language.android.servers.session.PushTokenManager;
import com.zenvitor.language.android.servers.web.notify.QueryOptions;

import java.util.List;

class OpenSessionTask extends SessionTask<SessionManager, SessionResult, Void> {

    OpenSessionTask(SessionManager holder) {
        super("open", holder);
    }

    @Override
    protected SessionResult process(Void v) throws ApiException {
        // Lowers the calling thread to background priority before the network call.
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);

        ProfileSession profile = getAccount();
        AppPreferences appPreferences = profile.getPreferences();
        ClientInfoRequest request = new ClientInfoRequest(profile.getApiContext());
        ProfileInfo info = profile.getProfileInfo();
        request.setUserId(info.getUserId());
        request.setAccessToken(appPreferences.getAuth().getAccessToken());
        request.setDeviceId(AppInfo.deviceInfo.getDeviceId());
        request.setOs(1);
        request.setDeviceType(AppInfo.deviceInfo.getDeviceType().value);
        request.setOsVersion(Build.VERSION.RELEASE);
        request.setScreenFactor(ProfileFlags.getMinVersion());
        request.setOrigin("");
        request.setAppVersion(AppInfo.ActivityHelper.getAppVersion());
        request.setMail(info.getEmail());
        request.setProtocol("1.16");
        request.setAppLanguage(LanguageHelper.resolveLanguage((ProfileContext) profile));
        request.setTimeZone(com.zenvitor.language.android.entities.profile.SessionManager.getServerState());
        request.setRevision(9);
        request.setHpDeviceId(DeviceUuid.getUuid());
        request.setNumServices(ProgramController.getVersionCode());
        request.setLastCommand(appPreferences.getLastCommand());

        // May trigger PushTokenManager's lazy token fetch.
        applySessionToken(request);
        // Returns the meta marker that was sent, or "" when the app version changed and no header
        // values were sent.
        String pushToken = applyChatToken(request);

        SessionResponse response = null;
        try {
            // Any execution failure is logged and reported as no network, including a result that
            // fails the SessionResponse cast.
            response = (SessionResponse) request.execute();
        } catch (Exception e) {
            AppLogger.logThrowable(e);
            throw ApiException.newNoNetwork();
        }

        // Treated as no network only when the response has no body, no error and no success flag;
        // any one of the three lets it through.
        if (response == null || !(response.hasBody() || response.withError() || response.isSuccessful()))
            throw ApiException.newNoNetwork();
        AppLogger.logDebugMessage(response.toString());

        // An error response throws its maintenance cause when one is attached, and otherwise
        // throws no network.
        if (response.withError()) {
            Maintenance mm = response.getMaintenance();
            if (mm != null) {
                throw ApiException.fromCause(mm);
            } else {
                throw ApiException.newNoNetwork();
            }
        }
        // A non-zero code is thrown with the server message, a retry-after taken from getTime, and
        // the session info; zero continues.
        int code = response.getErrorCode();
        if (code != 0)
            throw ApiException.of(code)
                    .setMessage(response.getErrorMessage())
                    .setRetryAfter(response.getTime())
                    .setSession(response.getSessionInfo());

        // Session state and the controller flag are reset only after the response has passed every
        // check above.
        getAccount().getSessionState().reset();
        ProgramAccess.getProgramController().setSessionFlag(false);

        // An exception from storeUser, storeSessionData or updateDialogs leaves process after the
        // reset above. storeSettings, storeChats, updateNotifications and updateProfileLevel log
        // their own errors and continue.
        storeUser(response);
        storeSettings(response);
        storeSessionData(response);
        String pushTokenNew = response.getPushToken();
        boolean forceUpdate = false;
        // A non-empty returned token replaces the sent marker, and forces a chat update when the
        // two differ. For example, sent "a" with "b" returned gives "b" and true, while ""
        // returned keeps "a" and false.
        if (!StringUtils.isEmpty(pushTokenNew)) {
            forceUpdate = !pushToken.equals(pushTokenNew);
            pushToken = pushTokenNew;
        }
        storeChats(response, forceUpdate);
        updateDialogs(response);
        updateNotifications(response);
        updateProfileLevel();

        // The response time is used both as session id here and as retry-after on errors.
        return new SessionResult()
                .setUserToken(response.getUserToken())
                .setPushToken(pushToken)
                .setState(response.getState())
                .setSessionId(response.getTime());
    }

    /**
     * Sends the cached push token, such as "G:..." or "J:...", as the platform field only when it
     * is non-empty.
     */
    private void applySessionToken(ClientInfoRequest request){
        String pushToken = PushTokenManager.getInstance().getToken();
        boolean validToken = !StringUtils.isEmpty(pushToken);
        if (validToken) {
            request.setPlatform(pushToken);
        }
    }

    private String applyChatToken(ClientInfoRequest request){
        String oldToken = "";
        ProfileSession profile = getAccount();
        ApiHeaders headers = profile.getPreferences().getApiHeaders();
        // When the app version changed, neither the stored token nor the meta marker is sent, and
        // "" is returned.
        boolean clearToken = headers.isAppVersionChanged(AppInfo.ActivityHelper.getAppVersion());
        if (!clearToken) {
            request.setToken(headers.getToken());
            oldToken = headers.getMetaMarker();
            request.setMm(oldToken);
        }
        return oldToken;
    }

    private void storeUser(SessionResponse response) {
        ProfileStorage.fetchProfile(response.getProfileData(), getAccount().getProgramController().getDataStore());
    }

    /**
     * Builds a bitmask of data to reload. A changed int revision adds 4, and a changed cat
     * revision adds 3. For example, both changed gives 7, only int gives 4, and neither skips the
     * load.
     */
    private void storeSettings(SessionResponse response) {
        int changeFlags = 0;
        if (AppConfig.getInstance().getCdnRevInt() != response.getCdnRevInt()) {
            changeFlags |= 4;
        }
        // Must be read before setCdnRevisions stores the response values, so the comparison below
        // sees the old cat revision.
        int cdnRevision = AppConfig.getInstance().getCdnRevCat();
        AppConfig.getInstance().setCdnRevisions(
                response.getCdnRevCat(),
                response.getCdnRevLang(),
                response.getCdnRevRes(),
                response.getCdnRevInt(),
                response.getCdnRevMisc());
        if (cdnRevision != response.getCdnRevCat())
            changeFlags |= 3;
        if (changeFlags > 0) {
            try {
                // Forces a remote reload of the flagged data; failures are logged and the open
                // continues.
                getAccount().getDataRepository().load(changeFlags, ResultGate.NONE, LoadMode.FORCE_REMOTE);
            } catch (Exception e) {
                AppLogger.logThrowable(e);
            }
        }
    }

    /**
     * Applies the server's chat list as an initial load; forceUpdate is true only when the meta
     * marker changed.
     */
    private void storeChats(SessionResponse response, boolean forceUpdate) {
        List<ChatEntry> chats = response.getPieces();
        try {
            getAccount().getWebFacade().getWeb().applyChanges(new QueryOptions()
                    .setItems(chats)
                    .setInitial(true)
                    .setForceUpdate(forceUpdate));
        } catch (Exception e) {
            AppLogger.logThrowable(e);
        }
    }

    /**
     * With commands present, they are processed and ensureMinVersion is passed as the callback.
     * With none, the dialog store is cleared and ensureMinVersion runs at once.
     */
    private void updateDialogs(SessionResponse response) {
        final ProfileSession profile = getAccount();
        final List items = response.getCommands();
        if (items != null && items.size() > 0)
            profile.getWebFacade()
                    .getFileWeb()
                    .processCommands(items, true, new Runnable() {
                        @Override
                        public void run() {
                            ProfileFlags.ensureMinVersion(profile.getProfileInfo());
                        }
                    });
        else {
            profile.getDialogStore().clear();
            ProfileFlags.ensureMinVersion(profile.getProfileInfo());
        }
    }

    private void updateProfileLevel() {
        try {
            final ProfileInfo profileInfo = getAccount().getProfileInfo();

            int level = com.zenvitor.language.android.entities.profile.SessionManager.getServerState();
            // getServerState is the device's time-zone offset in seconds. A new session record is
            // saved only when the profile's time zone differs from it and createSession returns one.
            if (profileInfo.getTimeZone() != level) {
                ProfileUpdate profileUpdate = com.zenvitor.language.android.entities.profile.SessionManager.createSession(profileInfo);
                if (profileUpdate != null) {
                    profileUpdate.setTimeZone(level);
                    com.zenvitor.language.android.entities.profile.SessionManager.saveSession(profileUpdate);
                }
            }
        } catch (Exception exc) {
            // Errors here are only logged, so the session result is still returned.
            AppLogger.logThrowable(exc);
        }
    }

    /**
     * Hands the response's link variables and a mirror URL from pickMirrorUrl(false) to the
     * provider's LinkVariablesManager; skipped when the provider returns null.
     */
    private void updateNotifications(SessionResponse response) {
        try {
            final LinkVariablesManager externalNames = ServerRegistry.getInstance().getProvider().getBe();
            if (externalNames != null) {
                ProgramController pc = getAccount().getProgramController();
                String myLink = getAccount().getEndpointConfig().pickMirrorUrl(false);
                externalNames.update(response.getLinkVariables(), myLink);
            }
        } catch (Exception exc) {
            AppLogger.logThrowable(exc);
        }
    }

    /**
     * Stores API settings and account config in preferences; exceptions here are not caught.
     */
    private void storeSessionData(SessionResponse response) {
        getAccount().getPreferences().setApiSettings(response.getApiSettings());
        getAccount().getPreferences().setAccountConfig(response.getAccountConfig());
    }
}
