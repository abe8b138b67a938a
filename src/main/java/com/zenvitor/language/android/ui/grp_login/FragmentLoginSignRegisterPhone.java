/*
 * Lets the user pick a country calling code and enter a phone number for sign-in or registration,
 * keeping both in the login state shared by the parent register screen. Typing in the code field
 * posts a short-delay lookup that resolves the country, stores it as a PhoneKey tag on the country
 * field and shows its flag view; picking from the country dialog sets the same tag and code
 * directly. restoreState copies the login state into the fields on view creation and on every
 * resume, and saveState copies them back on pause and before each submit. Submitting validates the
 * saved values against the tag, asks the user to confirm the number in a dialog, then starts login
 * or registration through the login controller. The open dialog is tracked in _dialog, and several
 * actions refuse to run while it is set.
 */
package com.zenvitor.language.android.ui.grp_login;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvitor.android.common.session.Country;
import com.zenvitor.android.common.help_classes.ViewUtils;
import com.zenvitor.android.common.ui.dialogs.DialogHelper;
import com.zenvitor.android.common.ui.dialogs.DialogHolder;
import com.zenvitor.android.common.ui.dialogs.DialogView;
import com.zenvitor.language.android.R;
import com.zenvitor.language.android.adapters.AdapterCountryPhone;
import com.zenvitor.language.android.chatitem.CountryFlagItem;
import com.zenvitor.language.android.help_classes.ContainerShownWaiter;
import com.zenvitor.language.android.help_classes.Item;
import com.zenvitor.language.android.help_classes.ProgramAccess;
import com.zenvitor.language.android.help_classes.attach_phone.CountryField;
import com.zenvitor.language.android.help_classes.attach_phone.PhoneKey;
import com.zenvitor.language.android.help_classes.attach_phone.PhoneUtils;
import com.zenvitor.language.android.help_classes.cache.DataRepository;
import com.zenvitor.language.android.help_classes.endpoints.AppConfig;
import com.zenvitor.language.android.help_classes.json.PhoneVerification;
import com.zenvitor.language.android.help_classes.login.LoginController;
import com.zenvitor.language.android.help_classes.login.SignMethod;
import com.zenvitor.language.android.servers.web.catalog.CountryInfo;
import com.zenvitor.language.android.ui.custom.SectionalListView;

public class FragmentLoginSignRegisterPhone extends Fragment implements View.OnClickListener {

    private LoginController _loginFlow;
    private LoginState _loginState;
    private PhoneRegisterCallback _registerCallback;

    private EditText txtPhoneCode;
    private EditText txtPhoneNumber;
    private View btnNext;
    private View btnAlreadyHaveSms;
    /**
     * Its tag holds the current country selection as a PhoneKey, or null when nothing matches;
     * saving, validation, the length check and the country dialog all read the selection from this
     * tag rather than from the code text.
     */
    private CountryField pnlPhoneCode;
    private AdapterCountryPhone _countryAdapter;
    /**
     * The dialog this screen has open, or null; showDialog, showCountryDialog and
     * validatePhoneInput do nothing while it is set, so each handler that leads to another dialog
     * clears it first.
     */
    private DialogHolder _dialog;
    private DialogView _countryDialogView;
    /**
     * True only while setPhoneCode writes the code field, so programmatic writes don't trigger a
     * country lookup; the Next button check in the same watcher still runs for them.
     */
    private boolean _textChangedIgnore;

