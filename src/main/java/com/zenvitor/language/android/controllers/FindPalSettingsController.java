/*
 * Runs the user-search filter screen: it inflates one layout, wires every filter row (purpose,
 * spoken and learning languages, nationality, interests, current location, connected places, age,
 * trust score) to its own picker dialog, and converts between those controls and a
 * UserSearchFilter. Catalog data enters through setUsers, setCountries and setInterests, which
 * fill the row adapters. applyFilter pushes a saved filter into the controls, and buildFilter
 * reads them back out. Part of the row state lives in view tags (purpose bitmask, age pair) rather
 * than fields. The dialogOpen, dialogView and dialogHolder fields are shared by all dialogs so
 * that only one is shown at a time. applyFilter only selects inside adapters that already hold
 * items, so reapplySavedFilter must be called again after catalog data arrives.
 */
package com.zenvitor.language.android.controllers;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvitor.android.common.help_classes.animation.AnimationHelper;
import com.zenvitor.android.common.servers.language.Features;
import com.zenvitor.android.common.ui.controls.ControlSearchCompleteTextView;
import com.zenvitor.android.common.ui.dialogs.DialogHelper;
import com.zenvitor.android.common.ui.dialogs.DialogHolder;
import com.zenvitor.android.common.ui.dialogs.DialogView;
import com.zenvitor.language.android.R;
import com.zenvitor.language.android.adapters.AdapterCountries;
import com.zenvitor.language.android.adapters.AdapterCountryMultiSelect;
import com.zenvitor.language.android.adapters.AdapterLanguagesMultiSelect;
import com.zenvitor.language.android.adapters.multiselect.AdapterMultiSelect;
import com.zenvitor.language.android.chatitem.CountryFlagItem;
import com.zenvitor.language.android.chatitem.LanguageItem;
import com.zenvitor.language.android.chatitem.LetterSectionItem;
import com.zenvitor.language.android.chatitem.SearchSuggestions;
import com.zenvitor.language.android.core.ServiceBase;
import com.zenvitor.language.android.entities.ChatEnums;
import com.zenvitor.language.android.entities.profile.HasCounter;
import com.zenvitor.language.android.entities.profile.ProfileContext;
import com.zenvitor.language.android.entities.profile.ProfileHelper;
import com.zenvitor.language.android.entities.profile.ProfileSession;
import com.zenvitor.language.android.help_classes.FeatureFlags;
import com.zenvitor.language.android.help_classes.ImageLoaderHelper;
import com.zenvitor.language.android.help_classes.LanguageHelper;
import com.zenvitor.language.android.help_classes.ProgramAccess;
import com.zenvitor.language.android.help_classes.PurposeHelper;
import com.zenvitor.language.android.help_classes.UserSearchFilter;
import com.zenvitor.language.android.help_classes.VersionInfoHandler;
import com.zenvitor.language.android.help_classes.cache.DataRepository;
import com.zenvitor.language.android.servers.ServerRegistry;
import com.zenvitor.language.android.servers.web.catalog.CountryInfo;
import com.zenvitor.language.android.servers.web.catalog.LanguageInfo;
import com.zenvitor.language.android.servers.web.catalog.LanguageTranslation;
import com.zenvitor.language.android.ui.custom.ControlSpinner;
import com.zenvitor.language.android.ui.custom.SectionalListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

/**
 * Extends ServiceBase to reach the profile session and its data repository. It implements
 * TextWatcher only to keep the search box's clear button in sync, and OnClickListener only for
 * that clear button.
 */
public class FindPalSettingsController extends ServiceBase implements TextWatcher, View.OnClickListener {
    /**
     * Tells the multi-select OK handler whether to redraw the chosen row with language flags or
     * with country flags.
     */
    private enum SelectionType{
        Country,
        Language
    }
    /**
     * Picks which rounded-corner background set a gender button gets: left, middle or right
     * segment.
     */
    private enum ButtonPosition{
        LEFT,
        RIGHT,
        CENTER
    }
    /**
     * The two panels handled by FilterPanelSwitcher. Inside this class it hides the separate
     * controllers.FilterPanel class, which is why showPurposeDialog uses the fully qualified name.
     */
    private enum FilterPanel {
        Common,
        Advanced
    }
    private final View rootView;
    private final Context context;
    /**
     * Built in initViews. refreshFilterToggles forwards to it.
     */
    private FilterPanelSwitcher filterToggle;
    /**
     * Created at field initialisation so that initViews can register the three gender buttons on
     * it right away.
     */
    private GenderSelector genderSelector = new GenderSelector();
    private AdapterLanguagesMultiSelect fluentLanguageAdapter;
    private AdapterLanguagesMultiSelect learningLanguageAdapter;
    private AdapterCountryMultiSelect nationalityAdapter;
    private AdapterInterestsSectional interestsAdapter;
    private AdapterCountryMultiSelect currentLocationAdapter;
    private AdapterCountries connectedPlacesAdapter;
    private ControlSpinner connectedPlacesSpinner;
    /**
     * Keyed by row id. resetFilters looks the connected-places spinner up here instead of using
     * the field.
     */
    private Map<Integer, View> connectedSpinners = new HashMap<Integer, View>();
    /**
     * The tag of this view holds the current age Pair (from, to), where -1 on either end means
     * unbounded. buildFilter and showAgeDialog read the tag, never the displayed text.
     */
    private TextView ageGroupValueView;
    private ControlSearchCompleteTextView searchText;
    private View clearButton;
    /**
     * Suggestion source for the search box. It must exist before initViews, which installs its
     * adapter.
     */
    private SearchSuggestions filterProfile;
    /**
     * Last filter passed to applyFilter, kept so that reapplySavedFilter can replay it once
     * adapters have data.
     */
    private UserSearchFilter savedFilter;

    private View fluentLanguageView;
    private View learningLanguageView;
    private View nationalityView;
    private View interestsView;
    private View currentLocationView;
    private CompoundButton hideLowTrustCheckBox;
    private NumberRangePicker ageRangeControl;
    /**
     * Its tag holds the purpose bitmask written by setPurposeIcons, and showPurposeDialog reads
     * that tag.
     */
    private View purposeView;
    /**
     * Only one interest can be chosen. buildFilter sends at most this one code, and null means no
     * interest filter.
     */
    private LanguageTranslation selectedInterest;
    /**
     * Holds only the spoken entries from the last setUsers call. buildFilter reads the language
     * adapters only while this is non-null.
     */
    private List<LanguageInfo> matchedUsers;
    /**
     * Copy of the last setCountries list. buildFilter reads the country adapters only while this
     * is non-null.
     */
    private List<CountryInfo> selectedCountries;
    private List<LanguageTranslation> selectedInterests;
    /**
     * Set when any dialog opens and cleared by that dialog's dismiss listener. Every show method
     * checks it, so a second tap cannot stack dialogs.
     */
    private boolean dialogOpen;
    private DialogView dialogView;
    private DialogHolder dialogHolder;
    /**
     * Interface locale taken from the profile, used to localise language names in the adapters and
     * flag rows.
     */
    private String userLocale;

