/*
 * Singleton receiver that tracks server rules, supported features and the newest app version, and
 * prompts the user to update. A SessionVersionInfo broadcast with What 1 carries JSON that sets
 * the flags, stores a session marker, compares versions and notifies listeners. latestVersion
 * holds the running app's version and minVersion the highest version the server has reported.
 * minVersion, the last prompt time and the opt-out are also kept in AppConfig. checkFeature
 * combines the server flags with FeatureFlags and shows a not-supported dialog when it refuses a
 * feature.
 */
package com.zenvitor.language.android.help_classes;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.zenvitor.android.common.help_classes.Version;
import com.zenvitor.android.common.ui.dialogs.DialogHelper;
import com.zenvitor.android.common.ui.dialogs.DialogHolder;
import com.zenvitor.language.android.R;
import com.zenvitor.language.android.help_classes.endpoints.AppConfig;
import com.zenvitor.language.android.rest.response.SessionResponse;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

public class VersionInfoHandler extends BroadcastReceiver {
	public static final VersionInfoHandler INSTANCE = new VersionInfoHandler();
	private boolean loaded = false;
	/**
	 * Listeners fire only once: notifyListeners removes each one as it calls it.
	 */
	public volatile List<VersionInfoListener> listeners = new ArrayList<>();
	private int serverFlags = 0;
	private int supportedFlags = 0;
	private Version latestVersion;
	private Version minVersion;
	private Date lastPromptDate;
	private boolean doNotShowUpdate;
	private DialogHolder updateDialog;
	private DialogHolder unsupportedDialog;

	private VersionInfoHandler() {
		try {
			// If the running version cannot be parsed, it stays null and onVersionReceived ignores
			// every server version.
			latestVersion = Version.parse(AppInfo.Version.getCurrentVersion());
		} catch (Exception e) {
		}

		try {
			minVersion = Version.parse(AppConfig.getInstance().getLastVer());
		} catch (Exception e) {
			minVersion = new Version(0);
		}
		lastPromptDate = new Date(AppConfig.getInstance().getLastVerShw());
		doNotShowUpdate = AppConfig.getInstance().isLastVerOff();
	}

	/**
	 * Clears the stored server version, prompt time and opt-out, both in memory and in AppConfig,
	 * so the next report is compared against version 0 and the weekly wait counts from the epoch.
	 */
	public void reset() {
		minVersion = new Version(0);
		lastPromptDate = new Date(0);
		doNotShowUpdate = false;
		AppConfig.getInstance().setLastVerOff(doNotShowUpdate);
		AppConfig.getInstance().setLastVer(minVersion.toString());
		AppConfig.getInstance().setLastVerShw(lastPromptDate.getTime());
	}

	// listener
	public interface VersionInfoListener {
		void onVersionChanged();
	}

	public boolean addListener(VersionInfoListener listener) {
		// Once data has loaded, returns true without registering, so the caller reads the state
		// itself. Otherwise the listener is added once and false is returned.
		if (listener == null || loaded)
			return loaded;
		if (!listeners.contains(listener))
			listeners.add(listener);
		if (loaded)
			notifyListeners();
		return false;
	}

	public void removeListener(VersionInfoListener listener) {
		listeners.remove(listener);
	}

	private void notifyListeners() {
		synchronized (VersionInfoHandler.INSTANCE) {
			// Walks from the end so that removing index i does not shift the entries still to be
			// visited.
			for (int i = (listeners.size() - 1); i >= 0; i--) {
				VersionInfoListener listener = listeners.remove(i);
				if (listener != null) {
					listener.onVersionChanged();
				}
			}
		}
	}

	// receiver
	public void register(LocalBroadcastManager instance) {
		instance.registerReceiver(this, new IntentFilter("SessionVersionInfo"));
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle bundle = intent.getExtras();
		if (bundle == null)
			return;
		int what = intent.getIntExtra("What", -1);
		switch (what) {
			case 1: {
				try {
					JSONObject data = new JSONObject(bundle.getString("Tag"));
					SessionResponse.ServerRulesInfo result = new SessionResponse.ServerRulesInfo(data);
					// serverFlags is set before persistServerInfo because saveSessionFlags reads
					// it.
					serverFlags = result.getRules();
					persistServerInfo();
					supportedFlags = result.getSvcFeatures();
					onVersionReceived(result.getLastVersion());
					// An exception ends the case before loaded is set, so listeners are not
					// notified and stay registered.
					loaded = true;
					notifyListeners();
				} catch (Exception e) {
				}
				break;
			}
			default:
				break;
		}
	}

	private void persistServerInfo() {
		saveSessionFlags();
	}

	private void saveSessionFlags() {
		// The session version marker equals the running version only when bit 0x8000 of the server
		// flags is set; isCurrentSession compares against that marker.
		AppConfig.getInstance().getUserSettings().setSessionMarker("");
		if ((serverFlags & 0x8000) == 0x8000)
			AppConfig.getInstance().getUserSettings().setSessionVersionMarker(AppInfo.Version.getCurrentVersion());
		else
			AppConfig.getInstance().getUserSettings().setSessionVersionMarker("");
	}

	public boolean isCurrentSession() {
		return AppConfig.getInstance().getUserSettings().getSessionVersionMarker().equals(AppInfo.Version.getCurrentVersion());
	}

