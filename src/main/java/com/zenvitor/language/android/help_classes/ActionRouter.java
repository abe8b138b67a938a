/*
 * Sends parsed launch arguments to the matching screen or action: sharing, a conversation, a
 * profile preview, the settings screen, a user-action dialog, the travel guide or the sticker
 * shop. route switches on the argument type, and each branch then switches on the action and
 * sub-action codes. Each branch either starts an activity through startIntent or hands off to
 * dispatchInstruction, then reports acceptance through the optional ResultCallback2. A static busy
 * flag, set while a profile preview loads, makes route ignore new requests. handleInstruction is a
 * second entry point; it reads a JSON instruction from an intent extra and runs it through the
 * same dispatchInstruction path.
 */
package com.zenvitor.language.android.help_classes;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;

import com.zenvitor.android.common.help_classes.AppInfo;
import com.zenvitor.language.android.entities.profile.ProfileDetails;
import com.zenvitor.language.android.entities.profile.ProfileSession;
import com.zenvitor.language.android.data_access_layer.tables.UserProfileCache;
import com.zenvitor.language.android.analytics2.Analytics;
import com.zenvitor.language.android.intents.ConversationIntent;
import com.zenvitor.language.android.intents.UserActionIntent;
import com.zenvitor.language.android.help_classes.endpoints.AppConfig;
import com.zenvitor.language.android.servers.BackgroundExecutors;
import com.zenvitor.language.android.travel.access.TravelAccessChecker;
import com.zenvitor.language.android.ui.activities.ActivityNavigationSettings;
import com.zenvitor.language.android.ui.activities.ActivityPreviewProfile;
import com.zenvitor.language.android.ui.activities.ActivityShare;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import vc908.stickerfactory.StickersManager;

public class ActionRouter {

	/**
	 * Receives whether the launch arguments led to a handled action; callers may pass null, and
	 * invokeCallback then skips it.
	 */
	public interface ResultCallback2 {
		void onResult(boolean accepted);
	}

	/**
	 * Receives the profile found by loadProfileAsync, or null if no session is available, the
	 * lookup failed or the profile was not found.
	 */
	private interface ProfileCallback {
		void onProfileLoaded(ProfileDetails profile);
	}

	/**
	 * True only while openPreviewProfile waits for its asynchronous profile load; it is cleared at
	 * the start of that load's callback.
	 */
	private static boolean busy;

	/**
	 * While busy is set, the request is dropped without calling cb at all, so a caller waiting on
	 * the callback gets no answer. A null args or act is reported as not accepted.
	 */
	public static void route(ProfileSession profileSession, ResultCallback2 cb, UriLaunchParser.LaunchArgs args, Activity act, boolean finishAfter) {
		if (busy) {
			return;
		}

		if (args == null || act == null) {
			invokeCallback(cb, false);
			return;
		}

		switch (args.getType()) {
		case SHARE_TO_LANGUAGE_PAL:
			share(cb, args, act, finishAfter);
			break;
		case LANGUAGE_PAL_OPEN:
			routeByType(profileSession, cb, args, act, finishAfter);
			break;
		case LANGUAGE_PAL_DIRECT:
			routeDirect(profileSession, cb, args, act, finishAfter);
			break;
		default:
			invokeCallback(cb, false);
			break;
		}
	}

	/**
	 * Only share types 1, 2 and 3 proceed. startShareActivity still checks that the matching
	 * payload is present.
	 */
	private static void share(ResultCallback2 cb, UriLaunchParser.LaunchArgs args, Activity act, boolean finishAfter) {
		switch (args.getShareType()) {
		case 1:
		case 2:
		case 3:
			launchShare(cb, args, act, finishAfter);
			break;
		default:
			invokeCallback(cb, false);
			break;
		}
	}

