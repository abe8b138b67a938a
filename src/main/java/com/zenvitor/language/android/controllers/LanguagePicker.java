/*
 * Lets the user pick one language to add and reports it to a listener as a LocaleRecord. getView
 * inflates the form lazily and wires a language field plus Save and Cancel buttons, all routed
 * through the single onClick. Tapping the field opens a dialog that holds a shared
 * SectionalListView. Its adapter is built once from the profile's language repository, without the
 * excluded languages. Choosing a row stores selectedLanguage, shows that row in the field and
 * closes the dialog. Save then turns the selection into a record, or shows a toast if nothing was
 * chosen.
 */
package com.zenvitor.language.android.controllers;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvitor.android.common.help_classes.ViewUtils;
import com.zenvitor.android.common.ui.dialogs.DialogHelper;
import com.zenvitor.android.common.ui.dialogs.DialogHolder;
import com.zenvitor.android.common.ui.dialogs.DialogView;
import com.zenvitor.language.android.R;
import com.zenvitor.language.android.adapters.AdapterLanguage;
import com.zenvitor.language.android.chatitem.LanguageItem;
import com.zenvitor.language.android.entities.profile.ProfileContext;
import com.zenvitor.language.android.entities.profile.ProfileSession;
import com.zenvitor.language.android.help_classes.ContainerShownWaiter;
import com.zenvitor.language.android.help_classes.LanguageHelper;
import com.zenvitor.language.android.help_classes.LocaleRecord;
import com.zenvitor.language.android.help_classes.ProgramAccess;
import com.zenvitor.language.android.servers.web.catalog.LanguageInfo;
import com.zenvitor.language.android.ui.custom.SectionalListView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Serves as the click listener for the language field and both buttons, and tells them apart by
 * view id.
 */
public class LanguagePicker implements View.OnClickListener {
    private final ProfileSession profile;
    private final Context context;
    private final LayoutInflater inflater;
    private final LanguagePickerListener listener;
    /**
     * Short names of languages to hide from the list, copied into a set so duplicates collapse and
     * lookups use hashing. A null list makes the HashSet constructor throw.
     */
    private Set<String> excludedLanguages;

    private View view;
    private TextView cancelButton;
    private TextView saveButton;
    /**
     * Non-null only while the dialog is showing. The dismiss listener clears it so the next tap on
     * the field can open a new dialog.
     */
    private DialogHolder dialog;
    private DialogView dialogView;
    private AdapterLanguage adapter;
    private SectionalListView listView;
    /**
     * Set by a row click in the dialog. Its subtitle becomes the record's locale on Save, and it
     * also locates the row to preselect when the dialog reopens.
     */
    private LanguageItem selectedLanguage;
    private ValueItemHolder languageField;

    public LanguagePicker(Context context, ProfileSession profile, List<String> excludedLanguages, LanguagePickerListener listener)
    {
        this.context = context;
        this.profile = profile;
        this.inflater = LayoutInflater.from(context);
        this.listener = listener;
        this.excludedLanguages = new HashSet<>(excludedLanguages);
    }

    /**
     * Inflates and wires the form on the first call only; later calls return the same view.
     * initViews must run before bindActions, which uses the fields it assigns.
     */
    public View getView() {
        if (view == null)
        {
            view = inflater.inflate(R.layout.layout_learning_language, null);
            initViews();
            bindActions();
        }
        return view;
    }

    private void initViews() {
        saveButton = (TextView) view.findViewById(R.id.btnSave);
        cancelButton = (TextView) view.findViewById(R.id.btnCancel);
        languageField = new ValueItemHolder(view.findViewById(R.id.viewLanguage));
    }

    private void bindActions() {
        languageField.reset();
        languageField.setLabel(ProgramAccess.getStringById(R.string.language) + ":");
        languageField.setHint(ProgramAccess.getStringById(R.string.choose_language));
        languageField.setOnClickListener(this);
        saveButton.setText(ProgramAccess.getStringById(R.string.add));
        cancelButton.setText(ProgramAccess.getStringById(R.string.cancel));
        saveButton.setBackgroundResource(R.drawable.skin_btn_green);
        cancelButton.setBackgroundResource(R.drawable.skin_btn_red);
        saveButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // With a null listener, Save does nothing, not even the toast. With a listener but no
        // selection, it shows a toast and returns without calling back.
        if (view.getId() == saveButton.getId()) {
            if (listener != null) {
                if (selectedLanguage == null) {
                    Toast.makeText(getView().getContext(), getView().getContext().getString(R.string.please_chose_language_before_add), Toast.LENGTH_SHORT).show();
                    return;
                }

                LocaleRecord record = new LocaleRecord();
                record.setLocale(selectedLanguage.getSubtitle());
                record.setType(2);
                listener.onLanguageAdded(record);
            }
        } else if (view.getId() == cancelButton.getId()) {
            if (listener != null) {
                listener.onCancel();
            }
        } else if (view.getId() == languageField.getId()){
            showLanguageDialog();
        }
    }

