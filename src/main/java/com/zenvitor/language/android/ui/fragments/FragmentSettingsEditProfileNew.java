/*
 * Provides the profile editing screen: it loads the current profile into a working ProfileUpdate,
 * shows its fields in view holders, and writes edited values back into that update on save, on
 * back, and when instance state is saved. Field pickers (languages, interests, purpose, gender,
 * birth date, location, wallpaper) open as dialogs that share a single `dialog` slot, so only one
 * can be open at a time. Avatar changes go through restriction checks, an image manager activity,
 * an upload through SessionManager, and then the images adapter. After a save or a discard, the
 * update is rebuilt from the stored profile, the fields are rebound, and the callback target is
 * notified.
 */
package com.zenvitor.language.android.ui.fragments;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.DatePicker;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvitor.android.common.help_classes.BirthDate;
import com.zenvitor.android.common.help_classes.BitmapUtils;
import com.zenvitor.android.common.help_classes.StringUtils;
import com.zenvitor.android.common.help_classes.ViewUtils;
import com.zenvitor.android.common.help_classes.WordFilter;
import com.zenvitor.android.common.ui.dialogs.DialogHelper;
import com.zenvitor.android.common.ui.dialogs.DialogHolder;
import com.zenvitor.android.common.ui.dialogs.DialogView;
import com.zenvitor.android.common.ui.menu.BottomSheetMenu;
import com.zenvitor.chat.util.DateUtils2;
import com.zenvitor.language.android.R;
import com.zenvitor.language.android.adapters.AdapterCountries;
import com.zenvitor.language.android.adapters.AdapterInterestMultiSelect;
import com.zenvitor.language.android.adapters.AdapterInterests;
import com.zenvitor.language.android.adapters.AdapterLearningLanguages;
import com.zenvitor.language.android.adapters.AdapterNativeLanguages;
import com.zenvitor.language.android.adapters.AdapterProfileImages;
import com.zenvitor.language.android.adapters.AdapterWallpapersCustom;
import com.zenvitor.language.android.adapters.AdapterWallpapersSystem;
import com.zenvitor.language.android.analytics2.Analytics;
import com.zenvitor.language.android.chatitem.FileHolder;
import com.zenvitor.language.android.chatitem.LetterSectionItem;
import com.zenvitor.language.android.controllers.FilterPanel;
import com.zenvitor.language.android.controllers.GenderHolder;
import com.zenvitor.language.android.controllers.GenderSelector;
import com.zenvitor.language.android.controllers.LanguagePicker;
import com.zenvitor.language.android.controllers.MultiSelectController;
import com.zenvitor.language.android.controllers.NativeLanguagePicker;
import com.zenvitor.language.android.controllers.ProfileBackgroundHolder;
import com.zenvitor.language.android.controllers.ReorderableListController;
import com.zenvitor.language.android.controllers.SimpleListController;
import com.zenvitor.language.android.controllers.TextHeaderController;
import com.zenvitor.language.android.controllers.TextInputHolder;
import com.zenvitor.language.android.controllers.ValueItemHolder;
import com.zenvitor.language.android.controllers.WallpaperChooser;
import com.zenvitor.language.android.entities.ChatEnums;
import com.zenvitor.language.android.entities.profile.FlagSet;
import com.zenvitor.language.android.entities.profile.ProfileBase;
import com.zenvitor.language.android.entities.profile.ProfileHelper;
import com.zenvitor.language.android.entities.profile.ProfileInfo;
import com.zenvitor.language.android.entities.profile.ProfileSession;
import com.zenvitor.language.android.entities.profile.ProfileUpdate;
import com.zenvitor.language.android.entities.profile.SessionManager;
import com.zenvitor.language.android.help_classes.AppLogger;
import com.zenvitor.language.android.help_classes.CommunityGuidelinesDialog;
import com.zenvitor.language.android.help_classes.ContainerShownWaiter;
import com.zenvitor.language.android.help_classes.FeatureFlags;
import com.zenvitor.language.android.help_classes.ImageInfo;
import com.zenvitor.language.android.help_classes.LanguageHelper;
import com.zenvitor.language.android.help_classes.LocaleRecord;
import com.zenvitor.language.android.help_classes.ProfileBackgrounds;
import com.zenvitor.language.android.help_classes.ProgramAccess;
import com.zenvitor.language.android.help_classes.PurposeHelper;
import com.zenvitor.language.android.help_classes.cache.DataRepository;
import com.zenvitor.language.android.help_classes.cache.ResultGate;
import com.zenvitor.language.android.help_classes.json.PickerRequest;
import com.zenvitor.language.android.servers.central.FileListCallback;
import com.zenvitor.language.android.servers.web.catalog.CountryInfo;
import com.zenvitor.language.android.servers.web.catalog.LanguageTranslation;
import com.zenvitor.language.android.ui.activities.ActivityImageManager;
import com.zenvitor.language.android.ui.activities.ActivityImagePreviewer;
import com.zenvitor.language.android.ui.custom.SectionalListView;

import java.io.File;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Edit-profile fragment. Its views must exist (onViewCreated → initViews/setupViews) before
 * bindProfile or any lazy adapter getter does real work, because those dereference the view
 * holders.
 */
public class FragmentSettingsEditProfileNew extends HPFragment implements View.OnClickListener {
	/**
	 * Chooses which field the shared countries list writes into. onClick sets it before
	 * showLocationDialog, and the list click listener, the dialog title and
	 * getSelectedLocationCode all read it.
	 */
	private enum LocationType {
		NATIONALITY, CURRENT_LOCATION
	}
	
	/**
	 * notifyListener passes -1 after a successful save and 0 after changes are discarded or there
	 * were none.
	 */
	public interface ProfileEditListener extends FragmentCallbacks {
		void onProfileChanged(int changes);
	}

	/**
	 * Request code for ActivityImageManager. onActivityResult handles only results carrying this
	 * code.
	 */
	private static final int REQUEST_MANAGER = 1001;
	/**
	 * Upper bound on interests. It is given to the multi-select adapter and enforced again in
	 * applyInterests when stored tags are turned into translations.
	 */
	private static final int ASC_INTERESTS_COUNT = 20;

	/**
	 * Working copy of the profile being edited. collectProfileChanges mutates it in place. It is
	 * replaced by a fresh session of the current profile after a save or discard, and may be
	 * pre-filled from saved instance state.
	 */
	private ProfileUpdate profileUpdate;
	/**
	 * The one open picker or confirmation dialog. Every show method returns early while it is
	 * non-null, and each dismiss listener sets it back to null so the next dialog can open.
	 */
	private DialogHolder dialog;
	/**
	 * Content view of the current `dialog`. Dismiss listeners release it and null it together with
	 * `dialog`.
	 */
	private DialogView dialogView;
	/**
	 * Restriction alert about avatars, tracked apart from `dialog`. While it is showing,
	 * canAddAvatar returns false at once and shows no second alert.
	 */
	private DialogHolder restrictedDialog;

	/**
	 * Non-null only while the camera/gallery bottom sheet is open. showImagePicker does nothing in
	 * that state, and the sheet's onDismissed resets it.
	 */
	private BottomSheetMenu imagePicker;
	private WallpaperChooser wallpaperPicker;
	private AdapterLearningLanguages learningLanguagesAdapter;
	private AdapterInterests interestsAdapter;

	private AdapterNativeLanguages nativeLanguagesAdapter;
	private AdapterProfileImages profileImagesAdapter;
	private AdapterCountries countriesAdapter;
	private SectionalListView countriesListView;
	/**
	 * Set only in onClick, immediately before showLocationDialog.
	 */
	private LocationType locationType;
	private AdapterWallpapersSystem wallpapersSystemAdapter;
	private AdapterWallpapersCustom wallpapersCustomAdapter;
	private AdapterInterestMultiSelect interestsMultiSelectAdapter;
	/**
	 * URL of the avatar being replaced. Null or empty means new photos are added instead. It
	 * survives recreation through onSaveInstanceState and is cleared in uploadAvatars once the new
	 * list is applied.
	 */
	private String replaceAvatar;

	//<editor-fold desc="Views">
	private View btnBack;
	private TextView txtHeader;
	private View btnSave;
	/**
	 * Its tag records the chosen background: a String avatar URL from bindProfile, an Integer
	 * system wallpaper id, or an ImageInfo chosen from custom wallpapers. collectProfileChanges
	 * reads this tag back.
	 */
	private ProfileBackgroundHolder profilePhoto;
	private TextInputHolder usernameField;
	private GenderHolder genderField;
	private TextInputHolder aboutField;
	private ValueItemHolder birthDateField;
	private ValueItemHolder nationalityField;
	private ValueItemHolder purposeField;
	private ValueItemHolder currentLocationField;
	private TextHeaderController headerLanguages;
	private SimpleListController iSpeakField;
	private SimpleListController imLearningField;
	private TextHeaderController headerOtherInformation;
	private TextInputHolder schoolField;
	private TextInputHolder occupationField;
	private ReorderableListController interestsField;
	//</editor-fold>

