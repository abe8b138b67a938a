package com.zenvitor.language.android.ui.fragments;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvitor.android.common.audio.AudioPlayer;
import com.zenvitor.android.common.audio.Player;
import com.zenvitor.android.common.ui.controls.HudRootView;
import com.zenvitor.android.common.ui.dialogs.DialogHelper;
import com.zenvitor.android.common.ui.events.KeyHandler;
import com.zenvitor.chat.conversation.ChatRoom;
import com.zenvitor.chat.conversation.MessageTypes;
import com.zenvitor.language.android.R;
import com.zenvitor.language.android.entities.phrase.PhraseSyncManager;
import com.zenvitor.language.android.entities.profile.ProfileDetails;
import com.zenvitor.language.android.entities.profile.ProfileSession;
import com.zenvitor.language.android.help_classes.AppLogger;
import com.zenvitor.language.android.help_classes.ChatActionHandler;
import com.zenvitor.language.android.help_classes.ChatHost;
import com.zenvitor.language.android.help_classes.ChatMirrorLogger;
import com.zenvitor.language.android.help_classes.ProgramAccess;
import com.zenvitor.language.android.help_classes.TrustBadge;
import com.zenvitor.language.android.help_classes.services.ServiceApi;
import com.zenvitor.language.android.help_classes.services.ServiceHelper;
import com.zenvitor.language.android.help_classes.services.ViewBinder;
import com.zenvitor.language.android.servers.chat.ChatBaseHost;
import com.zenvitor.language.android.servers.chat.conversations.ChatManager;
import com.zenvitor.language.android.ui.activities.ActivityConversation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The conversation with one receiver, hosted by ActivityConversation and ActivityChatRoomNew. Holds
 * one child FragmentChat per service type (0 chat, 7 lessons, 4 game, the order of
 * ServiceHelper.getServiceTypes) and serves them as their ChatHost: the receiver's services, the
 * header binder, the audio player, the phrase sync and the HUD.
 */
public class FragmentChatTabs extends HPFragment implements ChatHost, KeyHandler, ServiceHelper.ChangeListener {

	private String receiverId;
	private int chatType;
	private Bundle chatExtras;
	private ServiceHelper services;
	private AudioPlayer player;
	private PhraseSyncManager phraseSync;
	private HudRootView hudRoot;
	private TextView titleView;
	private final HeaderBinder headerBinder = new HeaderBinder();
	private final Map<String, ChatActionHandler> actions = new HashMap<String, ChatActionHandler>();
	private final Map<Integer, ChatBaseHost> sessions = new HashMap<Integer, ChatBaseHost>();
	private final Map<Integer, View> tabButtons = new HashMap<Integer, View>();
	private List<?> products = new ArrayList<Object>();
	private int currentType = -1;

	public static FragmentChatTabs newInstance(String receiverId, int chatType, Bundle params) {
		FragmentChatTabs fragment = new FragmentChatTabs();
		Bundle args = new Bundle();
		args.putString("ReceiverId", receiverId);
		args.putInt("ChatType", chatType);
		if (params != null)
			args.putBundle("Extra", params);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle args = getArguments();
		if (args != null) {
			receiverId = args.getString("ReceiverId");
			chatType = args.getInt("ChatType", 0);
			chatExtras = args.getBundle("Extra");
		}
		if (savedInstanceState != null)
			chatType = savedInstanceState.getInt("ChatType", chatType);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_chat_tabs, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		hudRoot = (HudRootView) view.findViewById(R.id.hudRoot);
		titleView = (TextView) view.findViewById(R.id.txtChatTitle);
		headerBinder.bind(view);
		bindTab(view, R.id.btnTabChat, 0);
		bindTab(view, R.id.btnTabLessons, 7);
		bindTab(view, R.id.btnTabGame, 4);

		ServiceHelper helper = getServices();
		if (helper == null)
			return;
		ProfileDetails partner = helper.getOwnerDetails();
		headerBinder.setProfile(partner);
		if (titleView != null && partner != null)
			titleView.setText(partner.getDisplayName());
		helper.enable(MessageTypes.normalizeCode(chatType));
		updateTabButtons();
		showFirstTab(MessageTypes.normalizeCode(chatType));
	}

