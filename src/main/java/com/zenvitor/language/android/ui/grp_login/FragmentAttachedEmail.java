/*
 * Collects an email and password to attach to the current profile inside the attach-email
 * activity, which supplies the shared EmailAttachment state and this screen's callback. Typed
 * values are copied into that state on pause and before submit. They are written back into the
 * fields once the profile session is ready, so input survives the fragment being rebuilt. Next,
 * from the button or the password field's keyboard action, validates both fields, computes two
 * salted SHA-1 hashes and hands a ChangeCredentialsRequest to the callback; Back only notifies the
 * callback.
 */
package com.zenvitor.language.android.ui.grp_login;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvitor.android.common.ui.events.KeyHandler;
import com.zenvitor.language.android.R;
import com.zenvitor.language.android.entities.profile.ProfileSession;
import com.zenvitor.language.android.help_classes.ClearButtonWatcher;
import com.zenvitor.language.android.help_classes.Item;
import com.zenvitor.language.android.help_classes.MessageUtils;
import com.zenvitor.language.android.help_classes.PasswordToggleWatcher;
import com.zenvitor.language.android.help_classes.ProgramAccess;
import com.zenvitor.language.android.help_classes.json.EmailAttachment;
import com.zenvitor.language.android.rest.request.ChangeCredentialsRequest;
import com.zenvitor.language.android.ui.activities.ActivityAttachEmail;
import com.zenvitor.language.android.ui.fragments.HPFragment;

public class FragmentAttachedEmail extends HPFragment implements View.OnClickListener, KeyHandler {

	private EditText emailEdit;
	private EditText passwordEdit;
	private View btnBack;
	private View btnNext;
	private EmailAttachment accountData;
	private AttachEmailCallback callback;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_attachemail, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// The cast requires the host to be ActivityAttachEmail; any other host throws
		// ClassCastException here.
		ActivityAttachEmail activity = (ActivityAttachEmail)getActivity();
		accountData = activity.getNavigationState();
		callback = (AttachEmailCallback) activity.getScreenHandler(ActivityAttachEmail.AttachFragmentType.AttachEmail);
		bindViews(view);
	}

	private void bindViews(View view) {
		btnBack = view.findViewById(R.id.btnBack);
		btnNext = view.findViewById(R.id.btnNext);
		emailEdit = (EditText) view.findViewById(R.id.etxtEmail);
		passwordEdit = (EditText) view.findViewById(R.id.etxtPassword);
		emailEdit.setOnEditorActionListener(editorActionListener);
		passwordEdit.setOnEditorActionListener(editorActionListener);
		new ClearButtonWatcher(emailEdit, view.findViewById(R.id.btnEmailCancel));
		new ClearButtonWatcher(passwordEdit, view.findViewById(R.id.btnPasswordCancel));
		new PasswordToggleWatcher(passwordEdit, (ImageView) view.findViewById(R.id.btnPasswordEye));
		btnBack.setOnClickListener(this);
		btnNext.setOnClickListener(this);
	}

	@Override
	protected void onProfileReady(ProfileSession profileSession) {
		super.onProfileReady(profileSession);
		// The fields are filled here, after the profile is ready, rather than in onViewCreated.
		restoreInputs();
	}

	private void saveInputs() {
		// The email is trimmed but the password is kept verbatim, so leading or trailing spaces
		// count as part of the password.
		accountData.setEmail(emailEdit.getText().toString().trim());
		accountData.setPassword(passwordEdit.getText().toString());
	}

	@Override
	public void onPause() {
		super.onPause();
		saveInputs();
	}

	private void restoreInputs() {
		emailEdit.setText(accountData.getEmail());
		passwordEdit.setText(accountData.getPassword());
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == btnBack.getId()) {
			if (callback != null)
				callback.onBack();
		} else if (v.getId() == btnNext.getId())
			submit();
	}

	private void submit() {
		saveInputs();
		if (validateEmail() && validatePassword()) {
			// Both hashes use the same typed password. The current hash salts it with the stored
			// profile salt, and the new hash salts it with the email being attached.
			String sCurPasswordHash = MessageUtils.sha1Salted(getLegacyProfile().getSalt(), accountData.getPassword());
			String sPasswordHash = MessageUtils.sha1Salted(accountData.getEmail(), accountData.getPassword());
			callback.onNext(new ChangeCredentialsRequest(getProfileSession().getAppContext())
				.setEmail(accountData.getEmail())
				.setPasswordHash(sPasswordHash)
				.setCurPasswordHash(sCurPasswordHash));
		}
	}

	/**
	 * Shows a toast and returns false for an empty email, then for a malformed one. Because submit
	 * joins the checks with &&, the password is not checked when the email fails.
	 */
	private boolean validateEmail() {
		String sEmail = accountData.getEmail();
		if (TextUtils.isEmpty(sEmail)) {
            Toast.makeText(getActivity(), getActivity().getString(R.string.input_email_or_login_before_tap_next),
                    Toast.LENGTH_SHORT).show();
			return false;
		} else if (!MessageUtils.isValidEmail(sEmail)) {
			Toast.makeText(getActivity(), ProgramAccess.getContext().getString(R.string.type_valid_email), Toast.LENGTH_SHORT).show();
			return false;
		}
		return true;
	}

	private boolean validatePassword() {
		String sPassword = accountData.getPassword();
		// Emptiness is read from the field and length from the saved copy; they agree because
		// submit has just called saveInputs. Example: "abcde" (5 characters) is rejected and
		// "abcdef" passes, and the toast is formatted with "6".
		if (TextUtils.isEmpty(passwordEdit.getText())) {
			Toast.makeText(ProgramAccess.getContext(), ProgramAccess.getString(R.string.password_cannot_be_empty), Toast.LENGTH_SHORT).show();
			return false;
		} else if (sPassword.length() < 6) {
			Toast.makeText(ProgramAccess.getContext(), String.format(ProgramAccess.getString(R.string.password_length_to_short),
					String.valueOf(6)), Toast.LENGTH_SHORT).show();
			return false;
		}
		return true;
	}

	@Override
	public boolean onKey(int keyCode, KeyEvent event) {
		// Never consumes a key, so back handling in the host proceeds as usual.
		return false;
	}

	private TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {
		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			// Next on the email field moves focus to the password and consumes the action. Next on
			// the password field submits but returns false, so default editor handling still runs.
			if (actionId == EditorInfo.IME_ACTION_NEXT) {
				if (v.getId() == emailEdit.getId()) {
					passwordEdit.requestFocus();
					return true;
				} else if (v.getId() == passwordEdit.getId())
					submit();
			}
			return false;
		}
	};

	/**
	 * Implemented by the helper the host activity returns for the AttachEmail screen.
	 */
	public interface AttachEmailCallback extends Item {
		void onBack();
		void onNext(ChangeCredentialsRequest requestBuilder);
	}
}
