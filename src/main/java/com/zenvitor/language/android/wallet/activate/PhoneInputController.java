/*
 * Keeps a country-code field, a number field and a country panel in sync, and reports the
 * resulting PhoneNumber to a PhoneInputListener. The selected country is held as a CountryFlagItem
 * in the CountryField tag. Typing a code looks the country up in a lazily built
 * AdapterCountryPhone, while picking from the bottom sheet sets it directly. Every change rebuilds
 * phoneState and sends it through onKeyboardStateChanged. The constructor binds views, then
 * listeners, then prefills from the profile.
 */
package com.zenvitor.language.android.wallet.activate;

import android.database.DataSetObserver;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.zenvitor.language.android.R;
import com.zenvitor.language.android.adapters.AdapterCountryPhone;
import com.zenvitor.language.android.chatitem.CountryFlagItem;
import com.zenvitor.language.android.controllers.BottomSheetListPicker;
import com.zenvitor.language.android.entities.profile.PhoneInfo;
import com.zenvitor.language.android.entities.profile.ProfileSession;
import com.zenvitor.language.android.help_classes.AppLogger;
import com.zenvitor.language.android.help_classes.ProgramAccess;
import com.zenvitor.language.android.help_classes.attach_phone.CountryField;
import com.zenvitor.language.android.help_classes.attach_phone.PhoneUtils;
import com.zenvitor.language.android.servers.web.catalog.CountryInfo;

public class PhoneInputController implements View.OnClickListener {

    public interface PhoneInputListener {
        void onKeyboardStateChanged(PhoneNumber phone);
        void onPickerRequested(View countryPanel, Bundle pickerState);
        void onCountryRequested();
    }

    private final View root;
    private final ProfileSession profile;
    private final PhoneInputListener listener;

    private EditText codeInput;
    private EditText numberInput;
    private PhoneNumber phoneState = PhoneNumber.EMPTY;
    private AdapterCountryPhone countryAdapter;
    /**
     * Held as a field so setCodeText can detach and reattach it around programmatic edits.
     */
    private SimpleTextWatcher codeWatcher;
    private CountryField countryPicker;

    PhoneInputController(View root, ProfileSession profile, PhoneInputListener listener) {
        this.root = root;
        this.profile = profile;
        this.listener = listener;

        bindViews(root);
        bindListeners(root);
        // Must follow bindListeners, since setCodeText removes and re-adds codeWatcher; the empty
        // Bundle yields code 0 and a null number, which selects the profile fallback.
        restoreState(new Bundle());
    }

    private void showCountryPicker() {
        new CountryPhoneController(root.getContext(), profile, ProgramAccess.getStringById(R.string.country),
                new BottomSheetListPicker.PickerCallback() {
            @Override
            public void onItemAdded(CountryFlagItem country, View view) {
                countryPicker.setTag(country);
                countryPicker.setValueView(view);
                setCodeText(country.getName());
                notifyStateChanged();
                onDone();
            }

            @Override
            public void onViewAdded(View view) {
                notifyPicker(view, createStateBundle());
            }

            @Override
            public void onDone() {
                notifyPickerRequested();
            }
        }, getCountryAdapter());
    }

    private Bundle createStateBundle() {
        Bundle state = new Bundle();
        state.putInt("State", 3);
        return state;
    }

    private void bindViews(View root) {
        codeInput = (EditText) root.findViewById(R.id.txtPhoneCode);
        numberInput = (EditText) root.findViewById(R.id.txtPhoneNumber);
        countryPicker = new CountryField(root.findViewById(R.id.pnlCountry), codeInput);
    }

