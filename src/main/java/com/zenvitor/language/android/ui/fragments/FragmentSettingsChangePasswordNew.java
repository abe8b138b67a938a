/*
 * Lets the user change their account password from settings. Two password inputs are checked
 * locally, then both passwords are salted and hashed and sent as a change request, and the server
 * reply picks one of three dialogs. onViewCreated must bind the holders in initViews before
 * setupViews configures them. submitChange runs the local checks in a fixed order and stops at the
 * first failure, while sendChangeRequest owns the loading state and the retry loop.
 */
package com.zenvitor.language.android.ui.fragments;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvitor.android.common.ui.dialogs.DialogHelper;
import com.zenvitor.language.android.R;
import com.zenvitor.language.android.analytics2.Analytics;
import com.zenvitor.language.android.controllers.ButtonViewHolder;
import com.zenvitor.language.android.controllers.PasswordHolder;
import com.zenvitor.language.android.controllers.ValueItemHolder;
import com.zenvitor.language.android.entities.profile.ProfileSession;
import com.zenvitor.language.android.entities.profile.ProfileUpdate;
import com.zenvitor.language.android.entities.profile.SessionManager;
import com.zenvitor.language.android.help_classes.AppLogger;
import com.zenvitor.language.android.help_classes.MessageUtils;
import com.zenvitor.language.android.help_classes.ProgramAccess;
import com.zenvitor.language.android.rest.request.HashChangeRequest;
import com.zenvitor.language.android.rest.response.ObjectResponse;
import com.zenvitor.language.android.servers.central.CentralCallback;

import java.util.HashMap;
import java.util.Map;

public class FragmentSettingsChangePasswordNew extends HPFragment implements View.OnClickListener {

