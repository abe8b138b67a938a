/*
 * Static entry point for the current user's session. It keeps the logged-in user id in an atomic
 * reference and resolves profiles through the session controller reached via ProgramAccess,
 * falling back to the user id persisted in AppConfig when none is held. login must run before
 * hasToken is true or current can return that user without the fallback, and clearSession undoes
 * it only for a matching id. Network, upload and refresh work runs in AsyncTask instances on
 * background executors, and each result reaches its callback on the main thread. Most failures are
 * logged and turned into null or false instead of being thrown.
 */
package com.zenvitor.language.android.entities.profile;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Pair;

import com.zenvitor.android.common.http.response.ApiError;
import com.zenvitor.android.common.audio.ProgressCallback;
import com.zenvitor.android.common.help_classes.StringUtils;
import com.zenvitor.android.common.help_classes.config.ServerConfig;
import com.zenvitor.android.common.servers.central.download.FlaggedDownloadItem;
import com.zenvitor.language.android.R;
import com.zenvitor.language.android.authorize.AuthorizationData;
import com.zenvitor.language.android.authorize.AuthorizationState;
import com.zenvitor.language.android.core.ThumbnailSpec;
import com.zenvitor.language.android.data_access_layer.phrases.ResourceLoader;
import com.zenvitor.language.android.help_classes.AppLogger;
import com.zenvitor.language.android.help_classes.ImageProcessor;
import com.zenvitor.language.android.help_classes.ProgramAccess;
import com.zenvitor.language.android.help_classes.cache.DataScope;
import com.zenvitor.language.android.help_classes.endpoints.ApiEndpoints;
import com.zenvitor.language.android.help_classes.endpoints.AppConfig;
import com.zenvitor.language.android.help_classes.endpoints.AppPreferences;
import com.zenvitor.language.android.help_classes.endpoints.EndpointConfig;
import com.zenvitor.language.android.help_classes.files.PendingFile;
import com.zenvitor.language.android.rest.ExecutableRequest;
import com.zenvitor.language.android.rest.request.AttachPhoneRequest;
import com.zenvitor.language.android.rest.request.CredentialsRequest;
import com.zenvitor.language.android.rest.request.EmailMarkerRequest;
import com.zenvitor.language.android.rest.request.EmailRequest;
import com.zenvitor.language.android.rest.request.HashChangeRequest;
import com.zenvitor.language.android.rest.request.RevisionRequest2;
import com.zenvitor.language.android.rest.response.AttachPhoneResponse;
import com.zenvitor.language.android.rest.response.AuthResponse;
import com.zenvitor.language.android.rest.response.DialogErrorResponse;
import com.zenvitor.language.android.rest.response.ErrorCodeResponse;
import com.zenvitor.language.android.rest.response.LoginResponse;
import com.zenvitor.language.android.rest.response.ObjectResponse;
import com.zenvitor.language.android.servers.BackgroundExecutors;
import com.zenvitor.language.android.servers.RequestExecutor;
import com.zenvitor.language.android.servers.ServerEventBase;
import com.zenvitor.language.android.servers.ServerRegistry;
import com.zenvitor.language.android.servers.audio.AudioPlayerRegistry;
import com.zenvitor.language.android.servers.central.CentralCallback;
import com.zenvitor.language.android.servers.central.FileListCallback;
import com.zenvitor.language.android.servers.central.ReceivedListener;
import com.zenvitor.language.android.servers.central.cache.RemoteUploader;
import com.zenvitor.language.android.servers.central.cache.UserAvatarCache;
import com.zenvitor.language.android.servers.central.media.MediaRequest;
import com.zenvitor.language.android.servers.chat.conversations.ChatManager;
import com.zenvitor.language.android.servers.session.SessionController;
import com.zenvitor.language.android.servers.session.connection.SessionIdJson;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletionService;
import java.util.concurrent.ExecutorCompletionService;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicReference;