	/**
	 * Action codes map to handlers, and three of them reuse openConversation with a chat type. For
	 * example, 1 passes 0, which leaves the intent's default type, 3 passes 4, and 11 passes 7.
	 */
	private static void routeByType(ProfileSession profileSession, ResultCallback2 cb, UriLaunchParser.LaunchArgs args, Activity act, boolean finishAfter) {
		switch (args.getAction()) {
		case 1:
			openConversation(profileSession, cb, args, act, finishAfter, 0);
			break;
		case 2:
			openPreviewProfile(profileSession, cb, args, act, finishAfter);
			break;
		case 3:
			openConversation(profileSession, cb, args, act, finishAfter, 4);
			break;
		case 4:
			openNavigationSettings(cb, profileSession, args, act, finishAfter);
			break;
		case 6:
			finishOrClear(cb, args, act, finishAfter);
			break;
		case 7:
			trackFacebookInvite(cb, args);
			break;
		case 10:
			openDialog(profileSession, cb, args, act, finishAfter);
			break;
		case 11:
			openConversation(profileSession, cb, args, act, finishAfter, 7);
			break;
		case 12:
		case 13:
			reportUnsupported(profileSession, cb, args, act, finishAfter);
			break;
		default:
			invokeCallback(cb, false);
			break;
		}
	}

	/**
	 * Always reports not accepted, whatever the sub-action.
	 */
	private static void reportUnsupported(ProfileSession profileSession, ResultCallback2 cb, UriLaunchParser.LaunchArgs args, Activity act, boolean finishAfter) {
		if ((args.getSubAction() == 1 || args.getSubAction() == 2) && args.getAction() != 12) {
			args.getAction();
		}
		invokeCallback(cb, false);
	}

	/**
	 * Sub-action 5 skips the dialog intent. When finishAfter is set it reports success without
	 * dispatching anything now; otherwise the result of dispatchInstruction decides.
	 */
	private static void openDialog(ProfileSession profileSession, ResultCallback2 cb, UriLaunchParser.LaunchArgs args, Activity act, boolean finishAfter) {

		if (args.getSubAction() == 5) {
			if (finishAfter) {
				markPending(act, args);
				invokeCallback(cb, true);
			} else {
				if (dispatchInstruction(act, profileSession, args)) {
					invokeCallback(cb, true);
				} else {
					invokeCallback(cb, false);
				}
			}
			return;
		}

		UserActionIntent intent = new UserActionIntent(act);
		intent.setSAction(toDialogType(args));

		// Only the sub-action 6 dialog carries a user id, and only when the arguments contain a
		// non-empty one.
		if (args.getSubAction() == 6
				&& !TextUtils.isEmpty(args.getId())) {
			intent.setUId(args.getId());
		}

		startIntent(act, intent.getIntent(), finishAfter);
		invokeCallback(cb, true);
	}

	/**
	 * Converts the link's sub-action into the dialog type used by UserActionIntent. For example,
	 * sub-action 2 gives 5 and 4 gives 3. Unlisted values, including 5, give 0.
	 */
	private static int toDialogType(UriLaunchParser.LaunchArgs args) {
		switch (args.getSubAction()) {
		case 1:
			return 1;
		case 2:
			return 5;
		case 3:
			return 4;
		case 4:
			return 3;
		case 6:
			return 2;
		}
		return 0;
	}

	/**
	 * Direct links support only action 8, the travel guide, and action 9, stickers. Any other
	 * action is reported as not accepted.
	 */
	private static void routeDirect(ProfileSession profileSession, ResultCallback2 cb, UriLaunchParser.LaunchArgs args, Activity act, boolean finishAfter) {
		switch (args.getAction()) {
		case 8:
			openIntentOrFallback(cb, args, act, profileSession, finishAfter);
			break;
		case 9:
			openStickersOrIntent(cb, args, act, profileSession, finishAfter);
			break;
		default:
			invokeCallback(cb, false);
			break;
		}
	}

