/*
 * Hosts one of five user pages (moments, fans, follows, EQ feed or proxy users) in a single
 * content frame, picked by an int code in the launch intent. onSessionReady reads the intent
 * extras into fields and inflates the layout, and onProfileReady then shows the chosen page and
 * connects the connection-state panel, so the extras are in place before any page is built.
 * showPage reuses a fragment already tagged with the page name or builds one from the stored
 * fields. The panel's callbacks restart the data source and reshow the current page once loading
 * ends. Getters create one listener per fragment type on first use; they finish the activity on
 * back or open post details.
 */
package com.zenvitor.language.android.ui.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.zenvitor.language.android.R;
import com.zenvitor.language.android.chatitem.ChatMessageItem;
import com.zenvitor.language.android.controllers.PostItem;
import com.zenvitor.language.android.entities.profile.ProfileDetails;
import com.zenvitor.language.android.entities.profile.ProfileFactory;
import com.zenvitor.language.android.entities.profile.ProfileSession;
import com.zenvitor.language.android.help_classes.AppLogger;
import com.zenvitor.language.android.help_classes.ChatTranslationSource;
import com.zenvitor.language.android.help_classes.feed.ContentType;
import com.zenvitor.language.android.servers.timing.CompositeTimer;
import com.zenvitor.language.android.servers.timing.ElapsedTimer;
import com.zenvitor.language.android.servers.timing.ServerTimer;
import com.zenvitor.language.android.servers.timing.Timer2;
import com.zenvitor.language.android.ui.custom.connection.ControlConnectionState;
import com.zenvitor.language.android.ui.fragments.FragmentEQFeedsUser;
import com.zenvitor.language.android.ui.fragments.FragmentFansFollows;
import com.zenvitor.language.android.ui.fragments.FragmentMomentsUser;
import com.zenvitor.language.android.ui.fragments.FragmentProxyUsers;
import com.zenvitor.language.android.ui.fragments.HPFragment;
import com.zenvitor.moment.UserRole;
import com.zenvitor.moment.model.ObjectRef;

import java.util.ArrayList;

public class ActivityMomentsUser extends HPActivityBase implements ControlConnectionState.ConnectionListener {

    /**
     * Each listener below is created on first request by its getter and then reused for the life
     * of the activity.
     */
    private FragmentMomentsUser.MomentsListener momentsListener;
    private FragmentEQFeedsUser.FeedCallbacks eqFeedsListener;
    private FragmentFansFollows.OnBackClickListener fansListener;
    private FragmentProxyUsers.OnBackListener proxyListener;
    private ChatTranslationSource lifecycleHelper;
	/**
	 * Starts as MOMENTS until the intent or saved state names another page; showPage overwrites it
	 * with every page it shows.
	 */
	private MomentsUserPage currentPage = MomentsUserPage.MOMENTS;
	private String userId;
	private ProfileDetails userProfile;
	private UserRole role;
	private ContentType eqType;
	private ControlConnectionState connectionState;
	/**
	 * Ids and start position for the PROXY_USERS page. They are saved only when the list is
	 * non-null, and onRestoreInstanceState does not read them back.
	 */
	private ArrayList<String> proxyUserIds;
	private int proxyPosition;

	@Override
	protected void onSessionReady(Bundle savedInstanceState, ProfileSession session) {
		// Returns before touching the intent or layout when the activity is finishing, so the
		// fields and connectionState stay unset in that case.
		if (isFinishing())
			return;

        userId = getIntent().getStringExtra("userId");
        userProfile = ProfileFactory.parseProfile(getIntent().getStringExtra("profile"));
		// Missing extras fall back to MOMENTS, STUDENT and Question. A page code with no matching
		// constant makes fromValue throw IllegalArgumentException.
		currentPage = MomentsUserPage.fromValue(getIntent().getIntExtra("fragment", MomentsUserPage.MOMENTS.getValue()));
		role = UserRole.fromValue(getIntent().getIntExtra("role", UserRole.STUDENT.getValue()));
		eqType = ContentType.fromValue(getIntent().getIntExtra("type", ContentType.Question.getValue()));
		// getStringArrayListExtra gives null when "pu" is absent, and createIntent never sets it;
		// only the PROXY_USERS page uses the list.
		proxyUserIds = getIntent().getStringArrayListExtra("pu");
		proxyPosition = getIntent().getIntExtra("putp", 0);
		setContentView(R.layout.activity_moments_user);

		// connectionState is assigned only here, and onProfileReady and onPause call it without a
		// null check, so this method must run first.
		connectionState = (ControlConnectionState) findViewById(R.id.pnlStates);
        connectionState.setListener(this);
	}

