/*
 * Sends an activity either to the main screen or, when the given profile is incomplete, to the
 * profile-required screen instead. Each route starts the target activity with the clear-top and
 * clear-task flags and then finishes the calling activity. A caller should therefore treat any of
 * these calls as leaving its own screen.
 */
package com.zenvitor.language.android.help_classes;

import android.app.Activity;
import android.content.Intent;

import com.zenvitor.language.android.entities.profile.ProfileInfo;
import com.zenvitor.language.android.ui.activities.ActivityProfileRequired;
import com.zenvitor.language.android.ui.activities.MainActivity;

public class NavigationHelper {
	static public void openMain(Activity activity, ProfileInfo profileInfo) {
		if(!redirectToProfileRequired(activity, profileInfo))
			openMain(activity);
	}
	
	static public boolean redirectToProfileRequired(Activity activity, ProfileInfo profileInfo){
		// A null profile never redirects, so openMain with a null profile goes straight to the
		// main screen.
		if(profileInfo != null && ActivityProfileRequired.isProfileIncomplete(profileInfo)) {
			openProfileRequired(activity);
			return true;
		}
		return false;
	}
	
	static private void openProfileRequired(Activity activity) {
		Intent intent = new Intent(activity, ActivityProfileRequired.class);
		// Clearing the task means the back button cannot return to the screens that were open
		// before.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
						| Intent.FLAG_ACTIVITY_CLEAR_TASK);
		activity.startActivity(intent);
		activity.finish();
	}
	
	
	public static void openMain(Activity activity) {
		Intent intent = new Intent(activity, MainActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_CLEAR_TASK);
		
		activity.startActivity(intent);
		activity.finish();
	}
}
