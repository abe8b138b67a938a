/*
 * Shows the wallet screens as tabs, switching between the home and settings fragments by tag and
 * answering their listener callbacks. When the session is ready it first checks the wallet status.
 * If the wallet is not activated, it shows an activation dialog and no tab. Otherwise it opens the
 * tab named by the intent, or the home tab. Manage and unlink requests share one
 * FinancialCallback: each shows loading and calls FinAccountServer, and the callback then opens a
 * browser page, finishes with RESULT_OK, or shows an error dialog. Local "ChatConnection"
 * broadcasts switch loading on or off and are passed to the current tab as a BooleanCallback.
 */
package com.zenvitor.language.android.wallet.home;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.transition.Transition;
import android.view.View;

import com.zenvitor.android.common.help_classes.collections.CollectionUtils;
import com.zenvitor.android.common.ui.callbacks.ViewSelectorCallback;
import com.zenvitor.language.android.R;
import com.zenvitor.language.android.entities.profile.ProfileSession;
import com.zenvitor.language.android.entities.profile.ProfileUpdate;
import com.zenvitor.language.android.entities.profile.SessionManager;
import com.zenvitor.language.android.help_classes.ProgramAccess;
import com.zenvitor.language.android.servers.api_financial_account.ApiResult;
import com.zenvitor.language.android.servers.api_financial_account.FinAccountServer;
import com.zenvitor.language.android.servers.api_financial_account.NoOpFinAccountListener;
import com.zenvitor.language.android.servers.timing.CompositeTimer;
import com.zenvitor.language.android.servers.timing.ElapsedTimer;
import com.zenvitor.language.android.servers.timing.ServerTimer;
import com.zenvitor.language.android.servers.timing.Timer2;
import com.zenvitor.language.android.ui.activities.ActivitySimpleBrowser;
import com.zenvitor.language.android.ui.activities.HPActivityBase;
import com.zenvitor.language.android.ui.custom.ProgressDialogHelper;
import com.zenvitor.language.android.ui.dialogs.MenuDialogHost;
import com.zenvitor.language.android.ui.dialogs.WalletDialogFactory;
import com.zenvitor.language.android.ui.fragments.FragmentSwitcher;
import com.zenvitor.language.android.ui.fragments.FragmentTabsBase;
import com.zenvitor.language.android.ui.fragments.TabSelectionListener;
import com.zenvitor.language.android.wallet.AlertBottomSheet;
import com.zenvitor.language.android.wallet.BooleanCallback;
import com.zenvitor.language.android.wallet.activate.ActivityWalletActivate;
import com.zenvitor.language.android.wallet.transfer.ActivityWalletTransfer;

