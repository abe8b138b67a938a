/*
 * Shows one user's moments as a paged list with pull-to-refresh. A single MultiTypeRecyclerAdapter
 * holds three row kinds: a loading row (code 0), moment cards (code 1) and an empty-state text
 * (code 2). The first page of 10 is requested when the base class reports the profile ready, and
 * each later page of 10 is requested when the user scrolls to the last row. Every page comes back
 * through momentsLoadListener into showMoments, which merges it and clears the loading flag. The
 * loading flag, pendingReset and pendingLoadingItem are shared by these paths, and each caller
 * checks that no load is running before it starts a new one.
 */
package com.zenvitor.language.android.ui.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvitor.android.common.help_classes.AppUtils;
import com.zenvitor.android.common.text.Positioned;
import com.zenvitor.android.common.text.StyledText;
import com.zenvitor.android.common.ui.controls.ControlSpriteAnimator;
import com.zenvitor.android.common.ui.controls.HudRootView;
import com.zenvitor.android.common.ui.dialogs.DialogHelper;
import com.zenvitor.android.common.ui.dialogs.DialogHolder;
import com.zenvitor.android.common.ui.menu.BottomSheetMenu;
import com.zenvitor.language.android.R;
import com.zenvitor.language.android.adapters.MultiTypeRecyclerAdapter;
import com.zenvitor.language.android.chatitem.ChatMessageItem;
import com.zenvitor.language.android.chatitem.CopyableHolder;
import com.zenvitor.language.android.chatitem.MessageText;
import com.zenvitor.language.android.controllers.InfoListItem;
import com.zenvitor.language.android.controllers.MomentCard;
import com.zenvitor.language.android.controllers.ProgressItemView;
import com.zenvitor.language.android.entities.profile.ProfileDetails;
import com.zenvitor.language.android.entities.profile.ProfileSession;
import com.zenvitor.language.android.help_classes.AppLogger;
import com.zenvitor.language.android.help_classes.ProgramAccess;
import com.zenvitor.language.android.help_classes.SpriteAnimatorPreset;
import com.zenvitor.language.android.servers.translate.LanguageResolver;
import com.zenvitor.language.android.servers.translate.TranslationManager;
import com.zenvitor.language.android.servers.translate.TranslationProvider;
import com.zenvitor.language.android.servers.web.catalog.LanguageInfo;
import com.zenvitor.language.android.ui.activities.ActivityMomentsUser;
import com.zenvitor.language.android.ui.custom.ScrollDirectionListener;
import com.zenvitor.moment.FeedType;
import com.zenvitor.moment.contract.Marker;
import com.zenvitor.moment.contract.ResultCallback2;
import com.zenvitor.moment.model.Moment;

import java.util.ArrayList;
import java.util.List;

public class FragmentMomentsUser extends FragmentProfileRemote implements View.OnClickListener {

    private SwipeRefreshLayout swipeRefresh;
    private RecyclerView recyclerView;
    private ViewStub progressStub;
    private View progressView;
    private ControlSpriteAnimator progressAnimator;
    private MomentsListener listener;
    private HudRootView hudRoot;
    /**
     * The loading row shown for the request in flight, or null. refreshMoments sets it for the
     * first page and the scroll listener sets it for later pages. showMoments places results at
     * its index and then resets it to null.
     */
    private CopyableHolder pendingLoadingItem;
    private MultiTypeRecyclerAdapter momentsAdapter;
    private BottomSheetMenu popupMenu;
    private String userId;
    private ProfileDetails userProfile;
    private View btnBack;
    /**
     * Static, so all instances share it. When it is true, the next onProfileReady reloads page one
     * instead of only redrawing, and sets it back to false.
     */
    public static boolean reloadOnResume = false;
    private FloatingActionButton fabCreateMoment;
    private boolean hasMoreMoments = false;

    /**
     * True from the start of a request until showMoments runs. Every caller that starts a load
     * checks it first, so requests never overlap.
     */
    private boolean loading = false;
    /**
     * Set only by a swipe refresh. The old rows stay visible until the new first page arrives, and
     * then showMoments clears them.
     */
    private boolean pendingReset = false;
    /**
     * Set in onViewCreated so that the next onProfileReady loads the list. It is cleared at the
     * end of every onProfileReady.
     */
    private boolean firstLoad = false;
    private DialogHolder confirmDialog;
    private TranslationManager profileLoader;

