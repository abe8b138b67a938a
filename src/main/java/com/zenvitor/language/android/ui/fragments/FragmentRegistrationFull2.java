/*
 * Second page of the full registration flow, where the user picks a nationality and a current
 * location from a country list. The chosen codes are written into the shared RegistrationProfile,
 * and navigation is handed back through NavigationListener. When the view is created, the views
 * are bound, clicks are wired and earlier selections are restored from registrationData, so
 * setRegistrationData must be called before the view exists. Each panel click opens one picker
 * dialog; an item click updates the profile and the on-screen row, then dismisses the dialog,
 * whose dismiss listener clears the picker state. Next only proceeds once a nationality is set,
 * while location stays optional.
 */
package com.zenvitor.language.android.ui.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvitor.android.common.help_classes.ViewUtils;
import com.zenvitor.android.common.ui.dialogs.DialogHelper;
import com.zenvitor.android.common.ui.dialogs.DialogHolder;
import com.zenvitor.android.common.ui.dialogs.DialogView;
import com.zenvitor.android.common.ui.events.KeyEventListener;
import com.zenvitor.language.android.R;
import com.zenvitor.language.android.adapters.AdapterCountries;
import com.zenvitor.language.android.analytics2.Analytics;
import com.zenvitor.language.android.chatitem.CountryFlagItem;
import com.zenvitor.language.android.controllers.TagMarker;
import com.zenvitor.language.android.entities.profile.ProfileSession;
import com.zenvitor.language.android.help_classes.ContainerShownWaiter;
import com.zenvitor.language.android.help_classes.ProgramAccess;
import com.zenvitor.language.android.help_classes.SectionalAdapterEmpty;
import com.zenvitor.language.android.help_classes.json.RegistrationProfile;
import com.zenvitor.language.android.servers.web.catalog.CountryInfo;
import com.zenvitor.language.android.ui.activities.ActivityRegistrationFull;
import com.zenvitor.language.android.ui.custom.SectionalListView;

import java.util.HashMap;
import java.util.Map;

/**
 * Информация при полной регистации ( позиция, гражданство )
 */
@Deprecated
public class FragmentRegistrationFull2 extends HPFragment implements View.OnClickListener, KeyEventListener {

    /**
     * Every callback receives the same registrationData object this page edits; onNext fires only
     * after the nationality check passes.
     */
    public interface NavigationListener {
        void onCancel(RegistrationProfile _regData);

        void onNext(RegistrationProfile _regData);

        void onBack(RegistrationProfile _regData);
    }

    /**
     * Tells the shared list view's click listener which field a picked country goes to;
     * pickNationality and pickLocation set it before the dialog opens.
     */
    private enum PickerType { NATIONALITY, LOCATION };

    private ScrollView scrollView;
    private RegistrationProfile registrationData;
    private View backButton, nextButton, cancelButton;
    private View nationalityPanel, locationPanel;
    private ImageView nationalityIcon, locationIcon;
    private TextView nationalityText, locationText;
    private SectionalListView listView;
    private DialogView dialog;
    /**
     * Holder of the currently shown picker; onPause dismisses it, and its dismiss listener sets
     * this field, dialog and pickerOpen back to their closed state.
     */
    private DialogHolder activeDialog;
    private CountryFlagItem location, nationality;
    private PickerType pickerType;
    /**
     * Set before a picker is requested and cleared only in the dialog's dismiss listener, so
     * repeated taps open at most one picker.
     */
    private boolean pickerOpen;

    private FragmentRegistrationFull2.NavigationListener listener;

    public void setRegistrationData(RegistrationProfile registrationData) {
        this.registrationData = registrationData;
    }

    public void setListener(FragmentRegistrationFull2.NavigationListener listener) {
        this.listener = listener;
    }
    private TagMarker defaultController = new TagMarker() {};
    private TagMarker secondaryController = new TagMarker() {};

    /**
     * A null item is ignored, so the previous location stays on screen. The outgoing item calls
     * clearFlagView on the icon before the new item loads its flag into it.
     */
    private void setLocation(CountryFlagItem _location) {

        if (_location == null)
            return;

        if (location != null)
            location.clearFlagView(locationIcon);
        location = _location;
        locationText.setText(_location.getSearchText());
        locationText.setTextColor(ProgramAccess.getColorById(R.color.lrp_black1));
        locationIcon.setVisibility(View.VISIBLE);
        location.loadFlag(locationIcon);
    }

    /**
     * A null item is ignored, so the previous nationality stays on screen. The outgoing item calls
     * clearFlagView on the icon before the new item loads its flag into it.
     */
    private void setNationality(CountryFlagItem _nationality) {

        if (_nationality == null)
            return;

        if (nationality != null)
            nationality.clearFlagView(nationalityIcon);
        nationality = _nationality;
        nationalityText.setText(_nationality.getSearchText());
        nationalityText.setTextColor(ProgramAccess.getColorById(R.color.lrp_black1));
        nationalityIcon.setVisibility(View.VISIBLE);
        this.nationality.loadFlag(nationalityIcon);
    }

