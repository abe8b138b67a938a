/*
 * Settings screen for three language choices: the app language, the phrasebook language and the
 * incoming-text translation language. Each choice is shown in a ValueItemHolder slot. Tapping a
 * slot opens a dialog holding a lazily built ListView over a lazily built AdapterLanguage, and
 * picking a row stores that item in the slot and closes the dialog. refreshViews fills the slots
 * from the profile when the view is created; saveLanguageSettings writes them back on pause and
 * whenever hasUnsavedChanges is asked. An app-language pick is also applied at once, clearing news
 * and tutorial caches and notifying the host after a data reload.
 */
package com.zenvitor.language.android.ui.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvitor.android.common.ui.dialogs.DialogHelper;
import com.zenvitor.android.common.ui.dialogs.DialogHolder;
import com.zenvitor.android.common.ui.dialogs.DialogView;
import com.zenvitor.language.android.LocaleHelper;
import com.zenvitor.language.android.R;
import com.zenvitor.language.android.cache.ProfileKey;
import com.zenvitor.language.android.adapters.AdapterLanguage;
import com.zenvitor.language.android.chatitem.LanguageItem;
import com.zenvitor.language.android.controllers.ValueItemHolder;
import com.zenvitor.language.android.entities.profile.ProfileSession;
import com.zenvitor.language.android.entities.profile.ProfileUpdate;
import com.zenvitor.language.android.entities.profile.SessionManager;
import com.zenvitor.language.android.analytics2.Analytics;
import com.zenvitor.language.android.help_classes.AppLogger;
import com.zenvitor.language.android.help_classes.ImageLoaderHelper;
import com.zenvitor.language.android.help_classes.LanguageHelper;
import com.zenvitor.language.android.help_classes.LocaleRecord;
import com.zenvitor.language.android.help_classes.ProgramAccess;
import com.zenvitor.language.android.help_classes.cache.DataRepository;
import com.zenvitor.language.android.help_classes.cache.ResultGate;
import com.zenvitor.language.android.servers.BackgroundExecutors;
import com.zenvitor.language.android.servers.web.catalog.LanguageInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class FragmentSettingsLanguagesNew extends HPFragment implements View.OnClickListener {
	/**
	 * Implemented by the callback target: onSettingsChanged casts getCallbackTarget() to this type
	 * whenever the target is non-null.
	 */
	public interface SettingsCallback {
		void onSettingsDone();
	}

    private View backButton;
	private ValueItemHolder appLanguageSlot;
	private ValueItemHolder phrasebookSlot;
	private ValueItemHolder translationSlot;
	private ListView appLanguageListView;
	private ListView phrasebookListView;
	private ListView translationListView;
	private AdapterLanguage appLanguageAdapter;
	private AdapterLanguage phrasebookAdapter;
	private AdapterLanguage translationAdapter;
	private View translationLine;
	private View phrasebookLine;
	private View aboutFullText;

	/**
	 * Non-null only while a language dialog is open; every show method returns early when it is
	 * set, so at most one dialog exists, and the dismiss listener clears it.
	 */
	private DialogHolder dialogHandle;
	private DialogView dialogView;
	
	/**
	 * One listener class serves all three lists. Short names that are empty, or a slot with no
	 * value, are normalised to "default" before comparing, so an analytics event is logged only
	 * when the name actually changes. Example: an empty slot and a picked item with an empty short
	 * name both become "default", and no event is sent.
	 */
	class LanguageItemClickListener implements  AdapterView.OnItemClickListener {
		private final AdapterLanguage adapter;
		private final ValueItemHolder slot;
		private final String title;

		LanguageItemClickListener(AdapterLanguage adapter, ValueItemHolder slot, String title) {
			this.adapter = adapter;
			this.slot = slot;
			this.title = title;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			LanguageItem item = adapter.getItemAt(position);

			String previousLanguage = "default";
			if (slot.getValue() != null) {
				previousLanguage = ((LanguageItem)slot.getValue()).getWebEntity().getShortName();
				if (TextUtils.isEmpty(previousLanguage))
					previousLanguage = "default";
			}

			String newLanguage = item.getWebEntity().getShortName();
			if (TextUtils.isEmpty(newLanguage))
				newLanguage = "default";

			if (newLanguage.compareTo(previousLanguage) != 0) {
				Map<String, String> eventParameters = new HashMap<String, String>();
				eventParameters.put("Action", title);
				Analytics.logEventWithParams("Action Tab Settings", eventParameters);
			}

			// getView is called with a null convertView, so the slot gets its own fresh row view
			// rather than one recycled from the list.
			slot.setValue(item);
			slot.setValueView(adapter.getView(position, null, null));

            // Dismissing fires the listener registered in the show method, which releases the
            // DialogView and resets both dialog fields.
            if (dialogHandle != null)
                dialogHandle.dismiss();
		}
	}

	/**
	 * Built once and cached; the listener keeps the adapter and slot that exist at this moment.
	 * Both getTranslationAdapter calls return the same instance once it has been created.
	 */
	private ListView getTranslationList() {
		if (translationListView == null){
			translationListView = createListView(getTranslationAdapter());
			translationListView.setOnItemClickListener(new LanguageItemClickListener(getTranslationAdapter(), this.translationSlot, "Changed Translation Language"));
		}
		return translationListView;
	}

	private ListView getPhrasebookList() {
		if (phrasebookListView == null){
			phrasebookListView = createListView(getPhrasebookAdapter());
			phrasebookListView.setOnItemClickListener(new LanguageItemClickListener(getPhrasebookAdapter(), this.phrasebookSlot, "Changed PhraseBook Language"));
		}
		return phrasebookListView;
	}

	private ListView getAppLanguageList() {
		if (appLanguageListView == null){
			appLanguageListView = createListView(getAppLanguageAdapter());
			// The app-language list extends the shared listener: after the slot is updated, the
			// choice is applied to a fresh profile copy straight away instead of waiting for
			// onPause.
			appLanguageListView.setOnItemClickListener(new LanguageItemClickListener(getAppLanguageAdapter(), this.appLanguageSlot, "Changed App Language"){
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					super.onItemClick(parent, view, position, id);
					
					// applyLanguageChange returns true only when the effective app language
					// differs from the stored one; only then are caches cleared and data requested
					// again.
					if (applyLanguageChange(SessionManager.createSession(getProfileState()))) {
						getNestedManager();
						// Notify the host once the requested data has been reloaded
						getProfileSession().getDataRepository().requestData(23, new ResultGate(23) {
							@Override
							public void onComplete(boolean isSuccess) {
								// isSuccess is not consulted; only the gate's isComplete() decides
								// whether the host is told that settings are done.
								if (isComplete())
									onSettingsChanged();
							}
						});
					}
				}

			});
		}
		return appLanguageListView;
	}
	
	/**
	 * Single-choice mode lets the list mark one checked row; every list uses the same divider
	 * drawable.
	 */
	private ListView createListView(AdapterLanguage adapter) {
		ListView list = new ListView(getActivity());
		list.setDivider(ProgramAccess.getDrawable(R.drawable.divider3));
		list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		list.setAdapter(adapter);
		return list;
	}


    /**
     * Unlike the other two adapters, this one is also rebuilt while it is empty, so an empty
     * repository result is retried on the next call. Row 0 is a default entry labelled "Default
     * (search text)" when the repository knows the profile language, or plain "Default" otherwise.
     * Its short name is that language's, or "" when unknown.
     */
    public AdapterLanguage getAppLanguageAdapter() {
		if (appLanguageAdapter == null || appLanguageAdapter.getCount() == 0) {
			ProfileSession profileSess = getProfileSession();
			String profileTitle = LanguageHelper.getProfileLanguage();
			LanguageInfo curLanguage = profileSess.getDataRepository().getLanguage(profileTitle);

			List<LanguageItem> items = new ArrayList<LanguageItem>();
			String defValue = curLanguage != null ? String.format("%s (%s)", ProgramAccess.getString(R.string.str_default),
					LanguageItem.create(curLanguage, false, profileTitle).getSearchText()) : ProgramAccess.getString(R.string.str_default);
			// Default item
			LanguageInfo defItem = new LanguageInfo(defValue, curLanguage != null ? curLanguage.getShortName() : "", curLanguage != null ? curLanguage.getIconUrl2x() : "");
			items.add(LanguageItem.create(defItem, false, profileTitle));
			// Add languages
			Set<String> enabledLang = LanguageHelper.getSupportedLanguages();
			// Supported languages are added, except the profile language itself, because the
			// default entry already carries it. Example: profile "en" and supported {en, fr} give
			// the default entry, then "fr".
			for(LanguageInfo lang : profileSess.getDataRepository().getLanguagesFor(profileTitle)) {
				if (enabledLang.contains(lang.getShortName()) && !lang.getShortName().equals(profileTitle))
					items.add(LanguageItem.create(lang, false, profileTitle));
			}

			appLanguageAdapter = new AdapterLanguage(getActivity(), profileSess.getDataRepository(), R.layout.control_icontext, items);
		}
		
		return appLanguageAdapter;
	}

	/**
	 * Built once from languages that are both available and translatable; getProfileTitle()
	 * supplies the key here, not LanguageHelper.getProfileLanguage().
	 */
	public AdapterLanguage getTranslationAdapter() {
		if (translationAdapter == null) {
			List<LanguageItem> items = new ArrayList<LanguageItem>();
			ProfileSession profileSess = getProfileSession();
			String profileTitle = getProfileTitle();
			for(LanguageInfo lang : profileSess.getDataRepository().getLanguagesFor(profileTitle)) {
				if (lang.getData().isAvailable() && lang.getData().isTranslatable())
					items.add(LanguageItem.create(lang, false, profileTitle));
			}
			translationAdapter = new AdapterLanguage(getActivity(), profileSess.getDataRepository(), R.layout.control_icontext, items);
		}
		
		return translationAdapter;
	}

	/**
	 * Built once from languages that are available and have a phrasebook; otherwise it is built
	 * the same way as the translation adapter.
	 */
	public AdapterLanguage getPhrasebookAdapter() {
		if (phrasebookAdapter == null) {
			List<LanguageItem> items = new ArrayList<LanguageItem>();
			ProfileSession profileSess = getProfileSession();
			String profileTitle = getProfileTitle();
			for(LanguageInfo lang : profileSess.getDataRepository().getLanguagesFor(profileTitle)) {
				if (lang.getData().isAvailable() && lang.getData().hasPhrasebook())
					items.add(LanguageItem.create(lang, false, profileTitle));
			}
			phrasebookAdapter = new AdapterLanguage(getActivity(), profileSess.getDataRepository(), R.layout.control_icontext, items);
		}
		
		return phrasebookAdapter;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflating with a null root means the layout's root layout_ attributes are not applied
		// against the container.
		return inflater.inflate(R.layout.fragment_languagesettings, null);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// findViews must run first: setupViews and refreshViews dereference the slots and lines it
		// assigns.
		findViews();
		setupViews();
		refreshViews();
	}

	@Override
	protected void onProfileReady(ProfileSession session) {
		super.onProfileReady(session);
		Analytics.logEvent("Show Language");
	}


	@Override
	public void onPause() {
		super.onPause();
		// Saving here means leaving the screen persists whatever the slots hold at that moment.
		saveLanguageSettings();
	}

	/**
	 * Applies the app-language slot first. Phrasebook (type 3) and translation (type 4) records,
	 * both rated 5, are added only when multi-language state is 1 and the slot's short name
	 * differs from the stored locale or no record exists. The session is saved in every case.
	 */
	private void saveLanguageSettings() {
		ProfileUpdate profile = SessionManager.createSession(getProfileState());
		applyLanguageChange(profile);

		boolean isMultiLanguage = profile.getMultiLanguageState() == 1;

		if (isMultiLanguage) {
			// Language Phrasebook (locale type 3)
			if (phrasebookSlot.getValue() != null) {
				String phrasebook = ((LanguageItem) phrasebookSlot.getValue()).getWebEntity().getShortName();
				if (profile.getPrimaryLocale() == null || (phrasebook.compareTo(profile.getPrimaryLocale().getLocale()) != 0)) {
					LocaleRecord loc = LocaleRecord.empty();
					loc.setLocale(phrasebook);
					loc.setType(3);
					loc.setRating(5);
					profile.addLangPb(loc);
				}
			}

			// Translation language (locale type 4)
			if (translationSlot.getValue() != null) {
				String transfs = ((LanguageItem) translationSlot.getValue()).getWebEntity().getShortName();
				if (profile.getLocaleRecord() == null || (transfs.compareTo(profile.getLocaleRecord().getLocale()) != 0)) {
					LocaleRecord loc = LocaleRecord.empty();
					loc.setLocale(transfs);
					loc.setType(4);
					loc.setRating(5);
					profile.addLangTransl(loc);
				}
			}
		}

		SessionManager.saveSession(profile);

	}

	/**
	 * An empty short name means "follow the device": the device language is stored with flag 1. A
	 * non-empty name is stored with flag 0. Example: stored "de", device "de", slot short name ""
	 * gives no change and returns false, even if the flag was 0. A slot holding "fr" stores "fr"
	 * with flag 0, switches the locale and returns true.
	 */
	private boolean applyLanguageChange(ProfileUpdate profile) {
		if (appLanguageSlot.getValue() != null) {
			String deviceLang = LanguageHelper.getDeviceLanguage();
			String appLanguage = ((LanguageItem) appLanguageSlot.getValue()).getWebEntity().getShortName();
			if ((!TextUtils.isEmpty(appLanguage) && appLanguage.compareTo(profile.getAppLangCur()) != 0) ||
					(TextUtils.isEmpty(appLanguage) && deviceLang.compareTo(profile.getAppLangCur()) != 0)) {
				// Save	profile params; type 1 follows the device language, type 0 is a chosen language
				if (TextUtils.isEmpty(appLanguage)) {
					if (!profile.getAppLangCur().equals(deviceLang) ||
							profile.getAppLangIsDef() != 1) {
						profile.setAppLangCur(deviceLang);
						profile.setAppLangIsDef(1);
					}
				}
				else if (!profile.getAppLangCur().equals(appLanguage) ||
						profile.getAppLangIsDef() != 0) {
					profile.setAppLangCur(appLanguage);
					profile.setAppLangIsDef(0);
				}

				LocaleHelper.changeLanguage(getActivity(), profile.getAppLangCur());
				return true;
			}
		}
		return false;
	}


	private void findViews() {
        backButton = getView().findViewById(R.id.btnBack);
        aboutFullText = getView().findViewById(R.id.txtAboutFull);
        // Each slot wraps its row view; the ids of these rows are what onClick compares against.
        appLanguageSlot = new ValueItemHolder(getView().findViewById(R.id.viewLanguage));
		phrasebookSlot = new ValueItemHolder(getView().findViewById(R.id.viewPBLanguage));
		translationSlot = new ValueItemHolder(getView().findViewById(R.id.viewTransLanguage));
		translationLine = getView().findViewById(R.id.lineTranslateLanguage);
		phrasebookLine = getView().findViewById(R.id.linePBLanguage);
	}

	private void setupViews() {
        TextView txtHeader = (TextView)getView().findViewById(R.id.txtHeader);
        txtHeader.setText(ProgramAccess.getString(R.string.languages));

        backButton.setOnClickListener(this);

		appLanguageSlot.setIcon(ImageLoaderHelper.loadResourceBitmap(R.drawable.ic_settings_app_language));
		appLanguageSlot.setTitle(ProgramAccess.getString(R.string.app_language));

		phrasebookSlot.setIcon(ImageLoaderHelper.loadResourceBitmap(R.drawable.ic_settings_phrasebook));
		phrasebookSlot.setTitle(ProgramAccess.getString(R.string.translation_for_phrasebook));
	
		translationSlot.setIcon(ImageLoaderHelper.loadResourceBitmap(R.drawable.ic_settings_incoming_language));
		translationSlot.setTitle(ProgramAccess.getString(R.string.translation_for_incoming_text));

		// All three slots and the back button share this fragment as their click listener; onClick
		// tells them apart by view id.
		appLanguageSlot.setOnClickListener(this);
		phrasebookSlot.setOnClickListener(this);
		translationSlot.setOnClickListener(this);
	}

	private void refreshViews() {
		// Returns when findViews has not yet run, because the slots would still be null.
		if (appLanguageSlot == null)
			return;

		ProfileUpdate profile = SessionManager.createSession(getProfileState());

		// State 1 shows the phrasebook and translation rows and hides the full about text; any
		// other value does the reverse.
		boolean isMultiLanguage = profile.getMultiLanguageState() == 1;
		if (isMultiLanguage) {
			translationSlot.setVisible(true);
			translationLine.setVisibility(View.VISIBLE);
			phrasebookSlot.setVisible(true);
			phrasebookLine.setVisibility(View.VISIBLE);
			aboutFullText.setVisibility(View.GONE);
		} else {
			translationSlot.setVisible(false);
			translationLine.setVisibility(View.GONE);
			phrasebookSlot.setVisible(false);
			phrasebookLine.setVisibility(View.GONE);
			aboutFullText.setVisibility(View.VISIBLE);
		}

		ProfileSession session = getProfileSession();
		DataRepository rep = session.getDataRepository();

		// App Language
		try {
			// Flag 1 uses "", the follow-device code. With flag 0, an empty stored value or one
			// not in the supported set falls back to the device language. Example: flag 0 with an
			// unsupported "xx" becomes the device language.
			String lang = profile.getAppLangIsDef() == 1 ? "" : profile.getAppLangCur();
			if ((profile.getAppLangIsDef() == 0 && TextUtils.isEmpty(lang)) ||
				(!TextUtils.isEmpty(lang) && !LanguageHelper.getSupportedLanguages().contains(lang)))
				lang = LanguageHelper.getDeviceLanguage();

			// When the adapter has no view for the code, the slot shows plain "Default" text. The
			// slot value is set only when the repository knows the code.
			View view = getAppLanguageAdapter().createViewForCode(lang, false);
			if (view != null) {
				LanguageInfo item = rep.getLanguage(lang);
				if (item != null)
					appLanguageSlot.setValue(LanguageItem.create(item, false, lang));
				appLanguageSlot.setValueView(view);
			} else {
				appLanguageSlot.setValueText(ProgramAccess.getString(R.string.str_default));
			}
		}catch(Exception e) {
			appLanguageSlot.setValueText(ProgramAccess.getString(R.string.str_default));
			AppLogger.logThrowable(e);
		}
		
		if (isMultiLanguage) {
			// PhraseBook Language
			try {
				// With no phrasebook record, one is seeded in this in-memory profile from the
				// resolved profile language with type 3.
				if (profile.getPrimaryLocale() == null) {
					LocaleRecord phrase = LocaleRecord.empty();
					phrase.setLocale(LanguageHelper.resolveProfileLanguage(session));
					phrase.setType(3);
					profile.addLangPb(phrase);
                }

				View view = getPhrasebookAdapter().createViewForCode(profile.getPrimaryLocale().getLocale(), false);
				// A missing view means the phrasebook adapter does not list the stored code. The
				// resolved profile language replaces it, and a record is added only if it differs
				// from the stored one.
				if (view == null) {
					LocaleRecord phrase = LocaleRecord.empty();
					phrase.setLocale(LanguageHelper.resolveProfileLanguage(session));
					phrase.setType(3);
					if (!profile.getPrimaryLocale().getLocale().equals(phrase.getLocale())) {
						profile.addLangPb(phrase);
					}
						
					view = getPhrasebookAdapter().createViewForCode(phrase.getLocale(), false);
				}
					
				LanguageInfo item = rep.getLanguage(profile.getPrimaryLocale().getLocale());
				
				// A language without a phrasebook is swapped for the default language, for both
				// the item and the view. A null item from the repository throws here and ends in
				// the catch, which shows "unknown".
				if (!item.getData().hasPhrasebook()) {
					String defValue = LanguageHelper.getDefaultLanguage();
					item = rep.getLanguage(defValue);
					view = getPhrasebookAdapter().createViewForCode(item.getShortName(), false);
				}
				
				if (view != null) {
					String profileTitle = getProfileTitle();
					phrasebookSlot.setValue(LanguageItem.create(item, false, profileTitle));
					phrasebookSlot.setValueView(view);
				}else {
					phrasebookSlot.setValueText(ProgramAccess.getString(R.string.unknown));
				}
			}catch(Exception e) {
				phrasebookSlot.setValueText(ProgramAccess.getString(R.string.unknown));
				AppLogger.logThrowable(e);
			}
			
			// Incoming Language
			try {
				// A missing translation record is seeded from the phrasebook locale when
				// LanguageHelper.isEnabledFor accepts it for this session, otherwise from the
				// default language, with type 4.
				if (profile.getLocaleRecord() == null) {
					LocaleRecord trans = LocaleRecord.empty();
					String lang = profile.getPrimaryLocale().getLocale();
					if (!LanguageHelper.isEnabledFor(lang, session))
						lang = LanguageHelper.getDefaultLanguage();
					trans.setLocale(lang);
					trans.setType(4);
					profile.addLangTransl(trans);
                }

				View view = getTranslationAdapter().createViewForCode(profile.getLocaleRecord().getLocale(), false);
				// Same fallback as the seeding above when the translation adapter lacks the stored
				// code; a record is added only if its locale differs.
				if (view == null) {
					String lang = profile.getPrimaryLocale().getLocale();
					if (!LanguageHelper.isEnabledFor(lang, session))
						lang = LanguageHelper.getDefaultLanguage();
					LocaleRecord trans = LocaleRecord.empty();
					trans.setLocale(lang);
					trans.setType(4);
					
					if (!profile.getLocaleRecord().getLocale().equals(trans.getLocale())) {
						profile.addLangTransl(trans);
					}

					view = getTranslationAdapter().createViewForCode(trans.getLocale(), false);
				}
				
				if (view != null) {
					LanguageInfo item = rep.getLanguage(profile.getLocaleRecord().getLocale());
					
	                // A language that is not translatable falls back to the default language, and
	                // the view is rebuilt for it.
	                if (!item.getData().isTranslatable()) {
	            		String defValue = LanguageHelper.getDefaultLanguage();
	            		item = rep.getLanguage(defValue);
	        			view = getTranslationAdapter().createViewForCode(item.getShortName(), false);
	        		}
						
    				if (view != null) {
    					String profileTitle = getProfileTitle();
    					translationSlot.setValue(LanguageItem.create(item, false, profileTitle));
    					translationSlot.setValueView(view);
    				}else {
    					translationSlot.setValueText(ProgramAccess.getString(R.string.unknown));
    				}
				}else {
					translationSlot.setValueText(ProgramAccess.getString(R.string.unknown));
				}
			}catch(Exception e) {
				translationSlot.setValueText(ProgramAccess.getString(R.string.unknown));
				AppLogger.logThrowable(e);
			}
		}
	}

	@Override
	public void onClick(View v) {
		// Dispatch compares view ids, so the back button and the three slots need distinct ids for
		// each one to reach its own action.
		if (v.getId() == backButton.getId())
			goBack();
		else if (v.getId() == appLanguageSlot.getId())
			showAppLanguageDialog();
		else if (v.getId() == phrasebookSlot.getId())
			showPhrasebookDialog();
		else if (v.getId() == translationSlot.getId())
			showTranslationDialog();
	}

    private void goBack(){
        // The callback target is cast to FragmentCallbacksTab; a null target means the tap does
        // nothing.
        FragmentCallbacksTab tab = (FragmentCallbacksTab)getCallbackTarget();
        if (tab != null)
            tab.goBack(this);
    }

	final void onSettingsChanged() {
		SettingsCallback cb = (SettingsCallback)getCallbackTarget();
		if (cb != null)
			cb.onSettingsDone();
	}

	/**
	 * Three guards run in order: a blocked program controller, an already open dialog, then a
	 * missing current activity. This dialog and the phrasebook one take the controller's current
	 * activity, while the app-language dialog uses getActivity().
	 */
	private void showTranslationDialog() {
		if (ProgramAccess.getProgramController().isBlocked(true))
			return;
		
        if (dialogHandle != null)
        	return;
        
        Activity activity = ProgramAccess.getProgramController().getCurrentActivity();
		if (activity == null)
			return;

		dialogView = new DialogView(activity);
       	// The cached ListView is placed into a new DialogView each time the dialog opens.
       	dialogView.setContent(getTranslationList());
    	dialogView.addButton(1, ProgramAccess.getString(R.string.cancel), null);
    	dialogView.setTitle(ProgramAccess.getString(R.string.choose_incoming_translate_language));

        dialogHandle = DialogHelper.showDialogView((Context) activity, dialogView);
    	// Resetting both fields on dismiss is what lets the next slot tap open a dialog again.
    	dialogHandle.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				dialogView.release();
				dialogView = null;
				dialogHandle = null;
			}
		});
	}

	private void showPhrasebookDialog() {
		if (ProgramAccess.getProgramController().isBlocked(true))
			return;
		
        if (dialogHandle != null)
        	return;
        
        Activity activity = ProgramAccess.getProgramController().getCurrentActivity();
		if (activity == null)
			return;

		dialogView = new DialogView(activity);
		// Same flow as the translation dialog, over the phrasebook list.
		dialogView.setContent(getPhrasebookList());
		dialogView.addButton(1, ProgramAccess.getString(R.string.cancel), null);
		dialogView.setTitle(ProgramAccess.getString(R.string.choose_phrasebook_language));

        dialogHandle = DialogHelper.showDialogView((Context) activity, dialogView);
		dialogHandle.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				dialogView.release();
				dialogView = null;
				dialogHandle = null;
			}
		});
	}

	private void showAppLanguageDialog() {
		if (ProgramAccess.getProgramController().isBlocked(true))
			return;
		
        if (dialogHandle != null)
        	return;
        
        FragmentActivity activity = getActivity();
		if (activity == null)
			return;

		dialogView = new DialogView(activity);
        // Same flow again, over the app-language list, whose item clicks also apply the language
        // straight away.
        dialogView.setContent(getAppLanguageList());
    	dialogView.addButton(1, ProgramAccess.getString(R.string.cancel), null);
    	dialogView.setTitle(ProgramAccess.getString(R.string.choose_language));

        dialogHandle = DialogHelper.showDialogView((Context) activity, dialogView);
		dialogHandle.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				dialogView.release();
				dialogView = null;
				dialogHandle = null;
			}
		});
	}

    @Override
    public boolean hasUnsavedChanges() {
        // Asking this also saves the current choices as a side effect; the answer itself comes
        // from the superclass.
        saveLanguageSettings();
        return super.hasUnsavedChanges();
    }

	/**
	 * Deletes the NEWS and TUTORIALS cache entries on the background pool and returns at once. Its
	 * order against the data request made right after it is not fixed, and failures are only
	 * logged.
	 */
	final void getNestedManager() {
		BackgroundExecutors.pool.execute(new Runnable() {
			@Override
			public void run() {
				try {
					getProfileSession().getManagers().getCacheItems().delete(
							ProfileKey.NEWS,
							ProfileKey.TUTORIALS
					);
				} catch (Exception e) {
					AppLogger.logThrowable(e);
				}
			}
		});
	}
}
