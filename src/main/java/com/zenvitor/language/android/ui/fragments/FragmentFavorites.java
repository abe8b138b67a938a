/*
 * Shows a favorites list of chats and contacts in a ListView, with search filtering, a long-click
 * context menu and a connection-state bar. After the view is created, bindViews looks up the
 * widgets and builds the search box, then setupListeners wires the header, back button, connection
 * and search callbacks and finally builds the adapter, so rendering depends on that order.
 * populateList turns the chats field, filtered by searchQuery when one is set, into keyed adapter
 * items, and every search change re-runs it. Row taps go through actionListener, which can open a
 * conversation, report a profile to eventListener, or start the hide and remove flows. Those flows
 * check the program controller's blocked state and require a muted chat. onPause tears down
 * search, menu and tooltip state and sets needsRefresh, which onProfileReady consumes.
 */
package com.zenvitor.language.android.ui.fragments;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvitor.android.common.help_classes.EventListener;
import com.zenvitor.android.common.text.CopyableItem;
import com.zenvitor.android.common.text.Positioned;
import com.zenvitor.android.common.text.StyledText;
import com.zenvitor.android.common.ui.controls.ControlSpriteAnimator;
import com.zenvitor.android.common.ui.controls.HudRootView;
import com.zenvitor.android.common.ui.dialogs.DialogHelper;
import com.zenvitor.android.common.ui.events.ItemListener;
import com.zenvitor.android.common.ui.events.TextSink;
import com.zenvitor.android.common.ui.menu.ContextMenu2;
import com.zenvitor.language.android.R;
import com.zenvitor.language.android.adapters.AdapterAdvanced;
import com.zenvitor.language.android.analytics2.Analytics;
import com.zenvitor.language.android.chatitem.AvatarItem;
import com.zenvitor.language.android.chatitem.CopyableHolder;
import com.zenvitor.language.android.chatitem.KeyCountHolder;
import com.zenvitor.language.android.chatitem.MessageRefHolder;
import com.zenvitor.language.android.chatitem.MessageStateHolder;
import com.zenvitor.language.android.controllers.BorderItemView;
import com.zenvitor.language.android.controllers.FreeChatItem;
import com.zenvitor.language.android.controllers.HeaderItem;
import com.zenvitor.language.android.controllers.InfoListItem;
import com.zenvitor.language.android.controllers.ItemMarker;
import com.zenvitor.language.android.controllers.ProgressItemView;
import com.zenvitor.language.android.controllers.SearchBoxController;
import com.zenvitor.language.android.controllers.TrashTooltipController;
import com.zenvitor.language.android.entities.ChatEnums;
import com.zenvitor.language.android.entities.profile.HasProfileType;
import com.zenvitor.language.android.entities.profile.ProfileDetails;
import com.zenvitor.language.android.entities.profile.ProfileHelper;
import com.zenvitor.language.android.entities.profile.ProfileSession;
import com.zenvitor.language.android.help_classes.AppLogger;
import com.zenvitor.language.android.help_classes.MessageActionListener;
import com.zenvitor.language.android.help_classes.ProgramAccess;
import com.zenvitor.language.android.help_classes.SpriteAnimatorPreset;
import com.zenvitor.language.android.intents.ConversationIntent;
import com.zenvitor.language.android.servers.BackgroundExecutors;
import com.zenvitor.language.android.servers.chat.ChatConversation;
import com.zenvitor.language.android.servers.chat.conversations.BlockableUserLookup;
import com.zenvitor.language.android.ui.activities.ActivityNavigationChat;
import com.zenvitor.language.android.ui.custom.connection.ControlConnectionState;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@Deprecated
public class FragmentFavorites extends HPFragment implements View.OnClickListener, EventListener, ItemListener, TextSink, ControlConnectionState.ConnectionListener {
    /**
     * Set in onViewCreated to the favorites tab ordinal returned by getListSize.
     */
    protected int tabIndex;
    /**
     * Compared with 1 by isSpecialMode; in that mode openConversation requests chat type 4.
     */
    private int mode;
    /**
     * Set through onItemSelected and may stay null, in which case the back-button event 0 and the
     * profile event 1 are dropped.
     */
    protected EventListener eventListener;

