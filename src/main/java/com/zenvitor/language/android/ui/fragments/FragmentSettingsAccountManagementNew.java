/*
 * Builds and runs an account management settings screen. It creates view holders over the inflated
 * layout, fills them from the current profile session, and routes taps either to host navigation
 * callbacks or to dialogs. A nickname edit is checked against a character pattern and then
 * submitted through the profile listener registry; the outcome comes back through profileListener.
 * Account deletion goes through a restriction check, a reason input dialog and a final
 * confirmation, then runs DeleteAccountTask in the background and ends in a session reset or an
 * error alert. The dialog fields double as guards that stop dialogs from stacking.
 */
package com.zenvitor.language.android.ui.fragments;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvitor.android.common.help_classes.ActivityUtils;
import com.zenvitor.android.common.help_classes.AppInfo;
import com.zenvitor.android.common.help_classes.StringUtils;
import com.zenvitor.android.common.http.response.ApiResponse;
import com.zenvitor.android.common.ui.dialogs.DialogHelper;
import com.zenvitor.android.common.ui.dialogs.DialogHolder;
import com.zenvitor.language.android.R;
import com.zenvitor.language.android.analytics2.Analytics;
import com.zenvitor.language.android.controllers.ButtonViewHolder;
import com.zenvitor.language.android.controllers.NicknameHolder;
import com.zenvitor.language.android.controllers.SettingsImageHolder;
import com.zenvitor.language.android.controllers.TrustScoreHolder;
import com.zenvitor.language.android.controllers.ValueItemHolder;
import com.zenvitor.language.android.entities.profile.HasCounter;
import com.zenvitor.language.android.entities.profile.ProfileErrors;
import com.zenvitor.language.android.entities.profile.ProfileHelper;
import com.zenvitor.language.android.entities.profile.ProfileInfo;
import com.zenvitor.language.android.entities.profile.ProfileListener;
import com.zenvitor.language.android.entities.profile.ProfileSession;
import com.zenvitor.language.android.entities.profile.ProfileSync;
import com.zenvitor.language.android.entities.profile.ProfileUpdate;
import com.zenvitor.language.android.entities.profile.SessionManager;
import com.zenvitor.language.android.help_classes.AppLogger;
import com.zenvitor.language.android.help_classes.ImageLoaderHelper;
import com.zenvitor.language.android.help_classes.ProfileFlags;
import com.zenvitor.language.android.help_classes.ProgramAccess;
import com.zenvitor.language.android.help_classes.endpoints.AppConfig;
import com.zenvitor.language.android.rest.request.ReportRequest2;
import com.zenvitor.language.android.servers.BackgroundExecutors;

import java.util.HashMap;
import java.util.Map;

/**
 * One onClick serves the back, password, trust, about, trust level and star user views, told apart
 * by view id; the delete button has its own anonymous listener.
 */
public class FragmentSettingsAccountManagementNew extends HPFragment implements View.OnClickListener {
	
	private TextView headerText;
	private View backButton;
	/**
	 * Visible only when editing is not allowed, so it and the editable nickname row act as two
	 * versions of the same information.
	 */
	private ValueItemHolder accountIdView;
	private NicknameHolder nickNameView;
	private SettingsImageHolder changePasswordView;
	private SettingsImageHolder trustView;
	private SettingsImageHolder starUserView;
    private TrustScoreHolder trustLevelView;
	private ButtonViewHolder deleteAccountView;
	private ValueItemHolder aboutView;
    /**
     * Each dialog field is non-null only while its dialog is showing, because each dismiss
     * listener sets it back to null; the null checks use this to ignore repeated taps.
     */
    private DialogHolder restrictedDialog;
    /**
     * Also holds the delete reason input dialog, so the star user dialog and the start of deletion
     * each block the other.
     */
    private DialogHolder starUserDialog;
    private DialogHolder deleteFinalDialog;

