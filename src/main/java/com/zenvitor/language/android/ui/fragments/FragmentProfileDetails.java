/*
 * Shows another member's profile read-only, taking the ProfileDetails from the host activity.
 * onViewCreated wraps each included layout in a holder, sets fixed headers and adapters, then
 * showProfile fills every row from the profile and starts the asynchronous lookups. Their results
 * come back through momentsCallback (moments tiles and post previews), chatStatusListener (follow
 * and favourite buttons), the last-seen listener, and a local time-tick receiver that is
 * registered in onProfileReady and removed in onPause. The overflow menu opens a report flow that
 * passes through several account checks before StartReportDialog appears. Count-tile and
 * chat-action callbacks are forwarded to the host, to FollowActions or to other activities.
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
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zenvitor.android.common.help_classes.StringUtils;
import com.zenvitor.android.common.ui.dialogs.DialogHelper;
import com.zenvitor.language.android.R;
import com.zenvitor.language.android.adapters.AdapterCountries;
import com.zenvitor.language.android.adapters.AdapterInterests;
import com.zenvitor.language.android.adapters.AdapterLearningLanguages;
import com.zenvitor.language.android.adapters.AdapterNativeLanguages;
import com.zenvitor.language.android.adapters.AdapterProfileImages;
import com.zenvitor.language.android.chatitem.FileHolder;
import com.zenvitor.language.android.controllers.ActionType;
import com.zenvitor.language.android.controllers.ChatActionsHolder;
import com.zenvitor.language.android.controllers.CountTilesHolder;
import com.zenvitor.language.android.controllers.EditTextHolder;
import com.zenvitor.language.android.controllers.GenderSettingsController;
import com.zenvitor.language.android.controllers.ProfileBackgroundHolder;
import com.zenvitor.language.android.controllers.ReorderableListController;
import com.zenvitor.language.android.controllers.SimpleListController;
import com.zenvitor.language.android.controllers.TextHeaderController;
import com.zenvitor.language.android.controllers.ValueItemHolder;
import com.zenvitor.language.android.controllers.VerificationController;
import com.zenvitor.language.android.controllers.feed.ActivityPanels;
import com.zenvitor.language.android.controllers.feed.FeedSection;
import com.zenvitor.language.android.entities.ChatEnums;
import com.zenvitor.language.android.entities.profile.ProfileDetails;
import com.zenvitor.language.android.entities.profile.ProfileHelper;
import com.zenvitor.language.android.entities.profile.ProfileInfo;
import com.zenvitor.language.android.entities.profile.ProfileSession;
import com.zenvitor.language.android.entities.profile.FlagSet;
import com.zenvitor.language.android.entities.relations.ChatRecord;
import com.zenvitor.language.android.entities.relations.FollowActions;
import com.zenvitor.language.android.help_classes.ImageInfo;
import com.zenvitor.language.android.help_classes.LanguageHelper;
import com.zenvitor.language.android.help_classes.ProfileCompletionDialogs;
import com.zenvitor.language.android.help_classes.AppLogger;
import com.zenvitor.language.android.help_classes.ImageLoaderHelper;
import com.zenvitor.language.android.help_classes.FeatureFlags;
import com.zenvitor.language.android.help_classes.TrustBadge;
import com.zenvitor.language.android.help_classes.ProfileBackgrounds;
import com.zenvitor.language.android.help_classes.ProgramAccess;
import com.zenvitor.language.android.help_classes.DateUtils2;
import com.zenvitor.language.android.help_classes.cache.DataRepository;
import com.zenvitor.language.android.help_classes.feed.ContentType;
import com.zenvitor.language.android.help_classes.zodiac.Zodiac;
import com.zenvitor.language.android.analytics2.Analytics;
import com.zenvitor.language.android.presence.StatusListener;
import com.zenvitor.language.android.moments.items.MomentFactory;
import com.zenvitor.language.android.servers.chat.AboutChats;
import com.zenvitor.language.android.servers.chat.ChatListeners;
import com.zenvitor.language.android.servers.chat.conversations.ChatMemberList;
import com.zenvitor.language.android.servers.web.catalog.LanguageTranslation;
import com.zenvitor.language.android.ui.activities.ActivityImagePreviewer;
import com.zenvitor.language.android.ui.activities.ActivityProfileMoments;
import com.zenvitor.language.android.ui.activities.ActivitySettings;
import com.zenvitor.language.android.ui.custom.ItemBinder;
import com.zenvitor.language.android.ui.dialogs.StartReportDialog;
import com.zenvitor.moment.FeedFilter;
import com.zenvitor.moment.UserRole;
import com.zenvitor.moment.contract.PlaceInfo;
import com.zenvitor.moment.contract.ResultCallback2;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

/**
 * Listens for clicks on its own back and menu buttons, and receives count-tile taps and
 * follow/favourite toggles from the holders that bindViews creates with this fragment as their
 * listener.
 */
