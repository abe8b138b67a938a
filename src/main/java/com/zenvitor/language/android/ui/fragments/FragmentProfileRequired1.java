/*
 * Profile-completion step in which the user must choose a learning language. When the view is
 * created it takes the RequirementPayload and continue listener from the hosting
 * ActivityProfileRequired, binds the views, and shows any language the payload already holds.
 * Tapping the learn panel opens a dialog that lists enabled, visible languages; picking one writes
 * its short name into the payload and updates the panel. The update-account button continues only
 * when the payload has a language; otherwise it shows a toast and scrolls the panel into view.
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
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvitor.android.common.help_classes.ViewUtils;
import com.zenvitor.android.common.ui.dialogs.DialogHelper;
import com.zenvitor.android.common.ui.dialogs.DialogHolder;
import com.zenvitor.android.common.ui.dialogs.DialogView;
import com.zenvitor.android.common.ui.events.KeyEventListener;
import com.zenvitor.language.android.R;
import com.zenvitor.language.android.adapters.AdapterLanguage;
import com.zenvitor.language.android.chatitem.LanguageItem;
import com.zenvitor.language.android.entities.profile.ProfileContext;
import com.zenvitor.language.android.entities.profile.ProfileSession;
import com.zenvitor.language.android.help_classes.ContainerShownWaiter;
import com.zenvitor.language.android.help_classes.LanguageHelper;
import com.zenvitor.language.android.help_classes.ProgramAccess;
import com.zenvitor.language.android.help_classes.SectionalAdapterEmpty;
import com.zenvitor.language.android.help_classes.json.RequirementPayload;
import com.zenvitor.language.android.servers.web.catalog.LanguageInfo;
import com.zenvitor.language.android.ui.activities.ActivityProfileRequired;
import com.zenvitor.language.android.ui.activities.ActivityRegistrationFull;
import com.zenvitor.language.android.ui.custom.SectionalListView;

import java.util.ArrayList;
import java.util.List;

public class FragmentProfileRequired1 extends HPFragment implements View.OnClickListener, KeyEventListener {
	private ScrollView scrollView;
	private View updateAccountButton;
	private SectionalListView languageList;
	private AdapterLanguage languageAdapter;
	private DialogView languageDialog;
	private DialogHolder languageDialogRef;

	private ImageView learnImage;
	private TextView learnText;
	private View learnPanel;

	private RequirementPayload payload;
	private LanguageItem selectedLanguage;
	private OnContinueListener listener;

	/**
	 * Built once and cached: it holds the languages for the locale resolved from the session,
	 * keeping only those that are both enabled and visible. Without a session the adapter gets an
	 * empty list and a null repository.
	 */
	private AdapterLanguage getLanguageAdapter() {
		if (languageAdapter == null) {
			List<LanguageItem> languages = new ArrayList<LanguageItem>();

			ProfileSession profile = getProfileSession();
			if (profile != null) {
				String localLanguageCode = LanguageHelper.resolveLanguage((ProfileContext) profile);
				List<LanguageInfo> languagesInfo = profile.getLanguageRepository().getLanguagesFor(localLanguageCode);
				for (LanguageInfo langInfo : languagesInfo) {
					if (langInfo.getData().isEnabled() && langInfo.getData().isVisible()) {
						LanguageItem item = LanguageItem.create(langInfo, true, localLanguageCode);
						languages.add(item);
					}
				}
			}

			languageAdapter = new AdapterLanguage(ProgramAccess.getAppContext(), profile != null ? profile.getLanguageRepository() : null, R.layout.control_icontext, languages);
		}
		return languageAdapter;
	}

	/**
	 * Created once and reused by every language dialog, since dismissal clears only the dialog
	 * fields.
	 */
	private SectionalListView getLanguageList() {
		if (languageList == null) {
			languageList = new SectionalListView(ProgramAccess.getAppContext());
			languageList.setDivider(ProgramAccess.getDrawableById(R.drawable.divider3));
			languageList.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
			languageList.setOnItemClickListener(new SectionalListView.SectionItemClickListener() {
				@Override
				public void onItemClicked(Adapter parent, View view, int position, long id) {
					AdapterLanguage adapter = (AdapterLanguage) parent;
					LanguageItem languageItem = adapter.getItemAt(position);
					LanguageInfo language = languageItem.getWebEntity();

					// The payload stores the language's short name, which loadLearningLanguage and
					// indexOfCode look up later.
					payload.setLanguages(language.getShortName());
					setLearningLanguage(languageItem);

					// Dismissing fires the dialog's dismiss listener, which clears both dialog
					// fields.
					if (languageDialogRef != null)
						languageDialogRef.dismiss();
				}
			});
		}
		return languageList;
	}

	/**
	 * A null item is ignored. The previous selection gets clearFlagView on the shared image view
	 * before the new one loads its flag.
	 */
	private void setLearningLanguage(LanguageItem languageItem) {
		if (languageItem != null) {
			if (selectedLanguage != null)
				selectedLanguage.clearFlagView(learnImage);
			selectedLanguage = languageItem;
			learnText.setText(languageItem.getSearchText());
			learnText.setTextColor(ProgramAccess.getColorById(R.color.lrp_black1));
			learnImage.setVisibility(View.VISIBLE);
			selectedLanguage.loadFlag(learnImage);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_profile_required1, null);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// The cast requires the host to be ActivityProfileRequired. payload and listener must be
		// read, and bindViews must run, before loadLearningLanguage, because setLearningLanguage
		// writes to the bound learn views.
		ActivityProfileRequired activity = (ActivityProfileRequired) getActivity();
		payload = activity.getStep();
		listener = activity.createStepListener();
		bindViews(view);
		bindClicks();
		loadLearningLanguage();
	}

	private void bindViews(View view) {
		scrollView = (ScrollView) view.findViewById(R.id.scrollView);
		updateAccountButton = view.findViewById(R.id.btnUpdateAccount);
		learnPanel = view.findViewById(R.id.pnlLearn);
		learnText = (TextView) view.findViewById(R.id.txtLearn);
		learnImage = (ImageView) view.findViewById(R.id.imgLearn);
	}

	private void bindClicks() {
		learnPanel.setOnClickListener(this);
		updateAccountButton.setOnClickListener(this);
	}

	private void loadLearningLanguage() {
		// Runs only once the payload and views exist; an empty language in the payload leaves the
		// panel as it was laid out.
		if (payload == null || updateAccountButton == null)
			return;
		ProfileSession profile = getProfileSession();
		if (profile == null)
			return;

		if (!TextUtils.isEmpty(payload.getLanguages())) {
			LanguageInfo langInfo = profile.getLanguageRepository().findLanguage(payload.getLanguages());
			String code = LanguageHelper.resolveLanguage((ProfileContext) profile);
			LanguageItem langItem = LanguageItem.create(langInfo, true, code);
			setLearningLanguage(langItem);
		}
	}

	@Override
	public void onClick(View view) {
		// Views are told apart by id, so both fields must be bound before any click arrives.
		if (view.getId() == updateAccountButton.getId()) {
			if (validateLearningLanguage() && listener != null)
				listener.onContinue();
		} else if (view.getId() == learnPanel.getId()) {
			showLanguageDialog();
		}
	}

	private boolean validateLearningLanguage() {
		if (TextUtils.isEmpty(payload.getLanguages())) {
			Toast.makeText(ProgramAccess.getAppContext(), ProgramAccess.getStringById(R.string.learning_lang_empty), Toast.LENGTH_SHORT).show();
			scrollToView(learnPanel);
			return false;
		}
		return true;
	}

	private void scrollToView(View v) {
		// Leaves an indent_25 margin above the view and stops at the top: a view at 20 px with a
		// 30 px margin gives -10, so the scroll goes to 0.
		int scrollTo = v.getTop() - ProgramAccess.getResources().getDimensionPixelSize(R.dimen.indent_25);
		if (scrollTo < 0)
			scrollTo = 0;
		scrollView.scrollTo(0, scrollTo);
	}

	private void showLanguageDialog() {
		// A new dialog is built only when none is open, so repeated taps don't stack dialogs;
		// nothing is built when the program controller has no current activity.
		if (languageDialog == null) {
			Activity activity = ProgramAccess.getProgramController().getCurrentActivity();
			if (activity == null)
				return;

			languageDialog = new DialogView(ProgramAccess.getAppContext());
			final SectionalListView list = getLanguageList();
			// The list starts with an empty adapter. The real adapter, and the selection of the
			// payload's current language, are applied in onShown once the container has been
			// shown; a negative index selects nothing.
			list.setAdapter(new SectionalAdapterEmpty());
			final AdapterLanguage adapter = getLanguageAdapter();
			final int position = adapter.indexOfCode(payload.getLanguages());

			ViewUtils.prepare(list);
			ContainerShownWaiter containerWaiter = new ContainerShownWaiter(list.getContext()) {
				@Override
				protected void onShown() {
					list.setAdapter(adapter);
					if (position >= 0)
						list.setSelection(position);
				}
			};
			containerWaiter.setView(list);
			containerWaiter.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
			languageDialog.setContent(containerWaiter);
			languageDialog.addButton(1, ProgramAccess.getStringById(R.string.cancel), null);
			languageDialog.setTitle(ProgramAccess.getStringById(R.string.choose_learning_language));

			languageDialogRef = DialogHelper.showDialogView((Context) activity, languageDialog);
			// Clearing both fields lets the next tap on the learn panel build a fresh dialog.
			languageDialogRef.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					languageDialog.dismiss();
					languageDialog = null;
					languageDialogRef = null;
				}
			});
		}
	}

	@Override
	public int getListSize() {
		// Returns the value of the FULL3 registration step.
		return ActivityRegistrationFull.RegistrationStep.FULL3.value;
	}

	@Override
	public boolean onKey(int keyCode, KeyEvent event) {
		return false;
	}

	public static interface OnContinueListener {
		public void onContinue();
	}
}
