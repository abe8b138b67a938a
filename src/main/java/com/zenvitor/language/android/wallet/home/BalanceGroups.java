/*
 * Sorts a profile's financial accounts into groups for the wallet home list. fillFromAccounts
 * wraps each AccountInfo in a BalanceItem and adds catalog text, an icon URL and a precision when
 * its currency has a CountryTranslation. It then files the item as positive (in both the visible
 * and positive lists) or as empty, by its amount. sortAndBalance then orders the lists and moves
 * the first empty balances into the visible list until that list holds four. The getters return
 * the live lists, so a caller sees any later change. emptyGroups is a stateless source with empty
 * lists that cannot be changed.
 */
package com.zenvitor.language.android.wallet.home;

import com.zenvitor.language.android.chatitem.ChatAdapterItem;
import com.zenvitor.language.android.entities.profile.ProfileSession;
import com.zenvitor.language.android.servers.api_financial_account.model.AccountInfo;
import com.zenvitor.language.android.servers.web.catalog.CountryTranslation;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BalanceGroups implements WalletBalanceSource {
    /**
     * Each getter call returns a new unmodifiable empty list, and isFilledFromEmpty is false.
     * WalletSectionController.clear binds this source, which hides its button.
     */
    public final static WalletBalanceSource emptyGroups = new WalletBalanceSource() {
        @Override
        public List<ChatAdapterItem> getEmptyBalances() {
            return Collections.unmodifiableList(new ArrayList<>());
        }

        @Override
        public List<ChatAdapterItem> getVisibleBalances() {
            return Collections.unmodifiableList(new ArrayList<>());
        }

        @Override
        public List<ChatAdapterItem> getPositiveBalances() {
            return Collections.unmodifiableList(new ArrayList<>());
        }

        @Override
        public boolean isFilledFromEmpty() {
            return false;
        }
    };

    private final ProfileSession session;
    /**
     * Keyed by currency code. A second account in the same currency replaces the first in this
     * map, but both items stay in the lists.
     */
    private Map<String, ChatAdapterItem> balancesByCurrency;
    private List<ChatAdapterItem> visibleBalances;
    private List<ChatAdapterItem> emptyBalances;
    private List<ChatAdapterItem> positiveBalances;
    /**
     * Set to true the first time sortAndBalance moves an empty balance into the visible list;
     * nothing here resets it.
     */
    private boolean filledFromEmpty;

    public BalanceGroups(ProfileSession session) {
        this.session = session;
        visibleBalances = new ArrayList<>();
        emptyBalances = new ArrayList<>();
        positiveBalances = new ArrayList<>();
        balancesByCurrency = new HashMap<>();
    }

    public ProfileSession getAccount() {
        return this.session;
    }

    public List<ChatAdapterItem> getEmptyBalances() {
        return this.emptyBalances;
    }

    public List<ChatAdapterItem> getVisibleBalances() {
        return this.visibleBalances;
    }

    public List<ChatAdapterItem> getPositiveBalances() {
        return this.positiveBalances;
    }

    public boolean isFilledFromEmpty() {
        return this.filledFromEmpty;
    }

    /**
     * Looks up each account's CountryTranslation by currency code; a missing entry gives null,
     * which falls back to the default icon. A second call appends to the existing lists and sorts
     * them again, because nothing clears them first.
     */
    public void fillFromAccounts(Collection<AccountInfo> balances, Map<String, CountryTranslation> currencyInfos) {
        for (AccountInfo entry : balances) {
            CountryTranslation info = currencyInfos.get(entry.getCurrency());
            addBalance(entry, info);
        }
        sortAndBalance();
    }

    private void addBalance(AccountInfo balance, CountryTranslation info) {
        BalanceItem item = new BalanceItem(getAccount(), balance);
        if (info != null) {
            item.setNickname(info.getText());
            item.setName(getIconUrl(info.getImage()));
            item.setPosition(info.getPrecision());
        } else {
            item.setName(getIconUrl(null));
        }

        // The amount text is parsed as a double, and non-numeric text throws
        // NumberFormatException. For example, "0.5" lands in the visible and positive lists as one
        // shared object, while "0" and "-1" land in the empty list.
        if (Double.valueOf(balance.getAmount()) > 0) {
            visibleBalances.add(item);
            positiveBalances.add(item);
        } else {
            emptyBalances.add(item);
        }
        balancesByCurrency.put(item.getCurrency(), item);
    }

    /**
     * Builds a catalog path and resolves it through the session's data scope lookup. For example,
     * image "btc" gives "catalog-currencies/btc.png", and null gives
     * "catalog-currencies/coin-default.png".
     */
    private String getIconUrl(String image) {
        return getAccount().getDataScopeLookup().getUrl(String.format("catalog-currencies/%s.png", image == null ? "coin-default" : image));
    }

    /**
     * Sorting comes before the top-up so the moved entries are the first by currency code.
     * Example: with 1 visible item and 5 empty items A to E, missingBalances is 3 and end is 3. A,
     * B and C follow the visible item, the empty list keeps D and E, and filledFromEmpty becomes
     * true. The positive list is never topped up.
     */
    private void sortAndBalance() {
        if (!visibleBalances.isEmpty())
            Collections.sort(visibleBalances, byValueComparator());
        if (!emptyBalances.isEmpty())
            Collections.sort(emptyBalances, byCodeComparator());
        if (positiveBalances.size() > 0)
            Collections.sort(positiveBalances, byValueComparator());
        // Tops the visible list up to four entries with empty balances
        if (getVisibleBalances().size() < 4 && !emptyBalances.isEmpty()) {
            int missingBalances = 4 - visibleBalances.size();
            int end = missingBalances > emptyBalances.size() ? emptyBalances.size() : missingBalances;
            // The subList view is copied before removeAll changes its backing list; otherwise the
            // view would fail when it is read. removeAll uses BalanceItem.equals, which compares
            // currency only, so it drops every empty entry whose currency matches a moved one.
            ArrayList<ChatAdapterItem> toAdd = new ArrayList<>(emptyBalances.subList(0, end));
            visibleBalances.addAll(toAdd);
            emptyBalances.removeAll(toAdd);
            filledFromEmpty = true;
        }
    }

    /**
     * Returns a new comparator on each call that delegates to the static compareByValue.
     */
    private Comparator<ChatAdapterItem> byValueComparator() {
        return new Comparator<ChatAdapterItem>() {
            @Override
            public int compare(ChatAdapterItem o1, ChatAdapterItem o2) {
                return compareByValue(o1, o2);
            }
        };
    }

    // Orders by converted value, largest first
    private static int compareByValue(ChatAdapterItem o1, ChatAdapterItem o2) {
        // The casts require every item to be a BalanceItem; anything else throws
        // ClassCastException.
        BalanceItem b1 = (BalanceItem) o1;
        BalanceItem b2 = (BalanceItem) o2;
        // The value is the amount times the USDT rate from getValue. For example, amount "2" at
        // rate 0.5 gives 1.0, which sorts ahead of amount "10" at rate 0.05, which gives 0.5.
        Double amount1 = Double.valueOf(b1.getAmount()) * b1.getValue();
        Double amount2 = Double.valueOf(b2.getAmount()) * b2.getValue();
        if (amount1 < amount2)
            return 1;
        else if (amount1 > amount2)
            return -1;
        else
            return 0;
    }

    private Comparator<ChatAdapterItem> byCodeComparator() {
        return new Comparator<ChatAdapterItem>() {
            @Override
            public int compare(ChatAdapterItem o1, ChatAdapterItem o2) {
                return compareByCode(o1, o2);
            }
        };
    }

    /**
     * Uses String.compareTo, which is case-sensitive and lexicographic: "BTC" sorts before "ETH",
     * and capital letters sort before small ones. A null currency on the left item throws
     * NullPointerException.
     */
    private static int compareByCode(ChatAdapterItem o1, ChatAdapterItem o2) {
        BalanceItem b1 = (BalanceItem) o1;
        BalanceItem b2 = (BalanceItem) o2;
        return b1.getCurrency().compareTo(b2.getCurrency());
    }

}
