/*
 * Shows a post's details in one fragment from PostDetailsFragmentFactory, starting from an args
 * bundle packed by createIntent. On first creation it copies that bundle and navigates to
 * "postDetails"; on recreation the fragment manager restores the fragment instead. Each time a
 * fragment is selected or restored, the status bar turns green for teacher posts and purple
 * otherwise. Requests for a child result finish the activity with that result, and a user tap
 * opens that user's profile.
 */
package com.zenvitor.language.android.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.zenvitor.android.common.ui.window.StatusBarTint;
import com.zenvitor.language.android.R;
import com.zenvitor.language.android.chatitem.MomentItem2;
import com.zenvitor.language.android.entities.profile.ProfileBasics;
import com.zenvitor.language.android.entities.profile.ProfileSession;
import com.zenvitor.language.android.help_classes.ProgramAccess;
import com.zenvitor.language.android.help_classes.feed.ContentType;
import com.zenvitor.language.android.servers.timing.CompositeTimer;
import com.zenvitor.language.android.servers.timing.ElapsedTimer;
import com.zenvitor.language.android.servers.timing.ServerTimer;
import com.zenvitor.language.android.servers.timing.Timer2;
import com.zenvitor.language.android.ui.fragments.FragmentPostDetails;
import com.zenvitor.language.android.ui.fragments.FragmentSwitcher;
import com.zenvitor.language.android.ui.fragments.FragmentTabsBase;
import com.zenvitor.language.android.ui.fragments.PostDetailsFragmentFactory;
import com.zenvitor.moment.UserRole;

public class ActivityPostDetails extends HPActivityBase implements FragmentPostDetails.PostDetailsHost {

    @Override
    protected void onSessionReady(Bundle savedInstanceState, ProfileSession session) {
        setContentView(R.layout.activity_eqitem_details);
        // Only a fresh start navigates; after recreation the restored fragment stays. The
        // "fragmentArgs" extra must be present, which createIntent always provides.
        if (savedInstanceState == null) {
            Bundle args = getIntent().getBundleExtra("fragmentArgs");
            // Navigation works on a copy, leaving the intent's bundle unchanged.
            args = new Bundle(args);
            navigateWithArgs("postDetails", args);
        }
    }

    @Override
    protected void onFragmentSelected(FragmentTabsBase fragment) {
        super.onFragmentSelected(fragment);
        updateStatusBarColor(fragment);
    }

    @Override
    protected void onFragmentRestored(FragmentTabsBase fragment) {
        super.onFragmentRestored(fragment);
        updateStatusBarColor(fragment);
    }

    private void updateStatusBarColor(FragmentTabsBase fragment) {
        // The cast requires every fragment passed here to be a FragmentPostDetails.
        if (((FragmentPostDetails) fragment).getRole() == UserRole.TEACHER)
            StatusBarTint.setStatusBarColor(this, getWindow(), ProgramAccess.getColor(R.color.lrp_green14));
        else
            StatusBarTint.setStatusBarColor(this, getWindow(), ProgramAccess.getColor(R.color.lrp_purple11));
    }

    @Override
    protected Timer2 createDataSource() {
        return new CompositeTimer(getProfileSession(), new ElapsedTimer(getProfileSession()), new ServerTimer(getProfileSession()));
    }

    @Override
    protected FragmentSwitcher ensureInitialized() {
        return new PostDetailsFragmentFactory(getSupportFragmentManager());
    }

    @Override
    public void startForResult(Fragment fragment, int requestCode, Bundle args) {
        finishWithResult(requestCode, args);
    }

    @Override
    public void onUserSelected(ProfileBasics profile) {
        startActivity(ActivityProfileDetails.createIntent(this, profile));
    }

    /**
     * Role is stored by name only when non-null, while type must be non-null because toString is
     * called on it. CLEAR_TOP reuses an instance of this activity already in the task and closes
     * the activities above it.
     */
    public static Intent createIntent(Context context, String id, UserRole role, ContentType type) {
        Bundle args = new Bundle();
        args.putString("Id", id);
        if (role != null)
            args.putString("Role", role.toString());
        args.putString("Type", type.toString());

        Intent intent = new Intent(context, ActivityPostDetails.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("fragmentArgs", args);
        return intent;
    }

    @Override
    public void onPostAction(MomentItem2 post, UserRole role) {

    }
}
