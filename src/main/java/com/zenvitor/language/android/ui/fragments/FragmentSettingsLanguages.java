/*
 * Presents three language settings (app interface language, phrasebook translation language and
 * incoming-text translation language) as rows that each open a single-choice list dialog. Each
 * dialog's ListView and AdapterLanguage are built lazily from the profile repository's languages
 * and then cached in fields. Picking an entry stores it as the row's item and dismisses the
 * dialog. updateViews fills the rows from the profile once it is ready, and onPause writes them
 * back through saveSettings. An app-language pick is applied at once: the locale is switched,
 * cached news and tutorials are deleted, and the repository is reloaded while the navigation
 * listener is told about progress.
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
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvitor.android.common.help_classes.EventListener;
import com.zenvitor.android.common.ui.dialogs.DialogHelper;
import com.zenvitor.android.common.ui.dialogs.DialogHolder;
import com.zenvitor.android.common.ui.dialogs.DialogView;
import com.zenvitor.android.common.ui.events.ItemListener;
import com.zenvitor.language.android.LocaleHelper;
import com.zenvitor.language.android.R;
import com.zenvitor.language.android.adapters.AdapterLanguage;
import com.zenvitor.language.android.analytics2.Analytics;
import com.zenvitor.language.android.chatitem.LanguageItem;
import com.zenvitor.language.android.cache.ProfileKey;
import com.zenvitor.language.android.controllers.ValueItemHolder;
import com.zenvitor.language.android.entities.profile.ProfileSession;
import com.zenvitor.language.android.entities.profile.ProfileUpdate;
import com.zenvitor.language.android.entities.profile.SessionManager;
import com.zenvitor.language.android.help_classes.AppLogger;
import com.zenvitor.language.android.help_classes.ImageLoaderHelper;
import com.zenvitor.language.android.help_classes.LanguageHelper;
import com.zenvitor.language.android.entities.profile.ProfileContext;
import com.zenvitor.language.android.help_classes.LocaleRecord;
import com.zenvitor.language.android.help_classes.ProgramAccess;
import com.zenvitor.language.android.help_classes.cache.DataRepository;
import com.zenvitor.language.android.help_classes.cache.ResultGate;
import com.zenvitor.language.android.servers.BackgroundExecutors;
import com.zenvitor.language.android.servers.web.catalog.LanguageInfo;
import com.zenvitor.language.android.ui.activities.ActivityNavigationSettings;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Acts as the settings tab for languages. It receives its navigation listener through
 * onItemSelected and profile changes through onItemChanged. The phrasebook and incoming rows are
 * only shown and saved for profiles whose user type is 1.
 */
@Deprecated
public class FragmentSettingsLanguages extends HPFragment implements View.OnClickListener, EventListener, ItemListener {

	/**
	 * Set only by onItemSelected and may stay null, so every use is null-checked. It is sent event
	 * 0 for the back button, and after an app-language change it gets event 2 with true, then
	 * event 2 with false and event 1 once the repository reload completes.
	 */
	private EventListener navigationListener;
	private View backButton;
	/**
	 * The three row holders are created in findViews. updateViews returns early while the
	 * app-language holder is still null, because the profile can become ready before the view
	 * exists.
	 */
	private ValueItemHolder appLanguageRow;
	private ValueItemHolder phrasebookRow;
	private ValueItemHolder incomingRow;
	/**
	 * Each list is built on its first dialog and reused by every later dialog of the same kind,
	 * together with its click listener.
	 */
	private ListView appLanguageList;
	private ListView phrasebookList;
	private ListView incomingList;
	private AdapterLanguage appLanguageAdapter;
	private AdapterLanguage phrasebookAdapter;
	private AdapterLanguage incomingAdapter;
	private View incomingLine;
	private View phrasebookLine;
	private View aboutText;
	/**
	 * Non-null only while one of the three dialogs is open. The show methods refuse to open a
	 * second dialog, and the dismiss listener clears this field again.
	 */
	private DialogHolder activeDialog;
	private DialogView dialogView;

