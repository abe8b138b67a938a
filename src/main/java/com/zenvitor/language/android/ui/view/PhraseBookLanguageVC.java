/*
 * Shows a bottom sheet with two panels: a phrase list for the current phrasebook language, and a
 * list of languages to switch to. The phrases come from an InvitePresenter set through
 * setLanguageSource. refresh either asks the presenter to load phrases for a language through
 * filterPhrases, or rebinds the list it already holds. The presenter answers through
 * phraseListener, which stores the phrases, refreshes the adapter and forwards each event to the
 * external WizardCallbacks. setProfile and setLanguageSource must both be called before the view
 * is created, because building the adapter and refreshing use both. Picking a language saves it to
 * the profile and reloads the list.
 */
package com.zenvitor.language.android.ui.view;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.BottomSheetDialog;
import android.support.design.widget.BottomSheetDialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvitor.chat.lesson.ChatRecord;
import com.zenvitor.language.android.R;
import com.zenvitor.language.android.adapters.AdapterLanguage;
import com.zenvitor.language.android.adapters.UserListAdapter;
import com.zenvitor.language.android.controllers.PhraseBookItemView;
import com.zenvitor.language.android.chatitem.LanguageItem;
import com.zenvitor.language.android.entities.phrase.TranslationSummary;
import com.zenvitor.language.android.entities.profile.ProfileContext;
import com.zenvitor.language.android.entities.profile.ProfileInfo;
import com.zenvitor.language.android.entities.profile.ProfileSession;
import com.zenvitor.language.android.entities.profile.ProfileUpdate;
import com.zenvitor.language.android.entities.profile.SessionManager;
import com.zenvitor.language.android.help_classes.DividerItemDecoration2;
import com.zenvitor.language.android.help_classes.LanguageHelper;
import com.zenvitor.language.android.help_classes.LocaleRecord;
import com.zenvitor.language.android.help_classes.PhraseLoader;
import com.zenvitor.language.android.help_classes.ProgramAccess;
import com.zenvitor.language.android.servers.web.catalog.LanguageInfo;
import com.zenvitor.language.android.ui.activities.ActivitySettings;
import com.zenvitor.language.android.ui.view.invite.InvitePresenter;
import com.zenvitor.language.android.ui.view.invite.WizardCallbacks;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own click listener for the selector row and the three buttons wired in onCreateView.
 */
public class PhraseBookLanguageVC extends BottomSheetDialogFragment implements View.OnClickListener {

    // Data
    private ProfileSession profile;
    /**
     * Created in setProfile from the profile, and null until then; getServerApi reads the user's
     * language through it.
     */
    private PhraseLoader userSession;
    private RecyclerView phraseList;
    private AdapterLanguage languageAdapter;
    private ListView languageList;
    private UserListAdapter phraseAdapter;
    private TextView languageLabel;
    private View rootView;
    private TextView titleLabel;
    /**
     * Set when a language is picked in the list and never cleared in this class; while it is true,
     * every refresh asks the presenter to reload instead of reusing the cached phrases.
     */
    private boolean languageChosen;
    /**
     * Holds the last list the presenter delivered; it starts empty, so the first refresh triggers
     * a load.
     */
    private List<TranslationSummary> phrases = new ArrayList<>();
    /**
     * Language picked in the list, or null to fall back to the user's own language.
     */
    private LanguageItem selectedLanguage;

    // Panels
    private View languageSelector;
    /**
     * setPanelVisibility shows this panel and languageSelector one at a time.
     */
    private View languagePanel;

    // External links
    private WizardCallbacks callback;
    private ChatRecord chatSource;

    private InvitePresenter languageSource;
    /**
     * Registered on the presenter in setLanguageSource, so the sheet can update itself before each
     * event is forwarded; every forward is skipped when no external callback is set.
     */
    private WizardCallbacks phraseListener = new WizardCallbacks() {

        @Override
        public void showPhraseBook() {
            if (callback != null) {
                callback.showPhraseBook();
            }
        }

        @Override
        public void onPhraseSelected(TranslationSummary translation, boolean isNew) {
            if (callback != null) {
                callback.onPhraseSelected(translation, isNew);
            }
        }

        @Override
        public void onPhrasesLoaded(List<TranslationSummary> phrases) {
            // Stored even while the sheet is not attached, so a later refresh can bind the list
            // without reloading it.
            PhraseBookLanguageVC.this.phrases = phrases;

            // getContext is null while the fragment is detached, and the adapter needs a context,
            // so the adapter is only touched when attached.
            if (getContext() != null) { /// attached: only refresh the phrase list
                bindPhrases(getPhraseAdapter());
            } else if(callback != null && !phrases.isEmpty()) {
                //// default translation to load - first on the list
                TranslationSummary defaultTranslation = PhraseBookLanguageVC.this.phrases.get(0);

                /// explicitly invoke external callback to start loading the default translation
                callback.onPhraseSelected(defaultTranslation, true);
                /// select default translation in presenter
                languageSource.setSelectedPhrase(defaultTranslation);
            }

            // Forwarded in every case, after the default selection above, so the receiver sees the
            // selection first.
            if(callback != null){
                callback.onPhrasesLoaded(phrases);
            }
        }
    };

