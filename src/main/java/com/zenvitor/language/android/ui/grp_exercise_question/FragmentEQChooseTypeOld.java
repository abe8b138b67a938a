/*
 * Shows a screen for choosing an audio, text or image type and a language for a new exercise or
 * question, kept in an ExerciseQuestion fetched from the host activity. The UI is built in
 * onViewCreated: the header, the language label and the stored language are shown, then the stored
 * type is selected. Selecting a type saves it, restyles the tabs at once and opens a tab named
 * after the type. Picking a language only changes the shown row; it reaches the model in
 * onSaveInstanceState. The back key first returns to audio, then asks the host to close.
 */
package com.zenvitor.language.android.ui.grp_exercise_question;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.transitionseverywhere.Recolor;
import com.transitionseverywhere.TransitionManager;
import com.transitionseverywhere.TransitionSet;
import com.zenvitor.android.common.ui.dialogs.DialogHelper;
import com.zenvitor.android.common.ui.dialogs.DialogHolder;
import com.zenvitor.android.common.ui.dialogs.DialogView;
import com.zenvitor.android.common.ui.events.KeyHandler;
import com.zenvitor.language.android.R;
import com.zenvitor.language.android.adapters.AdapterLanguage;
import com.zenvitor.language.android.chatitem.LanguageItem;
import com.zenvitor.language.android.controllers.SubtypeListItem;
import com.zenvitor.language.android.entities.profile.ProfileHelper;
import com.zenvitor.language.android.entities.profile.ProfileInfo;
import com.zenvitor.language.android.help_classes.LocaleRecord;
import com.zenvitor.language.android.help_classes.cache.DataRepository;
import com.zenvitor.language.android.help_classes.ImageLoaderHelper;
import com.zenvitor.language.android.help_classes.ProgramAccess;
import com.zenvitor.language.android.help_classes.feed.ContentType;
import com.zenvitor.language.android.help_classes.feed.MediaType;
import com.zenvitor.language.android.servers.web.catalog.LanguageInfo;
import com.zenvitor.language.android.ui.fragments.HPFragment;
import com.zenvitor.language.android.ui.grp_exercise_question.model.ExerciseQuestion;

import java.util.ArrayList;
import java.util.List;

/**
 * It implements KeyHandler as well as the click listener, so the back key goes through onKey.
 */
public class FragmentEQChooseTypeOld extends HPFragment implements View.OnClickListener, KeyHandler {
    /**
     * The styler uses the outer tab view fields and works only after bindViews.
     */
    private FragmentEQChooseTypeOld.TabStyler tabStyler = new FragmentEQChooseTypeOld.TabStyler();

    /**
     * The model from the host activity's reload(); its media type is updated on each type change.
     */
    private ExerciseQuestion createState;
    private View closeButton;
    private TextView headerText;
    private View audioTab;
    private View textTab;
    private View imageTab;
    private ViewGroup tabsPanel;
    private View languageButtonPanel;
    /**
     * Its tag holds the chosen LanguageItem and is the only record of the current language.
     */
    private FrameLayout languageValuePanel;
    private TextView langHeaderText;

    private ListView languageList;
    private AdapterLanguage languageAdapter;
    private DialogHolder languageDialog;
    private DialogView languageDialogView;

    public ExerciseQuestion getCreateState() {
        return createState;
    }

    /**
     * Builds the adapter from the teaching languages for an exercise or the learning languages for
     * a question, sorted by priority. Locales missing from the DataRepository are skipped. The
     * adapter is reused until it is found empty.
     */
    public AdapterLanguage languageAdapter() {
        if (languageAdapter == null || languageAdapter.getCount() == 0) {
            ProfileInfo profile = getProfileState();
            List<LocaleRecord> list = null;
            if (createState.getKind() == ContentType.Exercise) {
                list = profile.getTeachingLanguages();
            } else if (createState.getKind() == ContentType.Question) {
                list = profile.getLangsLearn();
            }
            list = ProfileHelper.sortByPriority(list);
            DataRepository cache = getProfileSession().getDataRepository();

            String profileTitle = getProfileTitle();
            List<LanguageItem> items = new ArrayList<LanguageItem>();
            for(LocaleRecord record : list) {
                LanguageInfo lang = cache.getLanguage(record.getLocale());
                if (lang != null) {
                    LanguageItem item = LanguageItem.create(lang, false, profileTitle);
                    items.add(item);
                }
            }
            // If no locale resolved, the "en" language is used as the only entry when it exists.
            if (items.isEmpty()) {
                LanguageItem item = LanguageItem.create(cache.getLanguage("en"), false, profileTitle);
                if (item != null)
                    items.add(item);
            }
            languageAdapter = new AdapterLanguage(getActivity(), cache, R.layout.control_icontext, items);
        }
        return languageAdapter;
    }