    /**
     * Created with no Looper argument, so it posts to the looper of the thread that constructs the
     * fragment.
     */
    private Handler _lookupHandler = new Handler();
    /**
     * Resolves the typed code to a country. On a match it replaces the tag and flag view only when
     * the new key differs from the current one, and moves focus to the number field once the
     * adapter reports the code as available; an empty or unknown code clears both tag and flag
     * view.
     */
    private Runnable _lookupRunnable = new Runnable() {
        @Override
        public void run() {
            // Removes any copy still queued so the lookup runs once for the current text.
            _lookupHandler.removeCallbacks(_lookupRunnable);
            String code = txtPhoneCode.getText().toString().trim();
            if (!TextUtils.isEmpty(code)) {
                AdapterCountryPhone adapterPhone = getCountryAdapter();
                CountryInfo item = adapterPhone.getCountryByCode(code);
                if (item != null) {
                    PhoneKey pk = new PhoneKey(item, code);
                    PhoneKey currItem;
                    Object oValue = pnlPhoneCode.getTag();
                    if (oValue instanceof PhoneKey)
                        currItem = (PhoneKey) oValue;
                    else
                        currItem = null;

                    // Comparing with matches avoids rebuilding the flag view when the code is
                    // retyped to the same country.
                    if (currItem == null || !currItem.matches(pk)) {
                        pnlPhoneCode.setTag(pk);
                        View view = adapterPhone.createView(pk.account);
                        pnlPhoneCode.setValueView(view);
                    }

                    if (adapterPhone.isAvailableCode(code)) {
                        txtPhoneNumber.requestFocus();
                        txtPhoneNumber.setSelection(txtPhoneNumber.length());
                    }
                    return;
                }
            }

            pnlPhoneCode.setTag(null);
            pnlPhoneCode.setValueView(null);
        }
    };

    private AdapterCountryPhone getCountryAdapter() {
        if (_countryAdapter == null)
            _countryAdapter = new AdapterCountryPhone(getActivity());
        return _countryAdapter;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_loginsignregisterphone, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The parent fragment must be a FragmentLoginSignRegister, or the cast throws; it supplies
        // the shared login state, the controller and this tab's callback.
        FragmentLoginSignRegister mainFragment = (FragmentLoginSignRegister) getParentFragment();
        _loginState = mainFragment.getLoginState();
        _loginFlow = mainFragment.getLoginData();
        _registerCallback = (PhoneRegisterCallback) mainFragment.getTabCallback(FragmentLoginSignRegister.RegisterTab.Phone);
        initViews(view);
    }