	public AdapterWallpapersCustom getWallpapersCustomAdapter(){
		// Built lazily from the images adapter's avatars. btnBack supplies the context, so
		// initViews must already have run. The current selection is marked only when the photo tag
		// is a String URL.
		if (wallpapersCustomAdapter == null){
			wallpapersCustomAdapter = new AdapterWallpapersCustom(btnBack.getContext(), getProfileSession());
			wallpapersCustomAdapter.setWallpapers(getProfileImagesAdapter().getAvatars());
			if (profilePhoto.getTag() instanceof String)
				wallpapersCustomAdapter.setSelectedPath((String) profilePhoto.getTag());
		}
		return wallpapersCustomAdapter;
	}

	/**
	 * Lazily built. Any non-null tag that is not a String is cast to Integer and marked as the
	 * selected system wallpaper.
	 */
	public AdapterWallpapersSystem getWallpapersSystemAdapter(){
		if (wallpapersSystemAdapter == null) {
			wallpapersSystemAdapter = new AdapterWallpapersSystem(btnBack.getContext());
			if (profilePhoto.getTag() != null && !(profilePhoto.getTag() instanceof String))
				wallpapersSystemAdapter.setSelectedWallpaper((Integer) profilePhoto.getTag());
		}
		return wallpapersSystemAdapter;
	}

	/**
	 * Runs when the profile session becomes available. Binding here covers a session that arrives
	 * after onViewCreated, and bindProfile itself returns early if the views are not built yet.
	 */
	@Override
	protected void onProfileReady(ProfileSession profile) {
		super.onProfileReady(profile);

		Analytics.logEvent("Show Edit Profile");

		bindProfile(getProfileSession());

		// Runs after binding so the language dialog opened by the pending action sees the adapters
		// already filled.
		applyPendingAction();
	}

	@Override
	public void onPause() {
		super.onPause();
		// onHide is the same hook every dialog opener calls before showing its dialog.
		onHide();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// Copies the current field values into profileUpdate itself. The JSON and version are
		// stored only when something differs, and onViewCreated merges them back only if the
		// version still matches.
		ProfileUpdate changes = collectProfileChanges(profileUpdate);
		if (changes.hasChanges()) {
			outState.putString("Data", changes.getChangesJson());
			outState.putInt("Version", changes.getVersion());
		}

		if (!TextUtils.isEmpty(replaceAvatar))
			outState.putString("ReplaceAvatar", replaceAvatar);
	}

	/**
	 * Opens the language dialog named by the "Action" argument. The argument is then overwritten
	 * with "default", which matches no case, so the dialog does not reopen each time the profile
	 * becomes ready.
	 */
	private void applyPendingAction() {
		if (getArguments() != null) {
			String action = getArguments().getString("Action");
			if (action != null) {
				switch (action) {
					case "action_select_learn_language":
						showLearningLanguageDialog();
						break;

					case "action_select_native_language":
						showNativeLanguageDialog();
						break;
				}

				clearPendingAction();
			}
		}
	}

	private void clearPendingAction() {
		if (getArguments() != null)
			getArguments().putString("Action", "default");
	}

	/**
	 * Builds the wallpaper chooser once and attaches both wallpaper adapters. Choosing in one list
	 * clears the selection in the other (-1 for system, "" for custom), so only one background is
	 * marked. The photo tag becomes an ImageInfo or an Integer.
	 */
	private WallpaperChooser getWallpaperPicker() {
		if (wallpaperPicker == null) {
			wallpaperPicker = new WallpaperChooser(getActivity());
			wallpaperPicker.getView();
			wallpaperPicker.setCustomAdapter(getWallpapersCustomAdapter());
			wallpaperPicker.setSystemAdapter(getWallpapersSystemAdapter());
			wallpaperPicker.setListener(new WallpaperChooser.WallpaperSelectionListener() {
				@Override
				public void onCustomSelected(int position) {
					if (dialog != null)
						dialog.dismiss();

					Map<String, String> params = new HashMap<>();
					params.put("Action", "Choose Wallpaper Custom");
					Analytics.logEventWithParams("Optional Edit Profile", params);

					ImageInfo info = getWallpapersCustomAdapter().getWallpaperAt(position);
					getWallpapersCustomAdapter().setSelectedPath(info.getUrl());
					getWallpapersSystemAdapter().setSelectedWallpaper(-1);
					// The tag becomes an ImageInfo, which collectProfileChanges turns into an
					// avatar URL.
					profilePhoto.setTag(info);
					profilePhoto.loadBackground(info.getUrl());
				}

				@Override
				public void onSystemSelected(int position) {
					if (dialog != null)
						dialog.dismiss();

					Map<String, String> params = new HashMap<>();
					params.put("Action", "Choose Wallpaper System");
					Analytics.logEventWithParams("Optional Edit Profile", params);

					Integer wallResId = getWallpapersSystemAdapter().getWallpaperAt(position);
					getWallpapersSystemAdapter().setSelectedWallpaper(wallResId);
					getWallpapersCustomAdapter().setSelectedPath("");
					// An Integer tag makes collectProfileChanges set this picture id and an empty
					// avatar URL.
					profilePhoto.setTag(wallResId);
					profilePhoto.setBackgroundResource(ProfileBackgrounds.instance.getBackgroundResource(wallResId.intValue()));
				}
			});
		}
		return wallpaperPicker;
	}

	/**
	 * Built once and cached, so the activity argument matters only on the first call. Interests
	 * marked disabled in the repository for the selected locale are left out, and
	 * ASC_INTERESTS_COUNT is passed as the selection limit.
	 */
	public AdapterInterestMultiSelect getInterestsMultiSelectAdapter(final Activity activity){
		if (interestsMultiSelectAdapter == null){
			ProfileSession profile = getProfileSession();
			String selectedLocale = getProfileTitle();
			interestsMultiSelectAdapter = new AdapterInterestMultiSelect(activity, selectedLocale, ASC_INTERESTS_COUNT);
			List<LetterSectionItem> interestItems = new ArrayList<>();
			for (LanguageTranslation t : profile.getDataRepository().getInterests(selectedLocale))
				if (!t.getSettings().isDisabled())
					interestItems.add(new LetterSectionItem(profile.getDataRepository(), t));
			interestsMultiSelectAdapter.setItems(interestItems);
		}
		return interestsMultiSelectAdapter;
	}

	/**
	 * Lazily created in edit mode. Add goes to checkAddPhotos and edit to changeAvatar. Tapping an
	 * avatar opens the previewer only while no dialog is open, and canSelectAvatar reuses
	 * canAddAvatar, which can itself show a restriction alert.
	 */
	public AdapterProfileImages getProfileImagesAdapter(){
		if (profileImagesAdapter == null){
			profileImagesAdapter = new AdapterProfileImages(getActivity(), getProfileSession());
			profileImagesAdapter.setEditMode(true);
			profileImagesAdapter.setListener(new AdapterProfileImages.ImageActionListener() {
				@Override
				public void onAddClick() {
					checkAddPhotos();
				}

				@Override
				public void onAvatarEdit(String url) {
					changeAvatar(url);
				}

				@Override
				public void onAvatarSelected(String url, int position) {
					if (profileImagesAdapter == null || dialog != null)
						return;

					List<FileHolder> avatars = profileImagesAdapter.getImageSources();
					// The previewer receives the full source list and the tapped item, found by
					// its position in that list.
					ActivityImagePreviewer.start(getActivity(), avatars, avatars.get(position));
				}

				@Override
				public boolean canSelectAvatar() {
					return canAddAvatar();
				}
			});
		}
		return profileImagesAdapter;
	}