public class SessionManager {
    /**
     * Holds the id set by login, and is null before that or after clearSession. Being atomic lets
     * clearSession use compare-and-set, so an id stored in between by another thread is never
     * wiped by mistake.
     */
    private static final AtomicReference<String> currentUserId = new AtomicReference<String>();

    /**
     * Each call resolves the profile again through the session controller; only the user id is
     * kept here, not the profile object.
     */
    public static ProfileHolder current() {
        return loadCurrent();
    }

    private static ProfileHolder loadCurrent() {
        String sProfile = currentUserId.get();
        return loadSession(sProfile);
    }

    /**
     * Resolved on every call rather than stored, so these helpers always use whatever server API
     * the program controller exposes at that moment.
     */
    private static SessionController sessionService() {
        return ProgramAccess.getProgramController().getServerApi().getSessions();
    }

    private static RequestExecutor serverService() {
        return ProgramAccess.getProgramController().getServerApi().getRequests();
    }

    /**
     * Return fixed profile or find from persistent storage
     */
    private static ProfileHolder loadSession(String sUserId) {
        // A null or empty id falls back to the id persisted in AppConfig. If that is also empty,
        // no lookup happens and null is returned.
        if (StringUtils.isEmpty(sUserId))
            sUserId = AppConfig.getInstance().getUserId();
        ProfileHolder o = null;
        if (!StringUtils.isEmpty(sUserId))
            try {
                // A lookup that throws is logged and treated the same as a profile that does not
                // exist.
                o = sessionService().findProfile(sUserId);
            } catch (Exception e) {
                AppLogger.logThrowable(e);
            }
        // Finding any profile clears AppConfig's first-time flag, so even a read-only call such as
        // hasSession has this side effect.
        if (o != null)
            AppConfig.getInstance().setFirstTime(false);
        return o;
    }

    /**
     * Builds a fresh ProfileUpdate from the info's extras. Null input yields null, a ProfileUpdate
     * passed in is rejected with IllegalArgumentException instead of being wrapped again, and
     * construction errors are logged and return null.
     */
    public static ProfileUpdate createSession(ProfileInfo profileInfo) {
        if (profileInfo == null)
            return null;
        if (profileInfo instanceof ProfileUpdate)
            throw new IllegalArgumentException();
        try {
            return new ProfileUpdate(profileInfo.getExtras());
        } catch (Exception e) {
            AppLogger.logThrowable(e);
            return null;
        }
    }

    /**
     * Save or update current profile using updated data
     */
    public static void saveSession(ProfileUpdate item) {
        // Null updates and updates without changes are skipped, so the session controller is only
        // called when there is something to write.
        if (item == null || !item.hasChanges())
            return;
        try {
            sessionService().setCurrent(item);
        } catch (Exception e) {
            AppLogger.logThrowable(e);
        }
    }

    /**
     * Returns the session controller's isValid answer for the update, or false for null input or
     * when the call throws. refreshSession relies on this result to decide whether the new
     * endpoint configuration is applied.
     */
    static boolean deleteSession(ProfileUpdate update) {
        if (update == null)
            return false;
        boolean bDeleted = false;
        try {
            bDeleted = sessionService().isValid(update);
        } catch (Exception e) {
            AppLogger.logThrowable(e);
        }
        return bDeleted;
    }

    /**
     * context profile refresh
     */
    public static boolean updateSession(ProfileUpdate item) {
        // Uses the same guard as saveSession, but reports false for a skipped update. Otherwise it
        // returns the controller's isActive result, with false when that call throws.
        if (item == null || !item.hasChanges())
            return false;
        boolean bResult = false;
        try {
            bResult = sessionService().isActive(item);
        } catch (Exception e) {
            AppLogger.logThrowable(e);
        }
        return bResult;
    }

    public static boolean hasSession() {
        // Passes null on purpose, so the in-memory id is ignored and only the id stored in
        // AppConfig is checked.
        return loadSession(null) != null;
    }

