/*
 * Third page of the full registration flow, covering native language, learning language and up to
 * four extra spoken languages. When the view is created, the views are bound, the spoken-language
 * list is attached to a LinearLayout, clicks are wired and earlier choices are restored from
 * registrationData. The native and learning panels share one list-picker dialog, and selectionType
 * decides which field a click writes. The add button opens a NativeLanguagePicker dialog whose
 * results go into nativeLanguagesAdapter. The spoken list is copied back into registrationData in
 * onPause and before onUpdateAccount, and the update only proceeds once both native and learning
 * languages are set.
 */
package com.zenvitor.language.android.ui.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvitor.android.common.help_classes.ViewUtils;
import com.zenvitor.android.common.ui.dialogs.DialogHelper;
import com.zenvitor.android.common.ui.dialogs.DialogHolder;
import com.zenvitor.android.common.ui.dialogs.DialogView;
import com.zenvitor.android.common.ui.events.KeyEventListener;
import com.zenvitor.language.android.R;
import com.zenvitor.language.android.adapters.AdapterLanguage;
import com.zenvitor.language.android.adapters.AdapterNativeLanguages;
import com.zenvitor.language.android.analytics2.Analytics;
import com.zenvitor.language.android.chatitem.LanguageItem;
import com.zenvitor.language.android.controllers.LinearAdapterBinder;
import com.zenvitor.language.android.controllers.NativeLanguagePicker;
import com.zenvitor.language.android.entities.profile.ProfileContext;
import com.zenvitor.language.android.entities.profile.ProfileSession;
import com.zenvitor.language.android.help_classes.ContainerShownWaiter;
import com.zenvitor.language.android.help_classes.LanguageHelper;
import com.zenvitor.language.android.help_classes.LocaleRecord;
import com.zenvitor.language.android.help_classes.ProgramAccess;
import com.zenvitor.language.android.help_classes.SectionalAdapterEmpty;
import com.zenvitor.language.android.help_classes.json.RegistrationProfile;
import com.zenvitor.language.android.servers.web.catalog.LanguageInfo;
import com.zenvitor.language.android.ui.activities.ActivityRegistrationFull;
import com.zenvitor.language.android.ui.custom.SectionalListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Информация при полной регистации  ( языки )
 */
@Deprecated
public class FragmentRegistrationFull3 extends HPFragment implements View.OnClickListener, KeyEventListener {

    /**
     * Callbacks receive the shared registrationData; onUpdateAccount is called only after
     * validation passes and the spoken languages are saved into it.
     */
    public interface NavigationListener {
        void onCancel(RegistrationProfile _regData);

        void onBack(RegistrationProfile _regData);

        void onUpdateAccount(RegistrationProfile _regData);
    }

    /**
     * Decides whether a click in the shared list writes the native or the learning language; set
     * just before the picker opens and left unchanged afterwards.
     */
    private enum LanguagePickerType {LANGUAGE_NATIVE, LANGUAGE_LEARNING}

    ;

    private ScrollView scrollView;
    private RegistrationProfile registrationData;
    private View backButton, updateAccountButton, cancelButton;
    private View learnPanel, nativePanel;
    private ImageView nativeIcon, learnIcon;
    private TextView nativeText, learnText;
    private SectionalListView listView;
    private DialogView dialog;
    private View addLanguageButton;
    /**
     * activeDialog holds the native/learning picker and addLanguageDialog the add-language dialog;
     * both use the one dialog field and the pickerOpen flag, so one is open at a time.
     */
    private DialogHolder activeDialog, addLanguageDialog;
    private LanguagePickerType selectionType;
    /**
     * Cached after first use, since its contents depend only on the dictionary; the native list is
     * rebuilt each time because it depends on the spoken languages.
     */
    private AdapterLanguage learningAdapter;
    private LanguageItem nativeLanguage, learningLanguage;
    private boolean pickerOpen;

    private FragmentRegistrationFull3.NavigationListener listener;

    public void setRegistrationData(RegistrationProfile registrationData) {
        this.registrationData = registrationData;
    }

    public void setListener(FragmentRegistrationFull3.NavigationListener listener) {
        this.listener = listener;
    }

    private LinearAdapterBinder speakLanguagesList;
    private NativeLanguagePicker addLanguagePicker;
    private AdapterNativeLanguages nativeLanguagesAdapter;

