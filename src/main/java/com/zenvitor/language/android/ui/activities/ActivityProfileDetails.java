/*
 * Shows one user's profile, identified by the "UserId" extra, and routes taps from its fragments
 * to the chat, moments and post screens. Each onStart calls reload, which asks ProfileAccess for a
 * cache entry. A LEVEL_4 entry is shown at once; any other state switches to the progress tab
 * until onProfileChanged delivers the value and swaps in the details fragment. The loaded
 * ProfileDetails is kept in a field that fragments read through getProfile. A local receiver,
 * registered in onProfileReady and unregistered in onPause, forwards "ProfileRelations" broadcasts
 * to the fragments.
 */
package com.zenvitor.language.android.ui.activities;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.zenvitor.language.android.R;
import com.zenvitor.language.android.chatitem.MomentItem2;
import com.zenvitor.language.android.controllers.PostCompactController;
import com.zenvitor.language.android.controllers.feed.FeedAction;
import com.zenvitor.language.android.entities.profile.ProfileBasics;
import com.zenvitor.language.android.entities.profile.ProfileBatchLoader;
import com.zenvitor.language.android.entities.profile.ProfileDetails;
import com.zenvitor.language.android.entities.profile.ProfileInfo;
import com.zenvitor.language.android.entities.profile.ProfileSession;
import com.zenvitor.language.android.entities.profile.expiry.CacheEntry;
import com.zenvitor.language.android.entities.profile.expiry.Level;
import com.zenvitor.language.android.help_classes.ProfileCompletionDialogs;
import com.zenvitor.language.android.help_classes.ProgramAccess;
import com.zenvitor.language.android.help_classes.feed.ContentType;
import com.zenvitor.language.android.intents.ConversationIntent;
import com.zenvitor.language.android.moments.items.MomentFactory;
import com.zenvitor.language.android.servers.ProfileAccess;
import com.zenvitor.language.android.servers.timing.CompositeTimer;
import com.zenvitor.language.android.servers.timing.ElapsedTimer;
import com.zenvitor.language.android.servers.timing.ServerTimer;
import com.zenvitor.language.android.servers.timing.Timer2;
import com.zenvitor.language.android.ui.fragments.FragmentProfileDetails;
import com.zenvitor.language.android.ui.fragments.FragmentSwitcher;
import com.zenvitor.language.android.ui.fragments.ProfileDetailsFragmentFactory;
import com.zenvitor.language.android.ui.grp_exercise_question.ChatRestrictions;
import com.zenvitor.moment.FeedFilter;
import com.zenvitor.moment.UserRole;

public class ActivityProfileDetails extends HPActivityBase implements PostCompactController.PostCompactListener, ProfileBatchLoader.OnProfileChangedListener, FragmentProfileDetails.ProfileDetailsHost {


    /**
     * Read from the "UserId" extra in onSessionReady and stays null when the intent has no extras;
     * reload and onMoreClicked both use it.
     */
    private String userId;

    @Override
    protected void onSessionReady(Bundle savedInstanceState, ProfileSession session) {
        // A finishing activity skips layout setup, so userId is left unset.
        if (isFinishing())
            return;
        setContentView(R.layout.activity_profile_details);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            userId = extras.getString("UserId");
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, so returning to the screen requests the profile again.
        reload();
    }

