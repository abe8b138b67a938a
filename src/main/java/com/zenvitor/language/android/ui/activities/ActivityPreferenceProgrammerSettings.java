/*
 * Developer settings screen that mirrors values held by AppConfig and its DeveloperSettings into
 * switch, list and text preferences, and writes the switches back on every pause. onCreate
 * inflates the XML, binds each preference by key in initPreferences and then loads current values
 * in updatePreferenceValues, which dereferences the bound fields. Buttons raise deliberate
 * crashes, clear stored config, copy device and push identifiers, and view or email log files and
 * copies of the profile databases. The endpoint list stores its choice at once through its change
 * listener; everything else is saved in savePreferences from onPause.
 */
package com.zenvitor.language.android.ui.activities;

import android.app.ActionBar;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceChangeListener;
import android.preference.Preference.OnPreferenceClickListener;
import android.util.Pair;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.Toast;

import com.zenvitor.android.common.help_classes.AppInfo;
import com.zenvitor.android.common.ui.dialogs.DialogHolder;
import com.zenvitor.android.common.ui.preferences.AdvancedListPreference;
import com.zenvitor.android.common.ui.preferences.AdvancedPreferenceButton;
import com.zenvitor.android.common.ui.preferences.AdvancedSwitchPreference;
import com.zenvitor.android.common.ui.preferences.AdvancedTextPreference;
import com.zenvitor.language.android.R;
import com.zenvitor.language.android.analytics2.Analytics;
import com.zenvitor.language.android.entities.profile.ProfileHolder;
import com.zenvitor.language.android.entities.profile.ProfilePaths;
import com.zenvitor.language.android.entities.profile.SessionManager;
import com.zenvitor.language.android.help_classes.AppLogger;
import com.zenvitor.language.android.help_classes.DeveloperSettings;
import com.zenvitor.language.android.help_classes.LanguageHelper;
import com.zenvitor.language.android.help_classes.ProgramAccess;
import com.zenvitor.language.android.help_classes.StoragePaths;
import com.zenvitor.language.android.help_classes.VersionInfoHandler;
import com.zenvitor.language.android.help_classes.endpoints.ApiVersions;
import com.zenvitor.language.android.help_classes.endpoints.AppConfig;
import com.zenvitor.language.android.help_classes.endpoints.AppPreferences;
import com.zenvitor.language.android.help_classes.endpoints.CentralServers;
import com.zenvitor.language.android.servers.session.PushTokenManager;

import org.apache.commons.io.FileUtils;

import java.io.File;
import java.util.ArrayList;

public class ActivityPreferenceProgrammerSettings extends ActivityPreferenceBase {
	/**
	 * Database names looked up in the profile's database directory by collectDataFiles. A name
	 * with no file there is skipped without any message.
	 */
	private final static String[] DB_FILE_NAMES = new String[]{"local.db", "payload_phrases.db", "cache.db", "downloads.db",
			"item.db", "last_searches.db", "master.db", "pieces.db", "vocab.db"};

	private AdvancedSwitchPreference developerModePreference;
	private AdvancedSwitchPreference autoEndpointModePreference;
	private AdvancedSwitchPreference removedAndIgnoreChatsPreference;
	private AdvancedSwitchPreference advancedModePreference;
	private AdvancedSwitchPreference secureConnectionPreference;
	private AdvancedSwitchPreference callFriendOfflinePreference;
	private AdvancedSwitchPreference advancedConnectionPreference;
	private AdvancedSwitchPreference standardPushNotificationPreference;
	private AdvancedSwitchPreference renderFormattingPreference;
	private AdvancedSwitchPreference repeatAudioPreference;
	private AdvancedSwitchPreference forceTranslationPreference;
	private AdvancedSwitchPreference ignoreCdgtPreference;
	private AdvancedSwitchPreference simulateVersionUnsupportedPreference;
	private AdvancedSwitchPreference simulateTranslateUnsupportedPreference;
	private AdvancedSwitchPreference simulateSendMediaUnsupportedPreference;
	private AdvancedSwitchPreference logHttpPreference;
	private AdvancedSwitchPreference devChatServersPreference;
	private AdvancedSwitchPreference disableTranslationCachePreference;
	private AdvancedSwitchPreference tpGuideLessPeriodPreference;
	private AdvancedSwitchPreference devLessonModePreference;
	private AdvancedSwitchPreference ignoreCdLessonPreference;
	private AdvancedPreferenceButton resetGameStateButton;
	private AdvancedPreferenceButton resetKeyChainsButton;
	private AdvancedPreferenceButton showLogsButton;
	private AdvancedPreferenceButton sendLogsButton;
	private AdvancedPreferenceButton sendDataButton;
	private AdvancedPreferenceButton generateExceptionButton;
	private AdvancedPreferenceButton generateOutOfMemoryButton;
	private AdvancedTextPreference lastTranslatorPreference;
	private AdvancedTextPreference deviceIdPreference;
	private AdvancedTextPreference pushTokenPreference;
	private AdvancedListPreference devEndpointPreference;
	private AdvancedListPreference chatServerVersionPreference;
	/**
	 * Shared listener for the endpoint list. It delegates to onEndpointChanged, whose true result
	 * lets the list accept and store the picked value.
	 */
	private OnPreferenceChangeListener preferenceChangeListener = (p, n) -> onEndpointChanged(p, n);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		addPreferencesFromResource(R.xml.activity_programmer_settings);
		// Horizontal padding is read from a dimension resource and applied to the parent of the
		// list view, leaving top and bottom at zero.
		int p = (int) ProgramAccess.getContext().getResources().getDimension(R.dimen.preference_settings_padding);
		((ViewGroup) findViewById(android.R.id.list).getParent()).setPadding(p, 0, p, 0);