    /**
     * Lists available languages named in the profile's language, skipping codes already in the
     * spoken list; e.g. spoken [de, fr] removes de and fr, while the current native code stays so
     * it can be preselected.
     */
    private AdapterLanguage createNativeLanguageAdapter() {
        // Passing false leaves the native code out, so the native picker still offers the current
        // native language.
        List<String> attached = collectLanguageCodes(false);
        ProfileSession profile = getProfileSession();
        List<LanguageItem> list = new ArrayList<>();
        if (profile != null) {
            String lng = LanguageHelper.resolveLanguage((ProfileContext) profile);
            List<LanguageInfo> languages = profile.getDictionary().getLanguagesFor(lng);
            for (LanguageInfo li : languages) {
                if (li.getData().isAvailable() && !attached.contains(li.getShortName())) {
                    list.add(LanguageItem.create(li, true, lng));
                }
            }
        }
        return new AdapterLanguage(ProgramAccess.getAppContext(),
                profile.getDictionary(), R.layout.control_icontext, list);
    }

    /**
     * Keeps only languages marked both available and learnable; the list is built on the first
     * call and the same adapter is returned afterwards.
     */
    private AdapterLanguage getLearningLanguageAdapter() {
        if (learningAdapter == null) {
            List<LanguageItem> list = new ArrayList<>();
            ProfileSession profile = getProfileSession();
            if (profile != null) {
                String lng = LanguageHelper.resolveLanguage((ProfileContext) profile);
                List<LanguageInfo> languages = profile.getDictionary().getLanguagesFor(lng);
                for (LanguageInfo li : languages) {
                    if (li.getData().isAvailable() && li.getData().isLearnable()) {
                        list.add(LanguageItem.create(li, true, lng));
                    }
                }
            }
            learningAdapter = new AdapterLanguage(ProgramAccess.getAppContext(),
                    profile.getDictionary(), R.layout.control_icontext, list);
        }
        return learningAdapter;
    }

    private SectionalListView getListView() {
        if (listView == null) {
            listView = new SectionalListView(ProgramAccess.getAppContext());
            listView.setDivider(ProgramAccess.getDrawableById(R.drawable.divider3));
            listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
            listView.setOnItemClickListener(new SectionalListView.SectionItemClickListener() {
                @Override
                public void onItemClicked(Adapter adapter, View v, int pos, long id) {
                    // The cast holds because onShown swaps the empty placeholder for an
                    // AdapterLanguage before items can be clicked.
                    AdapterLanguage ad = (AdapterLanguage) adapter;
                    LanguageItem item = ad.getItemAt(pos);
                    LanguageInfo info = item.getWebEntity();

                    if (selectionType == LanguagePickerType.LANGUAGE_LEARNING) {
                        // Stores the language's short name, the code that restoreSelections and
                        // getCurrentLanguageId read back.
                        registrationData.setLearnLang(info.getShortName());
                        registrationData.addRegFields(32);
                        setLearningLanguage(item);
                    } else if (selectionType == LanguagePickerType.LANGUAGE_NATIVE) {
                        registrationData.setNativeLang(info.getShortName());
                        registrationData.addRegFields(16);
                        setNativeLanguage(item);
                    }

                    // Dismissing runs the dismiss listener, which clears dialog, activeDialog and
                    // pickerOpen.
                    if (activeDialog != null) {
                        activeDialog.dismiss();
                    }
                }
            });
        }
        return listView;
    }

    /**
     * A null item is ignored. The outgoing item calls clearFlagView on the icon before the new item
     * loads its flag into it.
     */
    private void setNativeLanguage(LanguageItem language) {
        if (language == null)
            return;

        if (nativeLanguage != null)
            nativeLanguage.clearFlagView(nativeIcon);
        nativeLanguage = language;
        nativeText.setText(language.getSearchText());
        nativeText.setTextColor(ProgramAccess.getColorById(R.color.lrp_black1));
        nativeIcon.setVisibility(View.VISIBLE);
        nativeLanguage.loadFlag(nativeIcon);
    }

