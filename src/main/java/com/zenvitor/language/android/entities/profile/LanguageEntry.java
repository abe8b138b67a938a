package com.zenvitor.language.android.entities.profile;

/**
 * A payment-provider account: account id for the provider, phone, provider id and state.
 */
public interface LanguageEntry {
    String getLanguage();

    LanguageItem getItem();

    int getProviderId();

    int getState();
}
