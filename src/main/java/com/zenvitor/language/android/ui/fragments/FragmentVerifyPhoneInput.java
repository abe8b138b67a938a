/*
 * Collects a country calling code and a phone number, resolves the code to a country through
 * AdapterCountryPhone, and reports the result to a VerifyPhoneInputListener. The chosen country
 * lives only as a PhoneKey in the country selector's tag, which is set by typing (the delayed
 * lookup task), by the picker list, or by refreshFromRequest. That tag is read by saveInput,
 * validateInput, isPhoneLengthValid and confirmNumber. saveInput copies the fields into the shared
 * PhoneVerification request before any validation or callback. The single dialog field lets only
 * one dialog from this fragment be open at a time; every dialog path checks it and dismiss
 * listeners clear it.
 */
package com.zenvitor.language.android.ui.fragments;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvitor.android.common.ui.dialogs.DialogHelper;
import com.zenvitor.android.common.ui.dialogs.DialogHolder;
import com.zenvitor.android.common.ui.dialogs.DialogView;
import com.zenvitor.android.common.ui.events.KeyEventListener;
import com.zenvitor.android.common.ui.menu.ContextMenu2;
import com.zenvitor.language.android.R;
import com.zenvitor.language.android.adapters.AdapterCountryPhone;
import com.zenvitor.language.android.chatitem.CountryFlagItem;
import com.zenvitor.language.android.entities.profile.ProfileContext;
import com.zenvitor.language.android.entities.profile.ProfileSession;
import com.zenvitor.language.android.help_classes.AppInfo;
import com.zenvitor.language.android.help_classes.AppLogger;
import com.zenvitor.language.android.help_classes.LanguageHelper;
import com.zenvitor.language.android.help_classes.ProgramAccess;
import com.zenvitor.language.android.help_classes.SpanMovementMethod;
import com.zenvitor.language.android.help_classes.attach_phone.CountryField;
import com.zenvitor.language.android.help_classes.attach_phone.PhoneKey;
import com.zenvitor.language.android.help_classes.attach_phone.PhoneUtils;
import com.zenvitor.language.android.help_classes.endpoints.AppConfig;
import com.zenvitor.language.android.help_classes.json.PhoneVerification;
import com.zenvitor.language.android.servers.web.catalog.CountryInfo;
import com.zenvitor.language.android.spans.ColoredClickableSpan;
import com.zenvitor.language.android.ui.activities.ActivityVerifyPhone;
import com.zenvitor.language.android.ui.custom.SectionalListView;
import com.zenvitor.language.android.urls.UrlBuilder;

import java.util.Locale;

/**
 * Handles clicks for every button and the country field in one onClick, dispatching on view id;
 * onKey never consumes a key.
 */
public class FragmentVerifyPhoneInput extends HPFragment implements View.OnClickListener, KeyEventListener
{
    /**
     * onSubmit is called only from the already-have-SMS path and its result is ignored; onConfirm
     * follows the OK button of the confirmation dialog; onDebugOption receives the developer menu
     * item id.
     */
    public interface VerifyPhoneInputListener {
        void onCancel();
        boolean onSubmit(PhoneVerification data);
        void onConfirm(PhoneVerification data);
        void onDebugOption(PhoneVerification data, int errorId);
    }

    /**
     * Non-null while an alert or the country picker is open; showDialog, showCountryPicker and
     * validateInput refuse to proceed while it is set.
     */
    private DialogHolder dialog;
    /**
     * Exists only while the country picker is open; its dismiss listener clears and nulls it.
     */
    private DialogView dialogView;
    private View cancelButton;
    private EditText phoneCodeInput;
    private EditText phoneNumberInput;
    private View devOptionButton;
    /**
     * Set while the developer menu is open and nulled by its onDismissed callback.
     */
    private ContextMenu2 contextMenu;
    private View continueButton;
    private TextView aboutText;
    /**
     * Its tag holds the current PhoneKey or null, and the rest of the fragment treats that tag as
     * the selected country.
     */
    private CountryField countrySelector;
    private AdapterCountryPhone countryAdapter;
    private SectionalListView countryListView;
    private View alreadyHaveSmsView;
    /**
     * The same object is filled by saveInput and handed to the listener, so changes made here are
     * seen by the caller.
     */
    private PhoneVerification verifyRequest;
    private VerifyPhoneInputListener listener;
    /**
     * Created when the fragment is constructed and used only to post and cancel phoneLookupTask.
     */
    private Handler handler = new Handler();
    /**
     * True only during setPhoneCode, so a programmatic write to the code field does not schedule a
     * lookup that would replace the tag just set.
     */
    private boolean suppressTextWatcher;