    /**
     * Must run before the view is created, because the phrase adapter and refresh read the user
     * language through the loader built here.
     */
    public void setProfile(ProfileSession profile) {
        this.profile = profile;
        this.userSession = new PhraseLoader(this.profile);
    }

    private ProfileSession getProfile() {
        return profile;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout:
        rootView = inflater.inflate(
                R.layout.fragment_bottom_sheet_phrasebook_language, container, false);

        // Select the main objects:
        languageLabel = (TextView) rootView.findViewById(R.id.tVPhraseLanguage);

        // Panels
        languagePanel = rootView.findViewById(R.id.rLAppPBLanguage);
        languageList = (ListView) rootView.findViewById(R.id.lVAppPBLanguageList);

        // List with results:
        titleLabel = ((TextView)rootView.findViewById(R.id.tvTitlePhraseBookPanel));
        phraseList = (RecyclerView) rootView.findViewById(R.id.rVPhraseList);
        phraseList.setLayoutManager(new LinearLayoutManager(getContext()));
        languageSelector = rootView.findViewById(R.id.rLPBLanguage);
        //noinspection ConstantConditions
        String title = getResources().getString(R.string.phrasebook_translation);
        ((TextView)rootView.findViewById(R.id.tVPhrasebookTranslation)).setText(title);

        // Divider decoration
        DividerItemDecoration2 divider = new DividerItemDecoration2(phraseList.getContext(), DividerItemDecoration.VERTICAL);
        divider.setDivider(ProgramAccess.getDrawableById(R.drawable.divider_settings));
        divider.setDrawEdges(true);
        phraseList.addItemDecoration(divider);

        // Events:
        languageSelector.setOnClickListener(this);
        // All four click targets route to onClick below, which switches on the view id.
        rootView.findViewById(R.id.btnCancelLang).setOnClickListener(this);
        rootView.findViewById(R.id.btnCancelPhrasebook).setOnClickListener(this);
        rootView.findViewById(R.id.btnAudioPlayback).setOnClickListener(this);

        return rootView;
    }

    /**
     * false sets the "please select phrasebook" title for the phrase panel, and true sets the
     * "select language" title for the language panel.
     */
    private void updateTitle(boolean isSelectingLanguage) {
        //noinspection ConstantConditions
        String title = getResources().getString(!isSelectingLanguage ? R.string.please_select_phrasebook :  R.string.select_language);
        titleLabel.setText(title);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Show the list of available phrases:
        phraseList.setAdapter(getPhraseAdapter());
        // The first refresh either loads phrases from the presenter or shows phrases that were
        // delivered before the view existed.
        refresh();
    }

    private LanguageInfo getServerApi() {
        return userSession.getUserLanguage();
    }

    // Update the language and data-table
    public void refresh() {

        // Load the data-table in the new language:
        // get label from popup list, if language is not set use the user's language
        String tableLanguage = (selectedLanguage == null) ? getServerApi().getName() : selectedLanguage.getSearchText();

        // Update the combo-box:
        updateTitle(false);
        // The label shows the picked item's search text, or the user language's name when nothing
        // is picked.
        languageLabel.setText(tableLanguage);

        // Update the languages:
        UserListAdapter listAdapter = getPhraseAdapter();

        // Reloads when nothing is cached or a language was picked. Example: the first refresh,
        // with the initial empty list and no pick, calls filterPhrases(null); a later refresh with
        // phrases cached and no pick just rebinds them.
        if(phrases == null || phrases.size() <= 0 || languageChosen){
            // The presenter filters by the item's subtitle, not by the search text shown in the
            // label.
            String language = selectedLanguage == null ? null : selectedLanguage.getSubtitle();
            filterPhrases(language);
        }else {
            bindPhrases(listAdapter);
        }

        // Show the list:
        setPanelVisibility(false);
    }

    /**
     * Replaces the adapter's items with the cached list and redraws the whole list.
     */
    private void bindPhrases(UserListAdapter listAdapter) {
        listAdapter.setItems(phrases);
        listAdapter.notifyDataSetChanged();
    }

    public void dismissSheet() {
        this.getDialog().dismiss();
    }

