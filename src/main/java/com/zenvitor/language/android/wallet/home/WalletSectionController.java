/*
 * Runs the wallet header's balance list and its see-more button. setSource stores a
 * WalletBalanceSource, and bindSource shows at most four visible balances. The button's tag holds
 * its state: 0 for show more, 1 for show empty balances and 2 for show less. Each click shows the
 * next view and sets the next state. clear binds the empty groups, which hides the button.
 */
package com.zenvitor.language.android.wallet.home;

import android.content.Context;
import android.support.v7.widget.DividerItemDecoration;
import android.view.View;
import android.widget.TextView;

import com.zenvitor.language.android.R;
import com.zenvitor.language.android.ui.custom.AttractionsRecyclerView;
import com.zenvitor.language.android.ui.custom.SpeedyLinearLayoutManager;

public class WalletSectionController implements View.OnClickListener {

    private final Context context;
    private TextView seeMoreButton;
    private AttractionsRecyclerView walletsList;
    private View emptyView;
    private WalletHeaderAdapter adapter;
    private WalletBalanceSource source;

    WalletSectionController(Context context, View walletHeader) {
        this.context = context;
        bindViews(walletHeader);
        setupList(walletHeader);
    }

    private void bindViews(View walletHeader) {
        seeMoreButton = (TextView) walletHeader.findViewById(R.id.btnSeeMore);
        walletsList = (AttractionsRecyclerView) walletHeader.findViewById(R.id.listWallets);
        emptyView = walletHeader.findViewById(R.id.txtEmptyList);
    }

    private void setupList(View walletHeader) {
        seeMoreButton.setOnClickListener(this);
        // Stays disabled until bindSource runs, so the tag is set before any click is handled.
        seeMoreButton.setEnabled(false);
        // The adapter uses a page size of 10 and a factory built from the header view's context.
        adapter = new WalletHeaderAdapter(new WalletListFactory(walletHeader.getContext()), 10);
        walletsList.addItemDecoration(new DividerItemDecoration(context, DividerItemDecoration.VERTICAL));
        walletsList.setLayoutManager(new SpeedyLinearLayoutManager(walletsList.getContext()));
        walletsList.setAdapter(adapter);
        walletsList.setEmptyView(emptyView);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == seeMoreButton.getId()) {
            if (source == null)
                return;
            switch ((int) seeMoreButton.getTag()) {
                case 0:
                    // show all
                    if (source.isFilledFromEmpty()) {
                        // Example: 2 positive balances plus 2 moved from empty are visible and 3
                        // empty balances remain, so all 4 and then the 3 are shown.
                        adapter.submitItems(source.getVisibleBalances());
                        adapter.addAll(source.getEmptyBalances());
                        seeMoreButton.setTag(2);
                        seeMoreButton.setText(R.string.show_less);
                    } else {
                        // Shows every visible balance; the next state offers the empty balances
                        // only if there are any.
                        adapter.submitItems(source.getVisibleBalances());
                        if (source.getEmptyBalances().size() > 0) {
                            seeMoreButton.setTag(1);
                            seeMoreButton.setText(R.string.show_empty_balances);
                        } else {
                            seeMoreButton.setTag(2);
                            seeMoreButton.setText(R.string.show_less);
                        }
                    }
                    break;
                case 1:
                    // show empty
                    adapter.addAll(source.getEmptyBalances());
                    seeMoreButton.setTag(2);
                    seeMoreButton.setText(R.string.show_less);
                    break;
                case 2:
                    // show less
                    bindSource(source);
                    break;
            }
        }
    }

    public void reset() {
        // Appends a placeholder and leaves the existing rows in place.
        adapter.addHeader();
    }

    public void setSource(WalletBalanceSource source) {
        this.source = source;
        bindSource(source);
    }

    private void bindSource(WalletBalanceSource source) {
        seeMoreButton.setEnabled(true);
        seeMoreButton.setVisibility(View.VISIBLE);
        // Example: with 6 visible balances, rows 0 to 3 are shown and the tag becomes 0. With
        // exactly 4 and no top-up, the else branch runs.
        if (source.getVisibleBalances().size() > 4) {
            adapter.submitItems(source.getVisibleBalances().subList(0, 4));
            seeMoreButton.setTag(0);
            seeMoreButton.setText(R.string.show_more);
        } else {
            adapter.submitItems(source.getVisibleBalances());
            // After a top-up, show more leads to case 0, which adds the remaining empty balances
            // after the visible ones in one step.
            if (source.isFilledFromEmpty() && source.getEmptyBalances().size() > 0) {
                seeMoreButton.setTag(0);
                seeMoreButton.setText(R.string.show_more);
            } else if (source.getEmptyBalances().size() > 0) {
                seeMoreButton.setTag(1);
                seeMoreButton.setText(R.string.show_empty_balances);
            } else {
                // Nothing more remains to show, so the button is hidden and its tag keeps its
                // earlier value.
                seeMoreButton.setVisibility(View.GONE);
            }
        }
    }

    public void clear() {
        setSource(BalanceGroups.emptyGroups);
    }
}