	@Override
	protected void onProfileReady(ProfileSession session) {
		super.onProfileReady(session);

		if (isFinishing())
			return;
			
		showPage(currentPage);
		connectionState.connect(getProfileSession());
		if (lifecycleHelper != null)
			lifecycleHelper.stop();
	}
		
	@Override
	protected void onPause() {
		super.onPause();
		// Detaches the panel when the activity pauses; the matching connect call is in
		// onProfileReady.
		connectionState.detach();
		if (lifecycleHelper != null)
			lifecycleHelper.restart();
	}

	private void showPage(MomentsUserPage page) {
		FragmentManager fm = getSupportFragmentManager();
		// Fragments are tagged with the enum name (for example "FANS"), so an instance still held
		// by the manager is reused rather than rebuilt from the current fields.
		Fragment fragment = fm.findFragmentByTag(page.toString());
		if (fragment == null)
			fragment = createFragment(page);
		// The session is set on every show, including on a reused fragment.
		if (fragment instanceof HPFragment)
			((HPFragment) fragment).setSession(getSession());
		bindFragment(fragment);
		FragmentTransaction transaction = fm.beginTransaction();
		// replace removes whatever fragment sits in content_frame, so only one page is attached at
		// a time. commit runs later, and committing after state is saved throws
		// IllegalStateException, which onLoadingChanged catches.
		transaction.replace(R.id.content_frame, fragment, page.toString());
		transaction.show(fragment);
		transaction.commit();

		// Recorded so that onSaveInstanceState stores this page and a later onLoadingChanged
		// reshows it.
		currentPage = page;
	}

	/**
	 * Dispatches on the runtime type; only the moments and fans/follows fragments get a binder.
	 */
	private void bindFragment(Fragment fragment){
		if(fragment instanceof FragmentMomentsUser){
			bindMoments((FragmentMomentsUser)fragment);
		}
		else if(fragment instanceof FragmentFansFollows){
			bindFansFollows((FragmentFansFollows) fragment);
		}
	}

	private void bindFansFollows(FragmentFansFollows fragment){

	}

	private void bindMoments(FragmentMomentsUser fragment){

	}

	/**
	 * Builds a new fragment from fields set in onSessionReady. FANS and FOLLOWS share one class,
	 * told apart by the second argument, 0 or 1. An unmatched page leaves the result null.
	 */
	private Fragment createFragment(MomentsUserPage page) {
		Fragment fragment = null;

		switch (page) {
			case EQ:
				fragment = FragmentEQFeedsUser.newInstance(eqType, role, userId);
				break;
			case MOMENTS:
                fragment = FragmentMomentsUser.newInstance(userId, userProfile);
				break;
			case FANS:
				fragment = FragmentFansFollows.newInstance(userId, 0);
				break;
			case FOLLOWS:
				fragment = FragmentFansFollows.newInstance(userId, 1);
				break;
			case PROXY_USERS:
				fragment = FragmentProxyUsers.newInstance(proxyUserIds, proxyPosition);
				break;
		}
		return fragment;
	}

