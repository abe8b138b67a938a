/*
 * Shows a read-only preview of another user's profile: header photo and avatars, identity rows,
 * languages, interests, local time, the user's posted questions and exercises, plus chat, game,
 * lesson, favorite, report and edit actions. The host passes the shown profile through
 * onItemChanged as PreviewArgs, and populateProfile then fills every holder; onProfileReady makes
 * sure the data repository is loaded before refreshing, and it registers a time-tick receiver that
 * onPause unregisters. Views are bound and styled in onViewCreated, so populateProfile,
 * setMomentsData and updateLocalTime return early when the view or profile is not there yet. The
 * fragment reports to its parent EventListener with event 0 for loading state, 1 for going back
 * and 2 for a favorite toggle. Shared dialog fields (infoDialog, restrictionDialog, contextMenu)
 * stop a second dialog or menu from opening while one is showing.
 */
package com.zenvitor.language.android.ui.fragments;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zenvitor.android.common.help_classes.EventListener;
import com.zenvitor.android.common.help_classes.StringUtils;
import com.zenvitor.android.common.help_classes.spans.ColorTagParser;
import com.zenvitor.android.common.help_classes.spans.SpanFormatter;
import com.zenvitor.android.common.ui.dialogs.DialogHelper;
import com.zenvitor.android.common.ui.dialogs.DialogHolder;
import com.zenvitor.android.common.ui.events.ItemListener;
import com.zenvitor.android.common.ui.menu.ContextMenu2;
import com.zenvitor.language.android.R;
import com.zenvitor.language.android.adapters.AdapterCountries;
import com.zenvitor.language.android.adapters.AdapterInterests;
import com.zenvitor.language.android.adapters.AdapterLearningLanguages;
import com.zenvitor.language.android.adapters.AdapterNativeLanguages;
import com.zenvitor.language.android.adapters.AdapterProfileImages;
import com.zenvitor.language.android.analytics2.Analytics;
import com.zenvitor.language.android.controllers.ItemActionsHolder;
import com.zenvitor.language.android.controllers.CountTilesHolder;
import com.zenvitor.language.android.controllers.EditTextHolder;
import com.zenvitor.language.android.controllers.ProfileBackgroundHolder;
import com.zenvitor.language.android.controllers.ValueItemHolder;
import com.zenvitor.language.android.controllers.GenderSettingsController;
import com.zenvitor.language.android.controllers.ReorderableListController;
import com.zenvitor.language.android.controllers.SimpleListController;
import com.zenvitor.language.android.controllers.VerificationController;
import com.zenvitor.language.android.controllers.TextHeaderController;
import com.zenvitor.language.android.controllers.feed.FeedSection;
import com.zenvitor.language.android.chatitem.FileHolder;
import com.zenvitor.language.android.chatitem.names.ProfileNameResolver;
import com.zenvitor.language.android.entities.ChatEnums;
import com.zenvitor.language.android.entities.profile.ProfileContext;
import com.zenvitor.language.android.entities.profile.ProfileSession;
import com.zenvitor.language.android.entities.profile.ProfileInfo;
import com.zenvitor.language.android.entities.profile.Aged;
import com.zenvitor.language.android.entities.profile.HasProfileType;
import com.zenvitor.language.android.entities.profile.HasCounter;
import com.zenvitor.language.android.entities.profile.FlagSet;
import com.zenvitor.language.android.entities.profile.ProfileDetails;
import com.zenvitor.language.android.entities.profile.ProfileHelper;
import com.zenvitor.language.android.entities.relations.ChatRecord;
import com.zenvitor.language.android.help_classes.VersionInfoHandler;
import com.zenvitor.language.android.help_classes.ProfileCompletionDialogs;
import com.zenvitor.language.android.help_classes.LanguageHelper;
import com.zenvitor.language.android.help_classes.AppLogger;
import com.zenvitor.language.android.help_classes.ImageLoaderHelper;
import com.zenvitor.language.android.help_classes.FeatureFlags;
import com.zenvitor.language.android.help_classes.TrustBadge;
import com.zenvitor.language.android.help_classes.ProfileBackgrounds;
import com.zenvitor.language.android.help_classes.ProgramAccess;
import com.zenvitor.language.android.help_classes.DateUtils2;
import com.zenvitor.language.android.help_classes.ImageInfo;
import com.zenvitor.language.android.help_classes.zodiac.Zodiac;
import com.zenvitor.language.android.help_classes.feed.ContentType;
import com.zenvitor.language.android.help_classes.cache.DataRepository;
import com.zenvitor.language.android.help_classes.cache.ResultGate;
import com.zenvitor.language.android.intents.ConversationIntent;
import com.zenvitor.language.android.moments.items.MomentFactory;
import com.zenvitor.language.android.moments.items.MomentItem;
import com.zenvitor.language.android.servers.BackgroundExecutors;
import com.zenvitor.language.android.servers.chat.AboutChats;
import com.zenvitor.language.android.servers.web.catalog.LanguageTranslation;
import com.zenvitor.language.android.ui.activities.ActivityImagePreviewer;
import com.zenvitor.language.android.ui.activities.ActivityNavigationSettings;
import com.zenvitor.language.android.ui.activities.ActivityPreviewProfile;
import com.zenvitor.language.android.ui.dialogs.StartReportDialog;
import com.zenvitor.language.android.ui.grp_exercise_question.ChatRestrictions;
import com.zenvitor.moment.FeedFilter;
import com.zenvitor.moment.UserRole;
import com.zenvitor.moment.contract.Marker;
import com.zenvitor.moment.contract.PlaceInfo;
import com.zenvitor.moment.contract.ResultCallback2;
import com.zenvitor.moment.data.address.Counted;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

/**
 * Acts as the click listener for the back and menu buttons and as an ItemListener that receives
 * the parent listener and the preview arguments; its EventListener callback onEvent does nothing.
 */
@Deprecated
public class FragmentPreviewProfile extends HPFragment implements View.OnClickListener, EventListener, ItemListener {

