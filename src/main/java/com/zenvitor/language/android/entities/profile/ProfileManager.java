/*
 * Keeps signed-in profiles in a static map and runs every load, login, update and teardown as a
 * task on one background thread, so they execute one at a time in submission order. loadProfile
 * and login build a ProfileSession2 from stored preferences, hand it to SessionManager.login and
 * cache the resulting wrapper. openProfile takes a wrapper out of the map, stops and releases its
 * session and restarts the splash screen. Most public methods block on awaitResult, which turns a
 * ProfileException from a task into an openProfile call. Profile edits change the cached
 * UserProfile and save it locally, and sendUpdate also pushes the change to the server.
 */
package com.zenvitor.language.android.entities.profile;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.zenvitor.android.common.authorize.NoMediaDirectory;
import com.zenvitor.android.common.help_classes.AppInfo;
import com.zenvitor.android.common.help_classes.StringUtils;
import com.zenvitor.chat.api_client.ApiHeaders;
import com.zenvitor.language.android.ProgramController;
import com.zenvitor.language.android.R;
import com.zenvitor.language.android.analytics2.Analytics;
import com.zenvitor.language.android.help_classes.AppLogger;
import com.zenvitor.language.android.help_classes.DeviceUuid;
import com.zenvitor.language.android.help_classes.ProgramAccess;
import com.zenvitor.language.android.help_classes.StoragePaths;
import com.zenvitor.language.android.help_classes.endpoints.AppConfig;
import com.zenvitor.language.android.help_classes.endpoints.AppPreferences;
import com.zenvitor.language.android.intents.ResetContentIntent;
import com.zenvitor.language.android.intents.SplashIntent;
import com.zenvitor.language.android.rest.request.InitRequest;
import com.zenvitor.language.android.rest.response.AuthResponse;
import com.zenvitor.language.android.rest.response.UserProfileResponse;
import com.zenvitor.language.android.ui.activities.ActivityAutomatedTests;

import java.util.ArrayList;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.json.JSONObject;

public class ProfileManager {
    /**
     * Static, so every ProfileManager instance sees the same entries. loadProfile keys entries by
     * the token it is given, and login keys them by the user id from the auth response. The two
     * must be the same string for a later loadProfile or openProfile to find the entry that login
     * created.
     */
    private final static ConcurrentHashMap<String, ProfileWrapper2> profileCache = new ConcurrentHashMap<String, ProfileWrapper2>();
    /**
     * One thread per instance, so tasks queued here never overlap. This is what lets each task
     * check the map and then put into it without another task of this instance slipping in
     * between.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();


    /**
     * Reads the map directly on the caller's thread, without queuing; returns null when the user
     * has no loaded profile.
     */
    public ProfileHolder getCached(String userToken) {
        return profileCache.get(userToken);
    }

    public ProfileHolder loadProfile(final String userToken) {
        // Fast path on the caller's thread. A miss still goes through the queue, where the task
        // checks the map again because an earlier queued task may have filled it in the meantime.
        ProfileHolder cached = getCached(userToken);
        if (cached != null)
            return cached;

        // task for executor
        Future<ProfileHolder> future = executor.submit(new Callable<ProfileHolder>() {
            @Override
            public ProfileHolder call() throws Exception {
                // ProfileException is rethrown so that future.get wraps it and awaitResult can
                // react to it; any other failure is logged and the task yields null.
                try {
                    ProfileWrapper2 pw = profileCache.get(userToken);
                    if (pw != null)
                        return pw;

                    // get config data
                    AppConfig appConfig = AppConfig.getInstance();

                    // check
                    if (StringUtils.isEmpty(userToken) || StringUtils.isEmpty(appConfig.getUserId()))
                        throw new ProfileException(userToken);

                    // load preferences
                    AppPreferences prefs = ProfileHelper2.createSessionKey(userToken);
                    // Stored auth must be usable and a session key must be present; otherwise the
                    // same ProfileException path as the empty-token check is taken.
                    if (!prefs.getAuth().isUsable() || StringUtils.isEmpty(prefs.getSessionKey()))
                        throw new ProfileException(userToken);


                    // create session and profile
                    ProfileSession2 session = new ProfileSession2(userToken, prefs);
                    // A session that cannot produce a current profile is rejected the same way
                    // rather than cached.
                    if (session.getCurrentProfile() == null)
                        throw new ProfileException(userToken);

                    // A null wrapper is returned but not cached, so the next loadProfile for this
                    // token runs the whole load again.
                    pw = SessionManager.login(session);
                    if (pw != null)
                        profileCache.put(userToken, pw);
                    return pw;
                } catch (Exception e) {
                    if (e instanceof ProfileException)
                        throw e;
                    AppLogger.logWarning(e);
                }
                return null;
            }
        });

        // Blocks the caller until the task finishes. It returns null on any failure, and on a
        // ProfileException it also triggers openProfile through awaitResult.
        return awaitResult(future);
    }