    @Override
    public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null root, so the layout's root attributes are not resolved against
        // container.
        return inflater.inflate(R.layout.fragment_registration_full_2, null);
    }

    @Override
    public void onViewCreated (View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // bindViews must run first, because setupListeners and restoreSelections read the fields
        // it assigns.
        this.bindViews(view);
        this.setupListeners();
    }

    private void bindViews(View view) {
        scrollView = (ScrollView)view.findViewById(R.id.scrollView);
        backButton = view.findViewById(R.id.btnBack);
        nextButton = view.findViewById(R.id.btnNext);
        nationalityPanel = view.findViewById(R.id.pnlNationality);
        nationalityIcon = (ImageView)view.findViewById(R.id.imgNationality);
        nationalityText = (TextView)view.findViewById(R.id.txtNationality);
        locationIcon = (ImageView)view.findViewById(R.id.imgLocation);
        locationText = (TextView)view.findViewById(R.id.txtLocation);
        locationPanel = view.findViewById(R.id.pnlLocation);
        cancelButton = view.findViewById(R.id.imgCancel);
    }

    private void setupListeners() {
        nextButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        nationalityPanel.setOnClickListener(this);
        locationPanel.setOnClickListener(this);
        cancelButton.setOnClickListener(this);

        // Restoring here means returning to this page, for example via Back from the next page,
        // shows the choices already held in registrationData.
        restoreSelections();
    }

    private void restoreSelections() {

        // A null nextButton means views are not bound yet, and setNationality and setLocation
        // would fail on the unbound text and icon views.
        if (registrationData == null || nextButton == null)
            return;

        ProfileSession profile = getProfileSession();
        if (profile == null)
            return;

        if (!TextUtils.isEmpty(registrationData.getNationality())) {
            // Stored values are country codes looked up in the profile dictionary; a code the
            // dictionary does not know is skipped and the row keeps its placeholder.
            CountryInfo nat = profile.getDictionary().findCountry(registrationData.getNationality());
            if (nat != null)
                setNationality(CountryFlagItem.create(nat));
        }

        if (!TextUtils.isEmpty(registrationData.getLocation())) {
            CountryInfo loc = profile.getDictionary().findCountry(registrationData.getLocation());
            if (loc != null)
                setLocation(CountryFlagItem.create(loc));
        }
    }

    @Override
    protected void onProfileReady(ProfileSession _profile) {
        super.onProfileReady(_profile);
        Analytics.logTimedEvent("Show Full Reg Page 2", true);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Dismissing here runs the dismiss listener, which frees the dialog and resets pickerOpen
        // so a picker can open again after resume.
        if (activeDialog != null)
            activeDialog.dismiss();
        Analytics.endTimedEvent("Show Full Reg Page 2");
    }

    @Override
    public void onClick(View v) {
        // Clicks are matched by view id, so each of these views needs its own id in the layout.
        if (v.getId() == nextButton.getId()) {
            if (listener != null) {
                if (this.validateNationality()) {
                    listener.onNext(registrationData);
                }
            }
        } else if (v.getId() == backButton.getId()) {
            if (listener != null) {
                listener.onBack(registrationData);
            }
        } else if (v.getId() == nationalityPanel.getId()) {
            this.pickNationality();
        } else if (v.getId() == locationPanel.getId()) {
            this.pickLocation();
        } else if (v.getId() == cancelButton.getId()) {
            if (listener != null) {
                listener.onCancel(registrationData);
            }
        }
    }

    private boolean validateNationality() {
        // Reads the code in registrationData rather than the shown item; both are set together
        // when a nationality is picked.
        if (TextUtils.isEmpty(registrationData.getNationality())) {
            Toast.makeText(ProgramAccess.getAppContext(), ProgramAccess.getStringById(R.string.nationality_empty), Toast.LENGTH_SHORT).show();
            this.scrollToView(nationalityPanel);
            return false;
        }
        return true;
    }

    private void scrollToView(View view) {
        // Leaves an indent above the panel, e.g. top 300px minus a 50px indent scrolls to 250; a
        // panel at 20px would give -30, which is clamped to 0.
        int offset = view.getTop() - ProgramAccess.getResources().getDimensionPixelSize(R.dimen.indent_25);
        if (offset < 0) offset = 0;
        scrollView.scrollTo(0, offset);
    }

    private void pickLocation() {
        if (pickerOpen)
            return;
        pickerOpen = true;
        pickerType = PickerType.LOCATION;
        showPickerDialog(ProgramAccess.getStringById(R.string.choose_current_location));
    }

    private void pickNationality() {
        if (pickerOpen)
            return;
        pickerOpen = true;
        pickerType = PickerType.NATIONALITY;
        showPickerDialog(ProgramAccess.getStringById(R.string.choose_nationality));
    }

    private void showPickerDialog(String title) {

        // A non-null dialog means a picker is already on screen, so a second request is ignored.
        if (dialog != null)
            return;

        Activity activity = ProgramAccess.getProgramController().getCurrentActivity();
        if (activity == null) {
            return;
        }
        dialog = new DialogView(ProgramAccess.getAppContext());

        // The single list view is reused for both pickers: it gets an empty adapter and is
        // detached from its previous parent, since a view can have only one parent.
        final SectionalListView _listView = getListView();
        _listView.setAdapter(new SectionalAdapterEmpty());
        ViewUtils.removeFromParent(_listView);

        // The country adapter is built only in onShown, after the container is displayed, so the
        // dialog opens before the list is filled.
        ContainerShownWaiter waiter = new ContainerShownWaiter(_listView.getContext()) {
            @Override
            protected void onShown() {
                // Holds the subtitles of both current picks, with a slot left null when that field
                // is empty, and is passed to AdapterCountries as its exclude argument.
                String[] exclude = new String[2];
                if (location != null)
                    exclude[0] = location.getSubtitle();
                if (nationality != null)
                    exclude[1] = nationality.getSubtitle();

                AdapterCountries adapter = new AdapterCountries(getActivity(),
                        getProfileSession().getDictionary(), R.layout.control_icontext, true, exclude);
                _listView.setAdapter(adapter);

                // Positions the list on the current pick for the active picker type; with nothing
                // chosen the code is "" and a negative index leaves the list at the top.
                int sel = adapter.indexOfCountry(getCurrentSelectionCode());
                if (sel >= 0)
                    _listView.setSelection(sel);
            }
        };
        waiter.setView(_listView);
        FrameLayout.LayoutParams lparms = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        waiter.setLayoutParams(lparms);

        dialog.setContent(waiter);
        dialog.setButton(1, ProgramAccess.getStringById(R.string.cancel), null);
        dialog.setTitle(title);
        activeDialog = DialogHelper.showDialogView((Context) activity, dialog);
        // Runs on every dismissal, whether Cancel, an item pick or onPause, releasing the
        // DialogView and clearing dialog, activeDialog and pickerOpen.
        activeDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                FragmentRegistrationFull2.this.dialog.release();
                FragmentRegistrationFull2.this.dialog = null;
                FragmentRegistrationFull2.this.activeDialog = null;
                FragmentRegistrationFull2.this.pickerOpen = false;
            }
        });
    }

    /**
     * Returns the subtitle of the pick for the active pickerType, or "" when that field is empty;
     * pickerType must already be set, as a switch on a null enum throws.
     */
    private String getCurrentSelectionCode() {
        String country = "";
        switch (pickerType) {
            case NATIONALITY:
                if (nationality != null)
                    country = nationality.getSubtitle();
                break;
            case LOCATION:
                if (location != null)
                    country = location.getSubtitle();
                break;
        }
        return country;
    }

    private SectionalListView getListView() {
        // Created once and reused; the click listener reads pickerType at click time, so the same
        // list serves both pickers.
        if (listView == null) {
            listView = new SectionalListView(ProgramAccess.getAppContext());
            listView.setDivider(ProgramAccess.getDrawableById(R.drawable.divider3));
            listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
            listView.setOnItemClickListener(new SectionalListView.SectionItemClickListener() {
                @Override
                public void onItemClicked(Adapter adapter, View v, int pos, long id) {
                    AdapterCountries ad = (AdapterCountries)adapter;
                    CountryFlagItem item = ad.getItemAt(pos);

                    if (pickerType == PickerType.LOCATION) {
                        // The item's subtitle is stored as the location code, the same value
                        // restoreSelections looks up and getCurrentSelectionCode reads back.
                        registrationData.setLocation(item.getSubtitle());
                        setLocation(item);
                        Map<String, String> map = new HashMap<>();
                        map.put("Action", "Location Changed");
                        Analytics.logEventWithParams("Optional Full Reg Page 2", map);
                    } else if (pickerType == PickerType.NATIONALITY) {
                        registrationData.addRegFields(8);
                        registrationData.setNationality(item.getSubtitle());
                        setNationality(item);
                    }

                    // Dismissal triggers the dismiss listener, which resets the picker state.
                    if (activeDialog != null)
                        activeDialog.dismiss();
                }
            });
        }
        return listView;
    }

    @Override
    public int getListSize() {
        // Reports this page's step value from ActivityRegistrationFull.RegistrationStep.
        return ActivityRegistrationFull.RegistrationStep.FULL2.value;
    }

    @Override
    public boolean onKey(int _keyCode, KeyEvent _event) {
        // Returning false leaves every key event unconsumed.
        return false;
    }
}
