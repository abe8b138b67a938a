/*
 * Manages two stacks of language slots on a registration screen, one for native languages and one
 * for languages being learned, backed by two lists set from outside. refresh renders both lists:
 * the first entry of each fills a fixed slot and the rest get added slots with a remove cross.
 * removeLanguage edits the lists, and fillProfile, isAvailable and getLanguageCodes read them.
 * setLearningLanguages and setNativeLanguages must be called before any of these. Every slot
 * reports through the single SlotListener given to the constructor.
 */
package com.zenvitor.language.android.ui.view.registration;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.zenvitor.language.android.R;
import com.zenvitor.language.android.entities.profile.ProfileUpdate;
import com.zenvitor.language.android.help_classes.LocaleRecord;
import com.zenvitor.language.android.help_classes.ProgramAccess;

import java.util.ArrayList;
import java.util.List;

public class LanguageSelector {
    /**
     * Holds the caller's own list as assigned by the setter, so removals made here change that
     * list.
     */
    private List<LanguageItem> nativeLanguages;
    private List<LanguageItem> learningLanguages;
    private LanguageSlot.SlotListener<com.zenvitor.language.android.chatitem.LanguageItem> pickerListener;
    private LinearLayout learningLayout;
    private LinearLayout nativeLayout;
    private LanguageSlot learningSlot;
    private LanguageSlot nativeSlot;
    private View view;

    public LanguageSelector(View view, LanguageSlot.SlotListener<com.zenvitor.language.android.chatitem.LanguageItem> pickerListener) {
        this.view = view;
        this.pickerListener = pickerListener;

        learningLayout = (LinearLayout) view.findViewById(R.id.llILearn);
        nativeLayout = (LinearLayout) view.findViewById(R.id.llISpeak);

        // The native slot works in add mode with a rating preset to 5, so its rating bar is fixed.
        nativeSlot = new LanguageSlot<com.zenvitor.language.android.chatitem.LanguageItem>("language_native", view.findViewById(R.id.llISpeak), pickerListener)
                .setFlag(R.drawable.ic_flag_bot_big).setText(ProgramAccess.getString(R.string.select_language)).setTitle(ProgramAccess.getString(R.string.choose_language)).setAddMode();
        nativeSlot.setPresetRating(5);

        // The learning slot has no add mode, so tapping it opens a plain list with no rating
        // panel.
        learningSlot = new LanguageSlot<com.zenvitor.language.android.chatitem.LanguageItem>("language_learning", view.findViewById(R.id.llILearn), pickerListener)
                .setFlag(R.drawable.ic_flag_bot_big).setText(ProgramAccess.getString(R.string.select_language)).setTitle(ProgramAccess.getString(R.string.choose_language));
    }

    public void refresh() {
        // Index 0 fills the fixed slot; later entries get new slots that do not open the picker
        // and skip the ten-entry limit.
        for (int i = 0; i < learningLanguages.size(); i++) {
            if (i == 0)
                learningSlot.showItem(learningLanguages.get(i));
            else
                addLearningLanguageChecked(learningLanguages.get(i), false, true);
        }

        for (int i = 0; i < nativeLanguages.size(); i++) {
            if (i == 0) {
                LanguageItem item = nativeLanguages.get(i);
                nativeSlot.showItem(item);
                // Only the native fixed slot is given its current item, so its add panel opens on
                // that entry.
                nativeSlot.setCurrentItem(item);
            } else
                addNativeLanguageChecked(nativeLanguages.get(i), false, true);
        }
    }

    public void addNativeLanguage(LanguageItem nativeLanguage, boolean openBottomPicker) {
        addNativeLanguageChecked(nativeLanguage, openBottomPicker, false);
    }

    private void addNativeLanguageChecked(LanguageItem language, boolean openBottomPicker, boolean bypass) {
        // Once the list holds 10 or more entries, the new slot is refused and a message is passed
        // to onCleared; bypass skips this check. The item itself is never added to the list here,
        // only shown in a new slot.
        if (!bypass && nativeLanguages.size() >= 10) {
            pickerListener.onCleared(ProgramAccess.getString(R.string.you_have_maximum_learn_languages_count));
            return;
        }

        LanguageSlot slot = createSlot(nativeLayout, "language_native", true, openBottomPicker);
        slot.setCurrentItem(language);
        slot.showItem(language);
    }

