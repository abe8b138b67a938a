package com.zenvitor.language.android.ui.activities;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zenvitor.language.android.R;
import com.zenvitor.language.android.entities.profile.ProfileBasics;
import com.zenvitor.language.android.entities.profile.ProfileSession;
import com.zenvitor.language.android.data_access_layer.tables.UserProfileCache;
import com.zenvitor.language.android.servers.BackgroundExecutors;
import com.zenvitor.language.android.ui.fragments.FragmentFindPal;
import com.zenvitor.language.android.ui.fragments.FragmentInviteDashboardStep;
import com.zenvitor.language.android.ui.fragments.FragmentInviteFindPal;
import com.zenvitor.language.android.ui.fragments.FragmentSwitcher;
import com.zenvitor.language.android.ui.fragments.FragmentTabsBase;
import com.zenvitor.language.android.ui.fragments.InviteFragmentFactory;
import com.zenvitor.language.android.ui.view.invite.InvitePresenter;
import com.zenvitor.language.android.ui.view.invite.WizardCallbacks;
import com.zenvitor.moment.UserRole;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The lesson invite wizard, opened from the lessons dashboard with the user's "Role": the setup
 * steps (one for a teacher, two for a student), then the list of pals to invite. Tapping a pal
 * loads the lesson's phrases and opens the conversation with the invite.
 */