    /**
     * Runs on the executor and waits for the result. Previous sessions are torn down first, then
     * the new user's preferences, stored content, session and profile are set up. Config and login
     * data are written only if saveProfile returns a profile; otherwise the result is null and
     * nothing is cached.
     */
    public ProfileHolder login(final AuthResponse authResponse) {

        // task for executor
        Future<ProfileHolder> future = executor.submit(new Callable<ProfileHolder>() {
            @Override
            public ProfileHolder call() throws Exception {
                try {

                    // get config data
                    AppConfig appConfig = AppConfig.getInstance();

                    ProfileInfo profileInfo = authResponse.getUserProfile();
                    // This id drives everything after it: the preferences key, the content reset,
                    // the session, the config values and the cache key.
                    String userId = profileInfo.getUserId();

                    // clear caches
                    ProfileManager.this.clearCache();

                    // Analytics gets the profile before any local state changes, so it is set even
                    // if a later step fails.
                    Analytics.setUserProfile(profileInfo);

                    AppConfig.getInstance().setFirstLogin(true);

                    // load preferences
                    AppPreferences prefs = ProfileHelper2.createSessionKey(userId);
                    prefs.setEnvironment(authResponse.getEndpointData().toString());

                    // clean up user content on the device if the server version has grown
                    int oldVersion = prefs.getServerVersion();
                    // newVersion is the server revision from this response; the same value is
                    // passed to saveLogin below.
                    int newVersion = authResponse.getRevision();
                    // Runs before ProfileSession2 is created for this user, so any deleted folder
                    // and database are gone before the session is built.
                    resetLocalContent(userId, oldVersion, newVersion);

                    // create session
                    ProfileSession2 session = new ProfileSession2(userId, prefs);

                    // create profile and check that it was created
                    UserProfile profile = session.saveProfile(profileInfo);
                    // A null profile skips every config, preference and cache write below, and the
                    // task then returns null.
                    if (profile != null) {
                        //update config
                        appConfig.setCurrentUserId(userId);
                        appConfig.setLastUserId(userId);

                        //update prefs
                        prefs.setHeaders(authResponse.getApiHeaders());
                        // Headers from the auth response are set only around saveLogin and
                        // replaced with ApiHeaders.EMPTY on the next line, so they are in place
                        // just for this call.
                        prefs.saveLogin(authResponse.getAuthorization(), authResponse.getRevision(), profile, 0);
                        prefs.setHeaders(ApiHeaders.EMPTY);

                        //create profile wrapper
                        ProfileWrapper2 pw = SessionManager.login(session);
                        // As in loadProfile, a null wrapper is returned but not cached.
                        if (pw != null)
                            profileCache.put(userId, pw);
                        return pw;
                    }
                } catch (Exception ex) {
                    // Any exception, a ProfileException included, is only logged here. login
                    // therefore returns null and never reaches awaitResult's openProfile path.
                    AppLogger.logError(ex);
                }
                return null;
            }
        });

        return awaitResult(future);
    }

