/*
 * Shows a profile screen in view-only form: once the layout is inflated, initViews wraps each row
 * in a holder and setupViews labels those rows and attaches adapters, an order that matters
 * because setupViews calls into the holders. When the profile session is ready, onProfileReady
 * requests the user's moment data through momentObserver. After the data repository has loaded,
 * populateViews copies the profile's fields into the rows. Moment results flow into updateStats,
 * which fills the count tiles and the student and teacher feeds. Back, edit, verification and
 * loading requests leave the screen only as numbered events sent to the EventListener set through
 * onItemSelected, and onPause writes a changed avatar choice back to the profile.
 */
package com.zenvitor.language.android.ui.fragments;

import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvitor.android.common.help_classes.EventListener;
import com.zenvitor.android.common.help_classes.StringUtils;
import com.zenvitor.android.common.ui.events.ItemListener;
import com.zenvitor.chat.util.DateUtils2;
import com.zenvitor.language.android.R;
import com.zenvitor.language.android.adapters.AdapterCountries;
import com.zenvitor.language.android.adapters.AdapterInterests;
import com.zenvitor.language.android.adapters.AdapterLearningLanguages;
import com.zenvitor.language.android.adapters.AdapterNativeLanguages;
import com.zenvitor.language.android.adapters.AdapterProfileImages;
import com.zenvitor.language.android.analytics2.Analytics;
import com.zenvitor.language.android.chatitem.FileHolder;
import com.zenvitor.language.android.controllers.CountTilesHolder;
import com.zenvitor.language.android.controllers.ProfileBackgroundHolder;
import com.zenvitor.language.android.controllers.ValueItemHolder;
import com.zenvitor.language.android.controllers.GenderSettingsController;
import com.zenvitor.language.android.controllers.ReorderableListController;
import com.zenvitor.language.android.controllers.SimpleListController;
import com.zenvitor.language.android.controllers.VerificationController;
import com.zenvitor.language.android.controllers.TextHeaderController;
import com.zenvitor.language.android.controllers.feed.FeedAction;
import com.zenvitor.language.android.controllers.feed.FeedSection;
import com.zenvitor.language.android.entities.ChatEnums;
import com.zenvitor.language.android.entities.profile.ProfileContext;
import com.zenvitor.language.android.entities.profile.ProfileSession;
import com.zenvitor.language.android.entities.profile.ProfileInfo;
import com.zenvitor.language.android.entities.profile.HasCounter;
import com.zenvitor.language.android.entities.profile.ProfileDetails;
import com.zenvitor.language.android.entities.profile.ProfileHelper;
import com.zenvitor.language.android.entities.profile.ProfileUpdate;
import com.zenvitor.language.android.help_classes.LanguageHelper;
import com.zenvitor.language.android.help_classes.ImageLoaderHelper;
import com.zenvitor.language.android.help_classes.FeatureFlags;
import com.zenvitor.language.android.help_classes.TrustBadge;
import com.zenvitor.language.android.help_classes.ProfileBackgrounds;
import com.zenvitor.language.android.help_classes.ProgramAccess;
import com.zenvitor.language.android.help_classes.cache.ResultGate;
import com.zenvitor.language.android.help_classes.feed.ContentType;
import com.zenvitor.language.android.help_classes.zodiac.Zodiac;
import com.zenvitor.language.android.moments.items.MomentFactory;
import com.zenvitor.language.android.servers.web.catalog.LanguageTranslation;
import com.zenvitor.language.android.ui.activities.ActivityImagePreviewer;
import com.zenvitor.language.android.ui.activities.ActivityNavigationSettings;
import com.zenvitor.moment.FeedFilter;
import com.zenvitor.moment.UserRole;
import com.zenvitor.moment.contract.PlaceInfo;
import com.zenvitor.moment.contract.ResultCallback2;
import com.zenvitor.moment.model.Moment;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

@Deprecated
public class FragmentSettingsProfile extends HPFragment implements View.OnClickListener, EventListener, ItemListener {

