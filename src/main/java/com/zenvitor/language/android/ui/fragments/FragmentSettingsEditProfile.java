/*
 * Runs an edit-profile screen: a ProfileUpdate handed in through onItemChanged is copied into a
 * ProfileDraft, populateFields copies the draft into the on-screen holders, and saveDraftFields
 * copies the holders back into the draft on pause, before leaving and before saving. Single fields
 * are edited in dialogs that share dialogHolder and dialogView, so only one of them is open at a
 * time. Avatars go from restriction checks and a guidelines dialog to a camera or gallery menu, an
 * image activity, an upload through SessionManager.processFiles and a merge into the
 * profile-images adapter. Results go to the stored listener as event 0 on cancel, 1 with a boolean
 * loading flag and 2 with the updated profile on save.
 */
package com.zenvitor.language.android.ui.fragments;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Adapter;
import android.widget.DatePicker;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvitor.android.common.help_classes.BitmapUtils;
import com.zenvitor.android.common.help_classes.EventListener;
import com.zenvitor.android.common.help_classes.StringUtils;
import com.zenvitor.android.common.help_classes.ViewUtils;
import com.zenvitor.android.common.help_classes.WordFilter;
import com.zenvitor.android.common.help_classes.BirthDate;
import com.zenvitor.android.common.ui.dialogs.DialogHelper;
import com.zenvitor.android.common.ui.dialogs.DialogHolder;
import com.zenvitor.android.common.ui.dialogs.DialogView;
import com.zenvitor.android.common.ui.events.ItemListener;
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
import com.zenvitor.language.android.controllers.GenderSelector;
import com.zenvitor.language.android.controllers.LanguagePicker;
import com.zenvitor.language.android.controllers.MultiSelectController;
import com.zenvitor.language.android.controllers.NativeLanguagePicker;
import com.zenvitor.language.android.controllers.FilterPanel;
import com.zenvitor.language.android.controllers.GenderHolder;
import com.zenvitor.language.android.controllers.TextInputHolder;
import com.zenvitor.language.android.controllers.ProfileBackgroundHolder;
import com.zenvitor.language.android.controllers.ValueItemHolder;
import com.zenvitor.language.android.controllers.ReorderableListController;
import com.zenvitor.language.android.controllers.SimpleListController;
import com.zenvitor.language.android.controllers.TextHeaderController;
import com.zenvitor.language.android.controllers.WallpaperChooser;
import com.zenvitor.language.android.entities.profile.FlagSet;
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
import com.zenvitor.language.android.help_classes.ProfileDraft;
import com.zenvitor.language.android.help_classes.ProgramAccess;
import com.zenvitor.language.android.help_classes.PurposeHelper;
import com.zenvitor.language.android.help_classes.cache.DataRepository;
import com.zenvitor.language.android.help_classes.cache.ResultGate;
import com.zenvitor.language.android.help_classes.json.PickerRequest;
import com.zenvitor.language.android.chatitem.FileHolder;
import com.zenvitor.language.android.chatitem.LetterSectionItem;
import com.zenvitor.language.android.servers.central.FileListCallback;
import com.zenvitor.language.android.servers.web.catalog.CountryInfo;
import com.zenvitor.language.android.servers.web.catalog.LanguageTranslation;
import com.zenvitor.language.android.ui.activities.ActivityImageManager;
import com.zenvitor.language.android.ui.activities.ActivityImagePreviewer;
import com.zenvitor.language.android.ui.activities.ActivityNavigationSettings;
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

import org.json.JSONException;

/**
 * Clicks from the header buttons and value rows all arrive in onClick; the EventListener and
 * ItemListener methods supply the outgoing listener, the incoming profile data and the key
 * handling that the hosting screen calls.
 */
@Deprecated
public class FragmentSettingsEditProfile extends HPFragment implements View.OnClickListener, EventListener, ItemListener {
	private LayoutInflater inflater;
	/**
	 * Receives event 0 when editing is cancelled, 1 with a Boolean when the loading state changes
	 * and 2 with the updated ProfileUpdate after saving; each send is skipped while it is null.
	 */
	private EventListener listener;
	/**
	 * The currently open field dialog: the show methods for dialogs return early while it is set,
	 * and each dialog's dismiss listener resets it to null, which keeps dialogs from stacking.
	 */
	private DialogHolder dialogHolder;
	/**
	 * Content of the open dialog; dismiss listeners release it and reset it to null together with
	 * dialogHolder.
	 */
	private DialogView dialogView;
	/**
	 * Alert explaining why avatars can't be added or edited; while it is set, canEditAvatar
	 * returns false without showing a second alert.
	 */
	private DialogHolder restrictionDialog;
	/**
	 * Non-null only while the camera/gallery sheet is shown, so showImagePicker can't open a
	 * second sheet over it.
	 */
	private BottomSheetMenu avatarMenu;
	/**
	 * True from the start of uploadAvatars until its files-ready callback, so a repository load
	 * finishing in between does not turn the loading state off.
	 */
	private boolean avatarUploading;
	/**
	 * URL of the avatar being replaced, or empty when a new one is added; it limits the picker to
	 * one image, survives recreation through the instance state and is cleared only once an upload
	 * has been applied.
	 */
	private String replaceAvatar;
	private View backButton;
	private View saveButton;
	private TextView headerView;
	/**
	 * Working copy of the profile; null means no edit is in progress, and most handlers then
	 * return without effect. It is set to null after saving or cancelling.
	 */
	private ProfileDraft draft = null;

	/**
	 * Its tag holds the wallpaper: an Integer system wallpaper id, a String path set from the
	 * draft, or an ImageInfo after a custom pick; saveDraftFields and the wallpaper adapters read
	 * it back.
	 */
	private ProfileBackgroundHolder photoHolder;
	private TextInputHolder usernameHolder;
	private GenderHolder genderHolder;
	private TextInputHolder aboutHolder;
	/**
	 * Its value is a BirthDate, or null when the draft has no parseable date.
	 */
	private ValueItemHolder birthDateHolder;
	/**
	 * Its value is a CountryInfo once a country is known; saveDraftFields casts it to read the
	 * short name.
	 */
	private ValueItemHolder nationalityHolder;

	private TextHeaderController languagesHeader;
	private SimpleListController speakLanguagesList;
	private SimpleListController learningList;
	private ValueItemHolder locationHolder;
	/**
	 * Its value is the purpose bitmask as an Integer, written by applyPurposeFlags and read back
	 * when the purpose dialog opens.
	 */
	private ValueItemHolder purposeHolder;
	
	private TextHeaderController otherInfoHeader;
	
	private TextInputHolder schoolHolder;
	private ReorderableListController interestsList;
	private AdapterInterests interestsAdapter;
	private AdapterInterestMultiSelect interestSelectAdapter;
	private TextInputHolder occupationHolder;

	/**
	 * The adapters, country list and wallpaper chooser below are built lazily by their getters and
	 * then reused for the life of the fragment.
	 */
	private AdapterProfileImages profileImagesAdapter;
	private AdapterCountries countryAdapter;
	private SectionalListView countryList;
	private AdapterNativeLanguages nativeAdapter;
	private AdapterLearningLanguages learningAdapter;
	private AdapterWallpapersSystem systemWallpapers;
	private AdapterWallpapersCustom customWallpapers;
	private WallpaperChooser wallpaperChooser;
	/**
	 * Tells the shared country list and dialog which holder a picked country goes to; onClick sets
	 * it before showCountryDialog runs.
	 */
	private LocationTarget locationTarget;
	
	private enum LocationTarget {NATIONALITY, CURRENT_LOCATION};
	