		ActionBar actionBar = getActionBar();
		if (actionBar != null)
			actionBar.setDisplayHomeAsUpEnabled(true);

		// Order matters: updatePreferenceValues calls methods on the fields that initPreferences
		// assigns, so swapping these calls would throw NullPointerException.
		initPreferences();
		updatePreferenceValues();
	}

	@Override
	public boolean onMenuItemSelected(int id, MenuItem item) {
		boolean ret = true;
		// Only the action bar home arrow is handled. Finishing leads through onPause, which saves
		// the switch states. Returning false for any other item leaves it to the framework.
		switch (item.getItemId()) {
			case android.R.id.home:
				finish();
				break;
			default:
				ret = false;
				break;
		}
		return ret;
	}

	private void initPreferences() {
		// Each key must match one in the activity_programmer_settings XML. An unknown key makes
		// findPreference return null, and the first later call on that field throws.
		developerModePreference = (AdvancedSwitchPreference) findPreference("switchDeveloperMode");
		autoEndpointModePreference = (AdvancedSwitchPreference) findPreference("switchAutoEndpointMode");
		removedAndIgnoreChatsPreference = (AdvancedSwitchPreference) findPreference("switchRemovedAndIgnoreChats");
		advancedModePreference = (AdvancedSwitchPreference) findPreference("switchAdvancedMode");
		secureConnectionPreference = (AdvancedSwitchPreference) findPreference("switchSecureConnection");
		callFriendOfflinePreference = (AdvancedSwitchPreference) findPreference("switchCallFriendOffline");
		advancedConnectionPreference = (AdvancedSwitchPreference) findPreference("switchAdvancedConnection");
		standardPushNotificationPreference = (AdvancedSwitchPreference) findPreference("switchStandardPushNotification");
		renderFormattingPreference = (AdvancedSwitchPreference) findPreference("switchRenderFormatting");
		devChatServersPreference = (AdvancedSwitchPreference) findPreference("switchDevChatServers");
		devLessonModePreference = (AdvancedSwitchPreference) findPreference("switchDevLessonDevMode");
		logHttpPreference = (AdvancedSwitchPreference) findPreference("switchLogHTTP");
		forceTranslationPreference = (AdvancedSwitchPreference) findPreference("switchForceTranslation");
		ignoreCdgtPreference = (AdvancedSwitchPreference) findPreference("switchIgnoreCDGT");
		ignoreCdLessonPreference = (AdvancedSwitchPreference) findPreference("switchIgnoreCDLesson");
		resetKeyChainsButton = (AdvancedPreferenceButton) findPreference("btnResetKeyChains");
		showLogsButton = (AdvancedPreferenceButton) findPreference("btnShowLogs");
		sendLogsButton = (AdvancedPreferenceButton) findPreference("btnSendLogs");
		sendDataButton = (AdvancedPreferenceButton) findPreference("btnSendData");
		generateExceptionButton = (AdvancedPreferenceButton) findPreference("btnGenerateException");
		generateOutOfMemoryButton = (AdvancedPreferenceButton) findPreference("btnGenerateOutOfMemoryException");
		repeatAudioPreference = (AdvancedSwitchPreference) findPreference("switchRepeatAudio");
		deviceIdPreference = (AdvancedTextPreference) findPreference("txtDeviceId");
		pushTokenPreference = (AdvancedTextPreference) findPreference("txtPushToken");
		simulateVersionUnsupportedPreference = (AdvancedSwitchPreference) findPreference("switchSimulateVersionUnsupported");
		simulateSendMediaUnsupportedPreference = (AdvancedSwitchPreference) findPreference("switchSimulateSendMediaUnsupported");
		simulateTranslateUnsupportedPreference = (AdvancedSwitchPreference) findPreference("switchSimulateTranslateUnsupported");
		disableTranslationCachePreference = (AdvancedSwitchPreference) findPreference("switchDisableTranslationCache");
		tpGuideLessPeriodPreference = (AdvancedSwitchPreference) findPreference("switchTpGuideLessPeriod");
		resetGameStateButton = (AdvancedPreferenceButton) findPreference("btnResetGameState");
		lastTranslatorPreference = (AdvancedTextPreference) findPreference("txtLastTranslator");
		devEndpointPreference = (AdvancedListPreference) findPreference("switchDevEndpoint");
		// Entries are the visible host names, and entry values are the strings stored on
		// selection. savePreferences reads the stored value with Integer.parseInt, so each value
		// must be an integer string.
		devEndpointPreference.setEntries(CentralServers.getHostNames());
		devEndpointPreference.setEntryValues(CentralServers.getNames());
		chatServerVersionPreference = (AdvancedListPreference) findPreference("lbChatServerVersion");
		// The raw Pair carries the value strings in first and the display labels in second. The
		// values are later parsed as ints both in the change listener and in savePreferences.
		Pair options = ApiVersions.getVersionOptions();
		chatServerVersionPreference.setEntries((CharSequence[]) options.second);
		chatServerVersionPreference.setEntryValues((CharSequence[]) options.first);

		// resetGameState.
		resetGameStateButton.setOnPreferenceClickListener(new OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				return true;
			}
		});

		// Error generator.
		generateExceptionButton.setOnPreferenceClickListener(new OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				// currentTimeMillis is positive, so the remainder is 0 to 4 and the clock picks
				// one of five exception types. For example, a time whose last digit is 7 gives 2
				// and a NullPointerException.
				int type = (int) (System.currentTimeMillis() % 5);
				switch (type) {
					case 0:
						throw new RuntimeException("Generated exception");
					case 1:
						throw new IllegalStateException("Generated exception");
					case 2:
						throw new NullPointerException("Generated exception");
					case 3:
						throw new ArrayIndexOutOfBoundsException("Generated exception");
					case 4:
						throw new IllegalArgumentException("Generated exception");
				}
				return true;
			}
		});

		// Device Id Copy to clipboard
		deviceIdPreference.setOnPreferenceClickListener(new OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				// Copies the summary that updatePreferenceValues set, which is the device id
				// string.
				ProgramAccess.copyToClipboard((String) deviceIdPreference.getSummary());
				Toast.makeText(ProgramAccess.getContext(), "Device Id => " + "Copied to clipboard.", Toast.LENGTH_SHORT).show();
				return true;
			}
		});

		// Push Token copy to clipboard
		pushTokenPreference.setOnPreferenceClickListener(new OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				// The summary holds the push token, or an empty string when getSessionId caught an
				// exception while reading it.
				ProgramAccess.copyToClipboard((String) pushTokenPreference.getSummary());
				Toast.makeText(ProgramAccess.getContext(), "Push Token => " + "Copied to clipboard.", Toast.LENGTH_SHORT).show();
				return true;
			}
		});

		// Generate OutOfMemory Exception.
		generateOutOfMemoryButton.setOnPreferenceClickListener(new OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				int iMAX = Integer.MAX_VALUE;
				// Java allocates multi-dimensional arrays eagerly, so this requests
				// Integer.MAX_VALUE inner arrays of Integer.MAX_VALUE longs each. That exceeds any
				// VM limit and throws OutOfMemoryError before the assignment below runs.
				long[][] failBigArray = new long[iMAX][iMAX];
				failBigArray[0][0] = 1;
				return true;
			}
		});

		// Reset KeyChain.
		resetKeyChainsButton.setOnPreferenceClickListener(new OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				final AppConfig config = AppConfig.getInstance();
				// The follow-up call and the confirmation toast happen only when clearStorage
				// returns true; on false nothing is shown.
				if (config.clearStorage()) {
					config.applyPhoneUtil();
					Toast.makeText(ProgramAccess.getContext(), "Ban count was dropped", Toast.LENGTH_SHORT).show();
				}
				return true;
			}
		});

		// Show Logs
		showLogsButton.setOnPreferenceClickListener(new OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				showLogFiles();
				return true;
			}
		});

		// Send Logs
		sendLogsButton.setOnPreferenceClickListener(new OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				sendLogsByEmail();
				return true;
			}
		});

		// Send Data db files.
		sendDataButton.setOnPreferenceClickListener(new OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				sendDataByEmail();
				return true;
			}
		});
	}

	 private String getSessionId() {
        // Starts as an empty string so that a failed token lookup leaves a blank summary instead
        // of letting the exception escape onCreate. The exception is logged.
        String sessionId ="";
        try {
            sessionId = PushTokenManager.getInstance().getToken();
        } catch (Exception ex) {
            AppLogger.logThrowable(ex);
        }
        return sessionId;
    }

	private void updatePreferenceValues() {
		DeveloperSettings lsSettings = AppConfig.getInstance().getLocalSettings();
		String lsTransName = "";
		// A stored last translator of 0 is shown as the Google translator; every other value is
		// labelled as the chat server translator.
		if (lsSettings.getLastTrans() == 0) {
			lsTransName = "Google translator";
		} else {
			lsTransName = "Chat Server translator";
		}
		lastTranslatorPreference.setSummary(lsTransName);
		deviceIdPreference.setSummary(AppInfo.DeviceInfo.getDeviceId());
		pushTokenPreference.setSummary(getSessionId());

		// Each switch is set from its stored flag here, and savePreferences writes the switches
		// back in the same way when the screen pauses.
		DeveloperSettings settings = AppConfig.getInstance().getLocalSettings();
		devChatServersPreference.setChecked(settings.isDevChatServer());
		developerModePreference.setChecked(settings.isDeveloperMode());
		autoEndpointModePreference.setChecked(settings.isAutoEndpointEnabled());
		advancedModePreference.setChecked(settings.isAdvancedMode());
		standardPushNotificationPreference.setChecked(settings.isStandardNotification());
		advancedConnectionPreference.setChecked(settings.isAdvancedConnection());
		renderFormattingPreference.setChecked(settings.isRenderFormatting());
		repeatAudioPreference.setChecked(settings.isRepeatAudioToVoiceCell());
		removedAndIgnoreChatsPreference.setChecked(settings.isSeeAllChats());
		simulateVersionUnsupportedPreference.setChecked(settings.isSimVerUnsupported());
		simulateTranslateUnsupportedPreference.setChecked(settings.isSimTransUnsupported());
		simulateSendMediaUnsupportedPreference.setChecked(settings.isSimSndMedUnsupported());
		callFriendOfflinePreference.setChecked(settings.isCallFriendOffline());
		forceTranslationPreference.setChecked(settings.isSimulateGoogleBroken());
		ignoreCdgtPreference.setChecked(settings.isIcEnabled());
		devLessonModePreference.setChecked(settings.isLocalDev());
		logHttpPreference.setChecked(settings.isLoggingEnabled());
		// These three switches are backed by AppConfig itself rather than by DeveloperSettings,
		// and savePreferences writes them back through the matching AppConfig setters.
		secureConnectionPreference.setChecked(AppConfig.getInstance().isSecureConnection());
		disableTranslationCachePreference.setChecked(AppConfig.getInstance().isDisTranscCh());
		tpGuideLessPeriodPreference.setChecked(AppConfig.getInstance().isTpGuideLessPeriod());
		ignoreCdLessonPreference.setChecked(settings.isDlcDownloaded());

		int sDevEndpoint = settings.getDevEndpoint();
		// setValueIndex takes a list position, so the stored endpoint id is first mapped to its
		// position with indexOfId.
		devEndpointPreference.setValueIndex(CentralServers.indexOfId(sDevEndpoint));
		devEndpointPreference.setSummary(CentralServers.getName(sDevEndpoint));
		// Picking an endpoint stores it at once through onEndpointChanged, and savePreferences
		// writes the same value again on pause.
		devEndpointPreference.setOnPreferenceChangeListener(preferenceChangeListener);

		int chatServerVersion = settings.getChatVer();
		// The stored version number is used directly as the list position, so versions must match
		// positions in the option arrays. For example, version 2 selects the third entry.
		chatServerVersionPreference.setValueIndex(chatServerVersion);
		chatServerVersionPreference.setSummary(com.zenvitor.language.android.help_classes.endpoints.ApiVersions.getVersionName(chatServerVersion));
		chatServerVersionPreference.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				// newValue is the chosen entry value string, parsed as an int only to look up its
				// name. Only the summary changes here; the version reaches DeveloperSettings when
				// savePreferences runs on pause.
				int selectedVersion = Integer.parseInt((String) newValue);
				String selectedVersionName = com.zenvitor.language.android.help_classes.endpoints.ApiVersions.getVersionName(selectedVersion);
				chatServerVersionPreference.setSummary(selectedVersionName);
				return true;
			}
		});
	}

	private boolean onEndpointChanged(Preference preference, Object newValue) {
		// Converts the list's string value back to an endpoint id, stores it in the developer
		// settings immediately and shows its name as the summary.
		int n = CentralServers.parseId(newValue);
		AppConfig.getInstance().getLocalSettings().setDevEndpoint(n);
		devEndpointPreference.setSummary(CentralServers.getName(n));
		return true;
	}

	private void savePreferences() {
		// Runs from onPause, so each time the screen is left, including through the home arrow,
		// every switch is written back whether or not it changed.
		AppConfig.getInstance().setSecureConnection(secureConnectionPreference.isChecked());
		AppConfig.getInstance().setDisTranscCh(disableTranslationCachePreference.isChecked());
		AppConfig.getInstance().setTpGuideLessPeriod(tpGuideLessPeriodPreference.isChecked());

		DeveloperSettings settings = AppConfig.getInstance().getLocalSettings();
		settings.setDeveloperMode(developerModePreference.isChecked(), false);
		settings.setAutoEndpointMode(autoEndpointModePreference.isChecked(), false);
		settings.setAdvancedMode(advancedModePreference.isChecked(), false);
		settings.setIcEnabled(ignoreCdgtPreference.isChecked(), false);
		settings.setDevChatServer(devChatServersPreference.isChecked(), false);
		settings.setStandardNotification(standardPushNotificationPreference.isChecked(), false);
		settings.setAdvancedConnection(advancedConnectionPreference.isChecked(), false);
		settings.setRenderFormatting(renderFormattingPreference.isChecked(), false);
		settings.setSimSndMedUnsupported(simulateSendMediaUnsupportedPreference.isChecked());
		settings.setSimTransUnsupported(simulateTranslateUnsupportedPreference.isChecked());
		settings.setCallFriendOffline(callFriendOfflinePreference.isChecked());
		settings.setCallFriendOffline(callFriendOfflinePreference.isChecked());
		settings.setDlcDownloaded(ignoreCdLessonPreference.isChecked());

		// сброс флага версии вне очереди!
		if (settings.isSimVerUnsupported() != simulateVersionUnsupportedPreference.isChecked()) {
			VersionInfoHandler.INSTANCE.reset();
		}
		settings.setSimVerUnsupported(simulateVersionUnsupportedPreference.isChecked());

		// The switch value is captured here and stored by setSeeAllChats below.
		boolean fixedBug = removedAndIgnoreChatsPreference.isChecked();
		settings.setLocalDev(devLessonModePreference.isChecked());
		getServerConfig();
		settings.isSeeAllChats();
		settings.setSeeAllChats(fixedBug, false);

		settings.setRepeatAudioToVoiceCell(repeatAudioPreference.isChecked());
		settings.setSimulateGoogleBroken(forceTranslationPreference.isChecked());
		// Both list values are parsed with Integer.parseInt inside onPause, so a non-numeric entry
		// value would throw NumberFormatException there.
		settings.setChatVer(Integer.parseInt(chatServerVersionPreference.getValue()));
		settings.setDevEndpoint(Integer.parseInt(devEndpointPreference.getValue()));
	}

	private AppPreferences getServerConfig() {
		// Returns null when there is no current session profile.
		ProfileHolder profile = SessionManager.current();
		return profile != null ? profile.getProfileSession().getPreferences() : null;
	}


	private ProfilePaths getProfileStorage() {
		// Null when there is no current profile, which makes collectDataFiles return an empty
		// list.
		ProfileHolder profile = SessionManager.current();
		return profile != null ? profile.getProfileSession().getProfilePaths() : null;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Logged on every resume, not only the first showing, after the base class has registered
		// this activity as current.
		Analytics.logEvent("Show Settings Hidden App");
	}

	@Override
	protected void onPause() {
		super.onPause();
		// super.onPause runs first, so the activity tracker is already cleared before the settings
		// are written.
		savePreferences();
	}

	private void sendLogsByEmail() {
		File errorLogFile = new File(StoragePaths.getErrorLogPath());
		String logCatPath = StoragePaths.getLogcatPath();
		File logCatFile = new File(logCatPath);

		boolean isErrorLogExists = errorLogFile.exists();
		boolean isLogcatExists = logCatFile.exists();

		// Mail is offered when at least one of the two log files exists, and only existing files
		// are attached. For example, only the logcat file is attached when the error log is
		// missing.
		if (!isErrorLogExists && !isLogcatExists) {
			String message = String.format("Files %s and %s not exist.", errorLogFile.getAbsolutePath(), logCatFile.getAbsoluteFile());
			Toast.makeText(this, message, Toast.LENGTH_SHORT).show();

		} else {
			try {
				// ACTION_SEND_MULTIPLE takes a list of URIs in EXTRA_STREAM, and it is used even
				// when only one file ends up attached.
				Intent localIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
				localIntent.setType("plain/text");
				localIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@mail.example"});
				String subject = String.format("Sample App Logs v: %s", AppInfo.ActivityHelper.getVersionName());
				localIntent.putExtra(Intent.EXTRA_SUBJECT, subject);

				ArrayList<Uri> uriList = new ArrayList<>();
				if (isErrorLogExists)
					uriList.add(Uri.fromFile(errorLogFile));
				if (isLogcatExists)
					uriList.add(Uri.fromFile(logCatFile));

				localIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uriList);

				// The body lists device name, screen size, resolution, core count, OS version and
				// locale, one per line; sendDataByEmail builds the same text.
				String messageBody = String.format("Device Name: %s\n", AppInfo.DeviceInfo.getDeviceName());
				messageBody += String.format("Inches: %s\n", AppInfo.DeviceInfo.getScreenInches());
				messageBody += String.format("Resolution: %s x %s\n", AppInfo.DeviceInfo.getScreenWidth(), AppInfo.DeviceInfo.getScreenHeight());
				messageBody += String.format("Cores count: %s\n", AppInfo.DeviceInfo.getCoresCount());
				messageBody += String.format("OS Version: %s\n", AppInfo.DeviceInfo.getOsVersion());
				messageBody += String.format("Device Locale: %s\n", LanguageHelper.getDeviceLocale());

				localIntent.putExtra(Intent.EXTRA_TEXT, messageBody);

				// The chooser lets the user pick the sending app. Any failure while building or
				// starting the intent lands in the catch, which shows the error in a toast and
				// logs it.
				startActivity(Intent.createChooser(localIntent, "Sending email..."));

			} catch (Throwable t) {
				Toast.makeText(this, "Request failed try again: " + t.toString(), Toast.LENGTH_LONG).show();
				AppLogger.logThrowable(t);
			}
		}
	}

	private ArrayList<Uri> collectDataFiles() {
		ArrayList<Uri> attachmentData = new ArrayList<>();
		// Null when there is no current profile, in which case the empty list is returned.
		ProfilePaths ds = getProfileStorage();
		if (ds != null) {
			String dbFolder = ds.getDatabaseDir().getAbsolutePath();
			for (String f : DB_FILE_NAMES) {
				File fileName = buildFile(dbFolder, f);
				if (fileName.exists()) {
					try {
						// Each existing database is copied into the temp directory under the name
						// returned by stripExtension. Any earlier copy with that name is deleted
						// first, so the copy starts from a new empty file.
						File newFile = new File(StoragePaths.getTempPath(), StoragePaths.stripExtension(f));
						if (newFile.exists())
							newFile.delete();
						newFile.createNewFile();
						FileUtils.copyFile(fileName, newFile);
						attachmentData.add(Uri.fromFile(newFile));
					} catch (Exception e) {
						AppLogger.logThrowable(e);
					}
				}
			}
		}
		return attachmentData;
	}

	private File buildFile(String pathBase, String fileName) {
		File f = new File(pathBase, fileName);
		return f;
	}

	private void sendDataByEmail() {
		ArrayList<Uri> uriList = null;
		try {
			uriList = collectDataFiles();
		} catch (Exception e) {
			AppLogger.logThrowable(e);
			Toast.makeText(this, "Files access invalid.", Toast.LENGTH_SHORT).show();
		}

		// Mail is sent only when at least one database was copied. A null list from a failed
		// collection and an empty list both lead to the Files not exist toast, so after an
		// exception two toasts appear.
		if (uriList != null && uriList.size() > 0) {
			try {
				String messageBody = String.format("Device Name: %s\n", AppInfo.DeviceInfo.getDeviceName());
				messageBody += String.format("Inches: %s\n", AppInfo.DeviceInfo.getScreenInches());
				messageBody += String.format("Resolution: %s x %s\n", AppInfo.DeviceInfo.getScreenWidth(), AppInfo.DeviceInfo.getScreenHeight());
				messageBody += String.format("Cores count: %s\n", AppInfo.DeviceInfo.getCoresCount());
				messageBody += String.format("OS Version: %s\n", AppInfo.DeviceInfo.getOsVersion());
				messageBody += String.format("Device Locale: %s\n", LanguageHelper.getDeviceLocale());

				Intent localIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
				localIntent.setType("plain/text");
				localIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@mail.example"});
				localIntent.putExtra(Intent.EXTRA_SUBJECT, String.format("Sample App Data v: %s", AppInfo.ActivityHelper.getVersionName()));
				localIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uriList);
				localIntent.putExtra(Intent.EXTRA_TEXT, messageBody);
				startActivity(Intent.createChooser(localIntent, "Sending email..."));
			} catch (Throwable t) {
				Toast.makeText(this, "Request failed try again: " + t.toString(), Toast.LENGTH_LONG).show();
				AppLogger.logThrowable(t);
			}
		} else {
			Toast.makeText(this, "Files not exist.", Toast.LENGTH_SHORT).show();
		}
	}

	private void showLogFiles() {
		File errorLogFile = new File(StoragePaths.getErrorLogPath());
		File logCatFile = new File(StoragePaths.getLogcatPath());

		boolean isErrorLogExists = errorLogFile.exists();
		boolean isLogcatExists = logCatFile.exists();

		// Four cases: with no file a toast names both paths, with both files a chooser dialog
		// opens, and a single existing file opens directly in a text viewer.
		if (!isErrorLogExists && !isLogcatExists) {
			String message = String.format("Files %s and %s not exist.", errorLogFile.getAbsolutePath(), logCatFile.getAbsoluteFile());
			Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
		} else if (isErrorLogExists && isLogcatExists) {
			showLogChooser();
		} else if (isErrorLogExists) {
			Uri log = Uri.fromFile(errorLogFile);
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(log, "text/plain");
			startActivity(intent);
		} else if (isLogcatExists) {
			Uri log = Uri.fromFile(logCatFile);
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(log, "text/plain");
			startActivity(intent);
		}
	}

	private void showLogChooser() {
		// The dialog is built on the tracker's current activity, which the base class sets to this
		// screen in onResume, so it attaches here while this screen is in front.
		DialogHolder.Builder builder = new DialogHolder.Builder(ProgramAccess.getActivityTracker().getCurrentActivity());
		builder.setTitle("Choose log file");
		builder.setNegativeButton("Cancel", null);
		final String[] items = new String[]{"ErrorResponse Log", "Log Cat"};
		builder.setItems(items, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// which is the tapped row index into items, and the label is matched back to its
				// log path.
				String item = items[which];

				File logfile = null;
				if (item.compareTo("ErrorResponse Log") == 0)
					logfile = new File(StoragePaths.getErrorLogPath());
				else if (item.compareTo("Log Cat") == 0)
					logfile = new File(StoragePaths.getLogcatPath());

				// Existence is checked again because the file may have been removed since
				// showLogFiles checked it. A missing file gives a toast naming its path.
				if (logfile != null && logfile.exists()) {
					Uri log = Uri.fromFile(logfile);
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setDataAndType(log, "text/plain");
					startActivity(intent);
				} else if (logfile != null) {
					String message = String.format("File %s not exist.", logfile.getAbsolutePath());
					Toast.makeText(ActivityPreferenceProgrammerSettings.this, message, Toast.LENGTH_SHORT).show();
				}
				// The dialog is dismissed after every tap, whether or not a viewer was started.
				dialog.dismiss();
			}
		});
		builder.createAndShow();
	}
}
