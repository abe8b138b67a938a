/*
 * Maps exercise settings onto four toggle groups (language scope, teacher audience, own-language
 * restriction and answer mode) plus a language combo that opens a picker dialog. bindSettings
 * checks each group from the settings, disables modes the feed card's flags do not offer, moves
 * the stored mode to an offered one and selects the stored language. saveSettings copies the
 * checked positions and the chosen language back. The language adapter and list view are built
 * lazily and reused, and activeDialog keeps at most one picker open.
 */
package com.zenvitor.language.android.ui.grp_exercise_question;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.zenvitor.android.common.ui.dialogs.DialogHelper;
import com.zenvitor.android.common.ui.dialogs.DialogHolder;
import com.zenvitor.android.common.ui.dialogs.DialogView;
import com.zenvitor.language.android.R;
import com.zenvitor.language.android.adapters.AdapterLanguage;
import com.zenvitor.language.android.chatitem.LanguageItem;
import com.zenvitor.language.android.controllers.SelectableItem;
import com.zenvitor.language.android.controllers.ToggleItem;
import com.zenvitor.language.android.entities.profile.ProfileContext;
import com.zenvitor.language.android.entities.profile.ProfileSession;
import com.zenvitor.language.android.help_classes.LanguageHelper;
import com.zenvitor.language.android.help_classes.ProgramAccess;
import com.zenvitor.language.android.help_classes.ToggleGroup;
import com.zenvitor.language.android.help_classes.cache.DataRepository;
import com.zenvitor.language.android.help_classes.feed.FeedCard;
import com.zenvitor.language.android.servers.web.catalog.LanguageInfo;
import com.zenvitor.language.android.ui.grp_exercise_question.model.ExerciseContent;

import java.util.ArrayList;
import java.util.List;

public class SfsSettingsView extends AdvancedOptionsBase {
    /**
     * Kept here because the base class holds its own copy privately.
     */
    private final View rootView;
    private final ProfileSession profile;
    private ToggleGroup teacherGroup;
    private ToggleGroup anyLanguageGroup;
    private ToggleGroup myLanguageGroup;
    private ToggleGroup modeGroup;
    private ToggleItem teachersOption;
    private ToggleItem teachersLearnersOption;
    private ToggleItem anyLanguageOption;
    private ToggleItem myLanguageOption;
    private ToggleItem textAudioOption;
    private ToggleItem textOnlyOption;
    private ToggleItem audioOnlyOption;
    private ToggleItem sfsAnyLanguageOption;
    private ToggleItem sfsChooseLanguageOption;
    private SelectableItem sfsLanguageCombo;
    private View suitableLabel;
    private View chooseLanguagePanel;
    private ListView languageList;
    private AdapterLanguage languageAdapter;
    private DialogHolder activeDialog;
    private DialogView dialogView;
    /**
     * Enables the language combo only while the option at position 1, choose language, is checked
     * in anyLanguageGroup. The other groups have no listener.
     */
    private ToggleGroup.SelectionListener groupChangeListener = new ToggleGroup.SelectionListener() {
        @Override
        public void onSelected(String groupId, int option) {
            if (anyLanguageGroup.getId().equals(groupId))
                sfsLanguageCombo.setItemEnabled(sfsChooseLanguageOption.getPosition() == option);
        }
    };
    private SelectableItem.ItemClickListener comboClickListener = new SelectableItem.ItemClickListener() {
        @Override
        public void onItemClick(View view) {
            // Only clicks whose view id matches the combo's own view open the picker.
            if (view.getId() == sfsLanguageCombo.getView().getId())
                showLanguagePicker();
        }
    };

    private AdapterLanguage createLanguageList() {
        // The adapter is rebuilt on first use, and again whenever it has ended up with no items.
        if (languageAdapter == null || languageAdapter.getCount() == 0) {
            DataRepository dataPool = profile.getDataRepository();
            // Items are labelled for the language code resolved from the profile. The same code
            // also selects which languages the repository returns.
            String languageCode = LanguageHelper.resolveLanguage((ProfileContext) profile);
            List<LanguageItem> items = new ArrayList<LanguageItem>();
            for (LanguageInfo languageInfo : dataPool.getLanguagesFor(languageCode))
                if (languageInfo.getData().isActive())
                    items.add(LanguageItem.create(languageInfo, false, languageCode));

            // If no returned language is active, the repository's "en" entry is used instead. It
            // is added only when LanguageItem.create gives a non-null item.
            if (items.isEmpty()) {
                LanguageItem defLanguageItem = LanguageItem.create(dataPool.findLanguage("en"), false, languageCode);
                if (defLanguageItem != null)
                    items.add(defLanguageItem);
            }

            languageAdapter = new AdapterLanguage(rootView.getContext(), dataPool, R.layout.control_icontext, items);
        }

        return languageAdapter;
    }

