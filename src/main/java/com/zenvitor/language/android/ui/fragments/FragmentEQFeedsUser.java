/*
 * Shows a paged feed of exercise or question moments for one user and role. It supports
 * pull-to-refresh, paging on scroll, a menu for each post and inline translation, and it hides the
 * ALL feed behind an info text while FeatureFlags reports that an update is required. Loads start
 * in setLoadingOn or the scroll listener and go through requestPage to
 * ChatManager.requestFeedFrom. Results return through loadListener or refreshListener into
 * appendMoments, which edits the adapter. The loading, replaceOnLoad and hasMore flags, together
 * with the loadMoreItem placeholder, decide whether a result replaces the list, is appended to it
 * or is dropped.
 */
package com.zenvitor.language.android.ui.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvitor.android.common.text.StyledText;
import com.zenvitor.android.common.text.Positioned;
import com.zenvitor.android.common.ui.controls.ControlSpriteAnimator;
import com.zenvitor.android.common.ui.controls.HudRootView;
import com.zenvitor.android.common.ui.dialogs.DialogHolder;
import com.zenvitor.android.common.ui.menu.BottomSheetMenu;
import com.zenvitor.android.common.ui.dialogs.DialogHelper;
import com.zenvitor.language.android.R;
import com.zenvitor.language.android.adapters.MultiTypeRecyclerAdapter;
import com.zenvitor.language.android.chatitem.ChatMessageItem;
import com.zenvitor.language.android.chatitem.CopyableHolder;
import com.zenvitor.language.android.chatitem.MessageText;
import com.zenvitor.language.android.controllers.InfoListItem;
import com.zenvitor.language.android.controllers.PostItem;
import com.zenvitor.language.android.controllers.ProgressItemView;
import com.zenvitor.language.android.entities.profile.ProfileHelper;
import com.zenvitor.language.android.entities.profile.ProfileSession;
import com.zenvitor.language.android.help_classes.AppInfo;
import com.zenvitor.language.android.help_classes.AppLogger;
import com.zenvitor.language.android.help_classes.DividerItemDecoration2;
import com.zenvitor.language.android.help_classes.FeatureFlags;
import com.zenvitor.language.android.help_classes.Item;
import com.zenvitor.language.android.help_classes.ProgramAccess;
import com.zenvitor.language.android.help_classes.SpriteAnimatorPreset;
import com.zenvitor.language.android.help_classes.VersionInfoHandler;
import com.zenvitor.language.android.help_classes.cache.DataRepository;
import com.zenvitor.language.android.help_classes.cache.ResultListener;
import com.zenvitor.language.android.help_classes.feed.ContentType;
import com.zenvitor.language.android.help_classes.endpoints.AppConfig;
import com.zenvitor.language.android.ui.activities.ActivityMomentsUser;
import com.zenvitor.language.android.ui.custom.ScrollDirectionListener;
import com.zenvitor.language.android.ui.grp_exercise_question.ChatRestrictions;
import com.zenvitor.language.android.servers.translate.TranslationManager;
import com.zenvitor.language.android.servers.translate.TranslationProvider;
import com.zenvitor.language.android.servers.translate.LanguageResolver;
import com.zenvitor.language.android.servers.web.catalog.LanguageInfo;
import com.zenvitor.moment.FeedType;
import com.zenvitor.moment.UserRole;
import com.zenvitor.moment.contract.Marker;
import com.zenvitor.moment.contract.ResultCallback2;
import com.zenvitor.moment.model.Moment;
import com.zenvitor.moment.model.ObjectRef;
import com.zenvitor.moment.tasks.TaskMomentException;
import com.zenvitor.chat.conversation.CodeSets;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

@Deprecated
public class FragmentEQFeedsUser extends FragmentProfileRemote implements View.OnClickListener {
    /**
     * Static, so every instance shares it: these are feed types queued for a reload.
     * setUserVisibleHint and onProfileReady each remove their own type once they reach that step,
     * so an entry is used up by the first call that gets there.
     */
    public static Set<FeedType> refreshTypes = new HashSet<>();
    /**
     * Bundle keys for saved state. onSaveInstanceState writes them and onViewCreated reads them,
     * so both must use the same key for restore to work.
     */
    public static String KEY_CONTENT_TYPE = "t";
    public static String KEY_USER_ROLE = "r";
    public static String KEY_USER_ID = "uId";
    /**
     * Taken from the host ActivityMomentsUser in onViewCreated. Every use checks it for null, so
     * opening posts, replying and going back do nothing while it is unset.
     */
    private FragmentEQFeedsUser.FeedCallbacks feedCallbacks;

    /**
     * The contract the host implements to leave the feed: open a post row, open a post by id,
     * reply using an ObjectRef that describes the target, or go back.
     */
    public interface FeedCallbacks extends Item {
        void openPostItem(ContentType type, PostItem item);
        void onBack();
        void openPost(String momentId, ContentType contentType);
        void replyTo(String momentId, ContentType contentType, ObjectRef data);
    }

