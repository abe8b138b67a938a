/*
 * Hosts the red-packet preview screen, which shows a single transfer passed in by createIntent.
 * The intent names the "tab_fragment_main" tab and carries the transfer as JSON under "Data", the
 * key the preview fragments parse back. RedPacketMainTabs builds that main fragment, and the main
 * fragment reports back through TabSelectionListener. Either of those callbacks ends the activity.
 */
package com.zenvitor.language.android.wallet.redpacket;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.transition.Transition;

import com.zenvitor.android.common.json.JsonUtils;
import com.zenvitor.language.android.R;
import com.zenvitor.language.android.chatitem.transfer.TransferModel;
import com.zenvitor.language.android.entities.profile.ProfileSession;
import com.zenvitor.language.android.servers.timing.CompositeTimer;
import com.zenvitor.language.android.servers.timing.ElapsedTimer;
import com.zenvitor.language.android.servers.timing.ServerTimer;
import com.zenvitor.language.android.servers.timing.Timer2;
import com.zenvitor.language.android.ui.activities.FragmentArgs;
import com.zenvitor.language.android.ui.activities.HPActivityBase;
import com.zenvitor.language.android.ui.fragments.FragmentSwitcher;
import com.zenvitor.language.android.ui.fragments.FragmentTabsBase;
import com.zenvitor.language.android.ui.fragments.TabSelectionListener;

public class ActivityWalletRedPacketPreview extends HPActivityBase implements TabSelectionListener {

    @Override
    protected Transition createEnterTransition() {
        return createDefaultTransition();
    }

    @Override
    protected Transition createReturnTransition() {
        return createDefaultTransition();
    }

    @Override
    protected void onSessionReady(Bundle savedInstanceState, ProfileSession profileSession) {
        // The layout is set on every session start, including after recreation, before any
        // fragment is opened into it.
        setContentView(R.layout.activity_base_layout);
        // Fragments are opened only on a fresh start. After recreation nothing is opened here, so
        // the fragment the fragment manager restores is not joined by a second one.
        if(savedInstanceState == null) {
            // If handleFragmentIntent reports false, the main tab is opened directly by its tag.
            if(!handleFragmentIntent(getIntent())) {
                navigateToTag("tab_fragment_main");
            }
        }
    }

    @Override
    protected Timer2 createDataSource() {
        // Both timers and the composite share the same profile session.
        return new CompositeTimer(getProfileSession(), new ElapsedTimer(getProfileSession()), new ServerTimer(getProfileSession()));
    }

    @Override
    protected FragmentSwitcher ensureInitialized() {
        // The switcher is built on the support fragment manager, and its only known tag is
        // "tab_fragment_main".
        return new RedPacketMainTabs(getSupportFragmentManager());
    }

    public static Intent createIntent(Context context, TransferModel transaction) {
        Intent intent = new Intent(context, ActivityWalletRedPacketPreview.class);
        // The tab tag and the JSON transfer go into the same intent.
        FragmentArgs.putIntentFragment(intent, "tab_fragment_main")
                .putString("Data", JsonUtils.toJson(transaction));
        return intent;
    }

    @Override
    public void onTabChanged(FragmentTabsBase tabFragment) {
        // A tab change and a back request are handled alike: each finishes the activity with
        // result code 0.
        finishWithCode(0);
    }

    @Override
    public void goBack(FragmentTabsBase tabFragment) {
        finishWithCode(0);
    }
}