public class ActivityWalletHome extends HPActivityBase implements
        MenuDialogHost,
        TabSelectionListener, FragmentWalletHome.WalletHomeListener, FragmentWalletSettings.WalletSettingsListener {

    /**
     * Set by onManage. When true, a successful manage fetch opens the browser and then finishes
     * this activity with RESULT_OK, so the user does not come back to the wallet home.
     */
    private boolean openManageOnLoad;
    /**
     * One shared instance receives the results of both FinAccountServer calls made here. It reads
     * openManageOnLoad when a result arrives, not when the request was sent.
     */
    private FinancialCallback financialCallback = new FinancialCallback();
    /**
     * Created lazily by getLoadingController and then reused for every setLoading call.
     */
    private ProgressDialogHelper progressDialog;
    private BroadcastReceiver connectionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // State 1 hides loading and is passed on as true. Any other value shows loading and
            // passes false, including a missing extra, which defaults to 0.
            if ("ChatConnection".equals(intent.getAction())) {
                int connectionState = intent.getIntExtra("State", 0);
                setLoading(connectionState != 1);
                // The cast relies on each tab implementing BooleanCallback, as both wallet
                // fragments do. A null current tab is skipped.
                BooleanCallback currentTabs = (BooleanCallback) getCurrentTabs();
                if (currentTabs != null)
                    currentTabs.onChanged(connectionState == 1);
            }
        }
    };

    @Override
    protected FragmentSwitcher ensureInitialized() {
        // Delegates to reload, which is protected and can be overridden to supply another adapter.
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
    protected void onSessionReady(Bundle savedInstanceState, ProfileSession profileSession) {
        // The layout is set in every case, including when only the activation dialog will be
        // shown.
        setContentView(R.layout.activity_base_layout);
        if (isWalletActivated(profileSession)) {
            // Only a fresh start picks a tab, because after recreation the fragment manager
            // restores the previous one. If the intent names no fragment, the home tab is shown.
            if (savedInstanceState == null) {
                if (!handleFragmentIntent(getIntent()))
                    navigateToTag("tab_fragment_home");
            }
        }
    }

    @Override
    protected void onDeferredStart() {
        super.onDeferredStart();
        // Reloads home data on each deferred start, but only when the home tab is the one
        // currently shown.
        CollectionUtils.ifInstanceOf(getCurrentTabs(), FragmentWalletHome.class, FragmentWalletHome::refresh);
    }

    @Override
    protected Timer2 createDataSource() {
        return new CompositeTimer(getProfileSession(),
                new ElapsedTimer(getProfileSession()),
                new ServerTimer(getProfileSession()));
    }

    @Override
    protected void onProfileReady(ProfileSession profile) {
        super.onProfileReady(profile);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("ChatConnection");
        // Registration happens only after the profile is ready. onPause removes it.
        LocalBroadcastManager.getInstance(this).registerReceiver(connectionReceiver, intentFilter);
        enableWalletFlag(profile);
    }

    @Override
    protected void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(connectionReceiver);
    }


    @Override
    public void onBackPressed() {
        // Order of checks: a tab with unsaved changes swallows the press, and any tab other than
        // home goes back to home. The activity itself closes only from the home tab, or when no
        // tab is shown.
        FragmentTabsBase tabs = getCurrentTabs();
        if (tabs != null) {
            if (tabs.hasUnsavedChanges())
                return;
            if (!"tab_fragment_home".equals(tabs.getTag())) {
                navigateToTag("tab_fragment_home");
                return;
            }
        }
        super.onBackPressed();
    }

    protected WalletPagerAdapter reload() {
        return new WalletPagerAdapter(getSupportFragmentManager());
    }

    @Override
    public void goBack(FragmentTabsBase fragment) {
        // A tab asking to go back closes the whole activity as cancelled, whichever tab asks.
        finishWithCode(Activity.RESULT_CANCELED);
    }

    public static Intent createIntent(Context context) {
        return new Intent(context, ActivityWalletHome.class);
    }

    @Override
    public void onTabChanged(FragmentTabsBase fragment) {
        // A tab-change request is handled as a back press. From settings it returns to home; from
        // home it closes the activity, unless unsaved changes block it.
        onBackPressed();
    }

    @Override
    public void onManage(boolean autoForward) {
        // Loading is shown before the request, and FinancialCallback hides it when a result
        // arrives. The home fragment passes autoForward as true from its "action_manage" argument
        // and false from its manage button.
        setLoading(true);
        openManageOnLoad = autoForward;
        // Asks for page 1 with no extra key. The success path of the callback opens
        // result.getNextUrl() in the simple browser.
        FinAccountServer.fetchPage(getProfileSession(), 1, null, financialCallback);
    }

    @Override
    public void onPay() {
        // Any wallet state other than 1 shows the unavailable dialog instead of the transfer
        // screen. Dismissing that dialog only closes the menu.
        if (getProfileSession().getUser().getWalletState() != 1) {
            showMenuDialog(new WalletDialogFactory().createWalletUnavailableView(this, view -> onDialogDismiss(view)));
            return;
        }
        // The home fragment has already checked transfer restrictions before calling onPay, so
        // only the wallet state is checked here.
        startActivityFromFactory(ActivityWalletTransfer::createIntent);
    }

    private void onDialogDismiss(View dialogView) {
        onMenuClosed();
    }

    @Override
    public void onSettings() {
        navigateToTag("tab_fragment_settings");
    }

    @Override
    public void onUnlink(String accountId) {
        setLoading(true);
        // The settings fragment sends the first account entry's value, or null when there is none.
        // That value is passed through unchanged.
        FinAccountServer.fetchByKey(getProfileSession(), accountId, financialCallback);
    }

    /**
     * Shown from onResumed when the result is not successful. Its OK button only closes the menu,
     * leaving the current tab in place.
     */
    private void showServerError() {
        AlertBottomSheet.Builder builder = new AlertBottomSheet.Builder(this);
        builder.setTitle(ProgramAccess.getStringById(R.string.error))
                .setMessage(ProgramAccess.getStringById(R.string.cant_reach_servers_right_now))
                .setPositiveText(ProgramAccess.getStringById(R.string.ok))
                .setPositiveListener(this::onServerErrorOk);
        showMenuDialog(builder.create());
    }

    private void onServerErrorOk(View dialogView) {
        onMenuClosed();
    }

    @Override
    protected ViewSelectorCallback getLoadingController() {
        if (progressDialog == null)
            progressDialog = new ProgressDialogHelper(this);
        return progressDialog;
    }

    private boolean isWalletActivated(ProfileSession profile) {
        // Status 1 lets a tab load. Any other value replaces the screen with the activation
        // dialog, built with collapsed arguments, and returns false so onSessionReady opens no
        // tab.
        if (profile.getUser().getWalletStatus() == 1)
            return true;
        onViewReady(new WalletDialogFactory().createActivateWalletView(this, this::onActivateWallet, this::onCancelActivate), createCollapsedArgs());
        return false;
    }

    private void onActivateWallet(View dialogView) {
        // Starts activation and closes this screen as cancelled, so the caller receives no
        // RESULT_OK from here.
        startActivity(ActivityWalletActivate.createIntent(this));
        finishWithCode(Activity.RESULT_CANCELED);
    }

    private void onCancelActivate(View dialogView) {
        // Cancelling closes the dialog and then the activity, so no empty wallet screen is left
        // open.
        onMenuClosed();
        finishWithCode(Activity.RESULT_CANCELED);
    }

    private void enableWalletFlag(ProfileSession profile) {
        // createSession may return null. In that case the flag is left untouched and nothing is
        // saved.
        ProfileUpdate profileUpdate = SessionManager.createSession(profile.getUser());
        if (profileUpdate == null)
            return;
        // Sets profile flag 0x2000 once and saves the profile
        if ((profileUpdate.getServerFlags() & 0x2000) != 0x2000) {
            // The OR keeps every other bit. Example: flags 0x0001 become 0x2001 and are saved,
            // while flags that already hold the bit cause no save at all.
            profileUpdate.setServerFlags(profileUpdate.getServerFlags() | 0x2000);
            SessionManager.saveSession(profileUpdate);
        }
    }

    private class FinancialCallback extends NoOpFinAccountListener {

        @Override
        public void onResumed(ApiResult result) {
            // Results that arrive after finishing has begun are ignored, so no activity is started
            // and no dialog opens on a closing screen.
            if (isFinishing())
                return;
            setLoading(false);
            if (result.isSuccess()) {
                // Opens the result's next URL in the simple browser, titled with the manage
                // string. With openManageOnLoad set, this activity then finishes with RESULT_OK,
                // so returning from the browser skips the wallet home.
                startActivityFromFactory(activity-> buildManageIntent(result, activity));
                if (openManageOnLoad)
                    finishWithCode(Activity.RESULT_OK);
                return;
            }
            showServerError();
        }

        private Intent buildManageIntent(ApiResult result, Activity activity) {
            return ActivitySimpleBrowser.createIntent(activity, result.getNextUrl(), ProgramAccess.getStringById(R.string.manage));
        }

        @Override
        public void onStopped(ApiResult result) {
            if (isFinishing())
                return;
            setLoading(false);
            // Success finishes with RESULT_OK. Failure shows a dialog built from the result's
            // status code, and dismissing it only closes the menu.
            if (result.isSuccess())
                finishWithCode(Activity.RESULT_OK);
            else
                showMenuDialog(new WalletDialogFactory().createServerErrorCodeView(ActivityWalletHome.this, result.getStatusCode(), this::onDismiss));
        }

        private void onDismiss(View v) {
            onMenuClosed();
        }
    }
}
