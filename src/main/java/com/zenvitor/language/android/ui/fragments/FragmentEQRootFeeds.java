/*
 * Hosts the tabbed feeds for one user role, content type and feed filter. Those values are read
 * from the fragment arguments under "Role", "Type" and "Filter", and only the type is kept in
 * saved state. Switching content type updates the create button, opens the matching tab and
 * applies the stored moment filter through MomentCache before reloading the current FragmentFeed.
 * The fragment also runs the language toolbar, the filter panel and the tooltip overlay. Feed
 * callbacks and back navigation go to the RootFeedsListener returned by the parent's callback
 * target.
 */
package com.zenvitor.language.android.ui.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.zenvitor.android.common.ui.controls.HudRootView;
import com.zenvitor.language.android.R;
import com.zenvitor.language.android.chatitem.MomentItem2;
import com.zenvitor.language.android.controllers.FeedFilterPanel;
import com.zenvitor.language.android.controllers.LanguageFilterController;
import com.zenvitor.language.android.entities.profile.ProfileBasics;
import com.zenvitor.language.android.help_classes.AppLogger;
import com.zenvitor.language.android.help_classes.MomentCache;
import com.zenvitor.language.android.help_classes.MomentSearchFilter;
import com.zenvitor.language.android.help_classes.ProgramAccess;
import com.zenvitor.language.android.help_classes.ToolTipsManager;
import com.zenvitor.language.android.help_classes.feed.ContentType;
import com.zenvitor.language.android.help_classes.feed.FeedCards;
import com.zenvitor.language.android.ui.activities.ActivitySettings;
import com.zenvitor.language.android.ui.custom.RecyclerViewUtils;
import com.zenvitor.language.android.ui.grp_exercise_question.ActivityEQCreateMain;
import com.zenvitor.language.android.ui.grp_exercise_question.ChatRestrictions;
import com.zenvitor.moment.FeedFilter;
import com.zenvitor.moment.UserRole;