    /**
     * Deletes the user's local files and database when the server version has grown,
     * then tells the user about the reset.
     *
     * @param userToken
     * @param oldVersion
     * @param newVersion
     */
    private static void resetLocalContent(String userToken, int oldVersion, int newVersion) {
        try {

            // Resets only when the server revision grew past a known older one. Old 5 with new 7
            // resets; old 7 with new 7 or new 6 does not; old 0 never does, whatever the new
            // value.
            if(newVersion <= oldVersion || oldVersion == 0)
                return;

            // The folder and the database share this name built from the user token, so both
            // removals below target the same user's data.
            String dbName = ProfilePaths.buildFolderName(userToken, 4);
            // deleteQuietly does not throw when the path is missing or cannot be deleted, so a
            // user without local files passes through.
            org.apache.commons.io.FileUtils.deleteQuietly(new NoMediaDirectory(StoragePaths.getStorageDirectory(), dbName, false).getDirectory());

            ProgramController controller = ProgramAccess.getController();
            org.apache.commons.io.FileUtils.deleteQuietly(controller.getDatabasePath(dbName));
            // Without a current activity the content is still deleted, but no notice is shown.
            Activity activity = controller.getCurrentActivity();
            if (activity != null) {
                ResetContentIntent intent = new ResetContentIntent(ProgramAccess.getController());
                // Three parts joined by single spaces: the reset notice, the application name, and
                // the text saying that content will be reset now.
                String message = String.format("%s %s %s",
                        controller.getString(R.string.detected_server_reset),
                        AppInfo.Current.getName(),
                        controller.getString(R.string.app_will_reset_all_locally_content_now));
                intent.setMessage(message);
                activity.startActivityForResult(intent.getIntent(), 0);
            }
        } catch (Exception ex) {
            // Any failure is logged and swallowed, so login continues with the new session.
            AppLogger.logError(ex);
        }
    }

