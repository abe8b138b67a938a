/*
 * Hosts the profile list screens (a user's feed, language pals, followers and following) and
 * switches between them through ProfileTabsFragmentFactory. Each static factory names a target tab
 * with FragmentArgs.putIntentFragment and fills the returned bundle with that tab's arguments. On
 * a fresh start, handleFragmentIntent opens that tab, or "tabFreed" is opened with the raw extras
 * if it declines. While its receiver is registered, "ProfileRelations" broadcasts are forwarded to
 * the fragments, and fragment callbacks become launches of the details, post and conversation
 * screens.
 */
package com.zenvitor.language.android.ui.activities;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;

import com.zenvitor.language.android.R;
import com.zenvitor.language.android.chatitem.MomentItem2;
import com.zenvitor.language.android.entities.profile.ProfileBasics;
import com.zenvitor.language.android.entities.profile.ProfileSession;
import com.zenvitor.language.android.help_classes.feed.ContentType;
import com.zenvitor.language.android.intents.ConversationIntent;
import com.zenvitor.language.android.servers.timing.CompositeTimer;
import com.zenvitor.language.android.servers.timing.ElapsedTimer;
import com.zenvitor.language.android.servers.timing.ServerTimer;
import com.zenvitor.language.android.servers.timing.Timer2;
import com.zenvitor.language.android.ui.fragments.FragmentAbstractFeed;
import com.zenvitor.language.android.ui.fragments.FragmentFollows;
import com.zenvitor.language.android.ui.fragments.FragmentLanguagePals;
import com.zenvitor.language.android.ui.fragments.FragmentProfileFeed;
import com.zenvitor.language.android.ui.fragments.FragmentSwitcher;
import com.zenvitor.language.android.ui.fragments.ProfileTabsFragmentFactory;
import com.zenvitor.moment.UserRole;

public class ActivityProfileMoments extends HPActivityBase implements FragmentFollows.FollowsCallbacks, FragmentLanguagePals.LanguagePalsHost, FragmentProfileFeed.ProfileFeedHost {
    @Override
    protected void onSessionReady(Bundle savedInstanceState, ProfileSession session) {
        if (isFinishing())
            return;
        setContentView(R.layout.activity_profile_moments);
        // The intent is applied only on first creation; after recreation this block is skipped.
        if (savedInstanceState == null) {
            if (!handleFragmentIntent(getIntent()))
                navigateWithArgs("tabFreed", getIntent().getExtras());
        }
    }

    @Override
    protected void onProfileReady(ProfileSession session) {
        super.onProfileReady(session);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("ProfileRelations");
        LocalBroadcastManager.getInstance(this).registerReceiver(relationsReceiver, intentFilter);
    }

    @Override
    protected void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(relationsReceiver);
    }

    private BroadcastReceiver relationsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            // Forwards the extras with event code 300 to the fragments.
            if ("ProfileRelations".equals(action))
                broadcastToFragments(300, intent.getExtras());
        }
    };

    @Override
    protected Timer2 createDataSource() {
        return new CompositeTimer(getProfileSession(), new ElapsedTimer(getProfileSession()), new ServerTimer(getProfileSession()));
    }

    public static Intent createIntent(Activity activity, String userId, UserRole role, ContentType type) {
        Intent intent = new Intent(activity, ActivityProfileMoments.class);
        // "Role" and "Type" are written as strings and only when non-null, so a null role or type
        // leaves its key absent.
        Bundle bundle = FragmentArgs.putIntentFragment(intent, "tabFreed");
        bundle.putString("UserId", userId);
        if (role != null)
            bundle.putString("Role", role.toString());
        if (type != null)
            bundle.putString("Type", type.toString());
        return intent;
    }

    /**
     * Writes "Role" and "Type" as ints under the same keys the string overload uses, so the
     * reading fragment must expect the type its tag receives. Unlike the other factories, it also
     * copies the bundle's entries into the intent's extras.
     */
    public static Intent createIntent(Context activity, int role, int feedType, int feedHeader) {
        Intent intent = new Intent(activity, ActivityProfileMoments.class);
        final Bundle bundle = FragmentArgs.putIntentFragment(intent, "tabLanguagePals");
        bundle.putInt("Role", role);
        bundle.putInt("Type", feedType);
        bundle.putInt("FragmentHeader", feedHeader);
        intent.putExtras(bundle);
        return intent;
    }

    /**
     * Followers and following share one private factory and differ only in tag and "Type" value: 0
     * for followers, 1 for following.
     */
    public static Intent createFollowersIntent(Activity activity, String userId) {
        return createIntent(activity, "tabFollowers",
                userId, 0);
    }

    public static Intent createFollowingIntent(Activity activity, String userId) {
        return createIntent(activity, "tabFollowing",
                userId, 1);
    }

    private static Intent createIntent(Context activity, String tag, String userId, int type) {
        Intent intent =  new Intent(activity, ActivityProfileMoments.class);
        Bundle bundle = FragmentArgs.putIntentFragment(intent, tag);
        bundle.putString("UserId", userId);
        bundle.putInt("Type", type);
        return intent;
    }

    @Override
    public void onFollowsOpened(Fragment fragment) {
        // Opening follows is handled by going back.
        onBackPressed();
    }

    @Override
    public void onUserSelected(ProfileBasics profile) {
        // A selected user opens the details screen with that user's id and name.
        startActivity(ActivityProfileDetails.createIntent(this, profile));
    }

    @Override
    protected FragmentSwitcher ensureInitialized() {
        return new ProfileTabsFragmentFactory(getSupportFragmentManager());
    }

    @Override
    public void onEmptyItemClicked() {
    }

    @Override
    public void onPostAction(MomentItem2 post, UserRole role) {
        Intent intent = ActivityPostDetails.createIntent(this, post.getMomentId2(), role, post.getTextKind());
        // Started for a result with FragmentAbstractFeed.pageStep as the request code, so the
        // result comes back tagged with that value.
        startActivityForResult(intent, FragmentAbstractFeed.pageStep);
    }

    @Override
    public void onProfileSelected(String userId) {
        // Opens a conversation for the given user id, with CLEAR_TOP added to the intent's flags.
        final ConversationIntent conversationIntent = new ConversationIntent(this);
        conversationIntent.setUserId(userId);
        final Intent intent = conversationIntent.getIntent();
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }
}