	@Override
    protected Timer2 createDataSource() {
		// The data source is a CompositeTimer over an ElapsedTimer and a ServerTimer, each built
		// on the same profile session.
		return new CompositeTimer(getProfileSession(), new ElapsedTimer(getProfileSession()), new ServerTimer(getProfileSession()));
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Keys match the intent extras, so restore and onSessionReady read the same names. The
		// profile is stored through toString and parsed back with ProfileFactory.parseProfile.
		super.onSaveInstanceState(outState);
		if (currentPage != null)
			outState.putInt("fragment", currentPage.getValue());
        if (userId != null)
            outState.putString("userId", userId);
        if (userProfile != null) {
            outState.putString("profile", userProfile.toString());
        }
		if (proxyUserIds != null) {
			outState.putStringArrayList("pu", proxyUserIds);
			outState.putInt("putp", proxyPosition);
		}
    }

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Each field is overwritten only when its key was saved; role, type and the proxy values
		// are not restored here.
		if(savedInstanceState.containsKey("fragment"))
			currentPage = MomentsUserPage.fromValue(savedInstanceState.getInt("fragment", MomentsUserPage.MOMENTS.getValue()));
        if(savedInstanceState.containsKey("userId"))
            userId = savedInstanceState.getString("userId");
        if(savedInstanceState.containsKey("profile"))
            userProfile = ProfileFactory.parseProfile(savedInstanceState.getString("profile"));
    }

	@Override
	public void onRetryClick() {
		// Retry and reconnect both restart the base class data source.
		startDataSource();
	}

	@Override
	public void onReconnect() {
		startDataSource();
	}

	@Override
	public void onLoadingChanged(boolean visible) {
		// The page is reshown only when loading ends. Any exception from it, such as a commit
		// after state was saved, is logged instead of propagating.
		if (!visible) {
			try {
				showPage(currentPage);
			} catch (Exception e) {
                AppLogger.logThrowable(e);
			}
		}
	}

	/**
	 * Created once and cached; the back click finishes this activity.
	 */
	public FragmentMomentsUser.MomentsListener getMomentsListener() {
		if (momentsListener == null) {
			momentsListener = new FragmentMomentsUser.MomentsListener() {

				@Override
				public void onBackClick() {
					ActivityMomentsUser.this.finish();
				}

				@Override
				public void onCreateMomentClick(View view) {

				}

				@Override
				public void onMomentClick(ChatMessageItem item) {

				}
			};

		}
		return momentsListener;
	}

	/**
	 * openPost and replyTo both open ActivityEQItemDetails with the role from the intent and this
	 * class's simple name as the caller; replyTo also passes the ObjectRef.
	 */
	public FragmentEQFeedsUser.FeedCallbacks getEqFeedsListener() {
		if (eqFeedsListener == null) {
			eqFeedsListener = new FragmentEQFeedsUser.FeedCallbacks() {
				@Override
				public void openPostItem(ContentType eType, PostItem item) {
				}

				@Override
				public void openPost(String itemId, ContentType type) {
					Intent intent = new Intent(ActivityMomentsUser.this, ActivityEQItemDetails.class);
					ActivityEQItemDetails.buildIntent(intent, itemId, role, type, ActivityMomentsUser.this.getClass().getSimpleName());
					ActivityMomentsUser.this.startActivity(intent);
				}

				@Override
				public void replyTo(String itemId, ContentType type, ObjectRef ref) {
					Intent intent = new Intent(ActivityMomentsUser.this, ActivityEQItemDetails.class);
					ActivityEQItemDetails.buildIntent(intent, itemId, role, type, ref, ActivityMomentsUser.this.getClass().getSimpleName());
					ActivityMomentsUser.this.startActivity(intent);
				}

				@Override
				public void onBack() {
					ActivityMomentsUser.this.finish();
				}
			};
		}

		return eqFeedsListener;
	}

	/**
	 * Cached back listener for the fans and follows pages; a back click finishes this activity.
	 */
	public FragmentFansFollows.OnBackClickListener getSettings() {
		if (fansListener == null)
			fansListener = new FragmentFansFollows.OnBackClickListener() {

				@Override
				public void onBackClick() {
					ActivityMomentsUser.this.finish();
				}
			};
		return fansListener;
	}

	/**
	 * Cached back listener for the proxy users page; a back click finishes this activity.
	 */
	public FragmentProxyUsers.OnBackListener getProxyUsersListener() {
		if (proxyListener == null)
			proxyListener = new FragmentProxyUsers.OnBackListener() {

				@Override
				public void onBackClicked() {
					ActivityMomentsUser.this.finish();
				}
			};
		return proxyListener;
	}

    /**
     * profile must be non-null because toString is called on it. A null role, type or page leaves
     * its extra out, so onSessionReady falls back to STUDENT, Question and MOMENTS. Proxy ids and
     * position are never set here.
     */
    public static Intent createIntent(Activity activity, String userId, ProfileDetails profile, MomentsUserPage fragment, UserRole role, ContentType type){
        Intent intent = new Intent(activity, ActivityMomentsUser.class);
        intent.putExtra("userId", userId);
        intent.putExtra("profile", profile.toString());
        if(role != null)
            intent.putExtra("role", role.getValue());
        if(type != null)
            intent.putExtra("type", type.getValue());
        if(fragment != null)
            intent.putExtra("fragment", fragment.getValue());
        return intent;
	}

    /**
     * Same as the full form with role and type left null.
     */
    public static Intent createIntent(Activity activity, String userId, ProfileDetails profile, MomentsUserPage fragment){
        return createIntent(activity, userId, profile, fragment, null, null);
	}


	/**
	 * Int codes carried in intents and saved state, decoupled from ordinal order.
	 */
	public enum MomentsUserPage {
		MOMENTS(0), FANS(1), FOLLOWS(2), EQ(3), PROXY_USERS(4);

		private final int value;

		public int getValue() {
			return value;
		}

		private MomentsUserPage(int value) {
			this.value = value;
		}

		/**
		 * Linear search over the constants. The Integer is unboxed for ==, so null throws
		 * NullPointerException, and an unknown code such as 7 throws IllegalArgumentException.
		 */
		public static MomentsUserPage fromValue(Integer value) {
			MomentsUserPage tab = null;
			for (MomentsUserPage _tab : MomentsUserPage.values())
				if (_tab.getValue() == value) {
					tab = _tab;
					break;
				}

			if (tab == null)
				throw new IllegalArgumentException("ActivityMomentsUser.EFragment - fromInt");

			return tab;
		}
	}

}