	/**
	 * Used by bindProfile to build the country views. showLocationDialog builds its own separate
	 * instance instead.
	 */
	public AdapterCountries getCountriesAdapter() {
		if (countriesAdapter == null)
			countriesAdapter = new AdapterCountries(getActivity(), getProfileSession().getDataRepository(), R.layout.control_icontext);
		return countriesAdapter;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_editprofilesettings, container, false);
	}

	/**
	 * Order matters. Saved state is read first, a fresh session is created from the current
	 * profile, the saved JSON is merged only when its version equals the session's (-1 when absent
	 * never matches), then views are built, configured and bound.
	 */
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		int version = -1;
		String data = null;
		if (savedInstanceState != null) {
			version = savedInstanceState.getInt("Version", -1);
			data = savedInstanceState.getString("Data");
			replaceAvatar = savedInstanceState.getString("ReplaceAvatar");
		}

		profileUpdate = SessionManager.createSession(getProfileSession().getCurrentProfile());
		if (version == profileUpdate.getVersion() && !StringUtils.isEmpty(data))
			profileUpdate.mergeFromJsonString(data);

		initViews();
		setupViews();
		bindProfile(getProfileSession());
	}

	/**
	 * Wraps each layout section in its holder. Everything else that touches these fields assumes
	 * this has run.
	 */
	private void initViews() {
		btnBack = getView().findViewById(R.id.btnBack);
		btnSave = getView().findViewById(R.id.btnSave);
		txtHeader = (TextView) getView().findViewById(R.id.txtHeader);

		profilePhoto = new ProfileBackgroundHolder(getProfileSession(), getView().findViewById(R.id.viewProfilePhoto));

		usernameField = new TextInputHolder(getView().findViewById(R.id.viewUsername), R.layout.control_settings_inputtext);
		genderField = new GenderHolder(getView().findViewById(R.id.viewGender));
		// The 140-character limit here matches the number shown in the summary set in setupViews.
		aboutField = new TextInputHolder(getView().findViewById(R.id.viewAboutYou), R.layout.control_settings_inputtext,
				Integer.valueOf(140));

		birthDateField = new ValueItemHolder(getView().findViewById(R.id.viewBirthDate));
		nationalityField = new ValueItemHolder(getView().findViewById(R.id.viewNationality));
		purposeField = new ValueItemHolder(getView().findViewById(R.id.viewPurpose));
		currentLocationField = new ValueItemHolder(getView().findViewById(R.id.viewCurrentLocation));

		headerLanguages = new TextHeaderController(getView().findViewById(R.id.viewHeaderLanguages));
		iSpeakField = new SimpleListController(getView().findViewById(R.id.viewISpeak));
		imLearningField = new SimpleListController(getView().findViewById(R.id.viewImLearning));

		headerOtherInformation = new TextHeaderController(getView().findViewById(R.id.viewHeaderOtherInformation));
		schoolField = new TextInputHolder(getView().findViewById(R.id.viewSchool), R.layout.control_settings_inputtext);
		interestsField = new ReorderableListController(getView().findViewById(R.id.viewInterests), true);
		occupationField = new TextInputHolder(getView().findViewById(R.id.viewOccupation), R.layout.control_settings_inputtext);
	}

	/**
	 * Sets labels, hints, validators and click targets, and creates the language and interest
	 * adapters that bindProfile later fills, so it must run before bindProfile.
	 */
	private void setupViews() {
		btnBack.setOnClickListener(this);
		txtHeader.setOnClickListener(this);
		btnSave.setOnClickListener(this);

		profilePhoto.setEditBackgroundVisible(true);
		usernameField.setTypeface(Typeface.DEFAULT_BOLD);
		genderField.setTypeface(Typeface.DEFAULT_BOLD);
		aboutField.setTypeface(Typeface.DEFAULT_BOLD);
		birthDateField.setTypeface(Typeface.DEFAULT_BOLD);
		nationalityField.setTypeface(Typeface.DEFAULT_BOLD);
		currentLocationField.setTypeface(Typeface.DEFAULT_BOLD);
		headerLanguages.setTypeface(Typeface.DEFAULT_BOLD);
		iSpeakField.setTypeface(Typeface.DEFAULT_BOLD);
		imLearningField.setTypeface(Typeface.DEFAULT_BOLD);
		headerOtherInformation.setTypefaceDirect(Typeface.DEFAULT_BOLD);
		schoolField.setTypeface(Typeface.DEFAULT_BOLD);
		occupationField.setTypeface(Typeface.DEFAULT_BOLD);
		interestsField.setTypeface(Typeface.DEFAULT_BOLD);
		purposeField.setTypeface(Typeface.DEFAULT_BOLD);

		txtHeader.setText(ProgramAccess.getString(R.string.edit_profile));

		profilePhoto.setAdapter(getProfileImagesAdapter());

		usernameField.hideDivider();
		usernameField.setText(ProgramAccess.getString(R.string.username) + ":");
		usernameField.setHint(ProgramAccess.getString(R.string.your_username));
		// Rejects an empty name or one containing the app name, with a toast.
		// collectProfileChanges skips the same two cases, so such input never reaches the update.
		usernameField.setValidator(new TextInputHolder.InputValidator() {
			@Override
			public boolean isValid(String text) {
				if(text.isEmpty()) {
					Toast.makeText(ProgramAccess.getContext(), ProgramAccess.getString(R.string.name_invalid), Toast.LENGTH_SHORT).show();
					return false;
				}
				if (WordFilter.containsAppName(text)) {
					Toast.makeText(ProgramAccess.getContext(), ProgramAccess.getString(R.string.please_use_a_different_name), Toast.LENGTH_SHORT).show();
					return false;
				}
				return true;
			}
		});
		// The 30-symbol summary is shown under both school and occupation. Neither holder is given
		// a numeric limit here.
		String username_summary = ProgramAccess.getString(R.string.max_is_up_to_30_symbols);

		// The gender row is labelled with the id string, and bindProfile shows the profile id as
		// its value. Clicks on it go through onClick's gender branch.
		genderField.setText(ProgramAccess.getString(R.string.id) + ":");
		genderField.setClickEnabled(true);
		genderField.setOnClickListener(this);

		aboutField.hideDivider();
		aboutField.setText(ProgramAccess.getString(R.string.about_you) + ":");
		aboutField.setHint(ProgramAccess.getString(R.string.your_description));
		aboutField.setSummary(String.format(ProgramAccess.getString(R.string.max_is_up_to_count_symbols),
				String.valueOf(140)));

		birthDateField.setTitle(ProgramAccess.getString(R.string.date_of_birth) + ":");
		birthDateField.setOnClickListener(this);

		nationalityField.setTitle(ProgramAccess.getString(R.string.nationality) + ":");
		nationalityField.setOnClickListener(this);

		purposeField.setTitle(ProgramAccess.getString(R.string.purpose) + ":");
		purposeField.setOnClickListener(this);

		currentLocationField.setTitle(ProgramAccess.getString(R.string.current_location) + ":");
		currentLocationField.setOnClickListener(this);

		headerLanguages.setText(ProgramAccess.getString(R.string.languages) + ":");

		iSpeakField.hideDivider();
		iSpeakField.setHeader(ProgramAccess.getString(R.string.i_speak) + ":");
		iSpeakField.setProgressText(ProgramAccess.getString(R.string.add_more));
		iSpeakField.setItemClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				showNativeLanguageDialog();
			}
		});

		imLearningField.setHeader(ProgramAccess.getString(R.string.i_m_learning) + ":");
		imLearningField.setProgressText(ProgramAccess.getString(R.string.add_more));
		imLearningField.setItemClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				showLearningLanguageDialog();
			}
		});

		headerOtherInformation.setText(ProgramAccess.getString(R.string.other_information) + ":");
		schoolField.setText(ProgramAccess.getString(R.string.education) + ":");
		schoolField.setHint(ProgramAccess.getString(R.string.your_school));
		schoolField.setSummary(username_summary);

		interestsField.setHeader(ProgramAccess.getString(R.string.interests) + ":");
		interestsField.setProgressText(ProgramAccess.getString(R.string.add));
		interestsField.setEditClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				showInterestsDialog();
			}
		});

		occupationField.setText(ProgramAccess.getString(R.string.occupation) + ":");
		occupationField.setHint(ProgramAccess.getString(R.string.your_occupation));
		occupationField.setSummary(username_summary);

		// adapters
		iSpeakField.setAdapter(nativeLanguagesAdapter = new AdapterNativeLanguages(getProfileSession(), getActivity(), true,
				false, R.layout.layout_settings_value_native_language, AdapterNativeLanguages.MODE_EDIT));

		imLearningField.setAdapter(learningLanguagesAdapter = new AdapterLearningLanguages(getProfileSession(), getActivity(), true));

		interestsField.setAdapter(interestsAdapter = new AdapterInterests(getActivity(), true));

		purposeField.setArrowVisible(false);
	}

	@Override
	public boolean hasUnsavedChanges() {
		if (getActivity() != null) {
			handleBackPressed(getActivity());
			return true;
		}
		return false;
	}

	/**
	 * Locale codes of the languages currently listed, passed to the native language picker.
	 */
	private List<String> getNativeLanguageNames() {
		List<String> names = new ArrayList<>();
		for (LocaleRecord lang : nativeLanguagesAdapter.getLanguages())
			names.add(lang.getLocale());
		return names;
	}

	/**
	 * Locale codes of the learning languages currently listed, passed to the learning language
	 * picker.
	 */
	private List<String> getLearningLanguageNames() {
		List<String> names = new ArrayList<>();
		for (LocaleRecord lang : learningLanguagesAdapter.getLanguages())
			names.add(lang.getLocale());
		return names;
	}

	/**
	 * Opens the learning-language picker only while fewer than 5 are listed, and otherwise shows a
	 * toast. Adding a language appends it to the adapter and closes the dialog.
	 * collectProfileChanges picks the change up later.
	 */
	private void showLearningLanguageDialog() {
		if (dialog != null)
			return;

		Activity activity = ProgramAccess.getApp().getCurrentActivity();
		if (activity == null)
			return;

		onHide();

		if (learningLanguagesAdapter.getCount() < 5) {
			LanguagePicker languagePicker = new LanguagePicker(getActivity(), getProfileSession(),
					getLearningLanguageNames(), new LanguagePicker.LanguagePickerListener() {
				@Override
				public void onLanguageAdded(LocaleRecord record) {

					Map<String, String> params = new HashMap<>();
					params.put("Action", "Add Learning Language");
					Analytics.logEventWithParams("Action Edit Profile", params);

					learningLanguagesAdapter.addLanguage(record);
					if (dialog != null)
						dialog.dismiss();
				}

				@Override
				public void onCancel() {
					if (dialog != null)
						dialog.dismiss();
				}
			});

			dialogView = new DialogView(activity);
			dialogView.setContainerPadding(0);
			dialogView.setContent(languagePicker.getView());
			dialogView.setTitle(ProgramAccess.getString(R.string.add_language));
			dialog = DialogHelper.showDialogView(activity, dialogView);
			// Clears the shared dialog state on any kind of close, so later pickers are no longer
			// blocked.
			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialogInterface) {
					dialogView.release();
					dialogView = null;
					dialog = null;
				}
			});
		} else
			Toast.makeText(getActivity(), ProgramAccess.getString(R.string.you_have_maximum_learn_languages_count),
					Toast.LENGTH_SHORT).show();
	}

	/**
	 * Same flow as the learning picker, with a limit of 5 spoken languages and its own toast when
	 * full.
	 */
	private void showNativeLanguageDialog() {
		if (dialog != null)
			return;
		Activity activity = ProgramAccess.getApp().getCurrentActivity();
		if (activity == null)
			return;

		onHide();

		if (nativeLanguagesAdapter.getCount() < 5) {
			final NativeLanguagePicker languagePicker = new NativeLanguagePicker(getActivity(), getProfileSession(),
					getNativeLanguageNames(), new NativeLanguagePicker.LanguagePickerCallback() {
				@Override
				public void onLanguageAdded(LocaleRecord record) {
					Map<String, String> params = new HashMap<String, String>();
					params.put("Action", "Add Speak Language");
					Analytics.logEventWithParams("Action Edit Profile", params);

					nativeLanguagesAdapter.addLanguage(record);
					if (dialog != null)
						dialog.dismiss();
				}

				@Override
				public void onCancel() {
					if (dialog != null)
						dialog.dismiss();
				}
			});

			dialogView = new DialogView(activity);
			dialogView.setContainerPadding(0);
			dialogView.setContent(languagePicker.getView());
			dialogView.setTitle(ProgramAccess.getString(R.string.add_language));
			dialog = DialogHelper.showDialogView(activity, dialogView);
			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					dialogView.release();
					dialogView = null;
					// The outer field is qualified because the listener parameter is also named
					// dialog.
					FragmentSettingsEditProfileNew.this.dialog = null;
				}
			});
		} else
			Toast.makeText(getActivity(), ProgramAccess.getString(R.string.you_have_maximum_speak_languages_count),
					Toast.LENGTH_SHORT).show();
	}

	/**
	 * Needs a loaded data repository and returns silently otherwise. Codes of the interests
	 * already shown are preselected. OK saves the selection and merges it into the interests
	 * adapter. Cancel and dismiss both call reapplyFilter on the cached multi-select adapter.
	 */
	private void showInterestsDialog() {
		if (dialog != null)
			return;

		final Activity activity = ProgramAccess.getApp().getCurrentActivity();
		ProfileSession profile = getProfileSession();
		if (activity == null || profile == null)
			return;

		if (!profile.getDataRepository().isLoaded())
			return;

		onHide();
		MultiSelectController multiSelectController = new MultiSelectController(profile, activity, 3);
		final AdapterInterestMultiSelect adapterInterests = getInterestsMultiSelectAdapter(activity);

		Set<String> seleted = new HashSet<>();
		for (LanguageTranslation interest : interestsAdapter.getInterests())
			seleted.add(interest.getCode());
		adapterInterests.setSelectedIds(seleted);
		multiSelectController.setAdapter(adapterInterests);
		
		dialogView = new DialogView(activity);
		dialogView.setTitle(ProgramAccess.getString(R.string.add_interests));
		dialogView.setContent(multiSelectController.getView());
		dialogView.setColorScheme(DialogView.ColorScheme.Light);
		dialogView.addButton(1, ProgramAccess.getString(R.string.cancel), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				adapterInterests.reapplyFilter();
			}
		});
		dialogView.addButton(2, ProgramAccess.getString(R.string.ok), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				adapterInterests.saveSelection();
				// Returns the same cached adapter as adapterInterests, after saveSelection has
				// run.
				List<LetterSectionItem> selected = getInterestsMultiSelectAdapter(activity).getSelectedItems();

				List<LanguageTranslation> interests = new ArrayList<>();
				for (LetterSectionItem item : selected)
					interests.add(item.getWebItem());

				interestsAdapter.mergeInterests(interests);
			}
		});

		dialog = DialogHelper.showDialogView(activity, dialogView);
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				adapterInterests.reapplyFilter();
				dialogView.release();
				dialogView = null;
				FragmentSettingsEditProfileNew.this.dialog = null;
			}
		});
	}

	/**
	 * Dispatches on view id. The back and header views both go to handleBackPressed, and save
	 * collects the edits and saves them. The other rows open their pickers, and location rows
	 * first record which field the list will fill.
	 */
	@Override
	public void onClick(View view) {
		FragmentActivity activity = getActivity();
		if (view.getId() == btnBack.getId() || view.getId() == txtHeader.getId()) {
			if (activity != null)
				handleBackPressed(activity);
		} else if (view.getId() == btnSave.getId()) {
			Map<String, String> params = new HashMap<String, String>();
			params.put("Action", "Save");
			Analytics.logEventWithParams("Action Edit Profile", params);

			saveProfile(collectProfileChanges(profileUpdate), activity);
		} else if (view.getId() == birthDateField.getId()){
			showBirthDatePicker();
		} else if (view.getId() == nationalityField.getId()) {
			locationType = LocationType.NATIONALITY;
			showLocationDialog();
		} else if (view.getId() == currentLocationField.getId()) {
			locationType = LocationType.CURRENT_LOCATION;
			showLocationDialog();
		} else if (view.getId() == purposeField.getId()) {
			showPurposeDialog();
		} else if (view.getId() == genderField.getId() && activity != null) {
			// Bit 16 in the legacy profile flags locks gender. Bit 4 only selects which locked
			// message is shown.
			if (ProfileHelper.hasFlagsAu(getLegacyProfile(), 16)){
				String msg = ProfileHelper.hasFlagsAu(getLegacyProfile(), 4)
						? ProgramAccess.getString(R.string.about_gender_verified_document_lock)
						: ProgramAccess.getString(R.string.about_gender_verified_lock);
				DialogHelper.showAlert(activity, null, msg, ProgramAccess.getString(R.string.ok), null, null, null, null, null);
			} else {
				if (dialog != null)
					return;

				final DialogHolder confirmDialog = DialogHelper.showAlert(activity, null, ProgramAccess.getString(R.string.you_can_change_gender_one_time),
						ProgramAccess.getString(R.string.cancel), null, null, null,
						ProgramAccess.getString(R.string.txt_cont), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialogInterface, int i) {
								// The slot is cleared first because showGenderDialog returns early
								// while dialog is non-null. Once it is reassigned, the
								// confirmation's dismiss listener no longer matches and leaves it
								// alone.
								dialog = null;
								showGenderDialog();
							}
						});
				dialog = confirmDialog;
				// Clears dialog whichever way the confirmation closes, unless the gender dialog has
				// replaced it.
				confirmDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialogInterface) {
						if (dialog == confirmDialog)
							dialog = null;
					}
				});
			}
		}
	}

	/**
	 * Builds the changes once and reuses them for the save choice. "No", and the case with no
	 * changes, both rebuild the working copy from the stored profile, rebind the fields and notify
	 * with 0.
	 */
	private void handleBackPressed(final Activity activity) {
		final ProfileUpdate changes = collectProfileChanges(profileUpdate);
		AppLogger.logDebugMessage("changes = " + changes.getChangesJson());
		if (changes.hasChanges()) {
			DialogHelper.showAlert(activity, null, ProgramAccess.getString(R.string.do_you_want_to_save_changes), ProgramAccess.getString(R.string.yes),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialogInterface, int i) {
							saveProfile(changes, activity);
						}
					}, null, null, ProgramAccess.getString(R.string.no), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialogInterface, int i) {
							profileUpdate = SessionManager.createSession(getProfileSession().getCurrentProfile());
							bindProfile(getProfileSession());
							notifyListener(0);
						}
					});
		} else {
			profileUpdate = SessionManager.createSession(getProfileSession().getCurrentProfile());
			bindProfile(getProfileSession());
			notifyListener(0);
		}
	}
	
	/**
	 * Appends one purpose icon with right padding to the row being built.
	 */
	private void addFlagIcon(LinearLayout layout, int flag) {
		ImageView imageView = new ImageView(ProgramAccess.getContext());
		imageView.setPadding(0, 0, ProgramAccess.getResources().getDimensionPixelSize(R.dimen.indent_2), 0);
		imageView.setImageResource(PurposeHelper.getPurposeIcon(flag));
		layout.addView(imageView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
	}

	/**
	 * Flags 0 get the icon for 0. Otherwise each of bits 1, 2, 4 and 8 that is set adds its icon
	 * in that order; for example, flags 5 give the icons for 1 and 4. The raw flags are stored as
	 * the field value.
	 */
	private void showPurposeFlags(int flags) {
		LinearLayout layout = new LinearLayout(ProgramAccess.getContext());
		if (flags == 0)
			addFlagIcon(layout, 0);
		else {
			if (PurposeHelper.hasPurpose(flags, 1))
				addFlagIcon(layout, 1);
			if (PurposeHelper.hasPurpose(flags, 2))
				addFlagIcon(layout, 2);
			if (PurposeHelper.hasPurpose(flags, 4))
				addFlagIcon(layout, 4);
			if (PurposeHelper.hasPurpose(flags, 8))
				addFlagIcon(layout, 8);
		}
		purposeField.setValue(Integer.valueOf(flags));
		purposeField.setValueView(layout);
	}

	/**
	 * The current flags are pre-selected in the panel. OK with a result of -1 shows a toast and
	 * keeps the dialog open. Any other result replaces the purpose row and closes the dialog.
	 */
	private void showPurposeDialog() {
		if (dialog != null)
			return;

		final Activity activity = ProgramAccess.getApp().getCurrentActivity();
		if (activity == null)
			return;

		onHide();

		dialogView = new DialogView(activity);
		final FilterPanel filterPanel = new FilterPanel(activity);
		// The value is always an Integer here, because bindProfile stores it through
		// showPurposeFlags.
		filterPanel.selectFilter(((Integer) purposeField.getValue()).intValue());
		dialogView.setContent(filterPanel.getView());
		dialogView.addButton(5, ProgramAccess.getString(R.string.cancel), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (dialog != null)
					dialog.dismiss();
			}

		});
		dialogView.addButton(3, ProgramAccess.getString(R.string.ok), new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				int selection = filterPanel.getSelectedFilters();
				if (selection == -1)
					Toast.makeText(activity, ProgramAccess.getString(R.string.choose_some_value_before_exit), Toast.LENGTH_SHORT).show();
				else {
					showPurposeFlags(selection);
					if (dialog != null)
						dialog.dismiss();
				}
			}
		});

		dialogView.setTitle(ProgramAccess.getString(R.string.choose_purpose));

		dialog = DialogHelper.showDialogView(activity, dialogView);
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				// dialogView is null-checked here, unlike in the other dismiss listeners.
				if (dialogView != null)
					dialogView.release();
				dialogView = null;
				FragmentSettingsEditProfileNew.this.dialog = null;
			}
		});
	}
	
	/**
	 * The banned-word check runs only when the typed name differs from the stored profile name. A
	 * full match blocks saving. A partial match saves only after the user continues, with bit 1
	 * set in the flags. Any other result clears bit 1.
	 */
	private void saveProfile(final ProfileUpdate profile, Activity activity) {
		// check user name
		String userName = usernameField.getInputText();
		// The typed name is compared with the stored profile's name, not with the working update,
		// so an unchanged name skips the word filter entirely.
		String storedName = SessionManager.createSession(getProfileSession().getCurrentProfile()).getFirstName();
		if (!userName.equals(storedName)) {
			WordFilter.CheckResult nameFilterResult = WordFilter.checkWords(userName);
			switch (nameFilterResult) {
				case WORDS_EXISTS:
					DialogHelper.showAlert(activity, null, ProgramAccess.getString(R.string.name_contains_banned_word),
							ProgramAccess.getString(R.string.ok), null, null, null, null, null);
					return;
				case PART_OF_TEXT:
					DialogHelper.showAlert(activity, null, ProgramAccess.getString(R.string.name_contains_banned_word_partially),
							ProgramAccess.getString(R.string.cancel), null, null, null, ProgramAccess.getString(R.string.txt_cont),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									profile.setSusp(profile.getSuspensionFlags() | 1);
									persistProfile(profile);
								}
							});
					return;
				default:
					profile.setSusp(profile.getSuspensionFlags() & ~1);
			}
		}

		persistProfile(profile);
	}

	/**
	 * Does nothing when offline. Otherwise it writes the update, rebuilds the working copy from
	 * the now-current profile so later comparisons start from the saved values, rebinds, and
	 * notifies with -1.
	 */
	private void persistProfile(ProfileUpdate update) {
		if (!ProgramAccess.getApp().isOffline(true)) {
			SessionManager.updateSession(update);
			profileUpdate = SessionManager.createSession(getProfileSession().getCurrentProfile());
			bindProfile(getProfileSession());
			notifyListener(-1);
		}
	}

	/**
	 * Bit 8 in the legacy flags means the age is verified. In that case an alert is shown instead
	 * of the picker. With no stored date the picker starts at 1990, month 0, day 1.
	 */
	private void showBirthDatePicker() {
		if (dialog != null)
			return;

		if (ProfileHelper.hasFlagsAu(getLegacyProfile(), 8)){
			Activity activity = ProgramAccess.getApp().getCurrentActivity();
			if (activity == null)
				return;

			DialogHelper.showAlert(activity, null, ProgramAccess.getString(R.string.about_age_verified),
					ProgramAccess.getString(R.string.ok), null, null, null, null, null);
			return;
		}

		onHide();

		BirthDate birthDate = birthDateField.getValue() != null
				? (BirthDate)birthDateField.getValue()
				: new BirthDate(1990, 0, 1);
		showDatePicker(birthDate);
	}

	/**
	 * BirthDate months are zero-based, like the picker's callback and Calendar. Analytics fires
	 * only when the chosen day differs from the starting one. Any exception is logged and no
	 * picker is shown.
	 */
	private void showDatePicker(final BirthDate date) {
		try {
			DatePickerDialog plan = new DatePickerDialog(DialogHelper.applyDialogTheme(getActivity()),
                    R.style.DialogPicker, new DatePickerDialog.OnDateSetListener() {
				@Override
				public void onDateSet(DatePicker view, int year, int month, int day) {
					BirthDate planDate = new BirthDate(year, month, day);
					birthDateField.setValue(planDate);
					birthDateField.setValueText(planDate.getDisplayText());

					if (date.getYear() != planDate.getYear() || date.getMonth() != planDate.getMonth()
							|| date.getDay() != planDate.getDay()) {
						Map<String, String> params = new HashMap<String, String>();
						params.put("Action", "Date Changed");
						Analytics.logEventWithParams("Action Edit Profile", params);
					}
				}
			}, date.getYear(), date.getMonth(), date.getDay());

			plan.setCanceledOnTouchOutside(false);
			// Wrapping the picker in the shared holder blocks the other dialogs while it is open.
			dialog = new DialogHolder(plan);
			dialog.show();

			Calendar yearsAgo = Calendar.getInstance();
			yearsAgo.add(Calendar.YEAR, -6);
			// The latest selectable date is today minus 6 years. The earliest is today minus 90
			// years, less one second.
			plan.getDatePicker().setMaxDate(yearsAgo.getTimeInMillis());

			yearsAgo = Calendar.getInstance();
			yearsAgo.add(Calendar.YEAR, -90);
			plan.getDatePicker().setMinDate(yearsAgo.getTimeInMillis() - 1000L);

			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					FragmentSettingsEditProfileNew.this.dialog = null;
				}
			});
		} catch (Exception ex) {
			AppLogger.logThrowable(ex);
		}
	}

	/**
	 * Created once and reused by every location dialog. A click stores the row's CountryInfo and a
	 * fresh row view in the field chosen by locationType, then closes the dialog.
	 */
	private SectionalListView getCountriesListView() {
		if (countriesListView == null) {
			countriesListView = new SectionalListView(getActivity());
			countriesListView.setDivider(ProgramAccess.getDrawable(R.drawable.divider3));
			countriesListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
			countriesListView.setOnItemClickListener(new SectionalListView.SectionItemClickListener() {
				@Override
				public void onItemClicked(Adapter adapter, View view, int position, long id) {
					AdapterCountries adapterCountries = (AdapterCountries) adapter;
					if (locationType == LocationType.CURRENT_LOCATION) {
						Map<String, String> params = new HashMap<String, String>();
						params.put("Action", "Location Changed");
						Analytics.logEventWithParams("Action Edit Profile", params);
						currentLocationField.setValue(adapterCountries.getItemAt(position).getSource());
						currentLocationField.setValueView(adapterCountries.getView(position, null, null));
					} else if (locationType == LocationType.NATIONALITY){
						Map<String, String> params = new HashMap<String, String>();
						params.put("Action", "Nationality Changed");
						Analytics.logEventWithParams("Action Edit Profile", params);
						nationalityField.setValue(adapterCountries.getItemAt(position).getSource());
						nationalityField.setValueView(adapterCountries.getView(position, null, null));
					}
					if (dialog != null)
						dialog.dismiss();
				}
			});
		}
		return countriesListView;
	}

	/**
	 * The selector starts on the current gender. OK copies the choice to genderField, and Cancel
	 * just closes. The saved value is only taken by collectProfileChanges.
	 */
	private void showGenderDialog() {
		if (dialog != null)
			return;
		Activity activity = ProgramAccess.getApp().getCurrentActivity();
		if (activity == null)
			return;

		onHide();
		dialogView = new DialogView(activity);
		final GenderSelector genderSelector = new GenderSelector(activity);
		genderSelector.setGender(genderField.getGender());
		dialogView.setContent(genderSelector.getRoot());
		dialogView.addButton(1, getActivity().getString(R.string.cancel), null);
		dialogView.addButton(2, getActivity().getString(R.string.ok), new View.OnClickListener() {
    		@Override
    		public void onClick(View v) {
    			genderField.setGender(genderSelector.getGender());
    		}

    	});
		dialogView.setTitle(ProgramAccess.getString(R.string.please_select_your_gender));

		dialog = DialogHelper.showDialogView(activity, dialogView);
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					dialogView.release();
					dialogView = null;
					FragmentSettingsEditProfileNew.this.dialog = null;
				}
		});
	}
	
	/**
	 * The country list view is shared, so it is detached from its previous parent before going
	 * into the new container. The adapter is attached only on the first show, and later opens
	 * reuse it and only scroll to selectedPos. A negative position means no match, and then
	 * nothing is selected.
	 */
	private void showLocationDialog() {
		if (dialog != null)
			return;

		Activity activity = ProgramAccess.getApp().getCurrentActivity();
		if (activity == null)
			return;

		onHide();
		dialogView = new DialogView(activity);
		final AdapterCountries adapterCountries = new AdapterCountries(getActivity(), getProfileSession().getDataRepository(), R.layout.control_icontext);
		final SectionalListView listView = getCountriesListView();
		final int selectedPos = adapterCountries.selectCountry(getSelectedLocationCode());
		ViewUtils.detachFromParent(listView);
		ContainerShownWaiter view = new ContainerShownWaiter(activity) {
			@Override
			protected void onShown() {
				if (listView.getAdapter() == null)
					listView.setAdapter(adapterCountries);
				if (selectedPos >= 0)
					listView.setSelection(selectedPos);
			}
		};
		// When the list already has data, the loading state is hidden at once instead of waiting
		// for onShown.
		if (listView.getAdapter() != null)
			view.hideLoading();
		view.setView(listView);
		view.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		dialogView.setContent(view);
		dialogView.addButton(1, getActivity().getString(R.string.cancel), null);
		dialogView.setTitle(getLocationDialogTitle());

		dialog = DialogHelper.showDialogView(activity, dialogView);
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					dialogView.release();
					dialogView = null;
					FragmentSettingsEditProfileNew.this.dialog = null;
				}
		});
	}

	/**
	 * Returns the short name of the country stored in the field for the current locationType, or
	 * "" when the field holds no CountryInfo, for example when it shows "unknown".
	 */
	private String getSelectedLocationCode() {
		switch (locationType) {
			case NATIONALITY:
				if (nationalityField.getValue() instanceof CountryInfo)
					return ((CountryInfo) nationalityField.getValue()).getShortName();
				break;
			case CURRENT_LOCATION:
				if (currentLocationField.getValue() instanceof CountryInfo)
					return ((CountryInfo) currentLocationField.getValue()).getShortName();
				break;
		}
		return "";
	}

	/**
	 * A null or empty url means adding a photo, so the 5-photo limit is checked first. When the
	 * guidelines dialog's tryShow returns true, the picker opens at once. Otherwise
	 * setReplaceAvatar runs from its dismiss callback.
	 */
	private void changeAvatar(final String url) {
		if (canAddAvatar()) {
			if (TextUtils.isEmpty(url)) {
				if (checkMaxPhotos())
					return;
			}
			boolean success = CommunityGuidelinesDialog.tryShow(getProfileSession(), 1,
                    null, ProgramAccess.getApp().getCurrentActivity(), new CommunityGuidelinesDialog.DismissCallback() {
                @Override
                public void onDismissed() {
                    setReplaceAvatar(url);
                }
            });
			if (success)
				setReplaceAvatar(url);
		}
	}

	/**
	 * Remembers which avatar to replace for uploadAvatars, then opens the picker. It is skipped
	 * while another dialog is open.
	 */
	private void setReplaceAvatar(final String url) {
		if (dialog != null)
			return;

		replaceAvatar = url;
		onHide();
		showImagePicker();
	}

	/**
	 * Bit 128 blocks adding photos. Bit 8192 requires a check: hasNonZeroFlags when
	 * FeatureFlags.hasFlag64 is on, meetsScoreThreshold otherwise. Without a profile state, adding
	 * is allowed. On success changeAvatar(null) runs, which repeats canAddAvatar's own checks.
	 */
	private void checkAddPhotos() {
		boolean ok = true;
		String message = null;

		ProfileInfo profile = getProfileState();
		if (profile != null) {
			FlagSet flags = profile.getFlags();
			if (flags.hasFlag(128)) {
				ok = false;
				message = ProgramAccess.getString(R.string.action_restricted_add_photos);
			} else if (flags.hasFlag(8192)) {
				if (FeatureFlags.hasFlag64()) {
					ok = ProfileHelper.hasNonZeroFlags(profile);
					if (!ok)
						message = ProgramAccess.getString(R.string.action_restricted_add_photos_not_verified);
				} else {
					ok = ProfileHelper.meetsScoreThreshold(profile);
					if (!ok)
						message = ProgramAccess.getString(R.string.action_restricted_add_photos_ts_not_verified);
				}
			}
		}

		if (ok)
			changeAvatar(null);
		else {
			Activity activity = ProgramAccess.getApp().getCurrentActivity();
			if (activity != null) {
				restrictedDialog = DialogHelper.showAlert(activity, ProgramAccess.getString(R.string.action_restricted), message,
						ProgramAccess.getString(R.string.ok), null, null, null, null, null);
				restrictedDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						restrictedDialog = null;
					}
				});
			}
		}
	}

	/**
	 * Like checkAddPhotos but with bits 2048 (locked) and 4096 (needs the same verification
	 * checks). A refusal shows an alert and also returns false.
	 */
	private boolean canAddAvatar() {
		if (restrictedDialog != null)
			return false;

		boolean ok = true;
		String message = "";
		ProfileInfo profile = getProfileState();
		if (profile != null) {
			FlagSet flags = profile.getFlags();
			if (flags.hasFlag(2048)) {
				ok = false;
				message = ProgramAccess.getString(R.string.add_edit_avatar_locked);
			} else if (flags.hasFlag(4096)) {
				if (FeatureFlags.hasFlag64()) {
					ok = ProfileHelper.hasNonZeroFlags(profile);
					if (!ok)
						message = ProgramAccess.getString(R.string.verify_before_add_edit_avatar);
				} else {
					ok = ProfileHelper.meetsScoreThreshold(profile);
					if (!ok)
						message = ProgramAccess.getString(R.string.verify_ts_before_add_edit_avatar);
				}
			}
		}

		if (!ok) {
			FragmentActivity activity = getActivity();
			if (activity != null) {
				restrictedDialog = DialogHelper.showAlert(activity, ProgramAccess.getString(R.string.action_restricted), message,
						ProgramAccess.getString(R.string.ok), null, null, null, null, null);
				restrictedDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						restrictedDialog = null;
					}
				});
			}
		}

		return ok;
	}

	/**
	 * Returns true, and shows a toast, when no slots are left; for example, 5 avatars give 5 - 5 =
	 * 0.
	 */
	private boolean checkMaxPhotos() {
		if (remainingPhotoSlots() <= 0) {
			Toast.makeText(ProgramAccess.getContext(),
					String.format(ProgramAccess.getString(R.string.max_is_up_to_count), String.valueOf(5)), Toast.LENGTH_SHORT)
					.show();
			return true;
		}
		return false;
	}

	/**
	 * The fixed limit is 5 avatars. The result drops below zero if the adapter holds more.
	 */
	private int remainingPhotoSlots() {
        return 5 - getProfileImagesAdapter().getAvatarCount();
	}

	/**
	 * Shows the wallpaper chooser, which bindProfile wires to the photo's edit button. Choosing an
	 * item both updates the photo and closes this dialog.
	 */
	private void showWallpaperDialog() {
		if (dialog != null)
			return;

		Activity activity = ProgramAccess.getApp().getCurrentActivity();
		if (activity == null)
			return;

		onHide();

		dialogView = new DialogView(activity);
		dialogView.setContent(getWallpaperPicker().getView());
		dialogView.addButton(1, getActivity().getString(R.string.cancel), null);
		dialogView.setTitle(ProgramAccess.getString(R.string.choose_wallpaper));

		dialog = DialogHelper.showDialogView(activity, dialogView);
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				dialogView.release();
				dialogView = null;
				FragmentSettingsEditProfileNew.this.dialog = null;
			}
		});
	}

	/**
	 * Falls back to "" when no location type has been set.
	 */
	private String getLocationDialogTitle() {
		if (locationType == LocationType.CURRENT_LOCATION)
			return getActivity().getString(R.string.choose_current_location);
		else if (locationType == LocationType.NATIONALITY)
			return getActivity().getString(R.string.choose_nationality);
		return "";
	}

	/**
	 * Returned paths are read from the PickerRequest in the "Tag" extra, and files that no longer
	 * exist are dropped. Loading stays on only when an upload starts, since uploadAvatars turns it
	 * off on completion. A parse failure is logged and loading is cleared.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == REQUEST_MANAGER) {
			setLoading7(true);
			boolean uploading = false;
			if (resultCode == Activity.RESULT_OK) {
				try {
					PickerRequest request = PickerRequest.fromJson(data.getStringExtra("Tag"));
					List<String> images = request.getImages();
					if (images.size() > 0) {
						List<File> list = new ArrayList<>();
						for (String path : images) {
							File file = new File(path);
							if (file.exists())
								list.add(file);
						}
						if (!list.isEmpty()) {
							uploadAvatars(list);
							uploading = true;
						}
					}
				} catch (Exception ex) {
					AppLogger.logThrowable(ex);
				}
			}
			if (!uploading)
				setLoading7(false);
		}
	}

	private void setLoading7(boolean loading) {
		setLoading(loading);
	}

	/**
	 * ProfileEditListener targets receive the change code. Tab callbacks are sent back instead,
	 * and any other or missing target is ignored.
	 */
	private void notifyListener(int changes) {
		HPFragment.FragmentCallbacks target = (HPFragment.FragmentCallbacks) this.getCallbackTarget();
		if (target == null)
			return;

		if (target instanceof ProfileEditListener) {
			//Notify profile cahnged
			((ProfileEditListener) this.getCallbackTarget()).onProfileChanged(changes);
		} else if(target instanceof FragmentCallbacksTab) {
			((FragmentCallbacksTab) target).goBack(this);
		}
	}

	/**
	 * Builds the new avatar list: the existing avatars minus the replaced URL, then each uploaded
	 * URL in order. Uploads with an empty URL go to the retry list. The first good upload becomes
	 * the selected avatar. For example, [a, b, c] replacing b with upload u gives [a, c, u] with u
	 * selected.
	 */
	private void uploadAvatars(final List<File> files) {
		setLoading7(true);

		SessionManager.processFiles(files, new FileListCallback() {
			@Override
			public void onFilesReady(List<Pair<File, String>> results) {
				setLoading7(false);

				List<File> errors = new ArrayList<>();
				List<ImageInfo> list = getProfileImagesAdapter().getAvatars();
				List<ImageInfo> newAvatars = new ArrayList<>();

				String replacedUrl = replaceAvatar;

				if (!TextUtils.isEmpty(replacedUrl)) {
					for (ImageInfo info : list)
						if (!info.getUrl().equals(replacedUrl))
							newAvatars.add(info);
				} else
					newAvatars.addAll(list);

				String newAvatar = null;
				for (Pair<File, String> uploaded : results) {
					File file = uploaded.first;
					String url = uploaded.second;
					if (TextUtils.isEmpty(url)) {
						errors.add(uploaded.first);
						continue;
					}
					ImageInfo imageInfo;
					try {
						// Image bounds are stored with the avatar. If reading them fails, width
						// and height are 0.
						Rect rect = BitmapUtils.getBounds(file);
						imageInfo = new ImageInfo(url, rect.width(), rect.height(), 0);
					} catch (Exception ex) {
						imageInfo = new ImageInfo(url, 0, 0, 0);
					}
					if (TextUtils.isEmpty(newAvatar))
						newAvatar = imageInfo.getUrl();
					newAvatars.add(imageInfo);
				}

				// replaceAvatar is cleared only when the resulting list is non-empty and, when
				// replacing, an upload succeeded.
				if (!newAvatars.isEmpty() && (TextUtils.isEmpty(replacedUrl) || !TextUtils.isEmpty(newAvatar))) {
					replaceAvatar = null;
					AdapterProfileImages adapter = getProfileImagesAdapter();
					adapter.setAvatars(newAvatars);
					if (!TextUtils.isEmpty(newAvatar))
						adapter.setSelectedAvatar(newAvatar);
					// The custom wallpaper list is refreshed only if it was already built, so
					// getWallpapersCustomAdapter does not create it here.
					if (wallpapersCustomAdapter != null)
						getWallpapersCustomAdapter().setWallpapers(getProfileImagesAdapter().getAvatars());
				}

				if (!errors.isEmpty())
					showUploadError(errors);
			}
		}, getProfileSession());
	}

	/**
	 * Retry uploads only the failed files again. replaceAvatar still holds whatever value it has
	 * at that time.
	 */
	private void showUploadError(final List<File> files) {
		Activity activity = ProgramAccess.getApp().getCurrentActivity();
		if (activity == null)
			return;

		DialogHelper.showAlert(activity, null, ProgramAccess.getString(R.string.cant_upload_avatar),
				ProgramAccess.getString(R.string.retry), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						uploadAvatars(files);
					}
				}, null, null, ProgramAccess.getString(R.string.ok), null);
	}

	/**
	 * Allows one file when replacing, otherwise the free slots, and does nothing at 0. Menu item 0
	 * (camera) sends source 2 and item 1 (gallery) sends source 1. The result comes back through
	 * onActivityResult.
	 */
	private void showImagePicker() {
		final Activity activity = ProgramAccess.getApp().getCurrentActivity();
		if (activity == null || imagePicker != null)
			return;

		int avatarSlots = remainingPhotoSlots();
		if (!TextUtils.isEmpty(replaceAvatar))
			avatarSlots = 1;

		if (avatarSlots <= 0)
			return;

		final int maxCount = avatarSlots;

		imagePicker = new BottomSheetMenu(new BottomSheetMenu.Listener() {
			@Override
			public void onItemClick(int id) {
				Intent intent = new Intent(activity, ActivityImageManager.class);
				if (id == 0)
					intent.putExtra("source", 2);
				else if (id == 1)
					intent.putExtra("source", 1);
				intent.putExtra("maxCount", maxCount);
				intent.putExtra("generateNameType", 2);
				startActivityForResult(intent, REQUEST_MANAGER);
			}

			@Override
			public void onDismissed() {
				imagePicker = null;
			}
		});

		imagePicker.addItem(0, Integer.valueOf(R.drawable.ic_chat_camera), ProgramAccess.getString(R.string.camera));
		imagePicker.addItem(1, Integer.valueOf(R.drawable.ic_chat_gallery), ProgramAccess.getString(R.string.gallery));

		try {
			imagePicker.show(activity);
		} catch (Exception e) {
			// If showing the sheet fails, the field is reset so a later call can try again.
			imagePicker = null;
			AppLogger.logThrowable(e);
		}
	}

	/**
	 * Writes each differing field into the given update and returns that same object. The photo
	 * tag maps to a URL, a system picture id with an empty URL, or a plain URL. A picture id of -1
	 * is never written. Errors while reading the tag are logged and the other fields are still
	 * collected.
	 */
	private ProfileUpdate collectProfileChanges(ProfileUpdate update) {
		try {
			int pictureId = -1;
			String pictureLink = null;
			Object object = profilePhoto.getTag();
			if (object instanceof ImageInfo)
				pictureLink = ((ImageInfo) object).getUrl();
			else if (object instanceof Integer) {
				pictureId = (Integer) object;
				pictureLink = "";
			} else if (object instanceof String)
				pictureLink = (String) object;

			if (update.getPictureId() != pictureId && pictureId != -1)
				update.setPictureId(pictureId);
			if (pictureLink != null && !pictureLink.equals(update.getAvatarUrl()))
				update.setAvatarUrl(pictureLink);
		} catch (Exception e) {
			AppLogger.logThrowable(e);
		}

		// Empty names and names containing the app name are left out, matching the username
		// validator.
		String username = usernameField.getInputText();
		if (StringUtils.isEmpty(username))
			;
		else if (WordFilter.containsAppName(username))
			;
		else if (!username.equals(update.getFirstName()))
			update.setName(username);

		if (!aboutField.getInputText().equals(update.getAbout()))
			update.setAbout(aboutField.getInputText());

		// The picked date is set on a Calendar, formatted, then compared with the stored date by
		// day, so time-of-day never counts as a change. A parse failure is logged and the birthday
		// is not set.
		if (birthDateField.getValue() != null) {
			BirthDate bd = (BirthDate)birthDateField.getValue();
			Calendar calendar = Calendar.getInstance();
			calendar.set(bd.getYear(), bd.getMonth(), bd.getDay());
			String newBirthDate = DateUtils2.formatStamp(calendar.getTime());
			try {
				Date newDate = DateUtils2.parseStamp(newBirthDate);
				Date oldDate = DateUtils2.parseStamp(update.getBirthDate());
				if (!DateUtils2.isSameDay(newDate, oldDate))
					update.setBirthday(newBirthDate);
			} catch (ParseException e) {
				AppLogger.logErrorOf(e);
			}
		}

		if (nationalityField.getValue() != null) {
			String shortName = ((CountryInfo) nationalityField.getValue()).getShortName();
			if (!update.getNationality().equals(shortName))
				update.setNationality(shortName);
		}

		if (currentLocationField.getValue() != null) {
			String shortName = ((CountryInfo) currentLocationField.getValue()).getShortName();
			if (!update.getLocation().equals(shortName))
				update.setLocation(shortName);
		}

		if (!update.getSchool().equals(schoolField.getInputText()))
			update.setSchool(schoolField.getInputText());

		if (!update.getOccupation().equals(occupationField.getInputText()))
			update.setOccupation(occupationField.getInputText());

		if (!update.getLangsNative().equals(nativeLanguagesAdapter.getLanguages()))
			update.setLangNative(nativeLanguagesAdapter.getLanguages());

		if (!update.getLangsLearn().equals(learningLanguagesAdapter.getLanguages()))
			update.setLangLearn(learningLanguagesAdapter.getLanguages());

		// Interests are compared only once the repository is loaded, since applyInterests fills
		// the adapter only then.
		ProfileSession profile = getProfileSession();
		if (profile != null && profile.getDataRepository().isLoaded()) {
			List<String> interests = new ArrayList<>();
			for (LanguageTranslation item : interestsAdapter.getInterests())
				interests.add(item.getCode());
			if (!update.getTags().equals(interests))
				update.setInterestsArray(interests);
		}

		// The selected avatar from the images adapter is compared last, against getAvatar, after
		// any URL taken from the photo tag above.
		if (!update.getAvatar().equals(getProfileImagesAdapter().getSelectedAvatar()))
			update.setAvatarUrl(getProfileImagesAdapter().getSelectedAvatar());
		if (!update.getAvatars().equals(getProfileImagesAdapter().getAvatars()))
			update.setAvatars(getProfileImagesAdapter().getAvatars());

		if (update.getGender() != genderField.getGender().getValue())
			update.setGender(genderField.getGender().getValue());

		return update;
	}

	/**
	 * Fills every field from profileUpdate. The session argument supplies only the data
	 * repository. Returns early when the views are not built yet. With no avatar URL, the photo
	 * shows the system wallpaper for the picture id with an Integer tag. Otherwise it gets a
	 * String tag and loads the URL.
	 */
	private void bindProfile(ProfileSession profile) {
		if (profilePhoto == null || profile == null)
			return;

		// The edit-background listener is set on every bind, replacing the previous one.
		profilePhoto.setEditListener(new ProfileBackgroundHolder.EditBackgroundListener() {
			@Override
			public void onEditBackground() {
				showWallpaperDialog();
			}
		});

		// Name
		usernameField.setInputText(profileUpdate.getFirstName());

		// Gender
		genderField.setGender(ChatEnums.Gender.fromValue(profileUpdate.getGender()));
		genderField.setValueText(String.valueOf(profileUpdate.getId()));

		// About
		aboutField.setInputText(profileUpdate.getAbout());

		// Picture
		if (StringUtils.isEmpty(profileUpdate.getAvatarUrl())) {
			profilePhoto.setTag(Integer.valueOf(profileUpdate.getPictureId()));
			profilePhoto.setBackgroundResource(ProfileBackgrounds.instance.getBackgroundResource(profileUpdate.getPictureId()));
		} else {
			profilePhoto.setTag(profileUpdate.getAvatarUrl());
			profilePhoto.loadBackground(profileUpdate.getAvatarUrl());
		}


		// Birth date
		try {
			// An empty stamp, or one that fails to parse, clears the date value and its text.
			String stampBirthDay = profileUpdate.getBirthDate();
			if (TextUtils.isEmpty(stampBirthDay)){
				birthDateField.setValue(null);
				birthDateField.setValueText("");
			} else {
				Date date = DateUtils2.parseStamp(stampBirthDay);
				Calendar calendar = Calendar.getInstance();
				calendar.setTime(date);
				BirthDate bd = new BirthDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
				birthDateField.setValue(bd);
				birthDateField.setValueText(bd.getDisplayText());
			}
		}catch (ParseException e) {
			birthDateField.setValue(null);
			birthDateField.setValueText("");
			e.printStackTrace();
		}

		// Nationality
		String nationaltyCode = profileUpdate.getNationality();
		// The nationality value is set only when a country view exists for the code. Otherwise
		// "unknown" is shown and the stored value is not touched.
		if (!StringUtils.isEmpty(nationaltyCode)) {
			View flag = getCountriesAdapter().getCountryView(nationaltyCode);
			if (flag != null) {
				nationalityField.setValueView(flag);
				nationalityField.setValue(profile.getDataRepository().getCountry(nationaltyCode));
			} else
				nationalityField.setValueText(ProgramAccess.getString(R.string.unknown));
		} else
			nationalityField.setValueText(ProgramAccess.getString(R.string.unknown));

		// Current locations
		String locationCode = profileUpdate.getLocation();
		if (!StringUtils.isEmpty(locationCode)) {
			View flag = getCountriesAdapter().getCountryView(locationCode);
			if (flag != null) {
				currentLocationField.setValue(profile.getDataRepository().getCountry(locationCode));
				currentLocationField.setValueView(flag);
			} else
				currentLocationField.setValueText(ProgramAccess.getString(R.string.unknown));
		} else
			currentLocationField.setValueText(ProgramAccess.getString(R.string.unknown));

		// School
		schoolField.setInputText(profileUpdate.getSchool());

		// Occupation
		occupationField.setInputText(profileUpdate.getOccupation());

		// Interests may fill in later, once the repository finishes loading.
		loadInterests(profile);

		// Native languages
		nativeLanguagesAdapter.setLanguages(LanguageHelper.removeDuplicates(profileUpdate.getLangsNative()));
		// Learning languages
		learningLanguagesAdapter.setLanguages(LanguageHelper.removeDuplicates(profileUpdate.getLangsLearn()));

		// Avatars
		getProfileImagesAdapter().setSelectedAvatar(profileUpdate.getAvatar());
		// Passing a copy keeps the update's own avatar list apart from the list handed to the
		// adapter, which collectProfileChanges later compares against.
		getProfileImagesAdapter().setAvatars(new ArrayList<>(profileUpdate.getAvatars()));

		// Purpose
		showPurposeFlags(profileUpdate.getPurpose());
	}

	/**
	 * When the repository is loaded, interests are applied and the loading state is cleared.
	 * Otherwise loading is shown and a listener retries this method on success. On failure the
	 * field stays in loading.
	 */
	private void loadInterests(final ProfileSession profile){
		if (interestsField == null)
			return;

		DataRepository dr = profile.getDataRepository();
		if (dr.isLoaded()) {
			applyInterests(dr);
			interestsField.setLoading(false);
		} else {
			interestsField.setLoading(true);
			dr.addListener(new ResultGate(4) {
                @Override
                public void onComplete(boolean result) {
                    if (result)
                        loadInterests(profile);
                }
            });
		}
	}

	/**
	 * Turns stored tag codes into translations. Codes the repository cannot resolve are skipped
	 * without using up the ASC_INTERESTS_COUNT budget, so [x, unknown, y] gives [x, y], and no
	 * more than 20 are kept.
	 */
	private void applyInterests(DataRepository dr) {
		if (!dr.isLoaded())
			return;

		List<LanguageTranslation> interests = new ArrayList<>();
		int count = 0;
		for (String id : profileUpdate.getTags()) {
			// only interests that were found count towards the limit
			int next = count + 1;
			if (next > ASC_INTERESTS_COUNT)
				break;
			LanguageTranslation translation = dr.getInterest(id);
			if (translation != null) {
				interests.add(translation);
				count = next;
			}
		}

		interestsAdapter.setInterests(interests);
	}
}