    private ValueItemHolder aboutView;
    private ValueItemHolder activeInView;
    /**
     * Inflated in setupViews as the value view of the "active in" row, and holds the three logo
     * images that updateLogos sets; populateProfile relies on it having been created first.
     */
    private View activeInLayout;
    private TrustBadge confirmStateView;
    private ValueItemHolder memberIdView;
    private ValueItemHolder lastActivityView;
    private EditTextHolder usernameView;
    private GenderSettingsController horoscopeView;
    private ValueItemHolder nationalityView;
    private ValueItemHolder locationView;
    private TextHeaderController languagesHeaderView;
    private SimpleListController nativeLanguagesView;
    private SimpleListController learningLanguagesView;
    private TextHeaderController otherInfoHeaderView;
    private ValueItemHolder schoolView;
    private ReorderableListController interestsView;
    private ValueItemHolder memberSinceView;
    private ValueItemHolder localTimeView;
    /**
     * Nothing in this class assigns it, and every use checks it for null before calling it.
     */
    private CountTilesHolder scoreView;
    private VerificationController verifiedView;
    private AdapterCountries countriesAdapter;
    private AdapterNativeLanguages nativeLanguagesAdapter;
    private AdapterLearningLanguages learningLanguagesAdapter;
    private AdapterProfileImages profileImagesAdapter;
    private AdapterInterests interestsAdapter;
    /**
     * The profile being previewed, set from PreviewArgs in onItemChanged and null before that;
     * populateProfile, updateLocalTime and the action handlers return early while it is null.
     */
    private ProfileDetails previewedProfile;
    /**
     * Raw last-activity text from the host; null shows the "unknown" string, while any non-null
     * value, even empty, is shown as given unless the profile is banned.
     */
    private String lastActivity;
    /**
     * When true, populateProfile hides the action buttons and updateMenuVisibility keeps the menu
     * button gone.
     */
    private boolean hideActions;
    private ItemActionsHolder actionsView;
    private ProfileBackgroundHolder photoView;
    private ScrollView scrollView;
    private View menuButton;
    private View actionsPanel;
    /**
     * Non-null while the "game not supported" alert from onPlay is open; while set it blocks
     * avatar previews and showReportDialog, and its dismiss listener clears it.
     */
    private DialogHolder infoDialog;
    /**
     * Non-null while a chat or report restriction alert is open; canReport and
     * tryShowQuestionDialog return false instead of stacking another alert, and the dismiss
     * listeners reset it to null.
     */
    private DialogHolder restrictionDialog;
    /**
     * Latch so the "Scroll To Other Information" analytics event is logged once per fragment
     * instance.
     */
    private boolean otherInfoScrolled;
    /**
     * Latch so the "Scroll To Languages" analytics event is logged once per fragment instance.
     */
    private boolean languagesScrolled;
    private View backButton;
    private View progressView;
    /**
     * Last value passed to showProgress; kept so setupViews can apply a loading state that arrived
     * before the views existed, and read by updateMenuVisibility.
     */
    private boolean loading;
    /**
     * The open menu, set in showContextMenu and reset to null when it is dismissed or fails to
     * show.
     */
    private ContextMenu2 contextMenu;
    /**
     * Set in populateProfile from role flag 4 of the previewed profile; it picks the action button
     * background and decides whether onPlay opens a game chat or the "not supported" alert.
     */
    private boolean hasPrivilege;
    private MomentsPanel momentsPanel;
    private LayoutInflater inflater;

    /**
     * Groups the student and teacher activity headers with two feed sections, one for the
     * previewed user's questions and one for their exercises; the headers stay hidden until
     * setMoments is first called.
     */
    private class MomentsPanel {

        private final FeedSection questionsPanel;
        private final FeedSection exercisesPanel;
        private final TextHeaderController studentActivityView;
        private final TextHeaderController teacherActivityView;

        /**
         * Both sections are built with a null first argument and FeedFilter.Me, on white
         * backgrounds, each with its own "more" title.
         */
        MomentsPanel(View rootView) {
            studentActivityView = new TextHeaderController(rootView.findViewById(R.id.viewStudentActivity));
            teacherActivityView = new TextHeaderController(rootView.findViewById(R.id.viewTeacherActivity));

            studentActivityView.setText(ProgramAccess.getStringById(R.string.student_activity));
            teacherActivityView.setText(ProgramAccess.getStringById(R.string.teacher_activity));
            studentActivityView.setVisible(false);
            teacherActivityView.setVisible(false);

            // The questions section pairs the student role with Question content, while the
            // exercises section below pairs the teacher role with Exercise content.
            questionsPanel = new FeedSection(null, UserRole.STUDENT, ContentType.Question, FeedFilter.Me,
                    rootView.findViewById(R.id.pnlFeedYourQuestions));
            questionsPanel.setMoreBackgroundColor(R.color.white);
            questionsPanel.setBackgroundColor(R.color.white);
            questionsPanel.setMoreTitle(R.string.your_questions);

            exercisesPanel = new FeedSection(null, UserRole.TEACHER, ContentType.Exercise, FeedFilter.Me,
                    rootView.findViewById(R.id.pnlFeedYourExercises));
            exercisesPanel.setMoreBackgroundColor(R.color.white);
            exercisesPanel.setBackgroundColor(R.color.white);
            exercisesPanel.setMoreTitle(R.string.my_exercises);
        }

        /**
         * Fills the name into each localized template with String.format, then SpanFormatter
         * applies ColorTagParser to any color tags in the text, so the empty-state messages carry
         * the previewed user's display name.
         */
        private void setEmptyMessages(String theirName) {
            questionsPanel.setEmptyText(SpanFormatter.format(new SpannableStringBuilder(String.format(ProgramAccess.getStringById(R.string.name_has_not_posted_any_questions_yet), theirName)),
                    ColorTagParser.COLOR_TAG_PATTERN, new ColorTagParser()));
            exercisesPanel.setEmptyText(SpanFormatter.format(new SpannableStringBuilder(String.format(ProgramAccess.getStringById(R.string.name_has_not_posted_any_exercises_yet), theirName)),
                    ColorTagParser.COLOR_TAG_PATTERN, new ColorTagParser()));
        }

        /**
         * Shows both headers on every call, even when a list is empty; bindItems is skipped for an
         * empty list, so an empty result does not rebind that section.
         */
        void setMoments(List<MomentItem> questions, List<MomentItem> exercises) {
            studentActivityView.setVisible(true);
            if (!questions.isEmpty()) {
                questionsPanel.bindItems(questions);
            }
            teacherActivityView.setVisible(true);
            if (!exercises.isEmpty()) {
                exercisesPanel.bindItems(exercises);
            }
        }
    }

    /**
     * Receives the cached moment data keyed by user id and picks the entry for the previewed user;
     * a null or empty map, a missing profile or a missing key all lead to setMomentsData(null),
     * which shows empty sections and zero counts.
     */
    private final ResultCallback2<PlaceInfo> momentsListener = new ResultCallback2<PlaceInfo>() {
        @Override
        public void onResultMap(Map<String, PlaceInfo> data) {
            super.onResultMap(data);
            PlaceInfo place = null;
            if (data != null && !data.isEmpty() && previewedProfile != null) {
                place = data.get(previewedProfile.getUserId());
            }
            setMomentsData(place);
        }
    };

    private final Marker emptyMomentsListener = new Marker() {
    };

    /**
     * Created lazily on first use and reused afterwards; edit mode is off and canSelectAvatar
     * returns false, so the only working callback is tapping an avatar to open the full-screen
     * previewer.
     */
    public AdapterProfileImages getProfileImagesAdapter() {
        if (profileImagesAdapter == null) {
            profileImagesAdapter = new AdapterProfileImages(getActivity(), getProfileSession());
            profileImagesAdapter.setEditMode(false);
            profileImagesAdapter.setListener(new AdapterProfileImages.ImageActionListener() {
                @Override
                public void onAvatarSelected(String url, int position) {
                    // Ignored while the "game not supported" alert is open, and when the adapter
                    // is already gone.
                    if (profileImagesAdapter == null || infoDialog != null)
                        return;
                    // The tapped position indexes the adapter's source list, and the previewer
                    // gets the whole list plus the chosen item so it can page between the images.
                    List<FileHolder> sources = profileImagesAdapter.getImageSources();
                    FileHolder imgSource = sources.get(position);
                    ActivityImagePreviewer.start(getActivity(), sources, imgSource);
                }

                @Override
                public void onAddClick() {
                }

                @Override
                public void onAvatarEdit(String avatarUrl) {
                }

                @Override
                public boolean canSelectAvatar() {
                    return false;
                }
            });
        }
        return profileImagesAdapter;
    }

    /**
     * Created lazily on first use and shared by the nationality and location rows, which both ask
     * it for a country view by code.
     */
    public AdapterCountries getCountriesAdapter() {
        if (countriesAdapter == null)
            countriesAdapter = new AdapterCountries(getActivity(), getProfileSession().getDataRepository(), R.layout.control_icontext);
        return countriesAdapter;
    }

    /**
     * Inflates with a null parent, so layout params from the container are not applied; the
     * inflater is kept in a field.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        this.inflater = inflater;
        return this.inflater.inflate(R.layout.fragment_previewprofile, null);
    }

    /**
     * bindViews must run before setupViews, because setupViews configures the holders that
     * bindViews creates from the inflated view.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindViews();
        setupViews();
    }

    /**
     * Stores the listener that later receives the loading (0), back (1) and favorite (2) events.
     */
    @Override
    public void onItemSelected(EventListener listener) {
        this.parentListener = listener;
    }