    /**
     * Queued and not awaited. It removes the user's wrapper from the map, updates the token state,
     * stops services unless the error response is 1, releases the session and then shows the
     * splash screen. When no wrapper is cached for that user, nothing happens at all, the splash
     * included.
     */
    public void openProfile(final Context context, final ResultBundle resultBundle, final boolean noSkip) {
        executor.submit(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                try {
                    String userToken = resultBundle.getUser();

                    // get from cache only
                    ProfileWrapper2 pw = profileCache.remove(userToken);

                    if (pw != null) {
                        ProfileSession2 session = pw.getSession();

                        // Negative codes leave the stored token state unchanged; 0 and above are
                        // written, so the 0 set by awaitResult is stored.
                        int authCode = resultBundle.getErrorResponse();
                        if (authCode >= 0)
                            session.getPreferences().setTokenState(authCode);

                        // Read before releaseResources so the splash intent still gets the session
                        // token.
                        String session_id = session.getPreferences().getSessionToken().getToken();

                        try {
                            // Error response 1 skips stopServices, so only resources are released.
                            // Any other value also stops the services, and each of the two steps
                            // is caught separately.
                            if (resultBundle.getErrorResponse() != 1) {
                                try {
                                    session.stopServices();
                                } catch (Exception ex) {
                                    AppLogger.logError(ex);
                                }
                            }

                            // save on close
                            session.releaseResources();
                        } catch (Exception ex) {
                            AppLogger.logError(ex);
                        }

                        // While automated tests run, the session is still torn down, but no splash
                        // screen is started.
                        if(!ActivityAutomatedTests.running.get()) {
                            SplashIntent splashIntent = new SplashIntent(context);
                            splashIntent.setToken(session_id);
                            splashIntent.setUserId(userToken);
                            splashIntent.setWhat(resultBundle.getWhat());
                            splashIntent.setErrorResponse(resultBundle.getErrorResponse());
                            splashIntent.setErrorResponse(resultBundle.getErrorResponse());
                            Intent intent = splashIntent.getIntent();

                            Activity activity = ProgramAccess.getController().getCurrentActivity();
                            // With a foreground activity, the splash clears the task stack and the
                            // old activity is finished. Without one, the splash starts from the
                            // given context only when noSkip is set. In that case
                            // FLAG_ACTIVITY_NEW_TASK is added, which Android requires when an
                            // activity is started from a non-activity context.
                            if (activity != null) {
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                activity.startActivity(intent);
                                activity.finish();
                            } else if (noSkip) {
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                context.startActivity(intent);
                            }
                        }
                    }
                } catch (Exception e) {
                    com.zenvitor.language.android.help_classes.AppLogger.logError(e);
                }
                return null;
            }
        });
    }

    /**
     * Called inside the login task, on the executor thread itself, so it runs directly rather than
     * queuing a task that would wait behind the one already running.
     */
    private void clearCache() {
        try {
            if (profileCache.isEmpty())
                return;

            // Iterates a snapshot of the values; a failing session is logged and the loop moves on
            // to the next one.
            for (ProfileWrapper2 pw : new ArrayList<ProfileWrapper2>(profileCache.values())) {
                if(pw != null) {
                    try {
                        ProfileSession2 session = pw.getSession();
                        // SessionManager's record for the user is cleared before services stop and
                        // resources are released.
                        SessionManager.clearSession(session.getUserId());

                        try {
                            session.stopServices();
                        } catch (Exception ex) {
                            AppLogger.logError(ex);
                        }

                        // save on close
                        session.releaseResources();
                    } catch (Exception ex) {
                        AppLogger.logError(ex);
                    }
                }
            }

            // The map is emptied only after every cached session has been handled.
            profileCache.clear();

        } catch (Exception ex){
            AppLogger.logError(ex);
        }
    }

    /**
     * Queues the update without waiting for it. A null update, or one without changes, is dropped
     * and nothing is queued.
     */
    public void submitProfileUpdate(ProfileUpdate profileUpdate) {
        if(profileUpdate == null)
            return;

        if(!profileUpdate.hasChanges())
            return;

        sendUpdate(profileUpdate);
    }

    /**
     * Same checks as submitProfileUpdate, but waits for the task. A task failure gives null from
     * awaitResult, which is reported as false.
     */
    public boolean updateProfile(ProfileUpdate profileUpdate) {
        if(profileUpdate == null)
            return false;

        if(!profileUpdate.hasChanges())
            return false;

        Boolean result = awaitResult(sendUpdate(profileUpdate));
        return result != null ? result : false;
    }

    /**
     * No hasChanges check here; the task decides after merging the update into the current
     * profile.
     */
    public boolean updateLocalProfile(final ProfileUpdate profileUpdate) {
        if(profileUpdate == null)
            return false;

        Boolean result = awaitResult(saveLocalUpdate(profileUpdate));
        return result != null ? result : false;
    }

    private Future<Boolean> saveLocalUpdate(final ProfileUpdate profileUpdate) {
        // task for executor
        return executor.submit(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                // get profile
                ProfileWrapper2 pw = profileCache.get(profileUpdate.getUserId());
                // Only a profile already in the map can be changed; a user that is not loaded
                // gives false.
                if (pw == null)
                    return false;

                UserProfile profile = pw.getCurrentProfile();

                // check
                if (!profile.getUserId().equals(profileUpdate.getUserId()))
                    return false;

                try {
                    // apply changes to current profile
                    ProfileUpdate currProfile = SessionManager.createSession(profile);
                    // The update's JSON is merged into a ProfileUpdate built from the current
                    // profile, and its sections are copied into the cached profile before the
                    // change check. The in-memory profile is therefore already modified when false
                    // is returned at that check.
                    currProfile.merge(profileUpdate.toJsonObject());
                    currProfile.copySectionsTo(profile);

                    // check new profile before to submit
                    if (!currProfile.hasChanges())
                        return false;

                    // save to database
                    pw.getSession().getDataAccess().getDataAccess().saveUserProfile(profile);

                } catch (Exception ex) {
                    // A failure in merging, copying or saving gives false.
                    AppLogger.logError(ex);
                    return false;
                }
                return true;
            }
        });
    }

    private Future<Boolean> sendUpdate(final ProfileUpdate profileUpdate) {
        // task for executor
        return executor.submit(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
               return submit();
            }

            public Boolean submit() {
                // get profile
                ProfileWrapper2 pw = profileCache.get(profileUpdate.getUserId());
                // Same guard as saveLocalUpdate: a user that is not loaded gives false without
                // contacting the server.
                if (pw == null)
                    return false;

                UserProfile profile = pw.getCurrentProfile();

                // check
                if (!profile.getUserId().equals(profileUpdate.getUserId()))
                    return false;

                // Keys are read before the device id is set. They are used at the end to decide
                // whether the broadcaster is told about passChanged.
                Set<String> entries = profileUpdate.getKeys();
                // Each send carries a device id from DeviceUuid.generate.
                profileUpdate.setDeviceId(DeviceUuid.generate());

                boolean result = false;
                ProfileSession2 session = pw.getSession();
                try {

                    // get JSON data for updating
                    JSONObject profileData = profileUpdate.toJsonObject();

                    // apply changes to current profile
                    profileUpdate.copySectionsTo(profile);

                    // save to database
                    ProfileDataAccess profileDataAccess = session.getDataAccess().getDataAccess();
                    // Saved locally before any remote attempt, so the database keeps the change
                    // even when every attempt fails and the result is false.
                    profileDataAccess.saveUserProfile(profile);

                    // update remote
                    UserProfileResponse profileResponse = null;

                    // number of attempts
                    for (int i = 3; i > 0 && profileResponse == null; i--) {
                        // Up to three attempts. The loop stops at the first non-null response, and
                        // an exception or a null response counts as a failed attempt.
                        try {

                            profileResponse = new InitRequest(session.getApiContext(), profileData).execute();

                        } catch(Exception ex){
                            AppLogger.logError(ex);
                        }
                    }
                    if (profileResponse != null) {

                        // get the complete profile
                        JSONObject jsonData = profileResponse.getUserProfile();
                        // A response without a profile object leaves the result false, even though
                        // the local save above succeeded.
                        if (jsonData != null) {

                            // bind to profile
                            ProfileUpdate.attachSections(UserProfile.fromJson(jsonData), profile);

                            // save to database; the stored registration state follows the server's
                            profileDataAccess.saveUserProfile(profile);
                            session.getPreferences().setRegistration(profile);
                            result = true;
                        }
                    }
                } catch (Exception ex) {
                    AppLogger.logError(ex);
                }

                if (result) {
                    // The password-change value goes to the broadcaster (1 announces the account
                    // update) only after a successful remote update that included that key.
                    if (entries.contains("passChanged")) {
                        session.getBroadcaster().onAction(profile.getPassChanged());
                    }
                }
                return result;
            }
        });
    }

    /**
     * force refresh
     */
    public void refreshCurrent() {
        // Queued and awaited. The current user's session has its resources released but stays in
        // the map, and its preferences get an empty config URL and config state 2.
        awaitResult(executor.submit(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                return refresh();
            }
            public Void refresh() throws Exception{
                // current user
                String currUserId = AppConfig.getInstance().getCurrentUserId();
                ProfileWrapper2 pw = profileCache.get(currUserId);
                if(pw != null)
                    pw.getSession().releaseResources();

                AppPreferences prefs = ProfileHelper2.createSessionKey(currUserId);
                prefs.setConfigUrl("");
                prefs.setConfigState(2);
                return null;
            }
        }));
    }

    /**
     * Must not be called from a task on this executor, because the single thread would wait on its
     * own queued task. Returns the task's value, or null on interruption or failure.
     */
    private <T> T awaitResult(Future<T> future) {
        try {
            return future.get();
        } catch (ExecutionException e){
            // A ProfileException from loadProfile's task is built with the user token. It leads to
            // openProfile for the user named by the exception's error message, with error response
            // 0 and noSkip true, so the session is stopped and the splash starts even without a
            // foreground activity.
            if(e.getCause() instanceof ProfileException){
                ProfileException profEx = (ProfileException)e.getCause();

                ResultBundle resultBundle = new ResultBundle();
                resultBundle.setUser(profEx.getErrorMessage());
                resultBundle.setErrorResponse(0);
                openProfile(ProgramAccess.getApplicationContext(), resultBundle, true);
            } else {
                AppLogger.logError(e);
            }
        } catch (Exception e) {
            AppLogger.logError(e);
        }
        return null;
    }
}
