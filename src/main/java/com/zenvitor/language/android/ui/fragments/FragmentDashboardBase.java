/*
 * Parent fragment of the dashboard area: on first creation it opens a "dashboard" child tab, and
 * it switches to a "feeds" tab when a "more" or popular-feed action asks for one, passing role,
 * type and filter in a Bundle. As callback host for its child fragments, it turns their clicks
 * into activity launches, a tab switch, or a chat request to the activity. Its own role comes from
 * the "Role" string in its arguments, and back handling returns from feeds to the dashboard.
 */
package com.zenvitor.language.android.ui.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zenvitor.language.android.R;
import com.zenvitor.language.android.chatitem.MomentItem2;
import com.zenvitor.language.android.controllers.PostCompactController;
import com.zenvitor.language.android.controllers.feed.FeedAction;
import com.zenvitor.language.android.entities.profile.ProfileBasics;
import com.zenvitor.language.android.help_classes.MomentCache;
import com.zenvitor.language.android.help_classes.VerificationChecker;
import com.zenvitor.language.android.help_classes.feed.ContentType;
import com.zenvitor.language.android.ui.activities.ActivityFindPalDashboard;
import com.zenvitor.language.android.ui.activities.ActivityPostDetails;
import com.zenvitor.language.android.ui.activities.ActivityProfileDetails;
import com.zenvitor.language.android.ui.activities.ActivityProfileMoments;
import com.zenvitor.language.android.ui.activities.ChatArgsListener;
import com.zenvitor.language.android.ui.grp_exercise_question.ActivityEQCreateMain;
import com.zenvitor.moment.FeedFilter;
import com.zenvitor.moment.UserRole;

public class FragmentDashboardBase extends FragmentMainTab implements PostCompactController.PostCompactListener, FragmentAbstractFeed.FeedHost, FragmentEQDashboard.DashboardHost, FragmentEQRootFeeds.RootFeedsListener {
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// On recreation the child FragmentManager brings back the earlier child, so the dashboard
		// tab is opened only on first creation, with a copy of this fragment's arguments.
		if (savedInstanceState == null)
			openTab("dashboard", new Bundle(getArguments()));
		return inflater.inflate(R.layout.fragment_parent, container, false);
	}

	@Override
	public void onBackNavigation() {
		// Back navigation from any child returns to the dashboard tab.
		openTab("dashboard");
	}

	@Override
	public void onMoreClicked(ContentType type, UserRole role, FeedFilter filter) {
		openFeeds(type, role, filter);
	}

	@Override
	public void onPostClicked(MomentItem2 item) {
		// Uses the role parsed from this fragment's arguments; see getRole.
		onPostAction(item, getRole());
	}

	@Override
	public void onPostAction(MomentItem2 item, UserRole role) {
		// Request code FragmentAbstractFeed.pageStep is the one
		// FragmentEQDashboard.onActivityResult matches before it reads a returned "Id".
		startActivityForResult(ActivityPostDetails.createIntent(getContext(), item.getMomentId2(), role, item.getTextKind()),
				FragmentAbstractFeed.pageStep);
	}

	@Override
	public void onAction(FeedAction action) {
		// intent stays null for actions that launch nothing, so only the two create actions reach
		// the verification check below.
		Intent intent = null;
		switch (action) {
			case CREATE_EXERCISE:
				// Exercises are created under the TEACHER role and questions under STUDENT.
				intent = ActivityEQCreateMain.createIntent(getActivity(), UserRole.TEACHER, ContentType.Exercise);
				break;
			case CREATE_QUESTION:
				intent = ActivityEQCreateMain.createIntent(getActivity(), UserRole.STUDENT, ContentType.Question);
				break;
			case OPEN_CHATS:
				((ChatArgsListener) getCallbacks()).onChatArgs(null);
				break;
			case OPEN_QUESTIONS_POPULAR:
				// openPopularFeeds passes a null filter, so the tab's extras say All; the Popular
				// choice is stored in MomentCache for this role and type first, and
				// onFilterChanged is then called on the new tab.
				MomentCache.applyMomentFilter(getProfileSession(), UserRole.TEACHER, ContentType.Question, FeedFilter.Popular);
				openPopularFeeds(UserRole.TEACHER, ContentType.Question);
				break;
			case OPEN_EXERCISES_POPULAR:
				MomentCache.applyMomentFilter(getProfileSession(), UserRole.STUDENT, ContentType.Exercise, FeedFilter.Popular);
				openPopularFeeds(UserRole.STUDENT, ContentType.Exercise);
				break;
			default:
				break;
		}
		// Creation screens open only for a verified profile; request code 2 is the one
		// FragmentEQDashboard.onActivityResult checks for "create_eq_result".
		if (intent != null && VerificationChecker.checkVerified(getProfileState(), getActivity()))
			startActivityForResult(intent, 2);
	}

	@Override
	public void onUserSelected(ProfileBasics profile) {
		// A null profile is ignored.
		if (profile != null)
			startActivity(ActivityProfileDetails.createIntent(getActivity(), profile));
	}

	@Override
	public void onEmptyItemClicked() {
		startActivity(new Intent(getActivity(), ActivityFindPalDashboard.class));
	}

	@Override
	public void onMoreClicked(int role, int startRow, int endRow) {
		// Opens the profile moments screen for the given numeric role and row range.
		startActivity(ActivityProfileMoments.createIntent(getActivity(), role, startRow, endRow));
	}

	@Override
	public boolean hasUnsavedChanges() {
		// On the feeds page this switches back to the dashboard and reports true as if there were
		// unsaved changes; otherwise the tab's own answer, then the superclass's, decide.
		FragmentTabsBase current = getCurrentTab();
		if (current != null) {
			if (current.hasUnsavedChanges())
				return true;
			//Verify if in Feeds page
			if ("feeds".equals(current.getTag())) {
				openTab("dashboard");
				return true;
			}
		}
		return super.hasUnsavedChanges();
	}

	@Override
	protected FragmentSwitcher createTabManager() {
		// Child tabs are built by DashboardFeedsFragmentFactory on this fragment's child
		// FragmentManager.
		return new DashboardFeedsFragmentFactory(getChildFragmentManager());
	}

	public UserRole getRole() {
		// Enum.valueOf throws if "Role" is missing (NullPointerException) or is not a UserRole
		// name (IllegalArgumentException).
		return UserRole.valueOf(getArguments().getString("Role"));
	}

	private boolean openFeeds(ContentType type, UserRole role, FeedFilter filter) {
		Bundle extras = new Bundle();
		extras.putString("Role", role.toString());
		extras.putString("Type", type.toString());
		// A null filter is stored as All; for example, openFeeds(Question, TEACHER, null) puts the
		// toString of TEACHER, Question and All under Role, Type and Filter.
		extras.putString("Filter", filter != null ? filter.toString() : FeedFilter.All.toString());
		// Returns openTab's result, which openPopularFeeds uses to decide whether to notify the
		// tab.
		return openTab("feeds", extras);
	}

	private void openPopularFeeds(final UserRole role, final ContentType type) {
		// Casts the current tab to FragmentEQRootFeeds, so the feeds tab has to be of that type
		// once openFeeds succeeds.
		if (openFeeds(type, role, null))
			((FragmentEQRootFeeds)getCurrentTab()).onFilterChanged();
	}
}
