/*
 * A small form for adding a native language: a language field and an editable star rating, with
 * Add and Cancel buttons. getView builds the form once. Tapping the language field opens a dialog
 * listing the dictionary's enabled languages, minus the excluded codes. Picking a row stores it as
 * the selection and closes the dialog. Add checks that a language and a non-zero rating are set,
 * then passes a LocaleRecord to the callback. The list, its adapter and the selection live on
 * across dialogs, while each dialog holder is cleared when it is dismissed.
 */
package com.zenvitor.language.android.controllers;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.FrameLayout;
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
import com.zenvitor.language.android.ui.custom.ViewRating;

import java.util.ArrayList;
import java.util.List;

public class NativeLanguagePicker implements View.OnClickListener  {

	public interface LanguagePickerCallback {
		void onLanguageAdded(LocaleRecord lang);
		void onCancel();
	}
	
	public NativeLanguagePicker(Context context, ProfileSession profile
			, List<String> excludedCodes, LanguagePickerCallback callback) {
		this.context = context;
		this.profile = profile;
		this.inflater = LayoutInflater.from(this.context);
		this.callback = callback;
		this.excludedCodes = excludedCodes;
	}
	
	private final Context context;
	private final ProfileSession profile;
	private final LayoutInflater inflater;
	private final LanguagePickerCallback callback;
	private List<String> excludedCodes;
	private View rootView;
	private TextView saveButton;
	private TextView cancelButton;
	private ValueItemHolder languageView;
	private ValueItemHolder ratingView;
	private ViewRating ratingBar;
	private LanguageItem selectedLanguage;
	
	/**
	 * Inflates and wires the form on the first call only; later calls return the same view.
	 */
	public View getView() {
		if (rootView == null)
		{
			rootView = inflater.inflate(R.layout.layout_native_language, null);
			initViews();
			setupViews();
		}
		return rootView;
	}
	
	private void initViews() {
		saveButton = (TextView) rootView.findViewById(R.id.btnSave);
		cancelButton = (TextView) rootView.findViewById(R.id.btnCancel);
		languageView = new ValueItemHolder(rootView.findViewById(R.id.viewLanguage));
		ratingView = new ValueItemHolder(rootView.findViewById(R.id.viewLanguageRating));
		ratingBar = new ViewRating(context);
	}
	