    /**
     * The values are stored in plain fields, not fragment arguments. Only userId is written to the
     * saved state (see onSaveInstanceState); userProfile is kept only in the field.
     */
    public static FragmentMomentsUser newInstance(String userId, ProfileDetails profile) {
        FragmentMomentsUser fragment = new FragmentMomentsUser();
        fragment.withUserId(userId)
                .openProfile(profile);
        return fragment;
    }

    private FragmentMomentsUser withUserId(String userId) {
        this.userId = userId;
        return this;
    }

    private FragmentMomentsUser openProfile(ProfileDetails userProfile) {
        this.userProfile = userProfile;
        return this;
    }

    /**
     * Row prototypes kept after registration. Loading rows are made with copy(), and moment and
     * empty-state rows with create().
     */
    private CopyableHolder loadingItem;
    private ChatMessageItem momentItemFactory;
    private StyledText emptyItemFactory;
    private Marker momentsCallback = new Marker() {
    };

    /**
     * Pages forward when four conditions hold: the list is scrolling down, no request is running,
     * the server reported more, and the last row is visible. It then appends a fresh loading row
     * and asks for 10 moments after the last one shown. Example: with rows m1..m10, lastVisible 9
     * equals itemCount - 1, so moments after m10 are requested.
     */
    private ScrollDirectionListener scrollListener = new ScrollDirectionListener() {
        @Override
        protected void onVisibleItemsChanged(RecyclerView recyclerView, int firstVisible, int lastVisible) {
            if (isScrollingUp() || isLoading() || !hasMoreMoments)
                return;

            if (lastVisible >= recyclerView.getLayoutManager().getItemCount() - 1 && hasMoreMoments) {//загрузка данных
                setLoading(true);
                momentsAdapter.addItem(pendingLoadingItem = loadingItem.copy());
                requestMoments(10, getLastMomentId());
            }
        }
    };