    public void addLearningLanguage(LanguageItem language, boolean openBottomPicker) {
        addLearningLanguageChecked(language, openBottomPicker, false);
    }

    private void addLearningLanguageChecked(LanguageItem language, boolean openBottomPicker, boolean bypass) {
        if (!bypass && learningLanguages.size() >= 10) {
            pickerListener.onCleared(ProgramAccess.getString(R.string.you_have_maximum_learn_languages_count));
            return;
        }

        LanguageSlot slot = createSlot(learningLayout, "language_learning", false, openBottomPicker);
        slot.setCurrentItem(language);
        slot.showItem(language);
    }

    /**
     * Inflates a slot into slotArea with a visible cross. addMode gives it the rating panel, and
     * openBottomPicker opens its picker right away.
     */
    private LanguageSlot createSlot(LinearLayout slotArea, String slotType, boolean addMode, boolean openBottomPicker) {
        View v = LayoutInflater.from(slotArea.getContext()).inflate(R.layout.registration_language_picker, slotArea, false);
        LanguageSlot slot = new LanguageSlot<com.zenvitor.language.android.chatitem.LanguageItem>(slotType, v, pickerListener)
                .setFlag(R.drawable.ic_flag_bot_big).setText(ProgramAccess.getString(R.string.select_language)).setTitle(ProgramAccess.getString(R.string.choose_language)).showCross();

        if (addMode)
            slot.setAddMode();

        slotArea.addView(v);

        if (openBottomPicker)
            slot.openPicker();

        return slot;
    }

    /**
     * Walks backwards so that removing by index does not skip the next entry. Every entry with the
     * same locale is removed; entries with no user record are skipped.
     */
    private void removeMatching(LocaleRecord userLang, List<LanguageItem> collection) {
        for (int i = collection.size() - 1; i >= 0; i--) {
            LanguageItem item = collection.get(i);
            if (userLang != null && item.getUserLanguage() != null && item.getUserLanguage().getLocale().equals(userLang.getLocale()))
                collection.remove(i);
        }
    }

    /**
     * Entries without a locale record are dropped, so new items never reach the profile or the
     * code lists.
     */
    private List<LocaleRecord> toUserLanguages(List<LanguageItem> items) {
        List<LocaleRecord> list = new ArrayList<LocaleRecord>();
        for (LanguageItem item : items) {
            LocaleRecord lang = item.getUserLanguage();
            if (lang != null)
                list.add(lang);
        }

        return list;
    }

    public void setLearningLanguages(List<LanguageItem> learningLanguages) {
        this.learningLanguages = learningLanguages;
    }

    public void setNativeLanguages(List<LanguageItem> nativeLanguages) {
        this.nativeLanguages = nativeLanguages;
    }

    /**
     * Both lists are converted at call time, so the profile gets the records as they stand at that
     * moment.
     */
    public void fillProfile(ProfileUpdate profileUpdate) {
        profileUpdate.setLangLearn(toUserLanguages(learningLanguages));
        profileUpdate.setLangNative(toUserLanguages(nativeLanguages));
    }

    /**
     * Only a slotType of exactly "language_native" selects the native list; any other type means
     * the learning list.
     */
    public void removeLanguage(String slotType, LanguageItem item) {
        if (item == null)
            return;

        LocaleRecord lang = item.getUserLanguage();
        boolean native_ = slotType.equals("language_native");
        List<LanguageItem> targetList = native_ ? nativeLanguages : learningLanguages;

        removeMatching(lang, targetList);
    }

    /**
     * Returns false when the locale is already in the list for that slot type; the match uses
     * exact string equality.
     */
    public boolean isAvailable(String slotType, String locale) {
        for (String l : getLanguageCodes(slotType)) {
            if (locale.equals(l))
                return false;
        }

        return true;
    }

    public List<String> getLanguageCodes(String slotType) {
        List<String> list = new ArrayList<String>();
        boolean native_ = slotType.equals("language_native");
		List<LocaleRecord> records = toUserLanguages(native_ ? nativeLanguages : learningLanguages);
        for (LocaleRecord l : records)
            list.add(l.getLocale());

        return list;
    }
}