    private void bindListeners(View root) {
        numberInput.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                notifyStateChanged();
            }
        });

        codeWatcher = new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // The lookup runs first so that buildPhoneState sees the country matching the
                // typed code.
                applyPhoneText(s);
                notifyStateChanged();
            }
        };
        codeInput.addTextChangedListener(codeWatcher);

        countryPicker.setOnValueClickListener(this);
    }

    /**
     * Reads the "Code" and "Phone" keys written by saveState; a missing key gives 0 or null.
     */
    public void restoreState(Bundle state) {
        Integer code = 0;
        String number = null;
        if (state != null) {
            code = state.getInt("Code");
            number = state.getString("Phone");
        }

        // Nothing saved: take the code from the profile phone or the profile country
        if (code == 0 && TextUtils.isEmpty(number)) {
            PhoneInfo phoneInfo = profile.getUser().getPhone();
            // A blank or absent profile phone takes the calling code of the profile country's ISO2
            // region; if no country is found, code stays 0.
            if (phoneInfo == null || phoneInfo.isBlank()) {
                CountryInfo countryInfo = profile.getCountries().findCountry(profile.getUser().getCountryId());
                if (countryInfo != null)
                    code = PhoneNumberUtil.getInstance().getCountryCodeForRegion(countryInfo.getData().getIso2());
            }
            else if (profile.getUser().getPhoneState() == 1) {
                // A phone in state 1 takes the code of its region and drops that many leading
                // characters from the number, so code 44 and "447700900" give "7700900". If the
                // substring throws, the code stays set and the number stays null.
                try {
                    code = PhoneNumberUtil.getInstance().getCountryCodeForRegion(phoneInfo.getCode());
                    number = phoneInfo.getNumber().substring(String.valueOf(code).length());
                } catch (Exception e) {
                    AppLogger.logThrowable(e);
                }
            }
        }

        // A code of 0, which getCountryCodeForRegion returns for an unknown region, leaves all
        // fields untouched. setCodeText bypasses the watcher, so the country lookup is called here
        // directly, and setting the number fires its watcher, which reports the state.
        if (code != 0) {
            String strCode = PhoneUtils.toStringOrEmpty(code);
            setCodeText(strCode);
            applyPhoneText(strCode);
            numberInput.setText(number);
        }
    }

    /**
     * No selected country, or code text that is not an integer, yields EMPTY. For example, code
     * "44" and number " 7700 " give fullNumber "447700", with the country's source label as
     * region.
     */
    private PhoneNumber buildPhoneState() {
        try {
            CountryFlagItem selectedCountry = (CountryFlagItem) countryPicker.getTag();
            if (selectedCountry == null)
                return PhoneNumber.EMPTY;
            String phone = numberInput.getText().toString().trim();
            int code = Integer.parseInt(codeInput.getText().toString().trim());
            return new PhoneNumber(phone, code, selectedCountry.getSourceLabel());
        } catch (Exception e) {
            AppLogger.logThrowable(e);
            return PhoneNumber.EMPTY;
        }
    }

    public void saveState(Bundle outState) {
        // Only non-empty fields are written; restoreState uses the profile fallback only when both
        // are missing.
        if (!TextUtils.isEmpty(codeInput.getText()))
            outState.putInt("Code", Integer.parseInt(codeInput.getText().toString()));
        if (!TextUtils.isEmpty(numberInput.getText()))
            outState.putString("Phone", String.valueOf(numberInput.getText()));
    }

    /**
     * An empty or unknown code clears the selection. A known one replaces the tag and flag view
     * only when the search text differs, so repeated input for the same country keeps its view.
     */
    private void applyPhoneText(CharSequence text) {
        String phoneCode = text.toString().trim();
        if (TextUtils.isEmpty(phoneCode)) {
            countryPicker.setTag(null);
            countryPicker.setValueView(null);
            return;
        }

        AdapterCountryPhone adapterCountry = getCountryAdapter();
        CountryInfo countryInfo = adapterCountry.getCountryByCode(phoneCode);
        if (countryInfo == null) {
            countryPicker.setTag(null);
            countryPicker.setValueView(null);
            return;
        }

        CountryFlagItem country = CountryFlagItem.create(countryInfo, 0);
        CountryFlagItem current = countryPicker.getTag() instanceof CountryFlagItem
                ? (CountryFlagItem) countryPicker.getTag()
                : null;

        if (current == null || !current.getSearchText().equals(country.getSearchText())) {
            countryPicker.setTag(country);
            countryPicker.setValueView(adapterCountry.createView(country.getSource()));
        }

        // When isAvailableCode accepts the code, focus moves to the number field with the cursor
        // at its end.
        if (adapterCountry.isAvailableCode(phoneCode)) {
            numberInput.requestFocus();
            numberInput.setSelection(numberInput.length());
        }
    }

    private AdapterCountryPhone getCountryAdapter() {
        if (countryAdapter == null) {
            countryAdapter = new AdapterCountryPhone(root.getContext());
            // Runs the lookup again for the current code whenever the adapter's data changes, so a
            // code entered before the adapter could resolve it is matched later.
            countryAdapter.registerDataSetObserver(new DataSetObserver() {
                @Override
                public void onChanged() {
                    Editable code = codeInput.getText();
                    if (!TextUtils.isEmpty(code))
                        applyPhoneText(code);
                }
            });
        }
        return countryAdapter;
    }

    private void setCodeText(String countryCode) {
        // Detaching skips the lookup and the state report for this programmatic text; callers run
        // what they need themselves.
        codeInput.removeTextChangedListener(codeWatcher);
        codeInput.setText(countryCode);
        codeInput.addTextChangedListener(codeWatcher);
    }

    private void notifyStateChanged() {
        phoneState = buildPhoneState();
        if (listener != null)
            listener.onKeyboardStateChanged(phoneState);
    }

    public PhoneNumber getState() {
        return phoneState;
    }

    private void notifyPicker(View pickerView, Bundle state) {
        if (listener != null)
            listener.onPickerRequested(pickerView, state);
    }

    private void notifyPickerRequested() {
        if (listener != null)
            listener.onCountryRequested();
    }

    @Override
    public void onClick(View v) {
        // Only the panel's value view opens the country picker.
        if (v.getId() == countryPicker.getValueId())
            showCountryPicker();
    }

}