    private void initViews(View view) {
        btnNext = view.findViewById(R.id.btnNext);
        txtPhoneCode = (EditText) view.findViewById(R.id.txtPhoneCode);
        txtPhoneNumber = (EditText) view.findViewById(R.id.txtPhoneNumber);
        pnlPhoneCode = new CountryField(view.findViewById(R.id.pnlCountry), txtPhoneCode);
        btnAlreadyHaveSms = view.findViewById(R.id.txtAlreadyHaveSms);

        pnlPhoneCode.setHeader(ProgramAccess.getStringById(R.string.country) + ":");
        pnlPhoneCode.setOnValueClickListener(this);
        btnAlreadyHaveSms.setOnClickListener(this);
        btnNext.setOnClickListener(this);
        // Starts disabled; updateNextButton enables it once both fields hold text.
        btnNext.setEnabled(false);

        txtPhoneCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(final CharSequence s, int start, int before, int count) { }
            @Override
            public void afterTextChanged(Editable s) {
                schedulePhoneLookup();
                updateNextButton();
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }
        });

        txtPhoneNumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(final CharSequence s, int start, int before, int count) { }
            @Override
            public void afterTextChanged(Editable s) {
                updateNextButton();
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }
        });

        // Done or Next on the keyboard submits like the Next button, even while that button is
        // disabled, and consumes the action; validation still runs inside the submit.
        txtPhoneNumber.setOnEditorActionListener(new TextView.OnEditorActionListener(){
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_NEXT) {
                    submitPhone();
                    return true;
                }
                return false;
            }
        });

        // Caps the code field at the longest code the adapter knows.
        InputFilter[] arrInputFilters = new InputFilter[1];
        arrInputFilters[0] = new InputFilter.LengthFilter(getCountryAdapter().getMaxCodeLength());
        txtPhoneCode.setFilters(arrInputFilters);
        // Fills the fields from the login state; onResume runs it again, so it runs twice on first
        // display.
        restoreState();
    }

    /**
     * Writes the code text with lookups suppressed; callers set the tag and flag view themselves.
     */
    private void setPhoneCode(String sCode){
        _textChangedIgnore = true;
        txtPhoneCode.setText(sCode);
        _textChangedIgnore = false;
    }

    /**
     * Both values are trimmed, so whitespace-only input counts as empty: code "44" with a number
     * of only spaces keeps Next disabled.
     */
    private void updateNextButton() {
        String code = txtPhoneCode.getText().toString().trim();
        String number = txtPhoneNumber.getText().toString().trim();
        btnNext.setEnabled(!TextUtils.isEmpty(number) && !TextUtils.isEmpty(code));
    }

    /**
     * Focuses the code field when it is empty, otherwise the number field, placing the cursor at
     * the end of the text.
     */
    private void focusEmptyField() {
        boolean bNumberCode = false;
        if (TextUtils.isEmpty(txtPhoneCode.getText())) {
            bNumberCode = true;
            txtPhoneCode.requestFocus();
            txtPhoneCode.setSelection(txtPhoneCode.getText().toString().length());
        }
        if (!bNumberCode) {
            txtPhoneNumber.requestFocus();
            txtPhoneNumber.setSelection(txtPhoneNumber.getText().toString().length());
        }
    }

    /**
     * Ignored while setPhoneCode writes; otherwise removing before posting keeps at most one
     * lookup queued, so several edits before it runs cause a single lookup of the latest text.
     */
    private void schedulePhoneLookup() {
        if (_textChangedIgnore)
            return;
        _lookupHandler.removeCallbacks(_lookupRunnable);
        // The 1 ms delay defers the lookup to a later message, after the current text change has
        // finished.
        _lookupHandler.postDelayed(_lookupRunnable, 1);
    }

    @Override
    public void onResume() {
        super.onResume();
        restoreState();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Keeps the login state current whenever the screen leaves the foreground, matching the
        // reload in onResume.
        saveState();
    }

    @Override
    public void onClick(View v) {
        // The country field is matched by the id of its value view, which is the view given this
        // listener.
        if (v.getId() == pnlPhoneCode.getValueId())
            showCountryDialog();
        else if (v.getId() == btnNext.getId())
            submitPhone();
        else if (v.getId() == btnAlreadyHaveSms.getId()) {
            // Saved first because the check below and the confirmation path read the number from
            // the login state, not the fields.
            saveState();
            // The saved country is compared with the SMS policy of the existing session; on a
            // match the code-entry screen opens directly.
            if (_loginState.getCountry().matchesPhone(_loginFlow.getPhoneLogin().getSmsState().getSession().getSmsPolicy()))
            {
                saveState();
                _loginFlow.getPhoneLogin().openSmsCode();
            }
            else {
                // Otherwise the user is told the saved data doesn't fit the earlier code;
                // confirming drops the previous session and hides this button before the normal
                // confirmation runs.
                showDialog(null, ProgramAccess.getStringById(R.string.about_have_sms_code_and_have_wrong_data),
                        ProgramAccess.getStringById(R.string.ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                _loginState.getCountry().setHasPrevSession(false);
                                btnAlreadyHaveSms.setVisibility(View.INVISIBLE);
                                _loginFlow.getPhoneLogin().getSmsState().getSession().clear();
                                // Cleared before confirmPhoneNumber because validatePhoneInput
                                // returns false while a dialog is recorded.
                                _dialog = null;
                                confirmPhoneNumber();
                            }
                        }, null, null);
            }
        }
    }

    /**
     * Saving first matters because validation and the confirmation text read the login state, not
     * the fields.
     */
    private void submitPhone() {
        saveState();
        confirmPhoneNumber();
    }

    /**
     * Validates, then shows the number for confirmation; verification starts only after the user
     * presses OK.
     */
    private void confirmPhoneNumber() {
        if (!validatePhoneInput())
            return;

        String countryName = null;
        Object oValue = pnlPhoneCode.getTag();
        if (oValue instanceof PhoneKey)
            countryName = ((PhoneKey) oValue).account.getName();

        String sInfo;
        // With a matched country the message has two lines, the country name above the formatted
        // number; without one only the number is shown.
        if (!TextUtils.isEmpty(countryName))
            sInfo = String.format("%s\n%s", countryName, _loginState.getCountry().getFormattedNumber());
        else
            sInfo = _loginState.getCountry().getFormattedNumber();


        // The length check picks between two confirmation masks, so a number whose length isn't
        // one of the country's known lengths gets the variant that asks the user to check the
        // length.
        sInfo = isPhoneLengthValid()
                ? String.format(ProgramAccess.getStringById(R.string.is_this_your_correct_number_mask), sInfo)
                : String.format(ProgramAccess.getStringById(R.string.is_this_your_correct_number_mask_check_length), sInfo);

        if (!TextUtils.isEmpty(sInfo)) {
            showDialog(ProgramAccess.getStringById(R.string.phone_number_verification), sInfo, ProgramAccess.getStringById(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Cleared before continuing so proceedWithVerification can show its own
                    // dialog; showDialog would otherwise drop it.
                    _dialog = null;
                    proceedWithVerification();
                }
            }, ProgramAccess.getStringById(R.string.cancel), null);
        } else
            proceedWithVerification();
    }

    /**
     * Records the number as the priority phone for later restores, then starts login, or
     * registration when attempts remain for the full number.
     */
    private void proceedWithVerification() {
        PhoneVerification servicePhone = _loginState.getCountry();

        // Any exception while storing the priority phone is swallowed, so verification still
        // starts.
        try {
            AppConfig.getInstance().setPriorityPhone(_loginState.getCountry().toRequestModel());
        } catch (Exception e) {
        }

        if (_loginState.getSignMethod() == SignMethod.Login)
            _loginFlow.getPhoneLogin().startLogin();
        else {
            // Registration stops with a message when the session reports no attempts left for this
            // full number.
            if (!_loginFlow.getPhoneLogin().getSmsState().getSession().hasAttemptsFor(servicePhone.getFullNumber())){
                showDialog(ProgramAccess.getStringById(R.string.phone_number_verification), String.format(ProgramAccess.getStringById(R.string.attempts_count_is_empty_for_right_phone), 15), ProgramAccess.getStringById(R.string.ok), null, null, null);
                return;
            }
            _loginFlow.getPhoneLogin().startRegistration();
        }
    }

    /**
     * Builds the country picker: the adapter is attached and the list scrolled to the selected
     * country only once its container reports being shown, and dismissing releases the dialog view
     * and clears both references.
     */
    private void showCountryDialog() {
        if (_dialog != null)
            return;
        // Nothing opens when no current activity is available.
        Activity root = ProgramAccess.getProgramController().getCurrentActivity();
        if (root == null)
            return;
        _countryDialogView = new DialogView(root);
        final SectionalListView listFlagsView = createCountryList();
        ViewUtils.setupListView(listFlagsView);
        ContainerShownWaiter containerShownWaiter = new ContainerShownWaiter(listFlagsView.getContext()) {
            @Override
            protected void onShown() {
                AdapterCountryPhone adapterPhone = getCountryAdapter();
                // The adapter is attached only once, even if onShown runs again.
                if (listFlagsView.getAdapter() == null)
                    listFlagsView.setAdapter(adapterPhone);

                PhoneKey selItem = getSelectedPhoneItem();
                // With no selection an empty short name is looked up, and a negative index skips
                // the scroll.
                String selCode = selItem != null? selItem.account.getShortName() : "";
                int position = adapterPhone.indexOfCountry(selCode);
                if (position >= 0)
                    listFlagsView.setSelection(position);
            }
        };
        containerShownWaiter.setView(listFlagsView);
        containerShownWaiter.setLayoutParams(new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
        _countryDialogView.setContent(containerShownWaiter);
        _countryDialogView.addButton(1, getActivity().getString(R.string.cancel), null);
        _countryDialogView.setTitle(ProgramAccess.getStringById(R.string.country));

        _dialog = DialogHelper.showDialogView(root, _countryDialogView);
        _dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                _countryDialogView.release();
                _countryDialogView = null;
                _dialog = null;
            }
        });
    }

    /**
     * Returns the tag as a PhoneKey, or null when nothing is selected.
     */
    private PhoneKey getSelectedPhoneItem() {
        if (pnlPhoneCode.getTag() instanceof PhoneKey)
            return (PhoneKey) pnlPhoneCode.getTag();
        else
            return null;
    }

    private SectionalListView createCountryList() {
        final SectionalListView listFlagsView = new SectionalListView(getActivity());
        listFlagsView.setDivider(ProgramAccess.getDrawableById(R.drawable.divider3));
        listFlagsView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        // A picked row becomes the new selection: the flag item's name is stored as the key's
        // phone and written into the code field without a lookup, then the dialog closes and focus
        // moves to whichever field is still empty.
        listFlagsView.setOnItemClickListener(new SectionalListView.SectionItemClickListener() {
            @Override
            public void onItemClicked(Adapter listAdapter, View view, int position, long id) {
                AdapterCountryPhone adapter = (AdapterCountryPhone) listAdapter;
                CountryFlagItem item = adapter.getItemAt(position);
                CountryInfo countryInfo = item.getSource();
                PhoneKey phoneKey = new PhoneKey(countryInfo, item.getName());

                pnlPhoneCode.setTag(phoneKey);
                pnlPhoneCode.setValueView(adapter.createView(phoneKey.account));
                setPhoneCode(phoneKey.phone);

                if (_dialog != null) {
                    _dialog.dismiss();
                    _dialog = null;
                }

                focusEmptyField();
            }
        });
        return listFlagsView;
    }

    /**
     * Reads code, number and country from the login state; when all three are empty it uses the
     * stored priority phone instead, taking its code, name and country name as those three values.
     */
    private void restoreState() {
        Integer pCode = _loginState.getCountry().getPCode();
        String sPhoneNumber = _loginState.getCountry().getPNumber();
        String sCountryShort = _loginState.getCountry().getCountry();

        if (pCode == null && TextUtils.isEmpty(sPhoneNumber) && TextUtils.isEmpty(sCountryShort)) {
            Country countryPriority = AppConfig.getInstance().getPriorityPhone();
            if (countryPriority != null) {
                pCode = countryPriority.getCode();
                sPhoneNumber = countryPriority.getName();
                sCountryShort = countryPriority.getCountryName();
            }
        }

        // The country is resolved first by ISO name through the data repository and, failing that,
        // by the code string through the adapter; if neither finds it, the selection is cleared.
        CountryInfo selectedCountry = getServices().getCountryByIso(sCountryShort);

        // A missing code becomes an empty string here, which skips the code lookup.
        String codeString = PhoneUtils.toStringOrEmpty(pCode);
        if (selectedCountry == null && !TextUtils.isEmpty(codeString))
            selectedCountry = getCountryAdapter().getCountryByCode(codeString);

        if (selectedCountry != null) {
            pnlPhoneCode.setValueView(getCountryAdapter().createView(selectedCountry));
            pnlPhoneCode.setTag(new PhoneKey(selectedCountry, codeString));
        } else {
            pnlPhoneCode.setValueView(null);
            pnlPhoneCode.setTag(null);
        }

        // setPhoneCode suppresses the lookup so the tag just set isn't replaced; setting the
        // number still runs the Next check through its watcher.
        setPhoneCode(codeString);
        txtPhoneNumber.setText(sPhoneNumber);

        //show already have sms code button
        btnAlreadyHaveSms.setVisibility(_loginState.getCountry().isHasPrevSession() ? View.VISIBLE : View.INVISIBLE);

        updateNextButton();
        focusEmptyField();
    }

    /**
     * With a selection the code is parsed from the key's phone, not from the field text, and the
     * ISO2 region falls back to one derived from that code when the country data has none. Without
     * a selection only the typed code is parsed. The trimmed number is saved either way.
     */
    private void saveState() {
        Object oValue = pnlPhoneCode.getTag();
        if (oValue instanceof PhoneKey) {
            PhoneKey phoneKey = (PhoneKey) oValue;

            Integer pCode = PhoneUtils.parseDigits(phoneKey.phone);

            String sCountry = phoneKey.account.getData().getIso2();
            sCountry = TextUtils.isEmpty(sCountry) ? PhoneUtils.getRegionCode(pCode) : sCountry;
            _loginState.getCountry().setCountry(phoneKey.account.getShortName());
            _loginState.getCountry().setCountryIso2(sCountry);
            _loginState.getCountry().setPCode(pCode);
        } else {
            String sPhoneCode = txtPhoneCode.getText().toString().trim();
            Integer pCode = PhoneUtils.parseDigits(sPhoneCode);
            _loginState.getCountry().setPCode(pCode);
        }
        String sPhoneNumber = txtPhoneNumber.getText().toString().trim();
        _loginState.getCountry().setPNumber(sPhoneNumber);
    }

    /**
     * Returns false with a message when the saved code is missing, its string form differs from
     * the selected key's phone, no country is selected, or the number is empty or the code is
     * zero; returns false silently while a dialog is open.
     */
    private boolean validatePhoneInput() {
        if (_dialog != null)
            return false;

        String codeString = PhoneUtils.toStringOrEmpty(_loginState.getCountry().getPCode());
        if (TextUtils.isEmpty(codeString)) {
            showDialog(ProgramAccess.getStringById(R.string.phone_number_verification), ProgramAccess.getStringById(R.string.wrong_country_code), ProgramAccess.getStringById(R.string.ok), null, null, null);
            return false;
        }

        Object oValue = pnlPhoneCode.getTag();
        if (oValue instanceof PhoneKey) {
            PhoneKey phoneKey = (PhoneKey) oValue;
            if (!codeString.equals(phoneKey.phone)) {
                showDialog(ProgramAccess.getStringById(R.string.phone_number_verification), ProgramAccess.getStringById(R.string.wrong_country_code), ProgramAccess.getStringById(R.string.ok), null, null, null);
                return false;
            }
        }
        else {
            showDialog(ProgramAccess.getStringById(R.string.phone_number_verification), ProgramAccess.getStringById(R.string.wrong_country_code), ProgramAccess.getStringById(R.string.ok), null, null, null);
            return false;
        }

        Integer code = _loginState.getCountry().getPCode();
        if (TextUtils.isEmpty(_loginState.getCountry().getPNumber()) || code == null || code == 0) {
            showDialog(ProgramAccess.getStringById(R.string.phone_number_verification), ProgramAccess.getStringById(R.string.you_entered_an_invalid_phone_number), ProgramAccess.getStringById(R.string.ok), null, null, null);
            return false;
        }

        return true;
    }

    /**
     * Shows an alert only when no dialog is recorded and an activity exists; otherwise the request
     * is dropped without any message.
     */
    private void showDialog(String header, String message, String nButton, DialogInterface.OnClickListener nHandler, String cButton, DialogInterface.OnClickListener cHandler) {
        Activity root = ProgramAccess.getProgramController().getCurrentActivity();
        if (_dialog == null && root != null) {
            _dialog = DialogHelper.showAlert(root, header, message, nButton, nHandler, null, null, cButton, cHandler);
            _dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                // Clears only its own dialog: an OK handler may already have opened the next one.
                @Override
                public void onDismiss(DialogInterface dialog) {if (_dialog != null && _dialog.getDialog() == dialog) _dialog = null;}
            });
        }
    }

    /**
     * Marker type for this tab's callback; it adds no methods to Item.
     */
    public interface PhoneRegisterCallback extends Item {
    }

    /**
     * True only when a country is selected and the saved number's length is one of that country's
     * allowed lengths, e.g. lengths {9, 10} accept a 9-digit number and reject an 8-digit one; it
     * reads the saved number, so saveState must run first for the field's current text to count.
     */
    public boolean isPhoneLengthValid(){
        Object oValue = pnlPhoneCode.getTag();
        PhoneKey phoneKey = null;
        if (oValue instanceof PhoneKey)
            phoneKey = (PhoneKey) oValue;
        if (phoneKey == null)
            return false;

        String sPhoneNumber = _loginState.getCountry().getPNumber();
        int[] arrLength = phoneKey.account.getData().getPhone().getLengths();
        if (arrLength.length > 0) {
            for (int i : arrLength)
                if (sPhoneNumber.length() == i)
                    return true;
        }

        return false;
    }

    /**
     * Data repository from the server API, used by restoreState for lookups by ISO name.
     */
    DataRepository getServices() {
        return ProgramAccess.getProgramController().getServerApi().getHelper();
    }
}
