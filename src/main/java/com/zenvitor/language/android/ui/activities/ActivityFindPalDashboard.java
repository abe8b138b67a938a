/*
 * Hosts the find-pal fragments in a switcher built by FindPalFragmentFactory, starting at the
 * fragment tagged "1" and sliding each new fragment in from the right. Fragment callbacks send
 * back presses to the activity and open either a profile details screen or a conversation for the
 * chosen user and list position.
 */
package com.zenvitor.language.android.ui.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import com.zenvitor.language.android.R;
import com.zenvitor.language.android.entities.profile.ProfileBasics;
import com.zenvitor.language.android.entities.profile.ProfileSession;
import com.zenvitor.language.android.ui.fragments.FragmentFindPal;
import com.zenvitor.language.android.ui.fragments.FragmentSwitcher;
import com.zenvitor.language.android.ui.fragments.FragmentTabsBase;
import com.zenvitor.language.android.ui.fragments.FindPalFragmentFactory;

public class ActivityFindPalDashboard extends HPActivityBase
                implements FragmentFindPal.FindPalCallbacks
{
	@Override
	protected void onSessionReady(final Bundle savedInstanceState, final ProfileSession profile) {
        if (isFinishing())
            return;

		setContentView(R.layout.activity_profile_details);
        navigateToTag("1");
	}

    @Override
    protected void configureTransaction(FragmentTransaction transaction, Fragment fragment, String toTag) {
        // Sets only enter and exit animations, so the incoming fragment slides in from the right
        // and the outgoing one leaves to the left; no pop animations are set.
        transaction.setCustomAnimations(R.anim.fragment_from_right, R.anim.fragment_exit_to_left);
    }

    @Override
    protected FragmentSwitcher ensureInitialized() {
        return new FindPalFragmentFactory(getSupportFragmentManager());
    }

    @Override
    public void onBackPressed(FragmentTabsBase fragment) {
        super.onBackPressed();
    }

    @Override
    public void onChatClicked(ProfileBasics user) {
        startActivity(ActivityProfileDetails.createIntent(this, user));
    }

    @Override
    public void onChatActionAt(ProfileBasics user, int position) {
        startActivity(ActivityConversation.createIntent(this, user.getUserId(), position));
    }
}
