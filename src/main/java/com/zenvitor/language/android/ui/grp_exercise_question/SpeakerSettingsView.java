/*
 * Maps exercise settings onto four toggle groups (difficulty level, language scope, answer mode
 * and end-date limit), a language combo and a date combo. bindSettings fills the groups and the
 * end date from the settings and adjusts the mode to what the feed card offers; saveSettings
 * writes them back, including the held end date. Choosing a date checks the limit option and, when
 * the local setting allows today, opens a time picker that sets a time on the same date object.
 * Every dialog goes through activeDialog, so only one can be open at a time.
 */
package com.zenvitor.language.android.ui.grp_exercise_question;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TimePicker;

import com.zenvitor.android.common.help_classes.BirthDate;
import com.zenvitor.android.common.ui.dialogs.DialogHelper;
import com.zenvitor.android.common.ui.dialogs.DialogHolder;
import com.zenvitor.android.common.ui.dialogs.DialogView;
import com.zenvitor.language.android.R;
import com.zenvitor.language.android.adapters.AdapterLanguage;
import com.zenvitor.language.android.chatitem.LanguageItem;
import com.zenvitor.language.android.controllers.SelectableItem;
import com.zenvitor.language.android.controllers.ToggleItem;
import com.zenvitor.language.android.entities.profile.ProfileSession;
import com.zenvitor.language.android.help_classes.AppLogger;
import com.zenvitor.language.android.help_classes.DateUtils2;
import com.zenvitor.language.android.help_classes.LanguageHelper;
import com.zenvitor.language.android.help_classes.ProgramAccess;
import com.zenvitor.language.android.help_classes.ToggleGroup;
import com.zenvitor.language.android.help_classes.cache.DataRepository;
import com.zenvitor.language.android.help_classes.endpoints.AppConfig;
import com.zenvitor.language.android.help_classes.feed.Difficulty;
import com.zenvitor.language.android.help_classes.feed.FeedCard;
import com.zenvitor.language.android.servers.web.catalog.LanguageInfo;
import com.zenvitor.language.android.ui.grp_exercise_question.model.ExerciseContent;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class SpeakerSettingsView extends AdvancedOptionsBase {
    private final View rootView;
    private final ProfileSession profile;
    private ToggleGroup levelGroup;
    private ToggleGroup languageGroup;
    private ToggleGroup modeGroup;
    private ToggleGroup limitGroup;
    private ToggleItem beginnerOption;
    private ToggleItem intermediateOption;
    private ToggleItem advancedOption;
    private ToggleItem anyLanguageOption;
    private ToggleItem chooseLanguageOption;
    private ToggleItem textAudioOption;
    private ToggleItem textOnlyOption;
    private ToggleItem audioOnlyOption;
    private ToggleItem noLimitOption;
    private ToggleItem limitOption;
    private SelectableItem languageCombo;
    private SelectableItem dateLimitCombo;
    private ListView languageList;
    private AdapterLanguage languageAdapter;
    private BirthDate endDate;
    private DialogHolder activeDialog;
    private DialogView dialogView;
    private boolean dateChosen;
    private View suitableLabel;
    private View chooseLanguagePanel;
    private ToggleGroup.SelectionListener groupChangeListener = new ToggleGroup.SelectionListener() {
        @Override
        public void onSelected(String group_id, int position) {
            if (languageGroup.getId().equals(group_id)) {
            } else if (limitGroup.getId().equals(group_id)) {
            }
        }
    };
    /**
     * Routes combo clicks by view id: the language combo opens the language picker and the date
     * combo opens the date picker.
     */
    private SelectableItem.ItemClickListener comboClickListener = new SelectableItem.ItemClickListener() {
        @Override
        public void onItemClick(View view) {
            if (view.getId() == languageCombo.getView().getId()) {
                showLanguagePicker();
            } else if (view.getId() == dateLimitCombo.getView().getId()) {
                showDatePicker();
            }
        }
    };

    private AdapterLanguage createLanguageList() {
        // The adapter is built on first use, and again whenever it is empty, from every active
        // language in the repository. Items are labelled in the profile language.
        if (languageAdapter == null || languageAdapter.getCount() == 0) {
            DataRepository dataPool = profile.getDataRepository();
            String languageCode = LanguageHelper.getProfileLanguage();
            List<LanguageItem> items = new ArrayList<LanguageItem>();
            for (LanguageInfo languageInfo : dataPool.getAllLanguages())
                if (languageInfo.getData().isActive())
                    items.add(LanguageItem.create(languageInfo, false, languageCode));

            // If no language is active, the repository's "en" entry is used, but only when
            // LanguageItem.create returns a non-null item.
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
        // Created once and reused. Tapping a row stores that language in the combo, checks the
        // choose-language option and closes the open dialog.
        if (languageList == null) {
            languageList = new ListView(rootView.getContext());
            languageList.setDivider(ProgramAccess.getDrawableById(R.drawable.divider3));
            languageList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
            languageList.setAdapter(createLanguageList());
            languageList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                    selectLanguage(position);
                    // Picking a specific language implies the choose-language option, so the group
                    // is told that check box became checked.
                    languageGroup.onCheckedChanged(chooseLanguageOption.getCheckBox(), true);
                    if (activeDialog != null)
                        activeDialog.dismiss();
                }
            });
        }

        return languageList;
    }

	public SpeakerSettingsView(View rootView, ProfileSession profile) {
        super(rootView);
        this.rootView = rootView;
        this.profile = profile;
        // Runs after profile is stored. The base constructor has already looked up the expand
        // views.
        initViews();
	}

    @Override
    void initViews() {
        suitableLabel = rootView.findViewById(R.id.txtSuitableForSpeakers);
        chooseLanguagePanel = rootView.findViewById(R.id.pnlChooseLanguage);

        // The level positions are the Difficulty levels, and bindSettings passes the stored
        // display count to this group.
        beginnerOption = new ToggleItem(rootView.findViewById(R.id.chkBeginner), ProgramAccess.getStringById(R.string.beginner), Difficulty.Beginner.getLevel()).setCheckOnly(true);
        intermediateOption = new ToggleItem(rootView.findViewById(R.id.chkIntermediate), ProgramAccess.getStringById(R.string.intermediate), Difficulty.Intermediate.getLevel()).setCheckOnly(true);
        advancedOption = new ToggleItem(rootView.findViewById(R.id.chkAdvanced), ProgramAccess.getStringById(R.string.advanced), Difficulty.Advanced.getLevel()).setCheckOnly(true);
        anyLanguageOption = new ToggleItem(rootView.findViewById(R.id.chkAnyLanguage), ProgramAccess.getStringById(R.string.any_language), 0).setCheckOnly(true);
        chooseLanguageOption = new ToggleItem(rootView.findViewById(R.id.chkChooseLanguage), ProgramAccess.getStringById(R.string.choose_language_dots), 1).setCheckOnly(true);
        textAudioOption = new ToggleItem(rootView.findViewById(R.id.chkTextAudio), ProgramAccess.getStringById(R.string.text_or_audio), 1).setCheckOnly(true);
        textOnlyOption = new ToggleItem(rootView.findViewById(R.id.chkText), ProgramAccess.getStringById(R.string.text_only), 2).setCheckOnly(true);
        audioOnlyOption = new ToggleItem(rootView.findViewById(R.id.chkAudio), ProgramAccess.getStringById(R.string.audio_only), 3).setCheckOnly(true);
        // In the limit group, 0 means no end date and 1 means the contest ends on the chosen date.
        // The mode positions are 1, 2 and 3 for text or audio, text only and audio only.
        noLimitOption = new ToggleItem(rootView.findViewById(R.id.chkNoLimit), ProgramAccess.getStringById(R.string.no), 0).setCheckOnly(true);
        limitOption = new ToggleItem(rootView.findViewById(R.id.chkLimit), ProgramAccess.getStringById(R.string.yes_contest_ends), 1).setCheckOnly(true);
        languageCombo = new SelectableItem(rootView.findViewById(R.id.cmbLanguage)).setClickListener(comboClickListener);
        dateLimitCombo = new SelectableItem(rootView.findViewById(R.id.cmbDateLimit)).setClickListener(comboClickListener);

        addOptions(levelGroup = new ToggleGroup(), beginnerOption, intermediateOption, advancedOption);
        addOptions(languageGroup = new ToggleGroup().setListener(groupChangeListener), anyLanguageOption, chooseLanguageOption);
        addOptions(modeGroup = new ToggleGroup(), textAudioOption, textOnlyOption, audioOnlyOption);
        // Both the language and limit groups report selections to groupChangeListener.
        addOptions(limitGroup = new ToggleGroup().setListener(groupChangeListener), limitOption, noLimitOption);
    }

    @Override
    void bindSettings(FeedCard feedCard, ExerciseContent settings) {
        levelGroup.check(settings.getDisplayCount());
        languageGroup.check(settings.getShowFeedbackLevel());
        limitGroup.check(settings.getTimeLimit());
        // endDate is held so the date picker can start from it, the combo can show it, and
        // saveSettings can write it back.
        endDate = settings.getDueDate();

        bindModeFlags(feedCard, settings);
        // A code not found in the adapter gives a negative index, so the first entry is selected
        // instead.
        int languageIndex = createLanguageList().indexOfCode(settings.getLanguage());
        selectLanguage(languageIndex < 0 ? 0 : languageIndex);

        // The date combo shows the end date's toString form.
        showEndDate(endDate);
    }

    private void bindModeFlags(FeedCard feedCard, ExerciseContent settings) {
        int flags = feedCard.getFlags();
        // Bit 4 enables the text-or-audio option, bit 2 text only and bit 1 audio only.
        boolean hasTextAudio = (flags & 4) > 0;
        boolean hasTextOnly = (flags & 2) > 0;
        boolean hasAudioOnly = (flags & 1) > 0;

        textAudioOption.setItemEnabled(hasTextAudio);
        textOnlyOption.setItemEnabled(hasTextOnly);
        audioOnlyOption.setItemEnabled(hasAudioOnly);

        int pointFactor = settings.getPointFactor();
        pointFactor = pointFactor == 1 && !hasTextAudio ? 2 : pointFactor;
        pointFactor = pointFactor == 2 && !hasTextOnly ? 3 : pointFactor;
        // The stored mode moves forward to the next offered one. With flags 4 and stored 2, 2
        // becomes 3, then wraps to 1. With no bits set, 1 goes to 2, then 3, and stays 3 because
        // neither earlier mode is offered. Values other than 1 to 3 pass through unchanged.
        pointFactor = pointFactor == 3 && !hasAudioOnly ? (hasTextAudio ? 1 : hasTextOnly ? 2 : 3) : pointFactor;

        // On autoplay cards, the choose-language panel, the any-language option and the suitable
        // label are hidden.
        setSectionVisible(!feedCard.isAutoplay());
        modeGroup.check(pointFactor);
    }

    private void setSectionVisible(boolean visible) {
        int visibility = visible ? View.VISIBLE : View.GONE;

        chooseLanguagePanel.setVisibility(visibility);
        anyLanguageOption.getView().setVisibility(visibility);
        suitableLabel.setVisibility(visibility);
    }

    private void showEndDate(BirthDate endDate) {
        dateLimitCombo.setText(endDate.toString());
    }

    @Override
    void saveSettings(ExerciseContent settings) {
        // Each group's checked position goes to the setter paired with the getter used in
        // bindSettings.
        settings.setDisplayCount(levelGroup.getChecked());
        settings.setShowFeedbackLevel(languageGroup.getChecked());
        settings.setPointFactor(modeGroup.getChecked());
        settings.setTimeLimit(limitGroup.getChecked());
        // The language saved is the subtitle of the item stored as the combo's tag by
        // selectLanguage.
        settings.setLanguage(((LanguageItem)languageCombo.getTag()).getSubtitle());
        settings.setDueDate(endDate);
    }

    private void selectLanguage(int index) {
        LanguageItem languageItem = createLanguageList().getItemAt(index);
        languageCombo.setText(languageItem.getSearchText());
        languageCombo.setTag(languageItem);
    }

    private void showLanguagePicker() {
        Activity activity = ProgramAccess.getProgramController().getCurrentActivity();
        // Returns while any dialog, language or date, is open, or when no activity is current.
        if (activeDialog != null || activity == null)
            return;
        dialogView = new DialogView(activity);
        dialogView.setContent(createLanguageListView());
        dialogView.setButton(1, ProgramAccess.getStringById(R.string.cancel), null);
        dialogView.setTitle(ProgramAccess.getStringById(R.string.choose_language));
        activeDialog = DialogHelper.showDialogView(activity, dialogView);
        // On dismiss, the dialog view is released and both fields are cleared, so the next combo
        // click can open a new picker.
        activeDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                dialogView.release();
                dialogView = null;
                activeDialog = null;
            }
        });
    }

    private void showDatePicker() {
        final Activity activity = ProgramAccess.getProgramController().getCurrentActivity();
        if (activeDialog != null || activity == null)
            return;

        // When this local setting is true, today may be chosen and a time picker follows the date.
        // When false, the earliest date is tomorrow.
        boolean allowToday = AppConfig.getInstance().getLocalSettings().getStLong();
        // Reset on every opening, so dismissing without choosing a date does not start the time
        // picker.
        dateChosen = false;

        try {
            // The picker opens on endDate's year, month and day, so endDate must already be set,
            // normally by bindSettings.
            final DatePickerDialog datePickerDialog = new DatePickerDialog(DialogHelper.applyDialogTheme(activity), R.style.DialogPicker, new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker datePicker, int year, int monthOfYear, int dayOfMonth) {
                    // monthOfYear arrives zero-based, as Android date pickers report it, and is
                    // passed to BirthDate unchanged. The combo is updated at once.
                    endDate = new BirthDate(year, monthOfYear, dayOfMonth);
                    showEndDate(endDate);
                    dateChosen = true;
                    // A chosen date implies an end-date limit, so the limit group is told the
                    // limit option's check box became checked.
                    limitGroup.onCheckedChanged(limitOption.getCheckBox(), true);
                }
            }, endDate.getYear(), endDate.getMonth(), endDate.getDay());

            // Wrapping the dialog in activeDialog blocks the language picker and another date
            // picker until it is dismissed.
            activeDialog = new DialogHolder(datePickerDialog);
            activeDialog.setCanceledOnTouchOutside(false);
            activeDialog.show();
            // The slot is cleared before showTimePicker runs so that its own activeDialog guard
            // passes. The time step follows only if a date was set and today is allowed.
            activeDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    activeDialog = null;
                    if (allowToday && dateChosen)
                        showTimePicker();
                }
            });

            Calendar calendar = Calendar.getInstance();
            // The minimum date is now, or one day ahead when today is not allowed. For example, a
            // request made on the 10th allows the 11th onward.
            if (!allowToday)
                calendar.add(Calendar.DAY_OF_YEAR, 1);
            datePickerDialog.getDatePicker().setMinDate(calendar.getTimeInMillis());

            // A new Calendar is taken so the maximum is one month from now, whatever was added for
            // the minimum.
            calendar = Calendar.getInstance();
            calendar.add(Calendar.MONTH, 1);
            datePickerDialog.getDatePicker().setMaxDate(calendar.getTimeInMillis());
        } catch (Exception e) {
            AppLogger.logThrowable(e);
            activeDialog = null;
        }
    }

    private void showTimePicker() {
        final Activity activity = ProgramAccess.getProgramController().getCurrentActivity();
        // Returns while another dialog is open or when no activity is current, using the same
        // guard as the other pickers.
        if (activeDialog != null || activity == null)
            return;

        Calendar calendar = Calendar.getInstance();
        // Starts at the current hour and minute, in 24-hour form when DateUtils2 reports that
        // preference.
        TimePickerDialog timePickerDialog = new TimePickerDialog(
                activity,
                R.style.DialogPicker, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker timePicker, int hour, int minute) {
                // Sets the time on the same endDate object that saveSettings writes back.
                endDate.setTime(hour, minute);
            }
        }, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), DateUtils2.is24HourFormat());

        // Held in activeDialog until dismissed, so no other picker can open meanwhile.
        activeDialog = new DialogHolder(timePickerDialog);
        activeDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                activeDialog = null;
            }
        });
        activeDialog.show();
    }
}