	private static void launchShare(ResultCallback2 cb, UriLaunchParser.LaunchArgs args, Activity act, boolean finishAfter) {
		startShareActivity(ActivityShare.class, cb, args, act, finishAfter);

	}

	/**
	 * Attaches the payload that matches the share type: text for 1, one image URI for 2, and an
	 * image list with at least one entry for 3. If the payload is missing, no activity starts and
	 * the callback gets false.
	 */
	private static void startShareActivity(Class<?> type, ResultCallback2 cb, UriLaunchParser.LaunchArgs args, Activity act, boolean finishAfter) {
		Intent intent = new Intent(act, type);
		intent.putExtra("ShareType", args.getShareType());

		if (args.getShareType() == 1 && !TextUtils.isEmpty(args.getText())) {
			intent.putExtra("ShareData", args.getText());
		} else if (args.getShareType() == 2 && args.getImageUri() != null) {
			intent.putExtra("ShareData", args.getImageUri());
		} else if (args.getShareType() == 3
				&& args.getImages() != null && args.getImages().size() >= 1) {
			intent.putParcelableArrayListExtra("ShareData", args.getImages());
		} else {
			invokeCallback(cb, false);
			return;
		}

		intent.putExtra("ShareType", args.getShareType());

		startIntent(act, intent, finishAfter);
		invokeCallback(cb, true);
	}

	/**
	 * Logs an analytics event only when the owner id equals "fb". The callback is told false even
	 * then, so the caller treats the link as unhandled.
	 */
	private static void trackFacebookInvite(ResultCallback2 cb, UriLaunchParser.LaunchArgs args) {
		String ownerId = args.getOwnerId();
		if (!TextUtils.isEmpty(ownerId)) {
			if (ownerId.compareTo("fb") == 0) {
				Map<String, String> params = new HashMap<String, String>();
				params.put("Source", "Facebook Invite");
				Analytics.logEventWithParams("Action Link", params);
			}
		}
		invokeCallback(cb, false);
	}

	/**
	 * A non-empty owner id that differs from the logged-in user rejects the link. A user id takes
	 * precedence over a chat id. The user id path reads only the local profile cache, unlike
	 * loadProfileAsync, so an uncached user results in false.
	 */
	private static void openConversation(ProfileSession profileSession, ResultCallback2 cb, UriLaunchParser.LaunchArgs args, Activity act, boolean finishAfter, int chatType) {
		if (!TextUtils.isEmpty(args.getOwnerId()) && !args.getOwnerId().equals(AppConfig.getInstance().getUserId())) {
			invokeCallback(cb, false);
			return;
		}

		if (!TextUtils.isEmpty(args.getId())) {
			try {
				ProfileDetails profile = profileSession.getDataAccess().getProfileCache().getProfile(args.getId());
				if (profile != null) {
					ConversationIntent intent = new ConversationIntent(act);
					intent.setUser(profile);
					// Only chat types 7 and 4 are set explicitly; 0 keeps the type that
					// ConversationIntent sets by default.
					if (chatType == 7) {
						intent.setChatType(7);
					} else if (chatType == 4) {
						intent.setChatType(4);
					}

					// When the caller will be finished, the conversation starts in a new task.
					if (finishAfter) {
						intent.setFlagsNewTask();
					}
					startIntent(act, intent.getIntent(), finishAfter);
					invokeCallback(cb, true);
					return;
				}
			} catch (Exception e) {
				AppLogger.logThrowable(e);
			}

			invokeCallback(cb, false);
		} else if (!TextUtils.isEmpty(args.getChatId())) {
			try {
				ConversationIntent intent = new ConversationIntent(act);
				intent.setChatId(args.getChatId());
				if (chatType == 7) {
					intent.setChatType(7);
				} else if (chatType == 4) {
					intent.setChatType(4);
				}
				if (finishAfter) {
					intent.setFlagsNewTask();
				}
				startIntent(act, intent.getIntent(), finishAfter);
				invokeCallback(cb, true);
			} catch (Exception e) {
				AppLogger.logThrowable(e);
				invokeCallback(cb, false);
			}
		} else {
			invokeCallback(cb, false);
		}
	}

