/*
 * Builds the phrasebook picker screen: a header, a recycler list backed by the supplied adapter, a
 * tappable language label and a download-more button. The constructor registers this controller as
 * the adapter's item listener, so phrase taps return through onItemClick and go on to the
 * PhrasebookListener. Tapping the language label opens a dialog that lists only languages with an
 * enabled phrasebook. Choosing a different language saves a new locale record to the session, logs
 * an analytics event and notifies the listener. The root view, language list, its adapter and the
 * profile are each built once and then cached.
 */
package com.zenvitor.language.android.controllers;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvitor.android.common.ui.dialogs.DialogHelper;
import com.zenvitor.android.common.ui.dialogs.DialogHolder;
import com.zenvitor.android.common.ui.dialogs.DialogView;
import com.zenvitor.language.android.R;
import com.zenvitor.language.android.adapters.AdapterLanguage;
import com.zenvitor.language.android.adapters.UserListAdapter;
import com.zenvitor.language.android.analytics2.Analytics;
import com.zenvitor.language.android.chatitem.LanguageItem;
import com.zenvitor.language.android.entities.phrase.TranslationSummary;
import com.zenvitor.language.android.entities.profile.ProfileContext;
import com.zenvitor.language.android.entities.profile.ProfileDetails;
import com.zenvitor.language.android.entities.profile.ProfileInfo;
import com.zenvitor.language.android.entities.profile.ProfileSession;
import com.zenvitor.language.android.entities.profile.ProfileUpdate;
import com.zenvitor.language.android.entities.profile.SessionManager;
import com.zenvitor.language.android.help_classes.LanguageHelper;
import com.zenvitor.language.android.help_classes.LocaleRecord;
import com.zenvitor.language.android.help_classes.ProgramAccess;
import com.zenvitor.language.android.help_classes.endpoints.AppConfig;
import com.zenvitor.language.android.servers.api.SearchSettings;
import com.zenvitor.language.android.servers.web.catalog.LanguageInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PhrasebookListController implements View.OnClickListener, PhraseBookItemView.ItemActionListener {
	private Context context;
	private View rootView;
	private TextView headerText;
	private TextView languageText;
	private RecyclerView itemsList;
	private View downloadMoreButton;
	private DialogView dialogView;
	private DialogHolder phrasebookDialog;
	private UserListAdapter chatAdapter;
	private List<String> phrasebooks;
	private PhrasebookListener listener;
	private ListView languageListView;
	private AdapterLanguage languageAdapter;
	private final ProfileSession profileSource;
	private final SearchSettings serverManager;
	/**
	 * Read once on the first getProfile call and not reread after that.
	 */
	private ProfileInfo profile;

	public PhrasebookListController(SearchSettings server, ProfileSession profileSource, Context context, UserListAdapter chatAdapter) {
		this.context = context;
		serverManager = server;
		this.profileSource = profileSource;
		this.chatAdapter = chatAdapter;
		// The adapter passed in has its listener replaced by this controller.
		this.chatAdapter.setListener(this);
	}

	public void setPhrasebooks(List<String> phrasebooks) {
		this.phrasebooks = phrasebooks;
	}

	public void setListener(PhrasebookListener listener) {
		this.listener = listener;
	}

	public View getView() {
		if (rootView == null) {
			rootView = LayoutInflater.from(context).inflate(R.layout.layout_phrasebookslist, null);
			findViews();
			setupViews();
		}
		return rootView;
	}

	private void findViews() {
		headerText = (TextView) rootView.findViewById(R.id.txtHeader);
		languageText = (TextView) rootView.findViewById(R.id.txtPbLanguage);
		itemsList = (RecyclerView) rootView.findViewById(R.id.lvItems);
		downloadMoreButton = rootView.findViewById(R.id.btnDownloadMore);
	}

	private void setupViews() {
		headerText.setText(ProgramAccess.getString(R.string.please_select_phrasebook) + ":");
		itemsList.setLayoutManager(new LinearLayoutManager(context));
		itemsList.setAdapter(chatAdapter);
		String pbLanguage = LanguageHelper.resolveLanguage((ProfileContext) profileSource);
		LanguageItem li = LanguageItem.create(chatAdapter.getServer(), false, pbLanguage);
		languageText.setText(li.getSearchText());
		downloadMoreButton.setOnClickListener(this);
		languageText.setOnClickListener(this);
	}

	private void showLanguageDialog() {
		// Only one language dialog can be open at a time; onDismiss clears this field so the next
		// tap can open another.
		if (phrasebookDialog != null) {
			return;
		}
		final Activity activity = ProgramAccess.getProgramController().getCurrentActivity();
		if (activity == null) {
			return;
		}

		dialogView = new DialogView(context);
		final int selection;
		ProfileDetails profile = getProfile();
		if (profile != null) {
			LocaleRecord localeRecord = profile.getLocaleRecord();
			// Preselects the row that matches the profile's current locale, and falls back to row
			// 0 when there is no profile or no locale record.
			if (localeRecord != null)
				selection = ((AdapterLanguage) getLanguageListView().getAdapter()).findPosition(localeRecord.getLocale());
			else
				selection = 0;
		} else
			selection = 0;

		dialogView.setView(getLanguageListView());
		dialogView.addButton(1, ProgramAccess.getString(R.string.cancel), null);
		dialogView.setTitle(context.getResources().getString(R.string.choose_phrasebook_language));
		// The dialog is shown on the current activity, while the list inside it is created with
		// the program controller as its context.
		phrasebookDialog = DialogHelper.showDialogView((Context) activity, dialogView);
		phrasebookDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				// Releasing the view and clearing both fields on dismiss is what allows
				// showLanguageDialog to run again.
				dialogView.release();
				dialogView = null;
				phrasebookDialog = null;
			}
		});

		// The selection is posted so that it runs on a later pass of the UI thread, after the
		// dialog has been shown.
		getLanguageListView().postDelayed(new Runnable() {
			@Override
			public void run() {
				getLanguageListView().setSelection(selection);
			}
		}, 1);
	}

	private ListView getLanguageListView() {
		if (languageListView == null) {
			// Created once and reused for every dialog, so its adapter and click handler persist
			// between openings.
			languageListView = new ListView(ProgramAccess.getProgramController());
			languageListView.setDivider(ProgramAccess.getDrawable(R.drawable.divider3));
			languageListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
			languageListView.setAdapter(getLanguageAdapter());
			languageListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					LanguageItem li = getLanguageAdapter().getItemAt(position);
					ProfileUpdate pu = SessionManager.createSession(getProfile());
					// With no session update or no item at that row, nothing is saved, but the
					// dialog is still dismissed below.
					if (pu != null && li != null) {
						LocaleRecord rec = pu.getLocaleRecord();

						// A missing record counts as an empty locale, so any chosen language
						// counts as a change.
						String lrecLocale = rec != null ? rec.getLocale() : "";
						String wlrecLocale = li.getWebEntity().getShortName();

						// Picking the language that is already set saves nothing and skips the
						// listener callback.
						if (lrecLocale.compareTo(wlrecLocale) != 0) {
							// Analytics
							Map<String, String> params = new HashMap<String, String>();
							params.put("Action", "Changed PhraseBook Language");
							Analytics.logEventWithParams("Action Chat", params);

							// Save changes to local session
							rec = LocaleRecord.empty();
							rec.setLocale(wlrecLocale);
							rec.setType(3);
							rec.setRating(5);
							pu.addLangTransl(rec);
							SessionManager.saveSession(pu);
							if (listener != null)
								listener.onLanguageChanged();
						}
					}

					if (phrasebookDialog != null)
						phrasebookDialog.dismiss();
				}
			});
		}
		return languageListView;
	}

	public AdapterLanguage getLanguageAdapter() {
		if (languageAdapter == null) {
			List<LanguageItem> langs = new ArrayList<LanguageItem>();
			String pbLanguage = LanguageHelper.resolveLanguage((ProfileContext) profileSource);
			for (LanguageInfo li : profileSource.getSearchSettings().getLanguages(pbLanguage)) {
				// Only languages that both have a phrasebook and are enabled are listed.
				if (li.getData().hasPhrasebook() && li.getData().isEnabled()) {
					LanguageItem item = LanguageItem.create(li, false, pbLanguage);
					langs.add(item);
				}
			}
			// Built once from the language resolved at that moment; later language changes do not
			// rebuild this list.
			languageAdapter = new AdapterLanguage(context, profileSource.getSearchSettings(), R.layout.control_icontext, langs);
		}
		return languageAdapter;
	}

	public ProfileInfo getProfile() {
		if (profile == null) {
			profile = profileSource.getProfileInfo();
		}
		return profile;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == downloadMoreButton.getId()) {
			if (listener != null)
				listener.onDownloadMore();
		} else if (v.getId() == languageText.getId()) {
			showLanguageDialog();
		}
	}

	@Override
	public void onItemClick(TranslationSummary summary) {
		if (listener != null)
			listener.onPhraseSelected(summary);
	}

	@Override
	public void onItemLongClick(TranslationSummary phrase) {
		if (!AppConfig.getInstance().getLocalSettings().isAvailable())
			return;
	}

	public void refresh() {
		// Only redraws the list from the adapter's current data; the adapter is not reloaded here.
		chatAdapter.notifyDataSetChanged();
	}

	public interface PhrasebookListener {
		void onDownloadMore();

		void onPhraseSelected(TranslationSummary summary);

		void onLanguageChanged();
	}
}