    /**
     * A null item is ignored. The outgoing item calls clearFlagView on the icon before the new item
     * loads its flag into it.
     */
    private void setLearningLanguage(LanguageItem language) {
        if (language == null)
            return;

        if (learningLanguage != null)
            learningLanguage.clearFlagView(learnIcon);
        learningLanguage = language;
        learnText.setText(language.getSearchText());
        learnText.setTextColor(ProgramAccess.getColorById(R.color.lrp_black1));
        learnIcon.setVisibility(View.VISIBLE);
        learningLanguage.loadFlag(learnIcon);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null root, so the layout's root attributes are not resolved against
        // container.
        return inflater.inflate(R.layout.fragment_registration_full_3, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // bindViews must run first, because setupListeners and restoreSelections use the fields
        // and adapter it creates.
        this.bindViews(view);
        this.setupListeners();
    }

    @Override
    protected void onProfileReady(ProfileSession _profile) {
        super.onProfileReady(_profile);
        Analytics.logTimedEvent("Show Full Reg Page 3", true);
    }

    private void bindViews(View view) {
        backButton = view.findViewById(R.id.btnBack);
        scrollView = (ScrollView) view.findViewById(R.id.scrollView);

        updateAccountButton = view.findViewById(R.id.btnUpdateAccount);
        learnPanel = view.findViewById(R.id.pnlLearn);
        learnText = (TextView) view.findViewById(R.id.txtLearn);
        learnIcon = (ImageView) view.findViewById(R.id.imgLearn);
        nativePanel = view.findViewById(R.id.pnlNativeLang);
        nativeIcon = (ImageView) view.findViewById(R.id.imgNativeLang);
        nativeText = (TextView) view.findViewById(R.id.txtNativeLang);
        cancelButton = view.findViewById(R.id.imgCancel);

        addLanguageButton = view.findViewById(R.id.btnAddSpeakLanguage);

        nativeLanguagesAdapter = new AdapterNativeLanguages(getProfileSession(), ProgramAccess.getAppContext(),
                true, true, R.layout.layout_native_laguage_short, AdapterNativeLanguages.MODE_REGISTRATION);
        // Uses getView(), which already returns the view produced by onCreateView when
        // onViewCreated runs.
        speakLanguagesList = new LinearAdapterBinder((LinearLayout) getView().findViewById(R.id.lvSpeakLanguages));
        AdapterNativeLanguages adapter = new AdapterNativeLanguages(getProfileSession(), ProgramAccess.getAppContext(),
                true, true, R.layout.layout_native_laguage_short, AdapterNativeLanguages.MODE_REGISTRATION);
        // The field ends up referring to the adapter bound to lvSpeakLanguages, which
        // restoreSelections, saveAttachedLanguages, collectLanguageCodes and showAddLanguageDialog
        // all read.
        speakLanguagesList.setAdapter(nativeLanguagesAdapter = adapter);
    }

    private void setupListeners() {
        backButton.setOnClickListener(this);
        learnPanel.setOnClickListener(this);
        nativePanel.setOnClickListener(this);
        updateAccountButton.setOnClickListener(this);
        addLanguageButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        // Restoring after the listeners are set means coming back to this page shows the languages
        // already stored in registrationData.
        restoreSelections();
    }

    private void restoreSelections() {

        // A null backButton means views are not bound yet, so nothing can be shown.
        if (registrationData == null || backButton == null)
            return;

        ProfileSession profile = getProfileSession();
        if (profile == null)
            return;

        String lng = LanguageHelper.resolveLanguage((ProfileContext) profile);
        // Stored short names are resolved through the dictionary and displayed with names in the
        // profile's language.
        if (!TextUtils.isEmpty(registrationData.getLearnLang())) {
            LanguageInfo li = profile.getDictionary().findLanguage(registrationData.getLearnLang());
            LanguageItem item = LanguageItem.create(li, true, lng);
            setLearningLanguage(item);
        }

        if (!TextUtils.isEmpty(registrationData.getNativeLang())) {
            LanguageInfo li = profile.getDictionary().findLanguage(registrationData.getNativeLang());
            LanguageItem item = LanguageItem.create(li, true, lng);
            setNativeLanguage(item);
        }

        // Loads the stored spoken languages into the list so edits continue from the saved state.
        nativeLanguagesAdapter.setLanguages(registrationData.getSpeakLangs());
    }

    @Override
    public void onPause() {
        super.onPause();
        // Both dialogs are dismissed so their listeners reset picker state; the spoken list is
        // then saved so it survives pause or leaving the page.
        if (activeDialog != null)
            activeDialog.dismiss();

        if (addLanguageDialog != null)
            addLanguageDialog.dismiss();

        Analytics.endTimedEvent("Show Full Reg Page 3");
        saveAttachedLanguages();
    }

    private void saveAttachedLanguages() {
        if (registrationData != null) {
            // Logs an analytics event only when the list now holds more languages than were
            // stored, e.g. stored 1 and shown 3; equal or fewer logs nothing, and the list is
            // copied back either way.
            if (registrationData.getSpeakLangs().size() != nativeLanguagesAdapter.getLanguages().size()
                    && registrationData.getSpeakLangs().size() < nativeLanguagesAdapter.getLanguages().size()) {
                Map<String, String> map = new HashMap<>();
                map.put("Action", "Attached languages");
                Analytics.logEventWithParams("Optional Full Reg Page 3", map);
            }

            registrationData.setSpeakLangs(nativeLanguagesAdapter.getLanguages());
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == updateAccountButton.getId()) {
            // The spoken list is saved before onUpdateAccount, so the listener sees the current
            // list and not only what the last onPause stored.
            if (this.validateLanguages()) {
                saveAttachedLanguages();
                if (listener != null) {
                    listener.onUpdateAccount(registrationData);
                }
            }
        } else if (v.getId() == backButton.getId()) {
            if (listener != null) {
                listener.onBack(registrationData);
            }
        } else if (v.getId() == learnPanel.getId()) {
            this.pickLearningLanguage();
        } else if (v.getId() == nativePanel.getId()) {
            this.pickNativeLanguage();
        } else if (v.getId() == addLanguageButton.getId()) {
            this.showAddLanguageDialog();
        } else if (v.getId() == cancelButton.getId()) {
            if (listener != null) {
                listener.onCancel(registrationData);
            }
        }
    }

    private void showAddLanguageDialog() {

        // Shares pickerOpen with the native and learning pickers, so the add dialog never opens
        // over another picker.
        if (pickerOpen)
            return;

        Activity activity = ProgramAccess.getProgramController().getCurrentActivity();
        if (activity == null) {
            return;
        }

        // Allows adding while fewer than four spoken languages are listed, e.g. 3 opens the picker
        // and can reach 4; at 4 a toast is shown instead.
        if (nativeLanguagesAdapter.getCount() < 4) {
            pickerOpen = true;
            addLanguagePicker = new NativeLanguagePicker(getActivity(), getProfileSession(),
                    collectLanguageCodes(true), new NativeLanguagePicker.LanguagePickerCallback() {
                @Override
                public void onLanguageAdded(LocaleRecord language) {
                    nativeLanguagesAdapter.addLanguage(language);
                    // The scroll is posted 50 ms later so the newly added row is laid out before
                    // scrolling to the bottom.
                    FragmentRegistrationFull3.this.scrollView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            FragmentRegistrationFull3.this.scrollView.fullScroll(View.FOCUS_DOWN);
                        }
                    }, 50);
                    if (addLanguageDialog != null)
                        addLanguageDialog.dismiss();
                }

                @Override
                public void onCancel() {
                    if (addLanguageDialog != null)
                        addLanguageDialog.dismiss();
                }
            });