	/**
	 * Applies the same owner check as openConversation. It then loads the profile off the main
	 * thread and sets busy until the load's callback runs.
	 */
	private static void openPreviewProfile(ProfileSession profileSession, final ResultCallback2 cb, UriLaunchParser.LaunchArgs args, final Activity act, final boolean finishAfter) {
		String loggedInUserId = AppConfig.getInstance().getUserId();
		if (!TextUtils.isEmpty(args.getOwnerId()) && !args.getOwnerId().equals(loggedInUserId)) {
			invokeCallback(cb, false);
			return;
		}

		if (!TextUtils.isEmpty(args.getId())) {
			busy = true;
			loadProfileAsync(profileSession, args.getId(), new ProfileCallback() {

				@Override
				public void onProfileLoaded(ProfileDetails profile) {
					busy = false;
					if (profile != null) {
						try {
							Intent intent = new Intent(act, ActivityPreviewProfile.class);
							intent.putExtra("Tag", act.getClass().getSimpleName());
							// The profile travels as its string form under the "User" extra.
							intent.putExtra("User", profile.toString());
							if (finishAfter) {
								// When the caller is finishing, the preview replaces the whole
								// task rather than stacking on it.
								intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
							}
							startIntent(act, intent, finishAfter);
							invokeCallback(cb, true);
							return;
						} catch (Exception e) {
							AppLogger.logThrowable(e);
						}
					}
					invokeCallback(cb, false);
				}
			});
		} else {
			invokeCallback(cb, false);
		}
	}

	/**
	 * The reported result comes from AppInfo.ActivityHelper.returnBack, not from whether the
	 * activity was finished.
	 */
	private static void finishOrClear(ResultCallback2 cb, UriLaunchParser.LaunchArgs args, Activity act, boolean finishAfter) {
		boolean b = AppInfo.ActivityHelper.returnBack(act);
		if (finishAfter) {
			act.finish();
		} else {
			Bundle extras = act.getIntent().getExtras();
			if (extras != null)
				extras.clear();
		}
		invokeCallback(cb, b);
	}

	private static void openNavigationSettings(ResultCallback2 cb, ProfileSession profileSession, UriLaunchParser.LaunchArgs args, Activity act, boolean finishAfter) {
		// Java's && binds tighter than ||, so this matches sub-action 4 with sub-action1 2, or
		// sub-action 10 with sub-action1 3 or 2. Those combinations go through dispatchInstruction
		// instead of opening the settings screen.
		if (args.getSubAction() == 4
				&& args.getSubAction1() == 2
				|| args.getSubAction() == 10
				&& (args.getSubAction1() == 3 || args.getSubAction1() == 2)) {
			if (finishAfter) {
				markPending(act, args);
				invokeCallback(cb, true);
			} else {
				if (dispatchInstruction(act, profileSession, args)) {
					invokeCallback(cb, true);
				} else {
					invokeCallback(cb, false);
				}
			}
			return;
		}
		Intent intent = new Intent(act, ActivityNavigationSettings.class);
		intent.putExtra("currentTab", getSettingsTab(args));
		// Sub-action 9 also asks the settings screen to show the invite option; it already maps to
		// the NEW_SETTINGS tab.
		if (args.getSubAction() == 9) {
			intent.putExtra("showInvite", true);
		}
		startIntent(act, intent, finishAfter);
		invokeCallback(cb, true);
	}

	/**
	 * When finishAfter is set, success is reported without dispatching now. Otherwise
	 * dispatchInstruction runs immediately, and for action 8 it tries to open the travel guide.
	 */
	private static void openIntentOrFallback(ResultCallback2 cb, UriLaunchParser.LaunchArgs args, Activity act, ProfileSession profileSession, boolean finishAfter) {
		if (finishAfter) {
			markPending(act, args);
			invokeCallback(cb, true);
		} else {
			if (dispatchInstruction(act, profileSession, args)) {
				invokeCallback(cb, true);
				return;
			}
			invokeCallback(cb, false);
		}
	}

