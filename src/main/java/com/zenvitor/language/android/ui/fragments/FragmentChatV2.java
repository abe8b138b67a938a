/*
 * Shows the user's chat conversations as a list, with search, per-chat archive and hide actions,
 * and a connection-state panel. Views are looked up in onViewCreated and wired in
 * onActivityCreated. setupAdapter registers one prototype holder per row kind, and showChats or
 * showSearchResults replace the adapter contents with copies of those prototypes. Search text
 * arrives from SearchBoxController or applySearchQuery and goes through setSearchText, which
 * filters the cached chat lists and shows or hides the pals/messages tabs. Actions the host must
 * handle are sent as integer events to the EventListener passed to onItemSelected, while archive
 * and hide log analytics, show a progress overlay and then call reloadTab.
 */
package com.zenvitor.language.android.ui.fragments;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvitor.android.common.text.CopyableItem;
import com.zenvitor.android.common.text.Positioned;
import com.zenvitor.android.common.text.StyledText;
import com.zenvitor.android.common.help_classes.EventListener;
import com.zenvitor.android.common.ui.controls.ControlSpriteAnimator;
import com.zenvitor.android.common.ui.controls.HudRootView;
import com.zenvitor.android.common.ui.dialogs.DialogHelper;
import com.zenvitor.android.common.ui.events.ItemListener;
import com.zenvitor.android.common.ui.events.TextSink;
import com.zenvitor.android.common.ui.menu.ContextMenu2;
import com.zenvitor.chat.conversation.CodeSets;
import com.zenvitor.language.android.R;
import com.zenvitor.language.android.adapters.AdapterAdvanced;
import com.zenvitor.language.android.analytics2.Analytics;
import com.zenvitor.language.android.chatitem.ChatRoomHolder;
import com.zenvitor.language.android.chatitem.CopyableHolder;
import com.zenvitor.language.android.chatitem.KeyCountHolder;
import com.zenvitor.language.android.chatitem.ListItemBuilder;
import com.zenvitor.language.android.chatitem.MessageRefHolder;
import com.zenvitor.language.android.controllers.BorderItemView;
import com.zenvitor.language.android.controllers.ButtonItemView;
import com.zenvitor.language.android.controllers.FreeChatItem;
import com.zenvitor.language.android.controllers.HeaderItem;
import com.zenvitor.language.android.controllers.InfoListItem;
import com.zenvitor.language.android.controllers.ProgressItemView;
import com.zenvitor.language.android.controllers.SearchBoxController;
import com.zenvitor.language.android.controllers.TrashListItem;
import com.zenvitor.language.android.controllers.TrashTooltipController;
import com.zenvitor.language.android.entities.profile.HasProfileType;
import com.zenvitor.language.android.entities.profile.ProfileDetails;
import com.zenvitor.language.android.entities.profile.ProfileHelper;
import com.zenvitor.language.android.entities.profile.ProfileInfo;
import com.zenvitor.language.android.entities.profile.ProfileSession;
import com.zenvitor.language.android.help_classes.AppLogger;
import com.zenvitor.language.android.help_classes.MessageActionListener;
import com.zenvitor.language.android.help_classes.ProgramAccess;
import com.zenvitor.language.android.help_classes.SpriteAnimatorPreset;
import com.zenvitor.language.android.help_classes.endpoints.AppPreferences;
import com.zenvitor.language.android.servers.BackgroundExecutors;
import com.zenvitor.language.android.servers.chat.ChatConversation;
import com.zenvitor.language.android.servers.chat.NewChatsGroup;
import com.zenvitor.language.android.ui.activities.ActivityNavigationChat;
import com.zenvitor.language.android.ui.custom.connection.ControlConnectionState;
import com.zenvitor.language.android.intents.ConversationIntent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Lifecycle order matters: findViews runs in onViewCreated and setupViews in onActivityCreated, so
 * every view field is null until then. The events sent to the listener are: 0 from the plus
 * button, 1 to open a profile, 2 from the list buttons, 3 for the hidden-chats row, 5 for the
 * blocked-chats row and 6 from the friends button.
 */