    protected ListView listView;
    /**
     * True once a non-empty list has reached onListPopulated; onProfileReady clears it so the next
     * populated list counts again.
     */
    private boolean loaded;
    protected AdapterAdvanced adapter;
    /**
     * Source list for populateList; each search change re-filters this list, and while it is null
     * populateList leaves the adapter untouched.
     */
    private List<BlockableUserLookup> chats;

    private ViewStub progressView;
    /**
     * Inflated from progressView on the first showProgress call and reused afterwards.
     */
    private View progressOverlay;
    private ControlSpriteAnimator progressAnimator;
    private TextView headerText;
    private View headerPanel;
    private View backButton;
    protected HudRootView hud;
    protected View headerRoot;
    protected TrashTooltipController trashTooltip;
    protected SearchBoxController searchBox;
    protected ControlConnectionState connectionState;
    protected String searchQuery;
    /**
     * Template keys: createAdapter registers several of them with a row view, and populateList
     * copies them into concrete items, so each item is drawn by the view registered for its key.
     */
    private final KeyCountHolder headerKey = new KeyCountHolder(0);
    protected final CopyableItem copyableKey = new CopyableItem(1);
    protected final MessageRefHolder chatRef = new MessageRefHolder(2);
    private final MessageStateHolder favoritesState = new MessageStateHolder(3, ChatEnums.HomeTab.Favorites);
    private final MessageStateHolder forwardState = new MessageStateHolder(4, ChatEnums.HomeTab.Forward);
    private final CopyableHolder progressKey = new CopyableHolder(5);
    protected final StyledText emptyText = new StyledText(6);
    protected final MessageRefHolder channelRef = new MessageRefHolder(8);
    /**
     * Non-null while a context menu is open; showContextMenu refuses to open a second one until
     * onDismissed, a failed show or onPause clears it.
     */
    private ContextMenu2 contextMenu;
    /**
     * Set after opening a conversation and in onPause; onProfileReady consumes it once by calling
     * isAllowed, which closes an open search.
     */
    private boolean needsRefresh = false;

    private View searchButton;

    private final ItemMarker itemMarker = new ItemMarker() {};

    /**
     * Created on first use with the current profile session, so onKey, onPause and onProfileReady
     * can call it without a null check.
     */
    public TrashTooltipController getTrashTooltip() {
        if (trashTooltip == null)
            trashTooltip = new TrashTooltipController(getProfileSession());
        return trashTooltip;
    }

    /**
     * Shared by both chat row views built in createAdapter: a click opens the conversation, delete
     * reports the profile, and a long click opens the context menu.
     */
    private final MessageActionListener actionListener = new MessageActionListener() {
        @Override
        public void onMessageClick(ChatConversation chat) {
            openConversation(chat);
        }

        @Override
        public void onMessageDelete(ChatConversation chat) {
            selectProfile(chat);
        }

        @Override
        public void onMessageLongClick(ChatConversation chat, View v) {
            showItemMenu(chat, v);
        }
    };

    protected void showItemMenu(ChatConversation chat, View v) {
        showContextMenu(chat, v);
    }

    protected void selectProfile(ChatConversation chat) {
        ProfileDetails profile = chat.getDetails();
        // Nothing is sent when no listener is registered or the chat has no details.
        if (eventListener != null && profile != null)
            eventListener.onEvent(this, 1, profile);
    }

    protected void openConversation(ChatConversation chat) {
        ConversationIntent conversation = new ConversationIntent(getActivity());
        conversation.setUser(chat.getDetails());
        // In the mode checked by isSpecialMode the conversation opens as chat type 4; otherwise
        // the intent keeps its default type.
        if (isSpecialMode())
            conversation.setChatType(4);
        startActivity(conversation.getIntent());
        // Makes the next onProfileReady call run isAllowed once.
        needsRefresh = true;
    }

    protected boolean isSpecialMode() {
        return (mode == 1);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_friends, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        tabIndex = getListSize();
        // bindViews must run before setupListeners, which uses backButton, connectionState and
        // searchBox and attaches the adapter to listView.
        bindViews();
        setupListeners();
    }