public class FragmentProfileDetails extends HPFragment implements View.OnClickListener, CountTilesHolder.CountTilesListener, ChatActionsHolder.ChatActionListener {
    private View backButton;
    /**
     * Built in bindViews with the host as its listener; showMoments gives it two lists of post
     * blocks, one for questions and one for exercises.
     */
    private ActivityPanels previewController;
    private TrustBadge confirmStateView;
    private View actionsPanel;
    private View menuButton;
    private ScrollView scrollView;
    private ProfileBackgroundHolder profilePhotoView;
    /**
     * Created on first use by getProfileImagesAdapter and then kept; the avatar-tap listener reads
     * it back to build the preview list.
     */
    private AdapterProfileImages profileImagesAdapter;
    private ChatActionsHolder actionsView;
    private EditTextHolder usernameView;
    private ValueItemHolder memberIdView;
    private ValueItemHolder lastActivityView;
    private ValueItemHolder aboutView;
    private GenderSettingsController horoscopeView;
    private VerificationController verifiedView;
    private ValueItemHolder nationalityView;
    private ValueItemHolder currentLocationView;
    private ValueItemHolder activeInView;
    /**
     * Inflated in setupViews and set as the value view of activeInView; updatePrivilegeLogos looks
     * up its three logo images, so setupViews must run before showProfile.
     */
    private View activeInContainer;
    private SimpleListController iSpeakView;
    private SimpleListController learningView;
    private ValueItemHolder schoolView;
    private ReorderableListController interestsView;
    private ValueItemHolder occupationView;
    private ValueItemHolder memberSinceView;
    private ValueItemHolder localTimeView;
    private TextHeaderController languagesHeaderView;
    private TextHeaderController otherInfoHeaderView;
    /**
     * Created on first use by getCountriesAdapter and shared by the nationality and
     * current-location rows.
     */
    private AdapterCountries countriesAdapter;
    /**
     * These three adapters are created in setupViews and refilled on every showProfile call.
     */
    private AdapterNativeLanguages nativeLanguagesAdapter;
    private AdapterLearningLanguages learningLanguagesAdapter;
    private AdapterInterests interestsAdapter;
    private CountTilesHolder momentsView;
    /**
     * Each flag is set the first time its header scrolls into view and is never cleared, so each
     * scroll event is logged at most once per fragment instance.
     */
    private boolean scrolledToOtherInfo;
    private boolean scrolledToLanguages;

