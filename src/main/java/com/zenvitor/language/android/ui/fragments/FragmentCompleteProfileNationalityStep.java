/*
 * Runs the second optional profile-completion page, with two country slots tagged "nationality"
 * and "location". Each slot shows the item built from the matching country code stored in the
 * profile. Choosing a country writes the item's subtitle back as that code, and the adapter for
 * both slots comes from this fragment. Next is enabled only while a nationality is set and leads
 * to the languages page; Back goes to the gender page and Cancel reloads the host.
 */
package com.zenvitor.language.android.ui.fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zenvitor.language.android.R;
import com.zenvitor.language.android.adapters.AdapterCountries;
import com.zenvitor.language.android.analytics2.Analytics;
import com.zenvitor.language.android.chatitem.CountryFlagItem;
import com.zenvitor.language.android.entities.profile.ProfileSession;
import com.zenvitor.language.android.entities.profile.ProfileUpdate;
import com.zenvitor.language.android.help_classes.ProgramAccess;
import com.zenvitor.language.android.help_classes.cache.DataRepository;
import com.zenvitor.language.android.ui.custom.SectionalListView;
import com.zenvitor.language.android.ui.view.registration.LanguageItem;
import com.zenvitor.language.android.ui.view.registration.LanguageLabel;
import com.zenvitor.language.android.ui.view.registration.LanguageSlot;

public class FragmentCompleteProfileNationalityStep extends AbstractFragmentCompleteProfile implements View.OnClickListener,
        LanguageSlot.SlotListener {
    private View backButton;
    private View cancelButton;
    private LanguageSlot locationPicker;
    private LanguageSlot nationalityPicker;
    private View nextButton;

    @Override
    public CompleteProfileHost getCallbackHost() {
        return super.getCallbackHost();
    }

    /**
     * Hands the host, or null when there is none, back as the callback target.
     */
    @Override
    public Object getCallbackTarget() {
        return getCallbackHost();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_registration_nationality_step, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindViews(view);
        bindListeners();
    }

    private void bindViews(View view) {
        this.backButton = view.findViewById(R.id.btnBack);
        this.nextButton = view.findViewById(R.id.btnNext);
        this.nationalityPicker = new LanguageSlot<>("nationality", view.findViewById(R.id.pnlNationality), this)
                .setFlag(R.drawable.ic_flag_bot_big)
                .setText(ProgramAccess.getString(R.string.choose_nationality))
                .setTitle(ProgramAccess.getString(R.string.select_country));
        this.locationPicker = new LanguageSlot<>("location", view.findViewById(R.id.pnlLocation), this)
                .setFlag(R.drawable.ic_flag_bot_big)
                .setText(ProgramAccess.getString(R.string.location))
                .setTitle(ProgramAccess.getString(R.string.select_country));
        cancelButton = view.findViewById(R.id.imgCancel);
    }

    private void bindListeners() {
        nextButton.setOnClickListener(this);
        this.backButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        refreshPickers();
    }

    private void refreshPickers() {
        // Returns before bindViews has run. Next is re-evaluated even when there is no profile
        // session, so the country items are shown only when a session exists.
        if (nextButton == null)
            return;
        ProfileSession profile = getProfileSession();
        if (profile != null) {
            DataRepository dataRepository = profile.getDataRepository();
            ProfileUpdate profileUpdate = getProfile();
            String code = profileUpdate.getNationality();

            CountryFlagItem item = CountryFlagItem.create(dataRepository.getCountry(code));
            this.nationalityPicker.showItem(item);

            code = profileUpdate.getLocation();
            item = CountryFlagItem.create(dataRepository.getCountry(code));
            this.locationPicker.showItem(item);
        }
        nextButton.setEnabled(isNextEnabled(getProfile()));
    }

    @Override
    protected void onProfileReady(ProfileSession profileSession) {
        super.onProfileReady(profileSession);

        Analytics.logTimedEvent("Show Full Reg Page 2", true);
    }

    @Override
    public void onPause() {
        super.onPause();

        Analytics.endTimedEvent("Show Full Reg Page 2");
    }

    @Override
    public void onClick(View v) {
        CompleteProfileHost host = getCallbackHost();
        if (host == null)
            return;

        if (v.getId() == nextButton.getId()) {
            navigateToTag("tabFragmentAddLanguages");
        } else if (v.getId() == backButton.getId()) {
            navigateToTag("tabFragmentGenderStep");
        } else if (v.getId() == cancelButton.getId()) {
            host.reload();
        }
    }

    /**
     * Example: an empty or null nationality keeps Next disabled; location does not affect it.
     */
    private boolean isNextEnabled(ProfileUpdate profileUpdate) {
        return !TextUtils.isEmpty(profileUpdate.getNationality());
    }

    @Override
    public void onOpen(View view) {
        // Passes state 3 to onViewReady when a slot opens, without the Collapse key that the
        // languages page adds.
        Bundle bundle = new Bundle();
        bundle.putInt("State", 3);
        onViewReady(view, bundle);
    }

    @Override
    public void onCleared(String tag) {
        // Clearing a slot forwards its tag to host.saveFlags with 0.
        getCallbackHost().saveFlags(tag, 0);
    }

    @Override
    public void onLanguageConfirmed(LanguageItem item) {

    }

    @Override
    public void onItemChosen(String tag, LanguageLabel item) {
        // Every chosen item is cast to a country item, and any tag other than "nationality" is
        // stored as the location. Choosing a nationality enables Next directly instead of calling
        // isNextEnabled.
        CountryFlagItem countryItem = (CountryFlagItem) item;
        refresh();
        if (tag.equals("nationality")) {
            getProfile().setNationality(countryItem.getSubtitle());
            nextButton.setEnabled(true);
        } else {
            getProfile().setLocation(countryItem.getSubtitle());
        }
    }

    @Override
    public void refresh() {
        onMenuClosed();
    }

    @Override
    public SectionalListView.SectionalListAdapter getAdapter(String tag) {
        // Returns null when there is no profile session; otherwise the adapter lists the
        // repository's countries.
        ProfileSession profile = getProfileSession();
        if (profile != null) {
            return new AdapterCountries(getActivity(), profile.getDataRepository(), R.layout.control_icontext, true, (String[]) null);
        }
        return null;
    }

    @Override
    public void onRemoved(String tag, LanguageItem item) {

    }
}
