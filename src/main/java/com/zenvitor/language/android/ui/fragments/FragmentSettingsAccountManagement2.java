/*
 * Runs the account-management settings screen. It binds view holders to layout rows, fills them
 * from the legacy profile, and reports user actions as integer event codes to an EventListener
 * supplied through onItemSelected. Nickname edits pass a local mask check, then go to the profile
 * updater; results come back through profileCallback, which is registered in onProfileReady and
 * removed in onPause. Account deletion runs as a chain: a restriction check, a reason input
 * dialog, a final confirmation, then a background ReportRequest2 whose result either resets the
 * session or shows an error. The stored dialog fields act as guards against reopening a dialog,
 * and each one's dismiss listener nulls it.
 */
package com.zenvitor.language.android.ui.fragments;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvitor.android.common.help_classes.AppInfo;
import com.zenvitor.android.common.help_classes.ActivityUtils;
import com.zenvitor.android.common.help_classes.EventListener;
import com.zenvitor.android.common.help_classes.StringUtils;
import com.zenvitor.android.common.http.response.ApiResponse;
import com.zenvitor.android.common.ui.dialogs.DialogHelper;
import com.zenvitor.android.common.ui.dialogs.DialogHolder;
import com.zenvitor.android.common.ui.events.ItemListener;
import com.zenvitor.language.android.R;
import com.zenvitor.language.android.controllers.ButtonViewHolder;
import com.zenvitor.language.android.controllers.SettingsImageHolder;
import com.zenvitor.language.android.controllers.NicknameHolder;
import com.zenvitor.language.android.controllers.ValueItemHolder;
import com.zenvitor.language.android.controllers.TrustScoreHolder;
import com.zenvitor.language.android.entities.profile.ProfileErrors;
import com.zenvitor.language.android.entities.profile.ProfileInfo;
import com.zenvitor.language.android.entities.profile.ProfileListener;
import com.zenvitor.language.android.entities.profile.ProfileSession;
import com.zenvitor.language.android.entities.profile.ProfileSync;
import com.zenvitor.language.android.entities.profile.ProfileUpdate;
import com.zenvitor.language.android.entities.profile.HasCounter;
import com.zenvitor.language.android.entities.profile.ProfileHelper;
import com.zenvitor.language.android.entities.profile.SessionManager;
import com.zenvitor.language.android.analytics2.Analytics;
import com.zenvitor.language.android.help_classes.AppLogger;
import com.zenvitor.language.android.help_classes.AppSession;
import com.zenvitor.language.android.help_classes.ProfileFlags;
import com.zenvitor.language.android.help_classes.ImageLoaderHelper;
import com.zenvitor.language.android.help_classes.ProgramAccess;
import com.zenvitor.language.android.rest.request.ReportRequest2;
import com.zenvitor.language.android.servers.BackgroundExecutors;
import com.zenvitor.language.android.ui.activities.ActivityNavigationSettings;

import java.util.HashMap;
import java.util.Map;