	/**
	 * Applies only when the link asks for the shop (sub-action 1) or names a sticker pack. Any
	 * other sticker link reports false.
	 */
	private static void openStickersOrIntent(ResultCallback2 cb, UriLaunchParser.LaunchArgs args, Activity act, ProfileSession profileSession, boolean finishAfter) {
		if (args.getSubAction() == 1 || !TextUtils.isEmpty(args.getStickerPack())) {
			if (finishAfter) {
				markPending(act, args);
				invokeCallback(cb, true);
				return;
			} else {
				if (dispatchInstruction(act, profileSession, args)) {
					invokeCallback(cb, true);
					return;
				}
			}
		}
		invokeCallback(cb, false);
	}

	/**
	 * Chooses the tab from the sub-action, refined by sub-action1 for codes 4 and 1. For example,
	 * sub-action 1 with sub-action1 2 gives CHANGE_PASSWORD, and sub-action 4 with 1 gives
	 * LICENSE_AGREEMENT. Unlisted codes keep NEW_SETTINGS.
	 */
	private static int getSettingsTab(UriLaunchParser.LaunchArgs args) {
		ActivityNavigationSettings.SettingsTab tab = ActivityNavigationSettings.SettingsTab.NEW_SETTINGS;
		if (args.getSubAction() == 4) {
			tab = ActivityNavigationSettings.SettingsTab.ABOUT;
			if (args.getSubAction1() == 1) {
				tab = ActivityNavigationSettings.SettingsTab.LICENSE_AGREEMENT;
			}
		} else if (args.getSubAction() == 10) {
			tab = ActivityNavigationSettings.SettingsTab.TRUST_AND_CONFIRMATION;
		} else if (args.getSubAction() == 1) {
			tab = ActivityNavigationSettings.SettingsTab.ACCOUNT_MANAGEMENT;
			if (args.getSubAction1() == 1) {
				tab = ActivityNavigationSettings.SettingsTab.TRUST_AND_CONFIRMATION;
			} else if (args.getSubAction1() == 2) {
				tab = ActivityNavigationSettings.SettingsTab.CHANGE_PASSWORD;
			}
		} else if (args.getSubAction() == 5) {
			tab = ActivityNavigationSettings.SettingsTab.ADVANCED_OPTIONS;
		} else if (args.getSubAction() == 3) {
			tab = ActivityNavigationSettings.SettingsTab.LANGUAGES;
		} else if (args.getSubAction() == 2) {
			tab = ActivityNavigationSettings.SettingsTab.NOTIFICATIONS;
		} else if (args.getSubAction() == 6) {
			tab = ActivityNavigationSettings.SettingsTab.ARCHIVED_AND_IGNORED_LISTS;
		} else if (args.getSubAction() == 7) {
			tab = ActivityNavigationSettings.SettingsTab.CHAT_SETTINGS;
		} else if (args.getSubAction() == 8) {
			tab = ActivityNavigationSettings.SettingsTab.PROFILE;
		} else if (args.getSubAction() == 9) {
			tab = ActivityNavigationSettings.SettingsTab.NEW_SETTINGS;
		}
		return tab.getTabId();
	}

	/**
	 * Starts the target before finishing the caller, because the caller is the context that
	 * launches it.
	 */
	private static void startIntent(Activity act, Intent intent, boolean finish) {
		act.startActivity(intent);
		if (finish) {
			act.finish();
		}
	}