    /**
     * Order matters here: filterProfile must be created before initViews, which installs its
     * adapter on the search box. Suggestions are only requested after all views are wired.
     */
    public FindPalSettingsController(Context context, ProfileSession profile) {
        super(profile);
        this.context = context;
        // Inflated with no parent, so the owner must attach getRootView() somewhere itself.
        this.rootView = LayoutInflater.from(this.context).inflate(R.layout.controller_findpalsettings, null);
        // Init controller
        filterProfile = new SearchSuggestions(0, profile);
        initViews();
        initSearch();
    }

    /**
     * Created lazily and then reused by every age dialog. showAgeDialog seeds it from the row's
     * tag each time, so earlier dialog edits do not leak into later ones.
     */
    private NumberRangePicker getAgeRangeControl(){
        if(ageRangeControl == null)
            ageRangeControl = new NumberRangePicker(LayoutInflater.from(context).inflate(R.layout.control_range, null), 18, 70, true);
        return ageRangeControl;
    }

    public String getUserLocale(){
        return userLocale;
    }

    private void initViews(){
        // Resolved first because every adapter built below is constructed with this locale.
        userLocale = LanguageHelper.getInterfaceLocale((ProfileContext) getProfile());

        // The argument order is common panel, advanced panel, then the toggle shown on each: the
        // "hide advanced" toggle sits with the common panel and the "show advanced" toggle with
        // the advanced one.
        filterToggle = new FilterPanelSwitcher(rootView.findViewById(R.id.pnlFiltersCommon), rootView.findViewById(R.id.pnlFiltersAdvanced),
                rootView.findViewById(R.id.btnShowCommonFilters), rootView.findViewById(R.id.btnShowAdvancedFilters));

        // Each registration tags the button with its gender and links it to a segment position for
        // styling.
        genderSelector.registerButton(ButtonPosition.LEFT, ChatEnums.Gender.NONE, (TextView)rootView.findViewById(R.id.btnGenderAll));
        genderSelector.registerButton(ButtonPosition.CENTER, ChatEnums.Gender.MALE, (TextView)rootView.findViewById(R.id.btnGenderMale));
        genderSelector.registerButton(ButtonPosition.RIGHT, ChatEnums.Gender.FEMALE, (TextView)rootView.findViewById(R.id.btnGenderFemale));
        // Styles the "all" button as chosen; this is also the state that resetFilters restores.
        genderSelector.select(ChatEnums.Gender.NONE);

        searchText = (ControlSearchCompleteTextView)rootView.findViewById(R.id.txtSearch);
        searchText.addTextChangedListener(this);
        // The Done action hides the soft keyboard and consumes the event. Any other action returns
        // false so the default handling still runs.
        searchText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    InputMethodManager imm = (InputMethodManager)context.getSystemService(
                            Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(searchText.getWindowToken(), 0);
                    return true;
                } else {
                    return false;
                }
            }
        });
        searchText.setAdapter(filterProfile.getAdapter(searchText.getContext()));
        clearButton = rootView.findViewById(R.id.imgCancel);
        clearButton.setOnClickListener(this);
        // Called after the listener is attached. With the box still empty this hides the clear
        // button at start-up.
        updateClearButton();

        //--------------------------
        //STATUS:
        //--------------------------
        final String purposeLabel = labelForId(R.id.purpose);
        purposeView = rootView.findViewById(R.id.purpose);
        purposeView.setVisibility(View.GONE);
        Integer iconId = iconForId(R.id.purpose);
        if (iconId != null){
            ImageLoaderHelper.setResourceImage((ImageView)purposeView.findViewById(R.id.img), iconId);
        }
        ((TextView) purposeView.findViewById(R.id.txt)).setText(purposeLabel);
        purposeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPurposeDialog();
            }
        });
        // Seeds the row's tag with 0. Without it, the Integer cast in showPurposeDialog would read
        // a null tag.
        setPurposeIcons(purposeView, 0);

        //--------------------------
        //SPOKEN LANGUAGE:
        //--------------------------
        final String fluentLanguageLabel = labelForId(R.id.fluentLanguage);
        fluentLanguageView = rootView.findViewById(R.id.fluentLanguage);
        iconId = iconForId(R.id.fluentLanguage);
        if (iconId != null){
            ImageLoaderHelper.setResourceImage((ImageView)fluentLanguageView.findViewById(R.id.img), iconId);
        }
        ((TextView) fluentLanguageView.findViewById(R.id.txt)).setText(fluentLanguageLabel);
        fluentLanguageAdapter = new AdapterLanguagesMultiSelect(context, userLocale, 3);
        fluentLanguageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMultiSelectDialog(SelectionType.Language, fluentLanguageView, fluentLanguageAdapter, fluentLanguageLabel);
            }
        });
        // A null list takes the placeholder branch, so the row shows its default text until
        // something is chosen.
        setLanguageFlags(fluentLanguageView, null);

        //--------------------------
        //LEARNING LANGUAGE:
        //--------------------------
        final String learningLanguageLabel = labelForId(R.id.learningLanguage);
        learningLanguageView = rootView.findViewById(R.id.learningLanguage);
        iconId = iconForId(R.id.learningLanguage);
        if (iconId != null){
            ImageLoaderHelper.setResourceImage((ImageView)learningLanguageView.findViewById(R.id.img), iconId);
        }
        ((TextView) learningLanguageView.findViewById(R.id.txt)).setText(learningLanguageLabel);
        learningLanguageAdapter = new AdapterLanguagesMultiSelect(context, getUserLocale(), 3);
        learningLanguageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMultiSelectDialog(SelectionType.Language, learningLanguageView, learningLanguageAdapter, learningLanguageLabel);
            }
        });
        setLanguageFlags(learningLanguageView, null);

        //--------------------------
        //NATIONALITY:
        //--------------------------
        final String nationalityLabel = labelForId(R.id.nationality);
        nationalityView = rootView.findViewById(R.id.nationality);
        iconId = iconForId(R.id.nationality);
        if (iconId != null){
            ImageLoaderHelper.setResourceImage((ImageView)nationalityView.findViewById(R.id.img), iconId);
        }
        ((TextView) nationalityView.findViewById(R.id.txt)).setText(nationalityLabel);
        nationalityAdapter = new AdapterCountryMultiSelect(context, getUserLocale(), 3);
        nationalityView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMultiSelectDialog(SelectionType.Country, nationalityView, nationalityAdapter, nationalityLabel);
            }
        });
        setCountryFlags(nationalityView, null);

        //--------------------------
        //INTERESTS:
        //--------------------------
        final String interestsLabel = labelForId(R.id.interests);
        interestsView = rootView.findViewById(R.id.interests);
        iconId = iconForId(R.id.interests);
        if (iconId != null){
            ImageLoaderHelper.setResourceImage((ImageView)interestsView.findViewById(R.id.img), iconId);
        }
        ((TextView) interestsView.findViewById(R.id.txt)).setText(interestsLabel);
        // The interests adapter reads interest data from the profile's repository, the same one
        // that gates the interests row elsewhere.
        interestsAdapter = new AdapterInterestsSectional(getProfile().getDataRepository(), context);
        interestsView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showInterestsDialog(interestsView, interestsAdapter, interestsLabel);
            }
        });
        // An empty list shows the placeholder text instead of interest chips.
        setInterestValues(interestsView, new ArrayList<LetterSectionItem>());

        //--------------------------
        //CURRENT LOCATION:
        //--------------------------
        final String currentLocationLabel = labelForId(R.id.currentLocation);
        currentLocationView = rootView.findViewById(R.id.currentLocation);
        iconId = iconForId(R.id.currentLocation);
        if (iconId != null){
            ImageLoaderHelper.setResourceImage((ImageView)currentLocationView.findViewById(R.id.img), iconId);
        }
        ((TextView) currentLocationView.findViewById(R.id.txt)).setText(currentLocationLabel);
        currentLocationAdapter = new AdapterCountryMultiSelect(context, getUserLocale(), 3);
        currentLocationView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMultiSelectDialog(SelectionType.Country, currentLocationView, currentLocationAdapter, currentLocationLabel);
            }
        });
        setCountryFlags(currentLocationView, null);

        //--------------------------
        //Connected Places:
        //--------------------------
        View connectedPlacesView = rootView.findViewById(R.id.connectedPlaces);
        iconId = iconForId(connectedPlacesView.getId());
        if (iconId != null){
            ImageLoaderHelper.setResourceImage((ImageView)connectedPlacesView.findViewById(R.id.img), iconId);
        }
        final String connectedPlacesLabel = labelForId(connectedPlacesView.getId());
        ((TextView) connectedPlacesView.findViewById(R.id.txt)).setText(connectedPlacesLabel);

        connectedPlacesSpinner = (ControlSpinner)connectedPlacesView.findViewById(R.id.spnr);
        // The connected-places spinner gets its own country adapter, filled by setCountries
        // together with the two multi-select country adapters.
        connectedPlacesAdapter = new AdapterCountries(context, getProfile().getDataRepository(), R.layout.control_icontext, false);
        connectedPlacesSpinner.setAdapter(connectedPlacesAdapter);
        connectedPlacesSpinner.setHeader(connectedPlacesLabel);
        // Starts on the first entry. setCountries and resetFilters return to it as well.
        connectedPlacesSpinner.setSelection(0);

        // The whole row is clickable, and a tap is forwarded to the spinner so it opens its own
        // dropdown.
        connectedPlacesView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                connectedPlacesSpinner.performClick();
            }
        });
        connectedSpinners.put(R.id.connectedPlaces, connectedPlacesSpinner);

        //--------------------------
        //AGE GROUP
        //--------------------------
        View ageGoupView = rootView.findViewById(R.id.ageGroup);
        iconId = iconForId(ageGoupView.getId());
        if (iconId != null){
            ImageLoaderHelper.setResourceImage((ImageView)ageGoupView.findViewById(R.id.img), iconId);
        }
        final String ageGoupLabel = labelForId(ageGoupView.getId());
        ((TextView) ageGoupView.findViewById(R.id.txt)).setText(ageGoupLabel);

        ageGroupValueView = (TextView)ageGoupView.findViewById(R.id.txtValue);
        ageGroupValueView.setText(ProgramAccess.getString(R.string.any));
        // (-1, -1) is the "any age" state. showAgeValue and buildFilter both rely on the tag
        // always holding a Pair.
        ageGroupValueView.setTag(new Pair<Integer, Integer>(-1, -1));
        ageGoupView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showAgeDialog();
            }
        });

        //--------------------------
        //Hide low trust score users
        //--------------------------
        View lowTrustView = rootView.findViewById(R.id.hideLowTrustScore);
        iconId = iconForId(lowTrustView.getId());
        if (iconId != null){
            ImageLoaderHelper.setResourceImage((ImageView)lowTrustView.findViewById(R.id.img), iconId);
        }
        final String lowTrustLabel = labelForId(lowTrustView.getId());
        ((TextView) lowTrustView.findViewById(R.id.txt)).setText(lowTrustLabel);
        hideLowTrustCheckBox = (CompoundButton)lowTrustView.findViewById(R.id.chkButton);

        //Init filter values
        setUsers(matchedUsers == null ? new ArrayList<LanguageInfo>() : matchedUsers);
        setCountries(selectedCountries == null ? new ArrayList<CountryInfo>() : selectedCountries);
        setInterests(selectedInterests == null ? new ArrayList<LanguageTranslation>() : selectedInterests);

        // Also null during construction. The check only matters if initViews ever runs after a
        // filter was applied.
        if(savedFilter != null)
            applyFilter(savedFilter);

        // Switches the interests row between its label and a progress indicator depending on
        // whether the repository has loaded.
        updateInterestsVisibility();
    }

    /**
     * Public entry that drops back to the common panel without animation and recomputes whether
     * the panel toggles may be shown.
     */
    public void refreshFilterToggles(){
        filterToggle.refresh();
    }

    /**
     * Quietly does nothing when another dialog is open or there is no current activity. OK with a
     * result of -1 shows a toast and keeps the dialog open. Any other result redraws the row,
     * which also rewrites its tag, and then dismisses. The dismiss listener releases the view and
     * clears the shared dialog state so the next dialog can open.
     */
    private void showPurposeDialog() {
        final Activity activity = ProgramAccess.getActivityTracker().getCurrentActivity();
        if(dialogOpen || activity == null)
            return;

        dialogOpen = true;
        dialogView = new DialogView(activity);

        // The purpose picker is the controllers FilterPanel (this class's own FilterPanel enum hides
        // the simple name).
        final com.zenvitor.language.android.controllers.FilterPanel panel = new com.zenvitor.language.android.controllers.FilterPanel(activity);
        // The tag is always an Integer at this point, because initViews, applyFilter and
        // resetFilters each call setPurposeIcons before a tap can reach here.
        panel.selectFilter((Integer)purposeView.getTag());
        dialogView.setContentView(panel.getView());
        dialogView.addButton(5, ProgramAccess.getString(R.string.cancel), new View.OnClickListener() {
            public void onClick(View v) {
                if(dialogHolder != null)
                    dialogHolder.dismiss();
            }
        });
        dialogView.addButton(3, ProgramAccess.getString(R.string.ok), new View.OnClickListener() {
            public void onClick(View v) {
                int purpose = panel.getSelectedFilters();
                if(purpose == -1){
                    Toast.makeText(activity, ProgramAccess.getString(R.string.choose_some_value_before_exit), Toast.LENGTH_SHORT).show();
                }else{
                    setPurposeIcons(purposeView, purpose);
                    if(dialogHolder != null)
                        dialogHolder.dismiss();
                }
            }
        });
        dialogView.setTitle(ProgramAccess.getString(R.string.choose_purpose));
        // dialogHolder is assigned before any button can fire, so the handlers above always find
        // it.
        dialogHolder = DialogHelper.show((Context) activity, dialogView);
        dialogHolder.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if(dialogView != null)
                    dialogView.release();
                dialogView = null;
                dialogHolder = null;
                dialogOpen = false;
            }
        });
    }

    /**
     * Returns the profile's data repository. Its loaded state decides whether interests can be
     * picked and whether they go into the filter.
     */
    private DataRepository getSearchLocation() {
        return getProfile().getDataRepository();
    }

    /**
     * Shows the progress view while the repository is still loading and the text once it is
     * loaded. It only changes visibility and is not called again by this class after initViews.
     */
    private void updateInterestsVisibility(){
        if(interestsView == null)
            return;

        if (getSearchLocation().isLoaded()){
            interestsView.findViewById(R.id.txt).setVisibility(View.VISIBLE);
            interestsView.findViewById(R.id.progress).setVisibility(View.GONE);
        }else{
            interestsView.findViewById(R.id.progress).setVisibility(View.VISIBLE);
            interestsView.findViewById(R.id.txt).setVisibility(View.GONE);
        }
    }

    /**
     * Storing a null filter clears savedFilter, so a later reapplySavedFilter does nothing. An
     * empty search text or a null gender leaves the current control value unchanged instead of
     * clearing it. Each list field is applied only when its adapter already has items, so
     * selections applied before the catalog loads are skipped until reapplySavedFilter runs again.
     */
    public void applyFilter(UserSearchFilter filter){
        savedFilter = filter;
        if(savedFilter == null)
            return;

        if(!TextUtils.isEmpty(filter.getSearchText()))
            searchText.setText(filter.getSearchText());

        if(filter.getGender() != null)
            genderSelector.select(filter.getGender());

        if(!TextUtils.isEmpty(filter.getConnectedPlace())){
            // Looks up the spinner position of the stored place. When the place is not in the
            // current list (-1), the spinner is left where it is.
            int location = connectedPlacesAdapter.indexOfCountry(filter.getConnectedPlace());
            if(location != -1)
                connectedPlacesSpinner.setSelection(location);
        }

        if(nationalityAdapter.getCount() > 0){
            // The stored codes replace the adapter's selection as a set, so duplicate codes
            // collapse into one. The row is then redrawn from what the adapter actually matched.
            nationalityAdapter.setSelectedIds(new HashSet<String>(Arrays.asList(filter.getNationalities())));
            setCountryFlags(nationalityView, nationalityAdapter.getSelectedItems());
        }

        // Resolves the interest codes separately because only one interest can be selected.
        updateInterestValue(filter);

        if(currentLocationAdapter.getCount() > 0){
            currentLocationAdapter.setSelectedIds(new HashSet<String>(Arrays.asList(filter.getCurrentLocations())));
            setCountryFlags(currentLocationView, currentLocationAdapter.getSelectedItems());
        }

        if(fluentLanguageAdapter.getCount() > 0){
            fluentLanguageAdapter.setSelectedIds(new HashSet<String>(Arrays.asList(filter.getFluentLanguages())));
            setLanguageFlags(fluentLanguageView, fluentLanguageAdapter.getSelectedItems());
        }
        if(learningLanguageAdapter.getCount() > 0){
            learningLanguageAdapter.setSelectedIds(new HashSet<String>(Arrays.asList(filter.getLearningLanguages())));
            setLanguageFlags(learningLanguageView, learningLanguageAdapter.getSelectedItems());
        }
        // Unlike the lists, purpose and age are applied even when no catalog data has loaded.
        setPurposeIcons(purposeView, filter.getPurpose());
        showAgeValue(new Pair<Integer, Integer>(filter.getAgeFrom(), filter.getAgeTo()));

        // Brings the clear button in line with whatever text the box now holds.
        updateClearButton();
        // The checkbox is checked when the filter's trust score reaches the provider's level.
        // buildFilter writes back either that level or 0, so the round trip keeps the checkbox
        // state whenever the level is above 0.
        hideLowTrustCheckBox.setChecked(filter.getTrustScore() >= ServerRegistry.getProvider().getBeLevel());
    }

    /**
     * Takes the first code in the filter that resolves in the repository to an interest that is
     * not disabled. Example: for codes [a, b, c], where a is unknown, b is disabled and c is
     * enabled, c is chosen. When none qualify, the row shows its placeholder. When the interests
     * adapter is empty, nothing runs and selectedInterest keeps its earlier value.
     */
    private void updateInterestValue(UserSearchFilter filter){
        if(filter == null || interestsView == null)
            return;
        
        if(interestsAdapter.getCount() > 0){
            String[] interests = filter.getInterests();
            // Reset before the search so a leftover choice cannot survive a filter whose interests
            // all fail.
            selectedInterest = null;
            for (String it : Arrays.asList(interests)) {
                selectedInterest = getSearchLocation().findInterest(it);
                if(selectedInterest == null)
                   continue;

                if(!selectedInterest.getSettings().isDisabled())
                    break;

                // Clears a disabled match. If the last code is disabled, the loop then ends with
                // null instead of that interest.
                selectedInterest = null;
            }
            
            if(selectedInterest != null)
                setInterestValue(interestsView, new LetterSectionItem(getProfile().getDataRepository(), selectedInterest));
            else
                setInterestValues(interestsView, new ArrayList<LetterSectionItem>());
        }
    }

    /**
     * The tag is written first so buildFilter sees the new range even if no text branch matches.
     * Examples: (-1, -1) shows the "any" string, (25, 25) shows "25", (18, 30) shows "18 - 30",
     * (18, -1) shows "> 18" and (-1, 40) shows "< 40".
     */
    private void showAgeValue(Pair<Integer, Integer> age) {
        ageGroupValueView.setTag(age);
        if(age.first < 0 && age.second < 0){
            ageGroupValueView.setText(ProgramAccess.getString(R.string.any));
        }else if(age.first >= 0 && age.second >= 0){
            if (age.first == age.second){
                ageGroupValueView.setText(String.valueOf(age.first));
            }else{
                String value = String.format("%s - %s", String.valueOf(age.first), String.valueOf(age.second));
                ageGroupValueView.setText(value);
            }
        }else if(age.first >= 0)
            ageGroupValueView.setText(String.format("> %s", String.valueOf(age.first)));
        else if(age.second >= 0)
            ageGroupValueView.setText(String.format("< %s", String.valueOf(age.second)));
    }

    /**
     * Meant to be called after catalog data arrives, so that list selections skipped earlier by
     * applyFilter get applied.
     */
    public void reapplySavedFilter(){
        if(savedFilter != null)
            applyFilter(savedFilter);
    }

    /**
     * A null list is ignored. Only spoken languages are kept: all of them go to the fluent
     * adapter, and those that are also learnable go to the learning adapter. Example: A (spoken
     * and learnable), B (spoken only) and C (learnable only) give fluent [A, B], learning [A] and
     * matchedUsers [A, B]; C is dropped entirely.
     */
    public void setUsers(List<LanguageInfo> users){
        if(users != null) {
            matchedUsers = new ArrayList<>();
            final List<LanguageItem> fluentLanguageItems = new ArrayList<LanguageItem>();
            final List<LanguageItem> learningLanguageItems = new ArrayList<LanguageItem>();
            // Shadows the field with the same value, only to avoid repeated getter calls inside
            // the loop.
            final String userLocale = getUserLocale();
            for(LanguageInfo lang : users) {
                Features features = lang.getFeatures();
                if(features.isSpoken()) {
                    matchedUsers.add(lang);
                    fluentLanguageItems.add(LanguageItem.create(lang, true, userLocale));
                    if(features.isLearnable())
                        learningLanguageItems.add(LanguageItem.create(lang, true, userLocale));
                }
            }

            if(fluentLanguageAdapter != null)
                fluentLanguageAdapter.setItems(fluentLanguageItems);
            if(learningLanguageAdapter != null)
                learningLanguageAdapter.setItems(learningLanguageItems);
        }
    }

    /**
     * Null entries in the list are skipped. The same item list goes to all three country adapters,
     * so nationality, current location and connected places always offer identical countries. The
     * spinner returns to its first entry on every call, dropping any connected-place choice until
     * applyFilter restores it.
     */
    public void setCountries(List<CountryInfo> countries){
        if(countries != null) {
            selectedCountries = new ArrayList<>(countries);
            List<CountryFlagItem> countryFlagItems = new ArrayList<>();
            for (CountryInfo lrpCountry : selectedCountries) {
                if (lrpCountry == null)
                    continue;
                CountryFlagItem vsItem = CountryFlagItem.create(lrpCountry);
                countryFlagItems.add(vsItem);
            }

            if (nationalityAdapter != null)
                nationalityAdapter.setItems(countryFlagItems);
            if (currentLocationAdapter != null)
                currentLocationAdapter.setItems(countryFlagItems);
            if(connectedPlacesAdapter != null){
                connectedPlacesAdapter.setItems(countryFlagItems);
                connectedPlacesSpinner.setSelection(0);
            }
        }
    }

    /**
     * Keeps the full list, but the adapter, and so the picker dialog, only receives interests that
     * are not disabled.
     */
    public void setInterests(List<LanguageTranslation> interests){
        if(interests != null) {
            selectedInterests = new ArrayList<>(interests);
            List<LetterSectionItem> interestItems = new ArrayList<>();
            for (LanguageTranslation interest : selectedInterests) {
                // Disabled interests remain in selectedInterests but are never offered in
                // the adapter.
                if (interest.getSettings().isDisabled())
                    continue;

                interestItems.add(new LetterSectionItem(getProfile().getDataRepository(), interest));
            }

            if (interestsAdapter != null)
                interestsAdapter.setItems(interestItems);
        }
    }

    /**
     * Returns null for any id not listed here, and each caller then leaves the row's image
     * untouched. Connected places reuses the current-location icon.
     */
    private Integer iconForId(int id){
    	switch (id) {
        case R.id.purpose:
            return R.drawable.ic_filter_purpose;

    	case R.id.fluentLanguage:
            return R.drawable.ic_filter_fluent_language;
            
    	case R.id.learningLanguage:
    		return R.drawable.ic_filter_learning_language;

    	case R.id.interests:
            return R.drawable.ic_filter_interests;

    	case R.id.currentLocation:
    		return R.drawable.ic_filter_current_location;

    	case R.id.ageGroup:
    		return R.drawable.ic_filter_age_group;

    	case R.id.connectedPlaces:
    		return R.drawable.ic_filter_current_location;

    	case R.id.hideLowTrustScore:
    		return R.drawable.ic_filter_trust;
            
    	case R.id.nationality:
    		return R.drawable.ic_filter_nationality;

    	}

    	return null;
    }

    /**
     * Appends a colon to each localised label. An unknown id gives an empty label.
     */
    private String labelForId(int id){
    	switch (id) {
        case R.id.purpose:
            return ProgramAccess.getString(R.string.status) + ":";
            
    	case R.id.fluentLanguage:
    		return ProgramAccess.getString(R.string.spoken_language) + ":";

    	case R.id.learningLanguage:
    		return ProgramAccess.getString(R.string.learning_language) + ":";

    	case R.id.interests:
    		return ProgramAccess.getString(R.string.interests) + ":";

    	case R.id.currentLocation:
    		return ProgramAccess.getString(R.string.current_location) + ":";

    	case R.id.ageGroup:
    		return ProgramAccess.getString(R.string.age_group) + ":";

    	case R.id.connectedPlaces:
    		return ProgramAccess.getString(R.string.connected_places) + ":";

    	case R.id.hideLowTrustScore:
    		return ProgramAccess.getString(R.string.hide_low_trust_score_users) + ":";
            
    	case R.id.nationality:
    		return ProgramAccess.getString(R.string.nationality) + ":";
    	}

    	return "";
    }

    /**
     * Returns every control to its default. Each adapter is cleared and then saveSelection commits
     * the empty state, the same commit the multi-select OK button performs. Unlike a fresh screen,
     * the trust checkbox ends up checked, so buildFilter then sends the provider level.
     */
    public void resetFilters(){
        genderSelector.select(ChatEnums.Gender.NONE);
        searchText.setText("");
    	ageGroupValueView.setText(ProgramAccess.getString(R.string.any));
    	ageGroupValueView.setTag(new Pair<Integer, Integer>(-1, -1));
        selectedInterest = null;
        // With a null list, setLanguageFlags only empties the value panel and shows the
        // placeholder. That is why it also serves the interests and country rows here.
        setLanguageFlags(interestsView, null);
        nationalityAdapter.clearSelection();
        nationalityAdapter.saveSelection();
        setLanguageFlags(nationalityView, null);
        learningLanguageAdapter.clearSelection();
        learningLanguageAdapter.saveSelection();
        setLanguageFlags(learningLanguageView, null);
        currentLocationAdapter.clearSelection();
        currentLocationAdapter.saveSelection();
        setLanguageFlags(currentLocationView, null);
        fluentLanguageAdapter.clearSelection();
        fluentLanguageAdapter.saveSelection();
        setLanguageFlags(fluentLanguageView, null);
        setPurposeIcons(purposeView, 0);
        hideLowTrustCheckBox.setChecked(true);
        updateClearButton();

        // Fetched from the map and cast back. It is the same spinner object as
        // connectedPlacesSpinner.
        ControlSpinner spinner = (ControlSpinner)connectedSpinners.get(R.id.connectedPlaces);
        spinner.setSelection(0);
    }


    /**
     * Reads each control into a new filter. Because initViews always leaves matchedUsers and
     * selectedCountries non-null, the language and country adapters are read after construction.
     * Connected place and city are always written as empty strings; the spinner selection is not
     * read here.
     */
    public UserSearchFilter buildFilter() {
        // Leading and trailing spaces are removed, so a blank search box becomes an empty string.
        String searchTerm = searchText.getText().toString().trim();
        ChatEnums.Gender selectedGender = genderSelector.getSelected();
        
        String[] pickedLearningLanguages = new String[0];
        String[] pickedFluentLanguages = new String[0];
        if(matchedUsers != null){
            List<LanguageItem> pickedItems = learningLanguageAdapter.getSelectedItems();
            pickedLearningLanguages = new String[pickedItems.size()];
            for (int i = 0; i < pickedItems.size(); i++) {
                // Languages are sent by their catalog code, while countries below are sent by
                // their item key.
                pickedLearningLanguages[i] = pickedItems.get(i).getWebEntity().getCode();
            }
            pickedItems = fluentLanguageAdapter.getSelectedItems();
            pickedFluentLanguages = new String[pickedItems.size()];
            for (int i = 0; i < pickedItems.size(); i++) {
                pickedFluentLanguages[i] = pickedItems.get(i).getWebEntity().getCode();
            }
        }
        
        String[] pickedCurrentCountries = new String[0];
        String[] pickedNationalities = new String[0];
        if(selectedCountries != null){
            List<CountryFlagItem> pickedItems = currentLocationAdapter.getSelectedItems();
            pickedCurrentCountries = new String[pickedItems.size()];
            for (int i = 0; i < pickedItems.size(); i++) {
            	pickedCurrentCountries[i] = pickedItems.get(i).getKey();
            }
            
            pickedItems = nationalityAdapter.getSelectedItems();
            pickedNationalities = new String[pickedItems.size()];
            for (int i = 0; i < pickedItems.size(); i++) {
            	pickedNationalities[i] = pickedItems.get(i).getKey();
            }
        }
        
        // Gives a one-element array with the chosen interest code only when the repository is
        // loaded and an interest is selected; otherwise an empty array.
        String[] pickedInterests = getSearchLocation().isLoaded() ? selectedInterest != null ? new String[]{selectedInterest.getCode()} : new String[0] : new String[0];

        // Safe to cast because initViews, showAgeValue and resetFilters only ever store a Pair of
        // Integers in this tag.
        Pair<Integer, Integer> ageGroup = (Pair<Integer, Integer>)ageGroupValueView.getTag();
        
        // Checked sends the provider's level as the minimum score, and unchecked sends 0.
        int trustScore = hideLowTrustCheckBox.isChecked() ? ServerRegistry.getProvider().getBeLevel() : 0;

        UserSearchFilter usf = new UserSearchFilter();
        usf.setGender(selectedGender);
        usf.setSearchText(searchTerm);
        usf.setFluentLanguages(pickedFluentLanguages);
        usf.setLearningLanguages(pickedLearningLanguages);
        usf.setNationalities(pickedNationalities);
        usf.setInterests(pickedInterests);
        usf.setCurrentLocations(pickedCurrentCountries);
        usf.setAgeFrom(ageGroup.first);
        usf.setAgeTo(ageGroup.second);
        usf.setConnectedPlace("");
        usf.setTrustScore(trustScore);
        usf.setCity("");
        return usf;
    }

    public View getRootView(){
        return rootView;
    }

    /**
     * Runs on every edit, including the programmatic setText calls in applyFilter, resetFilters
     * and onClick.
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        updateClearButton();
    }

    /**
     * The clear button is shown exactly when the search box holds at least one character.
     */
    private void updateClearButton(){
        if(searchText.getText().length() > 0)
            clearButton.setVisibility(View.VISIBLE);
        else
            clearButton.setVisibility(View.GONE);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

    @Override
    public void afterTextChanged(Editable s) {}

    /**
     * Clearing the text already fires onTextChanged, which hides the button. The explicit GONE
     * repeats that result directly.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == clearButton.getId()){
            searchText.setText("");
            clearButton.setVisibility(View.GONE);
        }
    }

    /**
     * Asks the suggestion source to load. This runs once, from the constructor, after the search
     * adapter is installed.
     */
    private void initSearch() {
        filterProfile.loadSuggestions();
    }

    /**
     * The picker is seeded from the row's current tag. Reset only moves the picker to (-1, -1);
     * the row changes only when OK copies the picker's range into it through showAgeValue. The
     * dismiss listener clears the shared dialog state however the dialog closes.
     */
    private void showAgeDialog() {
        final Activity activity = ProgramAccess.getActivityTracker().getCurrentActivity();
        if(dialogOpen || activity == null)
            return;
        dialogOpen = true;

        Pair<Integer, Integer> age = (Pair<Integer, Integer>)ageGroupValueView.getTag();
        
        NumberRangePicker range = getAgeRangeControl();
        range.setRange(age.first, age.second);

        dialogView = new DialogView(context);
        dialogView.setTitle(ProgramAccess.getString(R.string.age_group) + ":");
        dialogView.setContentView(range.getRootView());
        dialogView.setColorScheme(DialogView.ColorScheme.Light);
        dialogView.addButton(1, ProgramAccess.getString(R.string.cancel), null);
        dialogView.addButton(5, ProgramAccess.getString(R.string.reset), new View.OnClickListener() {
            public void onClick(View v) {
                getAgeRangeControl().setRange(-1, -1);
            }
        });
        dialogView.addButton(2, ProgramAccess.getString(R.string.ok), new View.OnClickListener() {
            public void onClick(View v) {
                showAgeValue(getAgeRangeControl().getRange());
            }
        });

        dialogHolder = DialogHelper.show((Context) activity, dialogView);
        dialogHolder.setOnDismissListener(new DialogInterface.OnDismissListener() {
            public void onDismiss(DialogInterface dialog) {
                dialogOpen = false;
                dialogHolder = null;
                if (dialogView != null){
                    dialogView.release();
                    dialogView = null;
                }
            }
        });
    }

    /**
     * While the repository is loading this returns without opening anything, matching the progress
     * indicator shown on the row. Picking an item stores it as the single selected interest,
     * redraws the row and closes the dialog. Reset closes first and then clears the choice. When
     * the dialog closes, the adapter reapplies its own filter.
     */
    private void showInterestsDialog(final View view, final AdapterInterestsSectional adapter, String title) {
        final Activity activity = ProgramAccess.getActivityTracker().getCurrentActivity();
        if (!getSearchLocation().isLoaded())
            return;

        if (!dialogOpen && activity != null) {
            dialogOpen = true;
            final SearchableListController slController = new SearchableListController(getProfile(), activity, new SearchableListController.SectionItemListener() {
                @Override
                public void onSectionItemSelected(SectionalListView.SectionItem item) {
                    // A null web item takes the placeholder branch, which leaves the row in the
                    // same state as Reset.
                    selectedInterest = ((LetterSectionItem) item).getWebItem();
                    if (selectedInterest != null)
                        setInterestValue(view, new LetterSectionItem(getProfile().getDataRepository(), selectedInterest));
                    else
                        setInterestValues(view, new ArrayList<LetterSectionItem>());
                    if(dialogHolder != null)
                        dialogHolder.dismiss();
                }
            }, 3);
            // The shared interests adapter is handed to the list controller, so any filtering done
            // in the dialog acts on that adapter. reapplyFilter runs on dismiss.
            slController.setAdapter2(adapter);
            dialogView = new DialogView(context);
            dialogView.setTitle(title);
            dialogView.setContentView(slController.getView());
            dialogView.setColorScheme(DialogView.ColorScheme.Light);
            dialogView.addButton(5, ProgramAccess.getString(R.string.reset), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(dialogHolder != null)
                        dialogHolder.dismiss();
                    selectedInterest = null;
                    setInterestValues(interestsView, new ArrayList<LetterSectionItem>());
                }
            });
            dialogView.addButton(2, ProgramAccess.getString(R.string.ok), null);

            dialogHolder = DialogHelper.show((Context) activity, dialogView);
            dialogHolder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    adapter.reapplyFilter();
                    dialogOpen = false;
                    dialogHolder = null;
                    if (dialogView != null) {
                        dialogView.release();
                        dialogView = null;
                    }
                }
            });
        }
    }

    /**
     * The adapter is shared with the row and kept between dialogs. OK commits the choices with
     * saveSelection and redraws the row as flags chosen by type. Cancel skips that commit.
     */
    private void showMultiSelectDialog(final SelectionType type, final View view, final AdapterMultiSelect adapter, String title) {
        final Activity activity = ProgramAccess.getActivityTracker().getCurrentActivity();
        if (dialogOpen || activity == null)
            return;
        dialogOpen = true;

        MultiSelectController mc = new MultiSelectController(getProfile(), activity, -1);
        mc.setAdapter(adapter);
        dialogView = new DialogView(context);
        dialogView.setTitle(title);
        dialogView.setContentView(mc.getView());
        dialogView.setColorScheme(DialogView.ColorScheme.Light);
        dialogView.addButton(1, ProgramAccess.getString(R.string.cancel), null);
        dialogView.addButton(2, ProgramAccess.getString(R.string.ok), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The commit must come before getSelectedItems so the row shows the selection that
                // buildFilter will later read.
                adapter.saveSelection();
                if (type == SelectionType.Language)
                    setLanguageFlags(view, adapter.getSelectedItems());
                else if (type == SelectionType.Country)
                    setCountryFlags(view, adapter.getSelectedItems());
            }
        });

        dialogHolder = DialogHelper.show((Context) activity, dialogView);
        dialogHolder.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Runs on every dismiss, whether the dialog closed through OK or Cancel.
                adapter.reapplyFilter();
                dialogOpen = false;
                dialogHolder = null;
                if(dialogView != null){
                    dialogView.release();
                    dialogView = null;
                }
            }
        });
    }

    /**
     * Wraps a single interest in a list so single and multiple values share one rendering path.
     */
    public void setInterestValue(View view, LetterSectionItem value){
        List<LetterSectionItem> values = new ArrayList<>();
        values.add(value);
        setInterestValues(view, values);
    }

    /**
     * Rebuilds the value panel from scratch on each call. A null or empty list shows the
     * placeholder text. Otherwise each interest becomes an icon-and-text chip, built from a fresh
     * item on the same web entry.
     */
    public void setInterestValues(View view, List<LetterSectionItem> values){
        LinearLayout panelValue = (LinearLayout)view.findViewById(R.id.pnlValue);
        panelValue.removeAllViews();
        TextView textValue = (TextView)view.findViewById(R.id.txtValue);
        if(values == null || values.size() == 0){
            textValue.setVisibility(View.VISIBLE);
            panelValue.setVisibility(View.GONE);
        } else {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
            for (LetterSectionItem interest : values) {
                IconTextItem iti = new IconTextItem(ProgramAccess.getContext());
                iti.bind(new LetterSectionItem(getProfile().getDataRepository(), interest.getWebItem()));
                panelValue.addView(iti.getView(), params);
            }
            panelValue.setVisibility(View.VISIBLE);
            textValue.setVisibility(View.GONE);
        }
    }
    
    /**
     * Same pattern as the other row renderers, but each flag gets a fixed width from the medium
     * flag dimension, and each item is rebuilt from its source country.
     */
    private void setCountryFlags(View view, List<CountryFlagItem> values) {
    	LinearLayout panelValue = (LinearLayout)view.findViewById(R.id.pnlValue);
    	panelValue.removeAllViews();
        TextView textValue = (TextView)view.findViewById(R.id.txtValue);
        if(values == null || values.size() == 0){
            textValue.setVisibility(View.VISIBLE);
            panelValue.setVisibility(View.GONE);
        } else {
        	LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(context.getResources().getDimensionPixelSize(R.dimen.profile_flag_width_medium), LinearLayout.LayoutParams.MATCH_PARENT);
            for (CountryFlagItem flagValue : values) {
            	ImageValueViewHolder holder = new ImageValueViewHolder(); 
                panelValue.addView(holder.getImage(), params);
                holder.bind(CountryFlagItem.create(flagValue.getSource()));
            }
            panelValue.setVisibility(View.VISIBLE);
            textValue.setVisibility(View.GONE);
        }
    }

    /**
     * The placeholder text is always hidden because a purpose always draws something. 0 draws the
     * single icon for 0. Any other value draws one icon for each of the bits 1, 2, 4 and 8 that
     * are set, in that order: for example 5 draws the icons for 1 and 4. Higher bits draw nothing.
     * The value is always stored on the purposeView field's tag, whatever view is passed in.
     */
    private void setPurposeIcons(View view, int purpose) {
        LinearLayout imageContainer = (LinearLayout)view.findViewById(R.id.pnlValue);
        imageContainer.removeAllViews();

        ((TextView) view.findViewById(R.id.txtValue)).setVisibility(View.GONE);
        imageContainer.setVisibility(View.VISIBLE);
        if (purpose == 0) {
            addPurposeIcon(imageContainer, 0);
        }else{
            // purpose is a bit mask, one icon per set bit
            if (PurposeHelper.hasPurpose(purpose, 1))
                addPurposeIcon(imageContainer, 1);
            if (PurposeHelper.hasPurpose(purpose, 2))
                addPurposeIcon(imageContainer, 2);
            if (PurposeHelper.hasPurpose(purpose, 4))
                addPurposeIcon(imageContainer, 4);
            if (PurposeHelper.hasPurpose(purpose, 8))
                addPurposeIcon(imageContainer, 8);
        }
        purposeView.setTag(purpose);
    }

    /**
     * Right padding keeps neighbouring purpose icons apart. Each icon keeps its natural size.
     */
    private void addPurposeIcon(LinearLayout panel, int purpose){
        ImageView image = new ImageView(ProgramAccess.getContext());
        image.setPadding(0, 0, ProgramAccess.getResources().getDimensionPixelSize(R.dimen.indent_2), 0);
        image.setImageResource(PurposeHelper.getPurposeIcon(purpose));
        panel.addView(image, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
    }
    
    /**
     * Each chosen language is drawn as a thumbnail at flag width, rebuilt from its web entity with
     * the interface locale.
     */
    private void setLanguageFlags(View view, List<LanguageItem> values) {
    	LinearLayout panelValue = (LinearLayout)view.findViewById(R.id.pnlValue);
    	panelValue.removeAllViews();
        TextView textValue = (TextView)view.findViewById(R.id.txtValue);
        if(values == null || values.size() == 0){
            textValue.setVisibility(View.VISIBLE);
            panelValue.setVisibility(View.GONE);
        } else {
        	LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(context.getResources().getDimensionPixelSize(R.dimen.profile_flag_width_medium), LinearLayout.LayoutParams.MATCH_PARENT);
            String userLocale = getUserLocale();
        	for (LanguageItem value : values) {
	        	ThumbnailHolder holder = new ThumbnailHolder();
	        	holder.setItem(LanguageItem.create(value.getWebEntity(), true, userLocale));
	        	panelValue.addView(holder.getImageView(), params);
        	}
            panelValue.setVisibility(View.VISIBLE);
            textValue.setVisibility(View.GONE);
        }
    }

    /**
     * Exposes the suggestion source so the owner can work with search suggestions.
     */
    public SearchSuggestions getFilterProfile(){
        return filterProfile;
    }

    /**
     * Switches between two overlapping filter panels. The "show advanced" toggle gets the down
     * arrow turned 180 degrees so it points up, while the "hide advanced" toggle keeps it pointing
     * down. One click listener serves both toggles and tells them apart by view id.
     */
    private class FilterPanelSwitcher implements View.OnClickListener {
        private FilterPanel mode;
        private View advancedPanel;
        private View commonPanel;
        private View commonToggle;
        private View advancedToggle;
        private Animation animation;

        FilterPanelSwitcher(View commonPanel, View advancedPanel, View commonToggle, View advancedToggle) {
            this.commonPanel = commonPanel;
            this.advancedPanel = advancedPanel;
            this.commonToggle = commonToggle;
            this.advancedToggle = advancedToggle;

            ((TextView)this.advancedToggle.findViewById(R.id.txt)).setText(ProgramAccess.getString(R.string.show_advanced_filters));
            ImageView iv = (ImageView)this.advancedToggle.findViewById(R.id.img);
            ImageLoaderHelper.setResourceImage(iv, R.drawable.ic_lesson_arrow_down);
            iv.setRotation(180);

            ((TextView)this.commonToggle.findViewById(R.id.txt)).setText(ProgramAccess.getString(R.string.hide_advanced_filters));
            ImageLoaderHelper.setResourceImage((ImageView)this.commonToggle.findViewById(R.id.img), R.drawable.ic_lesson_arrow_down);

            this.commonToggle.setOnClickListener(this);
            this.advancedToggle.setOnClickListener(this);
        }

        /**
         * Any running animation is cancelled and the field cleared first. A cancelled animation's
         * finish callback then sees null and cannot hide a panel that the new mode needs. Going to
         * Common, the common panel appears at once while the advanced panel slides down over 200
         * ms and is then hidden. Going to Advanced, the advanced panel appears and slides up, and
         * the common panel is hidden when it finishes.
         */
        void setMode(FilterPanel panel, boolean animate){
            if(animation != null){
                animation.cancel();
                animation = null;
            }

            mode = panel;
            if(mode == FilterPanel.Common){
                if(animate){
                    animation = AnimationHelper.createToBottomAnimation(new AnimationHelper.AnimationCallback() {
                        @Override
                        public void onFinished() {
                            // Returns early when this animation was cancelled or replaced, leaving
                            // panel visibility to the newer call.
                            if(animation == null)
                                return;
                            advancedPanel.setVisibility(View.INVISIBLE);
                            animation = null;
                        }
                    });
                    animation.setDuration(200);

                    commonPanel.setVisibility(View.VISIBLE);
                    advancedPanel.startAnimation(animation);
                }else{
                    // INVISIBLE rather than GONE, so the hidden panel still takes up its layout
                    // space.
                    advancedPanel.setVisibility(View.INVISIBLE);
                    commonPanel.setVisibility(View.VISIBLE);
                }
            }else if(mode == FilterPanel.Advanced){
                if(animate){
                    animation = AnimationHelper.createFromBottomAnimation(new AnimationHelper.AnimationCallback() {
                        @Override
                        public void onFinished() {
                            if(animation == null)
                                return;
                            commonPanel.setVisibility(View.INVISIBLE);
                            animation = null;
                        }
                    });
                    animation.setDuration(200);

                    advancedPanel.setVisibility(View.VISIBLE);
                    advancedPanel.startAnimation(animation);
                }else{
                    advancedPanel.setVisibility(View.VISIBLE);
                    commonPanel.setVisibility(View.INVISIBLE);
                }
            }
        }

        @Override
        public void onClick(View v) {
            if(v.getId() == commonToggle.getId()){
                setMode(FilterPanel.Common, true);
            }else if(v.getId() == advancedToggle.getId()){
                setMode(FilterPanel.Advanced, true);
            }
        }

        /**
         * Always falls back to the common panel without animation. The toggles appear only when
         * the version handler supports flag 16, FeatureFlags.hasFlag64() is false, and the
         * account's computed score reaches the provider level. Otherwise both toggles are hidden
         * and the user stays on the common panel.
         */
        void refresh(){
            setMode(FilterPanel.Common, false);
            if(VersionInfoHandler.INSTANCE.hasSupportedFlag(16) && !FeatureFlags.hasFlag64() &&
                    ProfileHelper.computeScore((HasCounter)getProfile().getAccount()) >= ServerRegistry.getInstance().getProvider().getBeLevel()){
                commonToggle.setVisibility(View.VISIBLE);
                advancedToggle.setVisibility(View.VISIBLE);
            }else{
                commonToggle.setVisibility(View.GONE);
                advancedToggle.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Manages a three-segment gender control. The map links each gender to its segment position
     * and button, and the selected gender is kept separately for buildFilter.
     */
    private class GenderSelector {
        private ChatEnums.Gender selected = ChatEnums.Gender.NONE;
        private Map<ChatEnums.Gender, Pair<ButtonPosition, TextView>> buttons = new HashMap<>();

        /**
         * Only the background depends on selection. The text colour is the same grey in both
         * states.
         */
        private void styleButton(TextView button, ButtonPosition position, boolean selected){
            int resId = 0;
            int color = ProgramAccess.getColor(R.color.lrp_gray2);

            switch(position) {
            case LEFT:
                resId = selected ? R.drawable.btn_gray_left_selected : R.drawable.btn_gray_left_normal;
                break;
            case RIGHT:
            	resId = selected ? R.drawable.btn_gray_right_selected : R.drawable.btn_gray_right_normal;
                break;

            case CENTER:
            	resId = selected ? R.drawable.btn_gray_center_selected : R.drawable.btn_gray_center_normal;
                break;
            default:
                break;
            }
            button.setBackgroundResource(resId);

            button.setTextColor(color);
        }

        private ChatEnums.Gender getSelected(){
            return selected;
        }

        /**
         * The gender is stored in the button's tag so the shared click handler knows what to
         * select. Registering the same gender again replaces the earlier map entry.
         */
        private void registerButton(ButtonPosition pos, ChatEnums.Gender gender, TextView button){
            button.setTag(gender);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    select((ChatEnums.Gender)v.getTag());
                }
            });

            buttons.put(gender, new Pair<ButtonPosition, TextView>(pos, button));
        }

        /**
         * Resets every button to normal before highlighting one. A gender with no registered
         * button still becomes the selected value, but then no button is highlighted.
         */
        public void select(ChatEnums.Gender gender) {
            clearSelection();

            Pair<ButtonPosition, TextView> data = buttons.get(gender);
            if (data != null)
                styleButton(data.second, data.first, true);

            selected = gender;
        }

        private void clearSelection(){
            for (Pair<ButtonPosition, TextView> data : buttons.values()) {
                styleButton(data.second, data.first, false);
            }
        }
    }
}
