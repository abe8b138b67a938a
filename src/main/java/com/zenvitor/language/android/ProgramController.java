/*
 * Sets up the app at process start, then acts as a shared hub for activities. It holds the current
 * activity, audio focus, permissions, the offline guard and a lazily built data store. onCreate
 * runs in a fixed order: crash logging, ProgramAccess, AppConfig and LocaleHelper first, then
 * logging, callbacks, servers, SDKs, broadcast handlers, the connectivity receiver and the image
 * loader, and finally the data store cache load. Many public methods are aliases: several getters
 * return the same field, and every offline check delegates to OfflineGuard through isBlocked.
 */
package com.zenvitor.language.android;

import android.app.Activity;
import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.support.multidex.MultiDexApplication;
import android.support.v4.content.LocalBroadcastManager;

import cn.jpush.android.api.JPushInterface;

import com.crashlytics.android.Crashlytics;
import com.zenvitor.android.common.audio.AudioFocusManager;
import com.zenvitor.android.common.help_classes.ReceiverConnectivity;
import com.zenvitor.android.common.help_classes.permissions.PermissionManager;
import com.zenvitor.android.common.json.model.MessageItem;
import com.zenvitor.language.android.agora.AgoraEngineWrapper;
import com.zenvitor.language.android.data_access_layer.data.AppExecutors;
import com.zenvitor.language.android.data_access_layer.data.repository.DataStore;
import com.zenvitor.language.android.data_access_layer.data.repository.DataStoreProvider;
import com.zenvitor.language.android.entities.profile.ProfileSession;
import com.zenvitor.language.android.entities.profile.SessionManager;
import com.zenvitor.language.android.help_classes.AppLogger;
import com.zenvitor.language.android.help_classes.CrashLogger;
import com.zenvitor.language.android.help_classes.ImageLoaderHelper;
import com.zenvitor.language.android.help_classes.OTFMessageHandler;
import com.zenvitor.language.android.help_classes.OfflineGuard;
import com.zenvitor.language.android.help_classes.ProgramAccess;
import com.zenvitor.language.android.help_classes.ServerSpeedTester;
import com.zenvitor.language.android.help_classes.StoragePaths;
import com.zenvitor.language.android.help_classes.VersionInfoHandler;
import com.zenvitor.language.android.help_classes.endpoints.AppConfig;
import com.zenvitor.language.android.help_classes.smiles.Smile;
import com.zenvitor.language.android.help_classes.smiles.SmileyRegistry;
import com.zenvitor.language.android.servers.BackgroundExecutors;
import com.zenvitor.language.android.servers.ServerHub;
import com.zenvitor.language.android.servers.ServerRegistry;

import io.fabric.sdk.android.Fabric;

import java.util.LinkedHashMap;
import java.util.Map;

import vc908.stickerfactory.EmojiSettingsBuilder;
import vc908.stickerfactory.StickersManager;

public class ProgramController extends MultiDexApplication {

	/**
	 * A single instance, registered in onCreate for both activity lifecycle and component (memory)
	 * callbacks.
	 */
	private static ActivityMemoryCallbacks lifecycleCallbacks = new ActivityMemoryCallbacks();
	/**
	 * Public, static and mutable; it is not written in this class.
	 */
	public static Map<ServerSpeedTester.TestType, ServerSpeedTester.TestResult> sharedTypeMap;
	private boolean active;
	/**
	 * Null until onCreate; both audio focus getters return it.
	 */
	private AudioFocusManager imageLoader;
	/**
	 * volatile, so a value set on one thread is seen by readers on others. It changes only through
	 * setCurrentActivity, so the getters return null until a caller sets it.
	 */
	private volatile Activity currentActivity = null;
	/**
	 * Built in onCreate and shared by the three permission getters.
	 */
	private PermissionManager appServices;
	/**
	 * Created with the instance, so the offline checks work even before onCreate.
	 */
	private OfflineGuard sessionState = new OfflineGuard();
	private AgoraEngineWrapper agoraClient;
	/**
	 * Built on first use by getDataAccess.
	 */
	private DataStore dataAccess;

	/**
	 * Default shown until something assigns it; this class never does.
	 */
	public static String versionName = "Unknown";

	public ServerHub getServerApi() {
		return ServerRegistry.getInstance();
	}

	public AudioFocusManager getAudioFocusManager() {
		return imageLoader;
	}