public class ActivityInvite extends HPActivityBase implements FragmentFindPal.FindPalCallbacks,
		FragmentInviteDashboardStep.DashboardStepHost, FragmentInviteFindPal.FindPalHost, View.OnClickListener {

	private static final String FIRST_STEP = "invite_first_step";
	private static final String SECOND_STEP = "invite_second_step";
	private static final String FIND_PAL = "invite_find_pal";

	private int role;
	private InvitePresenter presenter;
	private TextView headerText;
	private View filterButton;
	private View statusPanel;
	private View backButton;
	private final List<String> steps = new ArrayList<String>();

	@Override
	protected void onSessionReady(Bundle savedInstanceState, ProfileSession session) {
		if (isFinishing())
			return;

		setContentView(R.layout.activity_invite);
		role = getIntent().getIntExtra("Role", UserRole.STUDENT.getValue());
		headerText = (TextView) findViewById(R.id.txtHeader);
		filterButton = findViewById(R.id.btnFilter);
		statusPanel = findViewById(R.id.pnlStatus);
		backButton = findViewById(R.id.btnBack);
		if (filterButton != null)
			filterButton.setOnClickListener(this);
		if (backButton != null)
			backButton.setOnClickListener(this);

		if (savedInstanceState != null) {
			ArrayList<String> saved = savedInstanceState.getStringArrayList("Steps");
			if (saved != null && !saved.isEmpty()) {
				steps.addAll(saved);
				return;
			}
		}
		showStep(FIRST_STEP);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putStringArrayList("Steps", new ArrayList<String>(steps));
	}

	@Override
	protected FragmentSwitcher ensureInitialized() {
		return new InviteFragmentFactory(getSupportFragmentManager());
	}

	private Bundle createStepArgs(String tag) {
		if (FIRST_STEP.equals(tag))
			return FragmentInviteDashboardStep.newArguments(role, 1, tag);
		if (SECOND_STEP.equals(tag))
			return FragmentInviteDashboardStep.newArguments(role, 2, tag);
		Bundle args = new Bundle();
		args.putString("Tag", tag);
		return args;
	}

	private void showStep(String tag) {
		if (navigateWithArgs(tag, createStepArgs(tag))) {
			steps.remove(tag);
			steps.add(tag);
		}
	}

	private String getCurrentStep() {
		return steps.isEmpty() ? null : steps.get(steps.size() - 1);
	}

	// DashboardStepHost

	@Override
	public void setFilterEnabled(boolean filterEnabled) {
		if (filterButton != null)
			filterButton.setVisibility(filterEnabled ? View.VISIBLE : View.GONE);
	}

	@Override
	public void setActionTitle(String header) {
		if (headerText != null)
			headerText.setText(header);
	}

	/**
	 * The back step of the wizard: the previous step is shown again; from the first one the
	 * wizard closes.
	 */
	@Override
	public void goBack(FragmentTabsBase fragment) {
		if (steps.size() <= 1) {
			finish();
			return;
		}
		steps.remove(steps.size() - 1);
		String previous = getCurrentStep();
		navigateWithArgs(previous, createStepArgs(previous));
	}

	/**
	 * The next step of the wizard, once a phrase book was chosen: a student picks the lesson mode
	 * on a second step, then the pals to invite are listed.
	 */
	@Override
	public void goNext(String fragmentTag, boolean permissionGranted) {
		String current = getCurrentStep();
		if (FIRST_STEP.equals(current) && role == UserRole.STUDENT.getValue())
			showStep(SECOND_STEP);
		else
			showStep(FIND_PAL);
	}

	@Override
	public InvitePresenter getPresenter() {
		if (presenter == null)
			presenter = new InvitePresenter(getProfileSession());
		return presenter;
	}

	@Override
	public void setStatusEnabled(boolean statusEnabled) {
		if (statusPanel != null)
			statusPanel.setVisibility(statusEnabled ? View.VISIBLE : View.GONE);
	}

	// FindPalHost

	@Override
	public void setLanguageMap(Map<String, String> languagePairMap) {
		getPresenter().updateSettings(languagePairMap);
	}

	/**
	 * Loads the lesson of the chosen phrase book in the given languages; the callback hears when
	 * its phrases are in.
	 */
	@Override
	public void loadFilteredUsers(Set<String> sequenceLanguages, WizardCallbacks callback) {
		InvitePresenter invitePresenter = getPresenter();
		invitePresenter.setListener(callback);
		invitePresenter.loadLessons(sequenceLanguages);
	}

	@Override
	public String getLanguageCode() {
		return getPresenter().getTargetLanguage();
	}

	/**
	 * Opens the lesson chat with the pal, the invite among the conversation intent's extras (the
	 * chat's tabs hand those to the lesson chat as its "Extra", where it reads the invite). The
	 * chat opened by a user id finds the user in the profile cache: a pal met in the list is
	 * fetched into it first.
	 */
	@Override
	public void openForResult(final String userId, final int requestCode, final Bundle fragmentArgs) {
		final UserProfileCache profiles = getProfileSession().getDataAccess().getProfileCache();
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				if (profiles.getProfile(userId) == null)
					profiles.getProfilesAndSave(Collections.singletonList(userId));
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				startActivityForResult(ActivityConversation.createIntent(ActivityInvite.this, userId, 7).putExtras(fragmentArgs), requestCode);
			}
		}.executeOnExecutor(BackgroundExecutors.pool);
	}

	/**
	 * The lesson settings chosen in the wizard, as the chat lesson reads them back.
	 */
	@Override
	public String getInviteMessage() {
		return getPresenter().getChatSettings().toString();
	}

	// FindPalCallbacks

	@Override
	public void onBackPressed(FragmentTabsBase fragment) {
		goBack(fragment);
	}

	@Override
	public void onChatClicked(ProfileBasics profile) {
		startActivity(ActivityProfileDetails.createIntent(this, profile));
	}

	@Override
	public void onChatActionAt(ProfileBasics profile, int actionId) {
		startActivity(ActivityConversation.createIntent(this, profile.getUserId(), actionId));
	}

	/**
	 * Back walks the wizard back a step; on the first step it closes the wizard.
	 */
	@Override
	public void onBackPressed() {
		if (steps.size() > 1)
			goBack(getCurrentTabs());
		else
			super.onBackPressed();
	}

	@Override
	public void onClick(View v) {
		if (backButton != null && v.getId() == backButton.getId())
			goBack(getCurrentTabs());
		else if (filterButton != null && v.getId() == filterButton.getId())
			// The filter of the pal list is the lesson set up on the steps before it.
			goBack(getCurrentTabs());
	}
}
