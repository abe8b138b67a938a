/*
 * Drives the screen where the user picks a media type (audio, text or image) and a language for a
 * new exercise or question. The shared ExerciseQuestion comes from the host activity's reload()
 * once the view exists. Both choices are written back into that model. Picking a type opens a
 * nested child-fragment tab and passes it a Bundle with the type and the content kind. Whenever a
 * tab opens or is restored, it receives the selected language and the tab strip is restyled. The
 * selected language lives only as the tag of the language value panel, so showLanguage must run
 * before anything reads it.
 */
package com.zenvitor.language.android.ui.grp_exercise_question;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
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
import com.zenvitor.language.android.ui.fragments.FragmentSwitcher;
import com.zenvitor.language.android.ui.fragments.FragmentTabsBase;
import com.zenvitor.language.android.ui.fragments.HPFragment;
import com.zenvitor.language.android.ui.grp_exercise_question.model.ExerciseQuestion;

import java.util.ArrayList;
import java.util.List;

/**
 * The fragment is its own click listener, so onClick tells the close button, the three type tabs
 * and the language panel apart by view id.
 */
public class FragmentEQChooseType extends HPFragment implements View.OnClickListener {

    /**
     * The inner styler reads the outer tab view fields, so its methods only work after bindViews
     * has filled them.
     */
    private FragmentEQChooseType.TabStyler tabStyler = new FragmentEQChooseType.TabStyler();

    private View closeButton;
    private TextView headerText;
    private View audioTab;
    private View textTab;
    private View imageTab;
    private ViewGroup tabsPanel;
    private View languageButtonPanel;
    /**
     * Shows the chosen language's row, and its tag holds the chosen LanguageItem that
     * selectedLanguage returns.
     */
    private FrameLayout languageValuePanel;
    private TextView langHeaderText;

    private ListView languageList;
    private AdapterLanguage languageAdapter;
    private DialogHolder languageDialog;
    private DialogView languageDialogView;
    /**
     * The model returned by the host activity's reload(); this fragment mutates its media type and
     * language in place.
     */
    private ExerciseQuestion createState;

    /**
     * Nested type tabs are built by the factory from createSubTypePager, which wraps the child
     * fragment manager.
     */
    @Override
    protected FragmentSwitcher createTabManager() {
        return createSubTypePager();
    }