	// response
	private synchronized void onVersionReceived(Version version) {
		if (latestVersion == null)
			return;

		version = resolveVersion(version);

		// Equal versions repeat the throttled prompt. A newer server version resets the prompt
		// state first. An older one is ignored. For example, stored 2 and reported 3 store 3,
		// clear the opt-out and may prompt at once.
		int cmp = minVersion.compareTo(version);
		if (cmp == 0) {
			showUpdatePrompt();
		} else if (cmp < 0) {
			if (updateDialog != null) {
				// An open prompt still shows the old version, so it is closed before the new one
				// is stored.
				updateDialog.dismiss();
				updateDialog = null;
			}

			minVersion = version;
			lastPromptDate = new Date(0);
			if (doNotShowUpdate) {
				doNotShowUpdate = false;
				AppConfig.getInstance().setLastVerOff(doNotShowUpdate);
			}
			AppConfig.getInstance().setLastVer(minVersion.toString());
			AppConfig.getInstance().setLastVerShw(lastPromptDate.getTime());
			showUpdatePrompt();
		}
	}

	private Version resolveVersion(Version version) {
		// With the local force-upgrade setting on, the reported version is replaced by one major
		// above the larger of the running and stored versions; for example, running 3.x and stored
		// 2.x give 4.
		if (!AppConfig.getInstance().getLocalSettings().isForceUpgrade())
			return version;

		if (latestVersion.compareTo(minVersion) > 0)
			version = new Version(latestVersion.getMajor() + 1);
		else
			version = new Version(minVersion.getMajor() + 1);

		return version;
	}

	private void showUpdatePrompt() {
		Activity currentActivity = ProgramAccess.getProgramController().getCurrentActivity();

		if (doNotShowUpdate || currentActivity == null || updateDialog != null)
			return;

		// Prompts only while the running version is older than the server's.
		if (latestVersion.compareTo(minVersion) < 0) {

			long diff = System.currentTimeMillis() - lastPromptDate.getTime();
			// A negative gap means the stored time lies in the future; the time is reset to the
			// epoch and the prompt shows.
			if (diff < 0) {
				lastPromptDate = new Date(0);
				AppConfig.getInstance().setLastVerShw(lastPromptDate.getTime());
			}

			// 7 * 24 * 3600 * 1000 = 604,800,000 ms, one week, which still fits in an int.
			if (diff < 0 || (7 * 24 * 3600 * 1000) < diff) {
				updateDialog = DialogHelper.showAlert(
						currentActivity,
						ProgramAccess.getString(R.string.app_upate_is_available),
						String.format(
								ProgramAccess.getString(R.string.nf_your_app_version_is_old_please_update_to_latest_version), AppInfo.Version.format(minVersion),
								AppInfo.Version.format(latestVersion)),
						ProgramAccess.getString(R.string.update),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Update and OK both restart the weekly wait. Do not show again
								// stops prompts until a newer version arrives or reset runs.
								lastPromptDate = new Date(System.currentTimeMillis());
								AppConfig.getInstance().setLastVerShw(lastPromptDate.getTime());
								AppInfo.Version.canShare();
							}
						},
						ProgramAccess.getString(R.string.do_not_show_again),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								doNotShowUpdate = true;
								AppConfig.getInstance().setLastVerOff(doNotShowUpdate);
							}
						},

						ProgramAccess.getString(R.string.ok),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								lastPromptDate = new Date(System.currentTimeMillis());
								AppConfig.getInstance().setLastVerShw(lastPromptDate.getTime());
							}
						});

				updateDialog.setCanceledOnTouchOutside(false);
				updateDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						updateDialog = null;
					}
				});
			}
		}
	}

	// flags
	public boolean hasSupportedFlag(int flag) {
		// True only when every bit of flag is set; for example, flag 6 against 4 is false, and
		// flag 0 is always true.
		return (supportedFlags & flag) == flag;
	}

	public boolean hasServerFlag(int flag) {
		return (serverFlags & flag) == flag;
	}

	public boolean checkFeature(int feature) {
		boolean allowed;
		// A server flag set for the feature refuses it outright; otherwise FeatureFlags decides.
		if ((serverFlags & feature) == feature)
			allowed = false;
		else
			allowed = FeatureFlags.isAllowedForType(feature);

		if (!allowed)
			showUnsupportedDialog();
		return allowed;
	}

	private void showUnsupportedDialog() {
		Activity currentActivity = ProgramAccess.getProgramController().getCurrentActivity();

		if (currentActivity == null || unsupportedDialog != null)
			return;

		// The version numbers appear only when a newer server version is known; otherwise the text
		// without them is used.
		String message = latestVersion != null && latestVersion.compareTo(minVersion) < 0 ?
				String.format(ProgramAccess.getString(R.string.nf_your_app_version_is_to_old_for_this_feature), AppInfo.Version.format(latestVersion), AppInfo.Version.format(minVersion))
				: ProgramAccess.getString(R.string.nf_your_app_version_is_to_old_for_this_feature_without_masks);
		unsupportedDialog = DialogHelper.showAlert(
				currentActivity,
				ProgramAccess.getString(R.string.not_supported_anymore),
				message,
				ProgramAccess.getString(R.string.ok),
				null,
				null,
				null,
				ProgramAccess.getString(R.string.update),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						AppInfo.Version.canShare();
					}
				}
		);

		unsupportedDialog.setCanceledOnTouchOutside(false);
		unsupportedDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				unsupportedDialog = null;
			}
		});
	}


}
