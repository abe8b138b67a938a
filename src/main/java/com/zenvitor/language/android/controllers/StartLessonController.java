/*
 * Collects the parameters for a new lesson and turns them into a ChatRecord. getView inflates the
 * layout once and creates three selectors: lesson type, topic and level, and schedule. The level
 * panel loads data in a chain through one shared PhraseLoader callback: phrase books, then the
 * categories of the bound topic, then, on refresh, the phrases of the chosen category. A
 * successful phrase load reaches startLesson, which fills a ChatRecord and passes it to the
 * LessonParamsListener. The loading flag, set in refresh and cleared when the result arrives,
 * keeps more than one phrase request from running at once.
 */
package com.zenvitor.language.android.controllers;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvitor.android.common.list.Product;
import com.zenvitor.android.common.list.Translation;
import com.zenvitor.android.common.help_classes.BitmapUtils;
import com.zenvitor.android.common.ui.controls.ControlSpriteAnimator;
import com.zenvitor.android.common.ui.dialogs.DialogHelper;
import com.zenvitor.android.common.ui.dialogs.DialogHolder;
import com.zenvitor.android.common.ui.dialogs.DialogView;
import com.zenvitor.chat.data.json.ChatFlags;
import com.zenvitor.chat.lesson.ChatRecord;
import com.zenvitor.language.android.R;
import com.zenvitor.language.android.adapters.UserListAdapter;
import com.zenvitor.language.android.entities.LessonScheduleMode;
import com.zenvitor.language.android.entities.phrase.PhraseItem;
import com.zenvitor.language.android.entities.phrase.PhraseNode;
import com.zenvitor.language.android.entities.phrase.TranslationSummary;
import com.zenvitor.language.android.entities.profile.ProfileContext;
import com.zenvitor.language.android.entities.profile.ProfileDetails;
import com.zenvitor.language.android.entities.profile.ProfileSession;
import com.zenvitor.language.android.help_classes.ContainerShownWaiter;
import com.zenvitor.language.android.help_classes.ImageLoaderHelper;
import com.zenvitor.language.android.help_classes.LanguageHelper;
import com.zenvitor.language.android.help_classes.LanguageResolver;
import com.zenvitor.language.android.help_classes.PhraseLoader;
import com.zenvitor.language.android.help_classes.ProgramAccess;
import com.zenvitor.language.android.help_classes.SpriteAnimatorPreset;
import com.zenvitor.language.android.help_classes.endpoints.AppConfig;
import com.zenvitor.language.android.servers.api.SearchSettings;
import com.zenvitor.language.android.servers.chat.AboutChats;
import com.zenvitor.language.android.ui.activities.ActivitySettings;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class StartLessonController {
    private final Context context;
    /**
     * Supplies getId2 as the key for the saved last topic, is passed to loadPhrases, and provides
     * the tags shown in the phrase book dialog.
     */
    private final SearchSettings session;
    /**
     * Its user key is checked by the type selector's lock test and gets its own entry in the
     * language map built by prepareLesson.
     */
    private final ProfileDetails settings;
    private final ProfileSession profile;
    private View rootView;
    private LessonTypeSelector typeSelector;
    private LevelPanel levelPanel;
    private ScheduleSelector scheduleSelector;
    private ViewStub progressStub;
    private View progressView;
    private ControlSpriteAnimator progressAnimator;
    /**
     * True from a refresh that issued a phrase request until startLesson runs or a stale result is
     * dropped; while it is set, refresh does nothing.
     */
    private boolean loading;
    private LessonParamsListener listener;

    public StartLessonController(Context context, ProfileSession profile, SearchSettings session, ProfileDetails settings){
        this.context = context;
        this.session = session;
        this.profile = profile;
        this.settings = settings;
    }

    public void setListener(LessonParamsListener _listener){
        this.listener = _listener;
    }

    public ProfileSession getProfile(){
        return profile;
    }

    /**
     * Inflates and caches the view on the first call only. getView must run before refresh,
     * because refresh calls levelPanel, which initViews creates.
     */
    public View getView(){
        if (this.rootView == null) {
            LayoutInflater inflater = LayoutInflater.from(this.context);
            this.rootView = inflater.inflate(R.layout.layout_startlessonparams, null);
            initViews();
        }

        return this.rootView;
    }

    private void initViews(){
        // levelPanel is built before typeSelector and starts loading phrase books in its
        // constructor, so onCategoriesLoaded checks typeSelector for null.
        scheduleSelector = new ScheduleSelector(rootView);
        levelPanel = new LevelPanel(rootView);
        progressStub = (ViewStub)rootView.findViewById(R.id.viewStubProgressInProcess);
        typeSelector = new LessonTypeSelector(rootView, settings.getUserKey(), new TypeSelectionListener() {
            @Override
            public void onOptionSelected(int optionId) {
                // Option 2 is teach: it turns the level controls off and puts the level back to 1;
                // every other option turns them on again.
                levelPanel.setControlsEnabled(optionId != 2);
            }
        });
    }

    /**
     * prepareLesson returns false when no topic or category is selected yet, so no spinner is
     * shown and loading stays false; on true, the spinner stays until the phrase result arrives.
     */
    public void refresh(){
        if (loading)
            return;
        loading = levelPanel.prepareLesson();
        showProgress(loading);
    }

    private void startLesson(boolean success, List<PhraseItem> phrases){
        // Progress and loading are reset before anything else, so both the failure toast and the
        // success path leave the screen ready for another refresh.
        showProgress(false);
        loading = false;
        Map<String, String> languageNames = levelPanel.languageNames;
        if (!success || languageNames == null || languageNames.isEmpty()){
            Toast.makeText(ProgramAccess.getAppContext(), ProgramAccess.getStringById(R.string.please_try_again_after_few_seconds_cant_start_lesson_right_now), Toast.LENGTH_SHORT).show();
            return;
        }

        //prepare starting lesson record
        ChatRecord chatRecord = new ChatRecord();
        // Maps the type to mode and sub-mode: 0 becomes 1/1, 1 becomes 2/1 and 2 becomes 2/2. The
        // type only ever takes these three tag values.
        switch (typeSelector.selectedType){
            case 0: //learn together
                chatRecord.setMode(1);
                chatRecord.setSubMode(1);
                break;
            case 1: //learn as a student
                chatRecord.setMode(2);
                chatRecord.setSubMode(1);
                break;
            case 2: //teach
                chatRecord.setMode(2);
                chatRecord.setSubMode(2);
                break;
        }

        // The success path is only reached after onPhrasesLoaded has checked that the topic and
        // category are non-null and match the request.
        Product language = levelPanel.getSelectedTopic();
        chatRecord.setTitle(language.getName());
        chatRecord.setIcon(language.getIcon());
        chatRecord.setIcon2x(language.getIcon2x());
        chatRecord.setLocale(language.getMainLocale());
        chatRecord.setProductId(language.getId());
        chatRecord.setPhraseId(levelPanel.getSelectedPhrase().getId());
        // The level text and the selected phrase both come from the current seek bar progress, so
        // the two agree.
        chatRecord.setLevel(levelPanel.getLevelText());
        chatRecord.setScheduleMode(scheduleSelector.selectedMode.getCode());

        List<Integer> phraseIds = new ArrayList<>();
        Map<String, List<String>> translations = new HashMap<>();
        // This is the same language set prepareLesson passed to loadPhrases: every participant's
        // language plus the topic's main locale. If a phrase has no row for one of these keys,
        // trans.get returns null and getText throws.
        Set<String> languages = new HashSet<>(languageNames.values());
        languages.add(language.getMainLocale());
        chatRecord.setLanguageNames(languageNames);

        // The lists stay in step by index. For two phrases and languages {en, de}, phraseIds holds
        // two positions, en holds [text1, text2] and de holds [text1, text2]. The ids come from
        // getPosition, not getId.
        for (PhraseItem phrase : phrases) {
            phraseIds.add(phrase.getPosition());
            Map<String, Translation> trans = phrase.getRows(ChatFlags.DEFAULT.getValue());
            for (String lng : languages){
                if (!translations.containsKey(lng))
                    translations.put(lng, new ArrayList<String>());
                translations.get(lng).add(trans.get(lng).getText());
            }
        }
        chatRecord.setPhraseIds(phraseIds);
        chatRecord.setTranslations(translations);
        chatRecord.setInstallationProtocol(AppConfig.getInstance().getLocalSettings().getInstallationProtocol());

        if (listener != null)
            listener.onLessonParams(chatRecord);
    }

    /**
     * A ViewStub can be inflated only once, so the inflated view and its animator are cached and
     * reused on later calls. A hide before the first show does nothing.
     */
    private void showProgress(boolean _show){
        if (_show){
            if (progressView == null){
                progressView = progressStub.inflate();
                progressAnimator = (ControlSpriteAnimator)progressView.findViewById(R.id.progress);
                progressAnimator.setProgressStyle(SpriteAnimatorPreset.createDefault());
            }

            progressView.setVisibility(View.VISIBLE);
            progressAnimator.start();
        }
        else if (progressView != null){
            progressView.setVisibility(View.GONE);
        }
    }

    /**
     * Each option id (0, 1 or 2) is stored both as the view's tag and as its key in typeViews;
     * onClick reads the tag back to get the selection.
     */
    private static class LessonTypeSelector implements View.OnClickListener{
        private String userKey;
        private int selectedType;
        private TypeSelectionListener optionListener;
        private SparseArray<View> typeViews = new SparseArray<>();

        LessonTypeSelector(View v, String _userKey, TypeSelectionListener _optionListener){
            this.selectedType = 0;
            this.userKey = _userKey;
            this.optionListener = _optionListener;
            bindOption(v.findViewById(R.id.lmLearnTogether), 0);
            bindOption(v.findViewById(R.id.lmLearnAsStudent), 1);
            bindOption(v.findViewById(R.id.lmTeach), 2);
            highlightOption(selectedType);
        }

        /**
         * When AboutChats recognizes the user key, bindOption disables options 1 and 2, so only
         * option 0 can be picked.
         */
        private boolean isChatLocked(){
            return AboutChats.isKnownCode(userKey);
        }

        private void bindOption(View v, int optionId){
            v.setTag(optionId);
            v.setOnClickListener(this);
            ((TextView)v.findViewById(R.id.txt)).setText(optionLabel(optionId));
            typeViews.put(optionId, v);
            if (optionId != 0 && isChatLocked())
                v.setEnabled(false);
        }

        /**
         * An id outside 0 to 2 gets an empty label.
         */
        private String optionLabel(int optionId){
            String value = "";
            switch (optionId){
                case 0:
                    value = ProgramAccess.getStringById(R.string.learn_together);
                    break;
                case 1:
                    value = ProgramAccess.getStringById(R.string.learn_as_student);
                    break;
                case 2:
                    value = ProgramAccess.getStringById(R.string.teach);
                    break;
            }
            return value;
        }

        /**
         * Loads a fresh bitmap on every call for setOptionState to tint; returns null for an id
         * outside 0 to 2.
         */
        private Bitmap optionIcon(int optionId){
            switch (optionId){
                case 0:
                    return ImageLoaderHelper.loadResourceBitmap(R.drawable.ic_lesson_create_learn_together);
                case 1:
                    return ImageLoaderHelper.loadResourceBitmap(R.drawable.ic_lesson_create_student);
                case 2:
                    return ImageLoaderHelper.loadResourceBitmap(R.drawable.ic_lesson_create_teach);
            }
            return null;
        }

        @Override
        public void onClick(View v) {
            selectedType = (Integer)v.getTag();
            // The listener runs before the highlight, so the level controls change state before
            // the options are repainted.
            optionListener.onOptionSelected(selectedType);
            highlightOption(selectedType);
        }

        /**
         * Walks every bound option so that exactly the one matching optionId is drawn as selected.
         */
        private void highlightOption(int optionId){
            for(int i=0; i<typeViews.size(); ++i){
                View v = typeViews.valueAt(i);
                int key = typeViews.keyAt(i);
                setOptionState(v, key == optionId);
            }
        }

        /**
         * A selected option gets dark text, a purple icon and the active background; the others
         * get gray text and a gray icon.
         */
        private void setOptionState(View v, boolean selected){
            Integer optionId = (Integer)v.getTag();
            ImageView imageView = (ImageView)v.findViewById(R.id.img);
            View imageRoot = v.findViewById(R.id.imgRoot);
            TextView textView = (TextView)v.findViewById(R.id.txt);
            if (selected){
                textView.setTextColor(ProgramAccess.getColorById(R.color.lrp_black5));
                imageView.setImageBitmap(BitmapUtils.tint(ProgramAccess.getColorById(R.color.lrp_purple2), 255, optionIcon(optionId)));
                imageRoot.setBackgroundResource(R.drawable.btn_switch_lesson_active);
            }
            else {
                textView.setTextColor(ProgramAccess.getColorById(R.color.gray));
                imageView.setImageBitmap(BitmapUtils.tint(ProgramAccess.getColorById(R.color.gray), 255, optionIcon(optionId)));
                imageRoot.setBackgroundResource(R.drawable.btn_switch_lesson);
            }
        }
    }

    /**
     * An inner class, because it uses the outer profile, session, settings, typeSelector,
     * showProgress and loading. The flow runs reloadLessons, then onPhraseBooksLoaded binds a
     * topic, onItemBound loads its categories, onCategoriesLoaded sets the level range,
     * prepareLesson requests phrases, and onPhrasesLoaded calls startLesson.
     */
    private class LevelPanel{
        private View root;
        /**
         * Set when the language changes inside the dialog, so the dialog opens again once the
         * phrase books have reloaded.
         */
        private boolean reloadPending;
        /**
         * Number of categories for the current topic; the valid levels run from 1 to maxLevel.
         */
        private int maxLevel;
        private TextView levelLabel;
        private SeekBar levelBar;
        private ClickableItemView languagePicker;
        /**
         * Field initializers run before the constructor body, so the loader is ready when the
         * constructor builds the adapter and calls reloadLessons.
         */
        private PhraseLoader lessonLoader = new PhraseLoader(getProfile());
        /**
         * Categories of the bound topic. It is null from a topic change until they load, and while
         * it is null getSelectedPhrase returns null and prepareLesson refuses to start.
         */
        private List<PhraseNode> lessons;
        private UserListAdapter lessonAdapter;
        /**
         * Maps each participant's user key to a language code. prepareLesson fills it and
         * startLesson reads it.
         */
        private Map<String, String> languageNames;
        /**
         * Non-null while the phrase book dialog is open; it stops a second dialog from opening and
         * is cleared in onDismiss.
         */
        private DialogHolder levelDialog;

        LevelPanel(View v){
            this.root = v;
            levelLabel = (TextView)v.findViewById(R.id.txtSeekLevel);
            levelBar = (SeekBar)v.findViewById(R.id.seekBarLevelNumber);
            languagePicker = new ClickableItemView(v.findViewById(R.id.btnLanguage), (ImageView)v.findViewById(R.id.imgLangFlag), (TextView)v.findViewById(R.id.txtLangName));
            setControlsEnabled(true);
            levelBar.setOnSeekBarChangeListener(seekListener);
            languagePicker.setListener(itemListener);
            lessonAdapter = new UserListAdapter(ProgramAccess.getAppContext(), lessonLoader.getUserLanguage(), getProfile());
            reloadLessons();
        }

        /**
         * Sets the level range to match the category count and puts the level back to 1.
         */
        private void setMaxLevel(int max){
            maxLevel = max;
            levelBar.setMax(max);
            setLevel(1);
        }

        /**
         * Clamps only from above; seekListener raises any progress below 1 back to 1.
         */
        private void setLevel(int level){
            if (level > maxLevel)
                level = maxLevel;
            levelBar.setProgress(level);
        }

        /**
         * Disabling puts the level back to 1 first, then grays out the label, thumb and progress
         * track; enabling paints them purple and black.
         */
        public void setControlsEnabled(boolean enabled){
            if (!enabled)
                setLevel(1);
            levelBar.setEnabled(enabled);
            levelLabel.setTextColor(ProgramAccess.getColorById(enabled ? R.color.black : R.color.gray));
            levelBar.getThumb().setColorFilter(ProgramAccess.getColorById(enabled ? R.color.lrp_purple2 : R.color.gray), PorterDuff.Mode.SRC_ATOP);
            levelBar.getProgressDrawable().setColorFilter(ProgramAccess.getColorById(enabled ? R.color.lrp_purple2 : R.color.gray), PorterDuff.Mode.MULTIPLY);
        }

        /**
         * Null until a summary with a source is bound to the picker.
         */
        private Product getSelectedTopic(){
            return languagePicker.getEntity() != null ? languagePicker.getEntity().getSource() : null;
        }

        private ClickableItemView.ItemListener itemListener = new ClickableItemView.ItemListener(){
            @Override
            protected void onItemClick() {
                super.onItemClick();
                showLanguageDialog();
            }

            // A null item or source is ignored; reloadLessons binds null on purpose. Otherwise the
            // topic id is saved as the last product for this session, the old categories are
            // dropped, the level bar is locked, and loading of the new categories starts.
            @Override
            protected void onItemBound(TranslationSummary _item) {
                super.onItemBound(_item);
                if (_item == null)
                    return;
                Product topic = _item.getSource();
                if (topic == null)
                    return;
                AppConfig.getInstance().getUserSettings().saveLastProduct(topic.getId(), session.getId2());
                lessons = null;
                setSelectorsEnabled(true, false);
                lessonLoader.loadCategories(topic, lessonListener);
            }
        };

        /**
         * Picks the topic in this order: the saved last product id; if none is saved (id 0 or
         * less), LanguageResolver's choice, which is then saved; otherwise the first topic. For
         * example, a saved id of 7 that is not in the list falls through to topics.get(0). A
         * failed load returns before the pending dialog reopen, so reloadPending stays set.
         */
        private void onPhraseBooksLoaded(boolean success, PhraseLoader.PhraseBookLoadTask task){
            if (!success)
                return;
            List<TranslationSummary> topics = task.getPhraseBooks();
            lessonAdapter.setItems(topics);
            if (topics.size() > 0){
                int languageId = AppConfig.getInstance().getUserSettings().getLastProduct(session.getId2());
                TranslationSummary language = null;
                boolean found = false;
                if (languageId <= 0) {
                    language = LanguageResolver.selectLanguageEntry(getProfile(), topics);
                    if (language != null) {
                        languageId = language.getSource().getId();
                        AppConfig.getInstance().getUserSettings().saveLastProduct(languageId, session.getId2());
                    }
                }

                if (languageId > 0){
                    if (language == null) {
                        for (int i = 0; i < topics.size(); ++i) {
                            TranslationSummary summary = topics.get(i);
                            if (summary.getSource().getId() == languageId) {
                                language = summary;
                                break;
                            }
                        }
                    }
                    if (language != null) {
                        languagePicker.bindEntity(language);
                        found = true;
                    }
                }

                if (!found)
                    languagePicker.bindEntity(topics.size() > 0 ? topics.get(0) : null);
            }
            // Reopens the dialog that onLanguageChanged closed once the new list has loaded.
            if (reloadPending){
                reloadPending = false;
                showLanguageDialog();
            }
        }

        /**
         * Results for a topic other than the one bound now are thrown away, because the user may
         * have switched topics while the request was running.
         */
        private void onCategoriesLoaded(boolean success, PhraseLoader.CategoryLoadTask task){
            if (!success)
                return;
            Product topic = getSelectedTopic();
            if (topic != null && topic.getId() == task.getLanguage().getId()) {
                lessons = new ArrayList<>(task.getCategories());
                setMaxLevel(lessons.size());
                setLevel(1);
                // The level bar stays locked in teach mode (type 2), to match what
                // setControlsEnabled does.
                setSelectorsEnabled(true, typeSelector == null || typeSelector.selectedType != 2);
            }
        }

        /**
         * A success whose topic or category no longer matches only clears the spinner and the
         * loading flag, with no toast; a failure reaches startLesson, which shows the retry toast.
         */
        private void onPhrasesLoaded(boolean success, PhraseLoader.PhraseLoadTask task) {
            if (success) {
                Product topic = getSelectedTopic();
                PhraseNode lesson = getSelectedPhrase();
                if (topic == null || topic.getId() != task.getLanguage().getId() || lesson == null || lesson.getId() != task.getFilter().getId()) {
                    showProgress(false);
                    loading = false;
                    return;
                }

                StartLessonController.this.startLesson(true, task.getPhrases());
            }
            else {
                StartLessonController.this.startLesson(false, null);
            }
        }

        /**
         * One callback is shared by all three loads and sends each result on by the task's type.
         */
        private PhraseLoader.LoadCallback lessonListener = new PhraseLoader.LoadCallback() {
            @Override
            public void onResult(boolean _success, PhraseLoader.LoadTask _task) {
                switch (_task.getType()) {
                    case PhraseBook:
                        onPhraseBooksLoaded(_success, (PhraseLoader.PhraseBookLoadTask) _task);
                        break;
                    case Categories:
                        onCategoriesLoaded(_success, (PhraseLoader.CategoryLoadTask) _task);
                        break;
                    case Phrase:
                        onPhrasesLoaded(_success, (PhraseLoader.PhraseLoadTask) _task);
                        break;
                }
            }
        };

        /**
         * Keeps the level at 1 or more and copies it into the label as it changes.
         */
        private SeekBar.OnSeekBarChangeListener seekListener = new SeekBar.OnSeekBarChangeListener(){
            private int startProgress;

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (progress < 1){
                    seekBar.setProgress(1);
                    return;
                }
                levelLabel.setText(String.valueOf(progress));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                startProgress = seekBar.getProgress();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                int progress = startProgress;
                seekBar.getProgress();
            }
        };

        /**
         * Maps the profile's user key and the settings' user key to a language resolved for the
         * topic; if both keys are the same, the map has one entry. Then it asks for the selected
         * category's phrases in those languages plus the main locale. Returns true only when the
         * request was sent.
         */
        private boolean prepareLesson(){
            Product language = getSelectedTopic();
            PhraseNode phrase = getSelectedPhrase();
            if (language == null || phrase == null)
                return false;
            languageNames = new HashMap<>();
            languageNames.put(getProfile().getDetails().getUserKey(), LanguageResolver.resolveLanguage(getProfile(), lessonLoader.resolveLanguage(getProfile().getDetails()).getCode(), language));
            languageNames.put(settings.getUserKey(), LanguageResolver.resolveLanguage(getProfile(), lessonLoader.resolveLanguage(settings).getCode(), language));
            Set<String> languages = new HashSet<>(languageNames.values());
            languages.add(language.getMainLocale());
            lessonLoader.loadPhrases(session, language, phrase, languages, true, lessonListener);
            return true;
        }

        private String getLevelText(){
            return String.valueOf(levelBar.getProgress());
        }

        /**
         * Level n selects category n-1; for example, progress 3 returns lessons.get(2).
         */
        private PhraseNode getSelectedPhrase(){
            return lessons != null && levelBar.getProgress() > 0 ? lessons.get(levelBar.getProgress() - 1) : null;
        }

        /**
         * Empties the adapter, clears the bound topic and locks both selectors until the phrase
         * book result comes back.
         */
        private void reloadLessons(){
            lessonAdapter.setItems(new ArrayList<TranslationSummary>());
            lessonAdapter.setServer(lessonLoader.getUserLanguage());
            languagePicker.bindEntity((TranslationSummary)null);
            lessonLoader.loadPhraseBookOfType(LanguageHelper.resolveLanguage((ProfileContext) getProfile()), true, lessonListener);
            setSelectorsEnabled(false, false);
        }

        private void setSelectorsEnabled(boolean selectTopic, boolean selectLevel){
            languagePicker.setEnabled(selectTopic);
            levelBar.setEnabled(selectLevel);
        }

        /**
         * Returns without opening anything when there is no adapter or current activity, a dialog
         * is already open, or no topic is bound.
         */
        private void showLanguageDialog(){
            Activity activity = ProgramAccess.getProgramController().getCurrentActivity();
            if (lessonAdapter == null || activity == null || levelDialog != null)
                return;
            if (getSelectedTopic() == null)
                return;

            final PhrasebookListController lessonListController = new PhrasebookListController(session, getProfile(), activity, lessonAdapter);
            lessonListController.setPhrasebooks(session.getTags());
            lessonListController.setListener(new PhrasebookListController.PhrasebookListener() {
                @Override
                public void onDownloadMore() {
                    if (levelDialog != null)
                        levelDialog.dismiss();
                    Activity activity = ProgramAccess.getProgramController().getCurrentActivity();
                    if (activity != null) {
                        Intent intent = ActivitySettings.getPhrasebooksAudioPacksIntent(activity);
                        activity.startActivity(intent);
                    }
                }

                @Override
                public void onPhraseSelected(TranslationSummary topic) {
                    if (levelDialog != null)
                        levelDialog.dismiss();
                    languagePicker.bindEntity(topic);
                    lessonAdapter.addItem(topic);
                }

                @Override
                public void onLanguageChanged() {
                    // Acts only while the dialog is open: it closes the dialog, marks it to
                    // reopen, and reloads the phrase books for the new language.
                    if (levelDialog != null) {
                        levelDialog.dismiss();
                        reloadPending = true;
                        reloadLessons();
                    }
                }
            });
            // The phrase book list is refreshed only after its container has actually been shown.
            ContainerShownWaiter container = new ContainerShownWaiter(activity) {
                @Override
                protected void onShown() {
                    lessonListController.refresh();
                }
            };
            container.setView(lessonListController.getView());

            DialogView dialogView = new DialogView(StartLessonController.this.context);
            dialogView.addContent(container);
            dialogView.addButton(1, ProgramAccess.getStringById(R.string.cancel), null);
            levelDialog = DialogHelper.showDialogView((Context) activity, dialogView);
            // Clearing the field here lets showLanguageDialog open a new dialog later, after any
            // dismiss, including the ones started by the listener.
            levelDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    levelDialog = null;
                }
            });
        }
    }

    /**
     * Starts on Mode1x6. Each view is tagged with its mode and stored under the mode's code, so
     * exactly one matching view is highlighted.
     */
    private class ScheduleSelector implements View.OnClickListener{
        private TextView description;
        private LessonScheduleMode selectedMode = LessonScheduleMode.Mode1x6;
        private SparseArray<View> modeViews = new SparseArray<>();

        ScheduleSelector(View v){
            description = (TextView)v.findViewById(R.id.txtScheduleDescription);
            bindMode(v.findViewById(R.id.ls1x3), LessonScheduleMode.Mode1x3);
            bindMode(v.findViewById(R.id.ls1x6), LessonScheduleMode.Mode1x6);
            bindMode(v.findViewById(R.id.ls2x3), LessonScheduleMode.Mode2x3);
            bindMode(v.findViewById(R.id.ls2x6), LessonScheduleMode.Mode2x6);

            //add dev schedules
            if (AppConfig.getInstance().getLocalSettings().getStLong()) {
                v.findViewById(R.id.devSchedule).setVisibility(View.VISIBLE);
                bindMode(v.findViewById(R.id.ls2x2), LessonScheduleMode.Mode2x1);
            }

            selectMode(selectedMode);
        }

        private void bindMode(View v, LessonScheduleMode mode){
            v.setTag(mode);
            v.setOnClickListener(this);
            ((TextView)v).setText(LessonScheduleMode.formatSize(mode));
            modeViews.put(mode.getCode(), v);
        }

        @Override
        public void onClick(View v) {
            selectedMode = (LessonScheduleMode)v.getTag();
            selectMode(selectedMode);
        }

        /**
         * Highlights the view whose key equals the mode's code and shows that mode's description.
         */
        private void selectMode(LessonScheduleMode mode){
            for(int i=0; i<modeViews.size(); ++i){
                View v = modeViews.valueAt(i);
                int key = modeViews.keyAt(i);
                highlightMode(v, key == mode.getCode());
            }
            description.setText(LessonScheduleMode.getDescription(mode));
        }

        private void highlightMode(View v, boolean selected){
            TextView textView = (TextView)v;
            if (selected){
                textView.setTextColor(ProgramAccess.getColorById(R.color.white));
                textView.setBackgroundResource(R.drawable.btn_switch_lesson_active_2);
            }
            else {
                textView.setTextColor(ProgramAccess.getColorById(R.color.lrp_black5));
                textView.setBackgroundResource(R.drawable.btn_switch_lesson);
            }
        }
    }

    /**
     * Called once for each successful start, with a fully filled ChatRecord.
     */
    public interface  LessonParamsListener{
        void onLessonParams(ChatRecord _chatRecord);
    }

    interface TypeSelectionListener {
        void onOptionSelected(int optionId);
    }
}