    /**
     * Builds the list lazily from the profile and reuses it until it turns out empty. For an
     * exercise it uses the teaching languages and for a question the learning languages, both
     * sorted by ProfileHelper.sortByPriority. Each locale is looked up in the session's
     * DataRepository and skipped if it is not found. For example, with two profile locales of
     * which only one is in the repository, the adapter holds one item.
     */
    public AdapterLanguage languageAdapter() {
        // An empty adapter counts as not built, so a later call tries again once the profile or
        // repository has data.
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
            // If no profile locale resolved, the list falls back to the "en" language, so the
            // picker is not left empty when that entry exists.
            if (items.isEmpty()) {
                LanguageItem item = LanguageItem.create(cache.getLanguage("en"), false, profileTitle);
                // If the "en" lookup also yields no item, the adapter is built with an empty list.
                if (item != null)
                    items.add(item);
            }
            languageAdapter = new AdapterLanguage(getActivity(), cache, R.layout.control_icontext, items);
        }
        return languageAdapter;
    }

    private ListView languageListView() {
        // The ListView is created once and kept, so every later dialog shows the same list,
        // adapter and click listener.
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
                    // Languages are compared by subtitle, the same value stored as the model's
                    // language; picking the current language changes nothing.
                    if (!currentLang.getSubtitle().equals(selectLang.getSubtitle())) {
                        // showLanguage runs first so that the selectedLanguage() calls below
                        // return the newly picked item.
                        showLanguage(pos);
                        // The current nested tab is assumed to be a FragmentEQChooseSubType; it
                        // gets the new language at once, with true as the second argument.
                        FragmentEQChooseSubType currentTab = (FragmentEQChooseSubType)getCurrentTab();
                        currentTab.setSubType(selectedLanguage(), true);
                        createState.setLanguage( selectedLanguage().getSubtitle());
                    }
                    // The dialog closes after every pick, whether or not the language changed.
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
        // The cast requires the host to be ActivityEQCreateMain; the model is fetched anew each
        // time the view is created.
        createState = ((ActivityEQCreateMain)getActivity()).reload();
        bindViews(view);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Writing the language here keeps the model in step before state is saved. This needs the
        // panel tag, so showLanguage must already have run.
        saveLanguage();
    }

    @Override
    protected void restoreNestedFragments(Bundle savedInstanceState) {
        super.restoreNestedFragments(savedInstanceState);
        // The UI is refreshed here, after the base class restores nested fragments, and not in
        // onViewCreated.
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

        // Only the tab labels are set at bind time; icons and colours come from applyTypeStyles
        // when a tab opens.
        tabStyler.applyLabels();
    }

    private void showLanguage(int position){
        // The panel is cleared first so it never holds more than one language row.
        languageValuePanel.removeAllViews();
        languageValuePanel.addView(languageAdapter().createViewAt(R.layout.control_icontext2, position));
        // The tag is what selectedLanguage, saveLanguage and selectType read back.
        languageValuePanel.setTag(languageAdapter().getItemAt(position));
    }

    private LanguageItem selectedLanguage() {
        // Returns null until showLanguage has run at least once.
        return (LanguageItem)languageValuePanel.getTag();
    }

    private void saveLanguage() {
        createState.setLanguage(selectedLanguage().getSubtitle());
    }

    private void refreshUi() {
        headerText.setText(headerTitle());
        langHeaderText.setText(languageLabel());
        // A stored language that is not in the adapter gives a negative index and falls back to
        // the first entry. For example, a stored code missing from two items yields -1, so
        // position 0 is shown.
        int pos = languageAdapter().indexOfCode(createState.getLanguage());
        if (pos < 0)
            pos = 0;
        // This must precede selectType, which reads the language from the panel tag.
        showLanguage(pos);
        selectType(createState.getMediaType());
    }

    private String headerTitle() {
        // Kinds other than Exercise and Question give an empty header.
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
        // While a dialog is open, further clicks on the language panel are ignored.
        if (languageDialog != null)
            return;
        Activity mainActivity = ProgramAccess.getProgramController().getCurrentActivity();
        // With no current activity, no dialog is shown and the click has no effect.
        if (mainActivity == null)
            return;

        languageDialogView = new DialogView(mainActivity);
        languageDialogView.setContent(languageListView());
        languageDialogView.addButton(1, ProgramAccess.getString(R.string.cancel), null);
        languageDialogView.setTitle(ProgramAccess.getString(R.string.choose_language));
        languageDialog = DialogHelper.showDialogView((Context) mainActivity, languageDialogView);
        // The dismiss listener releases the view and clears both fields, so the next click can
        // open a new dialog.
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
        // The callbacks object must implement ChooseTypeHost; if there are no callbacks, the close
        // request is dropped.
        ChooseTypeHost host = (ChooseTypeHost) getCallbacks();
        if (host != null) {
            host.onCloseRequested();
        }
    }

    /**
     * Contract the host must meet: sub-type list events, the base fragment callbacks, and handling
     * a close request.
     */
    public interface ChooseTypeHost extends SubtypeListItem.SubtypeListener, HPFragment.FragmentCallbacks {
        void onCloseRequested();
    }

    private void selectType(MediaType type) {
        // Both the type and the currently shown language are stored in the model before the tab
        // opens.
        createState.setMediaType(type);
        createState.setLanguage(selectedLanguage().getSubtitle());
        Bundle bundle = new Bundle();
        bundle.putString("Type", type.toString());
        bundle.putString("State", createState.getKind().toString());
        String name = "";
        // default sits just above Audio, so any type not listed opens the audio tab.
        switch(type) {
            default:
            case Audio:
                name = "fragment_sub_type_audio";
                break;
            case Image:
                name = "fragment_sub_type_img";
                break;
            case Text:
                name = "fragment_sub_type_text";
                break;
        }
        // Tab styling is not done here; it happens in onTabOpened or onNestedTabRestored once the
        // tab exists.
        openTab(name, bundle);
    }

    protected ExerciseQuestionFragmentFactory createSubTypePager() {
        return new ExerciseQuestionFragmentFactory(getChildFragmentManager());
    }

    @Override
    protected void onTabOpened(FragmentTabsBase iTab) {
        super.onTabOpened(iTab);
        FragmentEQChooseSubType subType = (FragmentEQChooseSubType)iTab;
        // The tab is given the selected language and whether its view already exists.
        subType.setSubType(selectedLanguage(), iTab.getView() != null);
        // The styles follow the type stored in the model, which selectType sets before opening the
        // tab.
        tabStyler.applyTypeStyles(createState.getMediaType());
    }

    @Override
    protected void onNestedTabRestored(FragmentTabsBase iTab) {
        super.onNestedTabRestored(iTab);
        FragmentEQChooseSubType subType = (FragmentEQChooseSubType)iTab;
        // A restored tab gets the same language hand-off and restyle as a freshly opened one.
        subType.setSubType(selectedLanguage(), iTab.getView() != null);
        tabStyler.applyTypeStyles(createState.getMediaType());
    }

    /**
     * Sets the labels, icons and colours of the three type tabs held by the outer fragment.
     */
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

        private void applyTypeStyles(MediaType type) {
            // The Recolor transition is started on the tab panel before any colour changes, so the
            // next changes animate over 200 ms.
            TransitionSet transition = new TransitionSet();
            transition.addTransition(new Recolor());
            transition.setDuration(200L);
            TransitionManager.beginDelayedTransition(tabsPanel, transition);
            // A type not listed leaves every tab as it was.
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
         * An active tab gets a white background and lrp_purple4 text.
         */
        private void setActiveTab(View tabView, int resImg) {
            setIcon(tabView, resImg);
            tabView.setBackgroundColor(ProgramAccess.getColor(R.color.white));
            TextView txtName = (TextView)tabView.findViewById(R.id.txt);
            txtName.setTextColor(ProgramAccess.getColor(R.color.lrp_purple4));
        }

        /**
         * An inactive tab gets an lrp_purple5 background and lrp_purple1 text.
         */
        private void setInactiveTab(View tabView, int resImg) {
            setIcon(tabView, resImg);
            tabView.setBackgroundColor(ProgramAccess.getColor(R.color.lrp_purple5));
            TextView txtName = (TextView)tabView.findViewById(R.id.txt);
            txtName.setTextColor(ProgramAccess.getColor(R.color.lrp_purple1));
        }
    }
}
