/*
 * Shows a paged search of partner profiles, driven by a filter stored in the profile session's
 * filter cache under this screen's name. onViewCreated wires the views, opens the filter dialog
 * and loads the first page. loadProfiles is guarded by loadingState, so only one FindPalTask runs
 * at a time. onSearchResult clears that flag, fills the adapter and advances the offset, and the
 * scroll listener asks for further pages with the last result's cursor. Confirming the filter
 * dialog logs the filter and, if it changed, saves it and reloads from the top. An inner banner,
 * inflated from a ViewStub, shows a dismissible notice chosen from server flags and the user's
 * score.
 */
package com.zenvitor.language.android.ui.fragments;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvitor.android.common.help_classes.StringUtils;
import com.zenvitor.android.common.servers.request.ServerFlags;
import com.zenvitor.android.common.ui.dialogs.DialogHelper;
import com.zenvitor.android.common.ui.dialogs.DialogHolder;
import com.zenvitor.android.common.ui.dialogs.DialogView;
import com.zenvitor.language.android.R;
import com.zenvitor.language.android.adapters.MomentsAdapter2;
import com.zenvitor.language.android.analytics2.Analytics;
import com.zenvitor.language.android.controllers.ActionType;
import com.zenvitor.language.android.controllers.ChatMenuListener;
import com.zenvitor.language.android.controllers.FindPalSettingsController;
import com.zenvitor.language.android.controllers.MomentsItemViewFactory;
import com.zenvitor.language.android.controllers.ProfileItemFactory;
import com.zenvitor.language.android.entities.ChatEnums;
import com.zenvitor.language.android.entities.profile.HasCounter;
import com.zenvitor.language.android.entities.profile.ProfileBasics;
import com.zenvitor.language.android.entities.profile.ProfileHelper;
import com.zenvitor.language.android.entities.profile.ProfileSession;
import com.zenvitor.language.android.entities.profile.ProfileUpdate;
import com.zenvitor.language.android.entities.profile.SessionManager;
import com.zenvitor.language.android.help_classes.MomentCache;
import com.zenvitor.language.android.help_classes.Pausable;
import com.zenvitor.language.android.help_classes.ProgramAccess;
import com.zenvitor.language.android.help_classes.ToggleFlag;
import com.zenvitor.language.android.help_classes.UserSearchFilter;
import com.zenvitor.language.android.help_classes.VersionInfoHandler;
import com.zenvitor.language.android.help_classes.FeatureFlags;
import com.zenvitor.language.android.help_classes.VerificationChecker;
import com.zenvitor.language.android.help_classes.cache.DataRepository;
import com.zenvitor.language.android.chatitem.ProfileItem2;
import com.zenvitor.language.android.servers.BackgroundExecutors;
import com.zenvitor.language.android.servers.ServerRegistry;
import com.zenvitor.language.android.servers.central.FindPalTask;
import com.zenvitor.language.android.ui.custom.AttractionsRecyclerView;
import com.zenvitor.language.android.ui.custom.ScrollDirectionListener;

import java.util.HashMap;
import java.util.Map;

public class FragmentFindPal extends HPFragment implements View.OnClickListener, ChatMenuListener {

    private ImageView filterButton, refreshButton;
    private View backButton;
    private DialogHolder obsoleteDialog;
    private DialogView filterDialog;
    private FindPalSettingsController filterController;
    private AttractionsRecyclerView profileList;
    private MomentsAdapter2 profileAdapter;
    /**
     * listOffset counts rows already requested and goes with each page request; okButtonId and
     * resetButtonId stay -1 until createFilterDialog stores the ids returned by addButton, which
     * onClick then compares against.
     */
    private int listOffset, okButtonId = -1, resetButtonId = -1;
    private EmptyStateView emptyStateView;
    /**
     * The last result received: its cursor continues paging and its hasMore gates the scroll
     * listener; null means no page yet, so the next request uses an empty cursor.
     */
    private FindPalTask.FindPalResult searchResult;
    private Pausable loadingState = new ToggleFlag();

    public interface FindPalCallbacks {
        void onBackPressed(FragmentTabsBase fragment);
        void onChatClicked(ProfileBasics profile);
        void onChatActionAt(ProfileBasics profile, int actionId);
    }

    @Override
    public Object getCallbackTarget() {
        return getFindPalListener();
    }

    public FindPalCallbacks getFindPalListener() {
        return (FindPalCallbacks) super.getCallbackTarget();
    }