    public static ProfileSession currentProfile() {
        // Uses the in-memory id first and AppConfig's as fallback, then unwraps the holder into
        // its session; no profile gives null.
        ProfileHolder o = loadCurrent();
        return o == null ? null : o.getProfileSession();
    }

    static ProfileWrapper2 login(ProfileSession2 profile) {
        // The wrapper is built first, then the id is published and chat and audio are initialised
        // for this profile. A null profile therefore fails at getUserId before the current id
        // changes.
        ProfileWrapper2 wrapper = new ProfileWrapper2(profile);

        currentUserId.set(profile.getUserId());
        ChatManager.init(profile);
        AudioPlayerRegistry.init(profile);
        return wrapper;
    }

    static void clearSession(String profile) {
        try {
            // The id is read once and reused by compareAndSet. Example: current id "a" and
            // clearSession("b") changes nothing, while clearSession("a") clears it unless another
            // thread stored a different id in between.
            final String sUserId = currentUserId.get();
            if (profile != null && profile.equals(sUserId)) {
                // The persisted AppConfig user id is blanked only after the in-memory id was
                // actually cleared by this call.
                if (currentUserId.compareAndSet(sUserId, null))
                    AppConfig.getInstance().setUserId("");
            }
        } catch (Exception e) {
            AppLogger.logThrowable(e);
        }
    }

    public static AuthorizationData loadAuthorization() {
        AuthorizationData auth = null;
        try {
            final AppConfig appConfig = AppConfig.getInstance();
            // Authorization is built only when both the last user id and the central endpoint are
            // stored; otherwise, or on any exception, null is returned.
            final String sUserId = appConfig.getLastUserId();
            final String sAPIterminal = appConfig.getCentralEndpoint();
            if (!TextUtils.isEmpty(sUserId) && !TextUtils.isEmpty(sAPIterminal)) {
                // The per-user preferences supply the stored auth info, while the endpoint string
                // is wrapped in a ServerConfig to build the API handler.
                final AppPreferences userConfig = ProfileHelper2.createSessionKey(sUserId);
                auth = new AuthorizationData(sUserId);
                auth.setHandler(ApiEndpoints.fromCenter(new ServerConfig(sAPIterminal)));
                auth.setListener(userConfig.getAuthInfo());
            }
        } catch (Exception e) {
            AppLogger.logThrowable(e);
        }
        return auth;
    }

    public static int getServerState() {
        return ProfileHelper2.getTimezoneOffset();
    }

    public static boolean hasToken() {
        // True only while login has set an id. Unlike hasSession, this does not consult the
        // AppConfig fallback.
        return isNotEmpty(currentUserId.get());
    }

    private static boolean isNotEmpty(String sToken) {
        return !StringUtils.isEmpty(sToken);
    }


    /**
     * Refreshes the session when the retry count is known and exceeds the limit
     */
    public static boolean shouldRetry(int nRetry, int nLimit) {
        // A count of -1 means the count is unknown and never triggers a refresh. Example: nRetry 3
        // with nLimit 3 returns false, and nRetry 4 with nLimit 3 calls refreshSession(null) and
        // returns its result.
        if (nRetry == -1 || nRetry <= nLimit)
            return false;
        return refreshSession(null);
    }