    @Override
    public View onCreateView(LayoutInflater cInflater, ViewGroup container, Bundle savedInstanceState) {
    	return cInflater.inflate(R.layout.fragment_settings_accountmanagement, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Order matters here. initViews creates the holders, setupViews configures them, and
        // refreshProfile fills them with data. The listener is attached in onProfileReady, on
        // every resume, and removed in onPause.
        super.onViewCreated(view, savedInstanceState);
        initViews();
        setupViews();
        Analytics.logEvent("Show Account Manage");
        refreshProfile();
    }

    @Override
    protected void onProfileReady(ProfileSession profile) {
        // Registration here is paired with removeListener in onPause, so nickname results are
        // handled between these two points.
        getProfileObserver().addListener(profileListener);
    }
    
    /**
     * Relies on getView() being non-null, so it can only run after onCreateView has returned the
     * layout. setEditing comes last because it needs nickNameView and accountIdView to exist.
     */
    private void initViews() {
    	headerText = (TextView)getView().findViewById(R.id.txtHeader);
    	backButton = getView().findViewById(R.id.btnBack);
    	nickNameView = new NicknameHolder(getView().findViewById(R.id.viewNickName));
    	accountIdView = new ValueItemHolder(getView().findViewById(R.id.viewAccountId));
    	aboutView = new ValueItemHolder(getView().findViewById(R.id.viewAbout));
    	changePasswordView = new SettingsImageHolder(getView().findViewById(R.id.viewChangePasswordNew));
    	trustView = new SettingsImageHolder(getView().findViewById(R.id.viewTrustAndConfirmation));
        trustLevelView = new TrustScoreHolder(getView().findViewById(R.id.viewTrustLevel));
    	starUserView = new SettingsImageHolder(getView().findViewById(R.id.viewStarUser));
    	deleteAccountView = new ButtonViewHolder(getView().findViewById(R.id.viewDeleteAccount));
        setEditing(AppConfig.getInstance().getLocalSettings().isEditingAllowed());
    }

    /**
     * Switches the two rows in opposite directions: true makes the nickname editable and hides the
     * account id, false makes the nickname read-only and shows the account id.
     */
    private void setEditing(boolean isEditAllowed){
        nickNameView.setEditable(isEditAllowed);
        accountIdView.setVisible(!isEditAllowed);
    }

	/**
	 * Sets only static labels, images and listeners. The profile-dependent values are written
	 * later by refreshProfile.
	 */
	private void setupViews() {
		headerText.setText(ProgramAccess.getStringById(R.string.account_management));
		
		backButton.setOnClickListener(this);
		
		aboutView.setValue(ProgramAccess.getStringById(R.string.about_trust_and_confirmation));
		aboutView.setArrowVisible(false);
		aboutView.setDividerVisible(false);
		aboutView.setMultiline(true);
		// An unlimited line count lets the multiline about text wrap to its full length instead of
		// being cut off.
		aboutView.setMaxLines(Integer.MAX_VALUE);
		aboutView.setOnClickListener(this);
		
		accountIdView.showIcon();
		accountIdView.setImage(ImageLoaderHelper.loadResourceBitmap(R.drawable.ic_verify_id));
		accountIdView.setLabel(ProgramAccess.getStringById(R.string.account_id) + ":");
		accountIdView.setGravity(Gravity.CENTER);
        accountIdView.setClickable(false);
		
		nickNameView.setImage(ImageLoaderHelper.loadResourceBitmap(R.drawable.ic_verify_id));
		nickNameView.setLabel(ProgramAccess.getStringById(R.string.nick_name) + ":");
		nickNameView.setColumnWeight(0.6f);
		// validate returns null for every input, and setError only switches the background between
		// two colors; the real nickname check is done in the save listener below.
		nickNameView.setValidator(new NicknameHolder.Validator() {
			@Override
			public String validate(String udisplayName) {
				return null;
			}

			@Override
			public void setError(boolean value) {
				nickNameView.setBackgroundColor(value ? R.color.lrp_navi_settings : R.color.lrp_white);
            }
		});
		
		nickNameView.setSaveListener(new NicknameHolder.SaveListener() {
			@Override
			public void onSave(String value) {
				// The pattern allows one or more ASCII letters, digits and hyphens. For example,
				// "anna-92" is submitted, while "anna 92" or an empty value brings up the alert,
				// whose OK button puts the row back into editing.
				if (StringUtils.matches("^[-A-Za-z0-9-]+$", value))
					changeNickName(value);
				else{
					DialogHelper.showAlert(getActivity(), null, "Wrong nickname mask", ProgramAccess.getStringById(R.string.ok), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							nickNameView.setEditing(true, true);
						}
					}, null, null, null, null);
				}
			}
		});
		
