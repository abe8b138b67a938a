/*
 * Shows a phrasebook-game chat with one partner: it requests the game room through RoomLoader,
 * pages the room's messages into a RecyclerView through ChatAdapter2, and swaps an animated input
 * panel in and out of inputContainer. The usual path is onProfileReady → requestChat →
 * chatListener → onChatLoaded → requestMessages/loadMessages → onMessagesLoaded, which adds the
 * batch, scrolls, updates the unread marker and footer alerts, and then re-applies currentMode
 * through switchMode. The flags atBottom, currentMode, transitioning and historyLoaded are shared
 * by the scrolling, loading and panel code, and ScrollTracker saves the list position before a
 * layout change and restores it afterwards. Steps the user starts before the room is ready are
 * queued as pending items and sent once the room loads.
 */
package com.zenvitor.language.android.ui.fragments;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.LinearLayout;

import com.zenvitor.android.common.list.PhraseGroup;
import com.zenvitor.android.common.list.Product;
import com.zenvitor.android.common.help_classes.EventListener;
import com.zenvitor.android.common.help_classes.KeyboardListener;
import com.zenvitor.android.common.help_classes.animation.AnimationHelper;
import com.zenvitor.android.common.ui.controls.ControlKeyboardDetector;
import com.zenvitor.android.common.ui.dialogs.DialogHelper;
import com.zenvitor.android.common.ui.events.ItemListener;
import com.zenvitor.android.common.ui.menu.ContextMenu2;

import com.zenvitor.chat.conversation.CodeSets;
import com.zenvitor.language.android.R;
import com.zenvitor.language.android.adapters.ChatAdapter2;
import com.zenvitor.language.android.analytics2.Analytics;
import com.zenvitor.language.android.chatitem.ChatMessage;
import com.zenvitor.language.android.chatitem.FeedbackAlert;
import com.zenvitor.language.android.chatitem.FileHolder;
import com.zenvitor.language.android.chatitem.FileHolderListener;
import com.zenvitor.language.android.chatitem.LoadingCell;
import com.zenvitor.language.android.chatitem.NewMessagesAlert;
import com.zenvitor.language.android.chatitem.NewMessagesDivider;
import com.zenvitor.language.android.chatitem.ServerItem;
import com.zenvitor.language.android.chatitem.Timestamped;
import com.zenvitor.language.android.chatitem.MessageItemBase;
import com.zenvitor.language.android.controllers.CellController;
import com.zenvitor.language.android.controllers.ChatCellBase;
import com.zenvitor.language.android.controllers.MessageViewFactory;
import com.zenvitor.language.android.controllers.ChatGamePhraseBookController;
import com.zenvitor.language.android.entities.ChatEnums;
import com.zenvitor.language.android.entities.chat.ChatEntryImpl;
import com.zenvitor.language.android.entities.phrase.PhraseNode;
import com.zenvitor.language.android.entities.profile.HasCounters;
import com.zenvitor.language.android.entities.profile.HasProfileType;
import com.zenvitor.language.android.entities.profile.ProfileDetails;
import com.zenvitor.language.android.entities.profile.ProfileHelper;
import com.zenvitor.language.android.entities.profile.ProfileInfo;
import com.zenvitor.language.android.entities.profile.ProfileSession;
import com.zenvitor.language.android.entities.profile.VerifiableProfile;
import com.zenvitor.language.android.help_classes.AppLogger;
import com.zenvitor.language.android.help_classes.FeatureFlags;
import com.zenvitor.language.android.help_classes.CommunityGuidelinesDialog;
import com.zenvitor.language.android.help_classes.ProfileCompletionDialogs;
import com.zenvitor.language.android.help_classes.ProgramAccess;
import com.zenvitor.language.android.help_classes.endpoints.AppConfig;
import com.zenvitor.language.android.help_classes.messages.TextMessage;
import com.zenvitor.language.android.help_classes.services.ChatContext;
import com.zenvitor.language.android.loaders.messages.MessageBatch;
import com.zenvitor.language.android.loaders.messages.Direction;
import com.zenvitor.language.android.loaders.messages.MessageLoader;
import com.zenvitor.language.android.loaders.messages.AbstractMessageSync;
import com.zenvitor.language.android.servers.BackgroundExecutors;
import com.zenvitor.language.android.servers.chat.ChatBaseHost;
import com.zenvitor.language.android.servers.chat.ChatEventAdapter;
import com.zenvitor.language.android.servers.chat.ChatViewHost;
import com.zenvitor.language.android.servers.chat.ongoing.SuggestionController;
import com.zenvitor.language.android.servers.chat.ongoing.ChatHost;
import com.zenvitor.language.android.servers.chat.game.GameStateTracker;
import com.zenvitor.language.android.servers.chat.ongoing.MessageListener;
import com.zenvitor.language.android.servers.chat.ongoing.ChatSessionController.ChatStepRequest;
import com.zenvitor.language.android.servers.chat.loaders.RoomLoader;
import com.zenvitor.language.android.servers.chat.presence.ChatVisibility;
import com.zenvitor.language.android.servers.push.NotificationEntry;
import com.zenvitor.language.android.servers.web.notify.ChatItem;
import com.zenvitor.language.android.tasks.ChatSyncTask;
import com.zenvitor.language.android.ui.activities.ActivityConversation;
import com.zenvitor.language.android.ui.activities.ActivityImagePreviewer;
import com.zenvitor.language.android.ui.activities.ActivitySettings;
import com.zenvitor.language.android.ui.custom.AdvancedRecyclerView;
import com.zenvitor.language.android.ui.custom.ControllerTouchDetector;
import com.zenvitor.language.android.ui.custom.ScrollDirectionListener;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.SortedSet;

/**
 * Acts as the listener for several sources at once: adapter and cell events arrive through
 * onEvent, keyboard changes through the detector callbacks, footer dismissal through onDismiss,
 * and game updates and incoming messages through gameSelector. Each source is wired to this
 * instance in setupList, onProfileReady or the controller factory, and the resume-time listeners
 * are detached again in onPause.
 */
public class FragmentChatGame extends FragmentChat implements EventListener, KeyboardListener, ItemListener, ControlKeyboardDetector.KeyboardListener, FeedbackAlert.DismissListener, MessageListener, ControllerTouchDetector.OnTapListener {
    /**
     * Chat state used by this fragment; getGameRoom casts getChatState to this type, so
     * createChatState must keep returning it.
     */
    private class GameRoomSession extends FragmentChat.ChatState {
        public GameRoomSession() {
            super(String.valueOf(10004));
        }

        @Override
        public int getMode() {
            // The same value 4 is passed to startRequest, loadByType, loadItem and the
            // profile-completion check, so it has to stay in step with those calls.
            return 4;
        }
    }