    public static boolean refreshSession(SessionIdJson oToken) {
        // With no current profile there is nothing to refresh, so no request is sent.
        ProfileSession session = currentProfile();
        if (session == null)
            return false;
        int revision = session.getPreferences().getServerVersion();
        boolean bResponse = false;
        try {
            // The request carries the session's app context and the server version stored in its
            // preferences.
            RevisionRequest2 request = new RevisionRequest2(session.getAppContext(), revision);
            // A supplied token's session id becomes the request's entity id; refreshSession(null)
            // sends the request without one.
            if (oToken != null)
                request.setEntityId(oToken.getSessionId());
            final AuthResponse fetchResult = (AuthResponse) request.execute();
            // A null or unsuccessful response leaves the result false; any exception during the
            // request is logged the same way.
            if (fetchResult != null && fetchResult.isSuccessful()) {
                final EndpointConfig endpointConfig = fetchResult.getEndpointData();
                final ProfileInfo userInfo = fetchResult.getUserProfile();
                // The response is applied only if it carries endpoint data and a profile whose
                // user id equals the current session's. A response for another user is ignored.
                if (endpointConfig != null && userInfo != null && userInfo.getUserId().equals(session.getUserId())) {
                    // The returned profile is wrapped by createSession and passed to
                    // deleteSession. Only when that reports true are the endpoints applied to the
                    // session and then to ServerRegistry, and the method returns the session's
                    // applyEndpointConfig answer.
                    if (SessionManager.deleteSession(SessionManager.createSession(userInfo))) {
                        bResponse = session.applyEndpointConfig(endpointConfig);
                        ServerRegistry.applyProfileEdit(endpointConfig);
                    }
                }
            }
        } catch (Exception e) {
            AppLogger.logThrowable(e);
        }
        return bResponse;
    }

    public static void resetSession() {
        try {
            sessionService().clear();
        } catch (Exception e) {
            AppLogger.logThrowable(e);
        }
    }

    /**
     * The callback gets the AuthResponse on the main thread, or null if stopping or sending threw.
     */
    public static void sendRequest(ExecutableRequest request, CentralCallback callback) {
        new AsyncTask<ExecutableRequest, Void, AuthResponse>() {
            @Override
            protected AuthResponse doInBackground(ExecutableRequest... params) {
                AuthResponse result;
                try {
                    // stop runs before sendRequest on the same pool thread, so the request goes
                    // out only after stopping has returned.
                    SessionManager.sessionService().stop();
                    result = SessionManager.sessionService().sendRequest(params[0]);
                } catch (Exception e) {
                    AppLogger.logThrowable(e);
                    result = null;
                }
                return result;
            }

            @Override
            protected void onPostExecute(AuthResponse result) {
                super.onPostExecute(result);
                if (callback != null)
                    callback.onProfileResponse(result);
            }
        }.executeOnExecutor(BackgroundExecutors.pool, request);
    }

    /**
     * Builds a bundle with error response -1 for the given user and saves it through saveProfile.
     */
    public static void submitText(String sProfile) {
        final ResultBundle resultBundle = new ResultBundle();
        resultBundle.setUser(sProfile);
        resultBundle.setErrorResponse(-1);
        saveProfile(resultBundle);
    }

    public static void saveProfile(ResultBundle resultBundle) {
        try {
            // clearSession runs first, so if this user is the current one both the in-memory and
            // persisted ids are dropped before the controller receives the bundle.
            clearSession(resultBundle.getUser());
            sessionService().setProfile(resultBundle);
        } catch (Exception e) {
            AppLogger.logThrowable(e);
        }
    }

    /**
     * Providing update for current profile
     */
    static ProfileSession matchProfile(ProfileInfo info) {
        // Returns the current session only when its user id equals the info's. Any other case
        // returns null and writes nothing.
        if (info == null)
            return null;
        ProfileSession profile = currentProfile();
        if (profile == null || !profile.getUserId().equals(info.getUserId()))
            return null;
        // Only the stored profile is updated (in place): the session's services keep running, as
        // saveProfile would start a second chat engine beside them.
        profile.getDataAccess().getDataAccess().getUserProfileForAccount(info);
        // After the stored profile, the registration kept in the session's preferences is also
        // overwritten with the same info.
        profile.getPreferences().setRegistration(info);
        return profile;
    }

    public static String getServerUrl() {
        return ProfileHelper2.getReversedUserId();
    }