    /**
     * Dims and disables the refresh button while a request runs, so a manual reload cannot start a
     * second one; onSearchResult calls stopLoading to undo this.
     */
    public void startLoading() {
        refreshButton.setAlpha(0.5f);
        refreshButton.setClickable(false);
        loadingState.initialize();
    }

    public boolean isLoading() {
        return loadingState.isRunning();
    }

    public void stopLoading() {
        refreshButton.setAlpha(1.0f);
        refreshButton.setClickable(true);
        loadingState.stop();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_findpal, container, false);
    }

    /**
     * initViews must come first because setupList and the empty-state banner use the fields it
     * fills; the filter dialog then opens over the screen while the first page loads with the
     * cached filter.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
        setupList(view);
        emptyStateView.refresh();
        showFilterDialog();
        loadProfiles(true);
    }

    private void initViews(View view) {
        filterButton = (ImageView) view.findViewById(R.id.btnFilter);
        backButton = view.findViewById(R.id.btnBack);
        refreshButton = (ImageView)view.findViewById(R.id.btnRefresh);
        profileList = (AttractionsRecyclerView) view.findViewById(R.id.listProfiles);
        emptyStateView = new EmptyStateView((ViewStub)view.findViewById(R.id.viewStubTsFindPal));
        TextView txtHeader = (TextView) view.findViewById(R.id.txtHeader);
        txtHeader.setText(ProgramAccess.getStringById(R.string.search_results));
    }

    protected void setupList(View view) {
        filterButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        refreshButton.setOnClickListener(this);
        profileAdapter = new MomentsAdapter2(createAdapter());
        profileList.setLayoutManager(new LinearLayoutManager(profileList.getContext()));
        profileList.addOnScrollListener(scrollListener);
        profileList.setEmptyView(view.findViewById(R.id.txtInfo));
        profileList.setAdapter(profileAdapter);
    }

    protected MomentsItemViewFactory createAdapter() {
        return new ProfileItemFactory(getProfileSession(), this, ChatEnums.HomeTab.FindPal);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == filterButton.getId()) {
            showFilterDialog();
        } else if(v.getId() == backButton.getId()) {
            getFindPalListener().onBackPressed(this);
        } else if(v.getId() == okButtonId) {
            if(filterController != null) {
                // OK builds a filter from the dialog's current selections, logs it, passes its
                // text to the filter profile's search when text search is enabled, and stores it;
                // saveSearchParams reloads only if the filter changed.
                UserSearchFilter filter = filterController.buildFilter();
                trackSearch(filter, "From Form");
                if(getSettingsManager().getSearchSettings().isTextSearchEnabled())
                    filterController.getFilterProfile().search(filter.getText());
                saveSearchParams(filter);
            }
        }else if(v.getId() == resetButtonId) {
            if(filterController != null)
                filterController.resetFilters();
        } else if(v.getId() == refreshButton.getId()) {
            Map<String, String> params = new HashMap<>();
            params.put("Action", "Reload manual");
            Analytics.logEventWithParams("Action Find Pals", params);
            loadProfiles(true);
        }
    }

    /**
     * A call made while a request is running is dropped, not queued, so scroll events during a
     * load do nothing. With isNew, the offset, cursor and shown items are reset so the request
     * starts from the top.
     */
    protected void loadProfiles(boolean isNew) {
        if(isLoading())
            return;
        startLoading();
        if(isNew) {
            listOffset = 0;
            searchResult = null;
            profileAdapter.clearItems();
        }

        // load profiles
        UserSearchFilter filter = getSearchParams();
        // Trust filtering is on only when the user's computed score reaches the provider's
        // getTsGood threshold; the cached filter object is changed in place.
        filter.setTrustEnabled(ProfileHelper.computeScore((HasCounter)getProfileSession().getUser()) >= ServerRegistry.getProvider().getBeProfile().getTsGood());
        FindPalTask t = new FindPalTask(this, getProfileSession());
        // The page size of 20 must match the step by which onSearchResult advances listOffset.
        String cursor = searchResult != null ? searchResult.getCursor() : "";
        FindPalTask.FindPalRequest req = new FindPalTask.FindPalRequest(cursor, filter, 20, listOffset);
        // The task is given this fragment and runs on the shared background pool; onSearchResult
        // takes its result type and clears the loading flag.
        t.executeOnExecutor(BackgroundExecutors.pool, req);

    }

    public UserSearchFilter getSearchParams() {
        return getProfileSession().getFilterCache().getFilter(getScreenName());
    }
    /**
     * Stores and reloads only when the new filter does not match the one cached under this screen
     * name, so pressing OK with unchanged settings only logs the event.
     */
    public void saveSearchParams(UserSearchFilter filter) {
        MomentCache cache= getProfileSession().getFilterCache();
        if(!cache.getFilter(getScreenName()).matches(filter)) {
            cache.putFilter(getScreenName(), filter);
            loadProfiles(true);
        }
    }

    /**
     * A non-empty value adds its mark to the usage mask, joined by "_" if the mask already has
     * content, and logs the value. An empty value logs "empty" and leaves the mask alone. For text
     * "anna" on an empty mask, the mask becomes "txt" and Text is "anna".
     */
    private void appendField(Map<String, String> params, String key, String value, StringBuilder sb, String mark) {
        if(!StringUtils.isEmpty(value)) {
            if(sb.length() > 0)
                sb.append("_");
            sb.append(mark);
            params.put(key, value);
        } else
            params.put(key, "empty");
    }

    /**
     * Uses the same rule as appendField: a null or empty array logs "empty". Otherwise the mark
     * joins the mask and the elements are joined with ", ", so {"en", "fr"} logs "en, fr" and
     * turns a mask of "txt" into "txt_spk".
     */
    private void appendArray(Map<String, String> params, String key, String[] value, StringBuilder sb, String mark) {
        if(value != null && value.length > 0) {
            if(sb.length() > 0)
                sb.append("_");
            sb.append(mark);

            StringBuilder sbu = new StringBuilder();
            for(int i=0; i< value.length; ++i) {
                sbu.append(value[i]);
                if(i+1<value.length)
                    sbu.append(", ");
            }

            params.put(key, sbu.toString());
        } else
            params.put(key, "empty");
    }

    /**
     * Logs one event per submitted filter. The usage mask lists the marks of set fields in a fixed
     * order, so setting only text and age gives "txt_age", and it falls back to "empty" when
     * nothing is set; a gender of NONE counts as unset.
     */
    private void trackSearch(UserSearchFilter filter, String source) {
        StringBuilder sb = new StringBuilder();
        Map<String, String> params = new HashMap<String, String>();
        params.put("Source", source);
        appendField(params, "Text", filter.getText(), sb, "txt");
        appendField(params, "Gender", filter.getGender() == ChatEnums.Gender.NONE ? "" : filter.getGender().toString(), sb, "sex");
        appendArray(params, "Language Speak", filter.getFluentLanguages(), sb, "spk");
        appendArray(params, "Language Learning", filter.getLearningLanguages(), sb, "lrn");
        appendArray(params, "Location", filter.getCurrentLocations(), sb, "loc");
        appendArray(params, "Nationality", filter.getNationalities(), sb, "nat");
        appendField(params, "Last Seen", filter.getTitle(), sb, "see");
        appendField(params, "Age", formatAgeRange(new Pair<>(filter.getAgeFrom(), filter.getAgeTo())), sb, "age");

        if(sb.length() == 0)
            sb.append("empty");
        params.put("Usage Mask", sb.toString());

        Analytics.logEventWithParams("Action Find Pals", params);
    }

    /**
     * A negative bound means unset: (18, 30) gives "18 - 30", (18, -1) gives "> 18", (-1, 30)
     * gives "< 30", and two negative bounds give an empty string, which appendField logs as
     * "empty".
     */
    private String formatAgeRange(Pair<Integer, Integer> ageRange) {
        if(ageRange.first >= 0 && ageRange.second >=0)
            return String.format("%s - %s", String.valueOf(ageRange.first), String.valueOf(ageRange.second));
        else if(ageRange.first >= 0)
            return String.format("> %s", String.valueOf(ageRange.first));
        else if(ageRange.second >= 0)
            return String.format("< %s", String.valueOf(ageRange.second));
        return "";
    }

    /**
     * Built once per showing. The local filterDialog shadows the field and holds the settings
     * controller, while this.filterDialog is the DialogView. The controller outlives dismissed
     * dialogs, so the cached filter is applied to it again here to match the last saved search.
     */
    private DialogView createFilterDialog() {
        Context context = getContext();
        if(filterDialog == null) {
            filterDialog = new DialogView(context);
            filterDialog.setTitle(context.getResources().getString(R.string.show_users));
            FindPalSettingsController filterDialog = createFilterController();
            filterDialog.applyFilter(getSearchParams());
            filterDialog.refreshFilterToggles();
            this.filterDialog.setContent(filterDialog.getRootView());
            this.filterDialog.setColorScheme(DialogView.ColorScheme.Light);
            resetButtonId = this.filterDialog.addButton(5, ProgramAccess.getStringById(R.string.reset), this);
            okButtonId = this.filterDialog.addButton(2, ProgramAccess.getStringById(R.string.ok), this);
        }
        return filterDialog;
    }

    /**
     * Creates the controller once per fragment and keeps it across dialogs; reference data is
     * loaded into it before the cached filter is applied.
     */
    private FindPalSettingsController createFilterController() {
        if (filterController == null) {
            ProfileSession profile = getProfileSession();
            filterController = new FindPalSettingsController(getContext(), profile);
            applyFilterSettings(profile, filterController);
            filterController.applyFilter(getSearchParams());
        }
        return filterController;
    }

    /**
     * A non-null filterDialog means one is showing, so repeated taps open nothing new. The dismiss
     * listener disposes and clears the field, so the next call builds a fresh dialog around the
     * kept controller.
     */
    protected void showFilterDialog() {
        if(filterDialog == null) {
            DialogHolder holder = DialogHelper.showDialogView(getContext(), createFilterDialog());
            holder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    filterDialog.dispose();
                    filterDialog = null;
                }
            });
            holder.setCanceledOnTouchOutside(true);
        }
    }

    /**
     * Gives the controller the user, country and interest lists from the profile's reference data,
     * then lets it reapply its saved filter; a null controller is ignored.
     */
    private void applyFilterSettings(ProfileSession profile, FindPalSettingsController controller) {
        if(controller == null)
            return;

        DataRepository data = profile.getReferenceData();

        controller.setUsers(data.getUsers());
        controller.setCountries(data.getCountries());
        controller.setInterests(data.getInterests());

        controller.reapplySavedFilter();
    }

    @Override
    protected boolean onBackPressed() {
        getFindPalListener().onBackPressed(this);
        return true;
    }

    /**
     * stopLoading runs first so that the reload from the alert, or the next page, is not blocked.
     * When isOnline is true, only the obsolete-result alert is shown: at most one at a time and
     * only while attached, and dismissing it reloads from the top. Otherwise the adapter items are
     * replaced, and the list scrolls to the returned position only on the first page. With more
     * pages, listOffset grows by 20, so 0 becomes 20, then 40.
     */
    public void onSearchResult(FindPalTask.FindPalResult result) {
        stopLoading();
        searchResult = result;
        if(result.isOnline()) {
            FragmentActivity activity = getActivity();
            if(obsoleteDialog == null && activity != null) {
                obsoleteDialog = DialogHelper.showAlert(activity, null, ProgramAccess.getStringById(R.string.search_result_is_obsolete), getResources().getString(R.string.ok), null, null, null, null, null);
                obsoleteDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        obsoleteDialog = null;
                        Map<String, String> params = new HashMap<>();
                        params.put("Action", "Reload by timer");
                        Analytics.logEventWithParams("Action Find Pals", params);
                        loadProfiles(true);
                    }
                });
            }
        } else {
            int position = profileAdapter.replaceItems(result.getMoments(), result.hasMore());
            if(listOffset == 0)
                profileList.scrollToPosition(position);
            if(result.hasMore())
                listOffset += 20;
        }
    }

    @Override
    public void onAction(ActionType type, ProfileItem2 item) {
    }

    @Override
    public void onProfileSelected(ProfileBasics profile) {
        getFindPalListener().onChatClicked(profile);
    }

    /**
     * The action reaches the host only when VerificationChecker passes for the current profile
     * state and activity.
     */
    @Override
    public void onProfileAction(ProfileBasics profile, int action) {
        if(VerificationChecker.checkVerified(getProfileState(), getActivity()))
            getFindPalListener().onChatActionAt(profile, action);
    }

    public String getScreenName() {
        return "FragmentFindPal";
    }

    // Loads the next page when the list is scrolled close to its end
    private ScrollDirectionListener scrollListener = new ScrollDirectionListener() {
        // Ignores upward scrolls and does nothing before any result or after the last page. count
        // is the last adapter index, so with 20 items count is 19 and a dy of 16 or more calls
        // loadProfiles(false), which itself ignores calls during a load.
        @Override
        protected void onVisibleItemsChanged(RecyclerView recyclerView, int dx, int dy) {
            if (isScrollingUp())
                return;
            if (searchResult == null)
                return;
            if (!searchResult.hasMore())
                return;

            int countOffset = 3;
            int count = recyclerView.getLayoutManager().getItemCount() - 1;
            if (count > 0 && dy >= count - countOffset) {
                loadProfiles(false);
            }
        }
    };

    /**
     * The mode field records which notice is shown (2 low users, 1 trust score, 0 none), so the
     * close button knows which server flag to set.
     */
    private class EmptyStateView implements View.OnClickListener, VersionInfoHandler.VersionInfoListener {
        private int mode = 0;
        private ViewStub stub;
        private View container, closeButton;
        private TextView messageView;

        EmptyStateView(ViewStub stub) {
            this.stub = stub;
        }

        private void refresh() {
            updateVisibility();
        }

        /**
         * Nothing changes when addListener returns false; registering also makes onVersionChanged
         * rerun this check. When hasFlag64 is false, the low-users notice needs
         * FLAG_HIDE_LOW_USERS unset, hasSupportedFlag(16) true and the score threshold unmet.
         * Otherwise the trust notice needs FLAG_HIDE_TRUST unset and hasNonZeroFlags false.
         */
        private void updateVisibility() {
            if(!VersionInfoHandler.INSTANCE.addListener(this))
                return;

            int mode = 0;
            if(!FeatureFlags.hasFlag64()) {
                mode = ((getProfileState().getServerFlags() & ServerFlags.FLAG_HIDE_LOW_USERS) == 0) ? 2 : 0;
                if(mode == 2 && !VersionInfoHandler.INSTANCE.hasSupportedFlag(16))
                    mode = 0;
                if(mode == 2) {
                    if(ProfileHelper.meetsScoreThreshold((HasCounter) getProfileState()))
                        mode = 0;
                }
            } else {
                mode = ((getProfileState().getServerFlags() & ServerFlags.FLAG_HIDE_TRUST) == 0) ? 1 : 0;
                if(mode == 1 && ProfileHelper.hasNonZeroFlags((HasCounter) getProfileState()))
                    mode = 0;
            }

            showMode(mode);
        }

        // 2: low users notice, 1: trust score notice, otherwise hidden
        private void showMode(int mode) {
            this.mode = mode;
            if(mode == 2) {
                if(container == null) {
                    container = stub.inflate();
                    messageView = (TextView)container.findViewById(R.id.txt);
                    closeButton = container.findViewById(R.id.btnClose);
                    messageView.setText(ProgramAccess.getStringById(R.string.your_results_doesn_t_include_low_users));
                    container.setOnClickListener(this);
                    closeButton.setOnClickListener(this);
                }
                container.setVisibility(View.VISIBLE);
            } else if(mode == 1) {
                if (!ProfileHelper.meetsScoreThreshold((HasCounter) getProfileState())) {
                    if(container == null) {
                        container = stub.inflate();
                        container.setOnClickListener(this);
                        messageView = (TextView)container.findViewById(R.id.txt);
                        closeButton = container.findViewById(R.id.btnClose);
                        messageView.setText(ProgramAccess.getStringById(R.string.trust_score_than_more_users_can_find_increase));
                        closeButton.setOnClickListener(this);
                    }
                    container.setVisibility(View.VISIBLE);
                }
            } else if(container != null)
                container.setVisibility(View.GONE);
        }

        @Override
        public void onVersionChanged() {
            updateVisibility();
        }

        /**
         * Closing sets the matching hide flag on the legacy profile and saves the session, so
         * later runs of updateVisibility yield mode 0 for that notice; the banner is hidden at
         * once.
         */
        @Override
        public void onClick(View v) {
            if(v.getId() == closeButton.getId()) {
                if(mode == 2) {
                    ProfileUpdate session = getLegacyProfile();
                    session.setServerFlags(session.getServerFlags() | ServerFlags.FLAG_HIDE_LOW_USERS);
                    SessionManager.saveSession(session);
                    showMode(0);
                } else if(mode == 1) {
                    ProfileUpdate session = getLegacyProfile();
                    session.setServerFlags(session.getServerFlags() | ServerFlags.FLAG_HIDE_TRUST);
                    SessionManager.saveSession(session);
                    showMode(0);
                }
            } else if(v.getId() == container.getId()) {
                onContainerClick();
            }
        }

        private void onContainerClick() {}
    }
}