    private TranslationManager translationManager;
    private UserRole userRole;
    private ContentType contentType;
    private String userId;
    /**
     * True from startRefreshTimer until stopRefreshTimer. refreshRunnable reschedules itself only
     * while this stays true.
     */
    private boolean autoRefreshActive;
    /**
     * Id and adapter position of the post last opened or replied to. On return, onProfileReady
     * uses them to find that row and refresh or remove it. They are saved as pdid and pdpos across
     * recreation.
     */
    private String pendingMomentId;
    private int pendingPosition;
    private View backButton;
    private HudRootView hudRoot;
    private RecyclerView recyclerView;
    private MultiTypeRecyclerAdapter adapter;
    private ViewStub progressStub;
    private View progressView;
    private ControlSpriteAnimator progressAnimator;
    private BottomSheetMenu menuDialog;
    private DialogHolder dialogHolder;
    private TextView infoText;
    /**
     * Factories registered in bindViews under view types 0 (progress), 1 (moment) and 2 (empty
     * info). Their copy and create methods build the rows, and the getType checks elsewhere
     * compare against these codes.
     */
    private CopyableHolder progressItem;
    private ChatMessageItem momentItem;
    private StyledText emptyItem;
    /**
     * The progress row that sits in the list while a page request is pending. appendMoments
     * inserts results at its index, and the field is null when no placeholder is pending.
     */
    private CopyableHolder loadMoreItem;
    private SwipeRefreshLayout swipeRefresh;
    /**
     * The hasMore value from the last result callback. Errors set it to false, which stops scroll
     * paging until a later load reports more.
     */
    private boolean hasMore = false;
    /**
     * Lets only one feed request run at a time. setLoadingOn and the scroll listener return early
     * while it is set, and appendMoments clears it at the end of each result.
     */
    private boolean loading = false;
    /**
     * Set by setLoadingOn. When true, the next applied result clears the adapter before adding
     * rows, so a pull-to-refresh keeps the old rows visible until new data arrives.
     */
    private boolean replaceOnLoad = false;
    /**
     * True until the first onProfileReady finishes. onViewCreated sets it again, so each new view
     * gets an initial paged load.
     */
    private boolean firstLoad = true;
    /**
     * True from onProfileReady until onPause. setUserVisibleHint reloads only while it is set.
     */
    private boolean active = false;
    private LocationGate locationGate = new LocationGate();
    private Handler handler = new Handler();
    /**
     * Posted every 60 seconds by startRefreshTimer and reposts itself at the end. Both
     * autoRefreshActive checks keep a stopped timer from rescheduling.
     */
    private Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            if (!autoRefreshActive)
                return;