    /**
     * Runs the hash change request on the pool. onGroupResponse receives the ObjectResponse only
     * if it is present and successful, and null otherwise or when the call threw.
     */
    public static void fetchUserInfo(HashChangeRequest request, CentralCallback callback) {
        new AsyncTask<HashChangeRequest, Void, ObjectResponse>() {
            @Override
            protected ObjectResponse doInBackground(HashChangeRequest... params) {
                ObjectResponse result;
                try {
                    result = (ObjectResponse) SessionManager.serverService().execute(params[0]);
                    if (result == null || !result.isSuccessful())
                        return null;
                } catch (Exception e) {
                    AppLogger.logThrowable(e);
                    return null;
                }
                return result;
            }

            @Override
            protected void onPostExecute(ObjectResponse result) {
                super.onPostExecute(result);
                if (callback != null)
                    callback.onGroupResponse(result);
            }
        }.executeOnExecutor(BackgroundExecutors.pool, request);
    }

    /**
     * Unlike the neighbouring fetch methods, any LoginResponse is passed on whether or not it
     * reports success. Only exceptions become null, and the result goes to onPhotoResponse.
     */
    public static void fetchProfile(CredentialsRequest request, CentralCallback callback) {
        new AsyncTask<CredentialsRequest, Void, LoginResponse>() {
            @Override
            protected LoginResponse doInBackground(CredentialsRequest... params) {
                try {
                    LoginResponse result = (LoginResponse) SessionManager.serverService().execute(params[0]);
                    return result;
                } catch (Exception e) {
                    AppLogger.logThrowable(e);
                    return null;
                }
            }

            @Override
            protected void onPostExecute(LoginResponse result) {
                super.onPostExecute(result);
                if (callback != null)
                    callback.onPhotoResponse(result);
            }
        }.executeOnExecutor(BackgroundExecutors.pool, request);
    }

    /**
     * onUserList receives a successful ErrorCodeResponse. An unsuccessful response or any
     * exception during execution yields null.
     */
    public static void fetchStatus(EmailRequest request, CentralCallback callback) {
        new AsyncTask<EmailRequest, Void, ErrorCodeResponse>() {
            @Override
            protected ErrorCodeResponse doInBackground(EmailRequest... params) {
                ErrorCodeResponse result;
                try {
                    result = (ErrorCodeResponse) SessionManager.serverService().execute(params[0]);
                    if (!result.isSuccessful())
                        return null;
                } catch (Exception e) {
                    AppLogger.logThrowable(e);
                    return null;
                }
                return result;
            }

            @Override
            protected void onPostExecute(ErrorCodeResponse result) {
                super.onPostExecute(result);
                if (callback != null)
                    callback.onUserList(result);
            }
        }.executeOnExecutor(BackgroundExecutors.pool, request);
    }

    /**
     * Same pattern as fetchStatus: a successful DialogErrorResponse goes to onServerInfo, and
     * anything else arrives as null.
     */
    public static void fetchContacts(EmailMarkerRequest request, CentralCallback callback) {
        new AsyncTask<EmailMarkerRequest, Void, DialogErrorResponse>() {
            @Override
            protected DialogErrorResponse doInBackground(EmailMarkerRequest... params) {
                DialogErrorResponse result;
                try {
                    result = (DialogErrorResponse) SessionManager.serverService().execute(params[0]);
                    if (!result.isSuccessful())
                        return null;
                } catch (Exception e) {
                    AppLogger.logThrowable(e);
                    return null;
                }
                return result;
            }

            @Override
            protected void onPostExecute(DialogErrorResponse result) {
                super.onPostExecute(result);
                if (callback != null)
                    callback.onServerInfo(result);
            }
        }.executeOnExecutor(BackgroundExecutors.pool, request);
    }