@Deprecated
public class FragmentSettingsAccountManagement2 extends HPFragment implements View.OnClickListener, EventListener, ItemListener {
	private LayoutInflater inflater;
	/**
	 * Receives this screen's event codes: 0 for back, 1 for change password, 2 for trust and
	 * confirmation, 3 with true before and false after the delete request, and 4 when
	 * seen-features flags change. Every call site null-checks it, so events are dropped until
	 * onItemSelected sets it.
	 */
	private EventListener listener;
	private View backButton;
	private TextView headerText;
	private ValueItemHolder accountIdField;
	private NicknameHolder nickNameField;
	private SettingsImageHolder passwordItem;
	private SettingsImageHolder trustItem;
	private TrustScoreHolder trustLevelField;
	private ButtonViewHolder deleteButton;
	private ValueItemHolder aboutField;
	private SettingsImageHolder starUserItem;
	/**
	 * Each of these three fields is non-null only while its dialog is showing. Click handlers
	 * return early while it is set, and the dismiss listener clears it. starUserDialog also holds
	 * the delete-reason input dialog.
	 */
	private DialogHolder restrictedDialog;
	private DialogHolder starUserDialog;
	private DialogHolder deleteConfirmDialog;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		this.inflater = inflater;
		// Inflating with a null root means no layout params from the container are applied to the
		// returned view.
		return this.inflater.inflate(R.layout.fragment_settings_accountmanagement, null);
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// bindViews must run before setupViews, because setupViews configures the holders that
		// bindViews creates. Both read getView(), which is only available once onCreateView has
		// returned.
		bindViews();
		setupViews();
	}
	
	@Override
	public void onItemSelected(EventListener listener) {
		this.listener = listener;
	}

	private void bindViews() {
		this.headerText = (TextView) getView().findViewById(R.id.txtHeader);
		this.backButton = getView().findViewById(R.id.btnBack);
		this.nickNameField = new NicknameHolder(getView().findViewById(R.id.viewNickName));
		this.accountIdField = new ValueItemHolder(getView().findViewById(R.id.viewAccountId));
		this.aboutField = new ValueItemHolder(getView().findViewById(R.id.viewAbout));
		this.passwordItem = new SettingsImageHolder(getView().findViewById(R.id.viewChangePasswordNew));
		this.trustItem = new SettingsImageHolder(getView().findViewById(R.id.viewTrustAndConfirmation));
		this.trustLevelField = new TrustScoreHolder(getView().findViewById(R.id.viewTrustLevel));
		this.starUserItem = new SettingsImageHolder(getView().findViewById(R.id.viewStarUser));
		this.deleteButton = new ButtonViewHolder(getView().findViewById(R.id.viewDeleteAccount));
        // When the local settings value is true, the nickname row is editable and the account ID
        // row is not; when it is false, the reverse holds.
        setEditMode(AppSession.AppConfig.getInstance().getLocalSettings().getStLong());
	}
	
	private void setEditMode(boolean editMode) {
		nickNameField.setEditable(editMode);
        accountIdField.setEditable(!editMode);
	}
	private void setupViews() {
		headerText.setText(ProgramAccess.getStringById(R.string.account_management));
		backButton.setOnClickListener(this);
		aboutField.setValue(ProgramAccess.getStringById(R.string.about_trust_and_confirmation));
		aboutField.setSelectable(false);
		aboutField.setClickable(false);
		aboutField.setMultiline(true);
		// Integer.MAX_VALUE removes the line cap, so the whole explanatory text is shown.
		aboutField.setMaxLines(Integer.MAX_VALUE);
		// Clicks on the about row reach onClick and raise event 2, the same as the trust rows.
		aboutField.setOnClickListener(this);
		accountIdField.hideDivider();
		accountIdField.setImage(ImageLoaderHelper.loadResourceBitmap(R.drawable.ic_verify_id));
		accountIdField.setLabel(ProgramAccess.getStringById(R.string.account_id) + ":");
		accountIdField.setGravity(Gravity.CENTER);
		// The account ID row stays hidden; the ID is shown instead as the nickname summary in
		// refreshProfileViews.
		accountIdField.setVisible(false);
		nickNameField.setImage(ImageLoaderHelper.loadResourceBitmap(R.drawable.ic_verify_id));
		nickNameField.setLabel(ProgramAccess.getStringById(R.string.nick_name) + ":");
		nickNameField.setColumnWeight(0.6f);
		// validate returns null for every value, so nothing is rejected here. setError only
		// switches the background color, and the real check happens in onSave.
		nickNameField.setValidator(new NicknameHolder.Validator() {
			@Override
			public void setError(boolean error) {
				nickNameField.setBackgroundColor(error ? R.color.lrp_navi_settings : R.color.lrp_white);
			}

			@Override
			public String validate(String value) {
				return null;
			}
		});
		nickNameField.setSaveListener(new NicknameHolder.SaveListener(){
			@Override
			public void onSave(String value) {
				// A value passes only if it is one or more ASCII letters, digits or hyphens. For
				// example, "pal-42" goes on to updateNickname, while "pal_42" or "" shows the mask
				// alert, and its OK button puts the field back into editing.
				if (StringUtils.matches("^[-A-Za-z0-9-]+$", value)) {
					updateNickname(value);
				} else {
					DialogHelper.showAlert(getActivity(), null, "Wrong nickname mask", ProgramAccess.getStringById(R.string.ok),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									nickNameField.setEditing(true, true);
								}
							}, null, null, null, null);
				}
			}
		});
		passwordItem.setImage(ImageLoaderHelper.loadResourceBitmap(R.drawable.ic_settings_password));
		passwordItem.setText(ProgramAccess.getStringById(R.string.change_password));
		passwordItem.setOnClickListener(this);
		trustItem.hideDivider();
		trustItem.setImage(ImageLoaderHelper.loadResourceBitmap(R.drawable.ic_verify_trust));
		trustItem.setText(ProgramAccess.getStringById(R.string.trust_and_confirmation));
		trustItem.setOnClickListener(this);
		starUserItem.setImage(ImageLoaderHelper.loadResourceBitmap(R.drawable.ic_star_user));
		starUserItem.setText(ProgramAccess.getStringById(R.string.star_user));
		starUserItem.setOnClickListener(this);
		deleteButton.setBackgroundColor(R.color.transparent);
		deleteButton.setDividerVisible(false);
		deleteButton.setButtonText(ProgramAccess.getStringById(R.string.delete_account));
		deleteButton.setButtonBackground(R.drawable.skin_btn_red);
		deleteButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A profile with flag 16384 set cannot start the deletion chain; it gets a
				// restricted-action alert instead.
				if (ProfileHelper.hasFlagsAs(getLegacyProfile(), 16384)) {
					Activity activity = ProgramAccess.getProgramController().getCurrentActivity();
					// The null check stops repeated taps from stacking alerts; the dismiss
					// listener clears the field so that a later tap can show the alert again.
					if (activity != null && restrictedDialog == null) {
						restrictedDialog = DialogHelper.showAlert(activity, ProgramAccess.getStringById(R.string.action_restricted),
								ProgramAccess.getStringById(R.string.delete_account_error_message), ProgramAccess.getStringById(R.string.ok),
								null, null, null, null, null);
						restrictedDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
							@Override
							public void onDismiss(DialogInterface dialog) {
								restrictedDialog = null;
							}
						});
					}
					return;
				}
				confirmDeleteAccount();
			}
		});
		trustLevelField.setOnClickListener(this);
	}
	
	private void updateNickname(String newNickname) {
		// Saving an unchanged nickname sends nothing. A changed one is passed to refresh, and its
		// outcome arrives later through profileCallback.
		if (!getLegacyProfile().getNickname().equals(newNickname)) {
			getProfileUpdater().refresh(newNickname);
		}
	}

	@Override
	public int getListSize() {
		// Returns the account-management tab id rather than a count.
		return ActivityNavigationSettings.SettingsTab.ACCOUNT_MANAGEMENT.getTabId();
	}

	@Override
	public void onItemChanged(Object item) {
		// The item must be a ProfileUpdate; any other type throws ClassCastException at this cast.
		setProfileData((ProfileUpdate) item);
		refreshProfileViews();
	}

	@Override
	protected void onProfileReady(ProfileSession profileSession) {
		super.onProfileReady(profileSession);
        Analytics.logEvent("Show Account Manage");
		refreshProfileViews();
		// Registration here is paired with removal in onPause, so nickname results reach the views
		// only between these two points.
		getProfileUpdater().addListener(profileCallback);
	}

	@Override
	public void onPause() {
		super.onPause();
		getProfileUpdater().removeListener(profileCallback);
	}

	@Override
	public void onStop() {
		super.onStop();
		ProfileUpdate profile = getLegacyProfile();
		if (profile != null) {
			// Example: seen-features 0x001 becomes 0x401, which differs from the stored value, so
			// the value is stored and event 4 fires. If 0x400 is already set, flags is unchanged
			// and nothing happens.
			int flags = profile.getSeenFeatures();
			if ((flags & 0x400) == 0)
				flags |= 0x400;

			if (profile.getSeenFeatures() != flags) {
				profile.setSeenFeatures(flags);
				if (listener != null)
					listener.onEvent(this, 4, null);
			}
		}
	}

	private void refreshProfileViews() {
		// nickNameField is assigned only in bindViews, so null means the views are not bound yet
		// and there is nothing to refresh.
		if (nickNameField == null)
			return;
		ProfileUpdate profile = getLegacyProfile();
		int missingOptionalFieldsCount = ProfileFlags.countMissingOptional(profile);
		// The badge shows the count and is visible only above zero. For example, three missing
		// fields show "3", while zero hides the badge.
		trustItem.setBadge(String.valueOf(missingOptionalFieldsCount), missingOptionalFieldsCount > 0);

		int missingStarUserFields = ProfileFlags.countMissingExtra(profile);
		starUserItem.setBadge(String.valueOf(missingStarUserFields), missingStarUserFields > 0);

		// A new privilege view is inflated on each refresh and replaces the star-user value view.
		// Its icon is set only when the profile meets the score threshold; otherwise the bitmap is
		// cleared.
		View btnRight = LayoutInflater.from(backButton.getContext()).inflate(R.layout.layout_settings_valueprevilege, null);
		ImageView imgPrivilege = (ImageView) btnRight.findViewById(R.id.imgPrivilege);
		if (ProfileHelper.meetsScoreThreshold(profile)) {
			ImageLoaderHelper.setResourceImage(imgPrivilege, R.drawable.ic_identified);
		} else {
			imgPrivilege.setImageBitmap(null);
		}
		starUserItem.setValueView(btnRight);

		accountIdField.setValue(profile.getUserId());
		// A user ID of "12345" gives the summary "ID: 12345".
		nickNameField.setSummary(String.format("ID: %s", profile.getUserId()));
		// The nickname text comes from the session's profile, while the other rows read the legacy
		// profile.
		nickNameField.setNicknameText(getProfileSession().getProfile().getNickname());
		// The cast requires the legacy profile to implement HasCounter; otherwise it throws
		// ClassCastException.
		trustLevelField.setLevel(ProfileHelper.computeScore((HasCounter) profile));
	}

	private void openTravelPalSettings() {
		Activity activity = getActivity();
		if (activity == null)
			return;

		// The deep link starts only if the package is installed and an activity resolves the
		// intent. In every other case the store page for that package opens.
		if (AppInfo.DeviceInfo.isAppInstalled("com.zenvitor.travel.android", ProgramAccess.getContext())) {
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("travelpal://open?action=settings&subaction=trustandcconfirm&subaction1=starreduser"));
			if (ActivityUtils.canResolve(activity, intent)) {
				startActivity(intent);
			} else {
				AppInfo.ActivityHelper.openStore(activity, "com.zenvitor.travel.android");
			}
		} else {
			AppInfo.ActivityHelper.openStore(activity, "com.zenvitor.travel.android");
		}
	}

	@Override
	public void onClick(View v) {
		// Views are matched by comparing their ids with each holder's getId, checked in order:
		// back, password, the trust group, then star user. The first match wins.
		if (v.getId() == backButton.getId()) {
			if (listener != null) {
				listener.onEvent(this, 0, null);
			}
		} else if (v.getId() == passwordItem.getId()) {
			if (listener != null) {
				listener.onEvent(this, 1, null);
			}
		} else if (v.getId() == trustItem.getId() ||
				v.getId() == aboutField.getId() ||
				v.getId() == trustLevelField.getId()) {
			if (listener != null) {
				listener.onEvent(this, 2, null);
			}
		} else if (v.getId() == starUserItem.getId()) {
			// The current activity comes from the program controller, not from getActivity. The
			// tap is ignored if there is none, or while starUserDialog is set, which includes the
			// delete-reason dialog.
			final Activity activity = ProgramAccess.getProgramController().getCurrentActivity();
			if (activity == null || starUserDialog != null) {
				return;
			}
			// Profiles meeting the score threshold get a plain OK alert. The others get a prompt
			// whose positive button calls openTravelPalSettings.
			if (ProfileHelper.meetsScoreThreshold(getLegacyProfile())) {
				starUserDialog = DialogHelper.showAlert(activity, null, ProgramAccess.getStringById(R.string.you_are_star_user),
						ProgramAccess.getStringById(R.string.ok), null, null, null, null, null);
				starUserDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						starUserDialog = null;
					}
				});
			} else {
				DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						openTravelPalSettings();
					}
				};
				starUserDialog = DialogHelper.showAlert(activity, null, ProgramAccess.getStringById(R.string.ask_star_user),
						ProgramAccess.getStringById(R.string.open_travel_pal), listener,
						ProgramAccess.getStringById(R.string.cancel), null, null, null);
				starUserDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						starUserDialog = null;
					}
				});
			}
		}
	}

	private void confirmDeleteAccount() {
		// If isBlocked(true) returns true, the chain stops before any analytics or dialog.
		if (ProgramAccess.getProgramController().isBlocked(true))
			return;
		final Activity activity = getActivity();
		if (activity == null)
			return;
		// If either dialog is already open, a repeated tap does not restart the chain.
		if (starUserDialog != null || deleteConfirmDialog != null)
			return;

		Map<String, String> param = new HashMap<>();
		param.put("Action", "Delete account tapped");
		ProfileInfo profileInfo = getProfileState();
		// The user ID is added only when profile state exists; the event is logged either way.
		if (profileInfo != null)
			param.put("User ID", profileInfo.getUserId());
		Analytics.logEventWithParams("Delete account", param);

		// The reason input dialog is stored in starUserDialog. On OK it logs the typed text and
		// passes it to showFinalDeleteConfirmation; cancel ends the chain.
		starUserDialog = DialogHelper.showInputDialog(activity, null, ProgramAccess.getStringById(R.string.delete_account_confirmation),
				null, ProgramAccess.getStringById(R.string.ok), new DialogHelper.InputCallback() {
					@Override
					public void onInput(String text) {
						Map<String, String> param = new HashMap<>();
						param.put("Action", "Delete account reason");
						ProfileInfo profileInfo = getProfileState();
						if (profileInfo != null)
							param.put("User ID", profileInfo.getUserId());
						param.put("Reason", text);
						Analytics.logEventWithParams("Delete account", param);

						showFinalDeleteConfirmation(text);
					}
				},
				ProgramAccess.getStringById(R.string.cancel), null);
		starUserDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				starUserDialog = null;
			}
		});
		starUserDialog.show();
	}

	private void showFinalDeleteConfirmation(final String reason) {
		final Activity activity = getActivity();
		if (activity == null)
			return;
		if (deleteConfirmDialog != null)
			return;

		deleteConfirmDialog = DialogHelper.showAlert(activity, null, ProgramAccess.getStringById(R.string.delete_account_final_confirmation),
				ProgramAccess.getStringById(R.string.ok),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The activity is looked up again because the button may be tapped after
						// the fragment has detached; in that case nothing is sent.
						final Activity activity = getActivity();
						if (activity == null)
							return;
						Toast.makeText(activity, ProgramAccess.getStringById(R.string.delete_account_process_message), Toast.LENGTH_SHORT).show();
						// Event 3 with true brackets the request start; handleResponse sends event
						// 3 with false when it finishes, whatever the outcome.
						if (listener != null)
							listener.onEvent(FragmentSettingsAccountManagement2.this, 3, true);
						// The request runs on BackgroundExecutors.pool. The reason is passed as
						// the only vararg and read back as reason[0].
						new AsyncTask<String, Void, ApiResponse>() {
							@Override
							protected ApiResponse doInBackground(String... reason) {
								// Returns null when there is no profile state or when the request
								// throws (the exception is logged). handleResponse treats null as
								// a failure.
								ProfileInfo profileInfo = getProfileState();
								if (profileInfo != null) {
									try {
										return (ApiResponse) new ReportRequest2(getProfileSession().getAppContext())
												.setUserId(profileInfo.getUserId())
												.setReason(reason[0])
												.execute();
									} catch (Exception err) {
										AppLogger.logThrowable(err);
									}
								}
								return null;
							}

							@Override
							protected void onPostExecute(ApiResponse apiResponse) {
								handleResponse(apiResponse);
							}

							protected void handleResponse(ApiResponse apiResponse) {
								super.onPostExecute(apiResponse);
								if (listener != null)
									listener.onEvent(FragmentSettingsAccountManagement2.this, 3, false);
								// On success it logs completion, using the reason captured from
								// showFinalDeleteConfirmation, then resets the session only if one
								// exists, logging any exception. On failure an error alert
								// appears, but only if the fragment is still attached.
								if (apiResponse != null && apiResponse.isSuccessful()) {
									Map<String, String> param = new HashMap<>();
									param.put("Action", "Delete account complete");
									ProfileInfo profileInfo = getProfileState();
									if (profileInfo != null)
										param.put("User ID", profileInfo.getUserId());
									param.put("Reason", reason);
									Analytics.logEventWithParams("Delete account", param);
									try {
										ProfileSession profile = getProfileSession();
										if (profile != null)
											SessionManager.resetSession();
									} catch (Exception e) {
										AppLogger.logThrowable(e);
									}
								} else if (getActivity() != null) {
									DialogHelper.showAlert(getActivity(), null, ProgramAccess.getStringById(R.string.delete_account_error_message),
											ProgramAccess.getStringById(R.string.ok), null, null, null, null, null).show();
								}
							}
						}.executeOnExecutor(BackgroundExecutors.pool, reason);
					}
				},
				null, null,
				ProgramAccess.getStringById(R.string.cancel), null
		);
		deleteConfirmDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				deleteConfirmDialog = null;
			}
		});
		deleteConfirmDialog.show();
	}

	@Override
	public void onEvent(Object source, int event, Object data) {

	}

	@Override
	public boolean onKey(int keyCode, KeyEvent event) {
		// Returning false leaves every key event unconsumed.
		return false;
	}

	private final ProfileListener profileCallback = new ProfileListener() {
		@Override
		public void notifyChanged(String nickname, int errCode) {
			// Nickname must be updated in view
			if (nickNameField != null && !StringUtils.isEmpty((CharSequence) nickname)) {
				nickNameField.setNicknameText(nickname);
			} else if (errCode != 0 && getActivity() != null) {
				DialogHelper.showAlert(getActivity(), ProgramAccess.getStringById(R.string.nick_name),
						ProfileErrors.getErrorMessage(errCode), ProgramAccess.getStringById(R.string.ok), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								nickNameField.setEditing(true, true);
								nickNameField.setNicknameText("");
							}
						}, null, null, null, null);
			}
		}
	};

	/**
	 * Relies on getProfileSession() returning a non-null session.
	 */
	private ProfileSync getProfileUpdater() {
		// Every registration and removal of profileCallback goes through this method.
		return getProfileSession().getProfileListeners();
	}
}