	/**
	 * The hardware back key is routed through the back button, so it gets the same unsaved-changes
	 * prompt; returning true consumes the key.
	 */
	@Override
	public boolean onKey(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			backButton.performClick();
			return true;
		}
		return false;
	}
	
	/**
	 * Hides the soft keyboard; the dialog methods call it first so the keyboard does not stay over
	 * a dialog, and onPause calls it as well.
	 */
	@Override
	public void onHide(){
		InputMethodManager imm = (InputMethodManager)ProgramAccess.getProgramController().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(backButton.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	}

	@Override
	public void onItemSelected(EventListener listener) {
		this.listener = listener;
	}
	
	/**
	 * Opens the camera/gallery sheet for adding or replacing avatars, limited by the free avatar
	 * slots or to one image when replacing.
	 */
	private void showImagePicker() {
		final Activity activity = ProgramAccess.getProgramController().getCurrentActivity();
		if (activity == null || avatarMenu != null)
			return;

		// Example: with a maximum of 5 and 3 avatars this is 2, so the image manager is asked for
		// at most 2 images.
		int remaining = getRemainingAvatarSlots();

		// When replacing an avatar, only one image may be picked
		if (!TextUtils.isEmpty(replaceAvatar)) {
			remaining = 1;
		}

		// A full profile that isn't replacing anything gets no menu at all.
		if (remaining <= 0)
			return;

		// Captured as a final copy so the anonymous listener can pass it to the activity.
		final int maxCount = remaining;
		avatarMenu = new BottomSheetMenu(new BottomSheetMenu.Listener() {
			@Override
			public void onItemClick(int i_menuID) {
				// Both items open the same image activity under request code 1001 and differ only
				// in the "source" extra; the overlay shown here is hidden again in
				// onActivityResult.
				if (i_menuID == 0){
					setOverlayShown(true);
					Intent intent = new Intent(activity, ActivityImageManager.class);
					intent.putExtra("maxCount", maxCount);
					intent.putExtra("source", 2);
					intent.putExtra("generateNameType", 2);
					FragmentSettingsEditProfile.this.startActivityForResult(intent, 1001);
				} else if (i_menuID == 1) {
					setOverlayShown(true);
					Intent intent = new Intent(activity, ActivityImageManager.class);
					intent.putExtra("maxCount", maxCount);
					intent.putExtra("source", 1);
					intent.putExtra("generateNameType", 2);
					FragmentSettingsEditProfile.this.startActivityForResult(intent, 1001);
				}
			}

			// Clearing the field lets the sheet be opened again after it closes.
			@Override
			public void onDismissed() {
				avatarMenu = null;
			}
		});
		avatarMenu.addItem(0, R.drawable.ic_chat_camera, ProgramAccess.getString(R.string.camera));
		avatarMenu.addItem(1, R.drawable.ic_chat_gallery, ProgramAccess.getString(R.string.gallery));
		// If the sheet can't be shown, the field is reset so a later tap can try again instead of
		// being blocked forever.
		try {
			avatarMenu.show(activity);
		} catch (Exception ex) {
			avatarMenu = null;
			AppLogger.logThrowable(ex);
		}
	}

	/**
	 * Built on first use from the current avatar list; a String tag on the photo holder marks the
	 * matching path as selected.
	 */
	public AdapterWallpapersCustom getCustomWallpapers() {
		if (customWallpapers == null) {
			customWallpapers = new AdapterWallpapersCustom(backButton.getContext(), getProfileSession());
			customWallpapers.setWallpapers(getProfileImages().getAvatars());
			if (photoHolder.getTag() instanceof String) {
				customWallpapers.setSelectedPath(((String)photoHolder.getTag()));
            }
		}

		return customWallpapers;
	}

	/**
	 * Built on first use; a tag that is set but not a String is read as the selected system
	 * wallpaper id.
	 */
	public AdapterWallpapersSystem getSystemWallpapers() {
		if (systemWallpapers == null) {
			systemWallpapers = new AdapterWallpapersSystem(backButton.getContext());
			if (photoHolder.getTag() != null && (!(photoHolder.getTag() instanceof String)))
				systemWallpapers.setSelectedWallpaper((Integer)photoHolder.getTag());
		}

		return systemWallpapers;
	}
	
	/**
	 * Fields are filled only once the profile's data repository has loaded; a failed load ends the
	 * edit through cancelEdit.
	 */
	@Override
	protected void onProfileReady(final ProfileSession i_profile) {
		super.onProfileReady(i_profile);
		Analytics.logEvent("Show Edit Profile");
		final DataRepository repository = i_profile.getRepository();
		if (!repository.isLoaded()) {
			setLoadingState(true);
			// The callback fires once, after the load, with the overall success flag.
			repository.load(new ResultGate(4) {
				@Override
				public void onComplete(boolean i_success) {
					// An avatar upload that is still running keeps the loading state until its own
					// callback clears it.
					if (!avatarUploading)
						setLoadingState(false);
					if (i_success)
						populateFields(i_profile);
					else
						cancelEdit();
				}
			});
		} else {
			if (!avatarUploading)
				setLoadingState(false);
			populateFields(i_profile);
		}
	}

	/**
	 * Dropping the draft first makes later handlers and saveDraftFields do nothing before the
	 * listener is told with event 0.
	 */
	private void cancelEdit() {
		draft = null;

		if (listener != null)
			listener.onEvent(this, 0, null);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Copies the holders into the draft so the state saved next holds the user's latest edits.
		saveDraftFields();
		onHide();
	}

	/**
	 * The draft is stored as JSON under "Data" and the pending replacement under "ReplaceAvatar";
	 * onViewCreated reads both keys back. If serialising fails, the error is logged and the bundle
	 * has no draft.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (draft != null) {
			try {
				outState.putString("Data", ProfileDraft.toJsonString(draft));
			}catch (JSONException ex) {
				AppLogger.logThrowable(ex);
			}
		}
		if (!TextUtils.isEmpty(replaceAvatar)) {
			outState.putString("ReplaceAvatar", replaceAvatar);
        }
	}
	
	/**
	 * Built once and reused; both selection callbacks close the open dialog and store the choice
	 * in the photo holder's tag.
	 */
	private WallpaperChooser getWallpaperChooser(){
		if (wallpaperChooser == null){
			wallpaperChooser = new WallpaperChooser(getActivity());
			// The chooser's view is requested before its adapters and listener are attached.
			wallpaperChooser.getView();
			wallpaperChooser.setCustomAdapter(getCustomWallpapers());
			wallpaperChooser.setSystemAdapter(getSystemWallpapers());
			wallpaperChooser.setListener(new WallpaperChooser.WallpaperSelectionListener() {
				// A custom pick stores the ImageInfo as the tag and loads it from its URL.
				@Override
				public void onCustomSelected(int position) {
					if (dialogHolder != null)
						dialogHolder.dismiss();
					Map<String, String> dic = new HashMap<>();
					dic.put("Action", "Choose Wallpaper Custom");
					Analytics.logEventWithParams("Optional Edit Profile", dic);

                    ImageInfo image = getCustomWallpapers().getWallpaperAt(position);
					getCustomWallpapers().setSelectedPath(image.getUrl());
					// Minus one marks no system wallpaper as selected, so only the custom pick
					// stays highlighted.
					getSystemWallpapers().setSelectedWallpaper(-1);
					photoHolder.setTag(image);
					photoHolder.loadBackground(image.getUrl());
				}

				// A system pick stores the Integer id as the tag and shows its background
				// resource.
				@Override
				public void onSystemSelected(int position) {
					if (dialogHolder != null)
						dialogHolder.dismiss();
					Map<String, String> dic = new HashMap<>();
					dic.put("Action", "Choose Wallpaper System");
					Analytics.logEventWithParams("Optional Edit Profile", dic);

					Integer wallpaperId = getSystemWallpapers().getWallpaperAt(position);
					getSystemWallpapers().setSelectedWallpaper(wallpaperId);
					// An empty path marks no custom wallpaper as selected.
					getCustomWallpapers().setSelectedPath("");
					photoHolder.setTag(wallpaperId);
					photoHolder.setBackgroundResource(ProfileBackgrounds.instance.getBackgroundResource(wallpaperId.intValue()));
				}
			});
		}
		
		return wallpaperChooser;
	}	

	/**
	 * Selection state lives in this adapter, so each interests dialog resets its selected ids
	 * before showing it.
	 */
	public AdapterInterestMultiSelect getInterestAdapter(Activity i_activity) {
		if (interestSelectAdapter == null) {
			ProfileSession profile = getProfileSession();
			String language = getProfileTitle();
			// Built with the profile title as its language and a limit of 20, the same count
			// populateInterests shows at most.
			interestSelectAdapter = new AdapterInterestMultiSelect(i_activity, language, 20);
			List<LetterSectionItem> items = new ArrayList<>();
			// Disabled interests are left out. The adapter is built once and reused for
			// every dialog.
			for (LanguageTranslation i : profile.getRepository().getInterests(language))
				if (!i.getSettings().isDisabled())
					items.add(new LetterSectionItem(profile.getRepository(), i));
			interestSelectAdapter.setItems(items);
		}
		
		return interestSelectAdapter;
	}    
	
	/**
	 * Built once in edit mode; the photo holder and the avatar logic below all share this one
	 * instance.
	 */
	public AdapterProfileImages getProfileImages() {
        if (profileImagesAdapter == null){
            profileImagesAdapter = new AdapterProfileImages(getActivity(), getProfileSession());
            profileImagesAdapter.setEditMode(true);
            // Adding goes through the restriction check, editing an avatar starts a replacement,
            // and tapping one opens the previewer.
            profileImagesAdapter.setListener(new AdapterProfileImages.ImageActionListener() {
                @Override
                public void onAddClick() {
                    checkAvatarRestriction();
                }

				@Override
				public void onAvatarSelected(String url, int position) {
					// The previewer opens only while no field dialog is open, at the tapped avatar
					// within the full list.
					if (profileImagesAdapter != null && dialogHolder == null) {
						List<FileHolder> avatars = profileImagesAdapter.getImageSources();
						ActivityImagePreviewer.start(getActivity(), avatars, avatars.get(position));
					}
				}

				@Override
				public void onAvatarEdit(String url) {
					addAvatar(url);
				}

				@Override
				public boolean canSelectAvatar() {
					return canEditAvatar();
				}
			});
        }

		return profileImagesAdapter;
	}

	/**
	 * Shared by populateFields to build the country row views shown in the nationality and
	 * location holders.
	 */
	public AdapterCountries getCountryAdapter() {
		if (countryAdapter == null)
			countryAdapter = new AdapterCountries(getActivity(), getProfileSession().getRepository(), R.layout.control_icontext);
		return countryAdapter;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		this.inflater = inflater;
		// Inflated without a parent; the layout is attached by the fragment machinery.
		return this.inflater.inflate(R.layout.fragment_editprofilesettings, null);
	}
	
	/**
	 * Restores the draft and the pending avatar replacement before the views are bound, so a later
	 * populateFields shows the restored edits.
	 */
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		if (savedInstanceState != null){
			if (savedInstanceState.containsKey("Data"))
				draft = ProfileDraft.fromJson(savedInstanceState.getString("Data"));
			if (savedInstanceState.containsKey("ReplaceAvatar"))
				replaceAvatar = savedInstanceState.getString("ReplaceAvatar");
		}

		// bindViews must come first, since bindListeners configures the holders it creates and
		// builds the language and interest adapters.
		bindViews();
		bindListeners();
	}
	
	@Override
	public void onEvent(Object sender, int eventId, Object eventArg) {
	}
	
	/**
	 * Wraps each row of the layout in its holder or controller; the about field gets a
	 * 140-character limit.
	 */
	private void bindViews(){
		backButton = this.getView().findViewById(R.id.btnBack);
		saveButton = this.getView().findViewById(R.id.btnSave);
		headerView = (TextView)this.getView().findViewById(R.id.txtHeader);
		
		//Profile Photo Block
		photoHolder = new ProfileBackgroundHolder(getProfileSession(), getView().findViewById(R.id.viewProfilePhoto));
		usernameHolder = new TextInputHolder(this.getView().findViewById(R.id.viewUsername), R.layout.control_settings_inputtext);
		genderHolder = new GenderHolder(getView().findViewById(R.id.viewGender));
		aboutHolder = new TextInputHolder(this.getView().findViewById(R.id.viewAboutYou), R.layout.control_settings_inputtext, 140);
		birthDateHolder = new ValueItemHolder(this.getView().findViewById(R.id.viewBirthDate));
		nationalityHolder = new ValueItemHolder(this.getView().findViewById(R.id.viewNationality));
		purposeHolder = new ValueItemHolder(this.getView().findViewById(R.id.viewPurpose));
		locationHolder = new ValueItemHolder(this.getView().findViewById(R.id.viewCurrentLocation));
		languagesHeader = new TextHeaderController(this.getView().findViewById(R.id.viewHeaderLanguages));
		speakLanguagesList = new SimpleListController(this.getView().findViewById(R.id.viewISpeak));
		learningList = new SimpleListController(this.getView().findViewById(R.id.viewImLearning));
		otherInfoHeader = new TextHeaderController(this.getView().findViewById(R.id.viewHeaderOtherInformation));
		schoolHolder = new TextInputHolder(this.getView().findViewById(R.id.viewSchool), R.layout.control_settings_inputtext);
		interestsList = new ReorderableListController(this.getView().findViewById(R.id.viewInterests), true);
		occupationHolder = new TextInputHolder(this.getView().findViewById(R.id.viewOccupation), R.layout.control_settings_inputtext);
	}
	
	/**
	 * Reports the EDIT_PROFILE tab id of the settings screen.
	 */
	@Override
	public int getListSize(){
		return ActivityNavigationSettings.SettingsTab.EDIT_PROFILE.getTabId();
	}
	
	/**
	 * Called with fresh profile data; the draft is created on first delivery and rebuilt only when
	 * the data has moved on.
	 */
	@Override
	public void onItemChanged(Object item) {
		ProfileUpdate profile = (ProfileUpdate)item;
		setProfileData(profile);
		// The first delivery only creates the draft; the fields are filled later by
		// onProfileReady.
		if (draft==null)
			draft = new ProfileDraft(profile);
		else {
			// Example: draft version 3 and incoming version 4 rebuild the draft from the new data,
			// discarding unsaved edits; a private version of 0 in the incoming data is not
			// compared.
			if (draft.getVersion() != profile.getVersion() || (profile.getPrivateVersion() != 0 && draft.getPrivateVersion() != profile.getPrivateVersion())){
				draft = new ProfileDraft(profile);
				populateFields(getProfileSession());
				if (dialogHolder!=null)
					dialogHolder.dismiss();
			}
		}
	}
	
	/**
	 * Dispatches clicks from the back button, header, save button and the value rows to their
	 * handlers.
	 */
	@Override
	public void onClick(View v) {
		final Activity activity = getActivity();
		
		// Back and header clicks act only with a live draft and activity; otherwise the click does
		// nothing.
		if (v.getId() == backButton.getId() || v.getId() == headerView.getId()) {
			if (activity != null && draft != null){
				// Holder edits are copied into the draft first so that the change check below sees
				// them.
				if (!draft.getHasChanges())
					saveDraftFields();
				if (draft.getHasChanges()) {
					DialogHelper.showAlert(activity, null, ProgramAccess.getString(R.string.do_you_want_to_save_changes), 
							ProgramAccess.getString(R.string.yes), 
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									saveProfile(activity);
								}
							}, null, null, 
							ProgramAccess.getString(R.string.no), 
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									cancelEdit();
								}
							});
				} else
					cancelEdit();
			}
		} else if (v.getId() == saveButton.getId()) {
			Map<String, String> dic = new HashMap<>();
			dic.put("Action", "Save");
			Analytics.logEventWithParams("Action Edit Profile", dic);
			
			saveProfile(activity);
		}
		else if (v.getId() == birthDateHolder.getViewId())
			showBirthDatePicker();
		else if (v.getId() == nationalityHolder.getViewId()) {
			// The target must be set before the dialog, because the dialog title, preselection and
			// click handler all read it.
			locationTarget = LocationTarget.NATIONALITY;
			showCountryDialog();	
		} else if (v.getId() == locationHolder.getViewId()) {
			locationTarget = LocationTarget.CURRENT_LOCATION;
			showCountryDialog();
		} else if (v.getId() == purposeHolder.getViewId())
        {
            showPurposeDialog();
        }
        else if (v.getId() == genderHolder.getId()) {
            // Gender editing is locked by one profile flag; a second flag only chooses which
            // explanation text is shown.
            if (activity == null)
                return;
            if (ProfileHelper.hasFlagsAu(getLegacyProfile(), 16)) {
                String message = (ProfileHelper.hasFlagsAu(getLegacyProfile(), 4)
                        ? ProgramAccess.getString(R.string.about_gender_verified_document_lock) : ProgramAccess.getString(R.string.about_gender_verified_lock));
                DialogHelper.showAlert(activity, null, message, ProgramAccess.getString(R.string.ok), null, null, null, null, null);
            } else if (dialogHolder == null && draft != null){
                if (!draft.isAskGenderOnce()){
                    draft.setAskGenderOnce(true);
                    final DialogHolder notice = DialogHelper.showAlert(activity, null, ProgramAccess.getString(R.string.you_can_change_gender_one_time), ProgramAccess.getString(R.string.cancel), null, null, null, ProgramAccess.getString(R.string.txt_cont), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // showGenderDialog returns early while dialogHolder is set, so the
                            // notice must be forgotten first; the new dialog then takes the field
                            // and the notice's dismiss listener leaves it alone.
                            dialogHolder = null;
                            if (draft != null)
                                showGenderDialog();
                        }
                    });
                    dialogHolder = notice;
                    // Cleared on close unless the gender dialog has replaced the notice.
                    notice.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            if (dialogHolder == notice)
                                dialogHolder = null;
                        }
                    });
                }else
                    showGenderDialog();
            }
        }
	}

	/**
	 * Adds one purpose icon with end padding to the row.
	 */
	private void addFlagIcon(LinearLayout layout, int purpose){
		ImageView img = new ImageView(ProgramAccess.getContext());
		img.setPadding(0, 0, ProgramAccess.getResources().getDimensionPixelSize(R.dimen.indent_2), 0);
		img.setImageResource(PurposeHelper.getPurposeIcon(purpose));
		layout.addView(img, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
	}

	/**
	 * Example: purpose 5 shows the icons for 1 and 4 in that order; purpose 0 shows the single
	 * icon for 0; bits above 8 get no icon but stay in the stored value.
	 */
	private void applyPurposeFlags(int purpose){
		LinearLayout layout = new LinearLayout(ProgramAccess.getContext());
		if (purpose == 0)
			addFlagIcon(layout, 0);
		else {
			if (PurposeHelper.hasPurpose(purpose, 1))
				addFlagIcon(layout, 1);
			if (PurposeHelper.hasPurpose(purpose, 2))
				addFlagIcon(layout, 2);
			if (PurposeHelper.hasPurpose(purpose, 4))
				addFlagIcon(layout, 4);
			if (PurposeHelper.hasPurpose(purpose, 8))
				addFlagIcon(layout, 8);
		}
		// The raw mask is kept as the holder's value for the purpose dialog to preselect.
		purposeHolder.setValue(purpose);
		purposeHolder.setValueView(layout);
	}

	/**
	 * Shows the purpose filter panel preselected with the current mask; OK applies a new mask and
	 * Cancel closes without changes.
	 */
	private void showPurposeDialog(){
		if (dialogHolder!=null)
			return;
		final Activity activity = ProgramAccess.getProgramController().getCurrentActivity();
		if (activity == null)
			return;
		onHide();
		dialogView = new DialogView(activity);
		final FilterPanel filterPanel = new FilterPanel(activity);
		// Relies on applyPurposeFlags having stored an Integer, which populateFields does for
		// every draft.
		filterPanel.selectFilter((Integer)purposeHolder.getValue());
		dialogView.setContentView(filterPanel.getView());
		dialogView.addButton(5, ProgramAccess.getString(R.string.cancel), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (dialogHolder!=null)
					dialogHolder.dismiss();

			}
		});
		dialogView.addButton(3, ProgramAccess.getString(R.string.ok), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int filterId = filterPanel.getSelectedFilters();
				// Minus one means nothing is selected; the toast appears and the dialog stays open
				// until a value is chosen.
				if (filterId == -1)
					Toast.makeText(activity, ProgramAccess.getString(R.string.choose_some_value_before_exit), Toast.LENGTH_SHORT).show();
				else{
					applyPurposeFlags(filterId);
					if (dialogHolder!=null)
						dialogHolder.dismiss();
				}
			}
		});
		dialogView.setTitle(ProgramAccess.getString(R.string.choose_purpose));
		dialogHolder = DialogHelper.showDialogView(activity, dialogView);
		// Releases the content view and frees the dialog slot for the next dialog.
		dialogHolder.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				if (dialogView != null){
					dialogView.release();
				}
				dialogView = null;
				dialogHolder = null;
			}
		});
	}

	/**
	 * Names that differ from the stored profile name are run through the word filter before
	 * saving; an unchanged name skips the filter.
	 */
	private void saveProfile(final Activity activity){
		String nameText = usernameHolder.getInputText();
		if (draft!=null)
		{
			if (!getLegacyProfile().getName().equals(nameText))
            {
                // Compares against the stored profile name rather than the draft, so a name typed
                // and reverted is not checked.
                WordFilter.CheckResult checkResult = WordFilter.checkWords(nameText);
                switch (checkResult)
                {
                    // A whole banned word stops the save with only an OK alert.
                    case WORDS_EXISTS:
                        DialogHelper.showAlert(activity, null, ProgramAccess.getString(R.string.name_contains_banned_word), ProgramAccess.getString(R.string.ok), null, null, null, null, null);
                        return;
                    // A partial match lets the user continue; continuing sets bit 1 of the draft's
                    // susp value, e.g. 6 becomes 7, and saves.
                    case PART_OF_TEXT:
                        DialogHelper.showAlert(activity, null, ProgramAccess.getString(R.string.name_contains_banned_word_partially), ProgramAccess.getString(R.string.cancel), null, null, null,
                                ProgramAccess.getString(R.string.txt_cont), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (draft != null) {
                                    draft.setSusp(draft.getSusp() | 1);
                                    finishEditing();
                                }
                            }
                        });
                        return;
                    default:
                        // A clean name clears the same bit, e.g. 7 becomes 6, leaving the other
                        // bits as they were.
                        draft.setSusp(draft.getSusp()&~1);
                }


            }
            // Reached only for a live draft, with an unchanged name or one that passed the filter.
            finishEditing();
		}
	}
	
	/**
	 * Applies the draft to the profile and sends it as event 2; nothing happens while the program
	 * reports itself blocked.
	 */
	private void finishEditing(){
		if (ProgramAccess.getProgramController().isBlocked(true))
			return;

		if (draft != null){
			// Pulls the latest holder values into the draft before it is applied.
			saveDraftFields();
			ProfileUpdate profile = getLegacyProfile();
			draft.applyToProfile(profile);
			// Dropping the draft before notifying means later pause or back handling finds no edit
			// to save or prompt about.
			draft = null;
			if (listener != null)
				listener.onEvent(this, 2, profile);
		}
	}
	
	/**
	 * Opens the date picker unless one profile flag locks the birth date, in which case an
	 * explanation alert is shown instead.
	 */
	private void showBirthDatePicker(){
		if (dialogHolder!=null)
			return;
        if (ProfileHelper.hasFlagsAu(getLegacyProfile(), 8)){
            Activity activity = ProgramAccess.getProgramController().getCurrentActivity();
            if (activity == null)
                return;
            DialogHelper.showAlert(activity, null, ProgramAccess.getString(R.string.about_age_verified), ProgramAccess.getString(R.string.ok), null, null, null, null, null);
        } else {
            onHide();
            // With no stored date, the picker starts at 1 January 1990; month 0 is January, as in
            // Calendar and DatePickerDialog.
            showDatePicker(birthDateHolder.getValue() == null ? new BirthDate(1990, 0, 1) : (BirthDate) birthDateHolder.getValue());
        }
	}
	
	/**
	 * Shows a themed date picker that is not closed by touching outside and is limited to dates
	 * between 90 and 6 years ago; any failure is logged and no picker appears.
	 */
	private void showDatePicker(final BirthDate birthDate) {
		try {
			DatePickerDialog picker = new DatePickerDialog(DialogHelper.applyDialogTheme(getActivity()), R.style.DialogPicker, new DatePickerDialog.OnDateSetListener() {
				@Override
				public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
					BirthDate newDate = new BirthDate(year, monthOfYear, dayOfMonth);
					birthDateHolder.setValue(newDate);
					birthDateHolder.setValueText(newDate.getDisplayText());
					// The change event is logged only when the chosen date differs from the
					// starting one.
					if (birthDate.getYear() != newDate.getYear() || birthDate.getMonth() != newDate.getMonth() ||birthDate.getDay() != newDate.getDay()){
						Map<String, String> dic = new HashMap<>();
						dic.put("Action", "Date Changed");
						Analytics.logEventWithParams("Action Edit Profile", dic);
					}
				}
			}, birthDate.getYear(), birthDate.getMonth(), birthDate.getDay());
			picker.setCanceledOnTouchOutside(false);
			// The picker occupies the shared dialog slot, so other dialogs stay closed while it is
			// open.
			dialogHolder = new DialogHolder(picker);
			dialogHolder.show();
			
			// Latest selectable date: today's date six years back.
			Calendar calendar = Calendar.getInstance();
			calendar.add(Calendar.YEAR, -6);
			picker.getDatePicker().setMaxDate(calendar.getTimeInMillis());
			
			calendar = Calendar.getInstance();
			calendar.add(Calendar.YEAR, -90);
			// Earliest selectable date: ninety years back, moved one second earlier.
			picker.getDatePicker().setMinDate(calendar.getTimeInMillis() - 1000L);
			
			dialogHolder.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					dialogHolder = null;
				}
			});
		}catch (Exception ex){
			AppLogger.logThrowable(ex);
		}
	}
	
	/**
	 * Built once and reused by every country dialog; a tap writes to the holder chosen by
	 * locationTarget and closes the dialog.
	 */
	private SectionalListView getCountryList(){
		if (countryList == null){
			countryList = new SectionalListView(getActivity());
			countryList.setDivider(ProgramAccess.getDrawable(R.drawable.divider3));
			countryList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
			countryList.setOnItemClickListener(new SectionalListView.SectionItemClickListener() {
				@Override
				public void onItemClicked(Adapter parent, View view, int position, long id) {
					AdapterCountries adapter = (AdapterCountries)parent;
					if (locationTarget == LocationTarget.CURRENT_LOCATION){
						Map<String, String> dic = new HashMap<>();
						dic.put("Action", "Location Changed");
						Analytics.logEventWithParams("Action Edit Profile", dic);
						
						// The holder keeps the country's source object, which saveDraftFields
						// later reads as a CountryInfo.
						locationHolder.setValue(adapter.getItemAt(position).getSource());
						// A new row view is built from the adapter, so the holder shows the same
						// icon and text as the list.
						locationHolder.setValueView(adapter.getView(position, null, null));
					}
					else if (locationTarget == LocationTarget.NATIONALITY){
						Map<String, String> dic = new HashMap<>();
						dic.put("Action", "Nationality Changed");
						Analytics.logEventWithParams("Action Edit Profile", dic);
						
						nationalityHolder.setValue(adapter.getItemAt(position).getSource());
						nationalityHolder.setValueView(adapter.getView(position, null, null));
					}
					if (dialogHolder!=null)
						dialogHolder.dismiss();
				}
			});
		}
		
		return countryList;
	}
	
	/**
	 * Shows the gender selector with the current choice; only OK copies the choice back, and only
	 * while a draft exists.
	 */
	private void showGenderDialog(){
		if (dialogHolder!=null)
			return;
		Activity activity = ProgramAccess.getProgramController().getCurrentActivity();
		if (activity == null)
			return;
		onHide();
		dialogView = new DialogView(activity);
		final GenderSelector genderSelector = new GenderSelector(activity);
		genderSelector.setGender(genderHolder.getGender());
		dialogView.setContentView(genderSelector.getRoot());
		dialogView.addButton(1, getActivity().getString(R.string.cancel), null);
		dialogView.addButton(2, getActivity().getString(R.string.ok), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Updates the holder only; saveDraftFields moves the gender into the draft later.
				if (draft!=null)
					genderHolder.setGender(genderSelector.getGender());
			}
		});
		dialogView.setTitle(ProgramAccess.getString(R.string.please_select_your_gender));
		dialogHolder = DialogHelper.showDialogView(activity, dialogView);
		dialogHolder.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				dialogView.release();
				dialogView = null;
				dialogHolder = null;
			}
		});
	}
	
	/**
	 * Shows the shared country list inside a container that attaches the adapter and scrolls to
	 * the current country once it is on screen.
	 */
	private void showCountryDialog(){
		if (dialogHolder!=null)
			return;
		Activity activity = ProgramAccess.getProgramController().getCurrentActivity();
		if (activity == null)
			return;
		onHide();
		dialogView = new DialogView(activity);
		// A fresh adapter is made for each dialog just to find the row of the current country.
		final AdapterCountries adapter = new AdapterCountries(getActivity(), getProfileSession().getRepository(), R.layout.control_icontext);
		final SectionalListView countryListView = getCountryList();
		// A negative position (no match, e.g. for the empty code when no country is set) skips the
		// scroll.
		final int position = adapter.selectCountry(getSelectedCountryCode());
		
		// The reused list may still be attached to the previous dialog's container, and an Android
		// view can have only one parent.
		ViewUtils.removeFromParent(countryListView);
		ContainerShownWaiter gate = new ContainerShownWaiter(activity) {
			@Override
			protected void onShown() {
				// The adapter is set only once; later dialogs keep the list's first adapter and
				// reuse only the position found above.
				if (countryListView.getAdapter() == null)
					countryListView.setAdapter(adapter);
				if (position >= 0)
					countryListView.setSelection(position);
			}
		};
		// A list that already has its adapter needs no loading indicator.
		if (countryListView.getAdapter() != null)
			gate.hideLoading();
		gate.setView(countryListView);
		gate.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		dialogView.setContentView(gate);
		dialogView.addButton(1, getActivity().getString(R.string.cancel), null);
		dialogView.setTitle(getCountryDialogTitle());
		dialogHolder = DialogHelper.showDialogView(activity, dialogView);
		dialogHolder.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				dialogView.release();
				dialogView = null;
				dialogHolder = null;
			}
		});
	}
	
	/**
	 * Returns the short code of the country in the targeted holder, or an empty string when it
	 * holds no CountryInfo.
	 */
	private String getSelectedCountryCode(){
		switch (locationTarget) {
			case NATIONALITY:
				if (nationalityHolder.getValue() instanceof CountryInfo)
					return ((CountryInfo)nationalityHolder.getValue()).getShortName();
				break;
			case CURRENT_LOCATION:
				if (locationHolder.getValue() instanceof CountryInfo)
					return ((CountryInfo)locationHolder.getValue()).getShortName();
				break;
		}
		return "";
	}


	/**
	 * Adding is refused when editing is blocked or all slots are used; replacing skips the slot
	 * check. The guidelines dialog may come first.
	 */
	private void addAvatar(final String replaceUrl) {
		if (!canEditAvatar() || (TextUtils.isEmpty(replaceUrl) && reachedAvatarLimit()))
			return;
		// When tryShow returns true the picker opens at once; otherwise only the dismiss callback
		// opens it.
		if (CommunityGuidelinesDialog.tryShow(getProfileSession(), 1, null, ProgramAccess.getProgramController().getCurrentActivity(), new CommunityGuidelinesDialog.DismissCallback() {
			@Override
			public void onDismissed() {
				selectAvatar(replaceUrl);
			}
		}))
			selectAvatar(replaceUrl);
	}

	/**
	 * Records the replacement target before the picker opens, so showImagePicker limits it to one
	 * image and the upload knows which avatar to drop.
	 */
	private void selectAvatar(String replaceUrl) {
		if (dialogHolder != null)
			return;
		replaceAvatar = replaceUrl;
		onHide();
		showImagePicker();
	}

	/**
	 * Checks the profile flags that block adding photos; if none blocks it, adding continues
	 * through addAvatar, otherwise an alert is shown.
	 */
	private void checkAvatarRestriction() {
		ProfileInfo pi = getProfileState();
		boolean parameterOk = true;
		String message = null;

		// Without profile state no check applies and adding is allowed.
		if (pi != null) {
			FlagSet flags = pi.getFlags();

			// This flag blocks adding outright; the next one blocks it unless a verification check
			// passes, and a feature flag selects which check.
			if (flags.hasFlag(128) ) {
				message = ProgramAccess.getString(R.string.action_restricted_add_photos);
				parameterOk = false;
			} else if (flags.hasFlag(8192)) {
				if (FeatureFlags.hasFlag64()){
					if (!ProfileHelper.hasNonZeroFlags(pi)){
						message = ProgramAccess.getString(R.string.action_restricted_add_photos_not_verified);
						parameterOk = false;
					}
				}else{
					if (!ProfileHelper.meetsScoreThreshold(pi)){
						message = ProgramAccess.getString(R.string.action_restricted_add_photos_ts_not_verified);
						parameterOk = false;
					}
				}
			}
		}
		// A blocked result without an activity shows nothing and simply does not add.
		if (parameterOk) {
			addAvatar(null);
		} else {
			Activity activity = ProgramAccess.getProgramController().getCurrentActivity();
			if (activity != null) {
				restrictionDialog = DialogHelper.showAlert(activity, ProgramAccess.getString(R.string.action_restricted), message,
						ProgramAccess.getString(R.string.ok), null, null, null, null, null);
				
				restrictionDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						restrictionDialog = null;
					}
				});
			}
		}
	}

	/**
	 * Returns true if avatar editing is not blocked by user restrictions.
	 * Shows a dialog explaining the restriction if blocked.
	 */
	private boolean canEditAvatar() {
		// An alert that is still open counts as blocked, so repeated taps do not stack alerts.
		if (restrictionDialog != null)
			return false;

		ProfileInfo pi = getProfileState();
		boolean allowed = true;
		String message = "";

		if (pi != null) {
			FlagSet flags = pi.getFlags();

			// Same pattern as checkAvatarRestriction but with other flags and messages: one flag
			// locks editing, the next requires the check chosen by the feature flag.
			if (flags.hasFlag(2048)) {
				allowed = false;
				message = ProgramAccess.getString(R.string.add_edit_avatar_locked);
			} else if (flags.hasFlag(4096)) {
				if (FeatureFlags.hasFlag64()){
					if (!ProfileHelper.hasNonZeroFlags(pi)){
						allowed = false;
						message = ProgramAccess.getString(R.string.verify_before_add_edit_avatar);
					}
				}else {
					if (!ProfileHelper.meetsScoreThreshold(pi)) {
						allowed = false;
						message = ProgramAccess.getString(R.string.verify_ts_before_add_edit_avatar);
					}
				}
			}
		}

		// Without an activity, a block still returns false but shows no alert.
		if (!allowed) {
			FragmentActivity activity = getActivity();
			if (activity != null) {
				restrictionDialog = DialogHelper.showAlert(activity, ProgramAccess.getString(R.string.action_restricted), message,
						ProgramAccess.getString(R.string.ok), null, null, null, null, null);

				restrictionDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						restrictionDialog = null;
					}
				});
			}
		}

		return allowed;
	}

	/**
	 * Shows the limit in a toast when no slot is left; e.g. a draft maximum of 8 with 8 avatars
	 * shows 8.
	 */
	private boolean reachedAvatarLimit() {
		if (getRemainingAvatarSlots() <= 0) {
			int max = (draft!=null ? Math.max(draft.getMaxAvatars(), 5) : 5);
			Toast.makeText(ProgramAccess.getContext(), String.format(ProgramAccess.getString(R.string.max_is_up_to_count), String.valueOf(max)), Toast.LENGTH_SHORT).show();
			return true;
		} else
			return false;
	}

	/**
	 * Returns the number of additional avatars the user can add.
	 */
	private int getRemainingAvatarSlots() {
		// The limit is never below 5; e.g. a draft maximum of 3 with 2 avatars gives max(3, 5) - 2
		// = 3, and with no draft the limit is 5.
		int max = (draft != null ? Math.max(draft.getMaxAvatars(), 5) : 5);
		return max - getProfileImages().getAvatarCount();
	}

	/**
	 * Shows the reused wallpaper chooser; its selection callbacks close the dialog and Cancel
	 * closes it without a change.
	 */
	private void showWallpaperDialog(){
		if (dialogHolder!=null)
			return;
		Activity activity = ProgramAccess.getProgramController().getCurrentActivity();
		if (activity == null)
			return;
		
		onHide();
		dialogView = new DialogView(activity);
		dialogView.setContentView(getWallpaperChooser().getView());
		dialogView.addButton(1, getActivity().getString(R.string.cancel), null);
		dialogView.setTitle(ProgramAccess.getString(R.string.choose_wallpaper));
		dialogHolder = DialogHelper.showDialogView(activity, dialogView);
		dialogHolder.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				dialogView.release();
				dialogView = null;
				dialogHolder = null;
			}
		});
	}
	
	/**
	 * The title follows locationTarget; with no target it is empty.
	 */
	private String getCountryDialogTitle(){
		if (locationTarget == LocationTarget.CURRENT_LOCATION)
			return getActivity().getString(R.string.choose_current_location);
		else if (locationTarget == LocationTarget.NATIONALITY)
			return getActivity().getString(R.string.choose_nationality);
		return "";
	}

	/**
	 * Only an ActivityNavigationSettings host has the overlay; other hosts are left as they are.
	 */
	private void setOverlayShown(boolean shown) {
		FragmentActivity activity = getActivity();
		if (activity != null && activity instanceof ActivityNavigationSettings)
			((ActivityNavigationSettings) activity).setOverlayShown(shown);
	}

	/**
	 * Handles the image activity's result: the overlay is hidden for every result, and only an OK
	 * result with existing files starts an upload.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 1001) {
			setOverlayShown(false);
			if (resultCode == Activity.RESULT_OK) {
				try {
					// The chosen paths arrive as JSON in the "Tag" extra; a missing intent or
					// unreadable extra ends in the catch and is only logged.
					PickerRequest request = PickerRequest.fromJson(data.getStringExtra("Tag"));
					List<String> images = request.getImages();
					if (images.size() > 0) {
						List<File> files = new ArrayList<File>();
						for (String path : images) {
							File f = new File(path);
							// Paths whose file no longer exists are skipped rather than uploaded.
							if (f.exists())
								files.add(f);
						}

						if (!files.isEmpty())
							uploadAvatars(files);
					}
				} catch (Exception ex) {
					AppLogger.logThrowable(ex);
				}
			}
		}
	}

	/**
	 * Forwards the flag to the listener as event 1.
	 */
	public void setLoadingState(boolean state) {
		if (listener != null)
			listener.onEvent(this, 1, state);
	}

	/**
	 * Uploads the files, then rebuilds the avatar list: it drops the replaced avatar if any,
	 * appends each uploaded image and selects the first one. Failed files are offered for retry.
	 */
	private void uploadAvatars(final List<File> files) {
		// Show loading state while uploading
		avatarUploading = true;
		if (listener != null)
			listener.onEvent(this, 1, true);

		SessionManager.processFiles(files, new FileListCallback() {
			@Override
			public void onFilesReady(List<Pair<File, String>> files) {
				// End uploading state
				if (listener != null)
					listener.onEvent(FragmentSettingsEditProfile.this, 1, false);
				// Cleared before the list is updated, so a repository load ending later may turn
				// the loading state off again.
				avatarUploading = false;

				List<File> errors = new ArrayList<File>();
				// The current list is only read; a new list is built from it and set on the
				// adapter.
				List<ImageInfo> newAvatars = getProfileImages().getAvatars();
				List<ImageInfo> updatedAvatars = new ArrayList<ImageInfo>();

				// If replacing: build new list without the replaced avatar
				if (!TextUtils.isEmpty(replaceAvatar)) {
					for (ImageInfo ii : newAvatars) {
						if (!ii.getUrl().equals(replaceAvatar))
							updatedAvatars.add(ii);
					}
				} else {
					updatedAvatars.addAll(newAvatars);
				}

				// Example: avatars [a, b, c], replacing b, one file uploaded to path p gives [a,
				// c, p] with p selected.
				String selectedAvatar = null;
				for (Pair<File, String> item : files) {
					File file = item.first;
					String path = item.second;
					// An empty path means that file failed; it is kept for the retry alert and
					// adds nothing to the list.
					if (TextUtils.isEmpty(path)) {
						errors.add(item.first);
						continue;
					}

					ImageInfo ii;
					try {
						// Dimensions come from the local file; if they can't be read the image is
						// recorded as 0 by 0.
						Rect d = BitmapUtils.getImageBounds(file);
						ii = new ImageInfo(path, d.width(), d.height(), 0);
					} catch (Exception e) {
						ii = new ImageInfo(path, 0, 0, 0);
					}
					// The first successful upload becomes the selected avatar.
					if (TextUtils.isEmpty(selectedAvatar))
						selectedAvatar = ii.getUrl();
					updatedAvatars.add(ii);
				}


				// Nothing is applied, and replaceAvatar is kept, when the list is empty or when a
				// replacement had no successful upload.
				if (!updatedAvatars.isEmpty() && (TextUtils.isEmpty(replaceAvatar) || !TextUtils.isEmpty(selectedAvatar))) {
					// Example: replacing b when every upload fails leaves selectedAvatar null, so
					// the list stays [a, b, c] and b remains the target for a retry.
					replaceAvatar = null;
					AdapterProfileImages adapter = getProfileImages();
					adapter.setAvatars(updatedAvatars);
					if (!TextUtils.isEmpty(selectedAvatar))
						adapter.setSelectedAvatar(selectedAvatar);
					// The custom wallpaper adapter is refreshed only if it exists; otherwise it
					// reads the current avatars when it is first built.
					if (customWallpapers != null)
						getCustomWallpapers().setWallpapers(getProfileImages().getAvatars());
				}

				if (!errors.isEmpty())
					showUploadError(errors);
			}
		}, getProfileSession());
	}

	/**
	 * Offers to retry only the failed files; the replacement target is still set if nothing was
	 * applied.
	 */
	private void showUploadError(final List<File> files) {
		Activity activity = ProgramAccess.getProgramController().getCurrentActivity();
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
	 * Copies every holder into the draft; without a draft or bound views it does nothing.
	 */
	private void saveDraftFields(){
		if (draft == null || photoHolder == null)
			return;
		try{
			// The tag type decides what is stored: a custom ImageInfo or a String sets the
			// wallpaper path, and a system id sets the id and empties the path.
			Object photo = photoHolder.getTag();
			if (photo instanceof ImageInfo)
				draft.setWallpaperPath(((ImageInfo)photo).getUrl());
			else if (photo instanceof Integer){
				draft.setWallpaperId(((Integer)photo).intValue());
				draft.setWallpaperPath("");
			}
			else if (photo instanceof String)
				draft.setWallpaperPath((String)photo);
		}catch (Exception ex) {
			AppLogger.logThrowable(ex);
		}

		String nameText = usernameHolder.getInputText();
		// An empty name, or one containing the app name, leaves the draft's previous name in
		// place.
		if (!StringUtils.isEmpty(nameText) && !WordFilter.containsAppName(nameText))
			draft.setFirstName(nameText);
		
		draft.setAbout(aboutHolder.getInputText());
		// A date is written only when one is set, so clearing is not possible from here.
		Object birthObj = birthDateHolder.getValue();
		if (birthObj != null){
			BirthDate birth = (BirthDate)birthObj;
			// Calendar.getInstance starts from the current time, so only the date fields come from
			// the BirthDate.
			Calendar calendar = Calendar.getInstance();
			calendar.set(birth.getYear(), birth.getMonth(), birth.getDay());
			draft.setBirthDate(DateUtils2.formatStamp(calendar.getTime()));
		}
		// The casts rely on the holders holding only CountryInfo values, as set by the country
		// list and populateFields.
		if (nationalityHolder.getValue() != null)
			draft.setNationality(((CountryInfo)nationalityHolder.getValue()).getShortName());
		if (locationHolder.getValue() != null)
			draft.setLocation(((CountryInfo)locationHolder.getValue()).getShortName());
		draft.setSchool(schoolHolder.getInputText());
		draft.setOccupation(occupationHolder.getInputText());
		// The language adapters are created in bindListeners, so this must not run before the
		// views are bound.
		draft.setSpeakLanguages(nativeAdapter.getLanguages());
		draft.setLearnLang(learningAdapter.getLanguages());
		
		ProfileSession profile = getProfileSession();
		// The interests adapter is filled only after the repository loads, so an unloaded list
		// does not overwrite the draft's interests.
		if (profile != null && profile.getRepository().isLoaded()) {
			List<String> interestsArray = new ArrayList<String>();
			for (LanguageTranslation i : interestsAdapter.getInterests())
				interestsArray.add(i.getCode());
			draft.setInterestsArray(interestsArray);
		}

		// The avatar list and selected avatar come from the shared adapter, which also holds
		// uploads not yet saved.
		draft.setAvatar(getProfileImages().getSelectedAvatar());
		draft.setAvatars(getProfileImages().getAvatars());
		draft.setGender(genderHolder.getGender());
	}
	
	/**
	 * Fills every holder from the draft; it needs both the draft and bound views and returns
	 * silently otherwise.
	 */
	private void populateFields(ProfileSession item){
		if (draft == null || photoHolder == null)
			return;
		
		// The edit control on the photo opens the wallpaper dialog.
		photoHolder.setEditListener(new ProfileBackgroundHolder.EditBackgroundListener() {
			@Override
			public void onEditBackground() {
				showWallpaperDialog();
			}
		});

		usernameHolder.setInputText(draft.getFirstName());
		
		genderHolder.setGender(draft.getGender());
		// The row titled with the id label shows the user's id as its value.
		genderHolder.setValueText(draft.getUserId());

		aboutHolder.setInputText(draft.getAbout());

		// An empty path selects the system wallpaper by id; otherwise the path is shown and kept
		// as a String tag, which getCustomWallpapers uses for preselection.
		if (StringUtils.isEmpty(draft.getWallpaperPath())){
			photoHolder.setTag(draft.getWallpaperId());
			photoHolder.setBackgroundResource(ProfileBackgrounds.instance.getBackgroundResource(draft.getWallpaperId().intValue()));
		} else{
			photoHolder.setTag(draft.getWallpaperPath());
			photoHolder.loadBackground(draft.getWallpaperPath());
		}

		try{
			String dateStr = draft.getBirthDate();
			// An empty date clears the holder, so the picker later starts at its default date.
			if (TextUtils.isEmpty(dateStr)) {
				birthDateHolder.setValue(null);
				birthDateHolder.setValueText("");
			} else {
				// A date that fails to parse clears the holder the same way, in the catch below.
				Date date = DateUtils2.parseStamp(dateStr);
				Calendar c = Calendar.getInstance();
				c.setTime(date);
				BirthDate birthDate = new BirthDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
				birthDateHolder.setValue(birthDate);
				birthDateHolder.setValueText(birthDate.getDisplayText());
			}
		}catch (ParseException e){
			birthDateHolder.setValue(null);
			birthDateHolder.setValueText("");
			e.printStackTrace();
		}
		
		// A country code without a matching row view is shown as unknown and leaves the holder's
		// value unchanged.
		String nationality = draft.getNationality();
		if (!StringUtils.isEmpty(nationality)){
			View view = getCountryAdapter().getCountryView(nationality);
			if (view != null){
				nationalityHolder.setValueView(view);
				nationalityHolder.setValue(item.getRepository().getCountry(nationality));
			}else
				nationalityHolder.setValueText(ProgramAccess.getString(R.string.unknown));
		} else
			nationalityHolder.setValueText(ProgramAccess.getString(R.string.unknown));

		String location = draft.getLocation();
		if (!StringUtils.isEmpty(location)){
			View view = getCountryAdapter().getCountryView(location);
			if (view!=null){
				locationHolder.setValue(item.getRepository().getCountry(location));
				locationHolder.setValueView(view);
			} else
				locationHolder.setValueText(ProgramAccess.getString(R.string.unknown));
		} else
			locationHolder.setValueText(ProgramAccess.getString(R.string.unknown));
		
		schoolHolder.setInputText(draft.getSchool());
		occupationHolder.setInputText(draft.getOccupation());
		
		// Interests may stay in a loading state here if the repository has not loaded.
		populateInterests(item);
		
		// Duplicates are removed before the language adapters take the lists.
		nativeAdapter.setLanguages(LanguageHelper.removeDuplicates(draft.getSpeakLanguages()));
		learningAdapter.setLanguages(LanguageHelper.removeDuplicates(draft.getLearnLang()));

		getProfileImages().setSelectedAvatar(draft.getAvatar());
		// The copy keeps the adapter from sharing the draft's own list.
		getProfileImages().setAvatars(new ArrayList(draft.getAvatars()));

		// The purpose is rebuilt last, and this also stores the Integer value the purpose dialog
		// reads.
		applyPurposeFlags(draft.getPurpose());
	}
	
	/**
	 * Shows a loading state until the repository loads, then lists the draft's interests that the
	 * repository knows.
	 */
	private void populateInterests(ProfileSession item){
		if (draft == null || interestsList == null)
			return;
		DataRepository dataRepo = item.getRepository();
		if (!dataRepo.isLoaded())
			interestsList.setLoading(true);
		else {
	        List<LanguageTranslation> list = new ArrayList<>();

	        // At most 20 known interests are shown
	        int count = 0;
	        // Unknown codes are skipped and do not count; e.g. 25 codes with 2 unknown among the
	        // first 22 yield the first 20 known ones.
	        for (String code : draft.getInterestsArray()) {
		       // Stops once 20 interests have been added.
		       if (count + 1 > 20)
			      break;
	           LanguageTranslation loc = dataRepo.getInterest(code);
	           if (loc != null) {
	              list.add(loc);
	              count++;
	           }
	        }
	        
	        // The adapter holds the shown interests; saveDraftFields and the interests dialog read
	        // them back.
	        interestsAdapter.setInterests(list);
	        interestsList.setLoading(false);
		}
	}

	/**
	 * Sets fonts, labels, hints and click handlers on every holder and creates the language and
	 * interest adapters; it must run after bindViews.
	 */
	private void bindListeners(){
		backButton.setOnClickListener(this);
		headerView.setOnClickListener(this);
		saveButton.setOnClickListener(this);
		
		photoHolder.setEditBackgroundVisible(true);

		usernameHolder.setTypeface(Typeface.DEFAULT_BOLD);
		genderHolder.setTypeface(Typeface.DEFAULT_BOLD);
		aboutHolder.setTypeface(Typeface.DEFAULT_BOLD);
		birthDateHolder.setTextStyle(Typeface.DEFAULT_BOLD);
		nationalityHolder.setTextStyle(Typeface.DEFAULT_BOLD);
		locationHolder.setTextStyle(Typeface.DEFAULT_BOLD);
		languagesHeader.setTypeface(Typeface.DEFAULT_BOLD);
		speakLanguagesList.setTypeface(Typeface.DEFAULT_BOLD);
		learningList.setTypeface(Typeface.DEFAULT_BOLD);
		otherInfoHeader.setTypeface(Typeface.DEFAULT_BOLD);
		schoolHolder.setTypeface(Typeface.DEFAULT_BOLD);
		occupationHolder.setTypeface(Typeface.DEFAULT_BOLD);
		interestsList.setTypeface(Typeface.DEFAULT_BOLD);
		purposeHolder.setTextStyle(Typeface.DEFAULT_BOLD);

		headerView.setText(ProgramAccess.getString(R.string.edit_profile));

		// The photo holder shows the shared profile-images adapter, so avatar changes appear there
		// directly.
		photoHolder.setAdapter(getProfileImages());
		usernameHolder.hideDivider();
		usernameHolder.setText(ProgramAccess.getString(R.string.username)+":");
		usernameHolder.setHint(ProgramAccess.getString(R.string.your_username));
		// Rejects an empty name or one containing the app name, explaining the reason in a toast.
		usernameHolder.setValidator(new TextInputHolder.InputValidator() {
			@Override
			public boolean isValid(String s) {
				if (s.isEmpty()) {
					Toast.makeText(ProgramAccess.getContext(), ProgramAccess.getString(R.string.name_invalid), Toast.LENGTH_SHORT).show();
					return false;
				}
				if (WordFilter.containsAppName(s)) {
					Toast.makeText(ProgramAccess.getContext(), ProgramAccess.getString(R.string.please_use_a_different_name), Toast.LENGTH_SHORT).show();
					return false;
				}
				return true;
			}
		});

		String maxTextMessage = ProgramAccess.getString(R.string.max_is_up_to_30_symbols);
		// This row opens the gender flow in onClick, although it is titled with the id label.
		genderHolder.setText(ProgramAccess.getString(R.string.id)+":");
		genderHolder.setClickEnabled(true);
		genderHolder.setOnClickListener(this);

		aboutHolder.hideDivider();
		aboutHolder.setText(ProgramAccess.getString(R.string.about_you)+":");
		aboutHolder.setHint(ProgramAccess.getString(R.string.your_description));
		// The summary uses the same 140 limit given to the about field in bindViews.
		aboutHolder.setSummary(String.format(ProgramAccess.getString(R.string.max_is_up_to_count_symbols), String.valueOf(140)));

		birthDateHolder.setTitle(ProgramAccess.getString(R.string.date_of_birth)+":");
		birthDateHolder.setListener(this);
		nationalityHolder.setTitle(ProgramAccess.getString(R.string.nationality)+":");
		nationalityHolder.setListener(this);
		purposeHolder.setTitle(ProgramAccess.getString(R.string.purpose)+":");
		purposeHolder.setListener(this);
		locationHolder.setTitle(ProgramAccess.getString(R.string.current_location)+":");
		locationHolder.setListener(this);

		languagesHeader.setText(ProgramAccess.getString(R.string.languages)+":");
		speakLanguagesList.hideDivider();
		speakLanguagesList.setHeader(ProgramAccess.getString(R.string.i_speak)+":");
		speakLanguagesList.setProgressText(ProgramAccess.getString(R.string.add_more));
		speakLanguagesList.setItemClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showSpeakDialog();
			}
		});

		learningList.setHeader(ProgramAccess.getString(R.string.i_m_learning)+":");
		learningList.setProgressText(ProgramAccess.getString(R.string.add_more));
		learningList.setItemClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showLearningDialog();
			}
		});

		otherInfoHeader.setText(ProgramAccess.getString(R.string.other_information)+":");
		schoolHolder.setText(ProgramAccess.getString(R.string.education)+":");
		schoolHolder.setHint(ProgramAccess.getString(R.string.your_school));
		// School and occupation show the fixed 30-symbol message as their summary.
		schoolHolder.setSummary(maxTextMessage);

		interestsList.setHeader(ProgramAccess.getString(R.string.interests)+":");
		interestsList.setProgressText(ProgramAccess.getString(R.string.add));
		interestsList.setEditClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showInterestsDialog();
			}
		});

		occupationHolder.setText(ProgramAccess.getString(R.string.occupation)+":");
		occupationHolder.setHint(ProgramAccess.getString(R.string.your_occupation));
		occupationHolder.setSummary(maxTextMessage);

		// The adapters are assigned to fields inside the setAdapter calls; saveDraftFields and
		// populateFields use those fields.
		speakLanguagesList.setAdapter(nativeAdapter = new AdapterNativeLanguages(getProfileSession(), getActivity(), true, false, R.layout.layout_settings_value_native_language, AdapterNativeLanguages.MODE_EDIT));
		learningList.setAdapter(learningAdapter = new AdapterLearningLanguages(getProfileSession(), getActivity(), true));
        interestsList.setAdapter(interestsAdapter = new AdapterInterests(getActivity(), true));
        purposeHolder.setArrowVisible(false);
	}

	/**
	 * Locale codes of the spoken languages, handed to the native language picker.
	 */
	private List<String> getSpeakCodes() {
		List<String> loc = new ArrayList<String>();
		for (LocaleRecord ld : nativeAdapter.getLanguages())
			loc.add(ld.getLocale());

		return loc;
	}

	/**
	 * Locale codes of the learning languages, handed to the learning language picker.
	 */
	private List<String> getLearningCodes() {
		List<String> loc = new ArrayList<String>();
		for (LocaleRecord ld : learningAdapter.getLanguages())
			loc.add(ld.getLocale());

		return loc;
	}

	/**
	 * Opens the learning language picker unless 5 languages are already listed; the keyboard is
	 * hidden even when only the limit toast appears.
	 */
	private void showLearningDialog() {
		if (dialogHolder != null)
			return;
		Activity activity = ProgramAccess.getProgramController().getCurrentActivity();
		if (activity == null)
			return;
		onHide();
		if (learningAdapter.getCount() < 5) {
			// An added language is appended to the adapter and the dialog closes; cancelling just
			// closes it.
			LanguagePicker fragment = new LanguagePicker(getActivity(), getProfileSession(), getLearningCodes(), new LanguagePicker.LanguagePickerListener() {
				@Override
				public void onLanguageAdded(LocaleRecord learnLanguage) {
					Map<String, String> dic = new HashMap<>();
					dic.put("Action", "Add Learning Language");
					Analytics.logEventWithParams("Action Edit Profile", dic);
					
					learningAdapter.addLanguage(learnLanguage);
					if (dialogHolder != null)
						dialogHolder.dismiss();
				}

				@Override
				public void onCancel() {
					if (dialogHolder != null)
						dialogHolder.dismiss();
				}
			});
			// Zero padding lets the picker fill the dialog.
			dialogView = new DialogView(activity);
			dialogView.setContainerPadding(0);
			dialogView.setContentView(fragment.getView());
			dialogView.setTitle(ProgramAccess.getString(R.string.add_language));
			dialogHolder = DialogHelper.showDialogView(activity, dialogView);
			dialogHolder.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					dialogView.release();
					dialogView = null;
					dialogHolder = null;
				}
			});
		} else {
			Toast.makeText(getActivity(), ProgramAccess.getString(R.string.you_have_maximum_learn_languages_count), Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Same flow as showLearningDialog for spoken languages, with the same limit of 5.
	 */
	private void showSpeakDialog(){
		if (dialogHolder!=null)
			return;
		Activity activity = ProgramAccess.getProgramController().getCurrentActivity();
		if (activity == null)
			return;
		onHide();
		// Example: with 5 spoken languages the toast is shown and no picker opens.
		if (nativeAdapter.getCount() < 5) {
			NativeLanguagePicker fragment = new NativeLanguagePicker(getActivity(), getProfileSession(), getSpeakCodes(), new NativeLanguagePicker.LanguagePickerCallback() {
				@Override
				public void onLanguageAdded(LocaleRecord newLanguage) {
					Map<String, String> dic = new HashMap<>();
					dic.put("Action", "Add Speak Language");
					Analytics.logEventWithParams("Action Edit Profile", dic);
					
					nativeAdapter.addLanguage(newLanguage);
					if (dialogHolder != null)
						dialogHolder.dismiss();
				}

				@Override
				public void onCancel() {
					if (dialogHolder != null)
						dialogHolder.dismiss();
				}
			});
			dialogView = new DialogView(activity);
			dialogView.setContainerPadding(0);
			dialogView.setContentView(fragment.getView());
			dialogView.setTitle(ProgramAccess.getString(R.string.add_language));
			dialogHolder = DialogHelper.showDialogView(activity, dialogView);
			dialogHolder.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					dialogView.release();
					dialogView = null;
					dialogHolder = null;
				}
			});
		}else {
			Toast.makeText(getActivity(), ProgramAccess.getString(R.string.you_have_maximum_speak_languages_count), Toast.LENGTH_SHORT).show();
		}
	}
   
	/**
	 * Opens the multi-select of interests with the current ones checked; OK merges the selection
	 * into the shown list.
	 */
	private void showInterestsDialog(){
    	if (dialogHolder!=null)
    		return;
		final Activity activity = ProgramAccess.getProgramController().getCurrentActivity();
		ProfileSession profile = getProfileSession();
		// Interests can't be chosen before the repository loads, since the selection adapter is
		// built from it.
		if (activity == null || profile == null || !profile.getRepository().isLoaded())
			return;
		onHide();
        final MultiSelectController multiSelect = new MultiSelectController(profile, activity, 3);
		final AdapterInterestMultiSelect adapter = getInterestAdapter(activity);
		
		// Marks the currently shown interests as selected in the reused selection adapter.
		Set<String> ids = new HashSet<String>();
		for (LanguageTranslation i : interestsAdapter.getInterests())
			ids.add(i.getCode());
		adapter.setSelectedIds(ids);
		multiSelect.setAdapter(adapter);
		dialogView = new DialogView(activity);
		dialogView.setTitle(ProgramAccess.getString(R.string.add_interests));
		dialogView.setContentView(multiSelect.getView());
		dialogView.setColorScheme(DialogView.ColorScheme.Light);
		// Cancel only resets the adapter's filter; the shown interests stay as they were.
		dialogView.addButton(1, ProgramAccess.getString(R.string.cancel), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				adapter.reapplyFilter();
			}
		});
		dialogView.addButton(2, ProgramAccess.getString(R.string.ok), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The selection is stored in the adapter before its selected items are read.
				adapter.saveSelection();
				List<LetterSectionItem> selectedItems = getInterestAdapter(activity).getSelectedItems();
				List<LanguageTranslation> items = new ArrayList<LanguageTranslation>();
				for (LetterSectionItem item : selectedItems) {
					items.add(item.getWebItem());
				}

				// Merged into the shown interests rather than replacing them.
				interestsAdapter.mergeInterests(items);
			}
		});
		dialogHolder = DialogHelper.showDialogView(activity, dialogView);
		// The filter is reset on every close, so the next dialog starts unfiltered.
		dialogHolder.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				adapter.reapplyFilter();
				dialogView.release();
				dialogView = null;
				dialogHolder = null;
			}
		});
    }
}