    private Context context;
    private LinearLayout inputContainer;
    private AdvancedRecyclerView chatList;
    private ControlKeyboardDetector keyboardDetector;
    private FeedbackAlert footer;
    private NewMessagesAlert historyLoader;
    private ChatAdapter2 adapter;
    private LoadingCell scrollController;
    /**
     * Length in milliseconds of each slide animation; a full panel swap runs two of them back to
     * back, plus a 1 ms posted delay between them.
     */
    private final int animationDuration = 120;
    private RoomLoader<ChatViewHost> chatLoader;
    private ContextMenu2 contextMenu;
    /**
     * Set by onStateChanged; while true, that method forces the panel to NONE instead of showing
     * the phrase book.
     */
    private boolean historyHidden;
    /**
     * Lazily filled by getController, one controller per content kind, so a panel keeps its state
     * across hide and show.
     */
    private Map<ChatEnums.ContentKind, CellController> modeControllers = new HashMap<>();
    /**
     * Key into modeControllers for the panel that should be shown. It can be set without any
     * switch (while history is still loading); onMessagesLoaded then applies it through
     * switchMode.
     */
    private ChatEnums.ContentKind currentMode;
    /**
     * Set in onChatLoaded when the room is not open yet and this is the first game with the
     * partner's label; showVerificationHint reads it once and clears it.
     */
    private boolean showHintPending;
    private ScrollDirectionListener scrollListener;
    /**
     * True when the end of the list is in view. resolveHost recomputes it, scrolling clears it,
     * and new incoming messages set it; restore and the post-load code jump to the bottom while it
     * holds.
     */
    private boolean atBottom;
    /**
     * Once checkGameReady sets it, later checks return at once; nothing in this class sets it back
     * to false.
     */
    private boolean gameJoined;
    /**
     * Read only when the phrase book controller is created and cleared right after, so only the
     * first creation after onChatLoaded sees a new game.
     */
    private boolean newGame = false;
    /**
     * True while a panel animation runs. switchMode ignores calls meanwhile, so a mode requested
     * during an animation is dropped, not queued.
     */
    private boolean transitioning;
    private SuggestionController chatSelector;
    private final ScrollTracker scrollTracker;
    private GameStateTracker gameSelector;
    /**
     * Stays false until the first batch is handled. Until then getMediaPicker and onStateChanged
     * only record PHRASE_BOOK in currentMode instead of animating a panel in.
     */
    private boolean historyLoaded = false;
    /**
     * Receives the result of the room request started in requestChat.
     */
    private final ChatEventAdapter<ChatViewHost> chatListener = new ChatEventAdapter<ChatViewHost>() {
        @Override
        public void onItemReceived(ChatViewHost host) {
            // The request is finished with true only when both the chat info and the game object
            // are present; an incomplete result ends it with false and stops here.
            getRequestState().finishRequest(host.getChatInfo() != null && host.isGroup() != null);
            if (host.getChatInfo() == null || host.isGroup() == null)
                return;

            FragmentChatGame.this.onChatLoaded(host);
        }

        @Override
        public void onFlagChanged(boolean available) {
            // A change in availability is passed straight to refreshConversation.
            refreshConversation(available);
        }

    };

    /**
     * The adapter, loading cell, trackers and scroll listener are built here, not in onCreateView;
     * with setRetainInstance(true) in newInstance the fragment object outlives configuration
     * changes, so these objects carry over while the views are rebuilt.
     */
    public FragmentChatGame() {
        scrollListener = new ScrollDirectionListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int scrollState) {
                // When scrolling stops, atBottom is recomputed from the visible range; any
                // movement clears it so a load finishing mid-scroll does not jump to the bottom.
                if (scrollState == RecyclerView.SCROLL_STATE_IDLE)
                    resolveHost();
                else
                    atBottom = false;
            }

