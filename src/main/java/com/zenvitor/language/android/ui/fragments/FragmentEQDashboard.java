/*
 * Role-specific dashboard: it inflates the teacher or student layout, then in onViewCreated binds
 * three sections (questions and exercises, lessons, follow buddies), creates the tooltip manager,
 * starts a feed load and a chat subscription, and shows pending tooltips. Feed results arrive in
 * dataListener, which stops progress, enables swipe-to-refresh and binds one MomentSections to two
 * of the sections; chat snapshots reach the lessons section through onSnapshot. The notice bell
 * switches between plain and active from notice counts or from dispatchEvent command 1. Clicks and
 * profile picks go to the DashboardHost callback or open activities.
 */
package com.zenvitor.language.android.ui.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.NestedScrollView;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zenvitor.android.common.ui.controls.HudRootView;
import com.zenvitor.language.android.R;
import com.zenvitor.language.android.controllers.ActionButtonHolder;
import com.zenvitor.language.android.controllers.DashItemFactory;
import com.zenvitor.language.android.controllers.feed.BuddyListSection;
import com.zenvitor.language.android.controllers.feed.FeedActionListener;
import com.zenvitor.language.android.controllers.feed.FeedSection;
import com.zenvitor.language.android.controllers.feed.FollowBuddiesSection;
import com.zenvitor.language.android.controllers.feed.LessonsSection;
import com.zenvitor.language.android.controllers.feed.QuestionsExercisesSection;
import com.zenvitor.language.android.entities.profile.ProfileBasics;
import com.zenvitor.language.android.help_classes.AppLogger;
import com.zenvitor.language.android.help_classes.Pausable;
import com.zenvitor.language.android.help_classes.ProfileCompletionDialogs;
import com.zenvitor.language.android.help_classes.ToggleFlag;
import com.zenvitor.language.android.help_classes.ToolTipsManager;
import com.zenvitor.language.android.help_classes.VerificationChecker;
import com.zenvitor.language.android.help_classes.feed.ContentType;
import com.zenvitor.language.android.moments.items.MomentFactory;
import com.zenvitor.language.android.moments.items.MomentSections;
import com.zenvitor.language.android.servers.chat.conversations.ChatManager;
import com.zenvitor.language.android.servers.chat.conversations.ChatSnapshot;
import com.zenvitor.language.android.ui.activities.ActivityConversation;
import com.zenvitor.language.android.ui.activities.ActivityEQNotice;
import com.zenvitor.language.android.ui.activities.ActivityInvite;
import com.zenvitor.moment.UserRole;
import com.zenvitor.moment.contract.ListenerAdapter;
import com.zenvitor.moment.contract.info.MomentCollection;
import com.zenvitor.moment.tasks.TaskMomentException;

public class FragmentEQDashboard extends FragmentDashboardEntry implements View.OnClickListener, ActionButtonHolder.ButtonListener, ChatManager.SnapshotListener {

	private QuestionsExercisesSection questionsExercisesSection;
	private LessonsSection lessonsSection;
	private FollowBuddiesSection followBuddiesSection;
	private NestedScrollView scrollView;
	private Pausable loader;
	/**
	 * The plain and active bell views; setBellVisible leaves exactly one of them visible.
	 */
	private View bellButton, bellActiveButton;
	private SwipeRefreshLayout refreshLayout;
	/**
	 * Created in initHud; hasUnsavedChanges and showHud dereference it, so both need onViewCreated
	 * to have run.
	 */
	private ToolTipsManager tooltipsManager;

	@Override
	public Object getCallbackTarget() {
		return getCallbackHost();
	}

	/**
	 * Callback type the host must implement; getCallbackHost casts to it, so a host of another
	 * type makes that cast fail.
	 */
	interface DashboardHost extends FeedSection.FeedSectionListener, FeedActionListener, BuddyListSection.BuddyListListener {
	}