	/**
	 * The asked type, else the first enabled service type that has a screen.
	 */
	private void showFirstTab(int type) {
		if (showTab(type))
			return;
		ServiceHelper helper = getServices();
		if (helper == null)
			return;
		for (int serviceType : helper.getServiceTypes())
			if (serviceType != type && isTypeEnabled(serviceType) && showTab(serviceType))
				return;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("ChatType", currentType >= 0 ? currentType : chatType);
	}

	private void bindTab(View root, int id, final int type) {
		View button = root.findViewById(id);
		if (button == null)
			return;
		tabButtons.put(type, button);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showTab(type);
			}
		});
	}

	/**
	 * Built on first use for the receiver; null while there is no session or the receiver's
	 * services can't be resolved (the error is logged).
	 */
	private ServiceHelper getServices() {
		if (services == null) {
			ProfileSession session = getProfileSession();
			if (session == null || TextUtils.isEmpty(receiverId))
				return null;
			try {
				services = new ServiceHelper(session, this, receiverId);
			} catch (RuntimeException e) {
				AppLogger.logThrowable(e);
				return null;
			}
		}
		return services;
	}

	private boolean isTypeEnabled(int type) {
		ServiceHelper helper = getServices();
		if (helper == null)
			return false;
		switch (type) {
			case 7:
				return helper.isSecondaryEnabled();
			case 4:
				return helper.isTertiaryEnabled();
			default:
				return helper.isPrimaryEnabled();
		}
	}

	private void updateTabButtons() {
		for (Map.Entry<Integer, View> entry : tabButtons.entrySet()) {
			View button = entry.getValue();
			button.setVisibility(isTypeEnabled(entry.getKey()) ? View.VISIBLE : View.GONE);
			button.setSelected(entry.getKey() == currentType);
		}
	}

	private String getTabTag(int type) {
		return receiverId + ":" + type;
	}

	/**
	 * The child arguments carry the receiver ("User", as the conversation intent does), the chat
	 * type and the intent's extras.
	 */
	private Bundle createChildArgs(int type) {
		Bundle args = new Bundle();
		ServiceHelper helper = getServices();
		ProfileDetails partner = helper != null ? helper.getProfileFor(type) : null;
		if (partner != null)
			args.putString("User", partner.toString());
		args.putString("UserId", receiverId);
		args.putInt("ChatType", type);
		args.putBundle("Extra", chatExtras != null ? chatExtras : new Bundle());
		return args;
	}

	/**
	 * Null for a type that has no screen.
	 */
	private FragmentChat createTabFragment(int type) {
		switch (type) {
			case 0:
				return FragmentChatRoom.newInstance(createChildArgs(type));
			case 7: {
				FragmentChatLessonsRoot fragment = new FragmentChatLessonsRoot();
				fragment.setArguments(createChildArgs(type));
				return fragment;
			}
			case 4:
				return FragmentChatGame.newInstance(createChildArgs(type));
			default:
				return null;
		}
	}

	public FragmentChat getCurrentChat() {
		if (currentType < 0 || !isAdded())
			return null;
		Fragment fragment = getChildFragmentManager().findFragmentByTag(getTabTag(currentType));
		return fragment instanceof FragmentChat ? (FragmentChat) fragment : null;
	}

	/**
	 * Detaches the current child (telling it it's hidden) and attaches the child of the given
	 * type, creating it on first show.
	 */
	private boolean showTab(int type) {
		if (!isAdded())
			return false;
		if (type == currentType)
			return true;
		FragmentChat created = null;
		FragmentManager fm = getChildFragmentManager();
		Fragment fragment = fm.findFragmentByTag(getTabTag(type));
		if (fragment == null) {
			created = createTabFragment(type);
			if (created == null) {
				AppLogger.logMessage("FragmentChatTabs: no chat screen for type " + type);
				return false;
			}
			created.setSession(getSession());
			fragment = created;
		}

		FragmentChat previous = getCurrentChat();
		FragmentTransaction ft = fm.beginTransaction();
		if (previous != null) {
			previous.setAttached(false);
			previous.onChatHidden();
			ft.detach(previous);
		}
		if (created != null)
			ft.add(R.id.pnlChatContent, created, getTabTag(type));
		else
			ft.attach(fragment);
		ft.commit();

		currentType = type;
		if (getServices() != null)
			getServices().enable(type);
		updateTabButtons();
		FragmentChat current = (FragmentChat) fragment;
		current.setAttached(true);
		current.onPrepare();
		return true;
	}

	public String getReceiverId() {
		return receiverId;
	}

	/**
	 * The installed phrasebook products of the chat manager, pushed by the activity on every show.
	 */
	public void setProducts(List<?> products) {
		this.products = products != null ? products : new ArrayList<Object>();
	}

	public List<?> getProducts() {
		return products;
	}

	public void onChatMessage(String receiverId, Bundle bundle) {
		if (!isReceiver(receiverId))
			return;
		ServiceHelper helper = getServices();
		if (helper != null)
			helper.onStateUpdate("ChatMessage", bundle);
		ChatBaseHost session = sessions.get(currentType);
		if (session != null)
			session.refresh();
	}

	/**
	 * The chat broadcast names the room (its chat id): the shown chat of that room applies the
	 * change (new or acknowledged messages).
	 */
	public void onChatEventReady(String receiverId, Bundle bundle) {
		FragmentChat current = getCurrentChat();
		if (current != null && receiverId != null && receiverId.equals(current.getIdentifier()))
			current.onChatChanged(bundle);
		ServiceHelper helper = getServices();
		if (helper != null) {
			helper.refresh();
			helper.onStateUpdate("ChatEventReady", bundle);
		}
		if (currentType < 0 && getView() != null && helper != null)
			showFirstTab(MessageTypes.normalizeCode(chatType));
	}

	public void onChatStateChanged(int sessionId) {
		for (Map.Entry<Integer, ChatBaseHost> entry : sessions.entrySet()) {
			ChatBaseHost session = entry.getValue();
			if (session != null && String.valueOf(sessionId).equals(session.getLabel()))
				session.refresh();
		}
		updateTabButtons();
	}

	public void refresh() {
		ServiceHelper helper = getServices();
		if (helper != null) {
			helper.refreshState();
			helper.refresh();
			headerBinder.setProfile(helper.getOwnerDetails());
		}
		FragmentChat current = getCurrentChat();
		if (current != null)
			current.refreshConversation(false);
		updateTabButtons();
	}

	public void onTimeChanged() {
		ChatBaseHost session = sessions.get(currentType);
		if (session != null)
			session.refresh();
	}

	/**
	 * Profiles changed on the server: the receiver's services and header are brought up to date
	 * when the list names him.
	 */
	public void onIdsUpdated(List<String> ids) {
		if (ids == null || !ids.contains(receiverId))
			return;
		ServiceHelper helper = getServices();
		if (helper == null)
			return;
		Bundle data = new Bundle();
		data.putStringArrayList("UserId", new ArrayList<String>(ids));
		helper.refreshState();
		helper.onStateUpdate("ProfilesUpdated", data);
		headerBinder.setProfile(helper.getOwnerDetails());
	}

	public void updateProduct(String receiverId) {
		if (!isReceiver(receiverId))
			return;
		FragmentChat current = getCurrentChat();
		if (current != null)
			current.refreshConversation(false);
	}

	private boolean isReceiver(String id) {
		return TextUtils.isEmpty(id) || id.equals(receiverId);
	}

	// ServiceHelper.ChangeListener: a new service type got a room.
	@Override
	public void onChanged(int type) {
		updateTabButtons();
	}

	@Override
	public boolean onKey(int keyCode, KeyEvent event) {
		FragmentChat current = getCurrentChat();
		if (current instanceof KeyHandler)
			return ((KeyHandler) current).onKey(keyCode, event);
		return false;
	}

	// ChatHost

	@Override
	public void onChatEvent(ChatBaseHost session) {
		FragmentChat current = getCurrentChat();
		sessions.put(currentType, session);
		if (current != null)
			headerBinder.setProfile(current.getPartner());
	}

	/**
	 * Online while the messenger connection is up (the session service's last state, 1 connected).
	 */
	@Override
	public boolean isOnline() {
		ProfileSession session = getProfileSession();
		return session != null && session.getConnection().getState() == 1;
	}

	@Override
	public Player getPlayer() {
		if (player == null)
			player = new AudioPlayer();
		return player;
	}

	@Override
	public ViewBinder getSettings() {
		return headerBinder;
	}

	@Override
	public PhraseSyncManager getPhraseSync() {
		if (phraseSync == null)
			phraseSync = new PhraseSyncManager(getProfileSession());
		return phraseSync;
	}

	@Override
	public ChatActionHandler getAction(String profileId) {
		ChatActionHandler action = actions.get(profileId);
		if (action == null) {
			action = new ChatMirrorLogger(profileId);
			actions.put(profileId, action);
		}
		return action;
	}

	@Override
	public ServiceApi getSender() {
		return getServices();
	}

	/**
	 * "Ignore user" of the chat menus: after a yes, the receiver's chat is reset (hidden from the
	 * chat list, as the list's own ignore action does) and the conversation is left.
	 */
	@Override
	public void pause() {
		final ProfileSession session = getProfileSession();
		final Activity activity = getActivity();
		if (session == null || activity == null || TextUtils.isEmpty(receiverId))
			return;
		DialogHelper.showAlert(activity, null,
				ProgramAccess.getStringById(R.string.hide_chat_confirmation),
				ProgramAccess.getStringById(R.string.yes),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						ChatManager.resetEntry(session, receiverId);
						if (activity instanceof ActivityConversation)
							((ActivityConversation) activity).reload();
						else
							activity.onBackPressed();
					}
				}, null,
				null, ProgramAccess.getStringById(R.string.no), null);
	}

	@Override
	public void resume() {
		ServiceHelper helper = getServices();
		if (helper != null) {
			helper.refreshState();
			headerBinder.setProfile(helper.getOwnerDetails());
		}
		updateTabButtons();
	}

	@Override
	public boolean isActive() {
		return isResumed() && !isDetached() && !isHidden();
	}

	@Override
	public HudRootView getHudView() {
		return hudRoot;
	}

	@Override
	public void onPause() {
		super.onPause();
		if (player != null)
			player.stop();
	}

	@Override
	protected void onProfileReady(ProfileSession profile) {
		super.onProfileReady(profile);
		resume();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (player != null)
			player.release();
	}

	/**
	 * The conversation header: the receiver's trust badge, and the click target the current chat
	 * listens on.
	 */
	private class HeaderBinder implements ViewBinder {
		private ClickListener clickListener;
		private TrustBadge badge;

		void bind(View root) {
			ImageView badgeView = (ImageView) root.findViewById(R.id.imgConfirmState);
			if (badgeView != null)
				badge = new TrustBadge(badgeView, R.drawable.ic_settings_trust, R.drawable.ic_settings_suspicious);
			View header = root.findViewById(R.id.pnlChatHeader);
			if (header != null)
				header.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (clickListener != null)
							clickListener.onItemClick(v);
					}
				});
		}

		void setProfile(ProfileDetails profile) {
			if (badge != null)
				badge.setProfile(profile);
		}

		@Override
		public void setClickListener(ClickListener listener) {
			this.clickListener = listener;
		}

		@Override
		public String getKey() {
			return receiverId;
		}

		@Override
		public TrustBadge getHolder() {
			return badge;
		}

		/**
		 * The id of the receiver's room of the shown type, or null when he has none yet.
		 */
		public String getChatId() {
			ServiceHelper helper = getServices();
			List<ChatRoom> rooms = helper != null ? helper.getEntries() : null;
			if (rooms == null)
				return null;
			for (ChatRoom room : rooms)
				if (MessageTypes.normalizeCode(room.getType()) == currentType)
					return String.valueOf(room.getId());
			return null;
		}
	}
}