    private void bindViews(View view) {
        aboutText = (TextView) view.findViewById(R.id.txtAbout);
        cancelButton = view.findViewById(R.id.btnCancel);
        phoneCodeInput = (EditText) view.findViewById(R.id.txtPhoneCode);
        phoneNumberInput = (EditText) view.findViewById(R.id.txtPhoneNumber);
        devOptionButton = view.findViewById(R.id.btnDevOption);
        continueButton = view.findViewById(R.id.btnContinue);
        // CountryField is given the code input alongside the country panel.
        countrySelector = new CountryField(view.findViewById(R.id.pnlCountry), phoneCodeInput);
        alreadyHaveSmsView = view.findViewById(R.id.txtAlreadyHaveSms);
    }

    private void initViews() {
        countrySelector.setHeader(ProgramAccess.getStringById(R.string.country) + ":");
        cancelButton.setOnClickListener(this);
        continueButton.setOnClickListener(this);
        countrySelector.setOnValueClickListener(this);
        alreadyHaveSmsView.setOnClickListener(this);
        // Starts disabled; updateContinueButton re-enables it once both fields have text.
        continueButton.setEnabled(false);
        phoneCodeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Code edits refresh both the country and the button, while number edits only
                // refresh the button.
                schedulePhoneLookup();
                updateContinueButton();
            }
        });

        phoneNumberInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateContinueButton();
            }
        });
        // Caps the code field at the adapter's longest known code, so no more digits can be typed
        // than any country code has.
        phoneCodeInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(getCountryAdapter().getMaxCodeLength())});
        setupTermsText();
        // Runs last because it needs the bound views and watchers; a setVerifyRequest call made
        // before the view existed returned early, so the fields are filled here instead.
        refreshFromRequest();
    }

    private void schedulePhoneLookup() {
        // The flag is read synchronously, because setText calls the watchers before setPhoneCode
        // resets it.
        if (suppressTextWatcher) {
            return;
        }
        // Removing the pending task before posting again means quick successive edits cause a
        // single lookup after the last one.
        handler.removeCallbacks(phoneLookupTask);
        handler.postDelayed(phoneLookupTask, 1L);
    }

    /**
     * Resolves the typed code into a country. An empty or unknown code clears both the tag and the
     * flag view. A known code replaces them only when the new PhoneKey does not match the current
     * one, so the flag view is not rebuilt on every keystroke. When the adapter also reports the
     * code as available, focus moves to the number field with the cursor at its end.
     */
    private Runnable phoneLookupTask = new Runnable() {
        @Override
        public void run() {
            handler.removeCallbacks(phoneLookupTask);
            String phone = phoneCodeInput.getText().toString().trim();
            if (TextUtils.isEmpty(phone)) {
                countrySelector.setTag(null);
                countrySelector.setValueView(null);
                return;
            }
            AdapterCountryPhone adapter = getCountryAdapter();
            CountryInfo country = adapter.getCountryByCode(phone);
            if (country == null) {
                countrySelector.setTag(null);
                countrySelector.setValueView(null);
                return;
            }
            PhoneKey phoneKey = new PhoneKey(country, phone);
            PhoneKey currentPhoneKey = countrySelector.getTag() instanceof PhoneKey ? (PhoneKey)countrySelector.getTag() : null;
            if (currentPhoneKey == null || !currentPhoneKey.matches(phoneKey)) {
                countrySelector.setTag(phoneKey);
                View flag = adapter.createView(phoneKey.account);
                countrySelector.setValueView(flag);
            }
            if (adapter.isAvailableCode(phone)) {
                phoneNumberInput.requestFocus();
                phoneNumberInput.setSelection(phoneNumberInput.length());
            }
        }
    };

    /**
     * Built lazily once and reused each time the picker opens; it shares the adapter with the
     * lookup and refresh code.
     */
    private SectionalListView getCountryListView() {
        if(countryListView == null) {
            countryListView = new SectionalListView(getActivity());
            countryListView.setAdapter(getCountryAdapter());
            Drawable drawable = ProgramAccess.getDrawableById(R.drawable.divider3);
            countryListView.setDivider(drawable);
            countryListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
            // A picked row becomes the new PhoneKey, using the item's name as its phone value. It
            // sets the tag and flag directly and then writes the code through setPhoneCode, so the
            // lookup task does not run again. It closes the picker and focuses whichever field is
            // still empty.
            countryListView.setOnItemClickListener(new SectionalListView.SectionItemClickListener() {
                @Override
                public void onItemClicked(Adapter adapter, View view, int itemPosition, long id) {
                    AdapterCountryPhone adapterCountry = (AdapterCountryPhone) adapter;
                    CountryFlagItem item = adapterCountry.getItemAt(itemPosition);
                    CountryInfo country = item.getSource();
                    PhoneKey phoneKey = new PhoneKey(country, item.getName());
                    countrySelector.setTag(phoneKey);
                    View flag = adapterCountry.createView(phoneKey.account);
                    countrySelector.setValueView(flag);
                    setPhoneCode(phoneKey.phone);
                    if(dialog != null)
                        dialog.dismiss();
                    focusEmptyField();
                }
            });
        }

        return countryListView;
    }

    // Sets the code without starting the country lookup
    private void setPhoneCode(String value) {
        // The Continue button is still re-evaluated, because the code watcher calls
        // updateContinueButton even when the lookup is suppressed.
        suppressTextWatcher = true;
        phoneCodeInput.setText(value);
        suppressTextWatcher = false;
    }

    /**
     * Lazily created and shared by the length filter, the lookup task, the picker and
     * refreshFromRequest.
     */
    public AdapterCountryPhone getCountryAdapter() {
        if(countryAdapter == null) {
            countryAdapter = new AdapterCountryPhone(getActivity());
        }
        return countryAdapter;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_verifyphoneinput, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Views must be bound first because initViews dereferences every field it wires.
        bindViews(view);
        initViews();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Saving on pause keeps the typed values in verifyRequest, so a later refreshFromRequest
        // can restore them.
        saveInput();
    }

    /**
     * Does nothing until a request exists and the views are bound (cancelButton non-null). With a
     * PhoneKey tag, the code comes from the key's phone digits rather than from the field. The
     * region is the country's ISO2 code, or is derived from the numeric code when that is empty,
     * and the country short name is stored too. Without a tag, only the code from the field is
     * stored and the country fields keep their old values. The trimmed number is always written.
     */
    private void saveInput() {
        if(verifyRequest == null || cancelButton == null)
            return;
        Object tagCountry = countrySelector.getTag();
        if(tagCountry instanceof PhoneKey) {
            PhoneKey phoneKey = (PhoneKey) tagCountry;
            Integer phoneCode = PhoneUtils.parseDigits(phoneKey.phone);
            String regionCode = phoneKey.account.getData().getIso2();
            if (TextUtils.isEmpty(regionCode)) {
                regionCode = PhoneUtils.getRegionCode(phoneCode);
            }
            verifyRequest.setCountry(phoneKey.account.getShortName());
            verifyRequest.setCountryIso2(regionCode);
            verifyRequest.setPCode(phoneCode);
        } else {
            Integer phoneCode = PhoneUtils.parseDigits(phoneCodeInput.getText().toString().trim());
            verifyRequest.setPCode(phoneCode);
        }
        verifyRequest.setPNumber(phoneNumberInput.getText().toString().trim());
    }

    /**
     * Silently returns false when there is no request, selector or current activity, or when a
     * dialog is already open. Otherwise it checks, in order, that a code is present, that a
     * PhoneKey is selected, that the saved code string equals the key's phone, and that the number
     * is non-empty. The first check that fails shows one error dialog. For example, a typed code
     * that matched no country leaves the tag null and shows wrong_country_code.
     */
    private boolean validateInput() {
        Activity activity = ProgramAccess.getProgramController().getCurrentActivity();
        if(verifyRequest == null || countrySelector == null || dialog != null || activity == null)
            return false;

        String phoneCode = PhoneUtils.toStringOrEmpty(verifyRequest.getPCode());
        if(TextUtils.isEmpty(phoneCode)) {
            showDialog(ProgramAccess.getStringById(R.string.phone_number_verification),
                    ProgramAccess.getStringById(R.string.wrong_country_code),
                    ProgramAccess.getStringById(R.string.ok), null, null, null);
            return false;
        }
        Object tagObj = countrySelector.getTag();
        if(!(tagObj instanceof PhoneKey)) {
            showDialog(ProgramAccess.getStringById(R.string.phone_number_verification),
                    ProgramAccess.getStringById(R.string.wrong_country_code),
                    ProgramAccess.getStringById(R.string.ok), null, null, null);
            return false;
        }
        PhoneKey phoneKey = (PhoneKey)tagObj;
        String pCode = phoneKey.phone;
        if(!phoneCode.equals(pCode)) {
            showDialog(ProgramAccess.getStringById(R.string.phone_number_verification),
                    ProgramAccess.getStringById(R.string.wrong_country_code),
                    ProgramAccess.getStringById(R.string.ok), null, null, null);
            return false;
        }
        if(TextUtils.isEmpty(verifyRequest.getPNumber())) {
            showDialog(ProgramAccess.getStringById(R.string.phone_number_verification),
                    ProgramAccess.getStringById(R.string.you_entered_an_invalid_phone_number),
                    ProgramAccess.getStringById(R.string.ok), null, null, null);
            return false;
        }

        return true;
    }

    /**
     * Reads the number from the request, so saveInput must already have run, as it does before
     * confirmNumber. The result is true only when the number's length equals one of the country's
     * allowed lengths; with no tag, or an empty lengths array, it is false. For example, lengths
     * {9, 10} and the number "123456789" give 9, so the result is true.
     */
    public boolean isPhoneLengthValid() {
        if(verifyRequest == null || countrySelector == null)
            return false;
        PhoneKey currentCountry = null;
        if(countrySelector.getTag() instanceof PhoneKey)
            currentCountry = (PhoneKey)countrySelector.getTag();
        if(currentCountry == null)
            return false;
        String pNumber = verifyRequest.getPNumber();
        int[] validNumberLengths = currentCountry.account.getData().getPhone().getLengths();
        if(validNumberLengths.length > 0) {
            for (int v : validNumberLengths) {
                if (pNumber.length() == v) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Makes the terms phrase inside the consent sentence a coloured clickable span whose tag holds
     * the terms URL. A click passes that URL to AppInfo.ShareHelper.shareText.
     */
    private void setupTermsText() {
        String strAbout = ProgramAccess.getStringById(R.string.by_clicking_continue_i_accept_the_terms_of_service) + " ";
        String termsOfService = ProgramAccess.getStringById(R.string.terms_of_service);
        SpannableStringBuilder strDetailed = new SpannableStringBuilder(strAbout);
        int startTermsOfService = strAbout.indexOf(termsOfService);
        // When the translated sentence does not contain the phrase, the text is shown without a
        // span.
        if(startTermsOfService >= 0) {
            int endTermsOfService = startTermsOfService + termsOfService.length();
            ColoredClickableSpan termsSpan = new ColoredClickableSpan(ProgramAccess.getColorById(R.color.lrp_orange15));
            // The URL is built for the language resolved from the profile session.
            termsSpan.tag = UrlBuilder.buildUrl(LanguageHelper.resolveLanguage((ProfileContext)getProfileSession()), "http://company.example/terms.php");
            termsSpan.setClickListener(new ColoredClickableSpan.ClickListener() {
                @Override
                public void click(ColoredClickableSpan span, View widget) {
                    AppInfo.ShareHelper.shareText((String) span.tag);
                }
            });
            strDetailed.setSpan(termsSpan, startTermsOfService, endTermsOfService, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        // The movement method is what routes touches to the span; without it the link would not
        // respond.
        aboutText.setMovementMethod(SpanMovementMethod.getInstance());
        aboutText.setText(strDetailed);
    }

    @Override
    protected void onProfileReady(ProfileSession session)
    {
        super.onProfileReady(session);
        // Outside dev mode the button is hidden and its listener removed, so the developer menu
        // cannot be opened.
        if(AppConfig.getInstance().getLocalSettings().isDevMode()) {
            devOptionButton.setOnClickListener(this);
            devOptionButton.setVisibility(View.VISIBLE);
        } else {
            devOptionButton.setOnClickListener(null);
            devOptionButton.setVisibility(View.GONE);
        }
    }

    /**
     * Only checks that both trimmed fields are non-empty; country and length checks wait until
     * confirmNumber.
     */
    private void updateContinueButton() {
        String phoneCode = phoneCodeInput.getText().toString().trim();
        String phoneNumber = phoneNumberInput.getText().toString().trim();
        continueButton.setEnabled(!TextUtils.isEmpty(phoneNumber) && !TextUtils.isEmpty(phoneCode));
    }

    public void setListener(VerifyPhoneInputListener listener) {
        this.listener = listener;
    }

    /**
     * Can be called before or after the view exists, because refreshFromRequest returns early
     * until the views are bound.
     */
    public void setVerifyRequest(PhoneVerification verifyRequest) {
        this.verifyRequest = verifyRequest;
        refreshFromRequest();
    }

    /**
     * Finds the country by the request's short name in the profile's country list, falling back to
     * a lookup by code; for example, no stored name and code 49 looks up "49" in the adapter. It
     * sets or clears the flag and tag to match, writes the code without a lookup so the restored
     * tag stays, and fills the number. The already-have-SMS link is shown only when the request
     * has a previous session.
     */
    private void refreshFromRequest() {
        if(verifyRequest == null || cancelButton == null)
            return;

        CountryInfo account = getProfileSession().getCountryList().findByShortName(verifyRequest.getCountry());
        String phoneCode = PhoneUtils.toStringOrEmpty(verifyRequest.getPCode());
        if (account == null && !TextUtils.isEmpty(phoneCode)) {
            account = getCountryAdapter().getCountryByCode(phoneCode);
        }
        if(account != null) {
            View flagView = getCountryAdapter().createView(account);
            countrySelector.setValueView(flagView);
            countrySelector.setTag(new PhoneKey(account, phoneCode));
        } else {
            countrySelector.setValueView(null);
            countrySelector.setTag(null);
        }
        setPhoneCode(phoneCode);
        phoneNumberInput.setText(verifyRequest.getPNumber());
        alreadyHaveSmsView.setVisibility(verifyRequest.hasPrevSession() ? View.VISIBLE : View.GONE);
        updateContinueButton();
        focusEmptyField();
    }

    /**
     * The code field takes focus while it is empty, otherwise the number field does, with the
     * cursor placed at the end of the text.
     */
    private void focusEmptyField() {
        boolean shown = false;
        if(TextUtils.isEmpty(phoneCodeInput.getText())) {
            phoneCodeInput.requestFocus();
            phoneCodeInput.setSelection(phoneCodeInput.getText().toString().length());
            shown = true;
        }
        if(!shown) {
            phoneNumberInput.requestFocus();
            phoneNumberInput.setSelection(phoneNumberInput.getText().toString().length());
        }
    }

    /**
     * Reports the INPUT step's code from ActivityVerifyPhone.VerifyStep.
     */
    @Override
    public int getListSize() {
        return ActivityVerifyPhone.VerifyStep.INPUT.code;
    }

    @Override
    public void onClick(View view) {
        if(view.getId() == cancelButton.getId()) {
            if(listener != null) {
                listener.onCancel();
            }
        } else if (view.getId() == countrySelector.getValueId()) {
            showCountryPicker();
        } else if (view.getId() == devOptionButton.getId()) {
            showContextMenu();
        } else if (view.getId() == continueButton.getId()) {
            // Input is saved before confirmNumber because validation and formatting read the
            // request, not the fields.
            if(verifyRequest == null || cancelButton == null)
                return;
            saveInput();
            confirmNumber();
        }  else if (view.getId() == alreadyHaveSmsView.getId()) {
            saveInput();
            if(!verifyRequest.matchesPhone(getProfileSession().getProfileHub().getPhoneAttacher().getSession().getSmsPolicy())) {
                showDialog(null, ProgramAccess.getStringById(R.string.about_have_sms_code_and_have_wrong_data),
                        ProgramAccess.getStringById(R.string.ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                verifyRequest.setHasPrevSession(false);
                                alreadyHaveSmsView.setVisibility(View.GONE);
                                getProfileSession().getProfileHub().getPhoneAttacher().getSession().reset();
                                // Cleared by hand because validateInput and showDialog refuse
                                // while the field is set; the dismiss listener then leaves the new
                                // confirmation dialog recorded.
                                FragmentVerifyPhoneInput.this.dialog = null;
                                confirmNumber();
                            }
                        }, null, null);
            } else {
                if(listener != null) {
                    listener.onSubmit(verifyRequest);
                }
            }
        }
    }

    /**
     * Builds the confirmation message from the country name and the formatted number on two lines,
     * for example "France" and 33 / "612345678" give "France\n+33 612345678". That text is wrapped
     * in one of two strings depending on isPhoneLengthValid. OK calls onConfirm, and Cancel only
     * closes the dialog.
     */
    private void confirmNumber() {
        if(!validateInput())
            return;
        String countryName = null;
        if(countrySelector.getTag() instanceof PhoneKey)
            countryName = ((PhoneKey) countrySelector.getTag()).account.getName();
        String mask;
        if(!TextUtils.isEmpty(countryName))
            mask = String.format("%s\n%s", countryName, formatPhoneNumber());
        else
            mask = formatPhoneNumber();

        if(isPhoneLengthValid())
            mask = String.format(ProgramAccess.getStringById(R.string.is_this_your_correct_number_mask), mask);
        else
            mask = String.format(ProgramAccess.getStringById(R.string.is_this_your_correct_number_mask_check_length), mask);

        showDialog(ProgramAccess.getStringById(R.string.phone_number_verification),
                mask, ProgramAccess.getStringById(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if(listener != null)
                    listener.onConfirm(verifyRequest);
            }
        }, ProgramAccess.getStringById(R.string.cancel), null);
    }

    /**
     * Returns an empty string without a request or full number; otherwise it gives "+code number",
     * for example 44 and "7700900123" give "+44 7700900123". Locale.US keeps the digits ASCII.
     */
    private String formatPhoneNumber() {
        if (verifyRequest == null || TextUtils.isEmpty(verifyRequest.getFullNumber())) {
            return "";
        }
        return String.format(Locale.US, "+%d %s", verifyRequest.getPCode(), verifyRequest.getPNumber());
    }

    /**
     * Does nothing if a dialog is already open or there is no current activity, so the first
     * dialog wins and later calls are dropped.
     */
    private void showDialog(String title, String message, String positiveButton,
                            DialogInterface.OnClickListener positiveClick, String negativeButton,
                            DialogInterface.OnClickListener negativeClick) {
        Activity activity = ProgramAccess.getProgramController().getCurrentActivity();
        if(dialog != null || activity == null)
            return;
        dialog = DialogHelper.showAlert(activity, title, message, positiveButton, positiveClick, null, null, negativeButton, negativeClick);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Clears only its own dialog: an OK handler may already have opened the next one.
                if(FragmentVerifyPhoneInput.this.dialog != null && FragmentVerifyPhoneInput.this.dialog.getDialog() == dialog)
                    FragmentVerifyPhoneInput.this.dialog = null;
            }
        });
    }

    /**
     * Builds a new DialogView each time but reuses the same list. It looks up the current country
     * by short name, or by "" when none is selected. The list scrolls to that row in a posted
     * runnable because scrolling immediately after showing may be lost before layout. Dismissal
     * clears the dialog view and the dialog field.
     */
    private void showCountryPicker() {
        if(dialog != null) {
            return;
        }
        Activity activity = ProgramAccess.getProgramController().getCurrentActivity();
        if(activity == null) {
            return;
        }
        dialogView = new DialogView(activity);
        AdapterCountryPhone adapter = getCountryAdapter();
        PhoneKey pk = getCurrentCountry();
        int i = adapter.indexOfCountry(pk == null ? "" : pk.account.getShortName());
        final SectionalListView listView = getCountryListView();
        dialogView.setContent(listView);
        dialogView.setButton(1, getActivity().getString(R.string.cancel), null);
        dialogView.setTitle(ProgramAccess.getStringById(R.string.country));
        dialog = DialogHelper.showDialogView(activity, dialogView);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                dialogView.clear();
                dialogView = null;
                FragmentVerifyPhoneInput.this.dialog = null;
            }
        });
        listView.postDelayed(new Runnable() {
            @Override
            public void run() {
                listView.setSelection(i);
            }
        }, 1);
    }

    /**
     * Returns the tag as a PhoneKey, or null when none is selected.
     */
    private PhoneKey getCurrentCountry() {
        if (countrySelector.getTag() instanceof PhoneKey) {
            return (PhoneKey)countrySelector.getTag();
        }
        return null;
    }

    /**
     * Builds the developer menu from fixed item ids; the chosen id is passed with the saved
     * request to onDebugOption.
     */
    private void showContextMenu() {
        if(dialog != null && contextMenu != null) {
            return;
        }

        Activity activity = ProgramAccess.getProgramController().getCurrentActivity();
        if(activity == null) {
            return;
        }

        contextMenu = new ContextMenu2(new ContextMenu2.Callback() {
            @Override
            public void onItemClick(int id) {
                if (verifyRequest == null || cancelButton == null)
                    return;
                // Saving first hands the listener the values currently in the fields.
                saveInput();
                if (listener != null) {
                    listener.onDebugOption(verifyRequest, id);
                }
            }

            @Override
            public void onDismissed() {
                contextMenu = null;
            }
        })
                .setLayoutId(R.layout.layout_context_menu)
                .setItemLayoutId(R.layout.layout_context_menu_item);
        contextMenu.addItem(0, null, "Success");
        contextMenu.addItem(1, null, "Choose Verification Auto");
        contextMenu.addItem(2, null, "Choose Verification SMS");
        contextMenu.addItem(3, null, "Verify SMS");
        contextMenu.addItem(4, null, "Verify SMS With Out Resend");
        contextMenu.addItem(10, null, "Temp Error");
        contextMenu.addItem(11, null, "Permanent Error");
        contextMenu.addItem(12, null, "Service Unavailable");
        contextMenu.addItem(13, null, "Max Attempt Reached");
        contextMenu.addItem(14, null, "Time Out");
        contextMenu.addItem(20, null, "Custom Error");
        contextMenu.addItem(30, null, "Invalid Phone");
        contextMenu.addItem(31, null, "Invalid Country Code");
        contextMenu.addItem(32, null, "Invalid Verify Code");
        contextMenu.addItem(33, null, "Phone Already Used");
        contextMenu.addItem(34, null, "Phone Cooldown");
        contextMenu.addItem(35, null, "Phone Not Trusted");
        contextMenu.addItem(36, null, "Invalid verify token");
        // A failure to show the menu is logged rather than thrown, so the screen stays usable.
        try {
            contextMenu.show(activity, devOptionButton, 0, 0);
        } catch (Exception e) {
            AppLogger.logThrowable(e);
        }
    }

    /**
     * Always returns false, leaving every key to other handlers.
     */
    @Override
    public boolean onKey(int keyCode, KeyEvent event) {
        return false;
    }
}
