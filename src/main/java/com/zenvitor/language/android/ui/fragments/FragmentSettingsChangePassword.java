/*
 * Lets the user change their password. Old and new password fields carry an inline validator
 * requiring at least 6 characters. On save, the inputs are checked in order and a toast shows the
 * first failure. Both passwords are then hashed with the profile's salt, and a HashChangeRequest
 * is handed to the host listener as event 1. The back button hides the keyboard and sends event 0.
 */
package com.zenvitor.language.android.ui.fragments;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvitor.android.common.help_classes.EventListener;
import com.zenvitor.android.common.ui.events.ItemListener;
import com.zenvitor.language.android.R;
import com.zenvitor.language.android.analytics2.Analytics;
import com.zenvitor.language.android.controllers.ButtonViewHolder;
import com.zenvitor.language.android.controllers.PasswordHolder;
import com.zenvitor.language.android.controllers.ValueItemHolder;
import com.zenvitor.language.android.entities.profile.ProfileSession;
import com.zenvitor.language.android.entities.profile.ProfileUpdate;
import com.zenvitor.language.android.help_classes.AppLogger;
import com.zenvitor.language.android.help_classes.MessageUtils;
import com.zenvitor.language.android.help_classes.ProgramAccess;
import com.zenvitor.language.android.rest.request.HashChangeRequest;
import com.zenvitor.language.android.ui.activities.ActivityNavigationSettings;

import java.util.HashMap;
import java.util.Map;