    private ListView languageListView() {
        // One ListView is kept for the fragment's life and reused by every dialog.
        if (languageList == null) {
            languageList = new ListView(getActivity());
            languageList.setDivider(ProgramAccess.getDrawable(R.drawable.divider3));
            languageList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
            languageList.setAdapter(languageAdapter());
            languageList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int pos, long l) {
                    LanguageItem currentLang = selectedLanguage();
                    LanguageItem selectLang = languageAdapter().getItemAt(pos);
                    // A pick only updates the shown row; the model gets the language later through
                    // saveLanguage.
                    if (!currentLang.getSubtitle().equals(selectLang.getSubtitle())) {
                        showLanguage(pos);
                    }
                    // The dialog closes on every pick, including one that keeps the same language.
                    if (languageDialog != null)
                        languageDialog.dismiss();
                }
            });
        }
        return languageList;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_eqchoosetype, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The cast requires the host to be ActivityEQCreateOld.
        createState = ((ActivityEQCreateOld)getActivity()).reload();
        bindViews(view);
        // The UI is built right after binding, so the stored language and type are shown as soon
        // as the view exists.
        refreshUi();
    }

    private void bindViews(View view) {
        closeButton = view.findViewById(R.id.btnClose);
        headerText = (TextView) view.findViewById(R.id.txtHeader);
        audioTab = view.findViewById(R.id.tabAudio);
        textTab = view.findViewById(R.id.tabText);
        imageTab = view.findViewById(R.id.tabImage);
        tabsPanel = (ViewGroup) view.findViewById(R.id.pnlTabs);
        languageButtonPanel = view.findViewById(R.id.pnlBtnLanguage);
        languageValuePanel = (FrameLayout)view.findViewById(R.id.pnlLanguageValue);
        langHeaderText = (TextView)view.findViewById(R.id.txtLangHeader);

        closeButton.setOnClickListener(this);
        audioTab.setOnClickListener(this);
        textTab.setOnClickListener(this);
        imageTab.setOnClickListener(this);
        languageButtonPanel.setOnClickListener(this);

        tabStyler.applyLabels();
    }

    private void showLanguage(int position){
        languageValuePanel.removeAllViews();
        languageValuePanel.addView(languageAdapter().createViewAt(R.layout.control_icontext2, position));
        languageValuePanel.setTag(languageAdapter().getItemAt(position));
    }

    private LanguageItem selectedLanguage() {
        return (LanguageItem)languageValuePanel.getTag();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // This is where the chosen language is copied into the model; it needs showLanguage to
        // have set the panel tag.
        saveLanguage();
    }

    private void saveLanguage() {
        createState.setLanguage(selectedLanguage().getSubtitle());
    }

    private void refreshUi() {
        headerText.setText(headerTitle());
        langHeaderText.setText(languageLabel());
        // A language missing from the adapter gives -1, which falls back to position 0.
        int pos = languageAdapter().indexOfCode(createState.getLanguage());
        if (pos < 0)
            pos = 0;
        // The language row is set before the type is selected, so the panel tag exists when later
        // code reads it.
        showLanguage(pos);
        selectType(createState.getMediaType());
    }

    private String headerTitle() {
        switch (createState.getKind()) {
            case Exercise:
                return ProgramAccess.getString(R.string.post_an_exercise);
            case Question:
                return ProgramAccess.getString(R.string.post_a_question);
            default:
                return "";
        }
    }

    private String languageLabel() {
        switch (createState.getKind()) {
            case Exercise:
                return ProgramAccess.getString(R.string.teaching_language);
            case Question:
                return ProgramAccess.getString(R.string.learning_language);
            default:
                return "";
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == closeButton.getId()) {
            notifyClose();
        } else if (view.getId() == audioTab.getId()) {
            selectType(MediaType.Audio);
        } else if (view.getId() == textTab.getId()) {
            selectType(MediaType.Text);
        } else if (view.getId() == imageTab.getId()) {
            selectType(MediaType.Image);
        } else if (view.getId() == languageButtonPanel.getId()) {
            showLanguageDialog();
        }
    }

    private void showLanguageDialog() {
        // A second dialog is not opened while one is showing.
        if (languageDialog != null)
            return;
        Activity mainActivity = ProgramAccess.getProgramController().getCurrentActivity();
        // Nothing is shown if there is no current activity.
        if (mainActivity == null)
            return;

        languageDialogView = new DialogView(mainActivity);
        languageDialogView.setContent(languageListView());
        languageDialogView.addButton(1, ProgramAccess.getString(R.string.cancel), null);
        languageDialogView.setTitle(ProgramAccess.getString(R.string.choose_language));
        languageDialog = DialogHelper.showDialogView((Context) mainActivity, languageDialogView);
        // Dismissing releases the dialog view and clears both fields so the picker can be opened
        // again.
        languageDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                languageDialogView.release();
                languageDialogView = null;
                languageDialog = null;
            }
        });
    }

    private void notifyClose() {
        // A missing callbacks object means the close request is dropped; a host that is not a
        // ChooseTypeHost fails the cast.
        ChooseTypeHost host = (ChooseTypeHost) getCallbacks();
        if (host != null) {
            host.onCloseRequested();
        }
    }

    @Override
    public boolean onKey(int keyCode, KeyEvent event) {
        boolean processed = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (createState.getMediaType() != MediaType.Audio) {
                selectType(MediaType.Audio);
                processed = true;
            }
            if (!processed) {
                notifyClose();
                processed = true;
            }
        }
        return processed;
    }

    private void selectType(MediaType type) {
        // The model, the tab styles and the open tab change together on every call, including the
        // first call from refreshUi.
        createState.setMediaType(type);
        tabStyler.applyTypeStyles(type);
        // The tab is looked up by the enum's string form.
        openTab(type.toString());
    }

    /**
     * Contract the host must meet: sub-type list events, the base fragment callbacks, and a close
     * request.
     */
    public interface ChooseTypeHost extends SubtypeListItem.SubtypeListener, HPFragment.FragmentCallbacks {
        void onCloseRequested();
    }

    private class TabStyler {

        private void applyLabels() {
            setLabel(audioTab, ProgramAccess.getString(R.string.audio));
            setLabel(textTab, ProgramAccess.getString(R.string.text));
            setLabel(imageTab, ProgramAccess.getString(R.string.image));
        }

        private void setIcon(View view, int resImg) {
            ImageView txtIcon = (ImageView) view.findViewById(R.id.img);
            ImageLoaderHelper.setResourceImage(txtIcon, resImg);
        }

        private void setLabel(View view, String text) {
            TextView txtLbl = (TextView) view.findViewById(R.id.txt);
            txtLbl.setText(text);
        }

        /**
         * The Recolor transition starts on the tab panel first, so the following colour changes
         * animate over 200 ms. A type not listed leaves the tabs unchanged.
         */
        private void applyTypeStyles(MediaType type) {
            TransitionSet transition = new TransitionSet();
            transition.addTransition(new Recolor());
            transition.setDuration(200L);
            TransitionManager.beginDelayedTransition(tabsPanel, transition);
            switch(type) {
                case Audio:
                    setActiveTab(audioTab, R.drawable.ic_create_type_audio_active);
                    setInactiveTab(textTab, R.drawable.ic_create_type_text);
                    setInactiveTab(imageTab, R.drawable.ic_create_type_image);
                    break;
                case Text:
                    setInactiveTab(audioTab, R.drawable.ic_create_type_audio);
                    setActiveTab(textTab, R.drawable.ic_create_type_text_active);
                    setInactiveTab(imageTab, R.drawable.ic_create_type_image);
                    break;
                case Image:
                    setInactiveTab(audioTab, R.drawable.ic_create_type_audio);
                    setInactiveTab(textTab, R.drawable.ic_create_type_text);
                    setActiveTab(imageTab, R.drawable.ic_create_type_image_active);
                    break;
            }
        }

        /**
         * The active tab gets a white background and lrp_purple4 text; inactive tabs get an
         * lrp_purple5 background and lrp_purple1 text.
         */
        private void setActiveTab(View tabView, int resImg) {
            setIcon(tabView, resImg);
            tabView.setBackgroundColor(ProgramAccess.getColor(R.color.white));
            TextView txtName = (TextView)tabView.findViewById(R.id.txt);
            txtName.setTextColor(ProgramAccess.getColor(R.color.lrp_purple4));
        }

        private void setInactiveTab(View tabView, int resImg) {
            setIcon(tabView, resImg);
            tabView.setBackgroundColor(ProgramAccess.getColor(R.color.lrp_purple5));
            TextView txtName = (TextView)tabView.findViewById(R.id.txt);
            txtName.setTextColor(ProgramAccess.getColor(R.color.lrp_purple1));
        }
    }
}