    /**
     * Calls getProfileState and ignores its result; onFollow uses it after the blocked check.
     */
    private void reloadProfile() {
        getProfileState();
    }

    /**
     * Wraps each inflated child in its holder or controller; it needs getView() to be non-null, so
     * it runs from onViewCreated.
     */
    private void bindViews() {
        backButton = getView().findViewById(R.id.btnBack);
        momentsPanel = new MomentsPanel(getView());
        progressView = getView().findViewById(R.id.progress);
        menuButton = getView().findViewById(R.id.btnOpenMenu);
        actionsPanel = getView().findViewById(R.id.pnlActions);
        // The badge gets both a trusted and a suspicious header icon, and bind chooses between
        // them from the profile in populateProfile.
        confirmStateView = new TrustBadge((ImageView) getView().findViewById(R.id.imgConfirmState),
                R.drawable.ic_settings_trust_header, R.drawable.ic_settings_suspicious_header);
        scrollView = (ScrollView) getView().findViewById(R.id.scroll);
        photoView = new ProfileBackgroundHolder(getProfileSession(), getView().findViewById(R.id.viewProfilePhoto));
        actionsView = new ItemActionsHolder(getView().findViewById(R.id.viewActions));

        usernameView = new EditTextHolder(getView().findViewById(R.id.viewUsername),
                R.layout.control_settings_inputtext);
        memberIdView = new ValueItemHolder(getView().findViewById(R.id.viewMemberId));
        lastActivityView = new ValueItemHolder(getView().findViewById(R.id.viewLastActivity));
        aboutView = new ValueItemHolder(getView().findViewById(R.id.viewAboutYou), true);
        horoscopeView = new GenderSettingsController(getView().findViewById(R.id.viewHoroscope));
        nationalityView = new ValueItemHolder(getView().findViewById(R.id.viewNationality));
        locationView = new ValueItemHolder(getView().findViewById(R.id.viewCurrentLocation));
        activeInView = new ValueItemHolder(getView().findViewById(R.id.viewActiveIn));
        languagesHeaderView = new TextHeaderController(getView().findViewById(R.id.viewHeaderLanguages));
        nativeLanguagesView = new SimpleListController(getView().findViewById(R.id.viewISpeak));
        learningLanguagesView = new SimpleListController(getView().findViewById(R.id.viewImLearning));
        otherInfoHeaderView = new TextHeaderController(getView().findViewById(R.id.viewHeaderOtherInformation));
        schoolView = new ValueItemHolder(getView().findViewById(R.id.viewSchool));
        interestsView = new ReorderableListController(getView().findViewById(R.id.viewInterests));
        occupationView = new ValueItemHolder(getView().findViewById(R.id.viewOccupation));
        memberSinceView = new ValueItemHolder(getView().findViewById(R.id.viewMemberSince));
        localTimeView = new ValueItemHolder(getView().findViewById(R.id.viewLocalTime));
        verifiedView = new VerificationController(getView().findViewById(R.id.viewVerified));
    }