    protected void bindViews() {
        View vw = getView();
        // Without a root view every widget field stays null, and setupListeners then skips its
        // header and listener wiring.
        if (vw == null)
            return;

        headerText = (TextView)vw.findViewById(R.id.txtHeader);
        backButton = getView().findViewById(R.id.btnBack);
        progressView = (ViewStub)getView().findViewById(R.id.viewStubProgressInProcess);
        headerPanel = vw.findViewById(R.id.pnlHeader);
        headerRoot = vw.findViewById(R.id.pnlHeaderRoot);
        hud = (HudRootView)vw.findViewById(R.id.viewHud);
        listView = (ListView) vw.findViewById(R.id.lvFreeChats);
        connectionState = (ControlConnectionState)vw.findViewById(R.id.pnlStates);
        searchButton = vw.findViewById(R.id.btnSearch);
        // Built here so setupListeners can attach its SearchListener right after; it receives the
        // header text, search button, back button and header panel as one array.
        searchBox = new SearchBoxController(
                getProfileSession(),
                ProgramAccess.getAppContext(),
                vw.findViewById(R.id.pnlSearchRoot),
                searchButton,
                new View[]{headerText, searchButton, backButton, headerPanel},
                null,
                2
        );
    }

    /**
     * Each addItemType pairs a key with the view that draws items copied from that key. The two
     * chat keys share actionListener, so chat and channel rows react to taps alike. listView must
     * already be bound, because the adapter is attached to it at the end.
     */
    protected void createAdapter() {
        FragmentActivity activity = getActivity();
        adapter = new AdapterAdvanced(activity);
        adapter.addItemType(copyableKey, new BorderItemView(activity));
        adapter.addItemType(progressKey, new ProgressItemView(activity));
        adapter.addItemType(emptyText, new InfoListItem(activity));
        adapter.addItemType(chatRef, new FreeChatItem(activity).setListener(actionListener));
        adapter.addItemType(channelRef, new FreeChatItem(activity).setListener(actionListener));
        adapter.addItemType(headerKey, new HeaderItem(activity));
        listView.setAdapter(adapter);
    }

    private void showContextMenu(final ChatConversation chat, View view) {
        // Only one menu at a time: a menu that is still open, or a missing anchor view, ends the
        // call.
        if (contextMenu != null || view == null)
            return;

        Activity activity = ProgramAccess.getProgramController().getCurrentActivity();
        if (activity == null)
            return;

        // Exits when the program controller reports blocked; the same check guards the remove,
        // hide and archive actions.
        if (ProgramAccess.getProgramController().isBlocked(true))
            return;

        final ProfileDetails profile = chat.getDetails();
        getProfileState();

        // Menu ids map to actions: 0 asks before hiding the chat, 1 removes it, and 2 archives the
        // profile. onDismissed clears contextMenu so a later long click can open a new menu.
        contextMenu = new ContextMenu2(new ContextMenu2.Callback() {
            @Override
            public void onItemClick(int id) {
                if (chat != null) {
                    switch (id) {
                        case 0:
                            confirmHideChat(chat);
                            break;
                        case 1:
                            removeChat(chat);
                            break;
                        case 2:
                            archiveProfile(profile);
                            break;
                    }
                }
            }

            @Override
            public void onDismissed() {
                contextMenu = null;
            }
        }).setLayoutId(R.layout.layout_context_menupurple).setItemLayoutId(R.layout.layout_context_menu_itempurple);

        // Locked and system chats get no entries; for other chats id 1 is shown with the archive
        // label and id 0 with the ignore label.
        if (!chat.getFlags().isLocked() && !chat.getFlags().isSystem()) {
            contextMenu.addItem(1, R.drawable.ic_content_archive, ProgramAccess.getStringById(R.string.archive_user));
            contextMenu.addItem(0, R.drawable.ic_content_remove, ProgramAccess.getStringById(R.string.ignore_user));
        }

        try {
            contextMenu.show(activity, view, 0, 0);
        }
        catch (Exception ex) {
            // A failed show leaves no menu on screen, so the field is reset to allow another
            // attempt; the error is only logged.
            contextMenu = null;
            AppLogger.logThrowable(ex);
        }
    }