	private LayoutInflater inflater;
	private View backButton;
	private View editButton;
	private TrustBadge confirmState;
	private ProfileBackgroundHolder photo;
	private ValueItemHolder username;
	private ValueItemHolder purpose;
	private ValueItemHolder memberId;
	private ValueItemHolder aboutYou;
	private GenderSettingsController horoscope;
	private VerificationController verified;
	private ValueItemHolder nationality;
	private ValueItemHolder currentLocation;
	private TextHeaderController headerLanguages;
	private SimpleListController iSpeak;
	private SimpleListController iLearn;
	private TextHeaderController headerOtherInfo;
	private ValueItemHolder school;
	private ValueItemHolder occupation;
	private ValueItemHolder memberSince;
	private ReorderableListController interests;
	/**
	 * Receiver of every event this screen raises; it is set by onItemSelected and stays null until
	 * then, and while it is null each event is dropped without effect.
	 */
	private EventListener listener;
	private CountTilesHolder statsView;
	/**
	 * Student and teacher feed sections, built in initViews and refilled by updateStats whenever
	 * moment data arrives.
	 */
	private ActivityFeedPanel activitySection;
	private ValueItemHolder activeIn;
	/**
	 * Value view of the active-in row, inflated in setupViews; updateLogos looks up its logo
	 * images, so it can only run after setupViews has set this field.
	 */
	private View activeInView;

	private AdapterProfileImages profileImagesAdapter;
	/**
	 * Builds the adapter on first call and reuses it afterwards. It is kept in view-only mode:
	 * avatar selection is refused and add or edit taps do nothing, while tapping an image opens
	 * the previewer.
	 */
	public AdapterProfileImages getProfileImagesAdapter() {
		if (profileImagesAdapter == null)
		{
			profileImagesAdapter = new AdapterProfileImages(getActivity(), getProfileSession());
			profileImagesAdapter.setEditMode(false);
			profileImagesAdapter.setListener(new AdapterProfileImages.ImageActionListener() {
				@Override
				public void onAvatarSelected(String code, final int position) {
					if (profileImagesAdapter == null)
						return;

					// The previewer gets the adapter's current image list and the tapped item from
					// that same list, so position must be a valid index into it.
					List<FileHolder> items = profileImagesAdapter.getImageSources();
					ActivityImagePreviewer.start(getActivity(), items, items.get(position));
				}

				@Override
				public void onAvatarEdit(String code) {}

				@Override
				public void onAddClick() {}

				@Override
				public boolean canSelectAvatar() {
					return false;
				}
			});
		}
		return profileImagesAdapter;
	}

	private AdapterCountries countriesAdapter;
	/**
	 * Built on first use from the session's data repository; populateViews asks it for a row view
	 * for a country code and falls back to the unknown text when it returns null.
	 */
	public AdapterCountries getCountriesAdapter() {
		if (countriesAdapter == null)
			countriesAdapter = new AdapterCountries(getActivity(), getProfileSession().getDataRepository(), R.layout.control_icontext);
		return countriesAdapter;
	}

