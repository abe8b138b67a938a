/*
 * Builds a read-only profile screen in three steps once the view exists. findViews wraps each
 * layout block in a holder or controller. setupViews gives those holders headers, bold typefaces
 * and adapters. bindProfile then fills them from a ProfileUpdate built from the session's profile
 * info. bindProfile runs again when the profile becomes ready and when tab state is restored, so
 * repeated calls refresh the same views. Interests wait on the session's DataRepository, post
 * lists and count tiles arrive later through momentsCallback, and taps from the buttons, tiles and
 * posts section become activity intents.
 */
package com.zenvitor.language.android.ui.fragments;

import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvitor.language.android.R;
import com.zenvitor.language.android.adapters.AdapterCountries;
import com.zenvitor.language.android.adapters.AdapterInterests;
import com.zenvitor.language.android.adapters.AdapterLearningLanguages;
import com.zenvitor.language.android.adapters.AdapterNativeLanguages;
import com.zenvitor.language.android.adapters.AdapterProfileImages;
import com.zenvitor.language.android.analytics2.Analytics;
import com.zenvitor.language.android.chatitem.FileHolder;
import com.zenvitor.language.android.chatitem.MomentItem2;
import com.zenvitor.language.android.controllers.CountTilesHolder;
import com.zenvitor.language.android.controllers.PostCompactController;
import com.zenvitor.language.android.controllers.ProfileBackgroundHolder;
import com.zenvitor.language.android.controllers.ValueItemHolder;
import com.zenvitor.language.android.controllers.GenderSettingsController;
import com.zenvitor.language.android.controllers.ReorderableListController;
import com.zenvitor.language.android.controllers.SimpleListController;
import com.zenvitor.language.android.controllers.VerificationController;
import com.zenvitor.language.android.controllers.TextHeaderController;
import com.zenvitor.language.android.controllers.feed.FeedAction;
import com.zenvitor.language.android.controllers.feed.FeedSection;
import com.zenvitor.language.android.controllers.feed.MyPostsSection;
import com.zenvitor.language.android.entities.ChatEnums;
import com.zenvitor.language.android.entities.profile.ProfileBasics;
import com.zenvitor.language.android.entities.profile.ProfileDetails;
import com.zenvitor.language.android.entities.profile.ProfileHelper;
import com.zenvitor.language.android.entities.profile.ProfileInfo;
import com.zenvitor.language.android.entities.profile.ProfileSession;
import com.zenvitor.language.android.entities.profile.ProfileUpdate;
import com.zenvitor.language.android.entities.profile.SessionManager;
import com.zenvitor.language.android.help_classes.FeatureFlags;
import com.zenvitor.language.android.help_classes.ImageLoaderHelper;
import com.zenvitor.language.android.help_classes.LanguageHelper;
import com.zenvitor.language.android.help_classes.ProfileBackgrounds;
import com.zenvitor.language.android.help_classes.ProgramAccess;
import com.zenvitor.language.android.help_classes.TrustBadge;
import com.zenvitor.language.android.help_classes.VerificationChecker;
import com.zenvitor.language.android.help_classes.cache.DataRepository;
import com.zenvitor.language.android.help_classes.cache.ResultGate;
import com.zenvitor.language.android.help_classes.feed.ContentType;
import com.zenvitor.language.android.help_classes.zodiac.Zodiac;
import com.zenvitor.language.android.servers.web.catalog.LanguageTranslation;
import com.zenvitor.language.android.moments.items.MomentFactory;
import com.zenvitor.language.android.ui.activities.ActivityImagePreviewer;
import com.zenvitor.language.android.ui.activities.ActivityPostDetails;
import com.zenvitor.language.android.ui.activities.ActivityProfileMoments;
import com.zenvitor.language.android.ui.activities.ActivitySettings;
import com.zenvitor.language.android.ui.grp_exercise_question.ActivityEQCreateMain;
import com.zenvitor.moment.FeedFilter;
import com.zenvitor.moment.UserRole;
import com.zenvitor.moment.contract.PlaceInfo;
import com.zenvitor.moment.contract.ResultCallback2;
import com.zenvitor.android.common.help_classes.StringUtils;
import com.zenvitor.chat.util.DateUtils2;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Read-only profile screen for the session from getProfileSession(). It shows profile fields, language
 * lists, interests and post counts, and routes taps to the edit, verification, followers and post
 * screens.
 */