	private void setupViews() {
		ratingBar.setDimensions(
				(int)context.getResources().getDimension(R.dimen.rating_image_size_20)
				, (int)context.getResources().getDimension(R.dimen.rating_image_margin_2));
		
		// The rating starts at 0, which Add treats as "not set", so the user must pick at least
		// one star before saving.
		ratingBar.setRating(0);
		ratingBar.setEditMode(true);
		
		languageView.prepare();
		languageView.setTitle(ProgramAccess.getStringById(R.string.language) + ":");
		languageView.setHint(ProgramAccess.getStringById(R.string.choose_language));
		languageView.setOnClickListener(this);
		
		ratingView.prepare();
		ratingView.setTitle(ProgramAccess.getStringById(R.string.rating) + ":");
		ratingView.setValueView(ratingBar);
		saveButton.setText(ProgramAccess.getStringById(R.string.add));
		cancelButton.setText(ProgramAccess.getStringById(R.string.cancel));
		saveButton.setBackgroundResource(R.drawable.skin_btn_green);
		cancelButton.setBackgroundResource(R.drawable.skin_btn_red);
		saveButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == saveButton.getId()) {
			if (callback == null)
				return;
			// Validation runs in order: a missing language is reported before a missing rating,
			// and only one toast is shown per tap.
			if (selectedLanguage == null) {
				Toast.makeText(getView().getContext()
						, getView().getContext().getString(R.string.please_chose_language_before_add), Toast.LENGTH_SHORT).show();
				return;
			}
			if (ratingBar.getRating() == 0) {
				Toast.makeText(getView().getContext()
						, getView().getContext().getString(R.string.please_set_rating_before_add), Toast.LENGTH_SHORT).show();
				return;
			}
			LocaleRecord lang = new LocaleRecord();
			// The adapter item's subtitle is stored as the locale; showLanguageDialog uses the
			// same value to look the selection back up.
			lang.setLocale(selectedLanguage.getSubtitle());
			lang.setRating(ratingBar.getRating());
			lang.setType(1);
			callback.onLanguageAdded(lang);

		} else if (v.getId() == cancelButton.getId()) {
			if (callback == null)
				return;
			callback.onCancel();
		} else if (v.getId() == languageView.getViewId()) {
			showLanguageDialog();
		}
	}
	
	public AdapterLanguage getLanguageAdapter() {
		if (adapter == null) {
			List<LanguageItem> items = new ArrayList<LanguageItem>();
			// The language names are listed in the locale resolved from the profile, which is also
			// passed to each item.
			String lang = LanguageHelper.resolveLanguage((ProfileContext)profile);
			for (LanguageInfo l : profile.getDictionary().getLanguages(lang)) {
				// A language is kept only if it is enabled and its short name is not excluded. For
				// example, with excludedCodes ["en"] an enabled entry whose short name is "en" is
				// dropped. The list is filtered once, so later changes to excludedCodes are not
				// reflected.
				if (l.getData().isEnabled() && !excludedCodes.contains(l.getShortName())) {
					items.add(LanguageItem.create(l, true, lang));
				}
			}
			adapter = new AdapterLanguage(context, profile.getDictionary(), R.layout.control_icontext, items);
		}
		return adapter;
	}
	
	private AdapterLanguage adapter;
	
	private SectionalListView getListView() {
		if (listView == null) {
			listView = new SectionalListView(context);
			listView.setDivider(ProgramAccess.getDrawableById(R.drawable.divider3));
			listView.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
			
			listView.setOnItemClickListener(new SectionalListView.SectionItemClickListener() {				
				@Override
				public void onItemClicked(Adapter adapter, View view, int position, long id) {
					// Each click asks the adapter for a fresh row view (no convert view) to show
					// as the field's value.
					selectedLanguage = getLanguageAdapter().getItemAt(position);					
					languageView.setValueView(getLanguageAdapter().getView(position, null, null));
					if (dialog != null)
						dialog.dismiss();
				}
			});
		}
		return listView;
	}
	
	private DialogHolder dialog;
	private DialogView dialogView;
	private SectionalListView listView;
	
	private void showLanguageDialog() {
		// Only one dialog is open at a time; a second tap while it is showing does nothing.
		if (dialog != null)
			return;
		Activity activity = ProgramAccess.getProgramController().getCurrentActivity();
		// Without a current activity nothing is shown and the tap is dropped.
		if (activity == null)
			return;
		int selected = -1;
		if (selectedLanguage!=null) {
			// The stored code is mapped back to a list index. For example, with no selection the
			// index stays -1 and no row is preselected.
			selected = getLanguageAdapter().indexOfCode(selectedLanguage.getSubtitle()); 
		}
		final int selectedIndex = selected;
		final SectionalListView list = getListView();
		// The same list view is reused across dialogs, so it is detached from the previous
		// dialog's container before being added to a new one.
		ViewUtils.removeFromParent(list);
		ContainerShownWaiter c = new ContainerShownWaiter(context) {
			@Override
			protected void onShown() {
				// On the first opening the adapter is attached only once the container is shown;
				// after that the list already has an adapter.
				if (list.getAdapter() == null) {
					list.setAdapter(getLanguageAdapter());
				}
				if (selectedIndex >= 0) {
					list.setSelection(selectedIndex);
				}
			}
		};
		// When the adapter is already set, the container is marked shown at once, so the
		// preselection is applied without waiting.
		if (list.getAdapter() != null) {
			c.markShown();
		}
		c.setView(list);
		c.setLayoutParams(new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		
		dialogView = new DialogView(context);		
		dialogView.setContent(c);
		
		dialogView.addButton(1, ProgramAccess.getStringById(R.string.cancel), null);
		dialogView.setTitle(ProgramAccess.getStringById(R.string.choose_language));
		
		dialog = DialogHelper.showDialogView((Context) activity, dialogView);

		// Dismissal releases the dialog view and clears both references, which lets the next tap
		// open a new dialog.
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				dialogView.release();
				dialogView = null;
				NativeLanguagePicker.this.dialog = null;
			}
		});
	}
	
	public void dismissDialog() {
		// Does nothing when no dialog is open.
		if (dialog != null) {
			dialog.dismiss();
		}
	}
}