	/**
	 * These three adapters are created in setupViews and filled by populateViews, which therefore
	 * depends on setupViews having run in the same onViewCreated pass.
	 */
	private AdapterNativeLanguages nativeAdapter;
	private AdapterLearningLanguages learningAdapter;
	private AdapterInterests interestsAdapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		this.inflater = inflater;
		// Inflated with no parent, so the layout's root parameters are not resolved against the
		// container; the inflater is also kept in a field.
		return this.inflater.inflate(R.layout.fragment_profilesettings, null);
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		// initViews must run first, because setupViews calls methods on the holders it creates.
		initViews();
		setupViews();
	}

	@Override
	public void onItemSelected(EventListener listener) {
		this.listener = listener;
	}

	/**
	 * Wraps each row of the inflated layout in its holder; getView() is non-null here because the
	 * method is called from onViewCreated. The feed panel searches the whole fragment view for its
	 * own rows.
	 */
	private void initViews() {
		backButton = getView().findViewById(R.id.btnBack);
		editButton = getView().findViewById(R.id.btnEdit);
		confirmState = new TrustBadge((ImageView)getView().findViewById(R.id.imgConfirmState), R.drawable.ic_settings_trust_header, R.drawable.ic_settings_suspicious_header);
		photo = new ProfileBackgroundHolder(getProfileSession(), getView().findViewById(R.id.viewProfilePhoto));
		username = new ValueItemHolder(getView().findViewById(R.id.viewUsername));
		purpose = new ValueItemHolder(getView().findViewById(R.id.viewPurpose));
		memberId = new ValueItemHolder(getView().findViewById(R.id.viewMemberId));
		verified = new VerificationController(getView().findViewById(R.id.viewVerified));
		aboutYou = new ValueItemHolder(getView().findViewById(R.id.viewAboutYou), true);
		horoscope = new GenderSettingsController(getView().findViewById(R.id.viewHoroscope));
		nationality = new ValueItemHolder(getView().findViewById(R.id.viewNationality));
		currentLocation = new ValueItemHolder(getView().findViewById(R.id.viewCurrentLocation));
		headerLanguages = new TextHeaderController(getView().findViewById(R.id.viewHeaderLanguages));
		iSpeak = new SimpleListController(getView().findViewById(R.id.viewISpeak));
		iLearn = new SimpleListController(getView().findViewById(R.id.viewImLearning));
		headerOtherInfo = new TextHeaderController(getView().findViewById(R.id.viewHeaderOtherInformation));
		school = new ValueItemHolder(getView().findViewById(R.id.viewSchool));
		interests = new ReorderableListController(getView().findViewById(R.id.viewInterests));
		occupation = new ValueItemHolder(getView().findViewById(R.id.viewOccupation));
		memberSince = new ValueItemHolder(getView().findViewById(R.id.viewMemberSince));
		activeIn = new ValueItemHolder(getView().findViewById(R.id.viewActiveIn));
		statsView = new CountTilesHolder(getView().findViewById(R.id.viewMoments), null);
		activitySection = new ActivityFeedPanel(getView());
	}

	private void setupViews() {
		// Each label is a localized string followed by a colon, and each row is set to bold type.
		// The back button, edit button and verification row all route their clicks to onClick, and
		// the purpose row is made non-editable.
		TextView txtHeader = (TextView) getView().findViewById(R.id.txtHeader);
		txtHeader.setText(ProgramAccess.getStringById(R.string.me));
		
		backButton.setOnClickListener(this);
		editButton.setOnClickListener(this);
		username.setTypeface(android.graphics.Typeface.DEFAULT_BOLD);
		memberId.setTypeface(android.graphics.Typeface.DEFAULT_BOLD);
		aboutYou.setTypeface(android.graphics.Typeface.DEFAULT_BOLD);
		horoscope.setTypeface(android.graphics.Typeface.DEFAULT_BOLD);
		verified.setTypeface(android.graphics.Typeface.DEFAULT_BOLD);
		nationality.setTypeface(android.graphics.Typeface.DEFAULT_BOLD);
		currentLocation.setTypeface(android.graphics.Typeface.DEFAULT_BOLD);
		purpose.setTypeface(android.graphics.Typeface.DEFAULT_BOLD);
		headerLanguages.setTypeface(android.graphics.Typeface.DEFAULT_BOLD);
		iSpeak.setTypeface(android.graphics.Typeface.DEFAULT_BOLD);
		iLearn.setTypeface(android.graphics.Typeface.DEFAULT_BOLD);
		activeIn.setTypeface(android.graphics.Typeface.DEFAULT_BOLD);
		headerOtherInfo.setTypeface(android.graphics.Typeface.DEFAULT_BOLD);
		school.setTypeface(android.graphics.Typeface.DEFAULT_BOLD);
		occupation.setTypeface(android.graphics.Typeface.DEFAULT_BOLD);
		memberSince.setTypeface(android.graphics.Typeface.DEFAULT_BOLD);
		interests.setTypeface(android.graphics.Typeface.DEFAULT_BOLD);
		
		photo.setAdapter(getProfileImagesAdapter());
		photo.setEditBackgroundVisible(false);
		username.setHeader(ProgramAccess.getStringById(R.string.username) + ":");
		memberId.setHeader(ProgramAccess.getStringById(R.string.member_id) + ":");
		aboutYou.hideDivider();
		aboutYou.setHeader(ProgramAccess.getStringById(R.string.about_you) + ":");
		aboutYou.setCompact();
		horoscope.setHeader(ProgramAccess.getStringById(R.string.horoscope) + ":");
		verified.setHeader(ProgramAccess.getStringById(R.string.verified) + ":");
		verified.setOnClickListener(this);
		nationality.setHeader(ProgramAccess.getStringById(R.string.nationality) + ":");
		currentLocation.setHeader(ProgramAccess.getStringById(R.string.current_location) + ":");
		purpose.setHeader(ProgramAccess.getStringById(R.string.purpose) + ":");
		headerLanguages.setText(ProgramAccess.getStringById(R.string.languages) + ":");
		iSpeak.setHeader(ProgramAccess.getStringById(R.string.i_speak) + ":");
		iSpeak.hideDivider();
		iLearn.setHeader(ProgramAccess.getStringById(R.string.i_m_learning) + ":");
		headerOtherInfo.setText(ProgramAccess.getStringById(R.string.other_information) + ":");
		school.setHeader(ProgramAccess.getStringById(R.string.education) + ":");
		school.setCompact();
		activeIn.setHeader(ProgramAccess.getStringById(R.string.active_in) + ":");
		// The active-in row shows an inflated logo layout instead of text; the reference is kept
		// so updateLogos can reach its images later.
		activeIn.setValueView(activeInView = LayoutInflater.from(getContext()).inflate(R.layout.layout_active_in, null));
		occupation.setHeader(ProgramAccess.getStringById(R.string.occupation) + ":");
		memberSince.setHeader(ProgramAccess.getStringById(R.string.member_since) + ":");
		nativeAdapter = new AdapterNativeLanguages(getProfileSession(), getActivity(), AdapterNativeLanguages.MODE_EDIT);
		iSpeak.setAdapter(nativeAdapter);
		learningAdapter = new AdapterLearningLanguages(getProfileSession(), getActivity());
		iLearn.setAdapter(learningAdapter);
		interests.setHeader(ProgramAccess.getStringById(R.string.interests) + ":");
		interestsAdapter = new AdapterInterests(getActivity(), false);
		interests.setAdapter(interestsAdapter);
		purpose.setEditable(false);
	}

	/**
	 * onProfileReady turns this on before a repository load and off when the load ends, whatever
	 * its outcome.
	 */
	public void setLoading(boolean showLoading) {
		// event 3 reports the loading state
		if (listener != null)
			listener.onEvent(this, 3, showLoading);
	}

	/**
	 * Picks this profile's entry out of the result map by user id. A null or empty map, or no
	 * current profile, passes null on, which zeroes the counts and empties both feeds.
	 */
	private final ResultCallback2<PlaceInfo> momentObserver = new ResultCallback2<PlaceInfo>() {
		@Override
		public void onResultMap(Map<String, PlaceInfo> result) {
			super.onResultMap(result);
			ProfileInfo profile = getProfileState();
			PlaceInfo placeInfo = null;
			if (result != null && !result.isEmpty() && profile != null) {
				// A map with no entry for this user id also yields null here, so updateStats then
				// resets the counts as it does for an empty map.
				placeInfo = result.get(profile.getUserId());
			}
			updateStats(placeInfo);
		}
	};

	@Override
	protected void onProfileReady(final ProfileSession profile) {
		super.onProfileReady(profile);
		getProfileSession().getMomentChatConnection().getSchedule().loadCachedOrFetch(
getProfileState().getUserId(), momentObserver, true);
		Analytics.logEvent("Show Profile");
		
		if (!profile.getDataRepository().isReady()) {
			setLoading(true);		
			profile.getDataRepository().load(new ResultGate(4) {
				@Override
				public void onComplete(boolean allCompleted) {
					setLoading(false);
					if (allCompleted)
						populateViews(profile);
					else 
						requestBack();
				}
			});
		}
		else {
			setLoading(false);
			populateViews(profile);
		}
	}
	
	private void populateViews(ProfileSession profile) {
		// username is null until initViews runs, so a call that arrives before the view exists
		// does nothing, and the rows stay empty until a later call.
		if (username == null)
			return;

		ProfileUpdate userProfile = getLegacyProfile();
		verified.setVerification(userProfile);
		username.setValue(userProfile.getDisplayName());
		// With no photo URI, the background comes from the built-in resource picked by the photo
		// resource id, and the tag holds that id as an Integer. Otherwise the tag holds the URI
		// string and the image is loaded from it, so the tag's type tells which source the
		// background uses.
		if (StringUtils.isEmpty((CharSequence) userProfile.getPhotoUri()))
		{
			photo.setTag(Integer.valueOf(userProfile.getPhotoResId()));
			photo.setBackgroundResource(ProfileBackgrounds.instance.getBackgroundResource(userProfile.getPhotoResId()));
		}
		else
		{
			photo.setTag(userProfile.getPhotoUri());
			photo.loadBackground(userProfile.getPhotoUri());
		}

		confirmState.bind(userProfile);

		// An empty birth stamp and one that fails to parse both end in the same not-set state,
		// with no zodiac image and the empty-age text. A parsed date shows the years up to now and
		// that date's zodiac sign. If the age computation throws, the age text is left unchanged
		// but the sign is still shown.
		if(!TextUtils.isEmpty(userProfile.getBirthDate())) {
			Date birthDate = null;
			try {
				birthDate = DateUtils2.parseStamp(userProfile.getBirthDate());
			} catch (ParseException e1) {
				e1.printStackTrace();
			}
			if(birthDate != null) {
				try {
					Calendar now = Calendar.getInstance();
					Date nowDate = now.getTime();
					// The age helper is named in full because the imported DateUtils2 is the chat
					// class used above for parsing.
					horoscope.setAge(String.valueOf(com.zenvitor.language.android.help_classes.DateUtils2.getYearsBetween(birthDate, nowDate)));
				} catch (Exception e) {
					e.printStackTrace();
				}
				horoscope.setImageVisible(true);
				horoscope.setImageResource(Zodiac.getIconResource(Zodiac.fromDate(birthDate)));
				horoscope.setValue(Zodiac.getName(Zodiac.fromDate(birthDate)));
			}
			else {
				horoscope.setImageVisible(false);
				horoscope.setAge(ProgramAccess.getStringById(R.string.empty_age));
				horoscope.setImageDrawable((BitmapDrawable) null);
				horoscope.setValue(ProgramAccess.getStringById(R.string.not_set));
			}
		}
		else {
			horoscope.setImageVisible(false);
			horoscope.setAge(ProgramAccess.getStringById(R.string.empty_age));
			horoscope.setImageDrawable((BitmapDrawable) null);
			horoscope.setValue(ProgramAccess.getStringById(R.string.not_set));
		}

		updateLogos(userProfile);
		horoscope.setGender(ChatEnums.Gender.fromValue(userProfile.getGender()));
		memberId.setValue(userProfile.getMemberId());
		aboutYou.setValue(userProfile.getAbout());
		// Nationality and current location follow one rule: an empty code, or a code for which the
		// countries adapter returns no view, shows the unknown text; otherwise the adapter's view
		// replaces the value text.
		String countryCode = userProfile.getNationality();
		if (!StringUtils.isEmpty((CharSequence) countryCode)) {
			View v = getCountriesAdapter().getCountryView(countryCode);
			if (v != null)
				nationality.setValueView(v);
			else
				nationality.setValue(ProgramAccess.getStringById(R.string.unknown));
		} else
			nationality.setValue(ProgramAccess.getStringById(R.string.unknown));
		countryCode = userProfile.getCountry();
		if (!StringUtils.isEmpty((CharSequence) countryCode)) {
			View v = getCountriesAdapter().getCountryView(countryCode);
			if (v != null)
				currentLocation.setValueView(v);
			else
				currentLocation.setValue(ProgramAccess.getStringById(R.string.unknown));
		} else
			currentLocation.setValue(ProgramAccess.getStringById(R.string.unknown));

		school.setValue(userProfile.getSchool());
		occupation.setValue(userProfile.getOccupation());
		// Language codes are sorted and then de-duplicated before the adapters get them, so a code
		// listed twice is shown once.
		nativeAdapter.setLanguages(LanguageHelper.removeDuplicates(LanguageHelper.sortItems(userProfile.getNativeLanguageCodes())));
		learningAdapter.setLanguages(LanguageHelper.removeDuplicates(LanguageHelper.sortItems(userProfile.getLearningLanguageCodes())));
		// The member-since date is formatted in the language resolved from the session, which is
		// passed as a ProfileContext.
		memberSince.setValue(DateUtils2.getInstance().formatLongDate(userProfile.getMemberSinceIso(), LanguageHelper.resolveLanguage((ProfileContext) profile)));
		// Interests are resolved only while the repository is ready, and ids it cannot translate
		// are dropped, so three ids with one unknown show two entries. Otherwise the row shows its
		// loading state and keeps its previous items, because setInterests is not called.
		if (profile.getDataRepository().isReady())
		{
			List<LanguageTranslation> linterests = new ArrayList<>();
			for (String interestId : userProfile.getInterestIds())
			{
				LanguageTranslation lng = profile.getDataRepository().getLanguageTranslation(interestId);
				if (lng != null)
					linterests.add(lng);
			}
			interestsAdapter.setInterests(linterests);
			interests.setLoading(false);
		}
		else
			interests.setLoading(true);

		// The selected avatar is set before the list, and the list is handed over as a new
		// ArrayList built from the profile's avatars.
		getProfileImagesAdapter().setSelectedAvatar(userProfile.getAvatarCode());
        getProfileImagesAdapter().setAvatars(new ArrayList(userProfile.getAvatars()));
	}

	private void updateLogos(ProfileDetails profile) {
		// Each logo shows its active or inactive drawable depending on whether hasProgramFlags
		// accepts that logo's mask for this profile.
		ImageLoaderHelper.setResourceImage((ImageView)activeInView.findViewById(R.id.imgLogoHP), ProfileHelper.hasProgramFlags(profile, 3) ? R.drawable.ic_chat_active_hp : R.drawable.ic_chat_inactive_hp);
		ImageLoaderHelper.setResourceImage((ImageView)activeInView.findViewById(R.id.imgLogoLP), ProfileHelper.hasProgramFlags(profile, 3072) ? R.drawable.ic_chat_active_lp : R.drawable.ic_chat_inactive_lp);
		ImageLoaderHelper.setResourceImage((ImageView)activeInView.findViewById(R.id.imgLogoTP), ProfileHelper.hasProgramFlags(profile, 12) ? R.drawable.ic_chat_active_tp : R.drawable.ic_chat_inactive_tp);
	}

	@Override
	public void onEvent(Object sender, int event, Object data) {
		
	}

	@Override
	public boolean onKey(int keyCode, KeyEvent event) {
		// Returning false leaves every key press unconsumed, so it is handled elsewhere.
		return false;
	}

	@Override
	public void onPause() {
		super.onPause();
		ProfileUpdate userProfile = getLegacyProfile();
		String oldAvatarId = userProfile.getAvatarCode();
		String newAvatarId = getProfileImagesAdapter().getSelectedAvatar();
		if (!TextUtils.isEmpty(newAvatarId))
		{
			if (TextUtils.isEmpty(oldAvatarId))
				userProfile.setAvatarCode(getProfileImagesAdapter().getSelectedAvatar());
			else if (newAvatarId.compareTo(oldAvatarId) != 0)
				userProfile.setAvatarCode(getProfileImagesAdapter().getSelectedAvatar());
		}
	}

	@Override
	public int getListSize() {
		// Returns the tab id of the profile settings tab from ActivityNavigationSettings.
		return ActivityNavigationSettings.SettingsTab.PROFILE.getTabId();
	}

	/**
	 * The item must be a ProfileUpdate, and any other type fails on the cast. After it is kept as
	 * the profile data, every view is refilled from the current session.
	 */
	@Override
	public void onItemChanged(Object item) {
		ProfileUpdate profileUpdate = (ProfileUpdate)item;
		setProfileData(profileUpdate);
		populateViews(getProfileSession());
		
	}

	@Override
	public void onClick(View v) {
		// Clicks are matched by view id, so the back button, edit button and verification row need
		// distinct ids.
		if (v.getId() == backButton.getId())
			requestBack();
		else if (v.getId() == editButton.getId()) {
			// event 1 asks to edit the profile
			if (listener != null)
				listener.onEvent(this, 1, null);
		} else if (v.getId() == verified.getId()) {
			// A feature flag decides what counts as verified: with it, any non-zero flags count;
			// without it, a score threshold decides. Only an unverified user raises event 2, and a
			// tap by a verified user does nothing. The local boolean hides the field of the same
			// name inside this branch.
			ProfileUpdate profile = getLegacyProfile();
			boolean verified;
			if (FeatureFlags.hasFlag64())
				verified = ProfileHelper.hasNonZeroFlags((HasCounter) profile);
			else verified = ProfileHelper.meetsScoreThreshold((HasCounter) profile);
			// event 2 asks to start the verification
			if (!verified && listener != null)
				listener.onEvent(this, 2, null);
		}
	}

	public void updateStats(PlaceInfo placeInfo) {
		// statsView is null until initViews runs, so results that arrive earlier are dropped, not
		// stored.
		if (statsView != null) {
			if (placeInfo == null) {
				statsView.setCounts(0, 0, 0, 0);
				activitySection.updateFeedPanels(new ArrayList<Moment>(),new ArrayList<Moment>());
			}
			else {
				// Counts are passed in the order min count, max count, max level, min level. The
				// suitable types fill the student panel and the extra types fill the teacher
				// panel.
				statsView.setCounts(placeInfo.getMinCount(), placeInfo.getMaxCount(), placeInfo.getMaxLevel(), placeInfo.getMinLevel());
				activitySection.updateFeedPanels(placeInfo.getSuitableTypes(), placeInfo.getExtraTypes());
			}
		}
	}

	private void requestBack() {
		// event 0 asks to go back
		if (listener != null)
			listener.onEvent(this, 0, null);
	}

	/**
	 * Shows the user's own activity in two sections, with student questions and teacher exercises
	 * both filtered to the user's own content by FeedFilter.Me. The headers stay hidden until the
	 * first updateFeedPanels.
	 */
	private class ActivityFeedPanel {
		private final int studentIndex;
		private final int teacherIndex;
		private final TextHeaderController studentActivity;
		private final TextHeaderController teacherActivity;
		private final FeedSection studentFeed;
		private final FeedSection teacherFeed;

		/**
		 * Each feed gets white backgrounds, a more-title and a create action with its title and
		 * subtitle. The two differ only in role, content type, target panel and strings.
		 */
		ActivityFeedPanel(View activityPanel) {
			studentIndex = 0;
			teacherIndex = 1;

			studentActivity = new TextHeaderController(activityPanel.findViewById(R.id.viewStudentActivity));
			teacherActivity = new TextHeaderController(activityPanel.findViewById(R.id.viewTeacherActivity));
			studentActivity.setText(ProgramAccess.getStringById(R.string.student_activity));
			teacherActivity.setText(ProgramAccess.getStringById(R.string.teacher_activity));
			studentActivity.setVisible(false);
			teacherActivity.setVisible(false);
			studentFeed = new FeedSection(null, UserRole.STUDENT, ContentType.Question, FeedFilter.Me, activityPanel.findViewById(R.id.pnlFeedYourQuestions));
			studentFeed.setBackgroundColor(R.color.white);
			studentFeed.setMoreBackgroundColor(R.color.white);
			studentFeed.setMoreTitle(R.string.your_questions).setAction(FeedAction.CREATE_QUESTION, ProgramAccess.getStringById(R.string.post_a_question), ProgramAccess.getStringById(R.string.get_help_with_pronunciation_grammar_and_more));
			teacherFeed = new FeedSection(null, UserRole.TEACHER, ContentType.Exercise, FeedFilter.Me, activityPanel.findViewById(R.id.pnlFeedYourExercises));
			teacherFeed.setBackgroundColor(R.color.white);
			teacherFeed.setMoreBackgroundColor(R.color.white);
			teacherFeed.setMoreTitle(R.string.my_exercises).setAction(FeedAction.CREATE_EXERCISE, ProgramAccess.getStringById(R.string.post_an_exercise), ProgramAccess.getStringById(R.string.teach_and_challenge_learners_by_creating_an_exercise));
		}

		void updateFeedPanels(List<Moment> studentMoments, List<Moment> teacherMoments) {
			// The session is read on each call, and moments become feed blocks through
			// MomentFactory with the content type of their panel. Both headers are made visible on
			// every call, even when the lists are empty.
			final ProfileSession profile = getProfileSession();
			studentActivity.setVisible(true);
			studentFeed.bindItems(MomentFactory.createBlocks(profile, studentMoments, ContentType.Question));
			teacherActivity.setVisible(true);
			teacherFeed.bindItems(MomentFactory.createBlocks(profile, teacherMoments, ContentType.Exercise));
		}
	}
}