            LinearLayoutManager manager = (LinearLayoutManager) recyclerView.getLayoutManager();
            int firstPosition = manager.findFirstVisibleItemPosition();
            int lastPosition = manager.findLastVisibleItemPosition();
            // Both positions are -1 when no row is laid out, and then the visible-row walk is
            // skipped.
            if (firstPosition >= 0 && lastPosition >= 0) {
                List<Positioned> items = adapter.getItems();
                while (firstPosition <= lastPosition && firstPosition < items.size()) {
                    items.get(firstPosition).getType();
                    firstPosition++;
                }
            }
            if (autoRefreshActive)
                startRefreshTimer();
        }
    };

    /**
     * Blocks the ALL feed while FeatureFlags.isUpdateRequired is true: it swaps the list for
     * infoText and disables pull-to-refresh. Other feed types pass through untouched. enabled
     * remembers the last state shown, so the version listener reacts only to a change.
     */
    private class LocationGate {
        boolean enabled = false;

        /**
         * Returns false only on the ALL feed when an update is required, after stopping loading
         * and showing the info; callers then skip their load. On the ALL feed without an update it
         * restores the list and returns true. On other feeds it returns true and changes nothing.
         */
        private boolean check() {
            if(isAllFeed()) {
                if (isUpdateRequired()) {
                    enabled = true;
                    setLoading(false);
                    showInfo();
                    return false;
                } else {
                    enabled = false;
                    hideInfo();
                }
            }
            return true;
        }

        private boolean isUpdateRequired() {
            return FeatureFlags.isUpdateRequired();
        }

        /**
         * infoText is null until bindViews runs, so hiding and showing do nothing before the view
         * exists.
         */
        private void hideInfo() {
            if(infoText == null)
                return;

            infoText.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            swipeRefresh.setEnabled(true);
        }

        private void showInfo() {
            if(infoText == null)
                return;

            infoText.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
            swipeRefresh.setRefreshing(false);
            swipeRefresh.setEnabled(false);
        }

        /**
         * Only the ALL feed listens for version changes. onProfileReady registers and onPause
         * unregisters, and both use the same isAllFeed test, so each add is matched by a remove.
         */
        public void register() {
            if(isAllFeed())
                VersionInfoHandler.INSTANCE.addListener(versionListener);
        }

        private void unregister() {
            if(isAllFeed())
                VersionInfoHandler.INSTANCE.removeListener(versionListener);
        }

        /**
         * Acts only on the ALL feed, and only when the required state differs from enabled.
         * Switching on stops loading, empties the adapter and shows the info, plus a
         * non-cancelable update dialog when an activity exists. Switching off restores the list
         * and starts a fresh non-replacing load.
         */
        private VersionInfoHandler.VersionInfoListener versionListener = new VersionInfoHandler.VersionInfoListener() {
            @Override
            public void onVersionChanged() {
                if (isAllFeed() && enabled != isUpdateRequired()) {
                    enabled = isUpdateRequired();
                    if(enabled) {
                        setLoading(false);
                        adapter.clearItems();
                        showInfo();
                        FragmentActivity activity = getActivity();
                        if(activity != null) {
                            dialogHolder = DialogHelper.show(activity, null,
                                    ProgramAccess.getString(R.string.for_using_location_feature_update_your_build),
                                    ProgramAccess.getString(R.string.ok), null, null, null,
                                    ProgramAccess.getString(R.string.update), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            AppInfo.Version.canShare();
                                        }
                                    });
                            // The dialog cannot be cancelled, so it closes only through its
                            // buttons. Clearing dialogHolder on dismiss lets isLikeAllowed and the
                            // menu dialogs work again.
                            dialogHolder.setCancelable(false);
                            dialogHolder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    dialogHolder = null;
                                }
                            });
                        }
                    } else {
                        hideInfo();
                        setLoadingOn(false, false);
                    }
                }
            }
        };
    }

    private final Marker marker = new Marker() {
    };

    //region Dialoges
    private PostItem.PostItemListener listener = new PostItem.PostItemListener() {
        // Callbacks from each PostItem row. Tapping a deleted or banned user shows a toast instead
        // of loading the profile.
        @Override
        public void onUserClick(ChatMessageItem item) {
            if (item.isUserUnavailable())
                Toast.makeText(ProgramAccess.getContext(), ProgramAccess.getString(R.string.user_was_deleted_or_banned), Toast.LENGTH_SHORT).show();
            else
                loadProfile(item.getUserId());
        }

        @Override
        public void onAnswersClick(ChatMessageItem item) {
            // Storing the index and post id lets onProfileReady refresh or drop this row when the
            // post screen returns.
            if(feedCallbacks != null) {
                pendingPosition = item.getIndex();
                pendingMomentId = item.getPostId();
                feedCallbacks.openPost(pendingMomentId, contentType);
            }
        }

        @Override
        public void onAnswerClick(ChatMessageItem item) {
            reply(item);
        }

        // Marks the row as translating at once, then asks the translation manager for the
        // profile's language. It passes the language's display name when the repository knows it,
        // and the raw code otherwise.
        @Override
        public void onExerciseRequest(TranslationProvider item) {
            ProfileSession profile = getProfileSession();
            String sl = LanguageResolver.getLanguage(profile);
            item.onMomentUpdated(new MessageText(sl).setTranslating(true));
            LanguageInfo translate = profile.getDataRepository().findLanguage(sl);
            getTranslationManager().translate(item, "", translate != null ? translate.getName() : sl);
        }

        // Delegates to loadProfileData with the same flag and returns its result.
        @Override
        public boolean setLiked(boolean forbidden) {
            return loadProfileData(forbidden);
        }

        // A like is allowed only with a current activity, no dialog from this fragment open, and
        // ChatRestrictions permitting a post without a prompt.
        @Override
        public boolean isLikeAllowed() {
            Activity activity = ProgramAccess.getApp().getCurrentActivity();
            return activity != null &&
                    dialogHolder == null && ChatRestrictions.canPostNoPrompt(activity, getProfileSession());
        }

        @Override
        public void onMenuClick(final ChatMessageItem item) {
            Activity activity = ProgramAccess.getApp().getCurrentActivity();
            // Checking menuDialog keeps a second menu from opening over the first. onDismissed and
            // a failed show both clear it.
            if (activity == null || menuDialog != null)
                return;

            final String strUserCode = item.getUserId();
            menuDialog = new BottomSheetMenu(new BottomSheetMenu.Listener() {
                @Override
                public void onItemClick(int idMenuInflater) {
                    handleMenuAction(idMenuInflater, item);
                }

                @Override
                public void onDismissed() {
                    menuDialog = null;
                }
            });

            // Each menu id maps to a case in handleMenuAction. The negative ids are added only
            // when ProfileHelper.hasRole reports role 4, and id 8 only in developer mode. The
            // remaining ids depend on what the item allows and whether it belongs to the current
            // user.
            boolean isAdmin = ProfileHelper.hasRole(getProfileState(), 4);
            boolean isDeveloper = AppConfig.getInstance().getLocalSettings().isDeveloperMode();
            if(isAdmin) {
                menuDialog.addItem(-1, null, ProgramAccess.getString(R.string.verify_admin_moment));
                menuDialog.addItem(-2, null, ProgramAccess.getString(R.string.report_admin_moment));
                menuDialog.addItem(-3, null, ProgramAccess.getString(R.string.delete_admin_moment));
                menuDialog.addItem(-4, null, ProgramAccess.getString(R.string.ban_admin_moment));
            }
            if(isDeveloper)
                menuDialog.addItem(8, null, ProgramAccess.getString(R.string.object_data_dev_moment));

            if(item.canDelete())
                menuDialog.addItem(1, null, ProgramAccess.getString(R.string.delete));
            if(item.canReply())
                menuDialog.addItem(2, null, ProgramAccess.getString(R.string.reply));
            if(!item.isHidden() && item.isChatAvailable() && getProfileState() != null)
                CodeSets.isKnownCode(strUserCode);
            if(!item.isOwn())
                menuDialog.addItem(7, null, ProgramAccess.getString(R.string.view_user_profile));
            if(item.canReport())
                menuDialog.addItem(3, null, ProgramAccess.getString(R.string.report));
            // If show throws, the menu reference is dropped and the error logged, so the next tap
            // can try again.
            try {
                menuDialog.show(activity);
            } catch (Exception e) {
                menuDialog = null;
                AppLogger.logThrowable(e);
            }
        }
    };

    /**
     * Created on first use and then reused. The override writes the translated text back to the
     * row, or a no-translation message when the translated text is empty.
     */
    private TranslationManager getTranslationManager()
    {
        if(translationManager == null)
        {
            translationManager = new TranslationManager(getProfileSession()){
                @Override
                public void onTranslated(TranslationProvider item, String targetSL, String originalText, String text) {
                    super.onTranslated(item, targetSL, originalText, text);
                    if(!TextUtils.isEmpty(text)){
                        item.onMomentUpdated(new MessageText(originalText).setText(text));
                    }else {
                        item.onMomentUpdated(new MessageText("").setText(ProgramAccess.getString(R.string.msg_no_translation)));
                    }
                }
            };
        }
        return translationManager;
    }

    /**
     * Runs the action for a menu id chosen in onMenuClick. Report ids -2 and 3 share one branch
     * and delete ids -3 and 1 share another. The developer-data and delete branches stop when the
     * app reports a restriction, and they open a dialog only with an activity and no other dialog
     * showing. Each opened dialog is kept in dialogHolder and cleared on dismiss.
     */
    private void handleMenuAction(int idMenuInflater, final ChatMessageItem item) {
        final Activity activity = ProgramAccess.getApp().getCurrentActivity();
        switch (idMenuInflater) {
            case -2:
            case 3:
                if (item.isUserUnavailable())
                    Toast.makeText(ProgramAccess.getContext(), ProgramAccess.getString(R.string.user_was_deleted_or_banned), Toast.LENGTH_SHORT).show();
                else
                    reportUser(item.getUserId(), item.getObjectType(), item.getPostId());
                break;
            case 2:
                reply(item);
                break;
            case 6:
                checkOnline(item);
                break;
            case 7:
                loadProfile(item.getUserId());
                break;
            case 8:
                if(ProgramAccess.getApp().checkRestricted(true))
                    return;
                if(activity != null && dialogHolder == null) {
                    dialogHolder = DialogHelper.show(activity, ProgramAccess.getString(R.string.object_data_dev_moment), item.getObjectData(),
                    ProgramAccess.getString(R.string.yes), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialogHolder = null;
                        }
                    }, null, null, null, null);
                    dialogHolder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            dialogHolder = null;
                        }
                    });
                }
                break;
            case -3:
            case 1:
                if(ProgramAccess.getApp().checkRestricted(true))
                    return;
                if(activity != null && dialogHolder == null) {
                    // On confirm, the post is deleted for this feed type and its row removed by
                    // index. If that leaves the adapter empty, for example after deleting the only
                    // post, an empty-info row is added.
                    dialogHolder = DialogHelper.show(activity, null, ProgramAccess.getString(R.string.delete_moment_post_confirmation),
                            ProgramAccess.getString(R.string.yes), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    item.delete(contentType.getType());
                                    adapter.removeItem(item.getIndex());
                                    if (adapter.getItemCount() == 0)
                                        adapter.addItem(emptyItem.create(getEmptyText()));
                                }
                            }, null, null, ProgramAccess.getString(R.string.no), null);
                    dialogHolder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            dialogHolder = null;
                        }
                    });
                }
                break;
            case -1:
                // Asks for confirmation, then unflags the post for this feed type.
                dialogHolder = DialogHelper.show(activity, null, ProgramAccess.getString(R.string.ask_unflag_from_reported),
                        ProgramAccess.getString(R.string.yes), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (item != null)
                                    item.unflag(contentType.getType());
                            }
                        }, null, null, ProgramAccess.getString(R.string.no), null);
                dialogHolder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        dialogHolder = null;
                    }
                });
                break;
            case -4:
                Toast.makeText(ProgramAccess.getContext(), "Coming soon...", Toast.LENGTH_SHORT).show();
                break;
        }
    }

    private void checkOnline(ChatMessageItem item) {
        if(ProgramAccess.getApp().checkRestricted(true))
            return;
    }

    /**
     * Records the pending row the same way onAnswersClick does. It then gives the host an
     * ObjectRef naming the author and object type, at level 0, as the reply target.
     */
    private void reply(ChatMessageItem item){
        if(feedCallbacks != null) {
            pendingPosition = item.getIndex();
            pendingMomentId = item.getPostId();
            ObjectRef replyTo = new ObjectRef();
            replyTo.setType(item.getObjectType());
            replyTo.setUid(item.getUserId());
            replyTo.setObjectUserName(item.getAuthorName());
            replyTo.setLevel(0);
            feedCallbacks.replyTo(pendingMomentId, contentType, replyTo);
        }
    }

    /**
     * Makes at most three attempts (0, 1 and 2), each 100 ms after the previous one. It proceeds
     * only on the ALL feed, with rows laid out and scrollY at 0. If the top visible row is a shown
     * moment row, the host opens it. An unshown moment row schedules the next attempt, and any
     * other case stops.
     */
    private void scrollToFirstIfNeeded(final int attempt) {
        if (attempt >= 3)
            return;

        if (!isAllFeed() || recyclerView.getChildCount() <= 0 || recyclerView.getScrollY() != 0)
            return;

        // Каждый раз, когда мы вставляем пост с ALL тогда проверяем что список отскролен на позицию 0.
        // Если не на нулевой позици, значит пользователь просмативает ленту и его нельзя отвлекать от этого, следует оставить его в покое
        recyclerView.postDelayed(new Runnable() {
            @Override
            public void run() {
                LinearLayoutManager manager = (LinearLayoutManager) recyclerView.getLayoutManager();
                int firstPosition = manager.findFirstVisibleItemPosition();
                if (firstPosition != 0)
                    return;

                // View type 1 is the moment row registered in bindViews. A progress or empty row
                // at the top ends the attempt here.
                if (adapter.getItemViewType(0) != 1)
                    return;

                View view = recyclerView.getChildAt(0);
                if (view.isShown()) {
                    if (view.getTag() instanceof PostItem) {
                        PostItem holder = (PostItem) view.getTag();
                        if (holder != null && feedCallbacks != null)
                            feedCallbacks.openPostItem(contentType, holder);
                    }
                } else {
                    scrollToFirstIfNeeded(attempt + 1);
                }
            }
        }, 100);
    }
    //endregion

    //region Life Cycle'
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container.
        return inflater.inflate(R.layout.fragment_eqfeedsuser, container, false);
    }

    /**
     * Restores the feed identity and any pending post from the bundle. The cast requires the host
     * to be an ActivityMomentsUser.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (savedInstanceState != null) {
            contentType = ContentType.fromValue(savedInstanceState.getInt(KEY_CONTENT_TYPE));
            userRole = UserRole.fromValue(savedInstanceState.getInt(KEY_USER_ROLE));
            userId = savedInstanceState.getString(KEY_USER_ID);
            // pdid and pdpos are written only when a post is pending. Without them, the pending
            // fields keep their current values.
            if (savedInstanceState.containsKey("pdid")) {
                pendingMomentId = savedInstanceState.getString("pdid");
                pendingPosition = savedInstanceState.getInt("pdpos");
            }
        }

        feedCallbacks = ((ActivityMomentsUser) getActivity()).getEqFeedsListener();

        firstLoad = true;
        bindViews(view);
    }

    /**
     * contentType and userRole must be non-null here, because their values are read without a
     * check.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(KEY_CONTENT_TYPE, contentType.getValue());
        outState.putInt(KEY_USER_ROLE, userRole.getValue());
        outState.putString(KEY_USER_ID, userId);
        if (pendingMomentId != null) {
            outState.putString("pdid", pendingMomentId);
            outState.putInt("pdpos", pendingPosition);
        }
    }

    protected void bindViews(View view) {
        // The header shows the exercises title only for ContentType.Exercise and the questions
        // title for every other type.
        String title = ProgramAccess.getString((contentType == ContentType.Exercise) ? R.string.exercises : R.string.questions);
        ((TextView) view.findViewById(R.id.txtHeader)).setText(title);
        backButton = view.findViewById(R.id.btnBack);
        swipeRefresh = (SwipeRefreshLayout) view.findViewById(R.id.swipeContainer);
        recyclerView = (RecyclerView) view.findViewById(R.id.list);
        progressStub = (ViewStub) view.findViewById(R.id.viewStubProgressInProcess);
        hudRoot = (HudRootView) view.findViewById(R.id.pnlHudRoot);
        infoText = (TextView) view.findViewById(R.id.txtInfo);

        Context context = view.getContext();

        swipeRefresh.setColorSchemeResources(R.color.lrp_purple2);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull during a running request is refused by stopping the spinner. Otherwise a
                // replacing load starts, and the current rows stay until results arrive.
                if (!isLoading()) {
                    swipeRefresh.setRefreshing(true);
                    setLoadingOn(true, false);
                } else {
                    swipeRefresh.setRefreshing(false);
                }
            }
        });

        // The type codes given here (0, 1, 2) are what getType and getItemViewType report for the
        // rows each factory builds.
        adapter = new MultiTypeRecyclerAdapter(context);
        adapter.registerFactory(progressItem = new CopyableHolder(0),
                new ProgressItemView(context, R.layout.layout_transparency_progress));
        adapter.registerFactory(momentItem = new ChatMessageItem(getProfileSession(), 1),
                new PostItem(context, getProfileSession(), listener, hudRoot).setExpanded(true).setSelectable(true));
        adapter.registerFactory(emptyItem = new StyledText(2),
                new InfoListItem(context));

        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        DividerItemDecoration2 dd = new DividerItemDecoration2(context, LinearLayoutManager.VERTICAL);
        dd.setDrawable(ProgramAccess.getDrawable(R.drawable.divider_moments));
        recyclerView.addItemDecoration(dd);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(scrollListener);

        backButton.setOnClickListener(this);
    }

    @Override
    protected String getReportSource() {
        return "EQ";
    }
    //endregion

    //region Refresh
    private void appendMoments(List<Moment> moments) {
        // A result is applied only while a load is in progress and the gate passes (no update is
        // required on the ALL feed). Either way, loading is cleared at the end.
        if(isLoading() && !(isAllFeed() && locationGate.isUpdateRequired())) {
            if(swipeRefresh.isRefreshing())
                swipeRefresh.setRefreshing(false);

            // A replacing load clears the list here, after the result arrives, so the old list
            // stays visible during the request. loadMoreItem is dropped because its row is gone.
            if(replaceOnLoad){
                replaceOnLoad = false;
                loadMoreItem = null;
                adapter.clearItems();
            }
            // append is true when the placeholder row still exists in the adapter; results then go
            // in at its index, and otherwise at the end. Example: with 20 moment rows and the
            // placeholder at index 20, the count is 21, so append is true.
            boolean append = (loadMoreItem != null && loadMoreItem.getIndex() < adapter.getItemCount());
            // An empty page adds the empty-info row only when no moment row (type 1) remains. With
            // moments already shown, it just removes the placeholder when there is one.
            if(moments == null || moments.isEmpty()){
                boolean emptyList = true;
                for(Positioned item : adapter.getItems()){
                    if(item.getType() == 1){
                        emptyList = false;
                        break;
                    }
                }

                if(emptyList) {
                    String text = getEmptyText();
                    if (append)
                        adapter.insertItem(loadMoreItem.getIndex(), emptyItem.create(text));
                    else
                        adapter.addItem(emptyItem.create(text));
                } else {
                    if (append)
                        adapter.removeItem(loadMoreItem.getIndex());
                }
            } else {
                List<Positioned> items = new ArrayList<>(moments.size());
                for (Moment item : moments)
                    items.add(momentItem.create(item, contentType));
                if (append)
                    adapter.insertItems(loadMoreItem.getIndex(), items);
                else
                    adapter.addItems(items);
            }
            // Cleared so the next load creates its own placeholder.
            loadMoreItem = null;
        }
        setLoading(false);
    }

    /**
     * Picks the filtered or unfiltered empty message for questions and exercises. Other content
     * types get null.
     */
    private String getEmptyText() {
        boolean hasFilter = hasFilter();
        switch (contentType) {
            case Question:
            case Exercise:
                return hasFilter
                    ? ProgramAccess.getString(R.string.there_are_no_posts_who_match_your_filter)
                    : ProgramAccess.getString(R.string.there_no_posts);
            default:
                return null;
        }
    }

    private boolean hasFilter() {
        // Filters are looked up in the profile session by role and content type.
        return getProfileSession().getFilters().get(userRole, contentType).hasFilters();
    }

    public boolean isAllFeed()
        {return contentType.getType() == FeedType.ALL;}
    //endregion

    //region Activate Fragment
    @Override
    public void setUserVisibleHint(boolean visible) {
        // When the fragment becomes visible while active and the gate passes, a queued refresh for
        // this feed type scrolls to the top and starts a non-replacing load if none is running.
        // The queue entry is removed even when a load was already running.
        super.setUserVisibleHint(visible);
        if (visible && active && locationGate.check()) {
            if (!isLoading() && refreshTypes.contains(contentType.getType())) {
                recyclerView.smoothScrollToPosition(0);
                setLoadingOn(false, false);
            }
            refreshTypes.remove(contentType.getType());
        }
    }

    /**
     * On each call it loads the data repository if needed, registers the gate listener, starts the
     * refresh timer and chooses at most one load. A queued type or new server items force a reload
     * with a placeholder. Otherwise the first call runs the initial paged load, and later calls
     * only refresh or drop the pending post. The pending state, queue entry and firstLoad are
     * reset in every case.
     */
    @Override
    protected void onProfileReady(ProfileSession profile) {
        super.onProfileReady(profile);
        DataRepository session = getProfileSession().getDataRepository();
        if (!session.isLoaded()) {
            session.load(new ResultListener(){});
        }
        locationGate.register();
        startRefreshTimer();

        FeedType type = contentType.getType();
        boolean exists = getProfileSession().getWebFacade().getWeb().hasNew(type);

        if (locationGate.check() && !isLoading()) {
            if (refreshTypes.contains(type) || exists) {
                recyclerView.smoothScrollToPosition(0);
                // override forces the placeholder even though replace is set. The request then
                // goes through refreshListener, and appendMoments clears the list when the result
                // arrives.
                setLoadingOn(true, false, true);
            }
            else if(firstLoad) {
                // findPosition routes the request to loadListener, which applies the page and then
                // starts a replacing reload.
                setLoadingOn(false, true);
            } else if (pendingMomentId != null) {
                // The search starts five rows before the saved position, clamped at 0, and runs to
                // the end. A saved position of 3 starts at 0; 20 starts at 15.
                int position = pendingPosition - 5;
                if (position < 0)
                    position = 0;
                List<Positioned> items = adapter.getItems();
                for (; position < items.size(); position++) {
                    Positioned item = items.get(position);
                    if (item.getType() == 1) {
                        ChatMessageItem message = (ChatMessageItem) item;
                        if (message.getPostId().equals(pendingMomentId)) {
                            // A removed post loses its row. Otherwise the row is rebound in place.
                            if (message.isRemoved())
                                adapter.removeItem(message.getIndex());
                            else
                                adapter.notifyItemChanged(message.getIndex());
                        }
                    }
                }
            }
        }
        refreshTypes.remove(type);
        pendingMomentId = null;
        pendingPosition = 0;
        firstLoad = false;
        active = true;
    }

    /**
     * Reverses onProfileReady: marks the fragment inactive, unregisters the version listener and
     * stops the timer.
     */
    @Override
    public void onPause() {
        super.onPause();
        active = false;
        locationGate.unregister();
        stopRefreshTimer();
    }
    //endregion

    //region Загрузка
    private void setLoadingOn(boolean replace, boolean findPosition) {
        // Same as the three-argument form with override false.
        setLoadingOn(replace, findPosition, false);
    }

    /**
     * Does nothing while loading. A non-replacing or forced load clears the adapter and shows a
     * single progress row, which becomes loadMoreItem. A plain replacing load leaves the rows in
     * place. The first page is requested with an empty fromCode.
     */
    private void setLoadingOn(boolean replace, boolean findPosition, boolean override) {
        if (isLoading())
            return;

        replaceOnLoad = replace;
        setLoading(true);
        if (!replaceOnLoad || override) {
            List<Positioned> items = new ArrayList<>();
            items.add(loadMoreItem = progressItem.copy());
            adapter.clearItems();
            adapter.addItems(items);
        }
        requestPage(10, "", replaceOnLoad, findPosition);
    }

    private boolean isLoading() {
        return loading;
    }

    /**
     * Pull-to-refresh is disabled during non-replacing loads and left enabled during replacing
     * ones, so the pull spinner can keep showing. Clearing the flag always re-enables it.
     */
    public void setLoading(boolean value) {
        loading = value;
        if (loading) {
            if (!replaceOnLoad)
                swipeRefresh.setEnabled(!value);
        } else {
            swipeRefresh.setEnabled(true);
        }
    }

    /**
     * Requests the page that follows the last moment row's page key, through refreshListener.
     */
    private void loadMore() {
        requestPage(10, lastMomentId(), false, false);
    }

    /**
     * fromEnd and the plain case both use refreshListener; only findPosition without fromEnd uses
     * loadListener. The method sets loading itself, so loadMore, which skips setLoadingOn, is
     * still guarded.
     */
    private void requestPage(int count, String fromCode, boolean fromEnd, boolean findPosition) {
        setLoading(true);
        if(fromEnd){
            com.zenvitor.language.android.servers.chat.conversations.ChatManager.requestFeedFrom(getProfileSession(), userId, userRole, contentType, fromCode, refreshListener);
        } else if(findPosition) {
            com.zenvitor.language.android.servers.chat.conversations.ChatManager.requestFeedFrom(getProfileSession(), userId, userRole, contentType, fromCode, loadListener);
        } else {
            com.zenvitor.language.android.servers.chat.conversations.ChatManager.requestFeedFrom(getProfileSession(), userId, userRole, contentType, fromCode, refreshListener);
        }
    }

    /**
     * Handles the initial findPosition load. A non-empty page is applied; otherwise loading is
     * just cleared. It then always starts a replacing reload, which goes through refreshListener.
     * Errors are treated as an empty final page.
     */
    private com.zenvitor.moment.contract.ResultCallback2<Moment> loadListener = new ResultCallback2<Moment>() {
        @Override
        public void onResults(List<Moment> moment, boolean hasMore) {
            FragmentEQFeedsUser.this.hasMore = hasMore;
            if (moment != null && !moment.isEmpty()) {
                appendMoments(moment);
            } else {
                setLoading(false);
            }
            setLoadingOn(true, false);
        }

        @Override
        public void onError(TaskMomentException e) {
            super.onError(e);
            onResults(null, false);
        }
    };

    /**
     * Handles every other load. It applies the page even when it is empty or failed, so the empty
     * row or placeholder removal still happens, then tries to open the top post on the ALL feed.
     */
    private com.zenvitor.moment.contract.ResultCallback2<Moment> refreshListener = new ResultCallback2<Moment>() {
        @Override
        public void onResults(List<Moment> moment, boolean hasMore) {
            FragmentEQFeedsUser.this.hasMore = hasMore;
            appendMoments(moment);
            scrollToFirstIfNeeded(0);
        }

        @Override
        public void onError(TaskMomentException e) {
            super.onError(e);
            onResults(null, false);
        }
    };

    private ScrollDirectionListener scrollListener = new ScrollDirectionListener() {
        @Override
        protected void onVisibleItemsChanged(RecyclerView view, int visibleCount, int lastVisibleItem) {
            // Paging happens only while scrolling down, idle, with more pages reported and, on the
            // ALL feed, no update required.
            if (isScrollingUp() || isLoading() || !hasMore || (isAllFeed() && locationGate.isUpdateRequired()))
                return;

            // This is the last adapter position. Paging starts when the last visible row is one of
            // the last two. Example: 12 rows give 11, so lastVisibleItem 10 or 11 triggers. A
            // one-row list gives 0 and never pages.
            int totalItemCount = view.getLayoutManager().getItemCount() - 1;
            if (lastVisibleItem >= totalItemCount - 1 && totalItemCount != 0)
                if (hasMore){
                    // loading is set before the placeholder is added, so later scroll events
                    // return early while this page is requested.
                    setLoading(true);
                    adapter.addItem(loadMoreItem = progressItem.copy());
                    loadMore();
                }
        }
    };

    /**
     * A ViewStub can be inflated only once, so the inflated view and animator are kept and reused.
     */
    @Override
    protected void showLoading() {
        if (progressView == null) {
            progressView = progressStub.inflate();
            progressAnimator = (ControlSpriteAnimator) progressView.findViewById(R.id.progress);
            progressAnimator.setProgressStyle(SpriteAnimatorPreset.createDefault());
        }
        progressView.setVisibility(View.VISIBLE);
        progressAnimator.start();
    }

    /**
     * There is nothing to hide when the stub was never inflated.
     */
    @Override
    protected void hideLoading() {
        if(progressView != null)
            progressView.setVisibility(View.GONE);
    }
    //endregion

    //region Timer
    private void startRefreshTimer() {
        // Stopping first removes any queued run, so only one is pending. The delay is 60 * 1000 =
        // 60000 ms.
        stopRefreshTimer();
        autoRefreshActive = true;
        handler.postDelayed(refreshRunnable, 60 * 1000);
    }

    /**
     * Clearing the flag as well as removing callbacks keeps a run that is already executing from
     * reposting.
     */
    private void stopRefreshTimer() {
        autoRefreshActive = false;
        handler.removeCallbacks(refreshRunnable);
    }
    //endregion

    //region Other
    private String lastMomentId() {
        // Scans from the end for the last moment row and returns its page key. With no moment rows
        // it returns the empty string, the same fromCode used for a first page.
        List<Positioned> items = adapter.getItems();
        for (int i = items.size() - 1; i >= 0; --i) {
            Positioned item = items.get(i);
            if (item.getType() == 1) {
                return ((ChatMessageItem) item).getPageKey();
            }
        }
        return "";
    }

    /**
     * The fields are set directly rather than through fragment arguments, so after recreation they
     * come back only from the bundle written in onSaveInstanceState.
     */
    public static FragmentEQFeedsUser newInstance(ContentType contentType, UserRole userRole, String userId) {
        FragmentEQFeedsUser fragment = new FragmentEQFeedsUser();
        fragment.contentType = contentType;
        fragment.userRole = userRole;
        fragment.userId = userId;
        return fragment;
    }
    //endregion

    @Override
    public void onClick(View v) {
        // Only the back button uses this listener. It forwards to the host when callbacks are set.
        if (v.getId() == backButton.getId()) {
            if(feedCallbacks != null)
                feedCallbacks.onBack();
        }
    }
}
