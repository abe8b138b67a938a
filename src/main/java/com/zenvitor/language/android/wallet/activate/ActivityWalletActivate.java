/*
 * Drives wallet activation as a series of tabbed fragments hosted in one activity, each found by a
 * string tag. Welcome leads to the agreement, the agreement to phone entry, and a submitted phone
 * starts FinAccountServer.activate while the progress tab shows. On success WalletBindCallback
 * opens a bind activity under request code 100; on failure it returns to phone entry with an error
 * dialog. The bind result then moves on to the progress tab or to an ERROR result tab. A
 * successful result opens the wallet home and closes this activity, and any other result goes back
 * to welcome.
 */
package com.zenvitor.language.android.wallet.activate;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.LocalBroadcastManager;
import android.transition.Transition;
import android.view.View;

import com.zenvitor.language.android.R;
import com.zenvitor.language.android.entities.profile.ProfileSession;
import com.zenvitor.language.android.entities.profile.ProfileUpdate;
import com.zenvitor.language.android.entities.profile.SessionManager;
import com.zenvitor.language.android.servers.api_financial_account.ApiResult;
import com.zenvitor.language.android.servers.api_financial_account.FinAccountServer;
import com.zenvitor.language.android.servers.api_financial_account.NoOpFinAccountListener;
import com.zenvitor.language.android.servers.ResultCodes;
import com.zenvitor.language.android.servers.timing.Timer2;
import com.zenvitor.language.android.servers.timing.CompositeTimer;
import com.zenvitor.language.android.servers.timing.ElapsedTimer;
import com.zenvitor.language.android.servers.timing.ServerTimer;
import com.zenvitor.language.android.ui.activities.ActivityWhaleBind;
import com.zenvitor.language.android.ui.activities.HPActivityBase;
import com.zenvitor.language.android.ui.dialogs.MenuDialogHost;
import com.zenvitor.language.android.ui.dialogs.WalletDialogFactory;
import com.zenvitor.language.android.ui.fragments.FragmentSwitcher;
import com.zenvitor.language.android.ui.fragments.FragmentTabsBase;
import com.zenvitor.language.android.ui.fragments.TabSelectionListener;
import com.zenvitor.language.android.wallet.home.ActivityWalletHome;

import java.util.UUID;