    /**
     * Reads the profile state only after the blocked check, and any exception it throws is logged
     * and swallowed.
     */
    private void archiveProfile(final ProfileDetails chat) {
        if (ProgramAccess.getProgramController().isBlocked(true))
            return;

        try {
            getProfileState();
        } catch (Exception ex) {
            AppLogger.logThrowable(ex);
        }
    }

    private void removeChat(final ChatConversation chat) {
        if (ProgramAccess.getProgramController().isBlocked(true))
            return;

        // Only muted chats can be removed; any other chat gets a short toast and the method
        // returns.
        if (!chat.isMuted()) {
            Toast.makeText(ProgramAccess.getAppContext(), ProgramAccess.getStringById(R.string.cannot_remove_this_chat), Toast.LENGTH_SHORT).show();
            return;
        }

        // The owner's user id is added to the analytics parameters only when it is non-empty; the
        // removed chat's user id is always added.
        Map<String, String> params = new HashMap<String, String>();
        params.put("Action", "Remove Chat");
        String ownerId = getProfileState().getUserId();
        if (!TextUtils.isEmpty(ownerId))
            params.put("User ID", ownerId);
        params.put("User ID Removed", chat.getDetails().getUserId());
        Analytics.logEventWithParams("Action Tab Chats", params);
        // The overlay stays up until the task's onPostExecute runs on the main thread, which hides
        // it and calls updateLoading(true).
        showProgress();
        // The background step returns at once, so the visible effect is the finish step running on
        // the main thread after the pool has run the task.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                finishRemoval(aVoid);
            }