	/**
	 * Lazily builds the incoming-language list. Clicks are routed to onIncomingLanguageSelected.
	 */
	private ListView getIncomingList() {
		if (incomingList == null) {
			incomingList = new ListView(getActivity());
			incomingList.setDivider(ProgramAccess.getDrawable(R.drawable.divider3));
			incomingList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
			incomingList.setAdapter(getIncomingAdapter());
			incomingList.setOnItemClickListener((parent, view, position, id) -> onIncomingLanguageSelected(parent, view, position, id));
		}
		return incomingList;
	}

	/**
	 * Empty or missing codes are both normalised to "default" before comparing. If the row holds
	 * an item with code "" and the user picks an item with code "", both sides read "default", so
	 * no analytics event is logged. The row is still updated and the dialog dismissed either way.
	 */
	private void onIncomingLanguageSelected(AdapterView parent, View view, int position, long id) {
		LanguageItem curItem = getIncomingAdapter().getItemAt(position);
		String curLang = "default";
		if (incomingRow.getItem() != null) {
			curLang = ((LanguageItem) incomingRow.getItem()).getWebEntity().getCode();
			if (TextUtils.isEmpty(curLang))
				curLang = "default";
		}

		String newLang = curItem.getWebEntity().getCode();
		if (TextUtils.isEmpty(newLang))
			newLang = "default";

		if (newLang.compareTo(curLang) != 0) {
			Map<String, String> params = new HashMap<>();
			params.put("Action", "Changed Translation Language");
			Analytics.logEventWithParams("Action Tab Settings", params);
		}

		incomingRow.setItem(curItem);
		// Passing null as both the convert view and the parent makes the adapter build a fresh
		// cell, which is separate from the one shown inside the list.
		incomingRow.setValueView(getIncomingAdapter().getView(position, null, null));
		// Dismissing runs the dismiss listener set in showIncomingDialog, which releases
		// dialogView and clears activeDialog.
		if (activeDialog != null)
			activeDialog.dismiss();
	}