public class ActivityWalletActivate extends HPActivityBase implements
        MenuDialogHost, TabSelectionListener,
        FragmentActivateWalletAgreement.AgreementListener,
        FragmentActivateWalletEnterPhone.EnterPhoneListener,
        FragmentActivateWalletProgress.ProgressListener,
        FragmentActivateWalletResult.ResultListener,
        FragmentActivateWalletWelcome.WelcomeListener {
    private WalletBindCallback walletCallback = new WalletBindCallback();
    private BroadcastReceiver accountReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Any action other than "ActionAccountUpdated" keeps code 0, and that action maps to
            // 201; fragments receive the code and extras only when ResultCodes.isSuccess rejects
            // the code.
            int code = 0;
            if ("ActionAccountUpdated".equals(intent.getAction()))
                code = 201;
            if (!ResultCodes.isSuccess(code))
                ActivityWalletActivate.this.broadcastToFragments(code, intent.getExtras());
        }
    };

    @Override
    protected FragmentSwitcher ensureInitialized() {
        return reload();
    }

    @Override
    protected Transition createEnterTransition() {
        return createDefaultTransition();
    }

    @Override
    protected Transition createReturnTransition() {
        return createDefaultTransition();
    }

    @Override
    protected void onSessionReady(Bundle savedInstanceState, @NonNull ProfileSession session) {
        setContentView(R.layout.activity_base_layout);
        // A saved state means the fragment manager restores the previous tab, so welcome is chosen
        // only on a fresh start whose intent handleFragmentIntent did not handle.
        if (savedInstanceState == null && !handleFragmentIntent(getIntent()))
            navigateToTag("tab_fragment_welcome");
    }

    @Override
    protected void onProfileReady(ProfileSession session) {
        super.onProfileReady(session);
        IntentFilter filter = new IntentFilter();
        filter.addAction("ActionAccountUpdated");
        // Registered here and removed in onPause, so account updates reach fragments only between
        // these two calls.
        LocalBroadcastManager.getInstance(this).registerReceiver(accountReceiver, filter);
        enableWalletFlag(session);
    }

    @Override
    protected void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(accountReceiver);
    }

    @Override
    public void onBackPressed() {
        FragmentTabsBase fragment = getCurrentTabs();
        if (fragment != null) {
            // A tab with unsaved changes swallows the back press entirely, and so does a tab
            // without a tag.
            if (!fragment.hasUnsavedChanges()) {
                String tag = fragment.getTag();
                if (tag != null) {
                    // Back steps one tab earlier: phone entry goes to the agreement, the agreement
                    // goes to welcome, and any other tab, such as progress or result, also goes to
                    // welcome. Only the welcome tab leaves the activity.
                    switch (tag) {
                        case "tab_fragment_agreement":
                            navigateToTag("tab_fragment_welcome");
                            break;
                        case "tab_fragment_enter_phone":
                            navigateToTag("tab_fragment_agreement");
                            break;
                        case "tab_fragment_welcome":
                            super.onBackPressed();
                            break;
                        default:
                            navigateToTag("tab_fragment_welcome");
                            break;
                    }
                }
            }
        } else {
            super.onBackPressed();
        }
    }

    protected ActivateWalletPagerAdapter reload() {
        return new ActivateWalletPagerAdapter(getSupportFragmentManager());
    }

    @Override
    protected Timer2 createDataSource() {
        return new CompositeTimer(getProfileSession(), new ElapsedTimer(getProfileSession()), new ServerTimer(getProfileSession()));
    }


    @Override
    public void goBack(FragmentTabsBase fragment) {
        // goBack finishes with RESULT_OK from any tab, unlike onBackPressed, which walks back
        // through the tabs.
        finishWithCode(RESULT_OK);
    }

    @Override
    public void onActivateRequested() {
        navigateToTag("tab_fragment_agreement");
    }

    @Override
    public void onSettings() {
        navigateToTag("tab_fragment_enter_phone");
    }

    public static Intent createIntent(@NonNull Context context) {
        return new Intent(context, ActivityWalletActivate.class);
    }

    @Override
    public void onPhoneSubmitted(PhoneNumber number) {
        // The request starts before the progress tab shows, and its outcome comes back through
        // walletCallback.onStarted.
        FinAccountServer.activate(getProfileSession(), number, walletCallback);
        navigateToTag("tab_fragment_activation_progress");
    }

    @Override
    public void onResult(FragmentActivateWalletResult.Result result) {
        navigateWithArgs("tab_fragment_activation_result", buildResultBundle(result));
    }

    @Override
    public void onResultAction(FragmentActivateWalletResult.Result result) {
        // Success replaces this activity with the wallet home; every other result restarts from
        // welcome rather than from phone entry.
        if (result == FragmentActivateWalletResult.Result.SUCCESS) {
            startActivityFromFactory(ActivityWalletHome::createIntent);
            finish();
        } else {
            navigateTo("tab_fragment_welcome", null, true);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only request code 100 from the bind activity is handled here. A result code of 100
        // counts as bound, and anything else, including RESULT_CANCELED when the user backs out,
        // shows the ERROR result.
        if (requestCode == 100) {
            if (resultCode == 100) {
                Bundle args = new Bundle();
                // Every successful bind passes a new random UUID to the progress tab as its
                // "Token" argument.
                args.putString("Token", UUID.randomUUID().toString());

                navigateTo("tab_fragment_activation_progress", args, true);
            } else {
                Bundle bundle = getTabsNavigator();
                navigateWithArgs("tab_fragment_activation_result", bundle);
            }
        }
    }

    @Override
    public void onTabChanged(FragmentTabsBase fragment) {
        // Fragment back buttons route through here, so the toolbar back and the system back follow
        // the same tab order.
        onBackPressed();
    }

    private Bundle getTabsNavigator() {
        return buildResultBundle(FragmentActivateWalletResult.Result.ERROR);
    }

    private static Bundle buildResultBundle(FragmentActivateWalletResult.Result result) {
        Bundle bundle = new Bundle();
        // The outcome travels as the enum's toString() under the "Result" key.
        bundle.putString("Result", result.toString());
        return bundle;
    }

    /*=======================Private=======================*/

    private void enableWalletFlag(ProfileSession session) {
        if (session == null)
            return;
        // A null session, or a null ProfileUpdate from createSession, leaves the flags as they
        // are.
        ProfileUpdate store = SessionManager.createSession(session.getUser());
        if (store == null)
            return;
        // set flag 0x2000 only if it is not set yet
        if ((store.getServerFlags() & 0x2000) != 0x2000) {
            store.setServerFlags(0x2000 | store.getServerFlags());
            // Saving only after a change keeps repeated profile-ready calls from rewriting the
            // session; for example, flags 0x0001 become 0x2001 and are saved once, while 0x2001 is
            // left alone.
            SessionManager.saveSession(store);
        }
    }

    /**
     * Extends the no-op listener so that only the start of activation is handled here.
     */
    private class WalletBindCallback extends NoOpFinAccountListener {
        @Override
        public void onStarted(@NonNull ApiResult w) {
            if (w.isSuccess()) {
                // The bind activity opens at the URL the server returned, and its result comes
                // back to onActivityResult under request code 100.
                Intent intent = ActivityWhaleBind.createIntent(ActivityWalletActivate.this, w.getNextUrl());
                ActivityWalletActivate.this.startActivityForResult(intent, 100);
            } else {
                // On failure the phone tab is shown again before the error dialog for the status
                // code, whose button only closes the menu.
                ActivityWalletActivate.this.navigateToTag("tab_fragment_enter_phone");
                WalletDialogFactory walletDialogFactory = new WalletDialogFactory();
                ActivityWalletActivate.this.showMenuDialog(walletDialogFactory.createErrorCodeView(ActivityWalletActivate.this, w.getStatusCode(), v -> {
                    onDialogButtonClick(v);
                }));
            }
        }

        private void onDialogButtonClick(View v) {
            ActivityWalletActivate.this.onMenuClosed();
        }
    }
}
