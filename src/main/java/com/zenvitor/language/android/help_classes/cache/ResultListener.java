/*
 * Callback base with do-nothing hooks for lists of LanguageInfo, CountryInfo, LanguageTranslation
 * and CountryTranslation. Subclasses override only the hooks they need; ResultGate overrides the
 * first three.
 */
package com.zenvitor.language.android.help_classes.cache;

import com.zenvitor.language.android.servers.web.catalog.CountryInfo;
import com.zenvitor.language.android.servers.web.catalog.CountryTranslation;
import com.zenvitor.language.android.servers.web.catalog.LanguageInfo;
import com.zenvitor.language.android.servers.web.catalog.LanguageTranslation;

import java.util.List;

public abstract class ResultListener {
    public void onPrimary(List<LanguageInfo> items) {
    }

    public void onSecondary(List<CountryInfo> items) {
    }

    public void onTertiary(List<LanguageTranslation> items) {
    }

    public void onExtra(List<CountryTranslation> items) {
    }
}
