/*
 * Drives a collapsible horizontal strip of language choices that sets the language of a moment
 * search filter. The constructor wires the views and registers two item factories, then buildItems
 * fills the strip. It adds a leading "all" entry, the languages collectLanguages derives from the
 * user's role and profile, and a trailing action item. The header button and tint panel toggle the
 * strip through setExpanded, which also rotates an arrow. Picking a language collapses the strip,
 * writes the filter and notifies callbacks only when the value changes. Filter, profile and role
 * are read through LanguageFilterCallbacks on every use, so callbacks must answer from the
 * constructor onward.
 */
package com.zenvitor.language.android.controllers;

import android.support.v4.util.Pair;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.transitionseverywhere.Rotate;
import com.transitionseverywhere.TransitionManager;
import com.transitionseverywhere.TransitionSet;
import com.zenvitor.android.common.text.Positioned;
import com.zenvitor.language.android.R;
import com.zenvitor.language.android.adapters.MultiTypeRecyclerAdapter;
import com.zenvitor.language.android.chatitem.LabeledItem;
import com.zenvitor.language.android.chatitem.LanguageItem;
import com.zenvitor.language.android.chatitem.SettingsHolder;
import com.zenvitor.language.android.entities.profile.ProfileHelper;
import com.zenvitor.language.android.entities.profile.ProfileInfo;
import com.zenvitor.language.android.entities.profile.ProfileSession;
import com.zenvitor.language.android.help_classes.DividerItemDecoration2;
import com.zenvitor.language.android.help_classes.LanguageHelper;
import com.zenvitor.language.android.help_classes.LocaleRecord;
import com.zenvitor.language.android.help_classes.MomentSearchFilter;
import com.zenvitor.language.android.help_classes.ProgramAccess;
import com.zenvitor.language.android.help_classes.cache.DataRepository;
import com.zenvitor.language.android.servers.web.catalog.LanguageInfo;
import com.zenvitor.moment.UserRole;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class LanguageFilterController implements View.OnClickListener {
    private final View rootView;
    private final ImageView arrowImage;
    private TextView headerText;
    private View headerButton;
    private View tintPanel;
    private RecyclerView languagesList;
    private MultiTypeRecyclerAdapter adapter;
    private LanguageFilterCallbacks callbacks;
    /**
     * TYPE_NONE marks the copy of allItem appended by buildItems, the only case allListener acts
     * on.
     */
    private final int TYPE_NONE = -1;
    private final int TYPE_ALL = 1;
    private final int TYPE_LANGUAGE = 2;
    private final LabeledItem allItem = new LabeledItem(TYPE_ALL);
    private final SettingsHolder languageItem = new SettingsHolder(TYPE_LANGUAGE);
    /**
     * Collapses first, then compares the chosen short name with the filter: with filter "de",
     * choosing "de" changes nothing, while choosing "fr" sets "fr" and fires onFilterChanged.
     */
    private IconTextItemView.ItemClickListener languageListener = new IconTextItemView.ItemClickListener() {
        @Override
        public void onItemClick(SettingsHolder item) {
            setExpanded(false);
            MomentSearchFilter filter = getFilter();
            LanguageInfo pl = item.getSettings().getWebEntity();
            // An item without a web entity clears the language, firing onFilterChanged only if a
            // language was set before.
            if (pl == null) {
                if (!TextUtils.isEmpty(filter.getLanguage())) {
                    filter.setLanguage((String) null);
                    callbacks.onFilterChanged();
                }
            } else if (TextUtils.isEmpty(filter.getLanguage()) || !filter.getLanguage().equals(pl.getShortName())) {
                filter.setLanguage(pl.getShortName());
                callbacks.onFilterChanged();
            }
            // The header is refreshed on every pick, even an unchanged one, because
            // updateHeaderText may itself reset a language the strip no longer offers.
            updateHeaderText();
        }
    };

    private ImageValueItem.ValueClickListener allListener = new ImageValueItem.ValueClickListener() {
        @Override
        public void onValueClick(LabeledItem item) {
            setExpanded(false);
            switch (item.getType()) {
                case TYPE_NONE:
                    callbacks.onSelectionCleared();
                    break;
            }
        }
    };

    public interface LanguageFilterCallbacks {
        void onFilterChanged();
        void onSelectionCleared();
        ProfileSession getProfileSession();
        MomentSearchFilter getFilterSettings();
        UserRole getUserRole();
    }

    private MomentSearchFilter getFilter() {
        return callbacks.getFilterSettings();
    }

    private ProfileSession getProfile() {
        return callbacks.getProfileSession();
    }

    private UserRole getUserRole() {
        return callbacks.getUserRole();
    }

    public LanguageFilterController(View rootView, LanguageFilterCallbacks callbacks) {
        this.rootView = rootView;
        // callbacks is assigned before anything else because buildItems, called last, reads the
        // profile, role and filter through it and also needs every view and the adapter set up.
        this.callbacks = callbacks;
        headerButton = rootView.findViewById(R.id.btnHeader);
        headerText = (TextView) rootView.findViewById(R.id.txtHeader);
        arrowImage = (ImageView)rootView.findViewById(R.id.imgArrow);
        headerButton.setOnClickListener(this);
        tintPanel = rootView.findViewById(R.id.pnlFragmentTint);
        languagesList = (RecyclerView)rootView.findViewById(R.id.listLanguages);
        languagesList.setLayoutManager(new LinearLayoutManager(rootView.getContext(), LinearLayoutManager.HORIZONTAL, false));
        DividerItemDecoration2 dividerItemDecoration = new DividerItemDecoration2(rootView.getContext(), 0);
        dividerItemDecoration.setDivider(ProgramAccess.getDrawableById(R.drawable.divider_15dp));
        dividerItemDecoration.setDrawEdges(true);
        languagesList.addItemDecoration(dividerItemDecoration);
        adapter = new MultiTypeRecyclerAdapter(rootView.getContext()).setOrientation(LinearLayoutManager.HORIZONTAL);
        // Each factory is keyed by a prototype item, and buildItems adds only copies of these two
        // prototypes, so the strip holds just these two registered kinds.
        adapter.registerFactory(allItem, ImageValueItem.create(rootView.getContext(), R.layout.control_icontext4).setListener(allListener));
        adapter.registerFactory(languageItem, IconTextItemView.create(rootView.getContext(), R.layout.control_icontext3).setUseAlternate(true).setUppercase(true).setItemClickListener(languageListener));
        buildItems();
    }

    /**
     * Always notifies after rebuilding, because buildItems may have cleared the filter language
     * through updateHeaderText without telling callbacks.
     */
    public void refresh() {
        buildItems();
        callbacks.onFilterChanged();
    }

    public void buildItems() {
        ProfileSession profile = getProfile();
        DataRepository dr = profile.getDataRepository();
        String userLang = LanguageHelper.resolveLanguage(profile);
        List<Positioned> items = new ArrayList<Positioned>();
        // The leading entry is the "all" language item, labelled with the R.string.all text and
        // the all-languages flag and created for userLang.
        items.add(languageItem.copyWithSettings(
                LanguageItem.create(userLang).setLocaleCode(ProgramAccess.getStringById(R.string.all)).setFlagResource(R.drawable.ic_flag_all_medium)));
        Pair<Set<String>, List<LanguageInfo>> recentILang = collectLanguages(getUserRole(), dr);
        List<LanguageInfo> ili = recentILang.second;
        for (LanguageInfo pl : ili) {
            items.add(languageItem.copyWithSettings(LanguageItem.create(pl, false, userLang)));
        }
        // The trailing icon depends on how many languages were collected: 5 or more shows the edit
        // icon, fewer the add icon. For example, 3 languages give 5 items in all, ending with the
        // add icon.
        boolean hasMore = ili.size() >= 5;
        items.add(allItem.copyWith(TYPE_NONE, null, hasMore ? R.drawable.ic_switcher_edit : R.drawable.ic_switcher_add));
        // The adapter is reattached and its items replaced on every rebuild, so repeated calls do
        // not pile up entries.
        languagesList.setAdapter(adapter);
        adapter.clearItems();
        adapter.setItems(items);
        updateHeaderText();
    }

    private void updateHeaderText() {
        // Shows the filter's language name only when it is set, known to the repository and among
        // the role's collected locales. Otherwise it shows all_languages and clears the filter
        // language in place, without calling onFilterChanged.
        MomentSearchFilter searchModel = getFilter();
        String filterLang = searchModel.getLanguage();
        ProfileSession profile = getProfile();
        DataRepository dr = profile.getDataRepository();
        Pair<Set<String>, List<LanguageInfo>> recentILang = collectLanguages(getUserRole(), dr);
        LanguageInfo row = null;
        Set<String> langMap = recentILang.first;
        if (!TextUtils.isEmpty(filterLang)) {
            row = dr.findLanguage(filterLang);
            // A language the repository resolves but that is missing from the collected locale set
            // is handled the same as an unknown one.
            if (row != null && !langMap.contains(row.getShortName())) {
                row = null;
            } else if (row != null) {
                headerText.setText(row.getName());
            }
        }
        if (row == null) {
            headerText.setText(ProgramAccess.getStringById(R.string.all_languages));
            searchModel.setLanguage((String) null);
        }
    }

    /**
     * Teachers use their native languages, students a copy of their learning languages, and any
     * other role an empty list. After sortByPriority, locales are deduplicated in order and only
     * those the repository resolves go into the list, while the set keeps every distinct locale,
     * resolved or not.
     */
    private Pair<Set<String>, List<LanguageInfo>> collectLanguages(UserRole role, DataRepository repo) {
        ProfileSession profile = getProfile();
        ProfileInfo profileInfo = profile.getProfileInfo();
        List<LocaleRecord> recentLangs = new ArrayList<>();
        if (role == UserRole.TEACHER) {
            recentLangs = profileInfo.getLangsNative();
        } else if (role == UserRole.STUDENT) {
            recentLangs = new ArrayList<LocaleRecord>(profileInfo.getLangsLearn());
        }
        recentLangs = ProfileHelper.sortByPriority(recentLangs);
        List<LanguageInfo> ili = new ArrayList<LanguageInfo>();
        Set<String> langMap = new HashSet<>();
        for (LocaleRecord recentLang : recentLangs) {
            // Set.add returns false for a repeated locale, so each locale is looked up once and
            // listed at its first position after sorting.
            if (langMap.add(recentLang.getLocale())) {
                LanguageInfo row = repo.findLanguage(recentLang.getLocale());
                if (row != null) {
                    ili.add(row);
                }
            }
        }
        return new Pair<Set<String>, List<LanguageInfo>>(langMap, ili);
    }

    @Override public void onClick(View view) {
        // The tint panel has this listener only while expanded, so tapping it collapses the strip.
        if (view.getId() == headerButton.getId() || view.getId() == tintPanel.getId()) {
            setExpanded(languagesList.getVisibility() != View.VISIBLE);
        }
    }

    /**
     * Returns true only when visibility actually changes; asking for the current state does
     * nothing, which lets item clicks call setExpanded(false) unconditionally.
     */
    public boolean setExpanded(boolean expand) {
        boolean expanded = languagesList.getVisibility() == View.VISIBLE;
        if (expanded != expand) {
            if (expand) {
                languagesList.setVisibility(View.VISIBLE);
                tintPanel.setVisibility(View.VISIBLE);
                tintPanel.setBackgroundColor(ProgramAccess.getColorById(R.color.transparent_background));
                tintPanel.setOnClickListener(this);
                // 180 degrees flips the arrow while the strip is open; collapsing turns it back to
                // 0.
                rotateArrow(180);
            } else {
                languagesList.setVisibility(View.GONE);
                tintPanel.setVisibility(View.GONE);
                tintPanel.setOnClickListener(null);
                // setOnClickListener(null) leaves the view clickable, so clickable is reset
                // explicitly; setOnClickListener(this) turns it back on when expanding.
                tintPanel.setClickable(false);
                rotateArrow(0);
            }
            return true;
        }
        return false;
    }

    public boolean isExpanded() {
        return languagesList.getVisibility() == View.VISIBLE;
    }

    /**
     * Must run before the rotation changes, so that the Rotate transition captures the old angle
     * and animates to the new one over 200 ms; rootView must be a ViewGroup for the cast.
     */
    private void beginTransition() {
        TransitionSet transition = new TransitionSet();
        transition.addTransition(new Rotate());
        transition.setDuration(200L);
        TransitionManager.beginDelayedTransition((ViewGroup) rootView, transition);
    }

    private void rotateArrow(int degrees) {
        beginTransition();
        arrowImage.setRotation(degrees);
    }
}