            @Override
            protected void onVisibleItemsChanged(RecyclerView view, int firstVisibleItem, int lastVisibleItem) {
                // Visible-range changes are ignored until the room is loaded and the fragment is
                // active, since the host cast below needs a ready room.
                if (!getGameRoom().isReady() || !isActive())
                    return;

                final ChatViewHost host = (ChatViewHost) getGameRoom().getService();

                // In restricted mode no sync calls are made and the top-of-list branch hides the
                // loading cell instead of loading.
                boolean restricted = ProgramAccess.getAppState().isRestricted();
                if (!restricted) {
                    // List positions become message indexes by subtracting the header rows (and,
                    // for the last one, the footer rows too); for example with one header, first
                    // visible position 3 maps to message 2. getMessage may return null for rows
                    // outside the messages.
                    ChatMessage firstMessage = adapter.getMessage(firstVisibleItem - adapter.getHeaderCount());
                    ChatMessage lastMessage = adapter.getMessage(lastVisibleItem - (adapter.getFooterCount() + adapter.getHeaderCount()));
                    // The sync call depends on scroll direction: tryForward runs only with a
                    // non-null last message, tryBackward only with a non-null first message.
                    if (isScrollingUp()) {
                        if (lastMessage != null) {
                            host.getMessageSync().tryForward(firstMessage, lastMessage);
                        }
                    } else {
                        if (firstMessage != null)
                            host.getMessageSync().tryBackward(firstMessage, lastMessage);
                    }
                }

                // reaching the top loads older messages
                if (firstVisibleItem == 0 && adapter.getMessageCount() > 0 && !host.isGroup().hasHistoryLimit()) {
                    // Without more history, or in restricted mode, the loading cell is hidden and
                    // nothing is requested.
                    if (!host.hasMore() || restricted) {
                        scrollController.hide();
                        return;
                    }

                    // A running load or a suppressed list blocks a second request, so only one
                    // backward page is in flight; suppression is lifted in onMessagesLoaded when
                    // the backward batch arrives.
                    if (scrollController.isLoading() || chatList.isSuppressed())
                        return;

                    scrollController.show();
                    // Posted 10 ms later so the loading cell is shown before the list is
                    // suppressed and the older page is requested.
                    getConversation().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            chatList.suppress();
                            requestMessages(false, Direction.BACKWARD);
                        }
                    }, 10);
                    return;
                }
                // Any visible range that does not start at the top hides the loading cell.
                scrollController.hide();
            }
        };
        chatSelector = new SuggestionController(getProfileSession());
        scrollTracker = new ScrollTracker();
        scrollController = new LoadingCell(getProfileSession(), ProgramAccess.getContext());
        // The adapter is given the loading cell, which it can display at the top of the list while
        // older messages load.
        adapter = new ChatAdapter2(this, getGameRoom(), scrollController);
        gameSelector = new GameStateTracker();
    }

    public static FragmentChatGame newInstance(Bundle extra) {
        FragmentChatGame instance = new FragmentChatGame();
        instance.setArguments(extra);
        // Keeping the instance means the fields set in the constructor outlive activity
        // recreation, while onCreateView and onViewCreated run again for the new views.
        instance.setRetainInstance(true);
        return instance;
    }

    // Remembers the scroll position before a layout change and restores it afterwards.
    private class ScrollTracker {
        /**
         * Time of the last save attempt, used to throttle save to once per second.
         */
        private long lastTrackTime;
        /**
         * Adapter position of the last visible item, or -1 when nothing has been saved yet.
         */
        private int savedPosition = -1;
        /**
         * Distance from the bottom edge of the list to the top of the last visible child at save
         * time.
         */
        private int savedOffset = 0;

        public void save() {
            long time = Calendar.getInstance().getTimeInMillis();
            // Saves within one second of the previous one are skipped: with lastTrackTime 5000, a
            // call at 5800 returns (6000 >= 5800) and a call at 6001 saves.
            if (lastTrackTime + 1000 >= time)
                return;

            // With no messages the previous values are kept, but lastTrackTime is still updated
            // below, so the throttle applies either way.
            if (adapter.getMessageCount() != 0) {
                savedPosition = chatList.getLastVisiblePosition();
                // getChildAt counts attached children, not adapter positions, so the last visible
                // child is found by its distance from the first visible one, first shifted by the
                // footer count and then without it if that child does not exist.
                int last = chatList.getLastVisiblePosition() - chatList.getFirstVisiblePosition();
                View lastItem = chatList.getChildAt(adapter.getFooterCount() + last);
                if (lastItem == null)
                    lastItem = chatList.getChildAt(last);
                // Example: list height 1000 and child top 850 give an offset of 150; restore then
                // places that item at height minus 150, so its top is again 150 pixels above the
                // bottom.
                savedOffset = lastItem == null ? 0 : Math.abs(chatList.getHeight() - lastItem.getTop());
                // atBottom is refreshed at save time so restore knows whether to return to the end
                // of the list.
                resolveHost();
            }
            lastTrackTime = time;
        }

        public void restore() {
            // Posted so the selection is applied after the pending layout pass that changed the
            // list size.
            chatList.post(new Runnable() {
                @Override
                @TargetApi(Build.VERSION_CODES.LOLLIPOP)
                public void run() {
                    if (adapter.getMessageCount() > 0) {
                        // Away from the bottom, the saved position is restored with its offset, or
                        // position totalCount − 2 with the stored offset if nothing was saved; at
                        // the bottom the list goes to totalCount − 2, the same row
                        // onMessagesLoaded and scrollAfterLoad use for the end.
                        if (!atBottom)
                            chatList.setSelection(savedPosition < 0 ? adapter.getTotalCount() - 2 : savedPosition,
                                    savedPosition < 0 ? savedOffset : chatList.getHeight() - savedOffset);
                        else
                            chatList.setSelection(adapter.getTotalCount() - 2);
                    }
                }
            });
        }
    }

    /**
     * Sets atBottom from the last visible position. Example: 20 items and one footer need last
     * visible + 1 >= 18, so last visible 17 counts as bottom and 16 does not.
     */
    private void resolveHost() {
        int lastItem = chatList.getLastVisiblePosition() + adapter.getFooterCount();

        atBottom = lastItem >= adapter.getTotalCount() - 1 - adapter.getFooterCount();
    }

    /**
     * Re-evaluates the panel after a connection change: offline or restricted hides it, and before
     * the first history load the phrase book is only recorded in currentMode; otherwise it is
     * switched in.
     */
    private void getMediaPicker() {
        if (!isOnline() || ProgramAccess.getAppState().isRestricted()) {
            switchMode(ChatEnums.ContentKind.NONE, false);
            return;
        }

        if (!historyLoaded && getGameRoom().isReady()) {
            currentMode = ChatEnums.ContentKind.PHRASE_BOOK;
            return;
        }

        switchMode(ChatEnums.ContentKind.PHRASE_BOOK, false);
    }

    private boolean isHistoryHidden() {
        return historyHidden;
    }

    @Override
    protected void onStateChanged(boolean value) {
        try {
            historyHidden = value;
            if (historyHidden) {
                switchMode(ChatEnums.ContentKind.NONE, false);
                return;
            }

            if (!historyLoaded && getGameRoom().isReady()) {
                currentMode = ChatEnums.ContentKind.PHRASE_BOOK;
                return;
            }

            switchMode(ChatEnums.ContentKind.PHRASE_BOOK, false);
        } catch (Exception ex) {
            AppLogger.logError(ex);
        }
    }

    /**
     * Runs once the room result is complete. Pending steps are sent before the first message
     * request, so a step queued while loading goes out as soon as the host exists.
     */
    private void onChatLoaded(final ChatViewHost host) {
        super.onChatEvent(host);

        host.refresh();

        // Without a profile the conversation is refreshed as unavailable and none of the setup
        // below happens.
        if (host.getProfile() == null) {
            refreshConversation(false);
            return;
        }

        updateChatViews();

        // gameSelector receives the game's callbacks and passes them on to this fragment while it
        // is resumed (its listener is set in onProfileReady and cleared in onPause).
        host.isGroup().setCallback(gameSelector);

        // An open room starts with no panel; a room that is not open starts with the phrase book
        // as a new game and may schedule the verification hint.
        if (host.isOpen()) {
            currentMode = ChatEnums.ContentKind.NONE;
            newGame = false;
        } else {
            showHintPending = AppConfig.getInstance().getGameSettings().isFirstGameWith(host.getLabel());
            currentMode = ChatEnums.ContentKind.PHRASE_BOOK;
            newGame = true;
        }

        ChatVisibility.markOpened(getProfileSession(), host.getChatInfo());

        // The sync object clears the unread marker whenever it publishes its cache, and hides the
        // history alert on updates unless it is paused; onMessagesLoaded pauses it while a batch
        // is applied.
        host.setMessageSync(new AbstractMessageSync(host) {
            @Override
            public void publishCache() {
                super.publishCache();
                clearUnreadMarker();
            }

            @Override
            public void onUpdated() {
                super.onUpdated();
                if (historyLoader != null && !host.getMessageSync().isPaused()) {
                    historyLoader.hide();
                }
            }
        });
        chatSelector.setGame(host.isGroup());
        chatSelector.setAdapter(adapter);
        chatSelector.update();
        processPendingMessages();
        // The first page is loaded backward with the progress indicator shown.
        requestMessages(true, Direction.BACKWARD);
    }

    @Override
    public void onHolderChanged(final FileHolderListener itemFile) {
        super.onHolderChanged(itemFile);
        // The image previewer opens only when no dialog is showing, and gets every image the
        // adapter holds so the user can page through them.
        if (adapter != null && dialog == null) {
            List<FileHolder> images = adapter.getImages();
            ActivityImagePreviewer.start(getActivity(), images, itemFile);
        }
    }

    @Override
    public void onMessage(ServerItem message) {
        super.onMessage(message);
        // Same as onHolderChanged, but started from a server item instead of a file holder.
        if (adapter != null && dialog == null) {
            List<FileHolder> images = adapter.getImages();
            ActivityImagePreviewer.start(getActivity(), images, message);
        }
    }

    /**
     * Clears the phrase book's state only when it is the current panel, then re-checks whether the
     * game counts as joined.
     */
    private void resetPhraseBook() {
        CellController controller = getCurrentController();
        if (controller == null || controller.getContentKind() != ChatEnums.ContentKind.PHRASE_BOOK)
            return;

        ((ChatGamePhraseBookController) controller).setState(null);
        checkGameReady();
    }

    private void checkGameReady() {
        // Skipped when inactive, already joined or not loaded. Otherwise gameJoined becomes true
        // when flag bit 2 or bit 16 is set; for example flags 18 has bit 2 set and counts as
        // joined.
        if (!isActive() || gameJoined || !getGameRoom().isReady())
            return;

        int flags = ((ChatViewHost) getGameRoom().getService()).isGroup().getFlags();
        gameJoined = (flags & 2) == 2
                || (flags & 0x10) == 16;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflater's context is kept because createController builds the phrase book with it.
        context = inflater.getContext();
        return inflater.inflate(R.layout.fragment_chatgameroom, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // setupList needs chatList and keyboardDetector, which initViews finds in the layout, so
        // the order matters.
        initViews(view);
        setupList();
    }

    private void requestMessages(boolean showLoading, Direction direction) {
        // Shows or hides the progress indicator, then loads with only the direction and What set,
        // so onMessagesLoaded finds no Position and uses its defaults.
        setProgressVisible(showLoading);
        Bundle args = new Bundle();
        args.putInt("Direction", direction.ordinal());
        args.putInt("What", 2);
        loadMessages(args);
    }

    private void requestRange(Direction direction, int from, int to) {
        if (!getGameRoom().isReady())
            return;

        // A start that lies just past the loaded count is pulled back: with 50 loaded, from 52
        // gives padding 2 and start 50, while from 55 gives padding 5 and stays 55. The start is
        // then raised to at least 1.
        int padding = from - getGameRoom().getService().getCount();
        int start = padding > 0 && padding <= 2 ? from - padding : from;

        Bundle args = new Bundle();
        args.putInt("Direction", direction.ordinal());
        args.putInt("What", 2);
        args.putInt("From", start < 1 ? 1 : start);
        args.putInt("To", to);
        // A WithNotification of -1 makes onMessagesLoaded skip the unread alert, and Position
        // makes it scroll to the requested index instead of keeping the old place.
        args.putInt("WithNotification", -1);
        args.putInt("Position", from);
        loadMessages(args);
    }

    /**
     * Each call replaces chatLoader with a new loader; the same args bundle reaches
     * onMessagesLoaded, which reads Position and WithNotification from it.
     */
    public void loadMessages(final Bundle args) {
        if (!getGameRoom().isReady())
            return;

        chatLoader = new RoomLoader<>(getProfileSession(), new ChatEventAdapter<ChatViewHost>() {
            @Override
            public void onMessagesLoaded(MessageBatch batch) {
                scrollController.hide();
                FragmentChatGame.this.onMessagesLoaded(batch, args);
            }
        });
        chatLoader.loadItem(args, (ChatViewHost) getGameRoom().getService(), chatLoader, 4);
    }

    /**
     * The chat module changed the game room (a ChatUpdate bundle): the room and its changed messages are applied, and
     * the messages after the last shown one (the pal's steps) are loaded.
     */
    @Override
    public void onChatChanged(Bundle update) {
        // The update is copied before keys are added, so the caller's bundle is not changed.
        Bundle args = new Bundle(update);
        args.putInt("Direction", Direction.FORWARD.ordinal());
        // Bit 2 is added to whatever What the update carries: 1 becomes 3, and a missing value
        // becomes 2.
        args.putInt("What", update.getInt("What", 0) | 2);
        loadMessages(args);
    }

    @Override
    protected void onTextChanged(String query) {
        super.onTextChanged(query);
        // A change to the typed text refreshes the phrase book, only when it is the current panel.
        CellController controller = getCurrentController();
        if (controller == null || controller.getContentKind() != ChatEnums.ContentKind.PHRASE_BOOK)
            return;

        ((ChatGamePhraseBookController) controller).refresh();
    }

    @Override
    protected void onProfileReady(ProfileSession session) {
        super.onProfileReady(session);

        // Tracking started here is stopped in onPause.
        keyboardDetector.startTracking();

        CellController controller = getCurrentController();
        // The current panel is re-activated without showing it, since onPause deactivated it.
        if (controller != null)
            controller.activate(false, null);

        Analytics.logEvent("Show Chat Game");

        // A room already loaded is refreshed in place and only loads forward when it has unread
        // messages; otherwise the room is requested, or, when a request is not allowed, the start
        // prompt is shown with a panel chosen by the hidden-history flag.
        if (getGameRoom().isReady()) {
            updateChatViews();

            ChatVisibility.markOpened(getProfileSession(), getGameRoom().getService().getChatInfo());

            getGameRoom().getService().refresh();

            adapter.notifyDataSetChanged();

            if (getGameRoom().getService().getUnreadTotal() > 0)
                requestMessages(true, Direction.FORWARD);
        } else {
            if (getRequestState().canRequest()) {
                requestChat();
            } else {
                setInfoText(ProgramAccess.getStringById(R.string.to_start_a_phrasebook_game), View.VISIBLE);
                if (!isHistoryHidden())
                    switchMode(ChatEnums.ContentKind.PHRASE_BOOK, false);
                else
                    switchMode(ChatEnums.ContentKind.NONE, false);
            }
        }

        // Both listeners set here are removed in onPause, so they only receive calls while the
        // fragment is resumed.
        footer.setDismissListener(this);

        gameSelector.setListener(this);
    }

    @Override
    protected void requestChat() {
        // The request state is started before loading, and the adapter is emptied so items from an
        // earlier room do not mix with the new one.
        getRequestState().startRequest(4);
        setProgressVisible(true);
        adapter.clear();

        Bundle args = new Bundle();
        args.putString("User", getPartner().toString());

        // Results arrive in chatListener, which continues with onChatLoaded when the room is
        // complete.
        chatLoader = new RoomLoader<>(getProfileSession(), chatListener);
        chatLoader.loadByType(args, 4, chatLoader);
    }

    public void refreshList() {
        // The adapter is created in the constructor, so this check only matters if it is read
        // earlier than that.
        if (adapter != null)
            adapter.notifyDataSetChanged();
    }

    /**
     * Uses containsKey rather than a null check, so a kind whose factory returns null is stored
     * once and not created again.
     */
    private CellController getController(ChatEnums.ContentKind mode) {
        if (!modeControllers.containsKey(mode))
            modeControllers.put(mode, createController(mode));

        return modeControllers.get(mode);
    }

    /**
     * Only PHRASE_BOOK produces a controller; every other kind returns null.
     */
    private CellController createController(ChatEnums.ContentKind mode) {
        switch (mode) {
            case PHRASE_BOOK: {
                // The newGame flag is handed to the controller and then cleared below, so a
                // controller created later does not start as a new game.
                final ChatGamePhraseBookController controller = new ChatGamePhraseBookController(context, getProfileSession(), getGameRoom().getServer(), getHudView(), this, newGame);
                controller.setListener(new ChatGamePhraseBookController.PhraseBookListener() {
                    @Override
                    public ChatHost getChatGame() {
                        // Gives the controller the game object, or null while the room is not
                        // loaded.
                        return getGameRoom().isReady() ? ((ChatViewHost) getGameRoom().getService()).isGroup() : null;
                    }

                    @Override
                    public void onCustomEvent(TextMessage textMessage) {
                        if (!getGameRoom().isReady())
                            return;

                        // A message is sent only when the room is loaded and the send restriction
                        // check passes; the fragment's headers are attached first.
                        if (!checkSendMessageRestriction())
                            return;

                        textMessage.attributes = getHeaders();
                        ((ChatViewHost) getGameRoom().getService()).sendMessage(textMessage);
                    }

                    @Override
                    public void onBack() {
                        // Opens chat settings only while the fragment is attached to an activity.
                        FragmentActivity activity = getActivity();
                        if (activity != null) {
                            Intent intent = ActivitySettings.getChatSettingsIntent(activity);
                            startActivity(intent);
                        }
                    }

                    @Override
                    public void onHintLevel(int mediaCount) {
                        // The hint level reported by the controller is forwarded to setChatStatus.
                        setChatStatus(mediaCount);
                    }

                    @Override
                    public boolean onPanelActionFull(View translation, View transliteration, View description, View title) {
                        if (!isActive())
                            return false;

                        return false;
                    }

                    @Override
                    public boolean onPanelActionWithOptions(View translation, View description, View title) {
                        if (!isActive())
                            return false;

                        return false;
                    }

                    @Override
                    public boolean onPanelAction(View translation, View transliteration) {
                        if (!isActive())
                            return false;

                        return false;
                    }

                    @Override
                    public void onGameSelected(Product phraseGroup, PhraseNode phrase) {
                        // The chosen phrase is tied to the game's current round.
                        if (!getGameRoom().isReady())
                            return;

                        ChatViewHost host = (ChatViewHost) getGameRoom().getService();
                        host.selectPhrase(host.isGroup().getRound(), phraseGroup, phrase);
                    }

                    @Override
                    public void onCancel() {
                        if (!getGameRoom().isReady())
                            return;

                        ChatViewHost host = (ChatViewHost) getGameRoom().getService();
                        // Cancelling in the phrase book ends the game with the REJECTED reason.
                        host.finishGame(ChatEnums.GameFinishReason.REJECTED);
                    }

                    @Override
                    public void onClose() {
                        checkGameReady();
                    }

                    @Override
                    public void onLoadingChanged(boolean show) {
                        // The list position is saved when the panel starts loading and restored
                        // when it finishes, so a change in the panel's height does not move the
                        // messages.
                        if (show)
                            scrollTracker.save();
                        else
                            scrollTracker.restore();
                    }

                    @Override
                    public void onGameStart(PhraseNode phrase, Product phraseGroup, int targetType, ChatEnums.Difficulty difficulty) {
                        // A step started before the room loads is queued with addPendingItem;
                        // processPendingMessages sends it later from onChatLoaded or
                        // getNestedManager.
                        ChatStepRequest request = new ChatStepRequest(phrase, phraseGroup, targetType, difficulty);

                        if (!getGameRoom().isReady()) {
                            addPendingItem(request);
                            return;
                        }

                        sendStep(request);
                    }
                });
                newGame = false;
                return controller;
            }
        }

        return null;
    }

    /**
     * May return null: for NONE, or for a kind not created yet.
     */
    private CellController getCurrentController() {
        return modeControllers.get(currentMode);
    }

    private void switchMode(final ChatEnums.ContentKind mode, boolean show) {
        switchMode(mode, show, null);
    }

    /**
     * Switches the input panel with slide animations; guards may return without changing anything,
     * and currentMode is updated only when both guards pass.
     */
    private void switchMode(final ChatEnums.ContentKind mode, final boolean show, final Object arg) {
        if (transitioning)
            return;

        // Any panel other than NONE is refused offline or in restricted mode, and currentMode is
        // left as it was.
        if (mode != ChatEnums.ContentKind.NONE && (!isOnline() || ProgramAccess.getAppState().isRestricted()))
            return;

        CellController currentController = getCurrentController();
        View viewHidden = null;
        // The current panel is hidden only when it is a different kind; re-applying the same mode
        // hides nothing.
        if (currentController != null && currentController.getContentKind() != mode) {
            currentController.deactivate();
            viewHidden = currentController.getView();
        }
        CellController controller = null;
        View viewShown = null;
        if (mode != ChatEnums.ContentKind.NONE) {
            controller = getController(mode);
            viewShown = controller.getView();
        }

        // Full swap: the old view slides out, is removed, and 1 ms later the new view is added,
        // prepared and slid in. transitioning stays true across both halves and is cleared, with
        // activation and scroll restore, only when the second animation ends.
        if (viewHidden != null && viewShown != null && viewShown.getVisibility() != View.VISIBLE) {
            scrollTracker.save();

            transitioning = true;

            final View hiddenView = viewHidden;
            final View shownView = viewShown;
            final CellController shownController = controller;

            Animation animation = AnimationHelper.createToBottomAnimation(new AnimationHelper.AnimationCallback() {
                @Override
                public void onFinished() {
                    // The old view is removed in a posted runnable, outside the animation
                    // callback.
                    hiddenView.post(new Runnable() {
                        @Override
                        public void run() {
                            inputContainer.removeView(hiddenView);
                            hiddenView.setVisibility(View.GONE);
                        }
                    });

                    shownView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            shownView.setVisibility(View.VISIBLE);
                            inputContainer.addView(shownView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                            shownController.prepare();

                            Animation animation = AnimationHelper.createFromBottomAnimation(new AnimationHelper.AnimationCallback() {
                                @Override
                                public void onFinished() {
                                    transitioning = false;
                                    shownController.activate(show, arg);
                                    scrollTracker.restore();
                                }
                            });
                            animation.setDuration(animationDuration);
                            shownView.startAnimation(animation);
                        }
                    }, 1L);
                }
            });
            animation.setDuration(animationDuration);
            viewHidden.startAnimation(animation);
        } else {
            // At most one of the two blocks below runs: the swap case above covers an old view
            // together with a new hidden one, so here either only the old view slides out or only
            // the new one slides in.
            if (viewHidden != null) {
                transitioning = true;

                final View hiddenView = viewHidden;

                Animation animation = AnimationHelper.createToBottomAnimation(new AnimationHelper.AnimationCallback() {
                    @Override
                    public void onFinished() {
                        hiddenView.post(new Runnable() {
                            @Override
                            public void run() {
                                hiddenView.setVisibility(View.GONE);
                                inputContainer.removeView(hiddenView);
                                // transitioning is cleared only after the old view has been
                                // removed.
                                transitioning = false;
                            }
                        });
                    }
                });
                animation.setDuration(animationDuration);
                viewHidden.startAnimation(animation);
            }

            if (viewShown != null && viewShown.getVisibility() != View.VISIBLE) {
                // The new view is added and prepared before its animation starts, while activation
                // and the scroll restore wait for it to end.
                scrollTracker.save();

                transitioning = true;
                viewShown.setVisibility(View.VISIBLE);
                inputContainer.addView(viewShown, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                controller.prepare();

                final CellController shownController = controller;
                Animation animation = AnimationHelper.createFromBottomAnimation(new AnimationHelper.AnimationCallback() {
                    @Override
                    public void onFinished() {
                        transitioning = false;
                        shownController.activate(show, arg);
                        scrollTracker.restore();
                    }
                });
                animation.setDuration(animationDuration);
                viewShown.startAnimation(animation);
            }
        }

        // Set right away, before any animation finishes, so getCurrentController already returns
        // the new panel during the transition.
        currentMode = mode;
    }

    @Override
    public boolean onKey(int keyCode, final KeyEvent event) {
        // Only the back key is handled. With a panel shown, the controller may consume it;
        // otherwise handleBackPress runs but false is returned regardless of its result. With no
        // panel, handleBackPress decides the result.
        if (keyCode != KeyEvent.KEYCODE_BACK)
            return false;

        if (currentMode != ChatEnums.ContentKind.NONE) {
            CellController controller = getCurrentController();
            if (controller != null && controller.onBackPressed())
                return true;
            handleBackPress();
            return false;
        }
        return handleBackPress();
    }

    /**
     * The input panel opened or closed: the list keeps its place across the resize.
     */
    private void setPanelExpanded(boolean expanded) {
        if (expanded)
            scrollTracker.save();
        else
            scrollTracker.restore();
    }

    /**
     * Retry from the input: a failed request for the game room is made again.
     */
    private void handleRetry() {
        if (getRequestState().isFailed())
            requestChat();
    }

    /**
     * The first queued step is sent at once when the room is ready; otherwise the queue waits for
     * the messages to load.
     */
    @Override
    protected void getNestedManager() {
        if (getGameRoom().isReady())
            processPendingMessages();
    }

    /**
     * Takes every pending item and sends each ChatStepRequest in order; items of other types are
     * skipped. The verification hint is then offered once anything was pending.
     */
    private void processPendingMessages() {
        List<Object> list = takePendingItems();
        if (list == null || list.isEmpty())
            return;

        for (Object arg : list) {
            if (arg instanceof ChatStepRequest)
                sendStep((ChatStepRequest) arg);
        }
        showVerificationHint();
    }

    /**
     * A step is dropped without notice when the room is not loaded or the send restriction check
     * fails.
     */
    private void sendStep(ChatStepRequest request) {
        if (!getGameRoom().isReady())
            return;

        ChatViewHost host = (ChatViewHost) getGameRoom().getService();
        if (!checkSendMessageRestriction()) {
            return;
        }
        host.sendStep(request);
    }

    @Override
    public void onPause() {
        super.onPause();

        // Undoes the listeners set in onProfileReady and closes the context menu, so nothing calls
        // into the paused fragment.
        gameSelector.setListener((MessageListener) null);

        if (contextMenu != null) {
            contextMenu.dismiss();
            contextMenu = null;
        }

        keyboardDetector.stopTracking();

        CellController controller = getCurrentController();
        if (controller != null)
            controller.deactivate();

        if (getGameRoom().isReady()) {
            getGameRoom().getService().clearAll();
            ChatVisibility.markClosed(getProfileSession(), getGameRoom().getService().getChatInfo());
            // Unsynced messages are copied into a new list before being handed to the background
            // task, so later adapter changes do not reach the task.
            List messages = new ArrayList<>(adapter.getUnsyncedMessages());

            if (messages.size() > 0)
                BackgroundExecutors.pool.execute(new ChatSyncTask(getProfileSession(), messages));
        }

        footer.setDismissListener((FeedbackAlert.DismissListener) null);
    }

    public void onConnectionChanged() {
        // A connection change re-runs the panel decision in getMediaPicker.
        getMediaPicker();
    }

    @Override
    protected void initViews(View view) {
        super.initViews(view);
        keyboardDetector = (ControlKeyboardDetector) view.findViewById(R.id.keyboardDetector);
        chatList = (AdvancedRecyclerView) view.findViewById(R.id.lvChat);
        // Messages are laid out in a vertical linear list.
        LinearLayoutManager layoutManager = new LinearLayoutManager(view.getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        chatList.setLayoutManager(layoutManager);
        historyLoader = new NewMessagesAlert(getActivity(), getProfileSession(), view);
        footer = new FeedbackAlert(getActivity(), view);
        // inputContainer is the parent switchMode adds panel views to and removes them from.
        inputContainer = (LinearLayout) view.findViewById(R.id.viewInput);
    }

    private void setupList() {
        // Cleared so a flag left over from an earlier view cannot block switchMode on the new one.
        transitioning = false;
        keyboardDetector.addListener(this);
        // The view factory gets this fragment as two of its listeners, so cell events come back
        // through onEvent.
        adapter.setViewFactory(new MessageViewFactory(getConversation(), getHudView(), this, this));
        chatList.setAdapter(adapter);
        chatList.addOnScrollListener(scrollListener);
        registerForContextMenu(chatList);
    }

    @Override
    public void showContextMenu(View view) {
        super.showContextMenu(view);
        // Only one menu or dialog at a time; the field is reset in onDismissed and when showing
        // fails.
        if (dialog != null || contextMenu != null)
            return;

        final Activity activity = ProgramAccess.getAppState().getCurrentActivity();
        if (activity == null)
            return;

        // The callback's tag numbers match the ids used in addItem below: 0 report, 1 view
        // profile, 2 ignore, 3 end game, 6 delete history, 7 chat info.
        contextMenu = new ContextMenu2(new ContextMenu2.Callback() {
            @Override
            public void onItemClick(int tagNum) {
                // Reporting stops when restricted or when the profile-completion dialog is shown.
                // It continues only for a non-null profile of account type 1 that passes
                // checkReportRestriction; an unverified profile first gets a warning whose Next
                // button reports and whose other button opens account management.
                if (tagNum == 0) {
                    if (ProgramAccess.getAppState().checkRestricted(true))
                        return;

                    if (ProfileCompletionDialogs.showIfIncomplete(activity, getProfileSession(), 4)) {
                        return;
                    }

                    ProfileInfo profile = getProfileState();
                    if (profile != null && profile.getAccountType() == 1 && checkReportRestriction()) {
                        String warning = null;
                        if (FeatureFlags.isGlobal()) {
                            if (!ProfileHelper.isVerified((VerifiableProfile) profile))
                                warning = ProgramAccess.getStringById(R.string.not_verified_report);
                        } else {
                            if (!ProfileHelper.isTsVerified((VerifiableProfile) profile))
                                warning = ProgramAccess.getStringById(R.string.not_verified_ts_report);
                        }

                        if (!TextUtils.isEmpty(warning)) {
                            final ActivityConversation conversation = getConversation();
                            if (conversation != null) {
                                DialogHelper.show(conversation, null, warning,
                                        ProgramAccess.getStringById(R.string.next),
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                showReportDialog();
                                            }
                                        }, null, null,
                                        ProgramAccess.getStringById(R.string.account_management), new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                startActivity(ActivitySettings.getAccountManagementIntent((Context) conversation));
                                            }
                                        });
                            }
                        } else {
                            FragmentChatGame.this.showReportDialog();
                        }
                    }
                } else if (tagNum == 1) {
                    openProfileDetails(getPartner());
                } else if (tagNum == 2) {
                    pause();
                } else if (tagNum == 3) {
                    // Ending the game asks for confirmation; the handler re-checks everything
                    // because the room and game can change while the dialog is open, and does
                    // nothing when the game is missing, not running, has flags equal to 32, or
                    // sending is restricted.
                    if (ProgramAccess.getAppState().checkRestricted(true) || !getGameRoom().isReady())
                        return;

                    final ActivityConversation conversation = getConversation();
                    if (conversation != null) {
                        DialogHelper.show(conversation, null, ProgramAccess.getStringById(R.string.end_game_question),
                                ProgramAccess.getStringById(R.string.yes),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        if (!getGameRoom().isReady())
                                            return;

                                        ChatViewHost host = (ChatViewHost) getGameRoom().getService();
                                        ChatHost game = host.isGroup();
                                        if (game == null || !game.isRunning() || game.getFlags() == 32 || !checkSendMessageRestriction())
                                            return;

                                        host.finishGame(ChatEnums.GameFinishReason.FORCE_END);
                                    }
                                },
                                null, null,
                                ProgramAccess.getStringById(R.string.no),
                                null);
                    }
                } else if (tagNum == 5) {
                    openChatSettings();
                } else if (tagNum == 6) {
                    // After deleting, the adapter is emptied, the start prompt returns, and the
                    // progress indicator stays up for 2 seconds.
                    if (ProgramAccess.getAppState().checkRestricted(true))
                        return;

                    DialogHelper.show(activity, null,
                            ProgramAccess.getStringById(R.string.delete_chat_history_confirmation),
                            ProgramAccess.getStringById(R.string.yes),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    if (getGameRoom().isReady()) {
                                        getGameRoom().getService().clearHistory();
                                        adapter.clear();
                                        adapter.notifyDataSetChanged();
                                        setInfoText(ProgramAccess.getStringById(R.string.to_start_a_phrasebook_game), View.VISIBLE);
                                        setProgressVisible(true);
                                        chatList.postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                setProgressVisible(false);
                                            }
                                        }, 2000L);
                                    }
                                }
                            },
                            null, null,
                            ProgramAccess.getStringById(R.string.no),
                            null);
                } else if (tagNum == 7) {
                    showChatInfo(activity);
                }
            }

            @Override
            public void onDismissed() {
                contextMenu = null;
            }
        }).setLayoutId(R.layout.layout_context_menupurple).setItemLayoutId(R.layout.layout_context_menu_itempurple);

        // Items depend on the partner and room: report unless the partner has flag 64, ignore
        // unless blocked, end game while the game runs, delete history when it does not run and
        // the unread total differs from the history start index, and chat info when the debug
        // setting allows it.
        HasProfileType profile = getPartner();

        contextMenu.addItem(1, null, ProgramAccess.getStringById(R.string.view_profile));

        if (!ProfileHelper.hasFlag((ProfileDetails) profile, 64))
            contextMenu.addItem(0, null, ProgramAccess.getStringById(R.string.report_user));

        boolean blocked = isBlocked(getProfileSession());
        if (!blocked)
            contextMenu.addItem(2, null, ProgramAccess.getStringById(R.string.ignore_user));

        if (!blocked && getGameRoom().isReady() && ((ChatViewHost) getGameRoom().getService()).isGroup() != null) {
            if (((ChatViewHost) getGameRoom().getService()).isGroup().isRunning())
                contextMenu.addItem(3, null, ProgramAccess.getStringById(R.string.end_game));

            if (!((ChatViewHost) getGameRoom().getService()).isGroup().isRunning()
                    && getGameRoom().getService().getUnreadTotal() != getGameRoom().getService().getHistoryStartIndex())
                contextMenu.addItem(6, null, ProgramAccess.getStringById(R.string.delete_chat_history));
        }

        if (!blocked && getGameRoom().isReady() && AppConfig.getInstance().getDebugSettings().isChatInfoEnabled()) {
            contextMenu.addItem(7, null, "Show Chat Info");
        }

        try {
            // If showing fails, the field is cleared so the next request can build a new menu.
            contextMenu.show(activity, view, 0, activity.getResources().getDimensionPixelSize(R.dimen.indent_10));
        } catch (Exception ex) {
            contextMenu = null;
            AppLogger.logError(ex);
        }
    }

    @Override
    public void onEvent(Object sender, int id, Object args) {
        // Adapter events go to onAdapterEvent; from a cell, id 100 carries a Boolean for panel
        // expansion and id 102 asks for a retry. Other ids and senders are ignored.
        if (sender instanceof ChatAdapter2)
            onAdapterEvent(id, args);
        else if (sender instanceof ChatCellBase)
            if (id == 100)
                setPanelExpanded(((Boolean) args).booleanValue());
            else if (id == 102)
                handleRetry();
    }

    private void onAdapterEvent(int id, Object args) {
        if (id == 100) {
            final Integer position = (Integer) args;
            // The position decides atBottom: with 30 items and one footer, position 29 counts as
            // bottom and the list goes to 29; position 10 keeps the list at 10.
            atBottom = position >= adapter.getTotalCount() - adapter.getFooterCount();
            chatList.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (atBottom)
                        chatList.setSelection(adapter.getTotalCount() - adapter.getFooterCount());
                    else
                        chatList.setSelection(position);
                }
            }, 1L);
        }
    }

    /**
     * Places the unread divider for a newly loaded batch and may show an alert, in one of three
     * cases: the unread start lies above the visible area, the new message is below the last
     * visible one, or a backward page was loaded while more history remains.
     */
    private void updateUnreadMarker(MessageBatch batch, boolean withNotification) {
        if (!batch.hasMessages() || !getGameRoom().isReady())
            return;

        ChatViewHost host = (ChatViewHost) getGameRoom().getService();

        int unreadIndex = host.getChatInfo().getLastReadId();
        // If no message in the batch comes after the last-read id, nothing is marked.
        ChatMessage received = batch.findFirstAfter(unreadIndex);
        if (received == null)
            return;

        // Captured before the marker is inserted, so the jump to the end below only happens when
        // the user was already there.
        boolean nearLastItem = chatList.getLastVisiblePosition() == adapter.getTotalCount() - 2;

        ChatMessage firstVisible = findMessageForward(chatList.getFirstVisiblePosition());
        if (firstVisible != null) {
            int lastReadPersistent = getGameRoom().getService().getStartIndex();
            // unread messages start above the visible area
            if (firstVisible.getIndex() > lastReadPersistent) {
                // The marker is handed to the host through onSearchResult.
                NewMessagesDivider unreadMarker = adapter.createUnreadMarker(unreadIndex);
                host.onSearchResult(unreadMarker);

                if (unreadMarker != null && withNotification) {
                    ChatMessage firstItem = adapter.getMessage(0);
                    // The count is the unread total minus the stored start; for example 40 and 32
                    // give 8.
                    int unreadCount = host.getUnreadTotal() - lastReadPersistent;
                    if (firstItem != null) {
                        // If the first loaded message is newer than the stored start, the unread
                        // messages are not loaded yet, so the history alert's action loads the
                        // range from the stored start up to that message; otherwise the unread
                        // alert scrolls to the marker's first message.
                        Timestamped ts = firstItem.getIndex() > lastReadPersistent
                                ? createHistoryAlert(host, lastReadPersistent, firstItem.getIndex(), unreadCount, null)
                                : createUnreadAlert(unreadMarker.getFirstUnreadMessage(), unreadCount);
                        historyLoader.show(ts);
                    }
                }
                return;
            }
        }

        // Looks from the row just after the last visible position upward, skipping server items.
        ChatMessage lastVisible = findMessageBackward(chatList.getLastVisiblePosition() + 1);
        if (lastVisible != null && lastVisible.getTimestamp() < received.getTimestamp()) {
            NewMessagesDivider unreadMarker = adapter.createUnreadMarker(unreadIndex);
            host.onSearchResult(unreadMarker);
            if (nearLastItem)
                chatList.setSelection(adapter.getTotalCount() - 2);

            int lastReadPersistent = host.getStartIndex();

            // The alert is shown only when the stored start is greater than the chat's version
            // value.
            if (unreadMarker != null && withNotification && lastReadPersistent > host.getChatInfo().getVersion()) {
                historyLoader.show(createUnreadAlert(unreadMarker.getFirstUnreadMessage(), host.getUnreadTotal() - lastReadPersistent));
            }
            return;
        }

        // Fallback for backward pages while more history remains: the marker is placed without an
        // alert.
        if (firstVisible != null && batch.getDirection() == Direction.BACKWARD && host.hasMore())
            host.onSearchResult(adapter.createUnreadMarker(unreadIndex));
    }

    // Skips server items while moving up from the given position.
    private ChatMessage findMessageBackward(int index) {
        for (; ; ) {
            // The loop ends at the first item that is null or not of type -30, so it stops once
            // getItemAt returns null.
            ChatMessage msg = adapter.getItemAt(index);
            if (msg == null || msg.getType() != -30)
                return msg;
            index--;
        }
    }

    // Skips server items while moving down from the given position.
    private ChatMessage findMessageForward(int index) {
        for (; ; ) {
            ChatMessage msg = adapter.getItemAt(index);
            if (msg == null || msg.getType() != -30)
                return msg;
            index++;
        }
    }

    /**
     * Drives the footer alert from the notification entries stored for this room: none hides it,
     * an entry older than the loaded messages offers to load history, and otherwise an alert
     * points at the notified message unless it is already visible.
     */
    private void updateNotifications() {
        ProfileSession session = getProfileSession();

        if (session == null || !getGameRoom().isReady())
            return;

        SortedSet<ChatEntryImpl> messageHistory =
                session.getWebFacade().getWeb().getSortedEntries(getGameRoom().getLabel());

        if (messageHistory == null || messageHistory.isEmpty()) {
            footer.hide();
            return;
        }

        int historySize = messageHistory.size();
        ChatEntryImpl lastHistoryItem = messageHistory.last();
        int historyFirstTS = lastHistoryItem.getIndex();
        ChatMessage firstRuntimeItem = adapter.getMessage(adapter.getHeaderCount());
        int firstRuntimeItemTS;
        // When no message is returned, 1 is used, so a notification index of 0 or less still takes
        // the history branch.
        if (firstRuntimeItem != null)
            firstRuntimeItemTS = firstRuntimeItem.getIndex();
        else
            firstRuntimeItemTS = 1;
        if (historyFirstTS < firstRuntimeItemTS) {
            // the notified message is older than the loaded ones
            footer.show(
                    createHistoryAlert(getGameRoom().getService(),
                    MessageLoader.adjustOffset(historyFirstTS),
                    firstRuntimeItemTS,
                    historySize,
                    lastHistoryItem));
            return;
        }

        ChatMessage firstVisibleRuntime = adapter.getMessage(chatList.getFirstVisiblePosition() - adapter.getHeaderCount());
        ChatMessage lastVisibleRuntime = adapter.getMessage(chatList.getLastVisiblePosition() - (adapter.getHeaderCount() + adapter.getFooterCount()));
        // The notified message is looked up by its index; the alert is built with it even if
        // getMessage returns null.
        ChatMessage notifiedItem = adapter.getMessage(adapter.positionOfIndex(historyFirstTS));
        // a visible text notification needs no alert
        if (firstVisibleRuntime != null && lastVisibleRuntime != null
                && historyFirstTS >= firstVisibleRuntime.getIndex() && historyFirstTS <= lastVisibleRuntime.getIndex()
                && ((NotificationEntry) messageHistory.last().getMeta().getNotifications().get(0)).getType() == 1)
            return;

        footer.show(
                createNotificationAlert(notifiedItem,
                        historySize,
                        lastHistoryItem));
    }

    /**
     * Opening history is refused when the game has a history limit and the notification's index is
     * not above it: with limit 100, index 90 is refused and 101 is allowed. Without an item or a
     * loaded room it is allowed.
     */
    private boolean canShowHistory(ChatEntryImpl notificationItem) {
        boolean allowed;
        if (notificationItem != null && getGameRoom().isReady()) {
            ChatViewHost host = (ChatViewHost) getGameRoom().getService();
            allowed = !host.isGroup().hasHistoryLimit() || notificationItem.getIndex() > host.isGroup().getHistoryLimit();
        } else
            allowed = true;
        if (!allowed) {
            FragmentActivity activity = getActivity();
            // Only one refusal dialog is shown at a time; dismissing it clears the field so a
            // later refusal can show again.
            if (dialog == null && activity != null) {
                dialog = DialogHelper.show(activity, null,
                        ProgramAccess.getStringById(R.string.were_cannot_show_history_at_game),
                        ProgramAccess.getStringById(R.string.ok),
                        null, null, null, null, null);
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        FragmentChatGame.this.dialog = null;
                    }
                });
                dialog.setCancelable(true);
            }
        }
        return allowed;
    }

    /**
     * The alert is built on the room's latest message; its action shows the loading cell,
     * suppresses the list and loads the range backward with a Position, so the list scrolls to the
     * start of that range.
     */
    private Timestamped createHistoryAlert(ChatBaseHost chatBase, final int from, final int to, int count, final ChatEntryImpl notificationItem) {
        return new MessageItemBase(chatBase.getLatestMessage(), count) {
            @Override
            public void onAction() {
                if (!canShowHistory(notificationItem))
                    return;

                scrollController.show();
                chatList.suppress();
                requestRange(Direction.BACKWARD, from, to);
            }
        };
    }

    private Timestamped createUnreadAlert(final ChatMessage message, int count) {
        return new MessageItemBase(message, count) {
            @Override
            public void onAction() {
                // Scrolls to the row above the alert's message, for example 12 to 11; a message at
                // 0 or not found does not move the list.
                int index = adapter.indexOf(getOwner());
                if (index > 0) {
                    index--;
                    chatList.setSelection(index);
                }
            }
        };
    }

    private Timestamped createNotificationAlert(final ChatMessage message, int count, final ChatEntryImpl notificationItem) {
        return new MessageItemBase(message, count) {
            @Override
            public void onAction() {
                if (!canShowHistory(notificationItem))
                    return;

                // Smooth-scrolls to the row above the notified message, or to 0 when it is first;
                // a negative position means it is not loaded and nothing happens.
                int index = adapter.positionOf(getOwner());
                if (index >= 0)
                    chatList.smoothScrollToPosition(index > 0 ? index - 1 : index);
            }
        };
    }

    private void clearUnreadMarker() {
        if (!getGameRoom().isReady())
            return;

        // Passing null to the host removes the divider.
        getGameRoom().getService().onSearchResult((NewMessagesDivider) null);

        if (historyLoader.isVisible())
            historyLoader.hide();
    }

    /**
     * Empty batches leave the list alone. An explicit position is selected directly; a forward
     * batch jumps to the end only when the last visible row had reached the old item count; a
     * backward batch selects the last new message's position, for example 20 messages give
     * position 19.
     */
    private void scrollAfterLoad(MessageBatch batch, int itemCount, boolean scrollToItemPositon) {
        List<ChatMessage> chatItems = batch.getMessages();

        if (chatItems == null || chatItems.size() == 0)
            return;

        if (scrollToItemPositon) {
            chatList.setSelection(itemCount);
            resolveHost();
            return;
        }

        if (batch.getDirection() == Direction.FORWARD) {
            int lastVisibleItem = chatList.getLastVisiblePosition() + adapter.getFooterCount();

            if (lastVisibleItem >= itemCount) {
                chatList.setSelection(adapter.getTotalCount() - 2);
                atBottom = true;
            } else {
                // When the user was reading above the new messages the list stays put and only
                // atBottom is recomputed.
                fadeOutOverlay();
                resolveHost();
            }
        } else {
            chatList.setSelection(chatItems.size() - 1);
            scrollController.hide();
        }
    }

    @Override
    public ControlKeyboardDetector.KeyboardState getKeyboardMode() {
        return keyboardDetector.getCurrentKeyboardState();
    }

    @Override
    public void onShow() {
        // The position is saved before the keyboard opens and restored in onKeyboardShown after
        // the resize.
        scrollTracker.save();
        keyboardDetector.showKeyboard();
    }

    @Override
    public void onHide() {
        keyboardDetector.hideKeyboard();
    }

    @Override
    public int getKeyboardHeight() {
        return keyboardDetector.getKeyboardHeight();
    }

    @Override
    public void onKeyboardStateChanged(ControlKeyboardDetector.KeyboardListener listener) {
        // Other listeners register with the same detector, so they receive the same keyboard
        // changes as this fragment.
        keyboardDetector.addListener(listener);
    }

    @Override
    public void onKeyboardShown() {
        // Keyboard changes are forwarded to the current panel, which may be null when none is
        // shown.
        CellController currentController = getCurrentController();
        if (currentController != null)
            currentController.onKeyboardShown();

        scrollTracker.restore();
    }

    @Override
    public void onKeyboardHidden() {
        CellController currentController = getCurrentController();
        if (currentController != null)
            currentController.onKeyboardHidden();
    }

    @Override
    public void onHeightChanged(int keyboardHeight) {
        CellController currentController = getCurrentController();
        if (currentController != null)
            currentController.onKeyboardHeightChanged(keyboardHeight);
    }

    @Override
    public void onUserVisibleChanged(boolean userInitiated) {
        super.onUserVisibleChanged(userInitiated);
    }

    /**
     * Applies a loaded batch: the sync is paused, the batch added and scrolled, and 10 ms later
     * the unread marker, footer alerts, info text and panel are updated and the sync resumed.
     */
    private void onMessagesLoaded(final MessageBatch batch, final Bundle args) {
        if (batch == null || !getGameRoom().isReady())
            return;

        // A batch carrying chat data updates the room's callback before messages are added.
        if (batch.getChat() != null)
            getGameRoom().getService().setCallback(batch.getChat());

        // Paused so sync updates cannot interleave with adding the batch; it is resumed in the
        // posted runnable below.
        getGameRoom().getService().getMessageSync().pause();
        // The count before adding drives the scroll decisions, since the new rows change every
        // position.
        final int oldCount = adapter.getTotalCount();
        adapter.addBatch(batch, getGameRoom().getService());
        if (batch.getDirection() == Direction.BACKWARD) {
            // Lifts the suppression set before a backward request in the scroll listener or a
            // history alert.
            chatList.unsuppress();
        }

        // atBottom can only be switched on here: an empty list before the batch, or the last
        // visible position at 0.
        if (!atBottom)
            atBottom = oldCount == 0 || chatList.getLastVisiblePosition() == 0;

        // A Position key exists only for requestRange loads; the list then scrolls to that index's
        // row.
        int listItem = args.getInt("Position", -1);
        if (listItem >= 0) {
            scrollAfterLoad(batch, adapter.positionOfIndex(listItem), true);
        } else {
            scrollAfterLoad(batch, oldCount, false);
        }

        chatList.postDelayed(new Runnable() {
            @Override
            public void run() {
                setProgressVisible(false);
                // WithNotification defaults to 1, so only requestRange's -1 loads skip the alert.
                updateUnreadMarker(batch, args.getInt("WithNotification", 1) > 0);
                updateNotifications();

                if (atBottom)
                    chatList.setSelection(adapter.getTotalCount() - 2);

                getGameRoom().getService().getMessageSync().resume();

                // When totalCount − 2 is 0 or less, the start prompt is shown and the verification
                // hint is offered.
                if (adapter.getTotalCount() - 2 > 0) {
                    setInfoText("", View.GONE);
                } else {
                    setInfoText(ProgramAccess.getStringById(R.string.to_start_a_phrasebook_game), View.VISIBLE);
                    showVerificationHint();
                }
                historyLoaded = true;
                // Re-applies currentMode with show true; this is where a phrase book recorded
                // before history loaded is finally slid in.
                switchMode(currentMode, true);
            }
        }, 10L);
    }

    private void showVerificationHint() {
        // The hint waits while the room request is running or has failed, but the flag is cleared
        // either way, so each pending hint is tried at most once. Which dialog opens depends on
        // the partner's schedule and whether the partner's user id is a known code.
        if (showHintPending && !hasPendingAction()) {
            if (ProfileHelper.hasSchedule((HasCounters) getGameRoom().getService().getProfile())) {
                CommunityGuidelinesDialog.shouldBlock(getProfileSession(), -3, getChatId(), ProgramAccess.getAppState().getCurrentActivity(), null);
            } else if (!CodeSets.isKnownCode(getGameRoom().getService().getProfile().getUserId())) {
                CommunityGuidelinesDialog.shouldBlock(getProfileSession(), -1, getChatId(), ProgramAccess.getAppState().getCurrentActivity(), null);
            }
        }
        showHintPending = false;
    }

    private boolean hasPendingAction() {
        // True while the room request runs or after it failed.
        return getRequestState().isRequesting() || getRequestState().isFailed();
    }

    @Override
    public void onTap() {
        CellController currentController = getCurrentController();
        if (currentController != null) {
            // A tap on the list is forwarded to the current panel, if any.
            currentController.onTap();
        }
    }

    @Override
    public void onDismiss() {
        // Dismissing the footer queues a chat item for the room's label on the background pool;
        // failures there are only logged.
        if (!getGameRoom().isReady())
            return;

        BackgroundExecutors.pool.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    FragmentChatGame.this.getProfileSession().getWebFacade().getWeb()
                            .enqueue(ChatItem.createChat(FragmentChatGame.this.getGameRoom().getLabel()));
                } catch (Exception e) {
                    AppLogger.logError(e);
                }
            }
        });
    }

    @Override
    public void onGameUpdated() {
        // A game update clears the phrase book's state and refreshes the suggestion controller.
        resetPhraseBook();
        chatSelector.update();
    }

    @Override
    public void onMessageReceived(int id, com.zenvitor.chat.message.ChatMessage message) {
        // An incoming message updates the room's preview, is appended, hides the start prompt and
        // sets atBottom so the next scroll restore goes to the end; nothing happens before the
        // room is loaded.
        if (getGameRoom().isReady()) {
            getGameRoom().getService().setLastMessage(message.getPreview());
            adapter.addMessage(message, getGameRoom().getService());
            setInfoText("", View.GONE);
            atBottom = true;
        }
    }

    private GameRoomSession getGameRoom() {
        // The cast holds because createChatState returns a GameRoomSession.
        return (GameRoomSession) super.getChatState();
    }

    @Override
    public ChatContext createChatState() {
        return new GameRoomSession();
    }

    @Override
    public String getChatTitle() {
        // The game's title is used once the room and game are loaded; otherwise the base title.
        if (getGameRoom().isReady()) {
            ChatViewHost host = ((ChatViewHost) getGameRoom().getService());
            if (host != null && host.isGroup() != null)
                return host.isGroup().getTitle();
        }
        return super.getChatTitle();
    }

    @Override
    public int getListSize() {
        return 0;
    }

    @Override
    public void onItemChanged(Object host) {
    }

    @Override
    public Integer getCount() {
        return null;
    }
}