	/**
	 * Tries the local cache first and fetches the profile only on a miss. A missing session or any
	 * exception gives null. onPostExecute runs on the main thread, so the callback may start
	 * activities.
	 */
	private static void loadProfileAsync(final ProfileSession profileSession, final String id, final ProfileCallback callback) {
		new AsyncTask<Void, Void, ProfileDetails>() {

			@Override
			protected ProfileDetails doInBackground(Void... params) {
				ProfileDetails profile = null;
				try {
					if (profileSession != null) {
						UserProfileCache pc = profileSession.getDataAccess().getProfileCache();
						profile = pc.getProfile(id);
						if (profile == null) {
							// not cached locally: fetch it and take it from the result
							List<String> ids = new ArrayList<>(1);
							ids.add(id);
							// getProfilesAndSave takes a list, so the single id is wrapped and its
							// entry is read back from the returned map.
							Map<String, ProfileDetails> profiles = pc.getProfilesAndSave(ids);
							profile = profiles.get(id);
						}
					}
				} catch (Exception e) {
					AppLogger.logThrowable(e);
				}
				return profile;
			}

			@Override
			protected void onPostExecute(ProfileDetails profile) {
				super.onPostExecute(profile);
				if (callback != null) {
					callback.onProfileLoaded(profile);
				}
			}
		}.executeOnExecutor(BackgroundExecutors.pool);
	}

	/**
	 * Parses the JSON in the "inst" extra into launch arguments. If parsing fails, args stays null
	 * and dispatchInstruction returns false.
	 */
	public static boolean handleInstruction(Activity act, ProfileSession profileSession, Intent intent) {
		Bundle extras = intent.getExtras();
		if (extras != null && extras.containsKey("inst")) {
			UriLaunchParser.LaunchArgs args = null;
			try {
				args = UriLaunchParser.LaunchArgs.fromJson(new JSONObject(extras.getString("inst")));
			} catch (Exception e) {
				AppLogger.logThrowable(e);
			}
			// The extra is removed before dispatching, so a later call with the same intent finds
			// no instruction. This happens even when parsing failed.
			intent.removeExtra("inst");
			return dispatchInstruction(act, profileSession, args);
		}

		return false;
	}

	/**
	 * Null args give false. Direct actions 8 and 9 return the outcome of their attempt, and every
	 * other instruction counts as handled and returns true without doing anything.
	 */
	private static boolean dispatchInstruction(Activity act, ProfileSession profileSession, UriLaunchParser.LaunchArgs args) {
		if (args != null) {
			switch (args.getType()) {
			case LANGUAGE_PAL_DIRECT:
				if (args.getAction() == 8) {
					return tryOpenTravel(args, profileSession, act);
				} else if (args.getAction() == 9) {
					return tryOpenStickers(args, act);
				}
				break;
			default:
				break;
			}

			return true;
		}
		return false;
	}

	/**
	 * Opens the travel guide and returns true only when TravelAccessChecker's showAccessDenied
	 * returns true for this session.
	 */
	private static boolean tryOpenTravel(UriLaunchParser.LaunchArgs args, ProfileSession profileSession, Activity act) {
		if (TravelAccessChecker.instance.showAccessDenied(profileSession, act)) {
			TravelAccessChecker.instance.openTravelGuide(act);
			return true;
		}
		return false;
	}

	/**
	 * The shop request (sub-action 1) wins over a named pack. If neither is present, nothing opens
	 * and the method returns false.
	 */
	private static boolean tryOpenStickers(UriLaunchParser.LaunchArgs args, Activity act) {
		if (args.getSubAction() == 1) {
			StickersManager.openShop(act);
			return true;
		}
		if (!TextUtils.isEmpty(args.getStickerPack())) {
			StickersManager.showPackInfoByPackName(act, args.getStickerPack());
			return true;
		}
		return false;
	}

	private static void markPending(Activity act, UriLaunchParser.LaunchArgs args) {
	}

	/**
	 * Null-safe, so every route branch can report its result without checking cb itself.
	 */
	private static void invokeCallback(ResultCallback2 cb, boolean accepted) {
		if (cb != null) {
			cb.onResult(accepted);
		}
	}
}
