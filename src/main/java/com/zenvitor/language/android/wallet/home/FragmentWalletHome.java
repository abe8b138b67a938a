/*
 * Shows the wallet home tab: an account list, a paged list of orders below it, and toolbar buttons
 * that report to the host through WalletHomeListener. Loading starts from refresh or from a
 * connection change. If the tooltip tour is pending, it is shown first, and the ToolTipsManager
 * listener leads to loadWalletData. loadWalletData syncs the accounts through the shared
 * accountCallback and asks for the first page of orders from today's date. Each order page gets
 * its own AccountCallback. Scrolling near the end fetches further pages while hasMoreOrders holds,
 * and the pagination flag prevents two page requests from overlapping.
 */
package com.zenvitor.language.android.wallet.home;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.DividerItemDecoration;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenvitor.android.common.help_classes.StringUtils;
import com.zenvitor.android.common.ui.controls.HudRootView;
import com.zenvitor.language.android.R;
import com.zenvitor.language.android.help_classes.ToggleFlag;
import com.zenvitor.language.android.help_classes.ToolTipsManager;
import com.zenvitor.language.android.chatitem.transfer.TransferPolicy;
import com.zenvitor.language.android.servers.api_financial_account.ApiResult;
import com.zenvitor.language.android.servers.api_financial_account.FinAccountServer;
import com.zenvitor.language.android.servers.api_financial_account.NoOpFinAccountListener;
import com.zenvitor.language.android.ui.HudUtils;
import com.zenvitor.language.android.ui.activities.ActivityProfileDetails;
import com.zenvitor.language.android.ui.custom.AttractionsRecyclerView;
import com.zenvitor.language.android.ui.custom.ImageViewButton;
import com.zenvitor.language.android.ui.custom.SpeedyLinearLayoutManager;
import com.zenvitor.language.android.ui.dialogs.WalletDialogFactory;
import com.zenvitor.language.android.ui.fragments.HPFragment;
import com.zenvitor.language.android.ui.fragments.TabSelectionListener;
import com.zenvitor.language.android.wallet.BooleanCallback;
import com.zenvitor.language.android.wallet.transfer.TransferBlockReason;

import java.util.Date;

public class FragmentWalletHome extends HPFragment implements View.OnClickListener, BooleanCallback, TransferItemViewHolder.TransferItemListener {

    /**
     * Implemented by the host activity. onManage receives true when it comes from the
     * "action_manage" argument and false when it comes from the manage button.
     */
    public interface WalletHomeListener extends FragmentCallbacks {
        void onManage(boolean autoForward);
        void onPay();
        void onSettings();
    }