    private ListView createLanguageListView() {
        // The list view is created once and kept for later picker openings, always bound to the
        // adapter from createLanguageList.
        if (languageList == null) {
            languageList = new ListView(rootView.getContext());
            languageList.setDivider(ProgramAccess.getDrawableById(R.drawable.divider3));
            languageList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
            languageList.setAdapter(createLanguageList());
            languageList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                    selectLanguage(position);
                    // Picking a language implies the choose-language option, so the group is told
                    // that option's check box became checked.
                    anyLanguageGroup.onCheckedChanged(sfsChooseLanguageOption.getCheckBox(), true);
                    // Closing the dialog runs its dismiss listener, which clears activeDialog and
                    // dialogView.
                    if (activeDialog != null)
                        activeDialog.dismiss();
                }
            });
        }

        return languageList;
    }

    public SfsSettingsView(View rootView, ProfileSession profile) {
        super(rootView);
        this.rootView = rootView;
        this.profile = profile;
		// Runs only after profile is stored. The base constructor has already looked up the expand
		// views.
		initViews();
	}

    @Override
    void initViews() {
        suitableLabel = rootView.findViewById(R.id.txtSFSSuitableForSpeakers);
        chooseLanguagePanel = rootView.findViewById(R.id.pnlSFSChooseLanguage);

        // These positions are the values exchanged with the settings through the groups. Language
        // scope uses 0 for any and 1 for choose; audience uses 1 for teachers only and 0 for
        // teachers and learners. Own language uses 0 for any and 1 for mine; mode uses 1 for text
        // or audio, 2 for text only and 3 for audio only.
        sfsAnyLanguageOption = new ToggleItem(rootView.findViewById(R.id.chkSFSAnyLanguage), ProgramAccess.getStringById(R.string.any_language), 0).setCheckOnly(true);
        sfsChooseLanguageOption = new ToggleItem(rootView.findViewById(R.id.chkSFSChooseLanguage), ProgramAccess.getStringById(R.string.choose_language_dots), 1).setCheckOnly(true);
        sfsLanguageCombo = new SelectableItem(rootView.findViewById(R.id.cmbSFSLanguage)).setClickListener(comboClickListener);
        teachersOption = new ToggleItem(rootView.findViewById(R.id.chkTeachers), ProgramAccess.getStringById(R.string.teachers_only), 1).setCheckOnly(true);
        teachersLearnersOption = new ToggleItem(rootView.findViewById(R.id.chkTeachersLearners), ProgramAccess.getStringById(R.string.teachers_and_learners), 0).setCheckOnly(true);
        anyLanguageOption = new ToggleItem(rootView.findViewById(R.id.chkAnyLanguage), ProgramAccess.getStringById(R.string.any_language), 0).setCheckOnly(true);
        myLanguageOption = new ToggleItem(rootView.findViewById(R.id.chkMyLanguage), ProgramAccess.getStringById(R.string.my_language_s_only), 1).setCheckOnly(true);
        textAudioOption = new ToggleItem(rootView.findViewById(R.id.chkTextAudio), ProgramAccess.getStringById(R.string.text_or_audio), 1).setCheckOnly(true);
        textOnlyOption = new ToggleItem(rootView.findViewById(R.id.chkText), ProgramAccess.getStringById(R.string.text_only), 2).setCheckOnly(true);
        audioOnlyOption = new ToggleItem(rootView.findViewById(R.id.chkAudio), ProgramAccess.getStringById(R.string.audio_only), 3).setCheckOnly(true);

        // Only this group gets the selection listener, so the combo's enabled state follows the
        // language-scope choice alone.
        addOptions(anyLanguageGroup = new ToggleGroup().setListener(groupChangeListener), sfsAnyLanguageOption, sfsChooseLanguageOption);
        addOptions(teacherGroup = new ToggleGroup(), teachersOption, teachersLearnersOption);
        addOptions(myLanguageGroup = new ToggleGroup(), anyLanguageOption, myLanguageOption);
        addOptions(modeGroup = new ToggleGroup(), textAudioOption, textOnlyOption, audioOnlyOption);
    }

    @Override
    void bindSettings(FeedCard feedCard, ExerciseContent settings) {
        anyLanguageGroup.check(settings.getShowFeedbackLevel());
        teacherGroup.check(settings.getAnswerHintFlag());
        myLanguageGroup.check(settings.getAttemptFlag());

        bindModeFlags(feedCard, settings);
        // A code not found in the adapter gives a negative index, so the first entry is selected
        // instead.
        int languageIndex = createLanguageList().indexOfCode(settings.getLanguage());
        selectLanguage(languageIndex < 0 ? 0 : languageIndex);
    }

    private void bindModeFlags(FeedCard feedCard, ExerciseContent settings) {
        int flags = feedCard.getFlags();
        // Bit 4 enables the text-or-audio option, bit 2 text only and bit 1 audio only. For
        // example, flags 6 leaves audio only disabled.
        boolean hasTextAudio = (flags & 4) > 0;
        boolean hasTextOnly = (flags & 2) > 0;
        boolean hasAudioOnly = (flags & 1) > 0;

        textAudioOption.setItemEnabled(hasTextAudio);
        textOnlyOption.setItemEnabled(hasTextOnly);
        audioOnlyOption.setItemEnabled(hasAudioOnly);

        int pointFactor = settings.getPointFactor();
        // The stored mode moves forward to the next offered one. With flags 1 and stored 2, it
        // becomes 3 and stays there. With flags 4 and stored 3, it wraps back to 1. With no bits
        // set, 1 goes to 2, then 3, then back to 2. Values other than 1 to 3 pass through
        // unchanged.
        pointFactor = pointFactor == 1 && !hasTextAudio ? 2 : pointFactor;
        pointFactor = pointFactor == 2 && !hasTextOnly ? 3 : pointFactor;
        pointFactor = pointFactor == 3 && !hasAudioOnly ? (hasTextAudio ? 1 : 2) : pointFactor;

        modeGroup.check(pointFactor);
        // On autoplay cards, the any-language option, the choose-language panel and the suitable
        // label are hidden.
        setSectionVisible(!feedCard.isAutoplay());
    }

    private void setSectionVisible(boolean visible) {
        int visibility = visible ? View.VISIBLE : View.GONE;

        chooseLanguagePanel.setVisibility(visibility);
        sfsAnyLanguageOption.getView().setVisibility(visibility);
        suitableLabel.setVisibility(visibility);
    }

    @Override
    void saveSettings(ExerciseContent settings) {
        // Each group's checked position goes to the same setter whose getter bindSettings read.
        settings.setAnswerHintFlag(teacherGroup.getChecked());
        settings.setAttemptFlag(myLanguageGroup.getChecked());
        settings.setPointFactor(modeGroup.getChecked());
        settings.setShowFeedbackLevel(anyLanguageGroup.getChecked());
        // The language saved is the subtitle of the item stored as the combo's tag by
        // selectLanguage.
        settings.setLanguage(((LanguageItem) sfsLanguageCombo.getTag()).getSubtitle());
    }

    private void showLanguagePicker() {
        Activity activity = ProgramAccess.getProgramController().getCurrentActivity();
        // Does nothing while a dialog is open or when there is no current activity.
        if (activeDialog != null || activity == null)
            return;
        dialogView = new DialogView(activity);
        dialogView.setContent(createLanguageListView());
        // Cancel has no listener of its own. Closing still goes through the dismiss listener
        // below.
        dialogView.setButton(1, ProgramAccess.getStringById(R.string.cancel), null);
        dialogView.setTitle(ProgramAccess.getStringById(R.string.choose_language));
        activeDialog = DialogHelper.showDialogView(activity, dialogView);
        // On dismiss, the dialog view is released and both fields are cleared, so the next combo
        // click can open a fresh picker.
        activeDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                dialogView.release();
                dialogView = null;
                activeDialog = null;
            }
        });
    }

    private void selectLanguage(int index) {
        // The index must lie within the adapter. The item's search text is shown, and the item
        // itself is kept as the tag for saveSettings.
        LanguageItem languageItem = createLanguageList().getItemAt(index);
        sfsLanguageCombo.setText(languageItem.getSearchText());
        sfsLanguageCombo.setTag(languageItem);
    }
}