public class FragmentEQRootFeeds extends FragmentDashboardEntry
	implements View.OnClickListener, FeedFilterPanel.FeedFilterHost, LanguageFilterController.LanguageFilterCallbacks, FragmentAbstractFeed.FeedHost
{
	public interface RootFeedsListener extends FragmentAbstractFeed.FeedHost {
		void onBackNavigation();
	}

	private FloatingActionButton createButton;
	private View backButton;
	private View filterButton;
	private ContentType contentType;
	private FeedFilterPanel filterController;
	private ToolTipsManager hudController;
	private LanguageFilterController toolbarController;
	private View rootView;
	
	@Override
    public Object getCallbackTarget() {
	    return getRootFeedsListener();
    }

	@Override
	public Activity getActivity2() {
		return super.getActivity();
	}

	@Override
	public UserRole getUserRole() { return UserRole.valueOf(getArguments().getString("Role")); }

	public FeedFilter getFilter() { return FeedFilter.valueOf(getArguments().getString("Filter")); }

	@Override
	public void onSelectionCleared() {
		// Students are sent to the learn-language settings and teachers to the native-language
		// settings. Other roles open nothing. Request code 11 is handled in onActivityResult.
		Intent intent = null;
		switch (getUserRole())
		{
			case STUDENT:
				intent = ActivitySettings.getLearnLanguageIntent(getActivity());
				break;
			case TEACHER:
				intent = ActivitySettings.getNativeLanguageIntent(getActivity());
				break;
		}
		if (intent != null)
			startActivityForResult(intent, 11);
	}

	@Override
	public ContentType getFeedType() {
		return contentType;
	}

	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_eqrootfeeds, container, false);
        return rootView;
    }

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("Type", contentType.toString());
	}

	public void onViewCreated(View view, Bundle savedInstanceState)
    {
	    super.onViewCreated(view, savedInstanceState);
		// Saved state takes priority over the arguments for the content type. The type must be set
		// before bindViews, because updateFabVisibility reads it.
		contentType = ContentType.valueOf((savedInstanceState == null ? getArguments() : savedInstanceState).getString("Type"));
		bindViews(view);
		// The tab is opened only on a fresh start. On recreation this call does not reopen it.
		if (savedInstanceState == null) {
			// manage tabs
			openTab(getFeedType().toString(), buildArguments(getFeedType()));
        }
		// The tooltip manager is found through the window root view rather than this fragment's
		// view, and it must exist before renderHud is called.
		hudController = new ToolTipsManager(getProfileSession(), (HudRootView)view.getRootView().findViewById(R.id.pnlHudRoot));
		renderHud();
	    // This needs filterController from bindViews, because applyFilter refreshes the panel.
	    applyFilter(contentType, getUserRole(), getFilter());
    }
    
    private void bindViews(View view) {
		// action bar
		filterButton = view.findViewById(R.id.btnFilter);
		backButton = view.findViewById(R.id.btnBack);
		createButton = (FloatingActionButton) view.findViewById(R.id.btnCreate);
		backButton.setOnClickListener(this);
		createButton.setOnClickListener(this);
		filterButton.setOnClickListener(this);
		
		 // language filter controller
		toolbarController = new LanguageFilterController(view, this);

		// moment filter controller
		filterController = new FeedFilterPanel(view, this);
		filterController.refresh();

		updateFabVisibility(getFeedType());
	}
    
	@Override
	public void onClick(View view) {
		// Clicks are told apart by comparing view ids with the three bound buttons.
		if (view.getId() == createButton.getId()) {
			createPost(getUserRole(), getFeedType(), getActivity(), createButton);
		} else if (view.getId() == filterButton.getId()) {
			Toast.makeText(ProgramAccess.getAppContext(), "Comming soon!", Toast.LENGTH_SHORT).show();
		} else if (view.getId() == backButton.getId()) {
			toolbarController.setExpanded(false);
			getRootFeedsListener().onBackNavigation();
		}
	}

	public void createPost(UserRole userRole, ContentType contentType, Activity activity, View anchor) {
		// Nothing happens when the fragment is detached, or when ChatRestrictions refuses to let
		// the current profile create a post.
		if (activity == null)
			return;
		if (ChatRestrictions.canCreatePost(activity, getProfileSession()))
			openCreateScreen(userRole, contentType, activity, anchor);
	}

	private void openCreateScreen(UserRole userRole, ContentType contentType, Activity activity, View anchor) {
		Intent intent = ActivityEQCreateMain.createIntent(activity, userRole, contentType);
		if (anchor != null) {
			// The create screen scales up from the anchor with a zero start size. Its result comes
			// back under request code 2.
			ActivityOptionsCompat options = ActivityOptionsCompat.makeScaleUpAnimation(anchor, 0, 0, 0, 0);
			startActivityForResult(intent, 2, options.toBundle());
		} else
			startActivityForResult(intent, 2);
	}

	@Override
	public MomentSearchFilter getFilterSettings() {
		MomentSearchFilter msf = getProfileSession().getFilterStorage().getSearchFilter(getUserRole(), getFeedType());
		// If a part of the filter is null, the toString calls throw here. The catch makes sure the
		// debug log cannot fail the lookup.
		try {
			AppLogger.logDebugMessage("LOG FILTER = FEED TYPE : " + msf.getFilterType().toString() + " FILTER : " + msf.getMomentType().toString());
		} catch(Exception ex) {
			//do nothing
		}
		return msf;
	}
    
	@Override
	public void onFilterChanged() {
		refreshFeed();
	}

	private void refreshFeed() {
		FragmentFeed feed = (FragmentFeed)getCurrentTab();
		if (feed != null) {
			feed.loadFeed();
		}
	}

	@Override
	public ContentType updateFeedType(ContentType contentType) {
		this.contentType = contentType;
		updateFabVisibility(contentType);
		openTab(contentType.toString(), buildArguments(contentType));
		return this.contentType;
	}
	
	@Override
	protected void onRestoreTabState(Bundle args) {
		super.onRestoreTabState(args);
	    setArguments(args);
	    ContentType contentType = ContentType.valueOf(args.getString("Type"));
	    UserRole userRole = UserRole.valueOf(args.getString("Role"));
	    FeedFilter feedFilter = FeedFilter.valueOf(args.getString("Filter"));
	    // Only a change of content type switches the tab and reapplies the filter. The arguments
	    // are replaced in either case.
	    if (contentType.equals(this.contentType))
	    	return;

	    this.updateFeedType(contentType);
		applyFilter(contentType, userRole, feedFilter);
	}
    
	private void applyFilter(ContentType contentType, UserRole userRole, FeedFilter feedFilter) {
		// The stored moment type wins, and the argument filter is used only when nothing is
		// stored. It is read before the filter storage is reset.
		FeedFilter filter = getFilterSettings().getMomentType();
		if (filter == null)
			filter = feedFilter;
		getProfileSession().getFilterStorage().reset();
		MomentCache.applyMomentFilter(getProfileSession(), userRole, contentType, filter);
		filterController.refresh();
		refreshFeed();
	}
	
	private Bundle buildArguments(ContentType contentType) {
		Bundle args = new Bundle();
		args.putString("Role", getUserRole().toString());
		args.putString("Type", contentType.toString());
		args.putString("Filter", getFilter().toString());
		return args;
	}

	private void updateFabVisibility(ContentType contentType) {
		UserRole userRole = getUserRole();
		// The button shows only when all three conditions hold. For example, a STUDENT viewing
		// Question content passes canCreate, but the button still stays hidden if FeedCards
		// reports the feed as enabled.
		createButton.setVisibility(!FeedCards.isAllVisible(getFilterSettings().getMomentType())
				&& !FeedCards.isFeedEnabled() && canCreate(contentType, userRole) ? View.VISIBLE : View.GONE);
	}

	private boolean canCreate(ContentType contentType, UserRole userRole) {
		return (userRole == UserRole.STUDENT && contentType == ContentType.Question)
				|| (userRole == UserRole.TEACHER && contentType == ContentType.Exercise);
	}

	@Override
	public boolean hasUnsavedChanges() {
		// Back presses are used first to dismiss showing tooltips (marking them seen), then to
		// collapse the language toolbar. Each case returns true instead of asking the parent.
		if (hudController.isTooltipsShowing()) {
			hudController.markChatTooltipSeen();
			hudController.hideTooltips();
			return true;
		}
		if (toolbarController.isExpanded()) {
			toolbarController.setExpanded(false);
			return true;
		}
		return super.hasUnsavedChanges();
	}

	private void renderHud() {
		if (hudController.isChatTooltipPending()) {
			// Tooltip errors are logged rather than thrown, so view setup still completes.
			try {
				hudController.showPostFilterTooltips(rootView, canCreate(getFeedType(), getUserRole()));
			} catch (Exception ex) {
				AppLogger.logErrorOf(ex);
			}
		}
	}

	@Override
	protected FragmentSwitcher createTabManager() {
		return new FeedFragmentFactory(getChildFragmentManager());
	}

	public RootFeedsListener getRootFeedsListener() {
		return (RootFeedsListener)super.getCallbackTarget();
	}

	@Override
	public void onUserSelected(ProfileBasics profile) {
		getRootFeedsListener().onUserSelected(profile);
	}

	@Override
	public void onPostAction(MomentItem2 momentItem2, UserRole viewRole) {
		getRootFeedsListener().onPostAction(momentItem2, viewRole);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
			case 11:
				if (resultCode == Activity.RESULT_OK)
					toolbarController.refresh();
				break;
		}
	}

	@Override
	protected boolean onBackPressed() {
		FragmentFeed fragment = (FragmentFeed)getCurrentTab();
		if (fragment == null)
			return false;
		RecyclerView rv = fragment.getRecyclerView();
		int currentScroll = RecyclerViewUtils.getFirstVisiblePosition(rv);
		// From the top of the list, back leaves the feeds. Otherwise it scrolls toward the top, so
		// with the first visible row at 25 it calls smoothScrollWithLimit(rv, 25, 0, 10) and stays
		// on the screen.
		if (currentScroll == 0) {
            getRootFeedsListener().onBackNavigation();
		}else {
			RecyclerViewUtils.smoothScrollWithLimit(rv, currentScroll, 0, 10);
		}
		return true;
	}

}