    private WalletSectionController walletsListControl;
    private AttractionsRecyclerView ordersList;
    private WalletAnimatedAdapter ordersAdapter;
    private SpeedyLinearLayoutManager layoutManager;
    private ImageViewButton settingsButton;
    private View backButton, manageButton, payButton, emptyView;
    private NestedScrollView scrollView;
    /**
     * Account data from the last successful sync. reloadAccounts uses it to set the pay button
     * before the new sync answers.
     */
    private WalletBalanceSource walletsData;
    /**
     * Shared callback for account syncs. Order pages do not use it; each gets its own instance in
     * loadOrders.
     */
    private AccountCallback accountCallback = new AccountCallback();
    /**
     * Set after each successful order page to the inverse of the group's complete flag. It starts
     * false, so scroll paging cannot start before the first page arrives.
     */
    private boolean hasMoreOrders = false;
    /**
     * Marks an order request as in flight. loadOrders initializes it, and onUpdated stops it on
     * success or failure.
     */
    private ToggleFlag pagination = new ToggleFlag();
    private ToolTipsManager hudController;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_wallet_home, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindViews(view);
        setupListeners(view);
        // With no saved state nothing loads here, and the host's deferred start calls refresh
        // instead. After recreation the fragment refreshes itself.
        if (savedInstanceState != null)
            refresh();
    }

    public void refresh() {
        View root = getView();
        // Returns early before the view exists, because hudController is only created in bindViews
        // during onViewCreated.
        if (root == null)
            return;
        // The listener is set before the pending check, so loadWalletData can run through
        // onSessionReady when ToolTipsManager calls it after the tooltips.
        hudController.setListener(this::onSessionReady);
        if (hudController.isWalletHomePending())
            hudController.showWalletTooltips(root);
        else
            loadWalletData();
    }

    private void onSessionReady() {
        loadWalletData();
    }

    private void bindViews(View root) {
        backButton = root.findViewById(R.id.btnBack);
        settingsButton = root.findViewById(R.id.btnAdditionalAction);
        manageButton = root.findViewById(R.id.btnManage);
        payButton = root.findViewById(R.id.btnPay);
        walletsListControl = new WalletSectionController(getActivity(), root.findViewById(R.id.controlWalletsList));
        ordersList = root.findViewById(R.id.listOrders);
        emptyView = root.findViewById(R.id.pnlEmptyView);
        scrollView = root.findViewById(R.id.nestedScroll);
        HudRootView hudRootView = (HudRootView) HudUtils.findView(root, R.id.pnlHudRoot);
        hudController = new ToolTipsManager(getProfileSession(), hudRootView);
    }

    private void setupListeners(View root) {
        TextView titleView = root.findViewById(R.id.txtToolbarHeader);
        titleView.setText(R.string.wallet);
        backButton.setOnClickListener(this);
        manageButton.setOnClickListener(this);
        settingsButton.setImagesResources(R.drawable.ic_settings_purple, R.drawable.ic_settings_purple);
        settingsButton.setOnClickListener(this);
        payButton.setOnClickListener(this);

        ordersAdapter = new WalletAnimatedAdapter(new HomeItemFactory(ordersList.getContext(), this), 100);
        layoutManager = new SpeedyLinearLayoutManager(ordersList.getContext());
        ordersList.setLayoutManager(layoutManager);
        ordersList.setAdapter(ordersAdapter);
        // The list sits inside a NestedScrollView that does the scrolling. Paging is therefore
        // driven by the scroll view's listener, not by the list.
        ordersList.setNestedScrollingEnabled(false);
        ordersList.setEmptyView(emptyView);
        ordersList.addItemDecoration(new DividerItemDecoration(ordersList.getContext(), DividerItemDecoration.VERTICAL));
        scrollView.setOnScrollChangeListener((NestedScrollView.OnScrollChangeListener) this::onOrdersScrolled);
    }

    private void onOrdersScrolled(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
        if (v.getChildAt(v.getChildCount() - 1) != null) {
            // Runs only when scrolling down with the scroll view at its bottom, meaning scrollY is
            // at least the last child's height minus the viewport. Example: with 2000 px of
            // content and an 800 px viewport, scrollY must be 1200 or more.
            if ((scrollY >= (v.getChildAt(v.getChildCount() - 1).getMeasuredHeight() - v.getMeasuredHeight())) &&
                    scrollY > oldScrollY) {
                int totalItems = layoutManager.getItemCount();
                int lastItem = layoutManager.findLastVisibleItemPosition();
                // Needs the last visible row to be within 8 rows of the end. Example: with 40
                // items, a last visible position of 32 or later qualifies, and 31 does not.
                if (totalItems > 0 && lastItem >= totalItems - 8) {
                    if (hasMoreOrders) {
                        String cursor = getLastOrderCursor();
                        // A running request or a missing cursor stops here. Otherwise addHeader
                        // runs before the request, and onUpdated later calls loadMore when the
                        // page result arrives.
                        if (!pagination.isRunning() && cursor != null) {
                            ordersAdapter.addHeader();
                            loadOrders(cursor, false);
                        }
                    }
                }
            }
        }
    }

    private String getLastOrderCursor() {
        // The next page's cursor is the title of the item returned by findLastByPosition(2). When
        // that returns null, scroll paging stops.
        WalletItem walletItem = ordersAdapter.findLastByPosition(2);
        return walletItem == null ? null : walletItem.getTitle();
    }

    private void handleArguments() {
        Bundle args = getArguments();
        if (args == null)
            return;
        // Runs on every loadWalletData, so "action_manage" calls onManage(true) each time data
        // loads while the argument is still set.
        String actionId = args.getString("Action");
        if (TextUtils.isEmpty(actionId))
            return;
        switch (actionId) {
            case "action_manage":
                WalletHomeListener homeListener = (WalletHomeListener) getCallbackTarget();
                if (homeListener != null)
                    homeListener.onManage(true);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == backButton.getId())
            onBackClicked();
        WalletHomeListener homeListener = (WalletHomeListener) getCallbackTarget();
        if (homeListener == null)
            return;
        if (v.getId() == settingsButton.getId())
            homeListener.onSettings();
        else if (v.getId() == manageButton.getId())
            homeListener.onManage(false);
        else if (v.getId() == payButton.getId()) {
            // Transfer restrictions are checked first. Any reason other than ALLOW shows an error
            // dialog, and the host's onPay is not called.
            TransferBlockReason reason = TransferPolicy.checkRestrictions(getProfileSession().getUser().getRestrictions());
            if (reason != TransferBlockReason.ALLOW) {
                showMenuDialog(new WalletDialogFactory().createTransferErrorView(getContext(), reason, this::onAlertOk));
                return;
            }
            homeListener.onPay();
        }
    }

    private void onAlertOk(View dialogView) {
        onMenuClosed();
    }

    private void onBackClicked() {
        // Asks the host to change tab, which the activity handles as a back press.
        TabSelectionListener tabSelectionListener = (TabSelectionListener) getCallbackTarget();
        if (tabSelectionListener != null)
            tabSelectionListener.onTabChanged(this);
    }

    /**
     * Reached when the account-load error dialog is cancelled. The host answers goBack by
     * finishing with RESULT_CANCELED.
     */
    private void onSettingsRequested() {
        TabSelectionListener tabSelectionListener = (TabSelectionListener) getCallbackTarget();
        if (tabSelectionListener != null)
            tabSelectionListener.goBack(this);
    }

    @Override
    public void onChanged(boolean isConnected) {
        // Any connection change, connected or not, reloads the wallet data.
        loadWalletData();
    }

    private void loadWalletData() {
        // Nothing loads when the user has no account entries, or while tooltips are on screen.
        if (getProfileSession().getUser().getLanguages().getEntries().isEmpty())
            return;
        if (hudController.isTooltipsShowing())
            return;
        reloadAccounts();
        // The first page starts from today's formatted date and replaces the whole list. The
        // arguments are handled after both requests have been sent.
        loadOrders(StringUtils.formatDate(new Date()), true);
        handleArguments();
    }

    private void reloadAccounts() {
        // The pay button first reflects the previous sync's data, and the account list is reset
        // before the new sync starts.
        updatePayButton(walletsData);
        walletsListControl.reset();
        FinAccountServer.syncAll(getProfileSession(), accountCallback);
    }

    private void updatePayButton(WalletBalanceSource walletsData) {
        // Pay is enabled only when there is at least one positive balance. Null data, as after a
        // failed sync, disables it.
        payButton.setEnabled(walletsData != null && walletsData.getPositiveBalances().size() >= 1);
    }

    private void loadOrders(String fromDate, boolean firstPage) {
        // A null start point returns before the pagination flag is touched, so no request is
        // marked as running.
        if (fromDate == null)
            return;
        pagination.initialize();
        // Each request gets its own callback, so firstPage matches that request. A
        // first page replaces the list, and a later page appends.
        AccountCallback ordersCallback = new AccountCallback();
        ordersCallback.setFirstPage(firstPage);
        FinAccountServer.fetchByName(getProfileSession(), fromDate, ordersCallback);
    }

    private class AccountCallback extends NoOpFinAccountListener {

        private boolean firstPage;

        @Override
        public void onFailed(ApiResult result, WalletBalanceSource walletsData) {
            // Results that reach a detached fragment are dropped. On success the data is stored,
            // shown, and used for the pay button. On failure the list is cleared, pay is disabled,
            // and a dialog offers retry or cancel.
            if (!isAdded())
                return;
            if (result.isSuccess()) {
                FragmentWalletHome.this.walletsData = walletsData;
                walletsListControl.setSource(walletsData);
                updatePayButton(walletsData);
            } else {
                walletsListControl.clear();
                updatePayButton(null);
                showMenuDialog(WalletDialogFactory.createWalletErrorView(getActivity(), this::onRetryLoad, this::onCancelLoad));
            }
        }

        private void onRetryLoad(View dialogView) {
            onMenuClosed();
            // Retry runs the whole account sync again, through the shared accountCallback.
            reloadAccounts();
        }

        private void onCancelLoad(View dialogView) {
            onMenuClosed();
            // Cancel leads to the host's goBack, which closes the wallet activity as cancelled.
            onSettingsRequested();
        }

        @Override
        public void onUpdated(ApiResult result, WalletGroupSource dataGroup) {
            // loadMore runs for every order result, success or failure, before the list is
            // changed.
            ordersAdapter.loadMore();
            if (result.isSuccess()) {
                // Example: a group marked complete sets hasMoreOrders to false and stops scroll
                // paging, while an incomplete group allows one more page.
                FragmentWalletHome.this.hasMoreOrders = !dataGroup.isComplete();
                if (firstPage)
                    ordersAdapter.submitItems(dataGroup.getItems());
                else
                    ordersAdapter.addAll(dataGroup.getItems());
            } else {
                // A failed request for any page, first or later, replaces the whole list with the
                // empty-item list.
                ordersAdapter.submitItems(EmptyItem.Factory.createList());
            }
            // The flag is cleared only after the list is updated, which lets scroll paging send
            // the next request.
            pagination.stop();
        }

        void setFirstPage(boolean isFirstPage) {
            this.firstPage = isFirstPage;
        }
    }

    private Intent buildManageIntent(String userUid, Activity activity) {
        return ActivityProfileDetails.createIntent(getActivity(), userUid);
    }

    @Override
    public void onAvatarClicked(String userUid) {
        // Opens the profile details for the uid of the tapped avatar.
        startActivityFromFactory(activity -> buildManageIntent(userUid, activity));
    }

    @Override
    public void onTransferClicked(TransferItem item) {

    }
}