	/**
	 * Uses the same selection flow as the incoming list but logs a phrasebook-specific action.
	 * Nothing is persisted here; saveSettings writes the choice on pause.
	 */
	private ListView getPhrasebookList() {
		if (phrasebookList == null) {
			phrasebookList = new ListView(getActivity());
			phrasebookList.setDivider(ProgramAccess.getDrawable(R.drawable.divider3));
			phrasebookList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

			phrasebookList.setAdapter(getPhrasebookAdapter());

			phrasebookList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					LanguageItem curItem = getPhrasebookAdapter().getItemAt(position);
					String curLang = "default";
					if (phrasebookRow.getItem() != null) {
						curLang = ((LanguageItem) phrasebookRow.getItem()).getWebEntity().getCode();
						if (TextUtils.isEmpty(curLang))
							curLang = "default";
					}

					String newLang = curItem.getWebEntity().getCode();
					if (TextUtils.isEmpty(newLang))
						newLang = "default";

					if (newLang.compareTo(curLang) != 0) {
						Map<String, String> params = new HashMap<>();
						params.put("Action", "Changed PhraseBook Language");
						Analytics.logEventWithParams("Action Tab Settings", params);
					}

					phrasebookRow.setItem(curItem);
					phrasebookRow.setValueView(getPhrasebookAdapter().getView(position, null, null));
					if (activeDialog != null)
						activeDialog.dismiss();
				}
			});
		}
		return phrasebookList;
	}

	private ListView getAppLanguageList() {
		if (appLanguageList == null) {
			appLanguageList = new ListView(getActivity());
			appLanguageList.setDivider(ProgramAccess.getDrawable(R.drawable.divider3));
			appLanguageList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
			
			appLanguageList.setAdapter(getAppLanguageAdapter());
			appLanguageList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// Unlike the other two lists, a pick here is applied immediately rather than
					// waiting for onPause.
					final LanguageItem curItem = getAppLanguageAdapter().getItemAt(position);
					String curLang = "default";
					if (appLanguageRow.getItem() != null) {
						curLang = ((LanguageItem) appLanguageRow.getItem()).getWebEntity().getCode();
						if (TextUtils.isEmpty(curLang))
							curLang = "default";
					}

					String newLang = curItem.getWebEntity().getCode();
					if (TextUtils.isEmpty(newLang))
						newLang = "default";

					if (newLang.compareTo(curLang) != 0) {
						Map<String, String> params = new HashMap<>();
						params.put("Action", "Changed App Language");
						Analytics.logEventWithParams("Action Tab Settings", params);
					}

					appLanguageRow.setItem(curItem);
					appLanguageRow.setValueView(getAppLanguageAdapter().getView(position, null, null));
					if (activeDialog != null)
						activeDialog.dismiss();
					// applyAppLanguage returns true only if it changed the profile's app language
					// or mode and switched the locale. Only then are cached content cleared and
					// the repository reloaded.
					ProfileUpdate profileUpdate = getLegacyProfile();
					if (applyAppLanguage(profileUpdate)) {
						loadContent();
						if (navigationListener != null) {
							// Event 2 with true comes before the reload and event 2 with false
							// comes after it, giving the listener a bracketing pair around the
							// reload.
							navigationListener.onEvent(FragmentSettingsLanguages.this, 2, true);
						}
						ProfileSession mProfile10 = getProfileSession();
						mProfile10.getRepository().reload(7, new ResultGate(7) {
							@Override
							public void onComplete(boolean success) {
								// The ResultGate's isComplete decides whether this callback
								// finishes the sequence. Only then does the listener get event 2
								// with false and event 1.
								if (isComplete()) {
									final ActivityNavigationSettings activity = (ActivityNavigationSettings) FragmentSettingsLanguages.this.getActivity();
									if (activity != null)
										activity.getTabsNavigator();
									if (navigationListener != null) {
										navigationListener.onEvent(FragmentSettingsLanguages.this, 2, false);
										navigationListener.onEvent(FragmentSettingsLanguages.this, 1, null);
									}
								}
							}
						});
					}
				}
			});
		}

		return appLanguageList;
	}

	public AdapterLanguage getAppLanguageAdapter() {
		// Unlike the other two adapters, this one is rebuilt while it holds only the default entry,
		// so a call made before the repository has languages doesn't leave that list cached.
		if (appLanguageAdapter == null || appLanguageAdapter.getCount() <= 1) {
			// The list starts with a synthetic default entry whose label reads "Default (name)"
			// when the repository knows the current UI language. Otherwise the label is just the
			// default string. After that come repository languages that are also in
			// LanguageHelper.getAppLanguages().
			ProfileSession mProfile10 = getProfileSession();
			String mUiLang = LanguageHelper.getUiLanguage();
			LanguageInfo defLangInfo = mProfile10.getRepository().getLanguage(mUiLang);
			
			String strDefaultLng = defLangInfo != null ? 
					String.format("%s (%s)", ProgramAccess.getString(R.string.str_default), LanguageItem.create(defLangInfo, false, mUiLang).getSearchText()) 
					: ProgramAccess.getString(R.string.str_default);
			List<LanguageItem> langItems = new ArrayList<>();
			LanguageItem defaultLangItem = LanguageItem.create(new LanguageInfo(strDefaultLng, "", ""), false, mUiLang);
			langItems.add(defaultLangItem);
			Set<String> aDeviceLanguages = LanguageHelper.getAppLanguages();
			List<LanguageInfo> languages = mProfile10.getRepository().getLanguagesFor(mUiLang);
			for (LanguageInfo languageInfo : languages) {
				if (aDeviceLanguages.contains(languageInfo.getCode())) {
					// The current UI language is skipped because the default entry already names
					// it. For example, with UI "de" and app languages {de, fr}, the list becomes:
					// Default (German), French.
					if (!languageInfo.getCode().equals(mUiLang))
						langItems.add(LanguageItem.create(languageInfo, false, mUiLang));
				}
			}
			
			// Creating Adapter
			appLanguageAdapter = new AdapterLanguage(getActivity(), mProfile10.getRepository(), R.layout.control_icontext, langItems);
		}
		return appLanguageAdapter;
	}

	/**
	 * Built once and never rebuilt. It keeps only languages that are available and translatable,
	 * named in the language returned by getProfileTitle.
	 */
	public AdapterLanguage getIncomingAdapter() {
		if (incomingAdapter == null) {
			List<LanguageItem> langItems = new ArrayList<>();
			ProfileSession mProfile10 = getProfileSession();
			String mUiLang = getProfileTitle();
			List<LanguageInfo> languages = mProfile10.getRepository().getLanguagesFor(mUiLang);
			for (LanguageInfo languageInfo : languages) {
				if (languageInfo.getFeatures().isAvailable() && languageInfo.getFeatures().isTranslatable())
					langItems.add(LanguageItem.create(languageInfo, false, mUiLang));
			}
			
			// Creating Adapter
			incomingAdapter = new AdapterLanguage(getActivity(), mProfile10.getRepository(), R.layout.control_icontext, langItems);
		}
		return incomingAdapter;
	}

	/**
	 * Built once, like the incoming adapter. It keeps only languages that are available and have a
	 * phrasebook.
	 */
	public AdapterLanguage getPhrasebookAdapter() {
		if (phrasebookAdapter == null) {
			List<LanguageItem> langItems = new ArrayList<>();
			ProfileSession mProfile10 = getProfileSession();
			String mUiLang = getProfileTitle();
			List<LanguageInfo> languages = mProfile10.getRepository().getLanguagesFor(mUiLang);
			for (LanguageInfo languageInfo : languages) {
				if (languageInfo.getFeatures().isAvailable() && languageInfo.getFeatures().hasPhrasebook())
					langItems.add(LanguageItem.create(languageInfo, false, mUiLang));
			}
			
			// Creating Adapter
			phrasebookAdapter = new AdapterLanguage(getActivity(), mProfile10.getRepository(), R.layout.control_icontext, langItems);
		}
		return phrasebookAdapter;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated with no parent, so the fragment container does not supply layout params to the
		// root view.
		return inflater.inflate(R.layout.fragment_languagesettings, null);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// findViews must run before initViews, which dereferences the fields it sets.
		findViews();
		initViews();
	}

	@Override
	protected void onProfileReady(ProfileSession profile) {
		super.onProfileReady(profile);
		Analytics.logEvent("Show Language");
		// Fills the rows only after the profile session exists, because updateViews reads the
		// profile and its repository.
		updateViews();
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Settings are persisted each time the fragment pauses, which also catches selections made
		// without leaving the screen.
		saveSettings();
	}
	
	/*
	 *  Saves settings
	 */
	private void saveSettings() {
		// The app language is applied again here; its return value is ignored because no reload is
		// needed on pause.
		ProfileUpdate profile = getLegacyProfile();
		applyAppLanguage(profile);
		if (profile.getUserType() == 1) {
			String curLang;
			if (phrasebookRow.getItem() != null) {
				curLang = ((LanguageItem)phrasebookRow.getItem()).getWebEntity().getCode();
				// A new phrasebook record (type 3, rating 5) is added only when there is no
				// primary locale or its locale differs from the row's code. Re-saving an unchanged
				// choice therefore adds nothing.
				if (profile.getPrimaryLocale() == null || curLang.compareTo(profile.getPrimaryLocale().getLocale()) != 0) {
					LocaleRecord record = LocaleRecord.empty();
					record.setLocale(curLang);
					record.setType(3);
					record.setRating(5);
					profile.addLangPb(record);
				}
			}
			// Handled in the same way for the incoming-text language, using type 4 and
			// addLangTransl.
			if (incomingRow.getItem() != null) {
				curLang = ((LanguageItem)incomingRow.getItem()).getWebEntity().getCode();
				if (profile.getLocaleRecord() == null || curLang.compareTo(profile.getLocaleRecord().getLocale()) != 0) {
					LocaleRecord record = LocaleRecord.empty();
					record.setLocale(curLang);
					record.setType(4);
					record.setRating(5);
					profile.addLangTransl(record);
				}
			}
		}

		SessionManager.saveSession(profile);
	}

	/**
	 * An empty selected code means "follow the device": the profile gets the device language with
	 * mode 1. A non-empty code is stored as a fixed choice with mode 0. For example, with profile
	 * "de" in mode 1 and the user explicitly picking "de", the mode differs, so mode becomes 0 and
	 * true is returned even though the code is unchanged.
	 */
	private boolean applyAppLanguage(ProfileUpdate profile) {
		if (appLanguageRow.getItem() != null) {
			String deviceLngCode = LanguageHelper.getDeviceLanguage();
			String bufLangCode = ((LanguageItem)appLanguageRow.getItem()).getWebEntity().getCode();
			// The first half covers a fixed choice that differs in code or mode. The second half
			// covers "follow device" when the stored language or mode differs from that. If
			// neither holds, nothing changes and false is returned.
			if (!TextUtils.isEmpty(bufLangCode) && (bufLangCode.compareTo(profile.getAppLangCur()) != 0 || profile.getAppLanguageMode() != 0) ||
				TextUtils.isEmpty(bufLangCode) && (deviceLngCode.compareTo(profile.getAppLangCur()) != 0 || profile.getAppLanguageMode() != 1)) {
					if (TextUtils.isEmpty(bufLangCode)) {
						// mode 1: follow the device language
						if (!profile.getAppLangCur().equals(deviceLngCode) || profile.getAppLanguageMode() != 1) {
							profile.setAppLangCur(deviceLngCode);
							profile.setAppLanguageMode(1);
						}						
					} else if (!profile.getAppLangCur().equals(bufLangCode) || profile.getAppLanguageMode() != 0) {
						profile.setAppLangCur(bufLangCode);
						profile.setAppLanguageMode(0);
					}
					
					// The locale is switched with the profile's resulting current code, which is
					// the device language in mode 1.
					LocaleHelper.changeLanguage(getActivity(), profile.getAppLangCur());
					return true;
			}
		}
		// False is also returned when no app-language item has been chosen yet.
		return false;
	}

	@Override
	public void onItemSelected(EventListener listener) {
		navigationListener = listener;
	}

	private void findViews() {
		backButton = getView().findViewById(R.id.btnBack);
		aboutText = getView().findViewById(R.id.txtAboutFull);
		appLanguageRow = new ValueItemHolder(getView().findViewById(R.id.viewLanguage));
		phrasebookRow = new ValueItemHolder(getView().findViewById(R.id.viewPBLanguage));
		incomingRow = new ValueItemHolder(getView().findViewById(R.id.viewTransLanguage));
		incomingLine = getView().findViewById(R.id.lineTranslateLanguage);
		phrasebookLine = getView().findViewById(R.id.linePBLanguage);
	}

	private void initViews() {
		((TextView) getView().findViewById(R.id.txtHeader)).setText(ProgramAccess.getString(R.string.languages));
		backButton.setOnClickListener(this);

		appLanguageRow.setIcon(ImageLoaderHelper.loadResourceBitmap(R.drawable.ic_settings_app_language));
		appLanguageRow.setTitle(ProgramAccess.getString(R.string.app_language));
		
		phrasebookRow.setIcon(ImageLoaderHelper.loadResourceBitmap(R.drawable.ic_settings_phrasebook));
		phrasebookRow.setTitle(ProgramAccess.getString(R.string.translation_for_phrasebook));

		incomingRow.setIcon(ImageLoaderHelper.loadResourceBitmap(R.drawable.ic_settings_incoming_language));
		incomingRow.setTitle(ProgramAccess.getString(R.string.translation_for_incoming_text));

		appLanguageRow.setOnClickListener(this);
		phrasebookRow.setOnClickListener(this);
		incomingRow.setOnClickListener(this);
	}

	private void updateViews() {
		if (appLanguageRow == null)
			return;
		boolean isNativeUser;
		ProfileUpdate profile = getLegacyProfile();
		// User type 1 is the only type that shows the phrasebook and incoming rows; every other
		// type sees the about text instead.
		if (profile.getUserType() == 1) {
			isNativeUser = true;
		} else {
			isNativeUser = false;
		}
				
		if (isNativeUser) {
			incomingRow.setVisible(true);
			incomingLine.setVisibility(View.VISIBLE);
			phrasebookRow.setVisible(true);
			phrasebookLine.setVisibility(View.VISIBLE);
			aboutText.setVisibility(View.GONE);
		} else {
			incomingRow.setVisible(false);
			incomingLine.setVisibility(View.GONE);
			phrasebookRow.setVisible(false);
			phrasebookLine.setVisibility(View.GONE);
			aboutText.setVisibility(View.VISIBLE);
		}

		ProfileSession mProfile10 = getProfileSession();
		DataRepository mRepository = mProfile10.getRepository();
		
		try {
			// In mode 1 the code is left empty, so the lookup below targets the default entry
			// rather than a specific language.
			String bufLanguageCode = profile.getAppLanguageMode() == 1 ? "" : profile.getAppLangCur();
			// A fixed mode with an empty code, or a code that is not among the app languages,
			// falls back to the device language. For example, mode 0 with "xx" absent from the set
			// shows the device language.
			if ((profile.getAppLanguageMode() == 0 && TextUtils.isEmpty(bufLanguageCode)) ||
				(!TextUtils.isEmpty(bufLanguageCode) && !LanguageHelper.getAppLanguages().contains(bufLanguageCode))) {
				bufLanguageCode = LanguageHelper.getDeviceLanguage();
			}
			AdapterLanguage adapter = getAppLanguageAdapter();
			View cellView = adapter.createViewForCode(bufLanguageCode, false);
			if (cellView != null) {
				LanguageInfo langs = mRepository.getLanguage(bufLanguageCode);
				if (langs != null)
					appLanguageRow.setItem(LanguageItem.create(langs, false, bufLanguageCode));
				appLanguageRow.setValueView(cellView);
			} else {
				// Shown when the adapter has no cell for the code. Any exception also ends in the
				// default text, and the error is logged.
				appLanguageRow.setValueText(ProgramAccess.getString(R.string.str_default));
			}
		} catch (Exception e) {
			appLanguageRow.setValueText(ProgramAccess.getString(R.string.str_default));
			AppLogger.logError(e);
		}
		
		if (isNativeUser) {
			//phrasebook
			try {
				// If no primary phrasebook locale exists, one is added with the resolved language.
				// The lines after this read getPrimaryLocale without a null check, and any failure
				// lands in the catch, which shows "unknown".
				if (profile.getPrimaryLocale() == null) {
					LocaleRecord record = LocaleRecord.empty();
					record.setLocale(LanguageHelper.resolveLanguage((ProfileContext) mProfile10));
					record.setType(3);
					profile.addLangPb(record);
				}
				
				AdapterLanguage adapter = getPhrasebookAdapter();
				View cellView = adapter.createViewForCode(profile.getPrimaryLocale().getLocale(), false);
				if (cellView == null) {
					LocaleRecord record = LocaleRecord.empty();
					record.setLocale(LanguageHelper.resolveLanguage((ProfileContext) mProfile10));
					record.setType(3);
					
					// The fallback record is added only if it differs from the stored locale,
					// which avoids adding a duplicate entry.
					if (!profile.getPrimaryLocale().getLocale().equals(record.getLocale()))
						profile.addLangPb(record);
					
					cellView = adapter.createViewForCode(record.getLocale(), false);
				}
				
				LanguageInfo langInfo = mRepository.getLanguage(profile.getPrimaryLocale().getLocale());
				boolean shownAsDefault = false;
				// A language without a phrasebook is displayed as the chat default language
				// instead.
				if (!langInfo.getFeatures().hasPhrasebook()) {
					LanguageInfo defLangInfo = mRepository.getLanguage(LanguageHelper.getChatDefaultLanguage());
					cellView = adapter.createViewForCode(defLangInfo.getCode(), false);
					langInfo = defLangInfo;
					shownAsDefault = true;
				}
				
	 			if (cellView != null) {
					// When the default was substituted, the row item stays null. saveSettings
					// skips a null item, so the substitute is not saved as the user's choice.
					phrasebookRow.setItem(shownAsDefault ? null : LanguageItem.create(langInfo, false, getProfileTitle()));
					phrasebookRow.setValueView(cellView);
				} else {
					phrasebookRow.setValueText(ProgramAccess.getString(R.string.unknown));
				}
				
			} catch (Exception e) {
				phrasebookRow.setValueText(ProgramAccess.getString(R.string.unknown));
				AppLogger.logError(e);
			}
	
			// translate langs 
			try {
				// If no translation locale exists, one is seeded from the primary phrasebook
				// locale, or from the chat default if that language is not supported.
				if (profile.getLocaleRecord() == null) {
					LocaleRecord record = LocaleRecord.empty();
					String nLangCode = profile.getPrimaryLocale().getLocale();
					record.setLocale(!LanguageHelper.isLanguageSupported(nLangCode, mProfile10) ? LanguageHelper.getChatDefaultLanguage() : nLangCode);
					record.setType(4);
					profile.addLangTransl(record);
				}
	
				AdapterLanguage adapter = getIncomingAdapter();
				View cellView = adapter.createViewForCode(profile.getLocaleRecord().getLocale(), false);
				if (cellView == null) {
					String nLangCode = profile.getPrimaryLocale().getLocale();
					nLangCode = !LanguageHelper.isLanguageSupported(nLangCode, mProfile10) ? LanguageHelper.getChatDefaultLanguage() : nLangCode;
					LocaleRecord record = LocaleRecord.empty();
					record.setLocale(nLangCode);
					record.setType(4);
										
					if (!profile.getLocaleRecord().getLocale().equals(record.getLocale()))
						profile.addLangTransl(record);
					
					cellView = adapter.createViewForCode(record.getLocale(), false);
				}
				
				if (cellView != null) {
					LanguageInfo langInfo = mRepository.getLanguage(profile.getLocaleRecord().getLocale());
					// A non-translatable language is displayed as the chat default language.
					// Unlike the phrasebook branch, the row item is then set to that default, so
					// saveSettings will store it.
					if (!langInfo.getFeatures().isTranslatable()) {
						LanguageInfo defLangInfo = mRepository.getLanguage(LanguageHelper.getChatDefaultLanguage());
						cellView = adapter.createViewForCode(defLangInfo.getCode(), false);
						langInfo = defLangInfo;
					}
					
					if (cellView != null) {
						incomingRow.setItem(LanguageItem.create(langInfo, false, getProfileTitle()));
						incomingRow.setValueView(cellView);
					} else {
						incomingRow.setValueText(ProgramAccess.getString(R.string.unknown));
					}
				} else {
					// Reached when neither the stored code nor the fallback code has a cell in the
					// incoming adapter.
					incomingRow.setValueText(ProgramAccess.getString(R.string.unknown));
				}
			} catch (Exception e) {
				incomingRow.setValueText(ProgramAccess.getString(R.string.unknown));
				AppLogger.logError(e);
			}
		}
	}

	@Override
	public int getListSize() {
		// Returns the LANGUAGES tab id from ActivityNavigationSettings.
		return ActivityNavigationSettings.SettingsTab.LANGUAGES.getTabId();
	}

	/**
	 * Intentionally empty; this fragment does not react to events sent to it.
	 */
	@Override
	public void onEvent(Object sender, int eventID, Object obj) {
	}

	@Override
	public boolean onKey(int eventID, KeyEvent event) {
		// Returning false leaves every key event unconsumed.
		return false;
	}
	
	@Override
	public void onItemChanged(Object obj) {
		// Takes the new profile, redraws every row from it, and closes any open dialog, whose
		// selection would otherwise refer to the old profile.
		setProfileData((ProfileUpdate)obj);
		updateViews();
		if (activeDialog != null)
			activeDialog.dismiss();
	}

	@Override
	public void onClick(View v) {
		// Clicks are dispatched by comparing view ids against the back button and the three rows.
		if (v.getId() == backButton.getId()) {
			if (navigationListener != null)
				navigationListener.onEvent(this, 0, null);
		} else if (v.getId() == appLanguageRow.getId()) {
			showAppLanguageDialog();
		} else if (v.getId() == phrasebookRow.getId()) {
			showPhrasebookDialog();
		} else if (v.getId() == incomingRow.getId()) {
			showIncomingDialog();
		}
	}
	
	private void showIncomingDialog() {
		// A dialog is not opened while the activity tracker reports busy, while another dialog is
		// open, or when there is no top activity to host it.
		if (ProgramAccess.getActivityTracker().isBusy(true))
			return;
		if (activeDialog != null)
			return;
		Activity activity = ProgramAccess.getActivityTracker().getTopActivity();
		if (activity == null)
			return;
		dialogView = new DialogView(activity);
		dialogView.setContent(getIncomingList());
		dialogView.addButton(1, ProgramAccess.getString(R.string.cancel), null);
		dialogView.setTitle(ProgramAccess.getString(R.string.choose_incoming_translate_language));
		activeDialog = DialogHelper.show((Context) activity, dialogView);
		// Clearing activeDialog on dismiss is what allows the next dialog to open. Releasing
		// dialogView detaches it from the dialog, but the cached list itself is kept for reuse.
		activeDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				dialogView.release();
				dialogView = null;
				activeDialog = null;
			}
		});
	}
	
	/**
	 * Same guards and dismiss handling as showIncomingDialog, but shows the phrasebook list.
	 */
	private void showPhrasebookDialog() {
		if (ProgramAccess.getActivityTracker().isBusy(true))
			return;
		if (activeDialog != null)
			return;
		Activity activity = ProgramAccess.getActivityTracker().getTopActivity();
		if (activity == null)
			return;
		dialogView = new DialogView(activity);
		dialogView.setContent(getPhrasebookList());
		dialogView.addButton(1, ProgramAccess.getString(R.string.cancel), null);
		dialogView.setTitle(ProgramAccess.getString(R.string.choose_phrasebook_language));
		activeDialog = DialogHelper.show((Context) activity, dialogView);
		activeDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				dialogView.release();
				dialogView = null;
				activeDialog = null;
			}
		});
	}

	/**
	 * Same guards and dismiss handling as showIncomingDialog, but shows the app-language list,
	 * whose picks take effect immediately.
	 */
	private void showAppLanguageDialog() {
		if (ProgramAccess.getActivityTracker().isBusy(true))
			return;
		if (activeDialog != null)
			return;
		Activity activity = ProgramAccess.getActivityTracker().getTopActivity();
		if (activity == null)
			return;
		dialogView = new DialogView(activity);
		dialogView.setContent(getAppLanguageList());
		dialogView.addButton(1, ProgramAccess.getString(R.string.cancel), null);
		dialogView.setTitle(ProgramAccess.getString(R.string.choose_language));
		activeDialog = DialogHelper.show((Context) activity, dialogView);
		activeDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				dialogView.release();
				dialogView = null;
				activeDialog = null;
			}
		});
	}

	private void loadContent() {
		// Runs on the shared background pool so the cache deletion stays off the UI thread.
		// Failures are logged and swallowed, so the app-language change goes ahead regardless.
		BackgroundExecutors.pool.execute(new Runnable() {
			@Override
			public void run() {
				try {
					// Deletes the cached NEWS and TUTORIALS items for the current profile session.
					getProfileSession().getDataAccess().getCacheItems().delete(ProfileKey.NEWS, ProfileKey.TUTORIALS);
				} catch (Exception e) {
					AppLogger.logError(e);
				}
			}
		});
	}
}