    /**
     * For image types 1 and 2 it marks the state enabled, refreshes the stored profile via
     * matchProfile, and downloads the new image before broadcasting the change. Any other type
     * returns at once with no error and the enabled flag left unset.
     */
    public static void uploadProfileImage(ProfileInfo profile, CentralCallback callback) {
        new AsyncTask<ProfileInfo, Void, AuthorizationState>() {
            @Override
            protected AuthorizationState doInBackground(ProfileInfo... params) {
                AuthorizationState state = new AuthorizationState();
                // The state starts with no error. Only an exception outside the download block
                // replaces it with the generic support message.
                state.setListener(ApiError.NO_ERROR);
                try {
                    final ProfileInfo info = params[0];
                    if (info.getImageType() != 1 && info.getImageType() != 2)
                        return state;
                    // When the info's user is the current one, matchProfile also writes the info
                    // into the stored profile and registration.
                    ProfileSession session = SessionManager.matchProfile(info);
                    state.setEnabled(true);
                    final String sFilePath = info.getImagePath();
                    // With no image path nothing is downloaded or broadcast. Failures inside this
                    // block are logged and do not change the returned state.
                    if (!TextUtils.isEmpty(sFilePath)) {
                        try {
                            FlaggedDownloadItem item = new FlaggedDownloadItem(session.getDataScopeLookup().getRemoteUrl(sFilePath));
                            // The current profile's avatar cache is emptied before the download
                            // starts.
                            com.zenvitor.language.android.help_classes.StoragePaths.deleteContents(SessionManager.currentProfile().getProfilePaths().getAvatarCache());
                            ResourceLoader.downloadIfMissing(item);
                            final Bundle bundle = new Bundle();
                            // Receivers of the ActionProfileImage local broadcast find the user id
                            // in the Tag extra.
                            bundle.putString("Tag", info.getUserId());
                            Intent i = new Intent().setAction("ActionProfileImage").putExtras(bundle);
                            LocalBroadcastManager.getInstance(ProgramAccess.getContext()).sendBroadcast(i);
                        } catch (Exception e) {
                            AppLogger.logThrowable(e);
                        }
                    }
                } catch (Exception e) {
                    AppLogger.logThrowable(e);
                    state.setListener(ApiError.create(-1, ProgramAccess.getString(R.string.oops_something_broke_contact_support)));
                }
                return state;
            }

            @Override
            protected void onPostExecute(AuthorizationState result) {
                super.onPostExecute(result);
                if (callback != null)
                    callback.onAuthorize(result);
            }
        }.executeOnExecutor(BackgroundExecutors.pool, profile);
    }

    public static void loadUserMedia(PendingFile item, ServerEventBase callback, ProgressCallback listener, ProfileSession session) {
        // Any path already on the item is replaced with "usermedia" before the upload task runs
        // with type 0.
        item.setPath("usermedia");
        runMediaTask(item, callback, listener, session, 0);
    }

    public static boolean checkMedia(PendingFile item, ProfileSession session) {
        // Runs on the caller's thread with check type 3, and is true only when the uploader
        // returns a complete file.
        return runMediaCheck(item, session, 3);
    }