    /**
     * Built once and then cached. It keeps only languages for the profile's resolved language that
     * are active, searchable and not excluded, so an existing picker never sees later changes to
     * the repository or the exclusions.
     */
    private AdapterLanguage getLanguageAdapter() {
        if (adapter == null) {
            List<LanguageItem> list = new ArrayList<>();
            // The session is cast to ProfileContext here, so passing a ProfileSession that is not
            // a ProfileContext throws ClassCastException.
            String translateTo = LanguageHelper.resolveLanguage((ProfileContext) profile);
            for (LanguageInfo ll : profile.getLanguageRepository().getLanguagesFor(translateTo)) {
                if (ll.getData().isActive() && ll.getData().isSearchable() && !excludedLanguages.contains(ll.getShortName())) {
                    LanguageItem li = LanguageItem.create(ll, true, translateTo);
                    list.add(li);
                }
            }
            adapter = new AdapterLanguage(context, profile.getLanguageRepository(), R.layout.control_icontext, list);
        }
        return adapter;
    }

    private SectionalListView getListView() {
        if (listView == null) {
            listView = new SectionalListView(context);
            listView.setDivider(ProgramAccess.getDrawableById(R.drawable.divider3));
            listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
            listView.setOnItemClickListener(new SectionalListView.SectionItemClickListener() {
                @Override
                public void onItemClicked(Adapter adapter, View view, int nPosition, long nId) {
                    // The position is read from the cached language adapter, not from the adapter
                    // argument, so the stored item and the value view come from the same source.
                    selectedLanguage = getLanguageAdapter().getItemAt(nPosition);
                    languageField.setValueView(getLanguageAdapter().getView(nPosition, null, null));
                    if (dialog != null)
                        dialog.dismiss();
                }
            });
        }
        return listView;
    }

    /**
     * Returns without doing anything if a dialog is already open or there is no current activity
     * to host one.
     */
    private void showLanguageDialog()
    {
        if (dialog != null)
            return;
        Activity activity = ProgramAccess.getProgramController().getCurrentActivity();
        if (activity == null)
            return;

        // Stays -1 when nothing is selected; onShown scrolls only for a position of zero or more.
        int nPosition = -1;
        if (selectedLanguage != null)
            nPosition = getLanguageAdapter().findPosition(selectedLanguage.getSubtitle());

        final SectionalListView listView = getListView();
        // The same list view is reused across dialogs, so it is detached from the previous
        // dialog's container first. Android refuses to add a view that still has a parent.
        ViewUtils.detachFromParent(listView);
        final int nPositionInput = nPosition;
        ContainerShownWaiter waiter = new ContainerShownWaiter(context) {
            @Override
            protected void onShown() {
                // The adapter is attached only on the first show; scrolling comes after it so the
                // target row exists.
                if (listView.getAdapter() == null)
                    listView.setAdapter(getLanguageAdapter());
                if (nPositionInput >= 0) {
                    listView.setSelection(nPositionInput);
                }
            }
        };
        // When the dialog reopens, the list already has its adapter, so the loading state is
        // hidden straight away.
        if (listView.getAdapter() != null)
            waiter.hideLoading();
        waiter.setView(listView);
        waiter.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        dialogView = new DialogView(context);
        dialogView.setContentView(waiter);
        dialogView.addButton(1, ProgramAccess.getStringById(R.string.cancel), null);
        dialogView.setTitle(ProgramAccess.getStringById(R.string.choose_language));
        dialog = DialogHelper.showDialogView((Context) activity, dialogView);
        // Releasing the dialog view and nulling both fields lets showLanguageDialog run again on
        // the next tap.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                dialogView.release();
                dialogView = null;
                dialog = null;
            }
        });
    }

    public interface LanguagePickerListener {
        void onLanguageAdded(LocaleRecord localeRecord);
        void onCancel();
    }
}
