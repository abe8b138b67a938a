/*
 * Runs the third optional profile-completion page, where the user lists native and learning
 * languages. Both lists are built from the profile's locale records, sorted by level and handed to
 * a LanguageSelector, which calls back into this fragment for adapters, slot events and removals.
 * Each adapter offers only enabled, selectable languages not already listed under that slot's tag.
 * Update Account writes the selector's state into the profile, adds profile flags, sets section
 * type 2 and navigates to the full-profile tag. It is enabled only while both lists are non-empty.
 */
package com.zenvitor.language.android.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.zenvitor.language.android.R;
import com.zenvitor.language.android.adapters.AdapterLanguage;
import com.zenvitor.language.android.analytics2.Analytics;
import com.zenvitor.language.android.chatitem.LanguageItem;
import com.zenvitor.language.android.entities.profile.ProfileContext;
import com.zenvitor.language.android.entities.profile.ProfileSession;
import com.zenvitor.language.android.entities.profile.ProfileUpdate;
import com.zenvitor.language.android.help_classes.LanguageHelper;
import com.zenvitor.language.android.help_classes.LocaleRecord;
import com.zenvitor.language.android.help_classes.ProgramAccess;
import com.zenvitor.language.android.help_classes.cache.DataRepository;
import com.zenvitor.language.android.servers.web.catalog.LanguageInfo;
import com.zenvitor.language.android.ui.custom.SectionalListView;
import com.zenvitor.language.android.ui.view.registration.LanguageItemImpl;
import com.zenvitor.language.android.ui.view.registration.LanguageSelector;
import com.zenvitor.language.android.ui.view.registration.LanguageSlot;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FragmentCompleteProfileLanguagesStep extends AbstractFragmentCompleteProfile implements View.OnClickListener,
        LanguageSlot.SlotListener<LanguageItem> {
    private Button addLearnButton;
    private Button addNativeButton;
    private View backButton;
    private View cancelButton;
    /**
     * Both lists are null until loadLanguages has run; onProfileReady checks nativeLanguages to
     * decide whether it still needs to load.
     */
    private List<com.zenvitor.language.android.ui.view.registration.LanguageItem> learningLanguages;
    private List<com.zenvitor.language.android.ui.view.registration.LanguageItem> nativeLanguages;
    private LanguageSelector languagePicker;
    private View updateAccountButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_registration_add_languages, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindViews(view);
        bindListeners();
    }

    @Override
    protected void onProfileReady(ProfileSession profileSession) {
        // loadLanguages needs both bound views and a profile session. Calling it here and from
        // bindListeners means that whichever of view creation or profile readiness comes last
        // actually fills the lists.
        super.onProfileReady(profileSession);
        if (nativeLanguages == null)
            loadLanguages();

        Analytics.logTimedEvent("Show Full Reg Page 3", true);
    }

    private void bindViews(View view) {
        backButton = view.findViewById(R.id.btnBack);
        this.addNativeButton = (Button) view.findViewById(R.id.btnAddNative);
        this.addLearnButton = (Button) view.findViewById(R.id.btnAddLearn);
        languagePicker = new LanguageSelector(view, this);
        cancelButton = view.findViewById(R.id.imgCancel);
        this.updateAccountButton = view.findViewById(R.id.btnUpdateAccount);
    }

    private void bindListeners() {
        backButton.setOnClickListener(this);
        this.addNativeButton.setOnClickListener(this);
        this.addLearnButton.setOnClickListener(this);
        this.cancelButton.setOnClickListener(this);
        this.updateAccountButton.setOnClickListener(this);
        loadLanguages();
    }

    private void loadLanguages() {
        // Returns before bindViews has run, and again when there is no profile session.
        if (backButton == null)
            return;

        ProfileSession profile = getProfileSession();
        if (profile == null)
            return;

        // The resolved language code is passed to LanguageItem.create for every entry in both
        // lists.
        String lang = LanguageHelper.resolveLanguage((ProfileContext) profile);
        DataRepository dataRepository = profile.getDataRepository();
        ProfileUpdate profileUpdate = getProfile();

        nativeLanguages = buildLanguageItems(profileUpdate.getLangsNative(), dataRepository, lang);
        learningLanguages = buildLanguageItems(profileUpdate.getLangsLearn(), dataRepository, lang);

        updateButtonsState();

        languagePicker.setLearningLanguages(learningLanguages);
        languagePicker.setNativeLanguages(nativeLanguages);
        languagePicker.refresh();
    }

    /**
     * Wraps each locale record with its catalog entry from the repository, then orders the list by
     * ascending level; for example, records with levels 3 and 1 come out as 1, 3. An empty input
     * returns an empty list, and a single entry skips sorting.
     */
    private List<com.zenvitor.language.android.ui.view.registration.LanguageItem> buildLanguageItems(List<LocaleRecord> userLanguages,
                                                                                                     DataRepository dataRepository, String lang) {
        List<com.zenvitor.language.android.ui.view.registration.LanguageItem> languages = new ArrayList<>();
        for (LocaleRecord userLanguage : userLanguages) {
            LanguageInfo languageInfo = dataRepository.getLanguage(userLanguage.getLocale());
            LanguageItem childLanguage = LanguageItem.create(languageInfo, false, lang);
            com.zenvitor.language.android.ui.view.registration.LanguageItem item = LanguageItemImpl.create(userLanguage, childLanguage);
            languages.add(item);
        }
        if (languages.size() > 1) {
            Collections.sort(languages, new Comparator<com.zenvitor.language.android.ui.view.registration.LanguageItem>() {
                @Override
                public int compare(com.zenvitor.language.android.ui.view.registration.LanguageItem lhs, com.zenvitor.language.android.ui.view.registration.LanguageItem rhs) {
                    return lhs.getLevel() - rhs.getLevel();
                }
            });
        }
        return languages;
    }

    @Override
    public void onPause() {
        super.onPause();

        Analytics.endTimedEvent("Show Full Reg Page 3");
    }

    /**
     * Fills the profile from the selector before setting the section type and calling host.onBack.
     * The caller in onClick then navigates to the full-profile tag.
     */
    private void saveLanguages() {
        addProfileFlags(16);
        addProfileFlags(32);
        ProfileUpdate profileUpdate = getProfile();
        languagePicker.fillProfile(profileUpdate);

        profileUpdate.setSectionType(2);
        getCallbackHost().onBack();

        Map<String, String> params = new HashMap<>();
        params.put("Action", "Attached languages");
        Analytics.logEventWithParams("Optional Full Reg Page 3", params);
    }

    @Override
    public void onClick(View v) {
        CompleteProfileHost host = getCallbackHost();
        if (host == null)
            return;

        // Each case matches a view id bound in bindViews; any other id is ignored.
        switch (v.getId()) {
            case R.id.btnAddLearn:
                languagePicker.addLearningLanguage(null, true);
                break;
            case R.id.btnAddNative:
                languagePicker.addNativeLanguage(null, true);
                break;
            case R.id.btnBack:
                navigateToTag("tabFragmentNationalityStep");
                break;
            case R.id.btnUpdateAccount:
                saveLanguages();
                navigateToTag("tabFragmentCompleteFullProfile");
                break;
            case R.id.imgCancel:
                // Cancel still writes the selector's current languages into the profile before the
                // host reloads.
                languagePicker.fillProfile(getProfile());
                host.reload();
                break;
        }
    }


    @Override
    public void onOpen(View view) {
        // Passes state 3 with Collapse false to onViewReady when a slot opens.
        Bundle bundle = new Bundle();
        bundle.putInt("State", 3);
        bundle.putBoolean("Collapse", false);
        onViewReady(view, bundle);
    }

    @Override
    public void onCleared(String tag) {
        // Clearing a slot forwards its tag to host.saveFlags with 0; nothing happens when there is
        // no host.
        CompleteProfileHost host = getCallbackHost();
        if (host == null)
            return;

        host.saveFlags(tag, 0);
    }

    @Override
    public void onLanguageConfirmed(com.zenvitor.language.android.ui.view.registration.LanguageItem item) {
        // Native choice: the item is added only when the selector reports its locale as available
        // under the native tag. The add button is re-enabled and Update Account re-evaluated even
        // for a null or rejected item.
        if (item != null) {
            if (languagePicker.isAvailable("language_native", item.getUserLanguage().getLocale())) {
                nativeLanguages.add(item);
            }
        }
        addNativeButton.setEnabled(true);
        updateButtonsState();
        refresh();
    }

    @Override
    public void onItemChosen(String tag, LanguageItem item) {
        // Learning choice, where the item's subtitle serves as the locale code. A learning item
        // with the same key has its record updated in place, and the last match wins because the
        // loop does not stop. Otherwise an empty record is filled with the locale and type 2 and
        // appended.
        if (item != null) {
            if (languagePicker.isAvailable("language_learning", item.getSubtitle()))  {
                com.zenvitor.language.android.ui.view.registration.LanguageItem currentItem = null;
                for (com.zenvitor.language.android.ui.view.registration.LanguageItem learningItem : learningLanguages) {
                    if (learningItem.getLanguage().getKey().equals(item.getKey())) {
                        currentItem = learningItem;
                    }
                }

                LocaleRecord userLanguage = currentItem != null ? currentItem.getUserLanguage() : LocaleRecord.empty();
                userLanguage.setLocale(item.getSubtitle());
                userLanguage.setType(2);
                if (currentItem == null) {
                    com.zenvitor.language.android.ui.view.registration.LanguageItem languageItem = LanguageItemImpl.create(userLanguage, item);
                    learningLanguages.add(languageItem);
                }
            }
        }
        addLearnButton.setEnabled(true);
        updateButtonsState();
        refresh();

    }

    private void updateButtonsState() {
        // Example: one native and no learning language gives false, so Update Account stays
        // disabled.
        boolean canCreateProfile = nativeLanguages != null && nativeLanguages.size() > 0 &&
                learningLanguages != null && learningLanguages.size() > 0;
        updateAccountButton.setEnabled((canCreateProfile));
    }

    @Override
    public void refresh() {
        onMenuClosed();
    }

    @Override
    public SectionalListView.SectionalListAdapter getAdapter(String tag) {
        return createLanguageAdapter(tag);
    }

    /**
     * Builds the choice list for a slot tag from the catalog languages for the resolved code. It
     * keeps enabled, selectable entries whose short name is not among the tag's current codes.
     * Without a profile session the adapter gets an empty list and a null repository.
     */
    private AdapterLanguage createLanguageAdapter(String tag) {
        List<LanguageItem> languageItems = new ArrayList<>();
        List<String> languageCodes = languagePicker.getLanguageCodes(tag);
        ProfileSession profile = getProfileSession();
        if (profile != null) {
            String lang = LanguageHelper.resolveLanguage((ProfileContext) profile);
            List<LanguageInfo> languages = profile.getDataRepository().getLanguagesFor(lang);
            for (LanguageInfo languageInfo : languages) {
                if (languageInfo.getData().isEnabled() && languageInfo.getData().isSelectable()) {
                    if (!languageCodes.contains(languageInfo.getShortName())) {
                        LanguageItem item = LanguageItem.create(languageInfo, true, lang);
                        languageItems.add(item);
                    }
                }
            }
        }
        return new AdapterLanguage(ProgramAccess.getContext(), profile != null ? profile.getDataRepository() : null, R.layout.control_icontext, languageItems);
    }

    @Override
    public void onRemoved(String tag, com.zenvitor.language.android.ui.view.registration.LanguageItem item) {
        languagePicker.removeLanguage(tag, item);
    }
}