    /**
     * Switches to the language panel; the adapter is built on the first opening and reused after
     * that.
     */
    public void showLanguageList() {
        updateTitle(true);
        final AdapterLanguage adapter = getLanguageAdapter();
        languageList.setAdapter(adapter);
        languageList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                selectedLanguage = (LanguageItem) adapter.getItemAt(pos);
                // Makes the refresh below reload phrases instead of reusing the cached ones.
                languageChosen = true;

                // Saves the pick to the profile by its short name before the list reloads.
                saveLanguageSetting(getProfile().getProfileInfo(), selectedLanguage.getWebEntity().getShortName());
                refresh();
                setPanelVisibility(false);
            }
        });
        setPanelVisibility(true);
    }

    /**
     * Built lazily on first use and then cached, so it keeps the context, language and profile it
     * had at that moment; a later setProfile call does not rebuild it.
     */
    private UserListAdapter getPhraseAdapter() {
        if (phraseAdapter == null) {
            phraseAdapter = new UserListAdapter(getContext(), getServerApi(), getProfile());
            phraseAdapter.
                    setListener(new PhraseBookItemView.ItemActionListener() {
                        @Override
                        public void onItemClick(TranslationSummary translation) {
                            // Taps are ignored when no external callback is set. Otherwise the
                            // presenter records the selection before the callback starts loading
                            // it, with isNew false, unlike the default selection in
                            // phraseListener.
                            if (callback != null) {
                                languageSource.setSelectedPhrase(translation);
                                callback.onPhraseSelected(translation, false);
                            }
                        }

                        @Override
                        public void onItemLongClick(TranslationSummary translation) {

                        }
                    });
        }

        return phraseAdapter;
    }

    /**
     * Wraps the locale in a profile update built from the given info and saves it through
     * SessionManager; the type and rating are fixed values.
     */
    private void saveLanguageSetting(ProfileInfo profileInfo, String language) {
        ProfileUpdate data = SessionManager.createSession(profileInfo);
        LocaleRecord localeRecord = LocaleRecord.empty();
        localeRecord.setLocale(language);
        localeRecord.setType(3);
        localeRecord.setRating(5);

        data.setLocaleRecord(localeRecord);
        SessionManager.saveSession(data);
    }

    private AdapterLanguage getLanguageAdapter() {
        if (languageAdapter == null) {
            // ArrayList of all available languages:
            List<LanguageItem> items = new ArrayList<>();
            // The system language decides which languages the repository returns, and it is passed
            // on to each item.
            String systemLang = LanguageHelper.resolveLanguage((ProfileContext) getProfile());

            // Include to the list only the available and visible languages:
            for (LanguageInfo language : getProfile().getLanguageRepository().getLanguagesFor(systemLang)) {
                // Only languages that are both available and visible in the list are offered.
                if (language.getData().isAvailable() && language.getData().isVisibleInList())
                    items.add(LanguageItem.create(language, false, systemLang));
            }

            // Built once, so later openings show the languages as they were at the first opening.
            languageAdapter = new AdapterLanguage(getActivity(), getProfile().getLanguageRepository(), R.layout.control_icontext, items);
        }

        return languageAdapter;
    }

    // Switch between panels
    private void setPanelVisibility(boolean langSelector) {
        // Use 2 separate panels:
        languagePanel.setVisibility(langSelector ? View.VISIBLE : View.GONE);
        // Exactly one of the two panels is visible: true shows the language panel and hides the
        // selector row, false does the reverse.
        languageSelector.setVisibility(langSelector ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onClick(View sender) {
        switch (sender.getId()) {
            // ------------ PHRASEBOOK LANGUAGE PANEL ------------- //
            case R.id.rLPBLanguage:
                showLanguageList();
                break;

            // Cancelling the language list returns to the phrase panel through refresh, which also
            // resets the title.
            case R.id.btnCancelLang:
                refresh();
                break;

            case R.id.btnCancelPhrasebook:
                dismissSheet();
                break;

            // The audio button closes the sheet and then opens the phrasebook audio-packs settings
            // screen.
            case R.id.btnAudioPlayback:
                dismissSheet();
                openSettings();
                break;

            default:
                break;
        }
    }

    private void openSettings() {
        FragmentActivity activity = getActivity();
        // getActivity is null once the fragment is detached, and then nothing is started.
        if(activity != null){
            startActivity(ActivitySettings.getPhrasebooksAudioPacksIntent(activity));
        }
    }

    public void setCallback(WizardCallbacks phraseLang) {
        this.callback = phraseLang;
    }

    public void setChatSource(ChatRecord chatRecord) {
        this.chatSource = chatRecord;
    }

    /**
     * Also registers phraseListener on the presenter so its loads reach this sheet; this must
     * happen before refresh, which uses languageSource.
     */
    public void setLanguageSource(InvitePresenter invitePresenter) {
        this.languageSource = invitePresenter;
        languageSource.setListener(phraseListener);
    }

    /**
     * Only forwards the language to the presenter; the results come back through
     * phraseListener.onPhrasesLoaded.
     */
    public void filterPhrases(String language) {
        languageSource.setLanguage(language);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        BottomSheetDialog dialog = (BottomSheetDialog) super.onCreateDialog(savedInstanceState);
        // The listener runs after the dialog is shown, when the design library's bottom-sheet
        // container exists, and opens the sheet fully expanded instead of at its peek height.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                BottomSheetDialog bottomSheetDialog = (BottomSheetDialog) dialog;
                FrameLayout bottomSheet = (FrameLayout) bottomSheetDialog.findViewById(R.id.design_bottom_sheet);
                BottomSheetBehavior.from(bottomSheet)
                        .setState(BottomSheetBehavior.STATE_EXPANDED);
            }
        });
        return dialog;
    }
}