    private MomentCard.MomentCardListener userActionsListener = new MomentCard.MomentCardListener() {
        @Override
        public void onAvatarClick(ChatMessageItem moment) {
            // Deleted or banned authors only produce a toast. Otherwise the author's profile is
            // opened through the inherited loadProfile.
            if (moment.isAuthorUnavailable()) {
                Toast.makeText(ProgramAccess.getContext(), ProgramAccess.getString(R.string.user_was_deleted_or_banned), Toast.LENGTH_SHORT).show();
            } else {
                loadProfile(moment.getAuthorId());
            }
        }

        @Override
        public void onContentClick(final ChatMessageItem moment) {
            if (listener != null)
                listener.onMomentClick(moment);
        }

        @Override
        public void onTranslateClick(final TranslationProvider provider) {
            // The target is the session's language code. The card is first marked as translating.
            // The request then passes the language's display name when the session's language list
            // knows the code, or the bare code otherwise. The result arrives in getTranslator's
            // onTranslated.
            String langCode = LanguageResolver.getLanguageCode(getProfileSession());
            MessageText texts = new MessageText(langCode).setTranslating(true);
            provider.onMomentUpdated(texts);
            LanguageInfo lang = getProfileSession().getLanguages().find(langCode);
            getTranslator().translate(provider, "", (lang != null ? lang.getName() : langCode));
        }

        @Override
        public void onMenuClick(final ChatMessageItem moment) {
            final Activity activity = ProgramAccess.getAppState().getCurrentActivity();
            // popupMenu also serves as an open flag, so a second tap while a menu is showing does
            // nothing. It is cleared in onDismissed, or when show() throws.
            if (activity == null || popupMenu != null)
                return;

            popupMenu = new BottomSheetMenu(new BottomSheetMenu.Listener() {
                @Override
                public void onItemClick(int itemId) {
                    if (itemId == 0) {
                        // When checkRestricted(true) returns true, delete stops before any
                        // confirmation is shown.
                        if (ProgramAccess.getAppState().checkRestricted(true))
                            return;
                        final Activity activity = ProgramAccess.getAppState().getCurrentActivity();
                        // confirmDialog stops a second confirmation from stacking on the first.
                        // The dismiss listener below resets it, and canLike refuses likes while it
                        // is set.
                        if (activity == null || confirmDialog != null)
                            return;
                        confirmDialog = DialogHelper.showAlert(
                                activity,
                                null,
                                ProgramAccess.getString(R.string.delete_moment_post_confirmation),
                                ProgramAccess.getString(R.string.yes),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // On "yes", the moment's feed type is set to NONE and its
                                        // row is removed at the moment's own index. If no rows
                                        // remain, an empty-state row is added: a hint for the own
                                        // profile, or a message naming the other user.
                                        moment.setFeedType(FeedType.NONE);
                                        momentsAdapter.removeItem(moment.getIndex());
                                        if (momentsAdapter.getItemCount() == 0) {
                                            if (isOwnProfile())
                                                momentsAdapter.addItem(emptyItemFactory.create(ProgramAccess.getString(R.string.no_moments_for_now_please_press_plus)));
                                            else
                                                momentsAdapter.addItem(emptyItemFactory.create(String.format(ProgramAccess.getString(R.string.user_didnt_post_moments), userProfile.getDisplayName())));
                                        }
                                    }
                                },
                                null,
                                null,
                                ProgramAccess.getString(R.string.no),
                                null);
                        confirmDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                confirmDialog = null;
                            }
                        });
                    } else if (itemId == 1) {
                        reportUser(moment.getAuthorId(), moment.getObjectType(), moment.getObjectKey());
                    }
                }

                @Override
                public void onDismissed() {
                    popupMenu = null;
                }
            });

            if (moment.canDelete())
                popupMenu.addItem(0, null, ProgramAccess.getString(R.string.delete));

            if (moment.canReport())
                popupMenu.addItem(1, null, ProgramAccess.getString(R.string.report));

            // If showing fails, the field is reset so that a later tap can open the menu again.
            try {
                popupMenu.show(activity);
            } catch (Exception e) {
                popupMenu = null;
                AppLogger.logThrowable(e);
            }
        }

        @Override
        public boolean setLiked(boolean like) {
            return loadProfileData(like);
        }

        @Override
        public boolean canLike() {
            // A like is allowed only while an activity is in front and no delete confirmation is
            // open.
            return ProgramAccess.getAppState().getCurrentActivity() != null && confirmDialog == null;
        }
    };

    private ResultCallback2<Moment> momentsLoadListener = new ResultCallback2<Moment>() {
        @Override
        public void onResults(List<Moment> items, boolean hasMore) {
            // hasMore is stored before showMoments clears the loading flag, so the scroll listener
            // sees the new value on its next check.
            hasMoreMoments = hasMore;
            showMoments(items);
        }
    };

    /**
     * Created lazily, once per fragment, and bound to getProfileSession() at the time of first use.
     */
    private TranslationManager getTranslator() {
        if (profileLoader == null) {
            profileLoader = new TranslationManager(getProfileSession()) {
                @Override
                public void onTranslated(TranslationProvider provider, String from, String to, String translation) {
                    super.onTranslated(provider, from, to, translation);
                    // TextUtils.isEmpty also treats null as empty. A real translation is shown
                    // tagged with the target language. Otherwise the no-translation message is
                    // shown.
                    if (!TextUtils.isEmpty(translation)) {
                        MessageText texts = new MessageText(to).setText(translation);
                        provider.onMomentUpdated(texts);
                    } else {
                        MessageText texts = new MessageText("").setText(ProgramAccess.getString(R.string.msg_no_translation));
                        provider.onMomentUpdated(texts);
                    }
                }
            };
        }
        return profileLoader;
    }

    private boolean isOwnProfile() {
        // Compares the shown user's id with the signed-in profile id. userId must be non-null
        // here; it comes from newInstance or from the saved state.
        return userId.equals(getProfileId());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_momentsuser, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The host must be ActivityMomentsUser, otherwise this cast throws ClassCastException.
        listener = ((ActivityMomentsUser) getActivity()).getMomentsListener();

        // The key must match the one written in onSaveInstanceState. After recreation only userId
        // is restored, and userProfile stays null.
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey("UserId"))
                this.userId = savedInstanceState.getString("UserId");
        }

        firstLoad = true;
        bindViews(view);
        setupViews(view);
    }

    protected void bindViews(View view) {
        swipeRefresh = (SwipeRefreshLayout) view.findViewById(R.id.swipeContainer);
        recyclerView = (RecyclerView) view.findViewById(R.id.list);
        progressStub = (ViewStub) view.findViewById(R.id.viewStubProgressInProcess);
        hudRoot = (HudRootView) view.findViewById(R.id.pnlHudRoot);
        btnBack = view.findViewById(R.id.btnBack);
        fabCreateMoment = (FloatingActionButton) view.findViewById(R.id.btnCreateMoment);
    }

    protected void setupViews(View view) {
        ((TextView) view.findViewById(R.id.txtHeader)).setText(ProgramAccess.getString(R.string.moments));

        final Context context = view.getContext();

        // A pull while a request is running is refused by turning the spinner straight off.
        // Otherwise the list reloads with reset true, so the old rows stay until the new page
        // arrives.
        swipeRefresh.setColorSchemeResources(R.color.lrp_purple2);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (!isLoading()) {
                    swipeRefresh.setRefreshing(true);
                    refreshMoments(true);
                } else {
                    swipeRefresh.setRefreshing(false);
                }
            }
        });
        // Each registerFactory pairs a row prototype with the view that draws it. The prototype
        // codes 0, 1 and 2 are what showMoments and getLastMomentId test.
        momentsAdapter = new MultiTypeRecyclerAdapter(context);
        momentsAdapter.registerFactory(
                loadingItem = new CopyableHolder(0),
                new ProgressItemView(context, R.layout.layout_transparency_progress)
        );
        momentItemFactory = new ChatMessageItem(getProfileSession(), 1);
        momentsAdapter.registerFactory(
                momentItemFactory,
                new MomentCard(context, getProfileSession(), userActionsListener, hudRoot).setExpandedText(true).setSelectable(true)
        );
        emptyItemFactory = new StyledText(2);
        momentsAdapter.registerFactory(
                emptyItemFactory,
                new InfoListItem(context)
        );
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(context, LinearLayoutManager.VERTICAL);
        dividerItemDecoration.setDrawable(AppUtils.getDrawableById(R.drawable.divider_10dp));
        recyclerView.addItemDecoration(dividerItemDecoration);
        recyclerView.setAdapter(momentsAdapter);
        recyclerView.addOnScrollListener(scrollListener);
        btnBack.setOnClickListener(this);

        // Only the profile owner sees the create button. For other users it is GONE and has no
        // click listener.
        if (isOwnProfile()) {
            fabCreateMoment.setOnClickListener(this);
            fabCreateMoment.setVisibility(View.VISIBLE);
        } else
            fabCreateMoment.setVisibility(View.GONE);
    }

    private void showMoments(List<Moment> items) {
        // A result that arrives while no load is marked is dropped, and only the loading flag is
        // reset.
        if (isLoading()) {
            if (swipeRefresh.isRefreshing())
                swipeRefresh.setRefreshing(false);

            // For a swipe refresh the old rows are cleared only now. That path adds no loading
            // row, so hasPendingItem comes out false and the page is appended to the empty list.
            if (pendingReset) {
                pendingReset = false;
                momentsAdapter.clearItems();
            }

            // The loading row counts only while its index is still inside the list. Example: rows
            // m1..m10 plus the loading row give index 10, which is less than 11, so the page is
            // inserted at 10.
            boolean hasPendingItem = pendingLoadingItem != null && pendingLoadingItem.getIndex() < momentsAdapter.getItemCount();

            // An empty page adds the empty-state text only when no moment row exists at all. If
            // earlier pages are on screen, only the loading row is removed.
            if (items == null || items.isEmpty()) {
                boolean emptyList = true;
                // items with code 1 are moments
                for (Positioned item : momentsAdapter.getItems())
                    if (item.getCode() == 1) {
                        emptyList = false;
                        break;
                    }

                if (emptyList) {
                    String txtMessage;
                    if (isOwnProfile())
                        txtMessage = ProgramAccess.getString(R.string.no_moments_for_now_please_press_plus);
                    else
                        txtMessage = String.format(ProgramAccess.getString(R.string.user_didnt_post_moments), userProfile != null ? userProfile.getName() : "");
                    if (hasPendingItem)
                        momentsAdapter.insertItem(pendingLoadingItem.getIndex(), emptyItemFactory.create(txtMessage));
                    else
                        momentsAdapter.addItem(emptyItemFactory.create(txtMessage));
                } else if (hasPendingItem) {
                    momentsAdapter.removeItem(pendingLoadingItem.getIndex());
                }
            } else {
                List<Positioned> momentItems = new ArrayList<>(items.size());
                for (Moment moment : items)
                    momentItems.add(momentItemFactory.create(moment, null));
                if (hasPendingItem)
                    momentsAdapter.insertItems(pendingLoadingItem.getIndex(), momentItems);
                else
                    momentsAdapter.addItems(momentItems);
            }
            // Cleared after every handled page, so the next scroll starts with a fresh loading
            // row.
            pendingLoadingItem = null;
        }
        setLoading(false);
    }

    @Override
    protected void onProfileReady(ProfileSession profile) {
        super.onProfileReady(profile);
        if (!isLoading()) {
            // The first call after view creation, or any call after reloadOnResume was set,
            // reloads page one. Other calls only redraw the rows. While a request runs nothing is
            // loaded, but firstLoad is still cleared.
            if (firstLoad || reloadOnResume) {
                reloadOnResume = false;
                refreshMoments(false);
            } else {
                momentsAdapter.notifyDataSetChanged();
            }
        }
        firstLoad = false;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("UserId", this.userId);
    }

    /**
     * With reset false, the list is replaced by a single loading row at index 0, and results land
     * in its place. With reset true the rows are kept for showMoments to clear. Both request 10
     * moments with an empty last id.
     */
    private void refreshMoments(boolean reset) {
        if (isLoading())
            return;

        // pendingReset must be set before setLoading, so that a swipe refresh keeps the layout
        // enabled and its spinner running.
        pendingReset = reset;
        setLoading(true);
        if (!pendingReset) {
            List<Positioned> items = new ArrayList<>();
            pendingLoadingItem = loadingItem.copy();
            items.add(pendingLoadingItem);
            momentsAdapter.clearItems();
            momentsAdapter.addItems(items);
        }
        requestMoments(10, "");
    }

    @Override
    protected void showLoading() {
        // A ViewStub can be inflated only once, so the inflated view and its animator are cached.
        // Later calls just show the view and restart the animator.
        if (progressView == null) {
            progressView = progressStub.inflate();
            progressAnimator = (ControlSpriteAnimator) progressView.findViewById(R.id.progress);
            progressAnimator.setProgressStyle(SpriteAnimatorPreset.createDefault());
        }
        progressView.setVisibility(View.VISIBLE);
        progressAnimator.start();
    }

    @Override
    protected void hideLoading() {
        if (progressView != null)
            progressView.setVisibility(View.GONE);
    }

    private boolean isLoading() {
        return loading;
    }

    /**
     * While loading, pull-to-refresh is disabled unless the load is itself a swipe refresh. It is
     * re-enabled whenever loading ends.
     */
    public void setLoading(boolean loading) {
        this.loading = loading;
        if (this.loading) {
            if (!pendingReset)
                swipeRefresh.setEnabled(false);
        } else {
            swipeRefresh.setEnabled(true);
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == btnBack.getId()) {
            if (listener != null)
                listener.onBackClick();
        } else if (view.getId() == fabCreateMoment.getId() && listener != null)
            listener.onCreateMomentClick(fabCreateMoment);
    }

    /**
     * Sets the flag again so that every request path holds it. The page returns through
     * momentsLoadListener.
     */
    private void requestMoments(int count, String lastId) {
        setLoading(true);
        getProfileSession().getMomentChatConnection().getMomentManager().loadProfile(userId, count, lastId, momentsLoadListener);
    }

    /**
     * Scans from the end for the last moment row and skips loading or empty-state rows after it.
     * Example: rows m1, m2 and a loading row give m2's id. A list with no moment gives "".
     */
    private String getLastMomentId() {
        List<Positioned> items = momentsAdapter.getItems();
        for (int i = items.size() - 1; i >= 0; i--) {
            Positioned item = items.get(i);
            // items with code 1 are moments
            if (item.getCode() == 1)
                return ((ChatMessageItem) item).getMomentId();
        }
        return "";
    }

    @Override
    protected String getReportSource() {
        return "FMU";
    }

    public interface MomentsListener {
        void onBackClick();

        void onCreateMomentClick(View anchor);

        void onMomentClick(ChatMessageItem item);
    }
}