	public AudioFocusManager getAudioFocus() {
		return imageLoader;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public PermissionManager getAppServices() {
		return appServices;
	}

	public PermissionManager getPermissionHelper() {
		return appServices;
	}

	public PermissionManager getPermissions() {
		return appServices;
	}

	@Override
	public void onCreate() {
		super.onCreate();

		Context baseContext = getApplicationContext();
		// Installed first, so failures in the rest of startup are captured.
		CrashLogger.install(baseContext);
		ProgramAccess.init(baseContext);
		AppConfig.init(baseContext);
		// Must follow AppConfig.init, because it passes AppConfig.getInstance() and reads the
		// stored language from it.
		LocaleHelper.init(baseContext, AppConfig.getInstance());
		AppLogger.initLogging(StoragePaths.getLogcatPath());

		// The same object is registered twice: once for activity events and once for memory trims.
		registerActivityLifecycleCallbacks(lifecycleCallbacks);
		registerComponentCallbacks(lifecycleCallbacks);
		ServerRegistry.init(baseContext);
		imageLoader = new AudioFocusManager(this);
		Fabric.with(this, new Crashlytics());
		JPushInterface.init(this);
		initStickers();

		LocalBroadcastManager receiver = LocalBroadcastManager.getInstance(this);
		// Both handlers listen on the in-process broadcast manager, so only broadcasts sent
		// through it reach them.
		OTFMessageHandler.INSTANCE.register(receiver);
		VersionInfoHandler.INSTANCE.register(receiver);

		appServices = new PermissionManager(this, new com.zenvitor.language.android.help_classes.permissions.PermissionMessages());

		// Registered on the application, so it stays registered for the life of the process; this
		// class never unregisters it.
		registerReceiver(ReceiverConnectivity.instance, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
		agoraClient = AgoraEngineWrapper.getInstance(this, "YOUR_AGORA_APP_ID");
		ImageLoaderHelper.initImageLoader(this);
		// This first call creates the store, then loads its cache.
		getDataAccess().loadCache();
	}

	/**
	 * The SDK is initialised on the calling thread; the emoji map is built on the background pool.
	 * The LinkedHashMap keeps registry order, and a repeated code keeps its first position but
	 * takes the last asset name.
	 */
	private void initStickers() {
		StickersManager.initialize("YOUR_STICKERS_API_KEY", this);
		BackgroundExecutors.pool.submit(new Runnable() {
			@Override
			public void run() {
				LinkedHashMap<String, String> codeMap = new LinkedHashMap<>();
				for (Smile smile : SmileyRegistry.INSTANCE.smileys)
					codeMap.put(smile.code, smile.assetName);

				EmojiSettingsBuilder emojiSettings = new EmojiSettingsBuilder()
						.setCustomEmojiMap(codeMap)
						.setResourceLocation(EmojiSettingsBuilder.EmojiResourceLocation.DRAWABLE);
				StickersManager.setEmojiSettingsBuilder(emojiSettings);
				// The custom content localisation is fixed to "en", whatever the app language.
				StickersManager.setCustomContentLocalization("en");
			}
		});
	}

	public Activity getCurrentActivity() {
		return currentActivity;
	}

	public Activity getActivity() {
		return currentActivity;
	}

	public Activity getTopActivity() {
		return currentActivity;
	}

	/**
	 * The foreground activity, the context dialogs are shown in.
	 */
	public Activity getContext() {
		return currentActivity;
	}

	/**
	 * The signed-in profile session, or null when nobody is signed in.
	 */
	public ProfileSession getActiveSession() {
		return SessionManager.currentProfile();
	}

	public void setCurrentActivity(Activity currentActivity) {
		this.currentActivity = currentActivity;
	}

	public void setSessionFlag(boolean value) {
		sessionState.setOffline(value);
	}

	/**
	 * Same result as the non-sensitive check, isBlocked(false).
	 */
	public boolean isSessionActive() {
		return isBlocked(false);
	}

	public boolean isBlocked(boolean isSensitive) {
		// Every offline alias below ends here, passing isSensitive on unchanged.
		return sessionState.checkOffline(isSensitive);
	}

	// Other names the callers use for the offline checks above: each shows the "not available
	// offline" toast when asked to and tells whether the app is offline.
	public boolean checkBlocked(boolean isSensitive) {
		return isBlocked(isSensitive);
	}

	public boolean checkLocked(boolean isSensitive) {
		return isBlocked(isSensitive);
	}

	public boolean checkRestricted(boolean isSensitive) {
		return isBlocked(isSensitive);
	}

	public boolean isActionBlocked(boolean isSensitive) {
		return isBlocked(isSensitive);
	}

	public boolean isBusy(boolean isSensitive) {
		return isBlocked(isSensitive);
	}

	public boolean isOffline(boolean isSensitive) {
		return isBlocked(isSensitive);
	}

	public boolean isPicturesAccepted(boolean isSensitive) {
		return isBlocked(isSensitive);
	}

	public boolean isUnavailable(boolean isSensitive) {
		return isBlocked(isSensitive);
	}

	/**
	 * Each no-argument alias from here down returns isSessionActive(), that is isBlocked(false).
	 */
	public boolean isOffline() {
		return isSessionActive();
	}

	public boolean isLocked() {
		return isSessionActive();
	}

	public boolean isOnline() {
		return isSessionActive();
	}

	public boolean isGuest() {
		return isSessionActive();
	}

	public boolean isAllowed(MessageItem message) {
		// The message check is delegated entirely to OfflineGuard.
		return sessionState.isAvailable(message);
	}

	/**
	 * Offline, a maintenance message (code -10/-11) is taken here instead of opening the
	 * maintenance screen (isAllowed).
	 */
	public boolean tryHandleMaintenance(MessageItem message) {
		return isAllowed(message);
	}

	public static int getVersionCode() {
		// A fixed constant; it is not read from the installed package.
		return 646;
	}

	public DataStore getDataStore() {
		return getDataAccess();
	}

	/**
	 * Built on the first call and reused after. It uses the application context, so the store
	 * holds no activity.
	 */
	public DataStore getDataAccess() {
		if (dataAccess == null) {
			dataAccess = new DataStore(new AppExecutors(), DataStoreProvider.getInstance(this.getApplicationContext()));
		}
		return dataAccess;
	}

	/**
	 * The lesson reminders' tracker, over the same store as getDataAccess.
	 */
	public com.zenvitor.language.android.servers.chat.lesson.LessonTracker getLessonTracker() {
		// Each call builds a new tracker, but every tracker shares the one DataStore.
		return new com.zenvitor.language.android.servers.chat.lesson.LessonTracker(getDataAccess());
	}
}