public class FragmentSettingsProfileNew extends HPFragment implements View.OnClickListener,
        FeedSection.FeedSectionListener, CountTilesHolder.CountTilesListener,
        PostCompactController.PostCompactListener {
    private View                   backButton;
    private View                   editButton;
    private ProfileBackgroundHolder profileBackground;
    private TrustBadge             trustBadge;
    private ValueItemHolder        usernameView;
    private ValueItemHolder        memberIdView;
    private VerificationController verifiedView;
    private GenderSettingsController horoscopeView;
    private ValueItemHolder        aboutView;
    private ValueItemHolder        nationalityView;
    private TextHeaderController   languagesHeaderView;
    private SimpleListController   spokenLanguagesView;
    private SimpleListController   learningLanguagesView;
    private ValueItemHolder        activeInView;
    private TextHeaderController   otherInfoHeaderView;
    private ValueItemHolder        schoolView;
    private ValueItemHolder        occupationView;
    private ValueItemHolder        memberSinceView;
    private ValueItemHolder        locationView;
    private ReorderableListController interestsView;
    private MyPostsSection         postsSection;
    private CountTilesHolder       momentsTiles;

    /**
     * Inflated in setupViews as the value view of the active-in row. bindBadges looks up its three
     * logo images, so setupViews must run before any bindProfile call that gets past the early
     * return.
     */
    private View                   activeInLayout;

    /**
     * imageAdapter and countriesAdapter are created on demand by their getters. The other three
     * are created in setupViews and kept so that bindProfile and bindSocialLinks can push data
     * into them later.
     */
    private AdapterProfileImages   imageAdapter;
    private AdapterLearningLanguages learningAdapter;
    private AdapterNativeLanguages nativeAdapter;
    private AdapterInterests       interestsAdapter;
    private AdapterCountries       countriesAdapter;

    /**
     * Creates the avatar adapter on the first call in view-only mode and returns the same instance
     * afterwards, so setupViews and bindProfile share one adapter. Tapping an avatar opens the
     * image previewer over the adapter's full image list, starting at the tapped entry. The edit
     * and add callbacks do nothing, and canSelectAvatar reports false.
     */
    public AdapterProfileImages getImageAdapter() {
        if (imageAdapter == null) {
            imageAdapter = new AdapterProfileImages(getActivity(), getProfileSession());
            imageAdapter.setEditMode(false);
            imageAdapter.setListener(new AdapterProfileImages.ImageActionListener() {
                @Override
                public void onAvatarEdit(String avatarUrl) {
                }

                @Override
                public void onAvatarSelected(String avatarUrl, int position) {
                    if (imageAdapter == null) {
                        return;
                    }
                    // The image list is read at tap time, so the previewer sees the avatars from
                    // the latest bindProfile. The position is used as an index into that same
                    // list.
                    List<FileHolder> imageFiles = imageAdapter.getImageSources();
                    ActivityImagePreviewer.start(getActivity(), imageFiles, imageFiles.get(position));
                }

                @Override
                public void onAddClick() {

                }

                @Override
                public boolean canSelectAvatar() {
                    return false;
                }
            });
        }
        return imageAdapter;
    }

    /**
     * Built once from the session's data repository. bindProfile uses it to turn nationality and
     * location codes into country views.
     */
    public AdapterCountries getCountriesAdapter() {
        if (countriesAdapter == null)
            countriesAdapter = new AdapterCountries(
                    getActivity(),
                    getProfileSession().getDataRepository(),
                    R.layout.control_icontext);
        return countriesAdapter;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_profilesettings, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        findViews();
        setupViews();
        bindProfile(getProfileSession());
    }

    /**
     * Reads from getView(), so it can only run after onCreateView has returned the inflated
     * layout.
     */
    private void findViews() {
        backButton = getView().findViewById(R.id.btnBack);
        editButton = getView().findViewById(R.id.btnEdit);
        // The fragment passes itself as the listener for the posts section and the count tiles,
        // and receives their callbacks through the interfaces it implements.
        postsSection = new MyPostsSection(getView(), this);
        // The badge image switches between the trust and suspicious header drawables depending on
        // the profile passed to bind in bindProfile.
        trustBadge = new TrustBadge((ImageView) getView().findViewById(R.id.imgConfirmState),
                R.drawable.ic_settings_trust_header,
                R.drawable.ic_settings_suspicious_header);
        profileBackground = new ProfileBackgroundHolder(getProfileSession(), getView().findViewById(R.id.viewProfilePhoto));
        usernameView = new ValueItemHolder(getView().findViewById(R.id.viewUsername));
        memberIdView = new ValueItemHolder(getView().findViewById(R.id.viewMemberId));
        verifiedView = new VerificationController(getView().findViewById(R.id.viewVerified));
        aboutView = new ValueItemHolder(getView().findViewById(R.id.viewAboutYou), true);
        horoscopeView = new GenderSettingsController(getView().findViewById(R.id.viewHoroscope));
        nationalityView = new ValueItemHolder(getView().findViewById(R.id.viewNationality));
        locationView = new ValueItemHolder(getView().findViewById(R.id.viewCurrentLocation));
        languagesHeaderView = new TextHeaderController(getView().findViewById(R.id.viewHeaderLanguages));
        spokenLanguagesView = new SimpleListController(getView().findViewById(R.id.viewISpeak));
        learningLanguagesView = new SimpleListController(getView().findViewById(R.id.viewImLearning));
        otherInfoHeaderView = new TextHeaderController(getView().findViewById(R.id.viewHeaderOtherInformation));
        schoolView = new ValueItemHolder(getView().findViewById(R.id.viewSchool));
        interestsView = new ReorderableListController(getView().findViewById(R.id.viewInterests));
        occupationView = new ValueItemHolder(getView().findViewById(R.id.viewOccupation));
        memberSinceView = new ValueItemHolder(getView().findViewById(R.id.viewMemberSince));
        momentsTiles = new CountTilesHolder(getView().findViewById(R.id.viewMoments), this);
        activeInView = new ValueItemHolder(getView().findViewById(R.id.viewActiveIn));
    }

    private void setupViews() {
        ((TextView) getView().findViewById(R.id.txtHeader)).setText(ProgramAccess.getString(R.string.settings));
        backButton.setOnClickListener(this);
        editButton.setOnClickListener(this);

        usernameView.setTypeface(Typeface.DEFAULT_BOLD);
        memberIdView.setTypeface(Typeface.DEFAULT_BOLD);
        aboutView.setTypeface(Typeface.DEFAULT_BOLD);
        horoscopeView.setTypeface(Typeface.DEFAULT_BOLD);
        verifiedView.setTypeface(Typeface.DEFAULT_BOLD);
        nationalityView.setTypeface(Typeface.DEFAULT_BOLD);
        locationView.setTypeface(Typeface.DEFAULT_BOLD);
        languagesHeaderView.setTypeface(Typeface.DEFAULT_BOLD);
        spokenLanguagesView.setTypeface(Typeface.DEFAULT_BOLD);
        learningLanguagesView.setTypeface(Typeface.DEFAULT_BOLD);
        activeInView.setTypeface(Typeface.DEFAULT_BOLD);
        otherInfoHeaderView.setTypefaceDirect(Typeface.DEFAULT_BOLD);
        schoolView.setTypeface(Typeface.DEFAULT_BOLD);
        occupationView.setTypeface(Typeface.DEFAULT_BOLD);
        memberSinceView.setTypeface(Typeface.DEFAULT_BOLD);
        interestsView.setTypeface(Typeface.DEFAULT_BOLD);

        // The background holder shows the avatar adapter. Its edit control is hidden because
        // nothing on this screen edits the profile.
        profileBackground.setAdapter(getImageAdapter());
        profileBackground.setEditBackgroundVisible(false);

        usernameView.setHeader(ProgramAccess.getString(R.string.username) + ":");
        memberIdView.setHeader(ProgramAccess.getString(R.string.member_id) + ":");
        aboutView.hideDivider();
        aboutView.setHeader(ProgramAccess.getString(R.string.about_you) + ":");
        aboutView.setMultiline();
        horoscopeView.setHeader(ProgramAccess.getString(R.string.horoscope) + ":");
        verifiedView.setHeader(ProgramAccess.getString(R.string.verified) + ":");
        verifiedView.setOnClickListener(this);
        nationalityView.setHeader(ProgramAccess.getString(R.string.nationality) + ":");
        locationView.setHeader(ProgramAccess.getString(R.string.current_location) + ":");
        languagesHeaderView.setText(ProgramAccess.getString(R.string.languages) + ":");
        spokenLanguagesView.setHeader(ProgramAccess.getString(R.string.i_speak) + ":");
        spokenLanguagesView.hideDivider();
        learningLanguagesView.setHeader(ProgramAccess.getString(R.string.i_m_learning) + ":");
        otherInfoHeaderView.setText(ProgramAccess.getString(R.string.other_information) + ":");
        schoolView.setHeader(ProgramAccess.getString(R.string.education) + ":");
        schoolView.setMultiline();
        activeInView.setHeader(ProgramAccess.getString(R.string.active_in) + ":");
        // The active-in row shows an inflated layout of logos instead of plain text. The reference
        // is kept so bindBadges can update the logos on every bind.
        activeInView.setValueView(activeInLayout = LayoutInflater.from(getContext()).inflate(R.layout.layout_active_in, null));
        occupationView.setHeader(ProgramAccess.getString(R.string.occupation) + ":");
        memberSinceView.setHeader(ProgramAccess.getString(R.string.member_since) + ":");


        // Both language adapters read from the current session.
        spokenLanguagesView.setAdapter(nativeAdapter = new AdapterNativeLanguages(getProfileSession(), getActivity(), AdapterNativeLanguages.MODE_EDIT));
        learningLanguagesView.setAdapter(learningAdapter = new AdapterLearningLanguages(getProfileSession(), getActivity()));
        interestsView.setHeader(ProgramAccess.getString(R.string.interests) + ":");
        interestsView.setAdapter(interestsAdapter = new AdapterInterests(getActivity(), false));
    }

    @Override
    protected void onProfileReady(ProfileSession profile) {
        super.onProfileReady(profile);
        getProfileSession().getMomentChatConnection().getSchedule().loadCachedOrFetch(
getProfileState().getUserId(), momentsCallback, true);
        Analytics.logEvent("Show Profile");
        bindProfile(getProfileSession());
    }

    @Override
    protected void onRestoreTabState(Bundle state) {
        bindProfile(getProfileSession());
    }

    /**
     * Fills every profile view from the session. It returns at once if findViews has not yet set
     * usernameView or if no session is passed, so calls made before view creation or before the
     * profile is ready are ignored.
     */
    private void bindProfile(ProfileSession profile) {
        if (usernameView == null || profile == null)
            return;

        // A fresh ProfileUpdate is built on every call, so each bind reflects the session's
        // current profile info.
        ProfileUpdate profileUpdate = SessionManager.createSession(profile.getProfileInfo());

        verifiedView.setVerification(profileUpdate);
        usernameView.setValue(profileUpdate.getFirstName());
        // A wallpaper path takes precedence and is loaded as an image. Without one, the numeric
        // wallpaper id picks a built-in background resource. The tag records which source is
        // shown: an Integer for a built-in id, or the String path.
        if (StringUtils.isEmpty(profileUpdate.getWallpaperPath())) {
            profileBackground.setTag(Integer.valueOf(profileUpdate.getWallpaperId()));
            profileBackground.setBackgroundResource(ProfileBackgrounds.instance.getBackgroundResource(profileUpdate.getWallpaperId()));
        } else {
            profileBackground.setTag(profileUpdate.getWallpaperPath());
            profileBackground.loadBackground(profileUpdate.getWallpaperPath());
        }
        trustBadge.bind(profileUpdate);

        // The birth date drives the age, the zodiac icon and the zodiac name. An empty date, or
        // one that fails to parse, shows the empty-age text, no icon and the not-set value.
        if (!TextUtils.isEmpty(profileUpdate.getBirthDate())) {
            Date birthDate = null;
            try {
                // A parse failure is only logged. It leaves birthDate null, which falls into the
                // not-set branch below.
                birthDate = DateUtils2.parseStamp(profileUpdate.getBirthDate());
            } catch (ParseException e) {
                e.printStackTrace();
            }

            if (birthDate != null) {
                try {
                    // A failure while computing the age is logged and leaves the age text
                    // unchanged, but the zodiac icon and name are still set from the parsed date.
                    horoscopeView.setAge(String.valueOf(com.zenvitor.language.android.help_classes.DateUtils2.getYearsBetween(birthDate, Calendar.getInstance().getTime())));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                horoscopeView.setImageVisible(true);
                horoscopeView.setImageResource(Zodiac.getIconResource(Zodiac.fromDate(birthDate)));
                horoscopeView.setValue(Zodiac.getName(Zodiac.fromDate(birthDate)));
            } else {
                horoscopeView.setImageVisible(false);
                horoscopeView.setAge(ProgramAccess.getString(R.string.empty_age));
                horoscopeView.setImageDrawable((BitmapDrawable) null);
                horoscopeView.setValue(ProgramAccess.getString(R.string.not_set));
            }
        } else {
            horoscopeView.setImageVisible(false);
            horoscopeView.setAge(ProgramAccess.getString(R.string.empty_age));
            horoscopeView.setImageDrawable((BitmapDrawable) null);
            horoscopeView.setValue(ProgramAccess.getString(R.string.not_set));
        }

        // The ProfileUpdate is passed where a ProfileDetails is expected, so the flag checks in
        // bindBadges run against the same freshly built profile.
        bindBadges(profileUpdate);

        // The stored gender value is mapped to the ChatEnums gender before it is shown.
        horoscopeView.setGender(ChatEnums.Gender.fromValue(profileUpdate.getGender()));
        memberIdView.setValue(profileUpdate.getMemberId());
        aboutView.setValue(profileUpdate.getAbout());

        // Nationality and current location follow the same rule. A code that the countries adapter
        // can render is shown as a country view; an empty code, or one with no view, shows the
        // unknown text.
        String sNationality = profileUpdate.getNationality();
        if (!StringUtils.isEmpty(sNationality)) {
            View countryView = getCountriesAdapter().getCountryView(sNationality);
            if (countryView != null)
                nationalityView.setValueView(countryView);
            else
                nationalityView.setValue(ProgramAccess.getString(R.string.unknown));
        } else {
            nationalityView.setValue(ProgramAccess.getString(R.string.unknown));
        }

        String sLocation = profileUpdate.getLocationCode();
        if (!StringUtils.isEmpty(sLocation)) {
            View countryView = getCountriesAdapter().getCountryView(sLocation);
            if (countryView != null)
                locationView.setValueView(countryView);
            else
                locationView.setValue(ProgramAccess.getString(R.string.unknown));
        } else {
            locationView.setValue(ProgramAccess.getString(R.string.unknown));
        }

        schoolView.setValue(profileUpdate.getSchool());
        occupationView.setValue(profileUpdate.getOccupation());

        // Each language list is sorted first and then deduplicated before it replaces the
        // adapter's contents.
        nativeAdapter.setLanguages(LanguageHelper.removeDuplicates(
                LanguageHelper.sortItems(profileUpdate.getLangsNative())));
        learningAdapter.setLanguages(LanguageHelper.removeDuplicates(
                LanguageHelper.sortItems(profileUpdate.getLangsLearn())));
        // The registration date is formatted as a long date in the language resolved from the
        // session.
        memberSinceView.setValue(DateUtils2.getInstance()
                .formatLongDate(profileUpdate.getRegisteredDate(), LanguageHelper.resolveLanguage(profile)));

        // This may finish later if the data repository is still loading. The interests list then
        // shows a loading state until it does.
        loadSocialLinks(profile, profileUpdate);

        // The selected avatar is set before the list. The avatar list is copied into a new
        // ArrayList, so later changes on either side do not affect the other.
        getImageAdapter().setSelectedAvatar(profileUpdate.getAvatarUrl());
        getImageAdapter().setAvatars(new ArrayList<>(profileUpdate.getAvatars()));
    }

    /**
     * Fills the interests list from the profile's social link codes, which need the repository's
     * translations. If the repository is already loaded, it binds at once and clears the loading
     * state. Otherwise it shows loading, asks the repository to load, and on a successful result
     * calls itself again, which now takes the loaded branch. After a failed load the list stays in
     * the loading state.
     */
    private void loadSocialLinks(final ProfileSession profile, final ProfileUpdate profileUpdate) {
        // Returns if findViews has not run yet.
        if (interestsView == null)
            return;

        final DataRepository dataRepository = profile.getDataRepository();
        if (dataRepository.isLoaded()) {
            bindSocialLinks(dataRepository, profileUpdate);
            interestsView.setLoading(false);
        } else {
            interestsView.setLoading(true);
            // retry binding once the repository has finished loading
            dataRepository.load(new ResultGate(4) {
                @Override
                public void onComplete(boolean result) {
                    if (result)
                        loadSocialLinks(profile, profileUpdate);
                }
            });
        }
    }

    /**
     * Maps each social link code to its translation and drops codes with no match. For example,
     * two codes where only one is known give a one-item list. The isLoaded check repeats the
     * caller's, so the adapter is left untouched if the repository is not loaded.
     */
    private void bindSocialLinks(DataRepository dataRepository, ProfileUpdate profileUpdate) {
        if (dataRepository.isLoaded()) {
            List<LanguageTranslation> linkCodes = new ArrayList<>();
            for (String value : profileUpdate.getSocialLinkCodes()) {
                LanguageTranslation trans = dataRepository.findTranslation(value);
                if (trans != null)
                    linkCodes.add(trans);
            }

            interestsAdapter.setInterests(linkCodes);
        }
    }

    /**
     * Sets each of the three logos in the active-in layout to its active or inactive drawable,
     * depending on whether the profile has the given flag mask. It dereferences activeInLayout, so
     * it needs setupViews to have run first.
     */
    private void bindBadges(ProfileDetails profile) {
        ImageLoaderHelper.setResourceImage((ImageView) activeInLayout.findViewById(R.id.imgLogoHP),
                ProfileHelper.hasFlags(profile, 3) ? R.drawable.ic_chat_active_hp : R.drawable.ic_chat_inactive_hp);
        ImageLoaderHelper.setResourceImage((ImageView) activeInLayout.findViewById(R.id.imgLogoLP),
                ProfileHelper.hasFlags(profile, 3072) ? R.drawable.ic_chat_active_lp : R.drawable.ic_chat_inactive_lp);
        ImageLoaderHelper.setResourceImage((ImageView) activeInLayout.findViewById(R.id.imgLogoTP),
                ProfileHelper.hasFlags(profile, 12) ? R.drawable.ic_chat_active_tp : R.drawable.ic_chat_inactive_tp);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Dispatches by view id. Back asks the tab host to go back, and edit opens the edit-profile
     * screen. The verified row opens trust and confirmation only when the profile is not verified;
     * tapping it on a verified profile does nothing. FeatureFlags.hasFlag64() decides which of the
     * two ProfileHelper checks decides verification.
     */
    @Override
    public void onClick(View view) {
        if (view.getId() == backButton.getId())
            goBack();
        else if (view.getId() == editButton.getId())
            openEditProfile();
        else if (view.getId() == verifiedView.getId()) {
            ProfileUpdate profile = SessionManager.createSession(getProfileSession().getProfileInfo());
            boolean isVerified = FeatureFlags.hasFlag64() ? ProfileHelper.hasNonZeroFlags(profile) : ProfileHelper.meetsScoreThreshold(profile);
            if (!isVerified) {
                openTrustAndConfirmation();
            }

        }
    }

    /**
     * Skipped when the fragment is no longer attached, since the intent needs an activity.
     */
    private void openTrustAndConfirmation() {
        final FragmentActivity activity = getActivity();
        if (activity != null) {
            Intent trustIntent = ActivitySettings.getTrustAndConfirmationIntent(activity);
            startActivity(trustIntent);
        }
    }

    /**
     * Receives moment data keyed by user id from the load started in onProfileReady and passes
     * this user's entry to bindMomentCounts. A null or empty map, a missing profile state, or no
     * entry for this user all result in null. That shows empty post lists and zero counts.
     */
    private final ResultCallback2<PlaceInfo> momentsCallback = new ResultCallback2<PlaceInfo>() {
        @Override
        public void onResultMap(Map<String, PlaceInfo> values) {
            super.onResultMap(values);
            ProfileInfo session = getProfileState();
            PlaceInfo profile = values == null || values.isEmpty() || session == null
                    ? null
                    : values.get(session.getUserId());
            bindMomentCounts(profile);
        }
    };

    /**
     * Returns if findViews has not yet created momentsTiles and postsSection. For a present entry,
     * question blocks are built from getSuitableTypes and exercise blocks from getExtraTypes. The
     * tile values are passed to setCounts in the order min count, max count, max level, min level.
     */
    public void bindMomentCounts(PlaceInfo profile) {
        if (momentsTiles == null)
            return;
        if (profile == null) {
            postsSection.bindPosts(new ArrayList<>(), new ArrayList<>());
            momentsTiles.setCounts(0, 0, 0, 0);
        } else {
            ProfileSession profileSession = getProfileSession();
            postsSection.bindPosts(MomentFactory.createBlocks(profileSession, profile.getSuitableTypes(), ContentType.Question),
                    MomentFactory.createBlocks(profileSession, profile.getExtraTypes(), ContentType.Exercise));
            momentsTiles.setCounts(profile.getMinCount(), profile.getMaxCount(), profile.getMaxLevel(), profile.getMinLevel());
        }
    }

    private void goBack() {
        // With no callback target, the back tap does nothing.
        FragmentCallbacksTab callbackTarget = (FragmentCallbacksTab) getCallbackTarget();
        if (callbackTarget != null)
            callbackTarget.goBack(this);
    }

    private void openEditProfile() {
        // Without an attached activity there is no context for the intent, so the tap is ignored.
        if (getActivity() == null)
            return;
        Intent intent = ActivitySettings.getEditProfileIntent(getActivity());
        getActivity().startActivity(intent);
    }

    @Override
    public void onFollowers() {
        // Followers and following are both opened for the current user's id from the profile
        // state.
        startActivity(ActivityProfileMoments.createFollowersIntent(getActivity(), getProfileState().getUserId()));
    }

    @Override
    public void onFollowing() {
        startActivity(ActivityProfileMoments.createFollowingIntent(getActivity(), getProfileState().getUserId()));
    }

    @Override
    public void onQuestions() {
        // Questions are opened with the student role and exercises with the teacher role, both
        // with FeedFilter.Me.
        onMoreClicked(ContentType.Question, UserRole.STUDENT, FeedFilter.Me);
    }

    @Override
    public void onExercises() {
        onMoreClicked(ContentType.Exercise, UserRole.TEACHER, FeedFilter.Me);
    }

    @Override
    public void onMoreClicked(ContentType contentType, UserRole userRole, FeedFilter feedFilter) {
        final FragmentActivity activity = getActivity();
        ProfileUpdate profile = SessionManager.createSession(getProfileSession().getProfileInfo());

        if (activity != null && profile != null) {
            Intent intent = ActivityProfileMoments.createIntent(getActivity(), profile.getMemberId(), userRole, contentType);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
    }

    @Override
    public void onAction(FeedAction action) {
        Intent intent = null;
        switch (action) {
            case CREATE_QUESTION:
                intent = ActivityEQCreateMain.createIntent(getActivity(), UserRole.STUDENT, ContentType.Question);
                break;
            case CREATE_EXERCISE:
                intent = ActivityEQCreateMain.createIntent(getActivity(), UserRole.TEACHER, ContentType.Exercise);
                break;
        }
        if (intent != null && VerificationChecker
                .checkVerified(getProfileState(), getActivity())) {
            startActivity(intent);
        }
    }

    @Override
    public void onPostClicked(MomentItem2 item) {
        final FragmentActivity activity = getActivity();
        if (activity != null) {
            final ProfileSession profile = getProfileSession();
            // The role for the details screen is resolved from the post's owner type against the
            // session.
            final UserRole role = MomentFactory.resolveRole(profile, item.getOwnerType());
            startActivity(ActivityPostDetails.createIntent(activity, item.getMomentId2(), role, item.getTextKind()));
        }
    }

    @Override
    public void onUserSelected(ProfileBasics user) {
    }
}
