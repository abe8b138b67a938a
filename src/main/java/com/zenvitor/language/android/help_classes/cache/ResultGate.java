/*
 * Gathers the list callbacks from ResultListener and reports once through onComplete(success) when
 * every list whose bit is set in requiredMask has arrived non-null. Each override calls super,
 * sets its bit in loadedFlags, keeps the list, then runs checkAndNotify(). Success means each
 * required list is also non-empty. loadedFlags is never cleared, so every callback after that
 * point calls onComplete again.
 */
package com.zenvitor.language.android.help_classes.cache;

import com.zenvitor.language.android.servers.web.catalog.CountryInfo;
import com.zenvitor.language.android.servers.web.catalog.LanguageInfo;
import com.zenvitor.language.android.servers.web.catalog.LanguageTranslation;

import java.util.List;

// Flags: 1 = primary, 2 = secondary, 4 = tertiary
public abstract class ResultGate extends ResultListener {
    /**
     * 23 sets bits 1, 2 and 4, plus 16, which no requires method reads, so NONE waits for all
     * three lists and ignores the outcome.
     */
    public static ResultGate NONE = new ResultGate(23) {
        @Override
        public void onComplete(boolean ok) {
        }
    };
    private final int requiredMask;
    private int loadedFlags = 0;
    private List<LanguageInfo> primaryItems;
    private List<CountryInfo> secondaryItems;
    private List<LanguageTranslation> tertiaryItems;

    public ResultGate(int requiredMask) {
        this.requiredMask = requiredMask;
    }

    public int getRequiredMask() {
        return requiredMask;
    }

    @Override
    public void onPrimary(List<LanguageInfo> items) {
        super.onPrimary(items);
        loadedFlags |= 1;
        primaryItems = items;
        checkAndNotify();
    }

    @Override
    public void onSecondary(List<CountryInfo> items) {
        super.onSecondary(items);
        loadedFlags |= 2;
        secondaryItems = items;
        checkAndNotify();
    }

    @Override
    public void onTertiary(List<LanguageTranslation> items) {
        super.onTertiary(items);
        loadedFlags |= 4;
        tertiaryItems = items;
        checkAndNotify();
    }

    public boolean requiresSecondary() {
        return (requiredMask & 2) == 2;
    }

    public boolean requiresPrimary() {
        return (requiredMask & 1) == 1;
    }

    public boolean requiresTertiary() {
        return (requiredMask & 4) == 4;
    }

    public boolean hasSecondaryData() {
        return (loadedFlags & 2) == 2;
    }

    public boolean hasPrimaryData() {
        return (loadedFlags & 1) == 1;
    }

    public boolean hasTertiaryData() {
        return (loadedFlags & 4) == 4;
    }


    public boolean hasAllLists() {
        return !(requiresSecondary() && secondaryItems == null || requiresPrimary() && primaryItems == null || requiresTertiary() && tertiaryItems == null);
    }

    public boolean isSuccess() {
        // Example: mask 3 with five primary items and an empty secondary list is complete, so
        // onComplete(false) fires.
        return !(requiresSecondary() && (!hasSecondaryData() || secondaryItems.size() <= 0) ||
                requiresPrimary() && (!hasPrimaryData() || primaryItems.size() <= 0) ||
                requiresTertiary() && (!hasTertiaryData() || tertiaryItems.size() <= 0));
    }

    public boolean isComplete() {
        return !(requiresSecondary() && !hasSecondaryData() || requiresPrimary() && !hasPrimaryData() || requiresTertiary() && !hasTertiaryData());
    }

    private void checkAndNotify() {

        // hasAllLists() is checked first so isSuccess() never calls size() on a null list.
        // Example: with mask 2, onSecondary(null) sets bit 2, but onComplete is not called.
        if (isComplete() && hasAllLists()) {
            onComplete(isSuccess());
        }
    }

    public abstract void onComplete(boolean success);
}