    public static void refreshProfile() {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                // Runs on the database executor instead of the shared pool. With no current
                // profile it does nothing.
                final ProfileSession profile = SessionManager.currentProfile();
                if (profile == null)
                    return null;
                profile.getProfileListeners().refresh(profile.getUserId());
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                super.onPostExecute(result);
            }
        }.executeOnExecutor(BackgroundExecutors.getDbExecutor());
    }

    private static boolean runMediaCheck(PendingFile item, ProfileSession session, int nCheckType) {
        PendingFile result = new RemoteUploader(item, item.getPath()).
                startUploadWithListener(null, session, nCheckType);
        // A null result from the uploader counts as incomplete.
        return result != null && result.isComplete();
    }

    private static void runMediaTask(PendingFile item, final ServerEventBase callback, final ProgressCallback listener, final ProfileSession session, final int nType) {
        new AsyncTask<PendingFile, Void, PendingFile>() {
            @Override
            protected PendingFile doInBackground(PendingFile... params) {
                PendingFile i = params[0];
                return new RemoteUploader(i, i.getPath()).startUploadWithListener(listener, session, nType);
            }

            @Override
            protected void onPostExecute(PendingFile result) {
                super.onPostExecute(result);
                // A non-null upload result goes to onEvent. A null one triggers onTick instead, so
                // the callback always hears back once.
                if (callback != null)
                    if (result != null)
                        callback.onEvent(result);
                    else
                        callback.onTick();
            }
        }.executeOnExecutor(BackgroundExecutors.pool, item);
    }

    public static void processFiles(List<File> files, FileListCallback listener, final ProfileSession session) {
        new AsyncTask<List<File>, Void, List<Pair<File, String>>>() {
            @Override
            protected List<Pair<File, String>> doInBackground(List<File>[] input) {
                final List<File> images = input[0];
                // Each image is processed into the session's images folder using the avatar
                // thumbnail spec. Images for which processing returns null are dropped without
                // notice.
                final ThumbnailSpec imageSpec = ServerRegistry.getProvider().getBeTopics().getAvatarImage();
                final File destFolder = session.getStorage().getImagesFolder();
                List<ImageProcessor.ProcessedImage> processedImages = new ArrayList<ImageProcessor.ProcessedImage>();
                for (File image : images) {
                    ImageProcessor.ProcessedImage o = ImageProcessor.process(image, null, destFolder, imageSpec);
                    if (o != null)
                        processedImages.add(o);
                }
                List<Pair<File, String>> result = new ArrayList<Pair<File, String>>();
                // With nothing processed, an empty list returns before any pool is made, which
                // also avoids the IllegalArgumentException that newFixedThreadPool(0) throws.
                if (processedImages.size() == 0)
                    return result;
                // One thread per image, so all uploads run at once; for 5 images the pool has 5
                // threads.
                ExecutorService es = Executors.newFixedThreadPool(processedImages.size());
                CompletionService<FilePair> ecs = new ExecutorCompletionService<FilePair>(es);
                List<Future<FilePair>> futures = new ArrayList<Future<FilePair>>(processedImages.size());
                for (ImageProcessor.ProcessedImage image : processedImages) {
                    futures.add(ecs.submit(new AvatarUploadTask<FilePair>(session, new FilePair(image.getFile(), image.getThumb()))));
                }
                // shutdown only refuses new tasks; the uploads already submitted still run to
                // completion before the threads end.
                es.shutdown();
                // Futures are read in submission order, so results keep the processed-image order.
                // A failed upload is logged and left out, and an upload that returned no file
                // yields a pair whose string is null.
                for (Future<FilePair> f : futures) {
                    try {
                        FilePair o = f.get();
                        result.add(new Pair<File, String>(o.getSource(), o.getResult()));
                    } catch (Exception e) {
                        AppLogger.logThrowable(e);
                    }
                }
                return result;
            }

            @Override
            protected void onPostExecute(List<Pair<File, String>> result) {
                super.onPostExecute(result);
                if (listener != null || result == null)
                    listener.onFilesReady(result);
            }
        }.executeOnExecutor(BackgroundExecutors.pool, files);
    }

    /**
     * Processes one image with the user token into the images folder, then uploads it as file type
     * 1 in mode 2. The callback gets a path under useravatars only when the upload completes, and
     * null otherwise.
     */
    public static void uploadAvatar(File image, final String userToken, final ReceivedListener callback, final ProfileSession session) {
        new AsyncTask<File, Void, String>() {
            @Override
            protected String doInBackground(File[] input) {
                final File srcImage = input[0];
                final ImageProcessor.ProcessedImage image = ImageProcessor.process(srcImage, userToken
                        , session.getStorage().getImagesFolder(), ServerRegistry.getProvider().getBeTopics().getAvatarImage());
                if (image == null)
                    return null;
                PendingFile file = null;
                // The name comes from the processed file, so the returned path ends with the same
                // name that was uploaded.
                final String sAvatar_oId = image.getFile().getName();
                try {
                    MediaRequest data = new MediaRequest().setFullUrl(image.getFile().getAbsolutePath())
                            .setThumbUrl(image.getThumb() == null ? "" : image.getThumb().getAbsolutePath())
                            .setName(sAvatar_oId).setFileType(Integer.valueOf(1));
                    UserAvatarCache cache = new UserAvatarCache(data);
                    file = cache.startUpload(session, 2);
                } catch (Exception e) {
                    AppLogger.logErrorOf(e);
                }
                // Example: a processed file named a.jpg on a system with "/" as separator gives
                // "/useravatars/a.jpg".
                return file != null && file.isComplete() ? File.separator + "useravatars" + File.separator + sAvatar_oId : null;
            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                if (callback != null)
                    callback.onReceived(s);
            }
        }.executeOnExecutor(BackgroundExecutors.pool, image);
    }

    public static void fetchDetails(ProfileSession session, AttachPhoneRequest request, CentralCallback callback) {
        // Reuses AttachPhoneTask's background work and only adds delivery of its response to
        // onDataResponse on the main thread.
        new AttachPhoneTask(session) {
            @Override
            protected void onPostExecute(AttachPhoneResponse result) {
                super.onPostExecute(result);
                if (callback != null)
                    callback.onDataResponse(result);
            }
        }.executeOnExecutor(BackgroundExecutors.pool, new AttachPhoneRequest[]{request});
    }

    public static DataScope getProfileSettings() {
        ProfileSession sesson = currentProfile();
        // Without a current profile the global ServerRegistry cache is returned instead of a
        // per-profile data scope.
        return sesson == null ? ServerRegistry.getCache() : sesson.getDataScopeLookup();
    }

    public static ProfileContext getProfileById(final String sProfileId) {
        ProfileSession session = currentProfile();
        ProfileContext profile = session;
        // A current session with the same id is returned directly. Otherwise a new
        // ProfileContextImpl is created only for the last stored user id, and any other id gives
        // null.
        if (profile == null || !session.getUserId().equals(sProfileId)) {
            String sGuestId = AppConfig.getInstance().getLastUserId();
            if (sProfileId.equals(sGuestId))
                profile = new ProfileContextImpl(sProfileId);
            else
                profile = null;
        }
        return profile;
    }

    /**
     * Uploads one processed image with its thumbnail as file type 1 in mode 2 on a pool thread. It
     * records a path under useravatars built from the uploaded file's source name, and returns the
     * same FilePair so the caller reads the source and the result together.
     */
    private static class AvatarUploadTask<T extends FilePair> implements Callable<T> {
        private final T image;
        private final ProfileSession session;

        AvatarUploadTask(final ProfileSession session, T item) {
            this.image = item;
            this.session = session;
        }

        @Override
        public T call() throws Exception {
            final File srcImage = image.getSource();
            final File destImage = image.getDestination();
            MediaRequest data = new MediaRequest().setFullUrl(srcImage.getAbsolutePath())
                    .setThumbUrl(destImage == null ? "" : destImage.getAbsolutePath())
                    .setName(srcImage.getName()).setFileType(Integer.valueOf(1));
            UserAvatarCache cache = new UserAvatarCache(data);
            PendingFile file = cache.startUpload(session, 2);
            // When the upload gives no file, result stays null but the pair is still returned and
            // added to the list.
            if (file != null) {
                final String sPath = File.separator + "useravatars" + File.separator + file.getSourceName();
                image.setResult(sPath);
            }
            return image;
        }
    }

    /**
     * Pairs a processed image with its thumbnail. result is written by AvatarUploadTask on a pool
     * thread and read after Future.get, which makes that write visible to the reading thread.
     */
    private static class FilePair {
        private final File source;
        private final File destination;
        private String result;

        FilePair(File source, File destination) {
            this.source = source;
            this.destination = destination;
        }

        public File getDestination() {
            return destination;
        }

        public File getSource() {
            return source;
        }

        public void setResult(String result) {
            this.result = result;
        }

        public String getResult() {
            return result;
        }
    }
}
