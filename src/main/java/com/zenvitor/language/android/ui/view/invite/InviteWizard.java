/*
 * Drives the invite wizard screen: setupSteps picks a step template from the user's role and mode,
 * inflates each step's picker into the wrapper layout in template order, and registers this object
 * as the listener of every picker. Picker callbacks write into the ChatRecord obtained from the
 * presenter, or into local fields such as the selected locale and search type. The next and back
 * buttons hand these to the WizardListener. The listener passed in must be non-null, because the
 * constructor already fetches the presenter through it.
 */
package com.zenvitor.language.android.ui.view.invite;

import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.zenvitor.chat.lesson.ChatRecord;
import com.zenvitor.language.android.R;
import com.zenvitor.language.android.entities.LessonScheduleMode;
import com.zenvitor.language.android.entities.phrase.TranslationSummary;
import com.zenvitor.language.android.entities.profile.ProfileSession;
import com.zenvitor.android.common.list.Product;
import com.zenvitor.language.android.ui.view.PhraseBookLanguageVC;
import com.zenvitor.moment.UserRole;

public class InviteWizard extends WizardCallbacks implements View.OnClickListener,
        LevelListener, ModeListener, ScheduleListener, SearchTypeListener {

    private WizardListener listener;
    private final ViewGroup container;
    private final LayoutInflater inflater;
    private LinearLayout wrapper;
    private final Button nextButton;
    private final Button backButton;
    private InvitePhrasePicker phrasePicker;
    private SchedulePicker schedulePicker;
    private LevelPicker levelPicker;
    private SearchTypePicker searchTypePicker;
    private ModePicker modePicker;
    private SearchTypePicker.SearchType searchType;
    private ChatRecord chatSettings;
    private String selectedPhraseCode;
    private final ProfileSession profile;
    private PhraseBookLanguageVC phraseBookView;

    public InviteWizard(ProfileSession profile, View view, WizardListener listener) {
        super();
        this.profile = profile;
        this.listener = listener;
        container = (ViewGroup) view;
        inflater = LayoutInflater.from(view.getContext());
        wrapper = (LinearLayout) view.findViewById(R.id.llWrapper);
        nextButton = (Button) view.findViewById(R.id.btnNextStep);
        backButton = (Button) view.findViewById(R.id.btnBackStep);
        // Taken from the presenter's getChatSettings, so choices made in the pickers are written
        // to the record the presenter fills while loading.
        chatSettings = getInvitePresenter().getChatSettings();

        nextButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
    }

    public void setupSteps(int myRole, int mode) {
        // A student gets role 1, any other role gets role 2; mode becomes 2 for a student or a
        // teacher and 1 otherwise, so a teacher ends up with role 2 and mode 2.
        boolean sendAsStudent = myRole == UserRole.STUDENT.getValue();
        boolean userAsStudent = myRole == UserRole.TEACHER.getValue();

        ChatRecord chat = getListener().getPresenter().getChatSettings();
        chat.setRole(sendAsStudent ? 1 : 2);
        chat.setMode(userAsStudent || sendAsStudent ? 2 : 1);

        Step[] steps;
        // A student with mode 2 gets MODE then SEARCH; a student with mode 1 gets PHRASEBOOK,
        // LEVEL, SCHEDULE; every other case, a teacher for example, gets the default template.
        if (sendAsStudent && mode == 2) { /* change mode invite */
            steps = Step.modeSteps;
        } else if (sendAsStudent && mode == 1) { /* level picker invite */
            steps = Step.levelSteps;
        } else {
            steps = Step.defaultSteps; /* default invite steps */
        }
        if (sendAsStudent && mode == 1) {
            nextButton.setText(R.string.next);
        }

        // The back button is only made visible for mode 2; in other cases its visibility is left
        // as the layout sets it.
        if (mode == 2)
            backButton.setVisibility(View.VISIBLE);

        // Views are added in array order. The schedule and mode pickers notify as soon as their
        // listener is set, so the first main schedule mode is stored, and the mode picker's
        // default (role 1, mode 1) overwrites the role and mode set above.
        for (Step s : steps) {
            switch (s) {
                case PHRASEBOOK:
                    initPhraseBook();
                    break;
                case SCHEDULE:
                    initSchedule();
                    break;
                case SEARCH:
                    // The practice-bot button of the search step is shown only when the user is a
                    // student.
                    showSearch(sendAsStudent);
                    break;
                case LEVEL:
                    initLevel();
                    break;
                case MODE:
                    initMode();
                    break;
            }
        }
    }

    private WizardListener getListener() {
        return listener;
    }

    private void initSchedule() {
        schedulePicker = new SchedulePicker(getProfile(), inflater, container);
        wrapper.addView(schedulePicker.getView());
        schedulePicker.setListener(this);
    }

    private InvitePresenter getInvitePresenter() {
        return getListener().getPresenter();
    }

    /* lazy init phrase-book */
    private void initPhraseBook() {
        // A new row picker is inflated on each call, while the phrase-book dialog is created once,
        // reused, and filtered again by the profile's native language code.
        phrasePicker = new InvitePhrasePicker(getProfile(), container, inflater);
        wrapper.addView(phrasePicker.getView());
        phrasePicker.setListener(this);

        if (phraseBookView == null) {
            phraseBookView = new PhraseBookLanguageVC();
            phraseBookView.setProfile(getProfile());
            phraseBookView.setLanguageSource(getInvitePresenter());
            phraseBookView.setChatSource(chatSettings);
            phraseBookView.setCallback(this);
        }
        phraseBookView.filterPhrases(getProfile().getProfileInfo().getNativeLanguage().getCode());
    }

    private void showSearch(boolean visible) {
        searchTypePicker = new SearchTypePicker(getProfile(), container, inflater);
        searchTypePicker.setVisible(visible);
        searchTypePicker.setListener(this);
        wrapper.addView(searchTypePicker.getView());
    }

    private void initLevel() {
        levelPicker = new LevelPicker(container, inflater);
        levelPicker.setListener(this);
        wrapper.addView(levelPicker.getView());
    }

    private void initMode() {
        modePicker = new ModePicker(inflater, container);
        modePicker.setListener(this);
        wrapper.addView(modePicker.getView());
    }

    private ProfileSession getProfile() {
        return profile;
    }

    @Override
    public void showPhraseBook() {
        // Needs initPhraseBook to have run, since phraseBookView is created there; the phrase
        // picker row calls this when tapped.
        phraseBookView.show(getListener().getPickerFragmentManager(),
                phraseBookView.getTag());
    }

    @Override
    public void onPhraseSelected(TranslationSummary phrase, boolean continueSelection) {
        Product product = phrase.getSource();
        // Picking a book resets the lesson to 1 and, if the level step exists, moves the level
        // picker back as well.
        chatSettings.setLessonNumber(1); // set default lesson 1

        if (levelPicker != null) {
            levelPicker.setLevel(1);
        }

        // Kept for the next-step callback; it stays null until a book has been picked.
        selectedPhraseCode = product.getMainLocale();
        phrasePicker.setLanguage(getProfile().getLanguageList()
                .find(product.getMainLocale()).getName());

        phrasePicker.loadFlag(product.getIcon());
        // With continueSelection set, the sheet stays open for further choices.
        if ( !continueSelection )
            phraseBookView.dismissSheet();
    }

    @Override
    public void onScheduleSelected(LessonScheduleMode mode) {
        chatSettings.setSchedule(mode.getCode());
    }

    @Override
    public void onLevelChanged(int value) {
        // The picker reports a level from 1 to 10, which the presenter turns into a zero-based
        // lesson index.
        getInvitePresenter().setPhraseIndex(value);
    }

    @Override
    public void onSearchTypeSelected(SearchTypePicker.SearchType searchType) {
        this.searchType = searchType;
    }

    @Override
    public void onModeSelected(int mode) {
        // Choosing a mode always sets role 1 along with the mode.
        chatSettings.setRole(1);
        chatSettings.setMode(mode);
    }

    @Override
    public void onClick(View v) {
        if (listener == null)
            return;
        switch (v.getId()) {
            case R.id.btnNextStep:
                // practice is true only for PRACTICE_BOT; searchType stays null until a search
                // button is tapped, because the search picker makes its first selection before its
                // listener is set, and null counts as not practice.
                listener.onNextStep(selectedPhraseCode, searchType == SearchTypePicker.SearchType.PRACTICE_BOT);
                break;
            case R.id.btnBackStep:
                listener.onBackStep();
                break;
        }
    }

    /**
     * Steps to show, in the order of each template
     */
    public enum Step {
        /**
         * Each array below lists the steps in the order their views are stacked.
         */
        PHRASEBOOK, SCHEDULE, SEARCH, LEVEL, MODE;

        public final static Step[] defaultSteps = {PHRASEBOOK, SCHEDULE, SEARCH};
        public final static Step[] levelSteps = {PHRASEBOOK, LEVEL, SCHEDULE}; // Student invite
        public final static Step[] modeSteps = {MODE, SEARCH}; // Student invite
    }

    public interface WizardListener {
        void onNextStep(String phraseSelected, boolean practice);

        void onBackStep();

        InvitePresenter getPresenter();

        FragmentManager getPickerFragmentManager();
    }
}
