/*
 * Static helpers that ask the user to complete the profile when ProfileInfo reports a completion
 * status other than 1. Both prompts share profileDialog, so a second prompt is refused while one
 * is open; the dismiss listener frees that slot. Each button logs a Call Full Profile Fill
 * analytics event with the action and a source label. The complete button then opens
 * ActivityCompleteProfile.
 */
package com.zenvitor.language.android.help_classes;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import com.zenvitor.android.common.ui.dialogs.DialogHelper;
import com.zenvitor.android.common.ui.dialogs.DialogHolder;
import com.zenvitor.language.android.R;
import com.zenvitor.language.android.analytics2.Analytics;
import com.zenvitor.language.android.entities.profile.ProfileInfo;
import com.zenvitor.language.android.entities.profile.ProfileSession;
import com.zenvitor.language.android.ui.activities.ActivityCompleteProfile;

import java.util.HashMap;
import java.util.Map;

public class ProfileCompletionDialogs {

	/**
	 * Set by setSource and read only by showFullProfilePrompt, which maps 1 to Registration and
	 * any other value to Login; it is reset to 0 when that prompt closes.
	 */
	private static int source;
	private static DialogHolder profileDialog;

	public static void setSource(int source) {
		ProfileCompletionDialogs.source = source;
	}

	public static boolean showCompleteProfileFromSource(Activity activity, ProfileSession profile, int source) {
		// Passes no dismiss listener.
		return showCompleteProfileDialog(activity, profile, source, null);
	}

	private static boolean showCompleteProfileDialog(final Activity activity, ProfileSession profile, final int source, final DialogInterface.OnDismissListener listener) {
		// profile must not be null, because it is dereferenced before the other checks.
		ProfileInfo info = profile.getProfileInfo();
		// Returns true only when a dialog was opened. A null activity, missing info, an open
		// prompt or a complete profile all give false.
		if (profileDialog == null && activity != null && info != null) {
			if (info.getCompletionStatus() != 1) {
				profileDialog = DialogHelper.showAlert(
						activity,
						null,
						ProgramAccess.getString(R.string.you_must_complete_your_profile_before_access_feature),
						ProgramAccess.getString(R.string.complete_profile),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Stops before logging or navigating when the program controller
								// reports that it is blocked.
								if (ProgramAccess.getProgramController().isBlocked(true))
									return;

								Map<String, String> params = new HashMap<>();
								params.put("Action", "Complete Profile");
								// source here is the method parameter, which hides the static
								// field of the same name.
								params.put("Source", sourceName(source));
								Analytics.logEventWithParams("Call Full Profile Fill", params);

								activity.startActivity(new Intent(activity, ActivityCompleteProfile.class));
							}
						},
						null,
						null,
						ProgramAccess.getString(R.string.do_later),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								Map<String, String> params = new HashMap<>();
								params.put("Action", "Do Later");
								params.put("Source", sourceName(source));
								Analytics.logEventWithParams("Call Full Profile Fill", params);
							}
						});

				profileDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						// Frees the slot before the caller's listener runs, so that listener can
						// open another prompt.
						profileDialog = null;
						if (listener != null)
							listener.onDismiss(dialog);
					}
				});
				return true;
			}
		}
		return false;
	}

	public static boolean showFullProfilePrompt(final Activity activity, ProfileSession profile) {
		ProfileInfo info = profile.getProfileInfo();
		if (profileDialog == null && activity != null && info != null) {
			if (info.getCompletionStatus() != 1) {
				// Assigned only when no other prompt is open.
				profileDialog = DialogHelper.showAlert(
						activity,
						null,
						ProgramAccess.getString(R.string.you_must_complete_your_profile_before_access_fully),
						ProgramAccess.getString(R.string.complete_profile),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								if (ProgramAccess.getProgramController().isBlocked(true))
									return;

								Map<String, String> params = new HashMap<>();
								params.put("Action", "Complete Profile");
								// Reads the static field at click time, so a setSource call made
								// while the dialog is open changes the label.
								params.put("Source", source == 1 ? "Registration" : "Login");
								Analytics.logEventWithParams("Call Full Profile Fill", params);

								activity.startActivity(new Intent(activity, ActivityCompleteProfile.class));
							}
						},
						null,
						null,
						ProgramAccess.getString(R.string.do_later),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								Map<String, String> params = new HashMap<>();
								params.put("Action", "Do Later");
								params.put("Source", source == 1 ? "Registration" : "Login");
								Analytics.logEventWithParams("Call Full Profile Fill", params);
							}
						});

				profileDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						// Resets the source so that a later prompt shown without setSource is
						// labeled Login.
						source = 0;
						profileDialog = null;
					}
				});
				return true;
			}
		}
		return false;
	}

	private static String sourceName(int source) {
		String name = "";
		// Values 1 to 5 have labels; any other value gives an empty string, so for example source
		// 0 logs an empty Source.
		switch (source) {
			case 1:
				name = "Chat";
				break;
			case 2:
				name = "Play";
				break;
			case 3:
				name = "Settings";
				break;
			case 4:
				name = "Report User";
				break;
			case 5:
				name = "Audio Pack";
				break;
		}
		return name;
	}

	public static boolean showIfIncomplete(Activity activity, ProfileSession profile, int source) {
		// Gives the same result as showCompleteProfileFromSource.
		return showCompleteProfileFromSource(activity, profile, source);
	}
}
