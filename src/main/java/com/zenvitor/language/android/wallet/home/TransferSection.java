/*
 * Builds one TransferItem for each PaymentHistoryItem through CollectionUtils.map, so the items
 * can serve as a WalletGroupSource. The caller's complete flag is passed through unchanged.
 * emptySection has a null session, complete is false, and getItems returns a new empty list on
 * each call.
 */
package com.zenvitor.language.android.wallet.home;

import com.zenvitor.android.common.help_classes.collections.CollectionUtils;
import com.zenvitor.language.android.entities.profile.ProfileSession;
import com.zenvitor.language.android.servers.api_financial_account.model.PaymentHistoryItem;

import java.util.ArrayList;
import java.util.List;

public class TransferSection implements WalletGroupSource {
    public static final TransferSection emptySection = new TransferSection(null) {
        @Override
        public List<WalletItem> getItems() {
            return new ArrayList<>();
        }
    };

    private final List<WalletItem> items;
    /**
     * Fixed at construction and reported by isComplete.
     */
    private final boolean complete;
    private final ProfileSession session;

    private TransferSection(ProfileSession session) {
        this.session = session;
        this.items = new ArrayList<>();
        this.complete = false;
    }

    public TransferSection(ProfileSession session, List<PaymentHistoryItem> entries, boolean complete) {
        this.session = session;
        this.items = CollectionUtils.map(entries, entry -> createItem(session, entry));
        this.complete = complete;
    }

    private static WalletItem createItem(ProfileSession session, PaymentHistoryItem entry) {
        return new TransferItem(session, entry);
    }

    public List<WalletItem> getItems() {
        return items;
    }

    @Override
    public boolean isComplete() {
        return complete;
    }
}