@Deprecated
public class FragmentSettingsChangePassword extends HPFragment implements View.OnClickListener, EventListener, ItemListener {
	private LayoutInflater inflater;
	private EventListener listener;
	private View backButton;
	private ValueItemHolder aboutView;
	private PasswordHolder oldPasswordField;
	private PasswordHolder newPasswordField;
	private ButtonViewHolder saveButton;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		this.inflater = inflater;
		return this.inflater.inflate(R.layout.fragment_changepasswordsettings, null);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		bindViews();
		setupViews();
	}

	@Override
	protected void onProfileReady(ProfileSession profile) {
		super.onProfileReady(profile);
		Analytics.logEvent("Show Change Password");
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onItemSelected(EventListener listener) {
		this.listener = listener;
	}

	private void bindViews() {
		backButton = getView().findViewById(R.id.btnBack);
		saveButton = new ButtonViewHolder(getView().findViewById(R.id.viewSave));
		aboutView = new ValueItemHolder(getView().findViewById(R.id.viewAbout));
		oldPasswordField = new PasswordHolder(getView().findViewById(R.id.viewTypeOldPassword));
		// Only the new-password field gets a length limit, read from an integer resource.
		newPasswordField = new PasswordHolder(getView().findViewById(R.id.viewTypeNewPassword), getView().getResources().getInteger(R.integer.max_length_password_input_text));
	}

	private void setupViews() {
		((TextView)getView().findViewById(R.id.txtHeader)).setText(ProgramAccess.getString(R.string.change_password));
		backButton.setOnClickListener(this);
		
		// The about row is turned into centred multi-line text with no line limit.
		aboutView.reset();
		aboutView.setValue(ProgramAccess.getString(R.string.about_change_password));
		aboutView.setSingleLine(false);
		aboutView.setEditable(true);
		aboutView.setMaxLines(Integer.MAX_VALUE);
		aboutView.setTextGravity(Gravity.CENTER);

		saveButton.setBackgroundColor(R.color.transparent);
		// The save button starts hidden; its click still goes to changePassword.
		saveButton.setVisible(false);
		saveButton.setButtonText(ProgramAccess.getString(R.string.change_password));
		saveButton.setButtonBackground(R.drawable.skin_btn_violet);
		saveButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				changePassword();
			}
		});
		
		oldPasswordField.setText(ProgramAccess.getString(R.string.enter_old_password));
		oldPasswordField.setColumnWeight(.6f);
		// The validator's message drives the field's error state, and setError switches its
		// background colour between the error and white shades.
		oldPasswordField.setListener(new PasswordHolder.PasswordValidator() {
			@Override
			public String validate(String password) {
				return validatePassword(password);
			}
			
			@Override
			public void setError(boolean hasError) {
				oldPasswordField.setBackgroundColor(hasError ? R.color.lrp_navi_settings : R.color.lrp_white);
			}
		});
		
		newPasswordField.setText(ProgramAccess.getString(R.string.enter_new_password));
		newPasswordField.setColumnWeight(.6f);
		newPasswordField.setListener(new PasswordHolder.PasswordValidator() {
			@Override
			public String validate(String password) {
				return validatePassword(password);
			}
			
			@Override
			public void setError(boolean hasError) {
				newPasswordField.setBackgroundColor(hasError ? R.color.lrp_navi_settings : R.color.lrp_white);
			}
		});
	}
	
	/**
	 * Returns the formatted "too short" message when the password has fewer than 6 characters,
	 * otherwise null for valid. For example, "abc" (length 3) yields the message and "abcdef"
	 * (length 6) yields null.
	 */
	private String validatePassword(String password) {
		if (password.length() < 6) {
			return String.format(ProgramAccess.getString(R.string.password_is_to_short), String.valueOf(6));
		}
		return null;
	}
	
	private void changePassword() {
		// A blocked app state stops the change before any input is read.
		if (ProgramAccess.getAppState().isBlocked(true))
			return;
		
		String oldPwd = oldPasswordField.getPassword();
		String newPwd = newPasswordField.getPassword();
		
		// The checks run in a fixed order and stop at the first failure: old empty, new empty, new
		// shorter than 6, then new equal to old. For example, old "secret1" with new "secret1"
		// passes the length check and fails on equality.
		if(TextUtils.isEmpty(oldPwd)){
			Toast.makeText(getActivity(), ProgramAccess.getString(R.string.old_password_is_empty), Toast.LENGTH_SHORT).show();
			return;
		}

		if(TextUtils.isEmpty(newPwd)){
			Toast.makeText(getActivity(), ProgramAccess.getString(R.string.new_password_is_empty), Toast.LENGTH_SHORT).show();
			return;
		}
		
		if (newPwd.length() < 6) {
			String txtError = String.format(ProgramAccess.getString(R.string.password_is_to_short), String.valueOf(6));
			Toast.makeText(getActivity(), txtError, Toast.LENGTH_SHORT).show();
			return;
		}

		if(newPwd.equals(oldPwd)){
			Toast.makeText(getActivity(), ProgramAccess.getString(R.string.password_are_same), Toast.LENGTH_SHORT).show();
			return;
		}

        Map<String, String> params  = new HashMap<>();
        params.put("Action", "Change Password");
		Analytics.logEventWithParams("Action Tab Settings", params);

		// Any exception while hashing or building the request is logged, and no event is sent.
		try {
			ProfileUpdate profile = getLegacyProfile();
			// Both passwords use the same profile salt, and only the salted hashes go into the
			// request.
			String newHash = MessageUtils.sha1Salted(profile.getSalt(), newPwd);	// hash for new password
			String oldHash = MessageUtils.sha1Salted(profile.getSalt(), oldPwd);	// hash for old password
            if (listener != null)
				listener.onEvent(this, 1, new HashChangeRequest(getProfileSession().getAppContext(), oldHash, newHash));
		} catch (Exception e) { AppLogger.logThrowable(e); }
	}

	@Override
	public int getListSize() {
		// Returns the change-password tab id from ActivityNavigationSettings.SettingsTab.
		return ActivityNavigationSettings.SettingsTab.CHANGE_PASSWORD.getTabId();
	}

	@Override
	public void onItemChanged(Object item) {
		// Only stores the new profile; this screen has no fields that show profile data.
		setProfileData((ProfileUpdate)item);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == backButton.getId()) {
			// The keyboard is hidden before the host is told to navigate back.
			onHide();
			if (listener != null)
				listener.onEvent(this, 0, null);
		}
	}

	@Override
	public void onEvent(Object sender, int eventCode, Object data) {
	}

	@Override
	public boolean onKey(int keyCode, KeyEvent event) {
		// Returns false, so key events are left to other handlers.
		return false;
	}

	@Override
	public void onHide() {
		((InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(backButton.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	}
}