	/**
	 * These holders are created in initViews and then used by setupViews, submitChange and
	 * onClick, so they stay null until the view exists.
	 */
	private View backButton;
	private ButtonViewHolder saveView;
	private ValueItemHolder aboutView;
	private PasswordHolder oldPasswordView;
	private PasswordHolder newPasswordView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_changepasswordsettings, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// initViews must run first, because setupViews dereferences every holder that it creates.
		initViews();
		setupViews();
	}

	@Override
	protected void onProfileReady(ProfileSession profile) {
		super.onProfileReady(profile);
		Analytics.logEvent("Show Change Password");
	}

	private void initViews(){
		View root = getView();
		backButton = root.findViewById(R.id.btnBack);
		saveView = new ButtonViewHolder(root.findViewById(R.id.viewSave));
		aboutView = new ValueItemHolder(root.findViewById(R.id.viewAbout));
		oldPasswordView = new PasswordHolder(root.findViewById(R.id.viewTypeOldPassword));
		// Only the new-password input gets a length cap, taken from the
		// max_length_password_input_text integer resource.
		newPasswordView = new PasswordHolder(root.findViewById(R.id.viewTypeNewPassword), root.getResources().getInteger(R.integer.max_length_password_input_text));
	}

	private void setupViews(){
		((TextView)getView().findViewById(R.id.txtHeader)).setText(ProgramAccess.getStringById(R.string.change_password));
		backButton.setOnClickListener(this);
		aboutView.reset();
		aboutView.setValueText(ProgramAccess.getStringById(R.string.about_change_password));
		aboutView.setValueSingleLine(false);
		aboutView.setValueSelectable(true);
		aboutView.setValueMaxLines(Integer.MAX_VALUE);
		aboutView.setValueGravity(Gravity.CENTER);
		// The save row starts transparent and hidden, and its click is the only path into
		// submitChange.
		saveView.setBackgroundColor(R.color.transparent);
		saveView.setVisible(false);
		saveView.setButtonText(ProgramAccess.getStringById(R.string.change_password));
		saveView.setButtonBackground(R.drawable.skin_btn_violet);
		saveView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submitChange();
			}
		});
		oldPasswordView.setText(ProgramAccess.getStringById(R.string.enter_old_password));
		oldPasswordView.setColumnWeight(0.6f);
		// Both inputs share validateNewPassword, so the old-password field is also held to the
		// six-character minimum while typing. setError swaps the row background between two
		// colors.
		oldPasswordView.setListener(new PasswordHolder.PasswordValidator() {
			@Override
			public String validate(String value) {
				return validateNewPassword(value);
			}

			@Override
			public void setError(boolean hasError) {
				oldPasswordView.setBackgroundColor(hasError ? R.color.lrp_navi_settings : R.color.lrp_white);
			}
		});
		newPasswordView.setText(ProgramAccess.getStringById(R.string.enter_new_password));
		newPasswordView.setColumnWeight(0.6f);
		newPasswordView.setListener(new PasswordHolder.PasswordValidator() {
			@Override
			public String validate(String value) {
				return validateNewPassword(value);
			}

			@Override
			public void setError(boolean hasError) {
				newPasswordView.setBackgroundColor(hasError ? R.color.lrp_navi_settings : R.color.lrp_white);
			}
		});
	}

	/**
	 * Returns the formatted too-short message when the value has fewer than 6 characters, and null
	 * otherwise. For example, "abc12" (5 characters) gets the message and "abc123" (6 characters)
	 * gets null.
	 */
	private String validateNewPassword(String value){
		if (value.length() < 6){
			return String.format(ProgramAccess.getStringById(R.string.password_is_to_short), String.valueOf(6));
		}
		return null;
	}

	private void submitChange() {
		// Nothing is checked or sent while the program controller reports a block.
		if (ProgramAccess.getProgramController().isBlocked(true))
			return;
		String oldPassword = oldPasswordView.getPassword();
		String newPassword = newPasswordView.getPassword();
		// The checks run in this order and stop at the first failure with a short toast: empty
		// old, empty new, new under 6 characters, then new equal to old. For example, old
		// "secret1" with new "secret1" passes the first three checks and fails the last.
		if (TextUtils.isEmpty(oldPassword)){
			Toast.makeText(getActivity(), ProgramAccess.getStringById(R.string.old_password_is_empty), Toast.LENGTH_SHORT).show();
			return;
		}
		if (TextUtils.isEmpty(newPassword)) {
			Toast.makeText(getActivity(), ProgramAccess.getStringById(R.string.new_password_is_empty), Toast.LENGTH_SHORT).show();
			return;
		}
		if (newPassword.length() < 6) {
			Toast.makeText(getActivity(), String.format(ProgramAccess.getStringById(R.string.password_is_to_short), String.valueOf(6)), Toast.LENGTH_SHORT).show();
			return;
		}
		if (newPassword.equals(oldPassword)) {
			Toast.makeText(getActivity(), ProgramAccess.getStringById(R.string.password_are_same), Toast.LENGTH_SHORT).show();
			return;
		}

		// The analytics event is logged once the local checks pass and before any request, so it
		// counts attempts rather than completed changes.
		final Map<String, String> analyticsParams = new HashMap<String, String>();
		analyticsParams.put("Action", "Change Password");
		Analytics.logEventWithParams("Action Tab Settings", analyticsParams);

		try {
			// Создаем хеши для старого и нового пароля
			ProfileUpdate profile = SessionManager.createSession(getProfileSession().getProfileInfo());
			// Both passwords are hashed with the same salt from the session profile, and only the
			// two hashes go into the request. Any exception here is only logged, and the user sees
			// no message.
			String newHash = MessageUtils.sha1Salted(profile.getSalt(), newPassword);
			String oldHash = MessageUtils.sha1Salted(profile.getSalt(), oldPassword);
			HashChangeRequest request = new HashChangeRequest(getProfileSession().getAppContext(), oldHash, newHash);
			sendChangeRequest(request);
		} catch (Exception e) {
			AppLogger.logThrowable(e);
		}

	}

	@Override
	public void onClick(View view) {
		// Back hides the fragment first, then asks the tab callback to step back.
		if (view.getId() == backButton.getId()){
			onHide();
			returnToSettings();
		}
	}

	private void returnToSettings() {
		// If getCallbackTarget returns null, nothing navigates.
		FragmentCallbacksTab callback = (FragmentCallbacksTab) getCallbackTarget();
		if (callback != null) {
			callback.goBack(this);
		}
	}

	/**
	 * Send password change request
	 */
	private void sendChangeRequest(final HashChangeRequest request) {
		// Loading is switched on here and switched off either at the start of the callback or in
		// the catch when the call itself throws.
		setLoading(true);
		try {
			SessionManager.fetchUserInfo(request, new CentralCallback() {
				@Override
				public void onGroupResponse(ObjectResponse response) {
					setLoading(false);
					final FragmentActivity activity = getActivity();
					// A null activity means the fragment is no longer attached, so the reply is
					// dropped and no dialog is shown.
					if (activity != null) {
						// A null response, or a failure with any code other than 1, shows the
						// error dialog. Its retry button resends the same request object through
						// this method, which turns loading back on.
						if (response == null || (!response.getError().isSuccess() && response.getError().getCode() != 1)) {
							//Проблема при подключении или ошибка сервера
							DialogHelper.showAlert(activity, null,
									ProgramAccess.getStringById(R.string.error_change_password),
									getResources().getString(R.string.try_again),
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											sendChangeRequest(request);
										}
									},
									null, null,
									getResources().getString(R.string.cancel), null
									);
						} else {
							//старый пароль не совпал
							if (!response.getError().isSuccess()) {
								// Code 1 shows the mismatch dialog. The return covers every
								// failure, so the success dialog below appears only on success.
								if (response.getError().getCode() == 1) {
									DialogHelper.showAlert(activity,
											ProgramAccess.getStringById(R.string.change_unsuccessful),
											ProgramAccess.getStringById(R.string.the_password_you_entered_does_not_match_our_records),
											getResources().getString(R.string.ok),
											null,
											null, null, null, null);
								}
								return;
							}

							//пароль успешно изменён
							DialogHelper.showAlert(activity,
								ProgramAccess.getStringById(R.string.change_successful),
								ProgramAccess.getStringById(R.string.about_password_change_successful),
								getResources().getString(R.string.ok),
								null,
								null, null, null, null);
						}
					}
				}
			});
		} catch (Exception e) {
			setLoading(false);
			AppLogger.logThrowable(e);
		}
	}

}