	private void openInvite() {
		// Each guard below stops the launch: a detached fragment, a profile-completion dialog
		// being shown (source 1), or an unverified profile.
		if (getActivity() == null)
			return;

		if (ProfileCompletionDialogs.showCompleteProfileFromSource(getActivity(), getProfileSession(), 1))
			return;

		if (!VerificationChecker.checkVerified(getProfileState(), getActivity())) {
			return;
		}

		Intent intent = new Intent(getActivity(), ActivityInvite.class);
		// The invite screen receives the role's getValue() under "Role", not the enum name used in
		// this fragment's arguments.
		intent.putExtra("Role", getRole().getValue());
		getActivity().startActivity(intent);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		int layout = 0;
		UserRole role = getRole();
		if (role == UserRole.TEACHER)
			layout = R.layout.fragment_eqdashboard_teacher;
		else if (role == UserRole.STUDENT)
			layout = R.layout.fragment_eqdashboard_student;

		return inflater.inflate(layout, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

        // loader must exist before loadFeeds, and bindViews must build the sections before
        // loadFeeds and subscribeChat use them; initHud reads getView(), which is already set when
        // onViewCreated runs.
        loader = new ToggleFlag();
        bindViews(view);
        initHud();

		loadFeeds();
		subscribeChat();

		//Show tooltips
		showHud();
	}

	@Override
	public boolean hasUnsavedChanges() {
		// Reports true while tooltips are showing, before asking the superclass.
		return tooltipsManager.isTooltipsShowing() || super.hasUnsavedChanges();
    }

    private void initHud() {
        // pnlHudRoot is looked up from the window's root view, not this fragment's view, so it can
        // sit outside this layout.
        HudRootView rootView = (HudRootView)getView().getRootView().findViewById(R.id.pnlHudRoot);
        tooltipsManager = new ToolTipsManager(getProfileSession(), rootView);
    }

    public void showHud() {
        //Show tooltips
        if (tooltipsManager.isDashboardTooltipPending()) {
            // Any exception while showing tooltips is logged and swallowed, so view creation
            // continues.
            try {
                tooltipsManager.showBottomTabsTooltips(getView().getRootView());
            } catch (Exception e) {
                AppLogger.logErrorOf(e);
            }
        }
    }

	private void bindViews(final View mainView) {
        bellButton = mainView.findViewById(R.id.btnBell);
        bellActiveButton = mainView.findViewById(R.id.btnBellActive);
        //Swipe layout
        refreshLayout = (SwipeRefreshLayout) mainView.findViewById(R.id.swipeContainer);
        refreshLayout.setColorSchemeResources(R.color.lrp_purple2);
        // A pull reloads feeds and re-subscribes chat; if a load is still running, loadFeeds
        // returns early and that load's result clears the spinner.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
				loadFeeds();
				subscribeChat();
			}
		});
        //Sections
        DashboardHost host = getCallbackHost();
        UserRole role = getRole();
        questionsExercisesSection = new QuestionsExercisesSection(getRole(), mainView, host);
        // The lessons section gets a DashItemFactory bound to this fragment and the same host as
        // the other two sections.
        lessonsSection = new LessonsSection(new DashItemFactory(getProfileSession(), this), role, mainView, getCallbackHost());
        followBuddiesSection = new FollowBuddiesSection(getRole(), mainView, host);

        //Fields
        refreshLayout.setEnabled(false);
		bellButton.setOnClickListener(this);
		bellActiveButton.setOnClickListener(this);
        scrollView = (NestedScrollView) mainView.findViewById(R.id.dashboardScroll);
		updateBellVisibility();
    }

	private void updateBellVisibility() {
		// The active bell shows when student plus teacher notices is above zero, e.g. 0 + 2 = 2,
		// the same total MainActivity sends as "TotalCount" with command 1.
		setBellVisible(getProfileSession().getWebFacade().getWeb().countHistory() + getProfileSession().getWebFacade().getWeb().countTeacherHistory() > 0);
	}

	public void setBellVisible(Boolean active) {
        // Before bindViews both views are null and the call does nothing, for example when a
        // command 1 event arrives early.
        if (bellButton == null || bellActiveButton == null)
            return;
		// Example: true hides btnBell and shows btnBellActive; false does the reverse.
		bellButton.setVisibility(active ? View.GONE : View.VISIBLE);
		bellActiveButton.setVisibility(active ? View.VISIBLE : View.GONE);
	}

    private void subscribeChat() {
		// Lessons header progress goes on, then ChatManager.subscribe reports back through
		// onSnapshot.
		lessonsSection.setHeaderProgress(true);
		ChatManager.subscribe(getProfileState(), this);
	}

    private void loadFeeds() {
        // loader is the in-flight guard. dataListener resumes it for every result, null or failed.
        if (loader.isPaused())
            return;
        loader.pause();

		UserRole role = getRole();
		// Both sections show progress until dataListener.onResult hides it; the feed requested is
		// for this dashboard's role.
		questionsExercisesSection.setProgressVisible(true);
		followBuddiesSection.setProgressVisible(true);
		ChatManager.subscribeUpdates(getProfileState(), role, dataListener);
    }

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only results that carry data are handled.
		if (data == null)
			return;

		if (requestCode == FragmentAbstractFeed.pageStep) {
			// From the post-details launch (request pageStep), a result code equal to currentPage
			// carries "Id"; a missing Id defaults to -1 and is ignored, while for example Id 42
			// calls updateFromTime(42).
			if (resultCode == FragmentAbstractFeed.currentPage) {
				Bundle extras = data.getBundleExtra("Result");
				if (extras != null) {
					long id = extras.getLong("Id", -1);
					if (id >= 0)
						questionsExercisesSection.updateFromTime(id);
				}
			}
		} else if (requestCode == 2) {
			// Request code 2 comes from the creation screens; a create_eq_result of RESULT_OK
			// reloads feeds, subject to the loader guard.
			Bundle result = data.getBundleExtra("Result");
			if (result.getInt("create_eq_result") == Activity.RESULT_OK)
				loadFeeds();
		}
	}

	public UserRole getRole() {
		// Same parsing as the parent's getRole: a missing or unknown "Role" makes valueOf throw.
		return UserRole.valueOf(getArguments().getString("Role"));
	}

    @Override
    public void dispatchEvent(int command, Bundle args) {
        super.dispatchEvent(command, args);
		if (command == 1) {
			// Command 1 sets the bell from "TotalCount", which defaults to 0; for example, 3 shows
			// the active bell.
			setBellVisible(args.getInt("TotalCount", 0) > 0);
		}
		if (command == 100) {
			// Before the view is bound there is no lessons section; onViewCreated subscribes then.
			if (lessonsSection != null)
				subscribeChat();
		} else if (command == 200) {
			// Command 200 goes to the lessons and follow-buddies sections, with the command as the
			// request code, each only once it is bound.
			if (lessonsSection != null)
				lessonsSection.onActivityResult(command, args);
			if (followBuddiesSection != null)
				followBuddiesSection.forwardActivityResult(command, args);
		}
    }

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btnBell:
			case R.id.btnBellActive: {
				// Both bell states open the same notice screen, passing UserRole.BOTH and Question
				// plus this dashboard's role.
				Intent intent = new Intent(getActivity(), ActivityEQNotice.class);
				ActivityEQNotice.putNoticeExtras(intent, UserRole.BOTH, ContentType.Question, getRole());
				startActivity(intent);
				break;
			}
			default:
				break;
		}
	}

	@Override
	public void onSnapshot(ChatSnapshot snapshot) {
		// Only the snapshot's pending item goes to the lessons section.
		lessonsSection.onChatsLoaded(snapshot.getPendingItem());
	}

	@Override
	public void onProfileSelected(ProfileBasics profile) {
		// Forwarded to the host; FragmentDashboardBase.onUserSelected ignores null.
		getCallbackHost().onUserSelected(profile);
	}

	@Override
	public void onProfileAction(ProfileBasics profile, int action) {
		// Opens a conversation with the picked user and passes the action code through.
		startActivity(ActivityConversation.createIntent(getActivity(), profile.getUserId(), action));
	}

	public DashboardHost getCallbackHost() {
		return (DashboardHost) super.getCallbackTarget();
	}

	@Override
	protected boolean onBackPressed() {
		// When the superclass does not handle back, the scroll view moves to the fragment view's
		// top offset; back is reported as handled either way.
		if (!super.onBackPressed()) {
			scrollView.scrollTo(0, getView().getTop());
		}
		return true;
	}

	@Override
	public void onFooterClicked() {
		// Footer clicks lead into openInvite and its guards.
		openInvite();
	}

    private final ListenerAdapter<MomentCollection> dataListener = new ListenerAdapter<MomentCollection>() {
		@Override
		public void onResult(MomentCollection source) {
			super.onResult(source);
			// The in-flight guard is released first, so a new load can start even if binding below
			// throws.
			loader.resume();
			if (refreshLayout.isRefreshing())
				refreshLayout.setRefreshing(false);

            questionsExercisesSection.setProgressVisible(false);
            followBuddiesSection.setProgressVisible(false);
            refreshLayout.setEnabled(true);

			// A null result (nothing loaded) ends the load but binds nothing.
			if (source == null)
				return;

            // One MomentSections built for this role is bound to both sections.
            MomentSections sections = MomentFactory.createSections(getProfileSession(), source, getRole());
            questionsExercisesSection.bindMoments(sections);
            followBuddiesSection.bindMoments(sections);
		}

		@Override
		public void onError(TaskMomentException e) {
			super.onError(e);
			// A failed load ends as a null result does, so a refresh can load again.
			onResult(null);
		}
    };
}