    @Override
    protected void onProfileReady(ProfileSession session) {
        super.onProfileReady(session);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("ProfileRelations");
        // Pairs with the unregister in onPause; the receiver only gets broadcasts while it is
        // registered.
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
            // Only this action is forwarded, passing its extras to the fragments through
            // broadcastToFragments with event code 300.
            if ("ProfileRelations".equals(action))
                broadcastToFragments(300, intent.getExtras());
        }
    };

    @Override
    public void goBack() {
        super.finish();
    }

    private void reload() {
        // When the program controller reports blocked, nothing is requested and the current tab is
        // left as it is.
        if (ProgramAccess.getProgramController().isBlocked(true))
            return;
        // Passes this activity, which implements OnProfileChangedListener, along with the session
        // and userId.
        CacheEntry _profileEntry = ProfileAccess.createProfileRequest(getProfileSession(), userId, this);
        // Only LEVEL_4 counts as ready for immediate display; every other state shows
        // "tabFragmentProgress" and waits for onProfileChanged.
        if (_profileEntry.getState() == Level.LEVEL_4)
            onProfileChanged(_profileEntry);
        else
            navigateToTag("tabFragmentProgress");
    }

    @Override
    public void onProfileChanged(CacheEntry cacheEntry) {
        if (isFinishing())
            return;
        // Callbacks that arrive after finish, and entries without a value, are ignored, so the
        // current profile and tab stay unchanged.
        ProfileBasics _profile = cacheEntry.getValue();
        if (_profile == null)
            return;
        // The cast requires the entry's value to be a ProfileDetails; any other ProfileBasics
        // subtype would throw ClassCastException here.
        profile = (ProfileDetails)_profile;
        // The profile is pushed only when navigation succeeds, and the current tab is then cast to
        // FragmentProfileDetails.
        if (navigateToTag("tabFragmentDetails"))
            ((FragmentProfileDetails) getCurrentTabs()).showProfile(profile);
    }

    /**
     * Stores "UserId" and "Name"; CLEAR_TOP brings an existing instance of this activity in the
     * task forward and closes the activities above it.
     */
    public static Intent createIntent(Activity activity, ProfileBasics profile) {
        Intent intent = new Intent(activity, ActivityProfileDetails.class);
        intent.putExtra("UserId", profile.getUserId());
        intent.putExtra("Name", profile.getName());
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return intent;
    }

    /**
     * Same as the profile overload, but without the "Name" extra.
     */
    public static Intent createIntent(Activity activity, String userId) {
        Intent intent = new Intent(activity, ActivityProfileDetails.class);
        intent.putExtra("UserId", userId);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return intent;
    }

    @Override
    protected Timer2 createDataSource() {
        return new CompositeTimer(getProfileSession(), new ElapsedTimer(getProfileSession()), new ServerTimer(getProfileSession()));
    }

    @Override
    protected FragmentSwitcher ensureInitialized() {
        return new ProfileDetailsFragmentFactory(getSupportFragmentManager());
    }

    @Override
    public void onUserSelected(ProfileBasics user) {
    }

    @Override
    public void onAction(FeedAction action) {

    }

    @Override
    public void selectTab(int tab) {
        // Stops when the profile-completion dialog is shown, when the sender's role is missing or
        // its restriction level is not exactly 1, when no profile has loaded yet, or when
        // showChatRestrictionIfNeeded returns false. For example, a role with level 0 returns
        // before any chat check.
        if (ProfileCompletionDialogs.showCompleteProfileFromSource(this, getProfileSession(), 1))
            return;
        ProfileInfo senderRole = getProfileRole();
        if (senderRole == null || senderRole.getRestrictionLevel() != 1 || profile == null)
            return;
        if (!ChatRestrictions.showChatRestrictionIfNeeded(this, profile, tab))
            return;
        ConversationIntent conversationIntent = new ConversationIntent(this);
        // The tab value is passed through unchanged as the chat type.
        conversationIntent.setChatType(tab);
        conversationIntent.setUser(profile);
        final Intent intent = conversationIntent.getIntent();
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    @Override
    public void onMoreClicked(ContentType feedType, UserRole role, FeedFilter filter) {
        // Uses userId rather than the loaded profile, so this works even before onProfileChanged
        // has run.
        final Intent intent = ActivityProfileMoments.createIntent(this, userId, role, feedType);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        overridePendingTransition(-1, -1);
    }

    /**
     * Null until onProfileChanged stores a loaded value; selectTab and getProfile both read it.
     */
    private ProfileDetails profile;

    @Override
    public ProfileDetails getProfile() {
        return profile;
    }

    @Override
    public void onPostClicked(MomentItem2 post) {
        // The post's role is resolved against the current session before its details screen opens.
        UserRole role = MomentFactory.resolveRole(getProfileSession(), post.getRole());
        startActivity(ActivityPostDetails.createIntent(this, post.getMomentId2(), role, post.getTextKind()));
    }
}