    /**
     * Registered in showProfile for non-private profiles. It picks the entry for the shown user's
     * id out of the result map; a null or empty map, or no entry for that id, clears the moments
     * section to zero counts.
     */
    private final ResultCallback2<PlaceInfo> momentsCallback = new ResultCallback2<PlaceInfo>() {
        @Override
        public void onResultMap(Map<String, PlaceInfo> placeInfoMap) {
            super.onResultMap(placeInfoMap);

            // The profile is read again from the host when the result arrives, so a result that
            // comes after the host has dropped its profile is ignored.
            ProfileDetails profileDetails = getProfileHost().getProfile();
            if (profileDetails == null)
                return;

            PlaceInfo placeInfo = null;
            if (placeInfoMap != null && !placeInfoMap.isEmpty())
                placeInfo = placeInfoMap.get(profileDetails.getUserId());

            showMoments(placeInfo);
        }
    };
    /**
     * Each TIME_TICK_ACTION broadcast recomputes the local-time row from the host's current
     * profile; it does nothing while the host has no profile.
     */
    private BroadcastReceiver timeTickReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            ProfileDetails profileDetails = getProfileHost().getProfile();
            if (profileDetails != null)
                updateLocalTime(profileDetails);
        }
    };
    /**
     * Delivers the last-seen status requested in showProfile. The id is ignored, and the guard
     * drops results that arrive before the views are bound.
     */
    private final StatusListener languageListener = new StatusListener() {
        @Override
        public void onStatusChanged(String id, String status) {
            if (lastActivityView == null)
                return;

            lastActivityView.setValue(status);
        }
    };

    /**
     * getProfileHost calls super.getCallbacks rather than this override, which would call
     * getProfileHost again and recurse without end.
     */
    @Override
    public FragmentCallbacks getCallbacks() {
        return getProfileHost();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_profile_details, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        bindViews(view);
        setupViews();
        showProfile(getProfileHost().getProfile());
    }

    public ProfileDetailsHost getProfileHost() {
        // The host must implement ProfileDetailsHost, or this cast throws ClassCastException.
        return (ProfileDetailsHost) super.getCallbacks();
    }

    @Override
    public void dispatchEvent(int eventId, Bundle data) {
        super.dispatchEvent(eventId, data);

        ProfileDetails profileDetails = getProfileHost().getProfile();
        switch (eventId) {
            case 300: {
                if (profileDetails == null)
                    return;

                // data is read without a null check, so event 300 must always come with a Bundle.
                ArrayList<String> users = data.getStringArrayList("Users");
                if (users != null)
                    for (String profileID : users)
                        if (profileID.equals(profileDetails.getUserId()))
                            FollowActions.requestChat(getProfileSession(), profileDetails.getUserId(), chatStatusListener);
                break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Views are matched by id rather than by reference, so the back and menu buttons need
        // distinct ids.
        if (v.getId() == backButton.getId()) {
            getProfileHost().goBack();
        } else if (v.getId() == menuButton.getId()) {
            View contentView = createActionMenu();
            if (contentView != null)
                showMenuDialog(contentView);
        }
    }

    /**
     * Returns null while the program controller reports blocked, and onClick then shows no dialog.
     * Otherwise it inflates the menu layout with one report item, tagged with its ActionType so
     * the shared click handler can read the action back.
     */
    private View createActionMenu() {
        if (ProgramAccess.getProgramController().isBlocked(true))
            return null;

        View.OnClickListener onMenuActionClicked = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The menu is closed before the action runs. Any exception is logged and not
                    // passed on to the view's click dispatch.
                    onMenuClosed();
                    onMenuAction((ActionType) v.getTag());
                } catch (Exception ex) {
                    AppLogger.logThrowable(ex);
                }
            }
        };

        View container = LayoutInflater.from(getContext()).inflate(R.layout.layout_profile_details_action_menu, null, false);
        ItemBinder.bindItem(container, R.id.itemReportUser, ActionType.PROFILE_DETAILS_REPORT, R.string.report_user, onMenuActionClicked);
        return container;
    }

    /**
     * For a report, nothing more happens when showCompleteProfileFromSource returns true.
     * Otherwise the viewer's own session details must have verification status 1; missing details
     * or any other status return without a message.
     */
    private void onMenuAction(ActionType actionType) {
        if (isDetached())
            return;

        Activity activity = getActivity();
        if (activity == null)
            return;

        if (actionType == ActionType.PROFILE_DETAILS_REPORT) {
            if (!ProfileCompletionDialogs.showCompleteProfileFromSource(activity, getProfileSession(), 4)) {
                ProfileInfo pi = getProfileSession().getProfileDetails();
                if (pi == null || pi.getVerificationStatus() != 1)
                    return;
                checkVerificationAndReport(activity);
            }
        }
    }

    /**
     * Runs a chain of guards: blocked state, a missing session, canReport (which shows its own
     * alert), and a missing profile state. After that, a verification warning does not stop the
     * report: its alert offers Next, which still starts the report, and account management, which
     * opens the trust settings screen.
     */
    private void checkVerificationAndReport(Activity activity) {
        if (ProgramAccess.getProgramController().isBlocked(true))
            return;

        final ProfileSession profileSession = getProfileSession();
        if (profileSession == null)
            return;

        if (!canReport(profileSession))
            return;

        final ProfileInfo profileInfo = getProfileState();
        if (profileInfo == null)
            return;

        // Stays null when the checks pass, and then the report starts without any alert.
        String errorMsg = null;

        // With feature flag 64 the check is hasNonZeroFlags; without it the check is
        // meetsScoreThreshold. The two cases use different warning texts.
        if (FeatureFlags.hasFlag64()) {
            if (!ProfileHelper.hasNonZeroFlags(profileInfo)) {
                errorMsg = ProgramAccess.getStringById(R.string.not_verified_report);
            }
        } else if (!ProfileHelper.meetsScoreThreshold(profileInfo)) {
            errorMsg = ProgramAccess.getStringById(R.string.not_verified_ts_report);
        }

        if (!TextUtils.isEmpty(errorMsg)) {
            // When there is a warning but no activity, neither the alert appears nor the report
            // starts.
            if (activity != null) {
                DialogHelper.showAlert(
                        activity,
                        null,
                        errorMsg,
                        ProgramAccess.getStringById(R.string.next),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int option) {
                                startReport(profileSession);
                            }
                        },
                        null,
                        null,
                        ProgramAccess.getStringById(R.string.account_management),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int option) {
                                activity.startActivity(ActivitySettings.getTrustAndConfirmationIntent(activity));
                            }
                        }
                );
            }
        } else {
            startReport(profileSession);
        }
    }

    /**
     * Reads the flags of the viewer's own session profile. Flag 256 always forbids reporting. Flag
     * 512 forbids it only when the same flag-64 verification check fails. When both flags are set,
     * the 256 branch wins. Missing session details allow the report. A refusal shows an alert with
     * only an OK button and returns false.
     */
    private boolean canReport(ProfileSession profileSession) {
        boolean isReportAllowed = true;
        String errorMessage = "";
        ProfileDetails profileDetails = profileSession.getProfileDetails();
        if (profileDetails != null) {
            // getFlags is used without a null check whenever details exist.
            FlagSet flags = profileDetails.getFlags();

            if (flags.hasFlag(256)) {
                isReportAllowed = false;
                errorMessage = ProgramAccess.getStringById(R.string.action_restricted_report_user);
            } else if (flags.hasFlag(512)) {
                if (FeatureFlags.hasFlag64()) {
                    if (!ProfileHelper.hasNonZeroFlags(profileDetails)) {
                        isReportAllowed = false;
                        errorMessage = ProgramAccess.getStringById(R.string.action_restricted_verify_report_user);
                    }
                } else if (!ProfileHelper.meetsScoreThreshold(profileDetails)) {
                    isReportAllowed = false;
                    errorMessage = ProgramAccess.getStringById(R.string.action_restricted_ts_verify_report_user);
                }
            }
        }

        if (!isReportAllowed) {
            FragmentActivity fragmentActivity = getActivity();
            if (fragmentActivity != null) {
                DialogHelper.showAlert(fragmentActivity, ProgramAccess.getStringById(R.string.action_restricted), errorMessage, ProgramAccess.getStringById(R.string.ok), null, null, null, null, null);
            }
        }

        return isReportAllowed;
    }

    /**
     * The shown profile is read again from the host; the dialog receives the source tag "FP", the
     * target's user id and gender.
     */
    private void startReport(ProfileSession profileSession) {
        ProfileDetails profile = getProfileHost().getProfile();
        if (profile == null)
            return;

        StartReportDialog dialog = StartReportDialog.createUserReportDialog(profileSession, "FP", profile.getUserId(), profile.getGender());
        dialog.show(getFragmentManager(), "StartReportDialog");
    }

    /**
     * The adapter is set up for viewing only: edit mode is off, canSelectAvatar returns false, and
     * the add and edit callbacks do nothing.
     */
    public AdapterProfileImages getProfileImagesAdapter() {
        if (profileImagesAdapter == null) {
            profileImagesAdapter = new AdapterProfileImages(getActivity(), getProfileSession());
            profileImagesAdapter.setEditMode(false);
            profileImagesAdapter.setListener(new AdapterProfileImages.ImageActionListener() {
                @Override
                public void onAddClick() {
                }

                @Override
                public void onAvatarSelected(String avatar, int index) {
                    if (profileImagesAdapter == null)
                        return;

                    List<FileHolder> files = profileImagesAdapter.getImageSources();
                    // Opens the previewer over all image sources, starting at the tapped one;
                    // index must be within the current sources list.
                    ActivityImagePreviewer.start(getActivity(), files, files.get(index));
                }

                @Override
                public boolean canSelectAvatar() {
                    return false;
                }

                @Override
                public void onAvatarEdit(String avatar) {
                }
            });
        }

        return profileImagesAdapter;
    }

    /**
     * The adapter renders country views from the session's data repository using the icon-and-text
     * control layout.
     */
    public AdapterCountries getCountriesAdapter() {
        if (countriesAdapter == null)
            countriesAdapter = new AdapterCountries(getActivity(), getProfileSession().getDataRepository(), R.layout.control_icontext);
        return countriesAdapter;
    }

    /**
     * Wraps each included layout in its holder. setupViews dereferences every field set here, so
     * this must run first.
     */
    private void bindViews(View root) {
        backButton = root.findViewById(R.id.btnBack);
        previewController = new ActivityPanels(root, getProfileHost());
        confirmStateView = new TrustBadge((ImageView) root.findViewById(R.id.imgConfirmState), R.drawable.ic_settings_trust_header, R.drawable.ic_settings_suspicious_header);

        actionsPanel = root.findViewById(R.id.pnlActions);
        // This one view is looked up through getView rather than root; in onViewCreated both refer
        // to the same inflated layout.
        menuButton = getView().findViewById(R.id.btnOpenMenu);
        scrollView = (ScrollView) root.findViewById(R.id.scroll);

        profilePhotoView = new ProfileBackgroundHolder(getProfileSession(), root.findViewById(R.id.viewProfilePhoto));
        actionsView = new ChatActionsHolder(root.findViewById(R.id.viewActions), this);
        usernameView = new EditTextHolder(root.findViewById(R.id.viewUsername), R.layout.control_settings_inputtext);
        momentsView = new CountTilesHolder(root.findViewById(R.id.viewMoments), this);
        memberIdView = new ValueItemHolder(root.findViewById(R.id.viewMemberId));
        lastActivityView = new ValueItemHolder(root.findViewById(R.id.viewLastActivity));
        aboutView = new ValueItemHolder(root.findViewById(R.id.viewAboutYou), true);

        horoscopeView = new GenderSettingsController(root.findViewById(R.id.viewHoroscope));
        nationalityView = new ValueItemHolder(root.findViewById(R.id.viewNationality));
        currentLocationView = new ValueItemHolder(root.findViewById(R.id.viewCurrentLocation));
        activeInView = new ValueItemHolder(root.findViewById(R.id.viewActiveIn));
        languagesHeaderView = new TextHeaderController(root.findViewById(R.id.viewHeaderLanguages));
        iSpeakView = new SimpleListController(root.findViewById(R.id.viewISpeak));
        learningView = new SimpleListController(root.findViewById(R.id.viewImLearning));
        otherInfoHeaderView = new TextHeaderController(root.findViewById(R.id.viewHeaderOtherInformation));
        schoolView = new ValueItemHolder(root.findViewById(R.id.viewSchool));
        interestsView = new ReorderableListController(root.findViewById(R.id.viewInterests));
        occupationView = new ValueItemHolder(root.findViewById(R.id.viewOccupation));
        memberSinceView = new ValueItemHolder(root.findViewById(R.id.viewMemberSince));
        localTimeView = new ValueItemHolder(root.findViewById(R.id.viewLocalTime));
        verifiedView = new VerificationController(root.findViewById(R.id.viewVerified));
    }

    private void setupViews() {
        // Each section header is a string resource with ":" appended.
        backButton.setOnClickListener(this);

        usernameView.setTypeface(Typeface.DEFAULT_BOLD);
        memberIdView.setTypeface(Typeface.DEFAULT_BOLD);
        aboutView.setTypeface(Typeface.DEFAULT_BOLD);
        horoscopeView.setTypeface(Typeface.DEFAULT_BOLD);
        verifiedView.setTypeface(Typeface.DEFAULT_BOLD);
        nationalityView.setTypeface(Typeface.DEFAULT_BOLD);
        currentLocationView.setTypeface(Typeface.DEFAULT_BOLD);
        activeInView.setTypeface(Typeface.DEFAULT_BOLD);
        languagesHeaderView.setTypeface(Typeface.DEFAULT_BOLD);
        iSpeakView.setTypeface(Typeface.DEFAULT_BOLD);
        learningView.setTypeface(Typeface.DEFAULT_BOLD);
        otherInfoHeaderView.setTypeface(Typeface.DEFAULT_BOLD);
        schoolView.setTypeface(Typeface.DEFAULT_BOLD);
        occupationView.setTypeface(Typeface.DEFAULT_BOLD);
        memberSinceView.setTypeface(Typeface.DEFAULT_BOLD);
        interestsView.setTypeface(Typeface.DEFAULT_BOLD);
        localTimeView.setTypeface(Typeface.DEFAULT_BOLD);
        lastActivityView.setTypeface(Typeface.DEFAULT_BOLD);

        profilePhotoView.setAdapter(getProfileImagesAdapter());
        profilePhotoView.setEditBackgroundVisible(false);

        usernameView.setSummaryText(ProgramAccess.getStringById(R.string.username) + ":");
        memberIdView.setHeader(ProgramAccess.getStringById(R.string.member_id) + ":");
        lastActivityView.setHeader(ProgramAccess.getStringById(R.string.last_activity) + ":");
        aboutView.setHeader(ProgramAccess.getStringById(R.string.about_friend) + ":");

        aboutView.hideDivider();
        horoscopeView.setImageVisible(false);
        horoscopeView.setHeader(ProgramAccess.getStringById(R.string.horoscope) + ":");
        nationalityView.setHeader(ProgramAccess.getStringById(R.string.nationality) + ":");
        activeInView.setHeader(ProgramAccess.getStringById(R.string.active_in) + ":");
        // The assignment inside the call both stores the inflated container in the field and makes
        // it the row's value view.
        activeInView.setValueView(activeInContainer = LayoutInflater.from(getContext()).inflate(R.layout.layout_active_in, null));
        currentLocationView.setHeader(ProgramAccess.getStringById(R.string.current_location) + ":");

        languagesHeaderView.setText(ProgramAccess.getStringById(R.string.languages) + ":");
        iSpeakView.hideDivider();
        iSpeakView.setHeader(ProgramAccess.getStringById(R.string.i_speak) + ":");
        learningView.setHeader(ProgramAccess.getStringById(R.string.i_m_learning) + ":");
        otherInfoHeaderView.setText(ProgramAccess.getStringById(R.string.other_information) + ":");

        schoolView.setHeader(ProgramAccess.getStringById(R.string.education) + ":");
        schoolView.hideDivider();
        interestsView.setHeader(ProgramAccess.getStringById(R.string.interests) + ":");
        occupationView.setHeader(ProgramAccess.getStringById(R.string.occupation) + ":");
        memberSinceView.setHeader(ProgramAccess.getStringById(R.string.member_since) + ":");
        localTimeView.setHeader(ProgramAccess.getStringById(R.string.local_time) + ":");
        verifiedView.setHeader(ProgramAccess.getStringById(R.string.verified) + ":");


        // New adapters are created each time the view is created, replacing any earlier ones;
        // showProfile supplies their data.
        iSpeakView.setAdapter(nativeLanguagesAdapter = new AdapterNativeLanguages(getProfileSession(), getActivity(), AdapterNativeLanguages.MODE_EDIT));
        learningView.setAdapter(learningLanguagesAdapter = new AdapterLearningLanguages(getProfileSession(), getActivity()));
        interestsView.setAdapter(interestsAdapter = new AdapterInterests(getActivity(), false));

        // Logs once per screen when a section header first scrolls into view
        scrollView.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                if (!scrolledToLanguages && isViewVisible(languagesHeaderView.getItemView())) {
                    scrolledToLanguages = true;
                    Map<String, String> eventParams = new HashMap<String, String>();
                    eventParams.put("Action", "Scroll To Languages");
                    Analytics.logEventWithParams("Action Preview Profile", eventParams);
                }

                if (!scrolledToOtherInfo && isViewVisible(otherInfoHeaderView.getItemView())) {
                    scrolledToOtherInfo = true;
                    Map<String, String> eventParams = new HashMap<String, String>();
                    eventParams.put("Action", "Scroll To Other Information");
                    Analytics.logEventWithParams("Action Preview Profile", eventParams);
                }
            }
        });

        menuButton.setOnClickListener(this);
    }

    /**
     * The scroll view's hit rect is passed in as the output rectangle; the result is
     * getLocalVisibleRect's answer to whether any part of v is currently visible on screen.
     */
    private boolean isViewVisible(View v) {
        Rect scrollBounds = new Rect();
        scrollView.getHitRect(scrollBounds);

        return v.getLocalVisibleRect(scrollBounds);
    }

    @Override
    protected void onProfileReady(ProfileSession account) {
        super.onProfileReady(account);

        LocalBroadcastManager.getInstance(ProgramAccess.getAppContext()).registerReceiver(timeTickReceiver, new IntentFilter("TIME_TICK_ACTION"));
    }

    @Override
    public void onPause() {
        super.onPause();
        // Ends the timed analytics event "Show Preview Profile" each time the screen is paused.
        Analytics.endTimedEvent("Show Preview Profile");

        LocalBroadcastManager.getInstance(ProgramAccess.getAppContext()).unregisterReceiver(timeTickReceiver);
    }

    public void showProfile(ProfileDetails profileDetails) {
        // Safe to call before the view exists or before the host has a profile; it simply does
        // nothing then.
        if (profileDetails == null || getView() == null)
            return;

        ProfileSession profileSession = getProfileSession();

        // The result arrives in chatStatusListener, which binds the follow and favourite buttons.
        if (!AboutChats.isAboutChat(profileDetails.getUserId()))
            FollowActions.requestChat(profileSession, profileDetails.getUserId(), chatStatusListener);
        // Viewing one's own profile hides the last-activity row.
        if (profileDetails.getUserId().equals(profileSession.getUserId()))
            lastActivityView.setVisible(false);

        // Status flags 128 and 64 are read once here and drive several branches below.
        boolean isBanned = ProfileHelper.hasStatusFlag(profileDetails, 128);
        boolean isPrivate = ProfileHelper.hasStatusFlag(profileDetails, 64);

        TextView headerTitle = (TextView) getView().findViewById(R.id.txtHeader);
        headerTitle.setText(profileDetails.getTitle());
        confirmStateView.bind(profileDetails);
        // The actions panel is hidden under the same status flag 64 that sets isPrivate.
        actionsPanel.setVisibility(ProfileHelper.hasStatusFlag(profileDetails, 64) ? View.GONE : View.VISIBLE);
        previewController.setNoPostsMessage(profileDetails.getTitle());

        // In the private branch, the age is hidden and a translated description is preferred over
        // the raw about text. Smileys are applied only to non-empty text, and the row is hidden if
        // the final text is empty.
        if (isPrivate) {
            horoscopeView.setAgeVisible(false);
            CharSequence translatedDescription = ProfileHelper.getTranslatedDescription(profileSession, profileDetails);
            if (TextUtils.isEmpty(translatedDescription))
                translatedDescription = profileDetails.getAbout();
            if (!TextUtils.isEmpty(translatedDescription))
                translatedDescription = AboutChats.applySmiles(translatedDescription);
            aboutView.setValue(translatedDescription);
            aboutView.setVisible(!TextUtils.isEmpty(translatedDescription));
        } else {
            horoscopeView.setAgeVisible(true);
            aboutView.setValue(profileDetails.getAbout());
            aboutView.setVisible(!TextUtils.isEmpty(profileDetails.getAbout()));
        }
        // The username row gets a privilege icon when hasLocations is true; the else branch clears
        // it, so an icon from an earlier profile does not stay.
        if(ProfileHelper.hasLocations(profileDetails)) {
            View privilege = LayoutInflater.from(getContext()).inflate(R.layout.layout_settings_valueprevilege, null);
            ImageLoaderHelper.setResourceImage((ImageView) privilege.findViewById(R.id.imgPrivilege), R.drawable.ic_staruser_meda);
            usernameView.setPreValueView(privilege);
        } else {
            usernameView.setPreValueView(null);
        }

        updatePrivilegeLogos(profileDetails);
        usernameView.setText(profileDetails.getTitle());
        usernameView.setReadOnly(true);

        // The tag records what the background shows. With no avatar, the background comes from the
        // avatar id. When isBanned is set and the viewer is not an admin, background 0 is used.
        // Otherwise the avatar URL is loaded.
        if(StringUtils.isEmpty(profileDetails.getAvatar())) {
            profilePhotoView.setTag(profileDetails.getAvatarId());
            profilePhotoView.setBackgroundResource(ProfileBackgrounds.instance.getBackgroundResource(profileDetails.getAvatarId()));
        }
        else {
            if (isBanned && !getProfileSession().isAdmin()) {
                profilePhotoView.setTag(0);
                profilePhotoView.setBackgroundResource(ProfileBackgrounds.instance.getBackgroundResource(0));
            } else {
                profilePhotoView.setTag(profileDetails.getAvatar());
                profilePhotoView.loadBackground(profileDetails.getAvatar());
            }
        }

        // A birthday that fails to parse leaves dob null and falls into the same placeholder
        // branch as an empty birthday: no zodiac image, the empty-age text and the private text.
        if (!TextUtils.isEmpty(profileDetails.getBirthday())) {
            Date dob = null;
            try {
                dob = com.zenvitor.chat.util.DateUtils2.parseStamp(profileDetails.getBirthday());
            } catch (ParseException e) {
                e.printStackTrace();
            }

            if (dob != null) {
                try {
                    Date now = Calendar.getInstance().getTime();
                    // A failure while computing the age is printed and skipped, so the zodiac sign
                    // is still shown.
                    horoscopeView.setAge(String.valueOf(DateUtils2.getYearsBetween(dob, now)));
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                horoscopeView.setImageVisible(true);
                horoscopeView.setImageResource(Zodiac.getIconResource(Zodiac.fromDate(dob)));
                horoscopeView.setValue(Zodiac.getSignName(Zodiac.fromDate(dob)));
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

        verifiedView.setVerification(profileDetails);
        memberIdView.setValue(profileDetails.getUserId());
        horoscopeView.setGender(ChatEnums.Gender.fromValue(profileDetails.getGender()));

        // An empty nationality code, or a code with no country view, sets the unknown text but
        // still hides the row.
        boolean showNationality = true;
        String nationalityCode = profileDetails.getNationality();
        if (!StringUtils.isEmpty(nationalityCode)) {
            View countryView = getCountriesAdapter().getCountryView(nationalityCode);
            if (countryView != null) {
                nationalityView.setValueView(countryView);
            } else {
                nationalityView.setValue(ProgramAccess.getStringById(R.string.unknown));
                showNationality = false;
            }
        } else {
            nationalityView.setValue(ProgramAccess.getStringById(R.string.unknown));
            showNationality = false;
        }
        nationalityView.setVisible(showNationality);

        // The current-location row follows the same rule as nationality, using the profile's
        // country code.
        boolean showLocation = true;
        String locationCode = profileDetails.getCountry();
        if (!StringUtils.isEmpty(locationCode)) {
            View countryView = getCountriesAdapter().getCountryView(locationCode);
            if (countryView != null) {
                currentLocationView.setValueView(countryView);
            } else {
                currentLocationView.setValue(ProgramAccess.getStringById(R.string.unknown));
                showLocation = false;
            }
        } else {
            currentLocationView.setValue(ProgramAccess.getStringById(R.string.unknown));
            showLocation = false;
        }
        currentLocationView.setVisible(showLocation);

        boolean showSpeak = false;
        // Each language row shows only when its list is non-empty. Lists are sorted and then
        // de-duplicated before display, and the languages header shows if either row does.
        if (profileDetails.getLangsNative().size() > 0)
            showSpeak = true;

        nativeLanguagesAdapter.setLanguages(LanguageHelper.removeDuplicates(LanguageHelper.sortItems(profileDetails.getLangsNative())));
        iSpeakView.setVisible(showSpeak);

        boolean showLearning = false;
        if (profileDetails.getLangsLearn().size() > 0)
            showLearning = true;

        learningLanguagesAdapter.setLanguages(LanguageHelper.removeDuplicates(LanguageHelper.sortItems(profileDetails.getLangsLearn())));
        learningView.setVisible(showLearning);
        languagesHeaderView.setVisible(showSpeak || showLearning);

        // The school and occupation rows each hide when their text is empty.
        boolean schoolEmpty = TextUtils.isEmpty(profileDetails.getSchool());
        schoolView.setValue(profileDetails.getSchool());
        schoolView.setVisible(!schoolEmpty);

        boolean occupationEmpty = TextUtils.isEmpty(profileDetails.getOccupation());
        occupationView.setValue(profileDetails.getOccupation());
        occupationView.setVisible(!occupationEmpty);

        // The member-since date is formatted in the language resolved for the session. This row
        // and the other-information header are always made visible here.
        memberSinceView.setValue(com.zenvitor.chat.util.DateUtils2.getInstance().formatMediumDate(profileDetails.getRegisteredDate(), LanguageHelper.resolveLanguage(profileSession)));
        memberSinceView.setVisible(true);
        otherInfoHeaderView.setVisible(true);
        // Feature flag 4 on the shown profile highlights the play action.
        actionsView.setPlayHighlighted(ProfileHelper.hasFeatureFlag(profileDetails, 4));
        // The image list is the profile's language infos plus the primary code if it is missing,
        // with the primary moved to the front. Example: infos [a, b] and primary c give [a, b, c],
        // then [c, a, b]. With primary b, [a, b] becomes [b, a].
        List<ImageInfo> avatars = new ArrayList<ImageInfo>(buildLanguageList(profileDetails, profileDetails.getPrimaryCode()));

        // Moves the primary entry to the front
        for (int k = 0; k < avatars.size(); ++k) {
            ImageInfo currentImage = avatars.get(k);
            try {
                // A null primary code makes compareTo throw inside the try, so each entry logs an
                // error and the order stays as built.
                if (profileDetails.getPrimaryCode().compareTo(currentImage.getUrl()) == 0) {
                    avatars.remove(k);
                    avatars.add(0, currentImage);
                    break;
                }
            } catch (Exception e) {
                AppLogger.logThrowable(e);
            }
        }

        // Profile flag 128 (from getFlags, not the status flags) cuts the list down to its first
        // entry, which is the primary after the move above.
        if (profileDetails.getFlags().hasFlag(128) && avatars.size() > 1) {
            ImageInfo first = avatars.get(0);
            avatars.clear();
            avatars.add(first);
        }

        // The restricted state is set before the avatars are supplied.
        getProfileImagesAdapter().setRestricted(isBanned);
        getProfileImagesAdapter().setAvatars(avatars);
        // A banned profile shows the banned text. Otherwise, if the user's last-seen status is not
        // cached yet, an asynchronous request is made and languageListener fills the row later.
        if (isBanned) {
            lastActivityView.setValue(ProgramAccess.getStringById(R.string.banned));
        } else {
            String place = profileSession.getLastSeenTracker().getCachedValue(profileDetails.getUserId());
            if (!StringUtils.isEmpty(place))
                lastActivityView.setValue(place);
            else
                profileSession.getLastSeenTracker().requestStatus(profileDetails.getUserId(), languageListener, true);
        }

        // A private profile hides nearly every section through setFieldsEnabled, which overrides
        // the row visibilities set earlier in this method.
        if (isPrivate)
            setFieldsEnabled(false);
        // The chat actions are hidden when the shown id equals getProfileId.
        if (profileDetails.getUserId().equals(getProfileId()))
            actionsView.setVisible(false);

        // Interest codes are shown through their repository translations, and codes without a
        // translation are dropped. Example: tags [x, y] with only x translated show just x; if
        // none are translated, the row hides. While the repository is not loaded, the row stays
        // visible in its loading state.
        List<String> interestCodes = profileDetails.getTags();
        boolean interestsVisible = interestCodes.size() > 0;
        if (interestsVisible) {
            DataRepository dr = profileSession.getDataRepository();
            if (dr.isLoaded()) {
                List<LanguageTranslation> interests = new ArrayList<LanguageTranslation>();
                for (String interestCode : interestCodes) {
                    LanguageTranslation trInterest = dr.getTranslation(interestCode);
                    if (trInterest != null)
                        interests.add(trInterest);
                }

                interestsVisible = interests.size() > 0;
                if (interestsVisible)
                    interestsAdapter.setInterests(interests);
                interestsView.setLoading(false);
            } else
                interestsView.setLoading(true);
        }
        interestsView.setVisible(interestsVisible);
        // The local time is set at once here, and then again on every tick broadcast.
        updateLocalTime(profileDetails);

        // Moments are requested only for non-private profiles; private ones keep whatever the
        // moments views already show.
        if (!isPrivate)
            ChatListeners.addListener(profileSession, profileDetails.getUserId(), momentsCallback);
    }

    /**
     * These two methods are null-safe so they can be called before bindViews; a null record is
     * passed when the member list is empty.
     */
    public void updateChatStatus(ChatRecord chatRecord) {
        if (actionsView != null)
            actionsView.bindFavorite(chatRecord);
    }

    public void updateChatActions(ChatRecord chatRecord) {
        if (actionsView != null)
            actionsView.bindFollow(chatRecord);
    }


    /**
     * Each of the three logos shows its active or inactive icon, depending on whether hasChatFlag
     * is true for masks 3, 3072 and 12. activeInContainer must already exist.
     */
    private void updatePrivilegeLogos(ProfileDetails profileDetails) {
        ImageLoaderHelper.setResourceImage(
                (ImageView) activeInContainer.findViewById(R.id.imgLogoHP),
                ProfileHelper.hasChatFlag(profileDetails, 3) ? R.drawable.ic_chat_active_hp : R.drawable.ic_chat_inactive_hp);
        ImageLoaderHelper.setResourceImage(
                (ImageView) activeInContainer.findViewById(R.id.imgLogoLP),
                ProfileHelper.hasChatFlag(profileDetails, 3072) ? R.drawable.ic_chat_active_lp : R.drawable.ic_chat_inactive_lp);
        ImageLoaderHelper.setResourceImage(
                (ImageView) activeInContainer.findViewById(R.id.imgLogoTP),
                ProfileHelper.hasChatFlag(profileDetails, 12) ? R.drawable.ic_chat_active_tp : R.drawable.ic_chat_inactive_tp);
    }

    /**
     * Copies the profile's language infos into a new list. It returns the copy unchanged when lang
     * is empty; otherwise it appends lang as an ImageInfo with zero numbers if no entry's URL
     * equals it.
     */
    private List<ImageInfo> buildLanguageList(ProfileDetails profileDetails, String lang) {
        List<ImageInfo> list = new ArrayList<ImageInfo>();
        list.addAll(profileDetails.getLanguageInfos());

        if(TextUtils.isEmpty(lang))
            return list;

        // Appends the given entry when the list does not contain it yet
        if(list.size() == 0) {
            list.add(new ImageInfo(lang, 0, 0, 0));
        } else {
            boolean flag = false;
            for(int i = 0; i < list.size(); ++i) {
                ImageInfo imgInf = list.get(i);
                if(imgInf.getUrl().compareTo(lang) == 0) {
                    flag = true;
                    break;
                }
            }

            if(!flag)
                list.add(new ImageInfo(lang, 0, 0, 0));
        }

        return list;
    }

    private void updateLocalTime(ProfileDetails profileDetails) {
        // The tick receiver can fire after the view is gone, so this guard skips that case.
        if (getView() == null)
            return;

        // The current time is taken in GMT, shifted by the user's offset, and formatted in GMT, so
        // the result is the user's wall-clock time. Example: 12:00 GMT with an offset of 19800
        // seconds gives 17:30. Calendar.add carries the shift across midnight.
        TimeZone tz = TimeZone.getTimeZone("GMT");
        Calendar localCal = Calendar.getInstance(tz);
        localCal.add(Calendar.SECOND, profileDetails.getOffsetSeconds());
        localTimeView.setValue(com.zenvitor.chat.util.DateUtils2.formatClockTime(localCal, tz));
    }

    /**
     * Toggles every section except the username, member id, about text, verified row and profile
     * photo.
     */
    private void setFieldsEnabled(boolean enabled) {
        horoscopeView.setVisible(enabled);
        lastActivityView.setVisible(enabled);
        nationalityView.setVisible(enabled);
        currentLocationView.setVisible(enabled);
        activeInView.setVisible(enabled);
        iSpeakView.setVisible(enabled);
        learningView.setVisible(enabled);
        schoolView.setVisible(enabled);
        interestsView.setVisible(enabled);
        occupationView.setVisible(enabled);
        memberSinceView.setVisible(enabled);
        languagesHeaderView.setVisible(enabled);
        otherInfoHeaderView.setVisible(enabled);
        actionsView.setVisible(enabled);
        momentsView.setVisible(enabled);
        localTimeView.setVisible(enabled);
    }

    public void showMoments(PlaceInfo placeInfo) {
        // actionsView is set in bindViews, so this guard drops results that arrive before the
        // views exist. A null placeInfo clears the posts and sets all four counts to zero.
        if (actionsView != null) {
            if (placeInfo == null) {
                previewController.bindPosts(new ArrayList(), new ArrayList());
                momentsView.setCounts(0, 0, 0, 0);
            } else {
                ProfileSession active = getProfileSession();

                // Question blocks are built from the suitable types and exercise blocks from the
                // extra types.
                previewController.bindPosts(
                        MomentFactory.createBlocks(active, placeInfo.getSuitableTypes(), ContentType.Question),
                        MomentFactory.createBlocks(active, placeInfo.getExtraTypes(), ContentType.Exercise)
                );

                momentsView.setCounts(placeInfo.getMinCount(), placeInfo.getMaxCount(), placeInfo.getMaxLevel(), placeInfo.getMinLevel());
            }

        }
    }

    @Override
    public boolean onFavoriteToggle(ChatRecord chatRecord) {
        if (isUnavailable())
            return false;

        return FollowActions.toggleFavorite(getActivity(), getProfileSession(), chatRecord, getProfileHost().getProfile(), new FollowActions.ActionCallback() {
            @Override
            public void onAction(boolean inProgress) {
                actionsView.setFavoriteLoading(inProgress);
            }
        });
    }

    @Override
    public boolean onFollowToggle(ChatRecord chatRecord) {
        if (isUnavailable())
            return false;

        return FollowActions.toggleFollow(getActivity(), getProfileSession(), chatRecord, getProfileHost().getProfile(), new FollowActions.ActionCallback() {
            @Override
            public void onAction(boolean inProgress) {
                actionsView.setFollowLoading(inProgress);
            }
        });
    }

    @Override
    public void onActionClicked(int actionId) {
        ProfileDetailsHost profileDetailsHost = getProfileHost();
        if (profileDetailsHost != null)
            profileDetailsHost.selectTab(actionId);
    }

    private boolean isUnavailable() {
        return ProgramAccess.getProgramController().isBlocked(true);
    }

    /**
     * Returns false when the host has no profile, so onFollowers and onFollowing then show their
     * refusal message.
     */
    private boolean isOwnProfile() {
        ProfileDetails profileDetails = getProfileHost().getProfile();
        if (profileDetails == null)
            return false;
        return getProfileSession().getUserId().equals(profileDetails.getUserId());
    }

    @Override
    public void onFollowers() {
        if (!isOwnProfile()) {
            showMessage(ProgramAccess.getStringById(R.string.your_cant_view_other_peoples_followers));
            return;
        }

        Intent intent = ActivityProfileMoments.createFollowersIntent(getActivity(), getProfileState().getUserId());
        startActivity(intent);
    }

    @Override
    public void onFollowing() {
        if (!isOwnProfile()) {
            showMessage(ProgramAccess.getStringById(R.string.your_cant_view_other_peoples_following));
            return;
        }

        startActivity(ActivityProfileMoments.createFollowingIntent(getActivity(), getProfileState().getUserId()));
    }

    @Override
    public void onQuestions() {
        getProfileHost().onMoreClicked(ContentType.Question, UserRole.STUDENT, FeedFilter.Me);
    }

    @Override
    public void onExercises() {
        getProfileHost().onMoreClicked(ContentType.Exercise, UserRole.TEACHER, FeedFilter.Me);
    }

    /**
     * The host activity must implement this interface: it supplies the profile, tab selection,
     * back navigation and the feed's more-click, and as FragmentCallbacks it satisfies the cast in
     * getProfileHost.
     */
    public interface ProfileDetailsHost extends FeedSection.FeedSectionListener, FragmentCallbacks {
        void selectTab(int tabIndex);

        @Override
        void onMoreClicked(ContentType contentType, UserRole role, FeedFilter filter);

        void goBack();

        ProfileDetails getProfile();
    }

    /**
     * The list is used without a null check. An empty list clears both bindings; otherwise the
     * follow state comes from the moderator record and the favourite state from the owner record.
     */
    FollowActions.ResultCallback2<ChatMemberList> chatStatusListener = new FollowActions.ResultCallback2<ChatMemberList>() {
        @Override
        public void onResult(ChatMemberList chatMemberList) {
            if (chatMemberList.isEmpty()) {
                updateChatActions(null);
                updateChatStatus(null);
            } else {
                updateChatActions(chatMemberList.getModerator());
                updateChatStatus(chatMemberList.getOwner());
            }
        }
    };
}