            // Calls the AsyncTask base onPostExecute before hiding the overlay and asking for a
            // refreshed list.
            protected void finishRemoval(Void aVoid) {
                super.onPostExecute(aVoid);
                hideProgress();
                updateLoading(true);
            }
        }.executeOnExecutor(BackgroundExecutors.pool);
    }

    private void confirmHideChat(final ChatConversation chat) {
        if (ProgramAccess.getProgramController().isBlocked(true))
            return;

        if (!chat.isMuted()) {
            Toast.makeText(ProgramAccess.getAppContext(), ProgramAccess.getStringById(R.string.cannot_hide_this_chat), Toast.LENGTH_SHORT).show();
            return;
        }

        Activity activity = ProgramAccess.getProgramController().getCurrentActivity();
        if (activity == null)
            return;

        // Profiles with flag 128 set are hidden at once. All other profiles need a Yes in the
        // confirmation dialog, and No leaves the chat as it was.
        if (ProfileHelper.hasFlagsAs((HasProfileType) chat.getDetails(), 128)) {
            hideChat(chat);
            return;
        }

        DialogHelper.showAlert(activity, null, ProgramAccess.getStringById(R.string.hide_chat_confirmation), ProgramAccess.getStringById(R.string.yes),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        hideChat(chat);
                    }
                }, null, null, ProgramAccess.getStringById(R.string.no), null);
    }

    /**
     * Logs the same Remove Chat analytics event as removeChat, then shows and hides the progress
     * overlay and requests a refresh; any exception is logged rather than thrown.
     */
    private void hideChat(final ChatConversation chat) {
        try {
            String ownerId = getProfileState().getUserId();
            String userId = chat.getDetails().getUserId();
            Map<String, String> params = new HashMap<String, String>();
            params.put("Action", "Remove Chat");
            if (!TextUtils.isEmpty(ownerId))
                params.put("User ID", ownerId);
            params.put("User ID Removed", userId);
            Analytics.logEventWithParams("Action Tab Chats", params);

            showProgress();
            hideProgress();
            updateLoading(true);
        } catch (Exception ex) {
            AppLogger.logThrowable(ex);
        }
    }

    protected void setupListeners() {
        // Header and listener wiring needs the bound views, so it is skipped without a root view;
        // createAdapter still runs at the end.
        if (getView() != null) {
            ((TextView) getView().findViewById(R.id.txtHeader)).setText(ProgramAccess.getStringById(R.string.favorites_list));
            backButton.setOnClickListener(this);
            connectionState.setListener(this);
        }

        if (searchBox != null) {
            searchBox.setListener(new SearchBoxController.SearchListener() {
                @Override
                public void onQuery(String search) {
                    String current = getSearchQuery();
                    // A repeat of the same non-empty query is ignored. An empty query always
                    // re-populates, so clearing the box restores the full list.
                    if (!TextUtils.isEmpty(current) && !TextUtils.isEmpty(search) && current.compareTo(search) == 0)
                        return;
                    setSearchQuery(search);
                    populateList(chats);
                }

                @Override
                public void onClosed() {
                    //No need to re-populate list if there's nothing to filter do.
                    if (!TextUtils.isEmpty(getSearchQuery())) {
                        setSearchQuery("");
                        populateList(chats);
                    }
                }
            });
        }

        createAdapter();
    }

    @Override
    public void applySearchQuery(String mask) {
        // Puts the mask into the visible search box before filtering, so a query set from outside
        // also shows in the box.
        if (searchBox != null)
            searchBox.setQuery(mask);
        setSearchQuery(mask);
        populateList(chats);
    }

    protected void populateList(List<BlockableUserLookup> chats) {
        if (chats == null)
            return;

        // Items are built fresh on each call and replace the adapter contents as a whole.
        List<Positioned> items = new ArrayList<Positioned>();
        String searchQuery = getSearchQuery();
        boolean isSearch = !TextUtils.isEmpty(searchQuery);
        List<BlockableUserLookup> filtered = isSearch ? filterChats(chats) : chats;
        for (BlockableUserLookup chat :filtered) {
            // Blocked entries are conversations: status 4 becomes a channel row, status 0 or 7
            // becomes a chat row, and any other status is left out of the list.
            if (chat.isBlocked()) {
                ChatConversation conversation = (ChatConversation)chat;
                if (conversation.getStatus() == 4) {
                    items.add(channelRef.copyWithMessage(conversation).setTag(chat));
                }
                else if (conversation.getStatus() == 0 || conversation.getStatus() == 7) {
                    items.add(chatRef.copyWithMessage(conversation).setTag(chat));
                }
            }
            else {
                // Non-blocked entries become avatar rows; the forwarding subclass gets the Forward
                // tab state and this class gets the Favorites tab state.
                if (this instanceof  FragmentForwardMessageFavorites)
                    items.add(forwardState.withState((AvatarItem) chat).setTag(chat));
                else
                    items.add(favoritesState.withState((AvatarItem) chat).setTag(chat));
            }
        }
        // An empty result gets one info row. With a query such as "ann", the no-matches format
        // string receives that query; without a query, the no-favorites text is used.
        if (items.size() == 0)
            items.add(emptyText.withText(isSearch ? String.format(ProgramAccess.getStringById(R.string.no_mathces_found_for_mask), searchQuery)
                    : ProgramAccess.getStringById(R.string.no_favorites_yet)));

        // A copy of copyableKey always ends the list, after the info row if there is one, so the
        // adapter never receives an empty list.
        items.add(copyableKey.copy());

        adapter.clear();
        adapter.setItems(items);
        onListPopulated(items);
    }

    /**
     * Keeps the chats whose matches accepts the current query, in their original order, in a new
     * list.
     */
    private List<BlockableUserLookup> filterChats(List<BlockableUserLookup> chats) {
        List<BlockableUserLookup> fChats = new ArrayList<BlockableUserLookup>();
        String query = getSearchQuery();
        for (BlockableUserLookup ch : chats) {
            if (ch.matches(query)) {
                fChats.add(ch);
            }
        }
        return fChats;
    }

    protected void onListPopulated(List<Positioned> items) {
        // Runs once per profile-ready cycle and ignores empty lists; onProfileReady clears loaded
        // again.
        if (loaded || items.size() <= 0)
            return;

        loaded = true;
        listView.postDelayed(new Runnable() {
            @Override
            public void run() {
            }
        }, 1);
    }

    @Override
    protected void onProfileReady(ProfileSession profile) {
        super.onProfileReady(profile);
        // A refresh pending from onPause or from an opened conversation is consumed here, closing
        // any open search.
        if (needsRefresh) {
            needsRefresh = false;
            isAllowed();
        }
        // Reattaches the connection bar that onPause detached, resets the trash tooltip and clears
        // loaded before asking for a non-refresh load.
        connectionState.connect(getProfileSession());
        getTrashTooltip().reset();
        loaded = false;
        Analytics.logEvent("Show Tab Chats");
        android.support.v4.content.LocalBroadcastManager.getInstance(getActivity());
        updateLoading(false);
    }

    @Override
    public void onPause() {
        super.onPause();
        // On leaving the screen an active search is saved to history and closed, the keyboard is
        // hidden and the query cleared, so the list is unfiltered when the fragment returns.
        if (searchBox != null) {
            if (searchBox.isSearching()) {
                searchBox.saveToHistory();
                searchBox.dismiss(false);
            }
            searchBox.showKeyboard(false);
        }

        setSearchQuery("");
        needsRefresh = true;
        connectionState.detach();
        getTrashTooltip().hideTooltip();
        // The menu is dismissed and the field cleared here, so a new menu can open after resuming.
        if (contextMenu != null) {
            contextMenu.dismiss();
            contextMenu = null;
        }
        android.support.v4.content.LocalBroadcastManager.getInstance(getActivity());
        hasListItems();
    }

    protected String getSearchQuery() {
        return searchQuery;
    }

    protected void setSearchQuery(String searchQuery) {
        this.searchQuery = searchQuery;
    }

    protected boolean hasListItems() {
        // Counts attached row views, which can be fewer than the adapter's items.
        return listView.getChildCount() > 0;
    }

    protected void updateLoading(boolean refresh) {
    }

    @Override
    public void onItemChanged(Object tag) {
    }

    @Override
    public void onEvent(Object sender, int eventType, Object data) {
    }

    @Override
    public void onLoadingChanged(boolean active) {
    }

    /**
     * Back handling order: the trash tooltip gets the first claim, then an open search is closed;
     * false lets the key pass on.
     */
    @Override
    public boolean onKey(int keyCode, KeyEvent event) {
        if (getTrashTooltip().onBackPressed())
            return true;
        return isAllowed();
    }

    /**
     * Returns true only when it has just reset an open search.
     */
    @Override
    public boolean isAllowed() {
        if (searchBox != null && searchBox.isSearching()) {
            searchBox.reset();
            return true;
        }
        return false;
    }

    @Override
    public void onItemSelected(EventListener listener) {
        eventListener = listener;
    }

    @Override
    public int getListSize() {
        // The favorites tab's ordinal in ActivityNavigationChat.ChatTab, also used as tabIndex.
        return ActivityNavigationChat.ChatTab.FAVORITES.ordinal();
    }

    /**
     * The first call inflates the ViewStub, finds the sprite animator and applies the default
     * preset; later calls only show the overlay and restart the animation.
     */
    private void showProgress() {
        if (progressOverlay == null) {
            progressOverlay = progressView.inflate();
            progressAnimator = (ControlSpriteAnimator)progressOverlay.findViewById(R.id.progress);
            progressAnimator.setProgressStyle(SpriteAnimatorPreset.createDefault());
        }
        progressOverlay.setVisibility(View.VISIBLE);
        progressAnimator.start();
    }

    /**
     * Before the first showProgress there is no overlay, so the call does nothing.
     */
    private void hideProgress() {
        if (progressOverlay != null)
            progressOverlay.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View view) {
        // Only the back button is handled; it sends event 0 with no data when a listener is
        // registered.
        if (view.getId() == backButton.getId() && eventListener != null)
            eventListener.onEvent(FragmentFavorites.this, 0, null);
    }

    @Override
    public void onRetryClick() {
        reloadNavigation();
    }

    @Override
    public void onReconnect() {
        reloadNavigation();
    }

    /**
     * Retry and reconnect both reload the host activity, but only while the fragment is attached
     * and hosted by ActivityNavigationChat.
     */
    private void reloadNavigation() {
        if (!isAdded())
            return;
        FragmentActivity act = getActivity();
        if (act != null && act instanceof ActivityNavigationChat)
            ((ActivityNavigationChat)act).reload();
    }
}