		changePasswordView.setImage(ImageLoaderHelper.loadResourceBitmap(R.drawable.ic_settings_password));
		changePasswordView.setText(ProgramAccess.getStringById(R.string.change_password));
		changePasswordView.setOnClickListener(this);
		
		trustView.showValuePanel();
		trustView.setImage(ImageLoaderHelper.loadResourceBitmap(R.drawable.ic_verify_trust));
		trustView.setText(ProgramAccess.getStringById(R.string.trust_and_confirmation));
		trustView.setOnClickListener(this);
		
		starUserView.setImage(ImageLoaderHelper.loadResourceBitmap(R.drawable.ic_star_user));
		starUserView.setText(ProgramAccess.getStringById(R.string.star_user));
		starUserView.setOnClickListener(this);
		
		deleteAccountView.setBackgroundColor(R.color.transparent);
        deleteAccountView.setVisible(false);
		deleteAccountView.setButtonText(ProgramAccess.getStringById(R.string.delete_account));
		deleteAccountView.setButtonBackground(R.drawable.skin_btn_red);
		deleteAccountView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
               // Builds a fresh snapshot from the current profile info on every tap, so the flag
               // check uses the latest profile state.
               ProfileUpdate sm = SessionManager.createSession(getProfileSession().getProfileInfo());
                // accounts with flag 16384 may not be deleted
                if (ProfileHelper.hasFlagsAs(sm, 16384)) {
					// Takes the current activity from the program controller, not from
					// getActivity(), so an alert is shown only if the controller reports an
					// activity.
					Activity activity = ProgramAccess.getProgramController().getCurrentActivity();
					if (activity != null) {
                        // Taps made while the restriction alert is open are ignored; the dismiss
                        // listener clears the field so a later tap can show it again.
                        if (restrictedDialog == null)
                        {
                            restrictedDialog = DialogHelper.showAlert(activity, ProgramAccess.getStringById(R.string.action_restricted),
                                    ProgramAccess.getStringById(R.string.delete_account_error_message),
                                    ProgramAccess.getStringById(R.string.ok), null, null, null, null, null);
                            restrictedDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    restrictedDialog = null;
                                }
                            });
                        }
					}
				} else {
					confirmDeleteAccount();
				}
			}
		});
        trustLevelView.setOnClickListener(this);
	}
	
	/**
	 * When the new value equals the current nickname, no request is sent. Otherwise refresh(value)
	 * starts the change, and the result arrives later in profileListener.notifyChanged.
	 */
	private void changeNickName(String value){
        ProfileUpdate sm = SessionManager.createSession(getProfileSession().getProfileInfo());
        if (!sm.getNickname().equals(value)) {
            getProfileObserver().refresh(value);
        }
	}

	@Override
	public void onPause() {
		super.onPause();
		// Undoes the registration made in onProfileReady before the account-updated flag is
		// written.
		getProfileObserver().removeListener(profileListener);
		markAccountUpdated();
	}
	
	/**
	 * A non-empty alias replaces the nickname text. If the alias is empty and the error code is
	 * non-zero, an alert shows the message from ProfileErrors, and its OK button clears the text
	 * and reopens editing. An empty alias with error 0 changes nothing.
	 */
	private final ProfileListener profileListener = new ProfileListener() {
		@Override
		public void notifyChanged(String newAlias, int error) {
			if (nickNameView != null && !StringUtils.isEmpty(newAlias)) {
				nickNameView.setNicknameText(newAlias);
			} else {
				if (error != 0) {
					if (getActivity() != null) {
						DialogHelper.showAlert(getActivity(), ProgramAccess.getStringById(R.string.nick_name),
								ProfileErrors.getErrorMessage(error), ProgramAccess.getStringById(R.string.ok),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										nickNameView.setEditing(true, true);
										nickNameView.setNicknameText("");
									}
								}, null, null, null, null);
					}
				}
			}
		}
	};
	
	/**
	 * Returns early until initViews has built the holders, so an early event or tab restore does
	 * nothing. The cast requires the profile info object to also implement HasCounter.
	 */
	private void refreshProfile() {
		if (nickNameView == null)
			return;
        ProfileInfo viewSession = getProfileSession().getProfileInfo();
        HasCounter hasCounter = (HasCounter) viewSession;
		
		int numOptional = ProfileFlags.countMissingOptional(viewSession);
		// The count is always shown, and the flag is true only when something is missing. For
		// example, 3 gives "3" with true, and 0 gives "0" with false.
		trustView.setValueText(String.valueOf(numOptional), numOptional > 0);
		
		int numStarred = ProfileFlags.countMissingExtra(viewSession);
		starUserView.setValueText(String.valueOf(numStarred), numStarred > 0);
		
		// A new privilege view is inflated on every refresh and replaces the star user value view.
		// It shows the identified icon or no image.
		View view = LayoutInflater.from(backButton.getContext()).inflate(R.layout.layout_settings_valueprevilege, null);
		ImageView imgPrivilege = (ImageView)view.findViewById(R.id.imgPrivilege);
		if (ProfileHelper.isIdentified(viewSession))
			ImageLoaderHelper.setResourceImage(imgPrivilege, R.drawable.ic_identified);
		else
			imgPrivilege.setImageBitmap(null);
		starUserView.setValueView(view);
		
		accountIdView.setValue(viewSession.getUserId());
        // Shows the user id with a prefix, for example "ID: 12345".
        nickNameView.setSummary(String.format("ID: %s", viewSession.getUserId()));
        nickNameView.setNicknameText(getProfileSession().getProfileInfo().getNickname());

        // The score computed from the profile counters sets the level shown by the trust level
        // holder.
        int score = ProfileHelper.computeScore(hasCounter);
        trustLevelView.setLevel(score);
	}

    /**
     * Called from onPause and isTabsEnabled, so it may run many times. Only the first call that
     * finds the bit unset writes anything: flags 0x3 become 0x403, the session is saved and the
     * broadcast is sent. Later calls find the values equal and do nothing.
     */
    private void markAccountUpdated()
	{
        ProfileUpdate ac = SessionManager.createSession(getProfileSession().getProfileInfo());
		if (ac != null){
			// set flag 0x400 and broadcast the update if it was not set yet
			int flags = ac.getSeenFeatures();
			if ((flags & 0x400) == 0)
				flags |= 0x400;
			
			if (ac.getSeenFeatures() != flags){
				ac.setSeenFeatures(flags);
				SessionManager.updateSession(ac);
				
				// The action string and the "UserId" extra form the contract with in-process
				// receivers, since LocalBroadcastManager delivers only within the app.
				Intent intent = new Intent("ActionAccountUpdated");
				intent.putExtra("UserId", ac.getUserId());
				LocalBroadcastManager.getInstance(ProgramAccess.getAppContext()).sendBroadcast(intent);
			}
		}
	}

	@Override
	protected void onRestoreTabState(Bundle restore) {
		// Refreshes the holders before the superclass restores tab state.
		refreshProfile();
		super.onRestoreTabState(restore);
	}

	@Override
	protected boolean isTabsEnabled() {
		// This query also persists the account-updated flag each time tab availability is checked.
		markAccountUpdated();
		return super.isTabsEnabled();
	}

	@Override
	public void dispatchEvent(int nEventID, Bundle eventArgs) {
		super.dispatchEvent(nEventID, eventArgs);
		// Only event id 201 causes a refresh; every event is still passed to the superclass first.
		if (201 == nEventID)
			refreshProfile();
	}
	
	/**
	 * There are three outcomes: if the app is installed and the deep link resolves, the link
	 * opens; if it is installed but the link does not resolve, the store page opens; if it is not
	 * installed, the store page opens.
	 */
	private void openTravelPal(){
		Activity activity = getActivity();
		if (activity == null)
			return;
		
		if (AppInfo.DeviceInfo.isPackageInstalled("com.zenvitor.travel.android", ProgramAccess.getAppContext())){
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse("travelpal://open?action=settings&subaction=trustandcconfirm&subaction1=starreduser"));
			if (ActivityUtils.canResolveIntent(activity, intent))
				startActivity(intent);
			else
				AppInfo.ActivityHelper.openStorePage(activity, "com.zenvitor.travel.android");
		}
		else{
			AppInfo.ActivityHelper.openStorePage(activity, "com.zenvitor.travel.android");
		}
	}
	
	@Override
	public void onClick(View v) {
		// The about, trust and trust level views all lead to the same trust settings screen.
		switch(v.getId()) {
		case R.id.btnBack:
			goBack();
			break;
		case R.id.viewChangePasswordNew:
			openChangePassword();
			break;
		case R.id.viewTrustAndConfirmation:
		case R.id.viewAbout:
        case R.id.viewTrustLevel:
			openTrustSettings();
			break;
        case R.id.viewStarUser:
            Activity activity = getActivity();
            // Does nothing if the fragment has no activity or if any dialog held in
            // starUserDialog, including the delete reason input, is already open.
            if (activity == null || starUserDialog != null)
                break;
            ProfileUpdate session = SessionManager.createSession(getProfileSession().getProfileInfo());
            // An identified user gets an information alert. Other users get a prompt whose
            // positive button leads to the companion app.
            if (ProfileHelper.isIdentified(session)){
                starUserDialog = DialogHelper.showAlert(activity, null, ProgramAccess.getStringById(R.string.you_are_star_user),
                        ProgramAccess.getStringById(R.string.ok), null, null, null, null, null);
                starUserDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        starUserDialog = null;
                    }
                });
            } else {
                starUserDialog = DialogHelper.showAlert(activity, null, ProgramAccess.getStringById(R.string.ask_star_user),
                        ProgramAccess.getStringById(R.string.open_travel_pal), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                openTravelPal();
                            }
                        },
                        ProgramAccess.getStringById(R.string.cancel), null, null, null);
                starUserDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        starUserDialog = null;
                    }
                });
            }
            break;
		}
	}

	private void goBack() {
		// The callback target must implement FragmentCallbacksTab, or the cast throws; a null
		// target makes this a no-op.
		FragmentCallbacksTab callback = (FragmentCallbacksTab) getCallbackTarget();
		if (callback != null)
			callback.goBack(this);
	}
	
	private void openChangePassword() {
		SettingsNavigator callback = (SettingsNavigator) getCallbackTarget();
		if (callback != null)
			callback.onChangePassword();
	}
	
	private void openTrustSettings() {
		SettingsNavigator callback = (SettingsNavigator) getCallbackTarget();
		if (callback != null)
			callback.onTrustSettings();
	}
	
	private void confirmDeleteAccount() {
		// Returns without any dialog when the program controller reports itself as blocked.
		if (ProgramAccess.getProgramController().isBlocked(true))
			return;
		
		Activity activity = getActivity();
		if (activity == null)
			return;
		
		// Prevents a second deletion flow while either the reason dialog or the final confirmation
		// is open.
		if (starUserDialog != null || deleteFinalDialog != null)
			return;
		
		{
			// The user id is added to the event only when profile state is available; the same
			// pattern is used for the later deletion events.
			Map<String, String> trackParams = new HashMap<>();
			trackParams.put("Action", "Delete account tapped"); 
			ProfileInfo userSession = getProfileState(); 
			if (userSession != null)
				trackParams.put("User ID", userSession.getUserId());
			Analytics.logEventWithParams("Delete account", trackParams);
		}
		
		// The reason dialog is stored in starUserDialog. Entering text logs the reason and moves
		// on to the final confirmation; cancel only dismisses it.
		starUserDialog = DialogHelper.showInputDialog(activity, 
			null,
			ProgramAccess.getStringById(R.string.delete_account_confirmation),
			null,
			ProgramAccess.getStringById(R.string.ok), 
			new DialogHelper.InputCallback() {
				@Override
				public void onInput(final String reason) {
					{
						Map<String, String> trackParams = new HashMap<>();
						trackParams.put("Action", "Delete account reason"); 
                        ProfileInfo userSession = getProfileState(); 
						if (userSession != null)
							trackParams.put("User ID", userSession.getUserId());
						trackParams.put("Reason", reason);
						Analytics.logEventWithParams("Delete account", trackParams);
					}
					
					showFinalDeleteConfirmation(reason);
				}
			},
			ProgramAccess.getStringById(R.string.cancel), 
			null);
		starUserDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				starUserDialog = null;
			}
		});
		starUserDialog.show();
	}
	
	/**
	 * This is the second confirmation step. Its guard makes sure only one final confirmation
	 * exists at a time, even if onInput fires more than once.
	 */
	private void showFinalDeleteConfirmation(final String reason){
		Activity activity = getActivity();
		if (activity == null)
			return;
		
		if (deleteFinalDialog != null)
			return;
		
		deleteFinalDialog = DialogHelper.showAlert(activity, 
			null,
			ProgramAccess.getStringById(R.string.delete_account_final_confirmation),
			ProgramAccess.getStringById(R.string.ok), 
			new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					Activity activity = getActivity();
					if (activity == null)
						return;
					
					Toast.makeText(activity, ProgramAccess.getStringById(R.string.delete_account_process_message), Toast.LENGTH_SHORT).show();
					setLoading(true);
					// The reason is passed twice: the constructor keeps it for the completion
					// event in onDeleteResult, and params[0] is sent in the request.
					new DeleteAccountTask(reason).executeOnExecutor(BackgroundExecutors.pool, reason);
				}
			},
			null, 
			null,
			ProgramAccess.getStringById(R.string.cancel), 
			null);
		deleteFinalDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				deleteFinalDialog = null;
			}
		});
		deleteFinalDialog.show();
	}

	/**
	 * The deletion request runs on the BackgroundExecutors pool, and its result is handled on the
	 * main thread in onPostExecute.
	 */
	private class DeleteAccountTask extends AsyncTask<String, Integer, ApiResponse> {
		private final String reason;
		
		DeleteAccountTask(String reason) {
			this.reason = reason;
		}
		
		@Override
		protected ApiResponse doInBackground(String ... params) {
			return requestDeletion(params);
		}
		
		/**
		 * Returns null when there is no profile state or when the request throws; the exception is
		 * logged. onDeleteResult treats null as a failure.
		 */
		protected ApiResponse requestDeletion(String ... params) {
            ProfileInfo userSession = getProfileState();
			if (userSession != null) {
				try {
                    return (ApiResponse) new ReportRequest2(getProfileSession().getServerContext()).setUserId(userSession.getUserId())
							.setReason(params[0])
							.execute();
				} catch (Exception e) {
					AppLogger.logThrowable(e);
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(ApiResponse result) {
			onDeleteResult(result);
		}
		
		/**
		 * Loading is turned off before either branch. On failure, if the activity is already gone,
		 * no alert is shown, and the loading state stays cleared.
		 */
		protected void onDeleteResult(ApiResponse result) {
			super.onPostExecute(result);
			
			setLoading(false);
			if (result != null && result.isSuccessful()) {
				{
					Map<String, String> trackParams = new HashMap<>();
					trackParams.put("Action", "Delete account complete"); 
					ProfileInfo userSession = getProfileState(); 
					if (userSession != null)
						trackParams.put("User ID", userSession.getUserId());
					trackParams.put("Reason", reason);
					Analytics.logEventWithParams("Delete account", trackParams);
				}
				
				// An exception from resetting the session is logged and not rethrown, so a
				// successful deletion never ends in a crash here.
				try {
                    ProfileSession info = getProfileSession();
					if (info != null) {
						SessionManager.resetSession();
					}
				} catch (Exception e) {
					AppLogger.logThrowable(e);
				}
			} else {
				Activity activity = getActivity();
				if (activity == null)
					return;
				DialogHelper.showAlert(activity,
						null,
						ProgramAccess.getStringById(R.string.delete_account_error_message),
						ProgramAccess.getStringById(R.string.ok),
						null,
						null,
						null,
						null,
						null).show();
			}
		}
	}
    
    /**
     * Returns the listener registry used to add and remove profileListener and to start nickname
     * changes.
     */
    private ProfileSync getProfileObserver(){
        return getProfileSession().getProfileListeners();
    }
    
    /**
     * The host must implement this for the password and trust clicks; otherwise the casts in
     * openChangePassword and openTrustSettings throw.
     */
    public interface SettingsNavigator extends FragmentCallbacks {
    	public void onChangePassword();
    	public void onTrustSettings();
    }
}
