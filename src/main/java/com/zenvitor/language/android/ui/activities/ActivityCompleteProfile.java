/*
 * Runs a multi-step profile completion flow whose fragments are switched by a
 * CompleteProfileFragmentSwitcher and share one ProfileUpdate editor through the
 * CompleteProfileHost methods. On first start it creates the editor and opens the gender step;
 * after recreation it rebuilds the editor from the JSON that onSaveInstanceState stored under
 * "editor_profile". Steps call saveField to move to another step, onBack to save the editor, and
 * onNext to open the trust-and-confirmation settings screen and finish.
 */
package com.zenvitor.language.android.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.zenvitor.android.common.help_classes.StringUtils;
import com.zenvitor.language.android.R;
import com.zenvitor.language.android.entities.profile.ProfileSession;
import com.zenvitor.language.android.entities.profile.ProfileUpdate;
import com.zenvitor.language.android.entities.profile.SessionManager;
import com.zenvitor.language.android.servers.central.ReceivedListener;
import com.zenvitor.language.android.servers.timing.CompositeTimer;
import com.zenvitor.language.android.servers.timing.ElapsedTimer;
import com.zenvitor.language.android.servers.timing.ServerTimer;
import com.zenvitor.language.android.servers.timing.Timer2;
import com.zenvitor.language.android.ui.fragments.AbstractFragmentCompleteProfile;
import com.zenvitor.language.android.ui.fragments.CompleteProfileFragmentSwitcher;
import com.zenvitor.language.android.ui.fragments.FragmentSwitcher;

import java.io.File;

public class ActivityCompleteProfile extends HPActivityBase implements AbstractFragmentCompleteProfile.CompleteProfileHost {
	private ProfileUpdate profileEditor;
	
	@Override
	protected void onSessionReady(Bundle state, ProfileSession session) {
		setContentView(R.layout.activity_registration_full);
		// An editor is always created first, so a restored state without saved JSON still has a
		// fresh, empty editor.
		profileEditor = SessionManager.createSession(getProfileRole());
		if (state == null) {
			navigateToTag("tabFragmentGenderStep");
		} else {
			String json = state.getString("editor_profile");
			if (!StringUtils.isEmpty(json)) {
				profileEditor = SessionManager.createSession(getProfileRole());
				profileEditor.mergeFromJsonString(json);
			}
		}		
	}

	public static Intent createIntent(Context context) {
		 return new Intent(context, ActivityCompleteProfile.class);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Serialises the shared editor so step input survives recreation.
		outState.putString("editor_profile", getProfileData().toJsonString());
	}

	@Override
	protected Timer2 createDataSource() {
		return new CompositeTimer(getProfileSession(),
				new ElapsedTimer(getProfileSession()),
				new ServerTimer(getProfileSession()));
	}

	@Override
	protected FragmentSwitcher ensureInitialized() {
		return new CompleteProfileFragmentSwitcher(getSupportFragmentManager());
	}

	@Override
	public void uploadPhoto(File fileImage, ReceivedListener listener) {
		// Uploads under the file's own name; the outcome goes to the caller's listener.
		SessionManager.uploadAvatar(fileImage, fileImage.getName(), listener, getProfileSession());
	}

	@Override
	public void onNext() {
		startActivity(ActivitySettings.getTrustAndConfirmationIntent((Context) this));
		finish();
	}

	@Override
	public void onBack() {
		SessionManager.saveSession(profileEditor);
	}

	@Override
	public void reload() {
		// Saves the editor through onBack before finishing.
		onBack();
		finish();
	}

	@Override
	public void saveField(String tag) {
		navigateToTag(tag);
	}

	@Override
	public ProfileUpdate getProfileData() {
		return profileEditor;
	}
}