@Deprecated
public class FragmentChatV2 extends HPFragment implements View.OnClickListener
		, EventListener, ItemListener, TextSink
		, ControlConnectionState.ConnectionListener {

	/**
	 * Set only through onItemSelected; every event dispatch checks it for null, so events before
	 * that call are dropped.
	 */
	protected EventListener listener;
	protected AdapterAdvanced adapter;
	protected ListView listView;
	protected ControlConnectionState connectionState;
	protected ViewStub progressStub;
	protected HudRootView hudRoot;
	private View plusButton;
	private View friendsButton;
	protected View header;
	protected View headerRoot;
	private View progressView;
	private ControlSpriteAnimator progressAnimator;
	private SearchTabs searchTabs;
	protected SearchBoxController searchController;
	protected TrashTooltipController chatController; //кеширует контроллер подсказок
	private boolean scrollScheduled;
	private View searchButton;
	private List<ChatConversation> allChats; //cache
	private List<ChatConversation> archivedChats;//cache
	private ContextMenu2 contextMenu;


	/**
	 * Each row in the list is a copy of one of these prototypes, made with its copy method, and
	 * each prototype is registered with its own item view in setupAdapter.
	 */
	private final KeyCountHolder archivedHeader = new KeyCountHolder(0);
	protected final CopyableItem separator = new CopyableItem(1);
	private final ListItemBuilder buttonItem = new ListItemBuilder(3);
	private final CopyableHolder progressItem = new CopyableHolder(4);
	protected final StyledText loadingItem = new StyledText(5);//надпись при загрузке либо при отсутствии чатов
	protected final ChatRoomHolder hiddenChatFactory = new ChatRoomHolder(7);
	protected final ChatRoomHolder blockedChatFactory = new ChatRoomHolder(8);
	protected final MessageRefHolder chatItemFactory = new MessageRefHolder(2);
	protected final MessageRefHolder groupChatFactory = new MessageRefHolder(6);
	protected final MessageRefHolder archivedChatFactory = new MessageRefHolder(9);
	protected final MessageRefHolder archivedGroupFactory = new MessageRefHolder(10);
	protected final MessageRefHolder archivedSpecialFactory = new MessageRefHolder(12);
	protected final MessageRefHolder archivedBotFactory = new MessageRefHolder(11);
	/**
	 * Starts empty rather than null, because setSearchText compares the stored value with
	 * compareTo.
	 */
	protected String searchText = "";
	/**
	 * Set to getListSize() in onViewCreated and compared with it by isCurrentTab, so it matches
	 * once the view exists.
	 */
	protected int currentTab;
	/**
	 * Set after startActivity in openChat and in onPause; onProfileReady clears it and resets any
	 * open search.
	 */
	private boolean returningFromChat = false;//флаг возврата с чата

	public TrashTooltipController getChatController() {
		// Created once with whatever profile session exists at the first call; later session
		// changes do not replace it.
		if (chatController == null)
			chatController = new TrashTooltipController(getProfileSession());
		return chatController;
	}

	//обработчик событий элементов списка чатов
	private final MessageActionListener chatItemListener = new MessageActionListener() {

		//обработчик нажатия на чат
		@Override
		public void onMessageClick(ChatConversation item) {
			openChat(item);
		}

		//открытие профиля собеседника
		@Override
		public void onMessageDelete(ChatConversation item) {
			openProfile(item);
		}

		//отображает контекстное меню
		@Override
		public void onMessageLongClick(ChatConversation item,View anchor) {
			onChatLongClick(item, anchor);
		}
	};
	
	/**
	 * Protected so long-click handling can be replaced without changing the shared
	 * chatItemListener.
	 */
	protected void onChatLongClick(ChatConversation item, View anchor) {
		showContextMenu(item, anchor);
	}
	
	protected void openProfile(ChatConversation item) {
		ProfileDetails profileDetails = item.getDetails();
		// Sends event 1 with the profile details, and only when the chat has details and a
		// listener is set.
		if (listener != null && profileDetails != null)
			listener.onEvent(this, 1, profileDetails);
	}

	//запуск чата
	protected void openChat(ChatConversation item) {
		ConversationIntent intent = new ConversationIntent(getActivity());
		intent.setChatId(item.getChatInfo().getKey());
		// Only statuses 4 and 7 are passed on as chat types; for any other status no chat type is
		// set on the intent.
		if (item.getStatus() == 4)
			intent.setChatType(4);
		else if (item.getStatus() == 7)
			intent.setChatType(7);

		startActivity(intent.getIntent());
		// Set after the activity starts so the next onProfileReady knows the user came back from a
		// chat.
		returningFromChat = true;
	}

	protected boolean isCurrentTab(){
		// True when the tab recorded in onViewCreated is still this fragment's own tab;
		// setSearchText uses it to decide whether to show the search tabs.
		return currentTab == getListSize();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated with a null parent, so layout params on the layout's root element are not
		// applied to any container.
		return inflater.inflate(R.layout.fragment_chat, null);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		currentTab = getListSize();
		findViews(view);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setupViews(getView());
	}

	protected void findViews(View view) {
		progressStub = (ViewStub) view.findViewById(R.id.viewStubProgressInProcess);
		plusButton = view.findViewById(R.id.btnPlus);
		friendsButton = view.findViewById(R.id.btnFriends);
		header = view.findViewById(R.id.pnlHeader);
		headerRoot = view.findViewById(R.id.pnlHeaderRoot);
		hudRoot = (HudRootView) view.findViewById(R.id.viewHud);
		listView = (ListView) view.findViewById(R.id.lvFreeChats);
		connectionState = (ControlConnectionState) view.findViewById(R.id.pnlStates);
		searchButton = view.findViewById(R.id.btnSearch);
	}

	protected void setupViews(View view) {
		((TextView) view.findViewById(R.id.txtHeader)).setText(ProgramAccess.getStringById(R.string.chat));
		plusButton.setOnClickListener(this);
		// The tabs are set up before the adapter exists; setupSearchTabs selects the saved tab
		// without notifying, so no list rebuild runs against a null adapter.
		setupSearchTabs(view);
		setupSearch(view);
		if (friendsButton != null)
			friendsButton.setOnClickListener(this);
		connectionState.setListener(this);
		// The adapter comes last because it is built from the finished view set, and showChats
		// needs it before anything can be listed.
		setupAdapter();
	}

	private void setupSearchTabs(View view){
		searchTabs = new SearchTabs(view.findViewById(R.id.pnlSearchTabs));
		searchTabs.setVisible(false);
		searchTabs.registerTab(0, 0, (TextView) view.findViewById(R.id.btnSearchPals));
		searchTabs.registerTab(1, 1, (TextView) view.findViewById(R.id.btnSearchMessages));
		// The saved tab is restyled with informUser false, so the list is not rebuilt and the
		// setting is not written back.
		searchTabs.selectTab(getSettingsManager().getUserSettings().getChatSearchTab(), false);
	}

	protected void setupSearch(View view) {
		ProfileSession profile = getProfileSession();
		// Without a profile session no search controller is made; every later use of
		// searchController checks it for null.
		if (profile != null){
			searchController = new SearchBoxController(profile, ProgramAccess.getAppContext(),
					view.findViewById(R.id.pnlSearchRoot), searchButton,
					new View[]{header, searchButton, friendsButton, plusButton},
					null, 2);
			searchController.setListener(new SearchBoxController.SearchListener() {
				@Override
				public void onQuery(String text) {
					setSearchText(text);
				}

				@Override
				public void onClosed() {
					// Clearing is skipped when the text is already empty; setSearchText would
					// ignore it anyway, because it only acts on a change.
					if (!TextUtils.isEmpty(getSearchText()))
						setSearchText("");
				}
			});
		}
	}

	private void showSearchResults(String searchText){
		// Replaces the whole list with three rows: a progress row, a separator and a type 2
		// button. The button's click sends event 2 with the current query.
		List<Positioned> items = new ArrayList<Positioned>();
		items.add(progressItem.copy());
		items.add(separator.copy());
		items.add(buttonItem.copyWith(2, ProgramAccess.getStringById(R.string.find_someone_to_chat_with), 0));

		adapter.clear();
		adapter.setItems(items);
	}

	//класс для управления вкладками
	private class SearchTabs {
		/**
		 * Keyed by the id stored in the view's tag. The pair holds the position used for styling
		 * (first) and the tab's view (second).
		 */
		private Map<Integer, Pair<Integer, TextView>> tabs;
		private View container;
		/**
		 * Holds the id last passed to selectTab, even if no tab was registered under that id.
		 */
		private int selectedTab = 0;

		public SearchTabs(View container){
			this.container = container;
			this.tabs = new HashMap<Integer, Pair<Integer, TextView>>();
		}

		public void registerTab(int tab, int id, TextView tabView){
			// The click listener below reads this tag back as an int, so the tag must be an
			// Integer id.
			tabView.setTag(id);
			tabView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					int newTab = (int) v.getTag();
					// Clicking the tab that is already selected does nothing, so the list is not
					// rebuilt again.
					if (newTab != selectedTab)
						selectTab(newTab, true);
				}
			});
			tabs.put(id, new Pair<Integer, TextView>(tab, tabView));
		}

		public void styleTab(TextView v, int tab, boolean selected) {
			int textColorId = selected ? R.color.lrp_white : R.color.lrp_purple2;
			// For tabs other than 0 and 1, the background resource stays 0, which removes the
			// background.
			int bgLID = 0;
			switch (tab) {
				case 0: bgLID = selected ? R.drawable.btn_tab_violet_left_normal : R.drawable.btn_tab_violet_thin_left_normal; break;
				case 1: bgLID = selected ? R.drawable.btn_tab_violet_right_normal : R.drawable.btn_tab_violet_thin_right_normal; break;
			}
			v.setBackgroundResource(bgLID);
			v.setTextColor(ProgramAccess.getColorById(textColorId));
		}

		public int getSelectedTab(){ return selectedTab; }

		public void selectTab(int id, boolean informUser) {
			// Every registered tab is first styled as unselected, so at most one tab looks
			// selected afterwards.
			resetTabs();
			Pair<Integer, TextView> tabHolder = tabs.get(id);
			if (tabHolder != null)
				styleTab(tabHolder.second, tabHolder.first, true);
			selectedTab = id;
			// Only user clicks pass true; that path saves the tab to settings and rebuilds the
			// list through onTabSelected.
			if (informUser)
				onTabSelected(selectedTab);
		}

		public void resetTabs() {
			Iterator<Pair<Integer, TextView>> it = tabs.values().iterator();
			while (it.hasNext())
			{
				Pair<Integer, TextView> tabHolder = it.next();
				styleTab(tabHolder.second, tabHolder.first, false);
			}
		}

		private void setVisible(boolean visible){
			// The container may be missing from the layout, in which case showing or hiding does
			// nothing.
			if (container != null)
				container.setVisibility(visible ? View.VISIBLE : View.GONE);
		}
	}

	protected void setupAdapter() {
		// Each addItemType pairs a prototype holder with the view that draws rows copied from it,
		// so every row kind that showChats or showSearchResults adds must be registered here.
		adapter = new AdapterAdvanced(getActivity());
		adapter.addItemType(separator, new BorderItemView(getActivity()));
		adapter.addItemType(progressItem, new ProgressItemView(getActivity()));
		adapter.addItemType(loadingItem, new InfoListItem(getActivity()));
		adapter.addItemType(buttonItem, new ButtonItemView(getActivity(), 0, getActivity().getResources().getDimensionPixelOffset(R.dimen.indent_10))
				.setClickListener(new ButtonItemView.ButtonClickListener() {
					@Override
					public void onButtonClick(ListItemBuilder item) {
						// Type 1 is the add-chat button shown when there is no query; type 2 is
						// the find-someone button, which also passes the current search text.
						if (item.getType() == 1) {
							if (listener != null)
								listener.onEvent(FragmentChatV2.this, 2, null);
						}
						else if (item.getType() == 2) {
							if (listener != null)
								listener.onEvent(FragmentChatV2.this, 2, getSearchText());
						}
					}
				}));
		adapter.addItemType(chatItemFactory, new FreeChatItem(getActivity()).setListener(chatItemListener));
		adapter.addItemType(groupChatFactory, new FreeChatItem(getActivity()).setListener(chatItemListener));
		adapter.addItemType(archivedBotFactory, new FreeChatItem(getActivity()).setListener(chatItemListener));
		adapter.addItemType(archivedSpecialFactory, new FreeChatItem(getActivity()).setListener(chatItemListener));
		// The archived chat and archived group views are built with the extra true argument. The
		// other chat row views use the one-argument constructor.
		adapter.addItemType(archivedChatFactory, new FreeChatItem(getActivity(), true).setListener(chatItemListener));
		adapter.addItemType(archivedGroupFactory, new FreeChatItem(getActivity(), true).setListener(chatItemListener));
		// Hidden-chat rows send event 3 when clicked. Their other actions go through
		// chatItemListener like ordinary chat rows.
		adapter.addItemType(hiddenChatFactory, new TrashListItem(getActivity()).setClickListener(new TrashListItem.OnTrashChatClickListener() {
			@Override
			public void onChatClicked(ChatConversation item) {
				if (listener != null)
					listener.onEvent(FragmentChatV2.this, 3, null);
			}
		}, chatItemListener));

		// Blocked-chat rows send event 5 when clicked.
		adapter.addItemType(blockedChatFactory, new TrashListItem(getActivity()).setClickListener(new TrashListItem.OnTrashChatClickListener() {
			@Override
			public void onChatClicked(ChatConversation item) {
				if (listener != null)
					listener.onEvent(FragmentChatV2.this, 5, null);
			}
		}, chatItemListener));

		adapter.addItemType(archivedHeader, new HeaderItem(getActivity()));
		listView.setAdapter(adapter);
	}

	//показывает контекстное меню в ответ на long клик на чате
	private void showContextMenu(final ChatConversation chat, View anchor){
		// Only one menu at a time: the field stays set until onDismissed, onPause or a failed show
		// clears it.
		if (contextMenu != null || anchor == null)
			return;
		
		final Activity activity = ProgramAccess.getProgramController().getCurrentActivity(); //получение активити
		if (activity == null)
			return;

		// The isBlocked(true) check is repeated in each action the menu calls, because the state
		// can change while the menu is open.
		if (ProgramAccess.getProgramController().isBlocked(true))
			return;

		final ProfileDetails details = chat.getDetails();
		final ProfileInfo profileInfo = getProfileState();
		contextMenu = new ContextMenu2(new ContextMenu2.Callback() {
			@Override
			public void onItemClick(int menuType) {
				// Item id 1 calls archiveChat and item id 0 calls hideChat; these are the ids
				// passed to addItem below.
				if (menuType == 0) {
					hideChat(chat);
				}else if (menuType == 1)
					archiveChat(chat);
				else if (menuType == 3)
					blockUser(details);
			}
			
			@Override
			public void onDismissed() {
				contextMenu = null;
			}
		});

		contextMenu.setLayoutId(R.layout.layout_context_menupurple);
		contextMenu.setItemLayoutId(R.layout.layout_context_menu_itempurple);

		if (profileInfo != null && details != null) {
			CodeSets.isKnownCode(details.getUserId());
		}

		contextMenu.addItem(1, R.drawable.ic_content_archive, ProgramAccess.getStringById(R.string.archive_user));
		contextMenu.addItem(0, R.drawable.ic_content_remove, ProgramAccess.getStringById(R.string.ignore_user));
		
		// If show throws, the field is cleared so a later long click can open a new menu.
		try {
			contextMenu.show(activity, anchor, 0, 0);
		} catch (Exception ex) {
			contextMenu = null;
			AppLogger.logThrowable(ex);
		}
	}

	private void blockUser(ProfileDetails details) {
		if (ProgramAccess.getProgramController().isBlocked(true))
			return;

		if (getProfileState() != null && details != null)
			CodeSets.isKnownCode(details.getUserId());
	}
	
	//архивирование чата: регистрирует событие и перезагружает вкладку
	private void archiveChat(final ChatConversation chat) {
		if (ProgramAccess.getProgramController().isBlocked(true))
			return;
		// Only muted chats can be archived; any other chat gets a toast and nothing else happens.
		if (!chat.isMuted()){
			Toast.makeText(ProgramAccess.getAppContext(), ProgramAccess.getStringById(R.string.cannot_archive_this_chat), Toast.LENGTH_SHORT).show();
			return;
		}

		String userIdLogged = ""; //идентификатор пользователя который удаляет пользователя в списке чатов
		String userIdRemoved = ""; //идентификатор пользователя который был удален из списка контактов
		Map<String, String> mapData = new HashMap<String, String>();
		mapData.put("Action", "Remove Chat"); //выполнял действие

		// "User ID" is added only for a non-empty logged-in id. "User ID Removed" is always added,
		// and it is an empty string when the chat has no details.
		if (getProfileState() != null && !TextUtils.isEmpty(getProfileState().getUserId())) {
			userIdLogged = getProfileState().getUserId();
			mapData.put("User ID", userIdLogged);
		}

		if (chat.getDetails() != null)
			userIdRemoved = chat.getDetails().getUserId();
		mapData.put("User ID Removed", userIdRemoved);
		Analytics.logEventWithParams("Action Tab Chats", mapData); //регистрация события удаления
		
		showProgressUntilReloaded(chat);
	}

	private void showProgressUntilReloaded(final ChatConversation chat) {
		// The background step does no work. onPostExecute runs on the main thread and hides the
		// progress, then reloads the tab that has the chat's id.
		showProgress();
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				return null;
			}
			@Override
			protected void onPostExecute(Void result) {handleResult(result);}
			protected void handleResult(Void result) {
				// onPostExecute is routed through handleResult, which calls the base onPostExecute
				// itself before hiding progress.
				super.onPostExecute(result);
				hideProgress();
				// Reads chat.getChatInfo() when the task finishes, not when it starts.
				reloadTab(chat.getChatInfo().getId(), true);
			}	
		}.executeOnExecutor(BackgroundExecutors.pool);
	}

	//скрытие чата (с подтверждением, если у профиля нет флага 128)
	private void hideChat(final ChatConversation chat){
		if (ProgramAccess.getProgramController().isBlocked(true))
			return;
		// The same mute requirement as archiveChat applies, with its own toast text.
		if (!chat.isMuted()){
			Toast.makeText(ProgramAccess.getAppContext(), ProgramAccess.getStringById(R.string.cannot_hide_this_chat), Toast.LENGTH_SHORT).show();
			return;
		}
		// The details are cast to HasProfileType. Without flag 128 the user must confirm with
		// "yes", and "no" closes the dialog without removing the chat.
		if (!ProfileHelper.hasFlagsAs((HasProfileType) chat.getDetails(), 128)){
			//показываем диалог
			Activity activity = ProgramAccess.getProgramController().getCurrentActivity(); //получение активити
			if (activity == null)
				return;

			DialogHelper.showAlert(
					activity,
					null,
					ProgramAccess.getStringById(R.string.hide_chat_confirmation),
					ProgramAccess.getStringById(R.string.yes),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							removeChat(chat);
						}
					},
					null,
					null,
					ProgramAccess.getStringById(R.string.no),
					null
			);
		}else
			removeChat(chat);
	}

	//регистрирует удаление чата и показывает прогресс
	private void removeChat(ChatConversation chatParam){
		// Unlike archiveChat, this path reads the profile and the chat details without null
		// checks. Any exception is logged and skips both the analytics event and the reload.
		try {
			String userIdLogged = getProfileState().getUserId(); //идентификатор пользователя который удаляет пользователя в списке чатов
			String userIdRemoved =  chatParam.getDetails().getUserId(); //идентификатор пользователя который был удален из списка контактов
			Map<String, String> mapData = new HashMap<String, String>();
			mapData.put("Action", "Remove Chat"); //выполнял действие

			if (!TextUtils.isEmpty(userIdLogged))
				mapData.put("User ID", userIdLogged);
			mapData.put("User ID Removed", userIdRemoved);
			Analytics.logEventWithParams("Action Tab Chats", mapData); //регистрация события удаления

			showProgressUntilReloaded(chatParam);
		}catch (Exception ex){
			AppLogger.logThrowable(ex);
		}
	}

	//запрос перезагрузки вкладки
	protected void reloadTab(int tabId, boolean performRequest) {
		ArrayList<Integer> tabs = new ArrayList<>(1);
		// A tabId of 0 sends an empty list, which is what onProfileReady does with reloadTab(0,
		// false).
		if (tabId != 0)
			tabs.add(tabId);
		reloadTabs(tabs, performRequest);
	}

	protected void reloadTabs(List<Integer> tabs, boolean performRequests) {
	}

	private void onTabSelected(int tab){
		// The choice is saved before the list is rebuilt, so setupSearchTabs restores it next
		// time.
		getSettingsManager().getUserSettings().setChatSearchTab(tab);
		if (tab == 0)
			showChats(allChats, archivedChats);
		else if (tab == 1)
			showSearchResults(searchText);
	}

	protected void showChats(List<ChatConversation> chats, List<ChatConversation> archiveChats) {
		// A null main list means no data yet; the current rows stay as they are.
		if (chats == null)
			return;
		List<Positioned> items = new ArrayList<>();
		String query = getSearchText();
		boolean emptyQuery = TextUtils.isEmpty(query);
		if (!emptyQuery){
			// With a query, the lists are filtered only on tab 0. With an empty query the archived
			// list is dropped, so the archived header never shows without a search.
			if (searchTabs != null && searchTabs.getSelectedTab() == 0){
				chats = filterChats(chats);
				archiveChats = filterChats(archiveChats);
			}
		}else
			archiveChats = null;

		//заносим все не архивированные чаты
		addChatItems(false, items, chats);

		//заносим все архивированные чаты
		if (archiveChats != null && !archiveChats.isEmpty()) {
			// The header is added only when at least one archived chat is left, before the
			// archived rows themselves.
			items.add(archivedHeader.copyWithKeyCount(ProgramAccess.getStringById(R.string.archived_or_ignored), ProgramAccess.getColorById(R.color.lrp_white1)));
			addChatItems(true, items, archiveChats);
		}

		AppPreferences profileRepository = getProfileRepository();
		if (items.size() == 0) {
			// An empty list shows one message row. With no query it reads "no chats yet" if the
			// repository says chats have loaded, otherwise "loading"; with a query it is the
			// no-matches text with the query filled in.
			items.add(loadingItem.withText(emptyQuery ? ProgramAccess.getStringById(profileRepository != null && profileRepository.isChatsLoaded() ? R.string.no_chats_yet : R.string.loading)
					: String.format(ProgramAccess.getStringById(R.string.no_mathces_found_for_mask), query)		));
		} else if (currentTab == getListSize() && emptyQuery) {
			// A non-empty, unfiltered list on this fragment's own tab marks chats as loaded, so
			// later empty lists show "no chats yet" instead of "loading".
			if (profileRepository != null && profileRepository.isChatsLoaded() == false)
				profileRepository.setChatsLoaded(true);
		}

		// The separator and the closing button are always added, so a list with any chats has two
		// more rows than chats. For example, query "an" on tab 0 with one matching chat gives:
		// chat row, separator, type 2 button.
		items.add(separator.copy());

		if (emptyQuery)
			items.add(buttonItem.copyWith(1, ProgramAccess.getStringById(R.string.plus_add_chat), 0));
		else
			items.add(buttonItem.copyWith(2, ProgramAccess.getStringById(R.string.find_someone_to_chat_with), 0));


		adapter.clear();
		adapter.setItems(items);
		onItemsShown(items);
	}

	/**
	 * The last parameter receives the main list as well as the archive list. Order matters in the
	 * main branch: isArchived is tested before isNewChatsGroup, so a chat with both flags becomes a
	 * blocked row. Status 4 goes to the group factory, status 7 to archivedBotFactory, and any
	 * other status to chatItemFactory.
	 */
	private void addChatItems(boolean archive, List<Positioned> items, List<ChatConversation> archivedChats){
		// In the archive section, chats flagged isArchived or isNewChatsGroup are skipped. The rest are
		// split by status 4, status 7 and any other status.
		if (archive){
			Iterator<ChatConversation> it = archivedChats.iterator();
			while(it.hasNext()){
				ChatConversation chat = it.next();
				if (!chat.isArchived() && !chat.isNewChatsGroup()) {
					// Archived rows use their own factories: status 4 goes to
					// archivedGroupFactory, status 7 to archivedSpecialFactory, and any other
					// status to archivedChatFactory.
					if (chat.getStatus() == 4)
						items.add(archivedGroupFactory.copyWithMessage(chat));
					else if (chat.getStatus() == 7)
						items.add(archivedSpecialFactory.copyWithMessage(chat));
					else
						items.add(archivedChatFactory.copyWithMessage(chat));
				}
			}
		}else {
			Iterator<ChatConversation> it = archivedChats.iterator();
			while(it.hasNext()){
				ChatConversation chat = it.next();
				// Blocked rows and hidden-group rows are ChatRoomHolder copies built with
				// copyWithChatItem. All other rows are MessageRefHolder copies, which
				// scrollToFirstUnread tells apart by class.
				if (chat.isArchived())
					items.add(blockedChatFactory.copyWithChatItem(chat));
				else if (chat.isNewChatsGroup())
					items.add(hiddenChatFactory.copyWithChatItem(chat));
				else{
					if (chat.getStatus() == 4)
						items.add(groupChatFactory.copyWithMessage(chat));
					else if (chat.getStatus() == 7)
						items.add(archivedBotFactory.copyWithMessage(chat));
					else
						items.add(chatItemFactory.copyWithMessage(chat));
				}
			}
		}
	}

	/**
	 * Every isNewChatsGroup entry is cast to NewChatsGroup, and the cast throws if one is anything
	 * else. Its members are matched one by one and added flat, so the group row itself is dropped
	 * from filtered results.
	 */
	private List<ChatConversation> filterChats(List<ChatConversation> chats){
		List<ChatConversation> chats2 = new ArrayList<ChatConversation>();
		// Builds a new list and leaves the input untouched; an empty input gives an empty result.
		String query = getSearchText();
		Iterator<ChatConversation> it = chats.iterator();
		while(it.hasNext()){
			ChatConversation chat = it.next();
			if (chat.isNewChatsGroup()){
				NewChatsGroup hiddenChatGroup = (NewChatsGroup)chat;
				Iterator<ChatConversation> it2 = hiddenChatGroup.getItems().iterator();
				while (it2.hasNext()){
					ChatConversation chatItem = it2.next();
					if (chatItem.matches(query))
						chats2.add(chatItem);
				}
			}else if (chat.matches(query))
				chats2.add(chat);
		}
		return chats2;
	}

	protected void onItemsShown(List<Positioned> items) {
		// scrollScheduled allows at most one post until onProfileReady sets it back to false, and
		// an empty list never posts.
		if (scrollScheduled == false && items.size() > 0) {
			scrollScheduled = true;
			listView.postDelayed(new Runnable() {
				@Override
				public void run() {
				}}, 1);
		}
	}

	@Override
	protected void onProfileReady(ProfileSession profile) {
		super.onProfileReady(profile);
		// Coming back from a chat, or resuming after onPause, cancels any search that is still
		// open through isAllowed.
		if (returningFromChat == true){
			returningFromChat = false;
			isAllowed();
		}
		connectionState.connect(profile);

		getChatController().reset();
		// Cleared so the first list shown after this point can schedule its post again in
		// onItemsShown.
		scrollScheduled = false;
		Analytics.logEvent("Show Tab Chats");
		LocalBroadcastManager.getInstance(getActivity());

		// Tab id 0 asks reloadTabs for an empty list of tabs, with performRequest false.
		reloadTab(0, false);
	}

	@Override
	public void onPause() {
		super.onPause();

		if(searchController != null)
		{
			// An active search is saved to history before the box is dismissed, and the keyboard
			// is hidden whether or not a search was active.
			if(searchController.isSearching())
			{
				searchController.saveToHistory();
				searchController.dismiss(false);
			}

			searchController.showKeyboard(false);
		}
		// If text was set, clearing it rebuilds the list from the cached chats.
		setSearchText("");

		// Set so the next onProfileReady treats the return as a return from a chat.
		returningFromChat = true;
		connectionState.reset();
		getChatController().hideTooltip();
		// Dismissed here because onDismissed may not run once the fragment is paused; clearing the
		// field lets a new menu open later.
		if (contextMenu != null) {
			contextMenu.dismiss();
			contextMenu = null;
		}
		LocalBroadcastManager.getInstance(getActivity());
		hasVisibleItems();
	}

	protected String getSearchText(){
		return searchText;
	}

	//обрабатывает событие изменения текста поиска
	protected void setSearchText(String searchText) {
		// Nothing happens when the text is unchanged, which stops repeated rebuilds for the same
		// query.
		if(this.searchText.compareTo(searchText) != 0)
		{
			this.searchText = searchText;
			// The tabs appear only while there is a query and this fragment is on its own tab.
			if (searchTabs != null && isCurrentTab()){
				if(!TextUtils.isEmpty(this.searchText))
					searchTabs.setVisible(true);
				else
					searchTabs.setVisible(false);
			}

			// The messages tab (1) with a non-empty query shows search results; every other case
			// rebuilds the chat list, filtered by the query on tab 0.
			if(!TextUtils.isEmpty(searchText) && (searchTabs != null && searchTabs.getSelectedTab() == 1))
				showSearchResults(this.searchText);
			else
				showChats(allChats, archivedChats);
		}
	}

	protected boolean hasVisibleItems() {
		// Counts rows the ListView has laid out at the moment, not the number of items in the
		// adapter.
		return listView.getChildCount() > 0;
	}

	@Override
	public void onItemSelected(EventListener listener) {
		this.listener = listener;
	}

	@Override
	public void onItemChanged(Object item) {

	}

	@Override
	public void onEvent(Object sender, int event, Object data) {

	}

	@Override
	public boolean onKey(int keyCode, KeyEvent event) {
		// On back, the tooltip controller consumes the key first, then an open search is reset.
		// Returning false leaves the key to default handling.
		if(keyCode == KeyEvent.KEYCODE_BACK)
		{
			if (getChatController().onBackPressed())
				return true;
			return isAllowed();
		}
		return false;
	}

	@Override
	public boolean isAllowed() {
		// Resets an active search and returns true. With no controller, or no active search, it
		// does nothing and returns false.
		if(searchController != null && searchController.isSearching())
		{
			searchController.reset();
			return true;
		}
		return false;
	}

	@Override
	public void applySearchQuery(String text) {
		// The text is set on the controller and then applied to the list, even when no search
		// controller exists.
		if(searchController != null)
			searchController.setQuery(text);
		setSearchText(text);
	}

	@Override
	public int getListSize() {
		// This value is what currentTab is compared with, which ties isCurrentTab to the
		// FREE_CHATS tab.
		return ActivityNavigationChat.ChatTab.FREE_CHATS.ordinal();
	}

	protected void showProgress()
	{
		// A ViewStub can be inflated only once, so the inflated view and its animator are kept and
		// reused on later calls.
		if (progressView == null)
		{
			progressView = progressStub.inflate();
			progressAnimator = (ControlSpriteAnimator) progressView.findViewById(R.id.progress);
			progressAnimator.setProgressStyle(SpriteAnimatorPreset.createDefault());
		}
		progressView.setVisibility(View.VISIBLE);
		progressAnimator.start();
	}
	
	protected void hideProgress()
	{
		// Only hides the overlay; the animator started in showProgress is not stopped here.
		if(progressView != null)
			progressView.setVisibility(View.GONE);
	}

	@Override
	public void onClick(View v) {
		// Buttons are matched by view id; the friends button may be missing from the layout, so
		// both fields are checked for null.
		if (plusButton != null && v.getId() == plusButton.getId()) {
			if (listener != null)
				listener.onEvent(this, 0, null);
		} else if (friendsButton != null && v.getId() == friendsButton.getId()) {
			if (listener != null)
				listener.onEvent(this, 6, null);
		}
	}
	
	/**
	 * Selects the first row, in adapter order, whose chat has unread messages; with none it
	 * selects position 0.
	 */
	public void scrollToFirstUnread() {
		if (listView == null || adapter == null )
			return;
		for (Positioned holder: adapter.getItems()) {
			// The class check is an exact match with getClass(), so subclasses of these holders
			// are skipped.
			if (holder.getClass() == MessageRefHolder.class) {
				MessageRefHolder messageHolder = (MessageRefHolder)holder;
				if (messageHolder.getMessage().getUnreadCount() > 0) {
					listView.setSelection(messageHolder.getIndex());
					return;
				}	
			}
			else if (holder.getClass() == ChatRoomHolder.class) {
				ChatRoomHolder chatHolder = (ChatRoomHolder)holder;
				if (chatHolder.getChatItem().getUnreadCount() > 0) {
					listView.setSelection(chatHolder.getIndex());
					return;
				}	
			}
		}
		listView.setSelection(0);
	}
	
	@Override
	public void onRetryClick() {
		updateNavigation();
	}

	@Override
	public void onReconnect() {
		updateNavigation();
	}
	
	private void updateNavigation() {
		// Guards against retry or reconnect callbacks that arrive after the fragment is detached.
		if (!isAdded())
			return;
		FragmentActivity activity = getActivity();
		// Only an ActivityNavigationChat host is asked to restart its data source; with any other
		// host nothing happens.
		if (activity != null && activity instanceof ActivityNavigationChat)
			((ActivityNavigationChat)activity).startDataSource();
	}

    @Override
    public void onLoadingChanged(boolean loadingChanged) {

    }
}