    /**
     * Applies bold type to every row, sets the colon-suffixed headers, attaches the language and
     * interest adapters, and installs the scroll listener for analytics, all before any profile
     * data is shown.
     */
    private void setupViews() {
        usernameView.setTypeface(Typeface.DEFAULT_BOLD);
        memberIdView.setTypeface(Typeface.DEFAULT_BOLD);
        aboutView.setTypeface(Typeface.DEFAULT_BOLD);
        horoscopeView.setTypeface(Typeface.DEFAULT_BOLD);
        verifiedView.setTypeface(Typeface.DEFAULT_BOLD);
        nationalityView.setTypeface(Typeface.DEFAULT_BOLD);
        locationView.setTypeface(Typeface.DEFAULT_BOLD);
        activeInView.setTypeface(Typeface.DEFAULT_BOLD);
        languagesHeaderView.setTypeface(Typeface.DEFAULT_BOLD);
        nativeLanguagesView.setTypeface(Typeface.DEFAULT_BOLD);
        learningLanguagesView.setTypeface(Typeface.DEFAULT_BOLD);
        otherInfoHeaderView.setTypefaceDirect(Typeface.DEFAULT_BOLD);
        schoolView.setTypeface(Typeface.DEFAULT_BOLD);
        occupationView.setTypeface(Typeface.DEFAULT_BOLD);
        memberSinceView.setTypeface(Typeface.DEFAULT_BOLD);
        interestsView.setTypeface(Typeface.DEFAULT_BOLD);
        localTimeView.setTypeface(Typeface.DEFAULT_BOLD);
        lastActivityView.setTypeface(Typeface.DEFAULT_BOLD);


        backButton.setOnClickListener(this);
        menuButton.setOnClickListener(this);

        actionsView.setActionListener(actionsListener);
        // The favorite toggle starts disabled; only setFavoriteState enables it once the relation
        // state is known.
        actionsView.getFavoriteToggle().setEnabled(false);
        photoView.setAdapter(getProfileImagesAdapter());
        photoView.setEditBackgroundVisible(false);

        usernameView.setSummaryText(ProgramAccess.getStringById(R.string.username) + ":");
        memberIdView.setHeader(ProgramAccess.getStringById(R.string.member_id) + ":");
        lastActivityView.setHeader(ProgramAccess.getStringById(R.string.last_activity) + ":");
        aboutView.setHeader(ProgramAccess.getStringById(R.string.about_friend) + ":");
        aboutView.setMultiline();
        horoscopeView.setImageVisible(false);
        horoscopeView.setHeader(ProgramAccess.getStringById(R.string.horoscope) + ":");
        nationalityView.setHeader(ProgramAccess.getStringById(R.string.nationality) + ":");
        activeInView.setHeader(ProgramAccess.getStringById(R.string.active_in) + ":");
        // The inflated layout is stored in activeInLayout and also set as the row's value view, so
        // the logos updated later show inside the "active in" row.
        activeInView.setValueView(activeInLayout = LayoutInflater.from(getContext()).inflate(R.layout.layout_active_in, null));

        locationView.setHeader(ProgramAccess.getStringById(R.string.current_location) + ":");

        languagesHeaderView.setText(ProgramAccess.getStringById(R.string.languages) + ":");
        nativeLanguagesView.hideDivider();
        nativeLanguagesView.setHeader(ProgramAccess.getStringById(R.string.i_speak) + ":");
        learningLanguagesView.setHeader(ProgramAccess.getStringById(R.string.i_m_learning) + ":");
        otherInfoHeaderView.setText(ProgramAccess.getStringById(R.string.other_information) + ":");
        schoolView.setHeader(ProgramAccess.getStringById(R.string.education) + ":");
        schoolView.setMultiline();
        interestsView.setHeader(ProgramAccess.getStringById(R.string.interests) + ":");
        occupationView.setHeader(ProgramAccess.getStringById(R.string.occupation) + ":");
        memberSinceView.setHeader(ProgramAccess.getStringById(R.string.member_since) + ":");
        localTimeView.setHeader(ProgramAccess.getStringById(R.string.local_time) + ":");
        verifiedView.setHeader(ProgramAccess.getStringById(R.string.verified) + ":");

        // Each adapter is kept in a field when it is attached, because populateProfile hands the
        // language and interest lists to these fields and not to the views.
        nativeLanguagesView.setAdapter(nativeLanguagesAdapter = new AdapterNativeLanguages(getProfileSession(), getActivity(), AdapterNativeLanguages.MODE_EDIT));
        learningLanguagesView.setAdapter(learningLanguagesAdapter = new AdapterLearningLanguages(getProfileSession(), getActivity()));
        interestsView.setAdapter(interestsAdapter = new AdapterInterests(getActivity(), false));

        // On each scroll change, checks whether the languages and other-information headers have
        // come into view; each latch flag makes its analytics event fire at most once.
        scrollView.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                if (!languagesScrolled && isVisibleOnScreen(languagesHeaderView.getItemView())) {
                    languagesScrolled = true;
                    Map<String, String> params = new HashMap<>();
                    params.put("Action", "Scroll To Languages");
                    Analytics.logEventWithParams("Action Preview Profile", params);
                }

                if (!otherInfoScrolled && isVisibleOnScreen(otherInfoHeaderView.getItemView())) {
                    otherInfoScrolled = true;
                    Map<String, String> params = new HashMap<>();
                    params.put("Action", "Scroll To Other Information");
                    Analytics.logEventWithParams("Action Preview Profile", params);
                }
            }
        });

        // Re-applies any loading state that showProgress received before the views were bound,
        // which also sets the menu button's visibility.
        showProgress(loading);
    }

    /**
     * Takes the scroll view's hit rectangle and asks the target view whether any part of it is
     * visible; getLocalVisibleRect returns true for partial visibility, so a header peeking in at
     * the bottom already counts.
     */
    private boolean isVisibleOnScreen(View view) {
        Rect scrollBounds = new Rect();
        scrollView.getHitRect(scrollBounds);
        return view.getLocalVisibleRect(scrollBounds);
    }

    /**
     * Runs once the user's session is available: it starts the timed analytics event, starts
     * listening for time ticks, and either refreshes at once or loads the data repository first.
     */
    @Override
    protected void onProfileReady(ProfileSession profile) {
        super.onProfileReady(profile);
        // The user id parameter is added only when a profile has already been passed in; otherwise
        // the timed event is logged with an empty map.
        Map<String, String> params = new HashMap<>();
        if (previewedProfile != null) {
            params.put("User ID", previewedProfile.getUserId());
        }
        Analytics.logTimedEventWithParams("Show Preview Profile", params, true);

        // Registers for the local "TIME_TICK_ACTION" broadcast so the local-time row updates;
        // onPause unregisters the same receiver, so each resume and pause pair must match.
        LocalBroadcastManager.getInstance(ProgramAccess.getAppContext()).registerReceiver(timeTickReceiver, new IntentFilter("TIME_TICK_ACTION"));

        DataRepository repository = profile.getDataRepository();
        if (!repository.isLoaded()) {
            // Tells the parent to show loading (event 0 with true) while the repository loads; on
            // completion loading is turned off, success refreshes the profile and failure sends
            // the back event.
            setLoadingState(true);
            repository.load(new ResultGate(4) {
                @Override
                public void onComplete(boolean success) {
                    setLoadingState(false);
                    if (success)
                        refreshProfile();
                    else
                        notifyParentBack();
                }
            });
        } else {
            setLoadingState(false);
            refreshProfile();
        }

        // When the previewed user id equals the signed-in user's id, the last-activity row is
        // hidden, because the user is viewing their own profile.
        if (previewedProfile != null && previewedProfile.getUserId().equals(profile.getUserId()))
            lastActivityView.setVisible(false);
    }

    /**
     * Sends event 1 with a null argument; used by the back button and by a failed repository load.
     */
    private void notifyParentBack() {
        if (parentListener != null)
            parentListener.onEvent(this, 1, null);
    }

    private void refreshProfile() {
        populateProfile();
    }

    /**
     * Ends the timed event started in onProfileReady and drops the time-tick receiver so no
     * updates arrive while paused.
     */
    @Override
    public void onPause() {
        super.onPause();
        Analytics.endTimedEvent("Show Preview Profile");
        LocalBroadcastManager.getInstance(ProgramAccess.getAppContext()).unregisterReceiver(timeTickReceiver);
    }

    /**
     * Copies every field of previewedProfile into its holder and sets row visibility; it returns
     * at once with no profile or no view, so onItemChanged before view creation does nothing until
     * onProfileReady refreshes.
     */
    private void populateProfile() {
        if (previewedProfile == null || getView() == null) {
            return;
        }

        // The profile and root view are captured in finals so the background lookup can post back
        // and compare against the profile that started it.
        final ProfileDetails entriesProfile = previewedProfile;
        final View rootView = getView();
        // Reset before the lookup so the edit menu item is not offered from a previous profile's
        // result while the new lookup runs.
        hasUserEntries = false;
        BackgroundExecutors.pool.execute(new Runnable() {
            @Override
            public void run() {
                // This runs on a pool thread. The result is handed to the main thread and only read
                // later, when showContextMenu decides whether to offer the edit item.
                final boolean found = getProfileSettings().chatDao().findByText(entriesProfile.getUserId()).size() > 0;
                rootView.post(new Runnable() {
                    @Override
                    public void run() {
                        // Drops the result if onItemChanged swapped in another profile while the
                        // lookup ran, so hasUserEntries always matches the profile on screen.
                        if (entriesProfile == previewedProfile)
                            hasUserEntries = found;
                    }
                });
            }
        });

        ProfileSession profile = getProfileSession();
        String displayName = ProfileNameResolver.resolveDisplayName(previewedProfile, getProfileSession());

        TextView tv = (TextView) getView().findViewById(R.id.txtHeader);
        tv.setText(displayName);

        confirmStateView.bind(previewedProfile);
        // Status bit 128 marks the profile as banned and bit 64 as admin-hidden; both values steer
        // the photo, avatar, last-activity and visibility choices below.
        boolean banned = ProfileHelper.hasStatusFlag((HasProfileType) previewedProfile, 128);
        boolean adminHidden = ProfileHelper.hasStatusFlag((HasProfileType) previewedProfile, 64);
        momentsPanel.setEmptyMessages(displayName);

        // When admin-hidden, age is hidden and the about text prefers a translated description,
        // falling back to the raw about text, with smiles applied to whichever is non-empty;
        // otherwise the raw about text is shown as is.
        if (adminHidden) {
            horoscopeView.setAgeVisible(false);
            CharSequence description = ProfileHelper.getTranslatedDescription(profile, previewedProfile);
            if (TextUtils.isEmpty(description)) {
                description = previewedProfile.getAbout();
            }
            if (!TextUtils.isEmpty(description)) {
                description = AboutChats.applySmiles(description);
            }
            aboutView.setValue(description);
            aboutView.setVisible(!TextUtils.isEmpty(description));
        } else {
            horoscopeView.setAgeVisible(true);
            aboutView.setValue(previewedProfile.getAbout());
            aboutView.setVisible(!TextUtils.isEmpty(previewedProfile.getAbout()));
        }

        // Profiles with locations get a star badge inflated in front of the username; others have
        // any earlier badge removed by passing null.
        if (ProfileHelper.hasLocations(previewedProfile)) {
            View badge = LayoutInflater.from(backButton.getContext()).inflate(R.layout.layout_settings_valueprevilege, null);
            ImageLoaderHelper.setResourceImage((ImageView) badge.findViewById(R.id.imgPrivilege), R.drawable.ic_staruser_meda);
            usernameView.setPreValueView(badge);
        } else {
            usernameView.setPreValueView(null);
        }

        updateLogos(previewedProfile);

        usernameView.setText(displayName);
        usernameView.setSummaryText(previewedProfile.getLogin());
        // The submit listener does nothing and the field is made read-only; only the menu's edit
        // item later makes it editable.
        usernameView.setSubmitListener(new EditTextHolder.TextSubmitListener() {
            @Override
            public void onSubmit(String value) {
            }
        });
        usernameView.setReadOnly(true);


        // Picks the header background. With no wallpaper path, the resource for the wallpaper id is
        // used. When the profile is banned and the settings hide status, background 0 is used. In
        // every other case the wallpaper path is loaded as a URL. The key is set next to each
        // background so both always describe the same choice.
        if (StringUtils.isEmpty(previewedProfile.getWallpaperPath())) {
            photoView.setTag(Integer.valueOf(previewedProfile.getWallpaperId()));
            photoView.setBackgroundResource(ProfileBackgrounds.instance.getBackgroundResource(previewedProfile.getWallpaperId()));
        } else {
            if (banned && !getSettingsManager().getSettings().isStatusShown()) {
                photoView.setTag(Integer.valueOf(0));
                photoView.setBackgroundResource(ProfileBackgrounds.instance.getBackgroundResource(0));
            } else {
                photoView.setTag(previewedProfile.getWallpaperPath());
                photoView.loadBackground(previewedProfile.getWallpaperPath());
            }
        }

        // Age, zodiac icon and zodiac name are filled only when the birth date parses; a parse
        // failure is printed and leaves date null, which takes the same "private" path as a
        // missing birth date.
        if (!TextUtils.isEmpty(previewedProfile.getBirthDate())) {
            Date date = null;
            try {
                date = com.zenvitor.chat.util.DateUtils2.parseStamp(previewedProfile.getBirthDate());
            } catch (ParseException e) {
                e.printStackTrace();
            }

            if (date != null) {
                try {
                    // The age is the whole years between the birth date and now; any failure is
                    // only printed, leaving the age text from earlier untouched.
                    horoscopeView.setAge(String.valueOf(DateUtils2.getYearsBetween(date, Calendar.getInstance().getTime())));
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                horoscopeView.setImageVisible(true);
                horoscopeView.setImageResource(Zodiac.getIconResource(Zodiac.fromDate(date)));
                horoscopeView.setValue(Zodiac.getDisplayName(Zodiac.fromDate(date)));
            } else {
                horoscopeView.setImageVisible(false);
                horoscopeView.setAge(ProgramAccess.getStringById(R.string.empty_age));
                horoscopeView.setImageDrawable((BitmapDrawable) null);
                horoscopeView.setValue(ProgramAccess.getStringById(R.string.str_private));
            }
        } else {
            horoscopeView.setImageVisible(false);
            horoscopeView.setAge(ProgramAccess.getStringById(R.string.empty_age));
            horoscopeView.setImageDrawable((BitmapDrawable) null);
            horoscopeView.setValue(ProgramAccess.getStringById(R.string.str_private));
        }

        verifiedView.setVerification(previewedProfile);

        memberIdView.setValue(previewedProfile.getUserId());
        horoscopeView.setGender(ChatEnums.Gender.fromValue(previewedProfile.getGender()));

        // The nationality row is shown only when the countries adapter returns a view for the
        // code; for an empty or unrecognized code the "unknown" text is set but the row stays
        // hidden.
        boolean hasNationality = false;
        String nationality = previewedProfile.getNationality();
        if (!StringUtils.isEmpty(nationality)) {
            View viewCounrtyNat = getCountriesAdapter().getCountryView(nationality);
            if (viewCounrtyNat != null) {
                nationalityView.setValueView(viewCounrtyNat);
                hasNationality = true;
            } else {
                nationalityView.setValue(ProgramAccess.getStringById(R.string.unknown));
            }
        } else {
            nationalityView.setValue(ProgramAccess.getStringById(R.string.unknown));
        }
        nationalityView.setVisible(hasNationality);

        // Follows the nationality logic: for example, a location code with no country view sets
        // "unknown", leaves hasLocation false and hides the row.
        boolean hasLocation = false;
        String location = previewedProfile.getLocation();
        if (!StringUtils.isEmpty(location)) {
            View viewCounrtyNat = getCountriesAdapter().getCountryView(location);
            if (viewCounrtyNat != null) {
                locationView.setValueView(viewCounrtyNat);
                hasLocation = true;
            } else {
                locationView.setValue(ProgramAccess.getStringById(R.string.unknown));
            }
        } else {
            locationView.setValue(ProgramAccess.getStringById(R.string.unknown));
        }
        locationView.setVisible(hasLocation);

        // Visibility is decided from the raw list size, before sorting and duplicate removal trim
        // the list handed to the adapter.
        boolean hasNative = previewedProfile.getLangsNative().size() > 0;
        nativeLanguagesAdapter.setLanguages(LanguageHelper.removeDuplicates(LanguageHelper.sortItems(previewedProfile.getLangsNative())));
        nativeLanguagesView.setVisible(hasNative);

        boolean hasLearning = previewedProfile.getLangsLearn().size() > 0;
        learningLanguagesAdapter.setLanguages(LanguageHelper.removeDuplicates(LanguageHelper.sortItems(previewedProfile.getLangsLearn())));
        learningLanguagesView.setVisible(hasLearning);

        // The languages header appears when either list has entries; for example, no native
        // languages but one learning language still shows it.
        languagesHeaderView.setVisible(hasNative || hasLearning);

        boolean isSchoolEmpty = TextUtils.isEmpty(previewedProfile.getSchool());
        schoolView.setValue(previewedProfile.getSchool());
        schoolView.setVisible(!isSchoolEmpty);

        boolean isOccupationEmpty = TextUtils.isEmpty(previewedProfile.getOccupation());
        occupationView.setValue(previewedProfile.getOccupation());
        occupationView.setVisible(!isOccupationEmpty);

        // Registration date is formatted as a medium date in the language resolved from the
        // signed-in user's session.
        memberSinceView.setValue(com.zenvitor.chat.util.DateUtils2.getInstance().formatMediumDate(previewedProfile.getRegisteredDate(), LanguageHelper.resolveLanguage((ProfileContext) profile)));
        memberSinceView.setVisible(true);

        otherInfoHeaderView.setVisible(true);

        // Role flag 4 sets hasPrivilege, which turns the action buttons blue instead of gray and
        // lets onPlay start a game chat.
        hasPrivilege = ProfileHelper.hasRoleFlag((Aged) previewedProfile, 4);
        actionsView.setButtonBackground(hasPrivilege ? R.drawable.skin_btn_blue : R.drawable.btn_gray_normal);

        // the primary avatar goes first
        List<ImageInfo> avatars = new ArrayList<ImageInfo>(getAvatarList(previewedProfile, previewedProfile.getAvatarUrl()));
        // Moves the first avatar whose URL equals the primary avatar URL to index 0; for example,
        // [a, b, c] with primary c becomes [c, a, b], and an exception from a null URL is logged
        // and skipped.
        for (int i = 0; i < avatars.size(); i++) {
            ImageInfo img = avatars.get(i);
            try {
                if (previewedProfile.getAvatarUrl().compareTo(img.getUrl()) == 0) {
                    avatars.remove(i);
                    avatars.add(0, img);
                    break;
                }
            } catch (Exception ex) {
                AppLogger.logThrowable(ex);
            }
        }
        // Profile flag 128 cuts the list down to the first avatar, which after the loop above is
        // the primary one when it was found.
        if (previewedProfile.getFlags().hasFlag(128) && avatars.size() > 1) {
            ImageInfo primaryAvatar = avatars.get(0);
            avatars.clear();
            avatars.add(primaryAvatar);
        }

        // The banned state is passed to the adapter before the avatars, so the restriction applies
        // when they are bound.
        getProfileImagesAdapter().setRestricted(banned);
        getProfileImagesAdapter().setAvatars(avatars);

        // Banned wins over any given text; otherwise a null lastActivity shows "unknown".
        if (banned) {
            lastActivityView.setValue(ProgramAccess.getStringById(R.string.banned));
        } else if (lastActivity != null) {
            String lastAct = lastActivity.isEmpty() ? "" : lastActivity;
            lastActivityView.setValue(lastAct);
        } else {
            lastActivityView.setValue(ProgramAccess.getStringById(R.string.unknown));
        }

        // Runs after the per-row visibility above so that, for admin-hidden profiles, it hides
        // nearly every row regardless of the earlier choices.
        if (adminHidden) {
            setControlsEnabled(false);
        }
        if (hideActions) {
            actionsView.setVisible(false);
        }

        // Interest codes are shown only through repository translations, and codes with no
        // translation are dropped; for example, tags [x, y] with only x translated show one item,
        // and none translated hides the row. An unloaded repository leaves the row in a loading
        // state and visible.
        List<String> interests = previewedProfile.getTags();
        boolean isInterestsEmpty = interests.size() <= 0;
        if (!isInterestsEmpty) {
            DataRepository repository = profile.getDataRepository();
            if (repository.isLoaded()) {
                List<LanguageTranslation> trs = new ArrayList<LanguageTranslation>();
                for (String code : interests) {
                    LanguageTranslation tr = repository.getTranslation(code);
                    if (tr != null)
                        trs.add(tr);
                }

                isInterestsEmpty = !(trs.size() > 0);
                if (!isInterestsEmpty)
                    interestsAdapter.setInterests(trs);

                interestsView.setLoading(false);
            } else {
                interestsView.setLoading(true);
            }
        }
        interestsView.setVisible(!isInterestsEmpty && !adminHidden);

        // Menu visibility depends on hideActions, which onItemChanged may have just changed.
        updateMenuVisibility();
        updateLocalTime();

        // Cached moments for the user are requested only when the profile is not admin-hidden; the
        // answer arrives in momentsListener.
        if (!adminHidden)
            getProfileSession().getMomentChatConnection().getSchedule().loadCached(previewedProfile.getUserId(), momentsListener);
        // The actions panel is hidden by the same status bit 64 that set adminHidden above.
        actionsPanel.setVisibility(ProfileHelper.hasStatusFlag((HasProfileType) previewedProfile, 64) ? View.GONE : View.VISIBLE);
    }

    /**
     * Each of the three logos checks a different activity flag mask on the profile and shows its
     * active or inactive icon.
     */
    private void updateLogos(ProfileDetails profile) {
        ImageLoaderHelper.setResourceImage((ImageView) activeInLayout.findViewById(R.id.imgLogoHP), ProfileHelper.hasActivityFlag(profile, 3)
                ? R.drawable.ic_chat_active_hp : R.drawable.ic_chat_inactive_hp);
        ImageLoaderHelper.setResourceImage((ImageView) activeInLayout.findViewById(R.id.imgLogoLP), ProfileHelper.hasActivityFlag(profile, 3072)
                ? R.drawable.ic_chat_active_lp : R.drawable.ic_chat_inactive_lp);
        ImageLoaderHelper.setResourceImage((ImageView) activeInLayout.findViewById(R.id.imgLogoTP), ProfileHelper.hasActivityFlag(profile, 12)
                ? R.drawable.ic_chat_active_tp : R.drawable.ic_chat_inactive_tp);
    }

    /**
     * Returns a copy of the profile's avatars with the primary URL added at the end when no avatar
     * has that URL; for example, no avatars plus primary "p" gives [p], and an empty primary
     * returns only the copy.
     */
    private List<ImageInfo> getAvatarList(ProfileDetails profile, String primaryAvatar) {
        List<ImageInfo> avatars = new ArrayList<ImageInfo>();
        avatars.addAll(profile.getAvatars());
        if (!TextUtils.isEmpty(primaryAvatar)) {
            if (avatars.size() != 0) {
                boolean found = false;
                for (ImageInfo avatar : avatars) {
                    if (avatar.getUrl().compareTo(primaryAvatar) == 0) {
                        found = true;
                        break;
                    }
                }

                if (!found) {
                    // An avatar added here carries only the URL, with the three numeric fields set
                    // to 0.
                    avatars.add(new ImageInfo(primaryAvatar, 0, 0, 0));
                }
                return avatars;
            }
            avatars.add(new ImageInfo(primaryAvatar, 0, 0, 0));
        }
        return avatars;
    }

    /**
     * Takes the current time in GMT, adds the user's offset in seconds, and formats it in GMT, so
     * the result is the user's wall-clock time; for example, 12:00 GMT with offset 3600 shows
     * 13:00.
     */
    private void updateLocalTime() {
        if (previewedProfile == null || getView() == null)
            return;

        TimeZone timeZone = TimeZone.getTimeZone("GMT");
        Calendar localTime = Calendar.getInstance(timeZone);
        localTime.add(Calendar.SECOND, previewedProfile.getLocalOffset());
        localTimeView.setValue(com.zenvitor.chat.util.DateUtils2.formatClockTime(localTime, timeZone));
    }

    /**
     * Despite the name, it toggles visibility of every detail row plus the actions and score
     * views; the header, username, member id, about and verified rows and the photo are left
     * alone.
     */
    private void setControlsEnabled(boolean visible) {
        horoscopeView.setVisible(visible);
        lastActivityView.setVisible(visible);
        nationalityView.setVisible(visible);
        locationView.setVisible(visible);
        activeInView.setVisible(visible);
        nativeLanguagesView.setVisible(visible);
        learningLanguagesView.setVisible(visible);
        schoolView.setVisible(visible);
        interestsView.setVisible(visible);
        occupationView.setVisible(visible);
        memberSinceView.setVisible(visible);
        languagesHeaderView.setVisible(visible);
        otherInfoHeaderView.setVisible(visible);
        actionsView.setVisible(visible);
        if (scoreView != null)
            scoreView.setVisible(visible);
        localTimeView.setVisible(visible);
    }

    /**
     * Reports this page's position as the preview-profile page value of the host activity's enum.
     */
    @Override
    public int getListSize() {
        return ActivityPreviewProfile.PreviewPage.PREVIEW_PROFILE.getValue();
    }

    /**
     * Expects a PreviewArgs instance; any other type throws ClassCastException in the cast. It
     * stores the three values and repopulates at once.
     */
    @Override
    public void onItemChanged(Object args) {
        PreviewArgs arg = (PreviewArgs) args;
        this.previewedProfile = arg.profile;
        this.lastActivity = arg.lastActivity;
        this.hideActions = arg.hideActions;
        populateProfile();
    }

    /**
     * Receives event 0 with a Boolean for loading, 1 with null for back, and 2 with the favorite
     * toggle's tag.
     */
    private EventListener parentListener;

    /**
     * Null shows the not-favorited icon and enables the button, a count of 0 shows the favorited
     * icon, and any other count keeps it loading; the state is stored as the button's tag, which
     * onFavorite forwards and showContextMenu reads as a ChatRecord.
     */
    public void setFavoriteState(Counted favState) {
        if (actionsView != null) {
            ItemActionsHolder.ToggleActionButton btn = actionsView.getFavoriteToggle();
            if (favState == null) {
                btn.setImage(ImageLoaderHelper.loadResourceBitmap(R.drawable.ic_me_favorite));
                btn.setEnabled(true);
                btn.setLoading(false);
            } else if (favState.getCount() == 0) {
                btn.setImage(ImageLoaderHelper.loadResourceBitmap(R.drawable.ic_me_favorited));
                btn.setEnabled(true);
                btn.setLoading(false);
            } else {
                btn.setLoading(true);
            }
            btn.setTag(favState);
        }
    }

    private ItemActionsHolder.ItemActionListener actionsListener = new ItemActionsHolder.ItemActionListener() {

        // Starts a regular chat only when no profile-completion dialog is shown, the signed-in
        // account type is 1, and tryShowQuestionDialog finds no restriction for action 0.
        @Override
        public void onChat() {
            if (previewedProfile == null)
                return;

            if (!ProfileCompletionDialogs.showCompleteProfileFromSource(ProgramAccess.getProgramController().getCurrentActivity(), getProfileSession(), 1)) {
                ProfileInfo profile = getProfileSession().getProfileInfo();
                if (profile != null && profile.getAccountType() == 1) {
                    Map<String, String> params = new HashMap<>();
                    params.put("Action", "Start Chat");
                    Analytics.logEventWithParams("Action Preview Profile", params);

                    if (tryShowQuestionDialog(previewedProfile, 0)) {
                        ConversationIntent intent = new ConversationIntent(getActivity());
                        intent.setUser(previewedProfile);
                        startActivity(intent.getIntent());
                    }
                }
            }
        }

        // Returns early when a profile-completion dialog is shown; privileged profiles open a chat
        // of type 4 after the same account-type and restriction checks, while others get a single
        // "not supported" alert.
        @Override
        public void onPlay() {
            FragmentActivity activity = getActivity();
            if (activity == null) {
                return;
            }

            if (ProfileCompletionDialogs.showCompleteProfileFromSource(activity, getProfileSession(), 2)) {
                return;
            }

            if (hasPrivilege) {
                ProfileInfo profile = getProfileSession().getProfileInfo();
                if (profile != null && profile.getAccountType() == 1
                        && previewedProfile != null && tryShowQuestionDialog(previewedProfile, 4)) {
                    ConversationIntent intent = new ConversationIntent(activity);
                    intent.setChatType(4);
                    intent.setUser(previewedProfile);
                    startActivity(intent.getIntent());
                }
            } else {
                // The null check keeps a second alert from opening, and the dismiss listener
                // clears the field so the next tap can show it again.
                if (infoDialog == null) {
                    infoDialog = DialogHelper.showAlert(activity, null,
                            ProgramAccess.getStringById(R.string.ask_pal_about_update_game_not_supported),
                            ProgramAccess.getStringById(R.string.ok), null, null, null, null, null);
                    infoDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            infoDialog = null;
                        }
                    });
                }
            }
        }

        // Sets the toggle to loading and forwards its current tag to the parent as event 2; the
        // loading state stays until setFavoriteState is called with null or a count of 0.
        @Override
        public void onFavorite() {
            if (ProgramAccess.getProgramController().isBlocked(true)) {
                return;
            }

            // switch favorite
            ItemActionsHolder.ToggleActionButton favoriteBtn = actionsView.getFavoriteToggle();
            favoriteBtn.setLoading(true);
            if (parentListener != null)
                parentListener.onEvent(FragmentPreviewProfile.this, 2, favoriteBtn.getTag());
        }

        // Same checks as onChat but with action 7, and the conversation is opened with chat type
        // 7.
        @Override
        public void onLesson() {
            FragmentActivity activity = getActivity();
            if (activity == null) {
                return;
            }

            if (ProfileCompletionDialogs.showCompleteProfileFromSource(activity, getProfileSession(), 1)) {
                return;
            }

            ProfileInfo profile = getProfileSession().getProfileInfo();
            if (profile != null && profile.getAccountType() == 1
                    && previewedProfile != null && tryShowQuestionDialog(previewedProfile, 7)) {
                ConversationIntent intent = new ConversationIntent(activity);
                intent.setChatType(7);
                intent.setUser(previewedProfile);
                startActivity(intent.getIntent());
            }
        }

        // Calls reloadProfile, unless the controller reports the user as blocked.
        @Override
        public void onFollow() {
            if (ProgramAccess.getProgramController().isBlocked(true)) {
                return;
            }

            reloadProfile();
        }
    };

    @Override
    public void onEvent(Object sender, int event, Object arg) {
    }

    /**
     * Matches the clicked view by id against the back and menu buttons; any other view is ignored.
     */
    @Override
    public void onClick(View view) {
        if (view.getId() == backButton.getId()) {
            notifyParentBack();
        } else if (view.getId() == menuButton.getId()) {
            showContextMenu();
        }
    }

    /**
     * Builds a fresh menu on each open; item 0 reports the user and item 1 makes the username
     * field editable, and each item is added only when its condition holds.
     */
    private void showContextMenu() {

        // Returns early only when both an info alert and a menu are open; either one alone still
        // lets a new menu be built.
        if (infoDialog != null && contextMenu != null)
            return;
        final Activity activity = ProgramAccess.getProgramController().getCurrentActivity();
        if (activity == null)
            return;

        if (ProgramAccess.getProgramController().isBlocked(true)) {
            return;
        }

        contextMenu = new ContextMenu2(new ContextMenu2.Callback() {
            @Override
            public void onItemClick(int position) {
                // Report runs only when no profile-completion dialog is shown and the signed-in
                // account type is 1; reportProfile then applies its own checks.
                if (position == 0 && !ProfileCompletionDialogs.showCompleteProfileFromSource(activity, getProfileSession(), 4)) {
                    ProfileInfo profile = getProfileSession().getProfileInfo();
                    if (profile != null && profile.getAccountType() == 1) {
                        reportProfile();
                    }
                }

                // Edit unlocks the read-only username field and moves input focus into it, unless
                // the user is blocked.
                if (position == 1 && !ProgramAccess.getProgramController().isBlocked(true)) {
                    usernameView.setReadOnly(false);
                    usernameView.requestInputFocus();
                }
            }

            @Override
            public void onDismissed() {
                contextMenu = null;
            }
        }).setLayoutId(R.layout.layout_context_menupurple)
                .setItemLayoutId(R.layout.layout_context_menu_itempurple);

        // Report is offered only for profiles without status bit 64, the same bit that hides the
        // actions panel.
        if (!ProfileHelper.hasStatusFlag((HasProfileType) previewedProfile, 64))
            contextMenu.addItem(0, null, ProgramAccess.getStringById(R.string.report_user));

        VersionInfoHandler versionInfo = VersionInfoHandler.INSTANCE;
        // The tag set by setFavoriteState is cast to ChatRecord here, so it must be null or a
        // ChatRecord when the menu opens.
        ChatRecord relation = (ChatRecord) actionsView.getFavoriteToggle().getTag();
        // Java's && binds tighter than ||, so this reads as ((relation != null &&
        // relation.getCount() == 0) || hasUserEntries) && versionInfo.addListener(null) &&
        // versionInfo.hasSupportedFlag(1). For example, a null tag with hasUserEntries true still
        // passes the first group.
        if ((relation != null && relation.getCount() == 0 || hasUserEntries)
                && versionInfo.addListener((VersionInfoHandler.VersionInfoListener) null) && versionInfo.hasSupportedFlag(1)) {
            contextMenu.addItem(1, null, ProgramAccess.getStringById(R.string.edit));
        }

        // A failed show resets contextMenu to null, so a later tap can try again, and logs the
        // exception.
        try {
            contextMenu.show(activity, menuButton, 0,
                    activity.getResources().getDimensionPixelSize(R.dimen.indent_10));
        } catch (Exception ex) {
            contextMenu = null;
            AppLogger.logThrowable(ex);
        }
    }

    /**
     * Checks run in order: blocked state, then canReport, then whether getProfileState returns a
     * profile; if that profile lacks verification (or score, when verification is off) a warning
     * with "next" and "account management" buttons comes before the report dialog.
     */
    private void reportProfile() {
        if (ProgramAccess.getProgramController().isBlocked(true))
            return;

        if (!canReport()) {
            return;
        }

        ProfileInfo profile = getProfileState();
        if (profile == null)
            return;

        String message = null;
        // With verification on, a profile with no non-zero flags gets the not-verified text; with
        // it off, failing the score threshold gets the score text. An empty message goes straight
        // to the report dialog.
        if (FeatureFlags.useVerification()) {
            if (!ProfileHelper.hasNonZeroFlags((HasCounter) profile)) {
                message = ProgramAccess.getStringById(R.string.not_verified_report);
            }
        } else if (!ProfileHelper.meetsScoreThreshold((HasCounter) profile)) {
            message = ProgramAccess.getStringById(R.string.not_verified_ts_report);
        }

        if (!TextUtils.isEmpty(message)) {
            final Activity activity = getActivity();
            if (activity != null) {
                DialogHelper.showAlert(activity, null, message,
                        ProgramAccess.getStringById(R.string.next),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                showReportDialog();
                            }
                        }, null, null,
                        ProgramAccess.getStringById(R.string.account_management),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Account management opens the settings activity on its account
                                // tab with CLEAR_TOP, CLEAR_TASK and NEW_TASK, then finishes the
                                // current activity.
                                Intent intent = new Intent(activity, ActivityNavigationSettings.class);
                                intent.putExtra("currentTab", ActivityNavigationSettings.SettingsTab.ACCOUNT_MANAGEMENT.getTabId());
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intent);
                                activity.finish();
                            }
                        }
                );
            }
        } else {
            showReportDialog();
        }
    }

    /**
     * Returns false while a restriction alert is open; otherwise flag 256 always blocks reporting,
     * and flag 512 blocks it when the verification or score check fails. A null profile passes;
     * for example, flag 512 with verification on and no non-zero flags returns false with the
     * verify message.
     */
    private boolean canReport() {

        if (restrictionDialog != null) {
            return false;
        }

        ProfileDetails profile = getProfileState();
        String reportRestriction = "";
        boolean canReport = true;
        if (profile != null) {
            FlagSet flags = profile.getFlags();
            if (flags.hasFlag(256)) {
                canReport = false;
                reportRestriction = ProgramAccess.getStringById(R.string.action_restricted_report_user);
            } else if (flags.hasFlag(512)) {
                if (FeatureFlags.useVerification()) {
                    if (!ProfileHelper.hasNonZeroFlags((HasCounter) profile)) {
                        canReport = false;
                        reportRestriction = ProgramAccess.getStringById(R.string.action_restricted_verify_report_user);
                    }
                } else if (!ProfileHelper.meetsScoreThreshold((HasCounter) profile)) {
                    canReport = false;
                    reportRestriction = ProgramAccess.getStringById(R.string.action_restricted_ts_verify_report_user);
                }
            }
        }

        // A blocked report shows an alert with the chosen text and keeps it in restrictionDialog
        // until it is dismissed; with no activity no alert is shown, but false is still returned.
        if (!canReport) {
            FragmentActivity activity = getActivity();
            if (activity != null) {
                restrictionDialog = DialogHelper.showAlert(activity, ProgramAccess.getStringById(R.string.action_restricted),
                        reportRestriction, ProgramAccess.getStringById(R.string.ok),
                        null, null, null, null, null);
                restrictionDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        restrictionDialog = null;
                    }
                });
            }
        }

        return canReport;
    }

    /**
     * Skipped while the info alert is open; otherwise it shows the report dialog for the previewed
     * user's id and gender with source "FP" under the tag "StartReportDialog".
     */
    private void showReportDialog() {
        if (infoDialog != null)
            return;

        StartReportDialog.createUserReportDialog(getProfileSession(), "FP",
                previewedProfile.getUserId(), previewedProfile.getGender())
                .show(getFragmentManager(), "StartReportDialog");
    }

    /**
     * Forwards the loading flag to the parent as event 0 with a boxed Boolean, and does not change
     * this fragment's own progress view.
     */
    private void setLoadingState(boolean loading) {
        if (parentListener != null)
            parentListener.onEvent(this, 0, loading);
    }

    /**
     * Stores the flag even before the views exist, so setupViews can apply it later, and then
     * updates the menu button.
     */
    public void showProgress(boolean loading) {
        this.loading = loading;
        if (progressView != null) {
            progressView.setVisibility(this.loading ? View.VISIBLE : View.GONE);
        }
        updateMenuVisibility();
    }

    /**
     * The menu button is gone whenever hideActions is set, and otherwise hidden only while
     * loading.
     */
    private void updateMenuVisibility() {
        if (menuButton != null) {
            if (hideActions) {
                menuButton.setVisibility(View.GONE);
            } else {
                menuButton.setVisibility(loading ? View.GONE : View.VISIBLE);
            }
        }
    }

    /**
     * Returns false for every key, so key events are never consumed here.
     */
    @Override
    public boolean onKey(int keyCode, KeyEvent event) {
        return false;
    }

    private ValueItemHolder occupationView;

    /**
     * Written on the main thread after the chat lookup in populateProfile; when true, the menu
     * offers the edit item even without a zero-count relation.
     */
    private boolean hasUserEntries;

    // returns true when no restriction dialog had to be shown
    private boolean tryShowQuestionDialog(ProfileDetails profile, int action) {
        if (restrictionDialog != null)
            return false;

        FragmentActivity activity = getActivity();
        if (activity == null) {
            return false;
        }

        // ChatRestrictions returns a dialog when the action code is restricted for this profile
        // and null when it is allowed; the codes 0, 4 and 7 match the chat types the callers open
        // next.
        restrictionDialog = ChatRestrictions.buildChatRestrictionDialog(activity, getProfileSession(), profile, action);
        if (restrictionDialog != null) {
            restrictionDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    restrictionDialog = null;
                }
            });
            return false;
        }
        return true;
    }

    /**
     * Each tick broadcast recomputes the local-time row; it receives only while registered between
     * onProfileReady and onPause.
     */
    private BroadcastReceiver timeTickReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateLocalTime();
        }
    };

    /**
     * Returns early until the views are bound (actionsView is null before that); null data shows
     * empty moment lists and zero counts, otherwise questions come from the suitable types and
     * exercises from the extra types.
     */
    public void setMomentsData(PlaceInfo places) {
        if (actionsView == null) {
            return;
        }

        if (places == null) {
            momentsPanel.setMoments(new ArrayList<MomentItem>(), new ArrayList<MomentItem>());
            if (scoreView != null)
                scoreView.setCounts(0, 0, 0, 0);
        } else {
            ProfileSession profile = getProfileSession();
            momentsPanel.setMoments(
                    MomentFactory.createBlocks(profile, places.getSuitableTypes(), ContentType.Question),
                    MomentFactory.createBlocks(profile, places.getExtraTypes(), ContentType.Exercise));

            // Counts are passed as minimum count, maximum count, maximum level and minimum level,
            // in that order.
            if (scoreView != null)
                scoreView.setCounts(places.getMinCount(),
                        places.getMaxCount(),
                        places.getMaxLevel().intValue(),
                        places.getMinLevel().intValue()
                );
        }
    }

    /**
     * Immutable bundle the host passes to onItemChanged, which copies its three values into the
     * fragment's fields before repopulating.
     */
    public static class PreviewArgs {
        private final ProfileDetails profile;
        private final String lastActivity;
        private final boolean hideActions;

        public PreviewArgs(ProfileDetails profile, String lastActivity, boolean hideActions) {
            this.profile = profile;
            this.lastActivity = lastActivity;
            this.hideActions = hideActions;
        }
    }
}