            // Unlike the list picker, this dialog is built with the activity as context, uses the
            // light scheme and has no container padding.
            dialog = new DialogView(activity);
            dialog.setColorScheme(DialogView.ColorScheme.Light);
            dialog.setContainerPadding(0);
            dialog.setContent(addLanguagePicker.getView());
            dialog.setTitle(ProgramAccess.getStringById(R.string.add_language));

            addLanguageDialog = DialogHelper.showDialogView((Context) activity, dialog);
            // Runs on every dismissal, releasing the picker and dialog and clearing their fields
            // and pickerOpen so another dialog can open.
            addLanguageDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    addLanguagePicker.dismissDialog();
                    FragmentRegistrationFull3.this.dialog.release();
                    FragmentRegistrationFull3.this.dialog = null;
                    addLanguagePicker = null;
                    addLanguageDialog = null;
                    pickerOpen = false;
                }
            });
        } else {
            Toast.makeText(getActivity(), ProgramAccess.getStringById(R.string.you_have_maximum_speak_languages_count), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Returns codes with the native code first when requested, e.g. native "en" and spoken [de,
     * fr] give [en, de, fr] for true and [de, fr] for false.
     */
    private List<String> collectLanguageCodes(boolean _withNative) {
        List<String> attached = new ArrayList<>();
        if (_withNative && !TextUtils.isEmpty(registrationData.getNativeLang())) {
            attached.add(registrationData.getNativeLang());
        }
        for (LocaleRecord l : nativeLanguagesAdapter.getLanguages()) {
            attached.add(l.getLocale());
        }
        return attached;
    }

    private boolean validateLanguages() {
        // Native is checked before learning, so only the first missing field produces a toast and
        // scroll.
        if (TextUtils.isEmpty(registrationData.getNativeLang())) {
            Toast.makeText(ProgramAccess.getAppContext(), ProgramAccess.getStringById(R.string.native_lang_empty), Toast.LENGTH_SHORT).show();
            this.scrollToView(nativePanel);
            return false;
        }

        if (TextUtils.isEmpty(registrationData.getLearnLang())) {
            Toast.makeText(ProgramAccess.getAppContext(), ProgramAccess.getStringById(R.string.learning_lang_empty), Toast.LENGTH_SHORT).show();
            this.scrollToView(learnPanel);
            return false;
        }

        return true;
    }

    private void scrollToView(View view) {
        // Leaves an indent above the panel, e.g. top 300px minus a 50px indent scrolls to 250;
        // negative offsets are clamped to 0.
        int offset = view.getTop() - ProgramAccess.getResources().getDimensionPixelSize(R.dimen.indent_25);
        if (offset < 0) offset = 0;
        scrollView.scrollTo(0, offset);
    }

    private void pickNativeLanguage() {
        // Requires a profile session because the language adapters read its dictionary.
        if (pickerOpen || getProfileSession() == null)
            return;
        pickerOpen = true;
        selectionType = LanguagePickerType.LANGUAGE_NATIVE;
        showLanguagePicker(ProgramAccess.getStringById(R.string.choose_native_language));
    }

    private void pickLearningLanguage() {
        if (pickerOpen || getProfileSession() == null)
            return;
        pickerOpen = true;
        selectionType = LanguagePickerType.LANGUAGE_LEARNING;
        showLanguagePicker(ProgramAccess.getStringById(R.string.choose_learning_language));
    }

    private void showLanguagePicker(String title) {
        // A non-null dialog means a picker or the add dialog is already showing.
        if (dialog != null)
            return;

        Activity activity = ProgramAccess.getProgramController().getCurrentActivity();
        if (activity == null) {
            return;
        }
        dialog = new DialogView(ProgramAccess.getAppContext());

        // The one list view is reused: it gets an empty adapter and is detached from any previous
        // parent before being placed in the new dialog.
        final SectionalListView _listView = getListView();
        _listView.setAdapter(new SectionalAdapterEmpty());
        // The adapter and the preselected position are prepared now, but attached only in onShown
        // once the container is displayed.
        final AdapterLanguage adapter = getCurrentLanguageAdapter();
        // Position of the current code for the active type; a negative value, for example when
        // nothing is chosen yet, skips preselection.
        final int sel = adapter.findPosition(getCurrentLanguageId());
        ViewUtils.removeFromParent(_listView);

        ContainerShownWaiter waiter = new ContainerShownWaiter(_listView.getContext()) {
            @Override
            protected void onShown() {
                _listView.setAdapter(adapter);
                if (sel >= 0)
                    _listView.setSelection(sel);
            }
        };
        waiter.setView(_listView);
        FrameLayout.LayoutParams lparms = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        waiter.setLayoutParams(lparms);

        dialog.setContent(waiter);
        dialog.setButton(1, ProgramAccess.getStringById(R.string.cancel), null);
        dialog.setTitle(title);
        activeDialog = DialogHelper.showDialogView((Context) activity, dialog);
        activeDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                FragmentRegistrationFull3.this.dialog.release();
                FragmentRegistrationFull3.this.dialog = null;
                FragmentRegistrationFull3.this.activeDialog = null;
                FragmentRegistrationFull3.this.pickerOpen = false;
            }
        });
    }

    /**
     * Any selectionType other than native, including an unset one, reads the learning language.
     */
    private String getCurrentLanguageId() {
        String lng = null;
        if (selectionType == LanguagePickerType.LANGUAGE_NATIVE) {
            lng = registrationData.getNativeLang();
        } else {
            lng = registrationData.getLearnLang();
        }
        return lng;
    }

    /**
     * Native opening builds a fresh adapter reflecting the current spoken list; learning opening
     * reuses the cached adapter.
     */
    private AdapterLanguage getCurrentLanguageAdapter() {
        AdapterLanguage adapter = null;
        if (selectionType == LanguagePickerType.LANGUAGE_NATIVE) {
            adapter = createNativeLanguageAdapter();
        } else {
            adapter = getLearningLanguageAdapter();
        }
        return adapter;
    }

    @Override
    public int getListSize() {
        // Reports this page's step value from ActivityRegistrationFull.RegistrationStep.
        return ActivityRegistrationFull.RegistrationStep.FULL3.value;
    }

    @Override
    public boolean onKey(int _keyCode, KeyEvent _event) {
        // Returning false leaves every key event unconsumed.
        return false;
    }
}
