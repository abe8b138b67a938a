/*
 * Shows the chat-tabs fragment for one conversation partner taken from the activity's intent,
 * resolving it again in onStart each time the activity starts. handleIntent finds the receiver
 * from the intent's user, its chat id (also taking the chat type from the stored room) or its user
 * id, downloads a profile missing from the cache on a background pool, and calls showTabs.
 * showTabs detaches the old tabs, attaches or adds the fragment tagged with the receiver id, and
 * records the normalised chat type in chatIds. When no receiver is found it calls onBackPressed.
 * Chat callbacks and local broadcasts for state, time, profiles and products go to the current
 * tabs, and static factories build intents with FLAG_ACTIVITY_CLEAR_TOP.
 */
package com.zenvitor.language.android.ui.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;

import com.zenvitor.android.common.help_classes.StringUtils;
import com.zenvitor.android.common.ui.callbacks.ViewSelectorCallback;
import com.zenvitor.android.common.ui.dialogs.KeyAwareDialog;
import com.zenvitor.android.common.ui.events.KeyHandler;
import com.zenvitor.chat.conversation.ChatRoom;
import com.zenvitor.chat.conversation.MessageTypes;
import com.zenvitor.language.android.R;
import com.zenvitor.language.android.data_access_layer.tables.UserProfileCache;
import com.zenvitor.language.android.entities.ChatEnums;
import com.zenvitor.language.android.entities.profile.ProfileSession;
import com.zenvitor.language.android.entities.profile.ProfileInfo;
import com.zenvitor.language.android.entities.profile.ProfileDetails;
import com.zenvitor.language.android.help_classes.AppLogger;
import com.zenvitor.language.android.help_classes.endpoints.AppConfig;
import com.zenvitor.language.android.intents.ConversationIntent;
import com.zenvitor.language.android.loaders.messages.ChatStateReceiver;
import com.zenvitor.language.android.servers.BackgroundExecutors;
import com.zenvitor.language.android.servers.chat.callbacks.ResultCallback2;
import com.zenvitor.language.android.servers.receivers.ReceiverProduct;
import com.zenvitor.language.android.servers.receivers.ReceiverProfile;
import com.zenvitor.language.android.servers.timing.CompositeTimer;
import com.zenvitor.language.android.servers.timing.ElapsedTimer;
import com.zenvitor.language.android.servers.timing.ServerTimer;
import com.zenvitor.language.android.servers.timing.Timer2;
import com.zenvitor.language.android.ui.custom.ProgressDialogHelper;
import com.zenvitor.language.android.ui.custom.connection.ControlConnectionState;
import com.zenvitor.language.android.ui.fragments.FragmentChatTabs;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ActivityConversation extends HPActivityBase implements ResultCallback2 {

	private FragmentChatTabs chatTabs;
	private View contentFrame;
	private ProgressDialogHelper backDialogs;
	private ChatStateReceiver chatStateReceiver;
	/**
	 * Created on the first postDelayed call.
	 */
	private Handler handler;
	/**
	 * Keyed by receiver id; soft references may be cleared by the collector, so a present key does
	 * not guarantee a fragment.
	 */
	private Map<String, SoftReference<FragmentChatTabs>> tabsCache = new HashMap<String, SoftReference<FragmentChatTabs>>();
	/**
	 * Set when the intent's chat id has no stored room yet; onChatEventReady then re-runs
	 * handleIntent on the activity's intent.
	 */
	private boolean tabsVisible;
	/**
	 * Normalised chat type codes of every tabs fragment shown; only added to here, and getChatIds
	 * hands out this same set.
	 */
	private Set<Integer> chatIds = new HashSet<Integer>();

	@Override
	protected void onSessionReady(Bundle state, ProfileSession session) {
		if (isFinishing())
			return;
		chatStateReceiver = new ChatStateReceiver(this);
		setContentView(R.layout.activity_chat_room_new);
		onSettings();
		// Builds backDialogs, which getLoadingController returns.
		getTabsNavigator();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Runs on every start, including returns from other screens; showTabs then finds the
		// existing fragment by tag instead of adding another.
		handleIntent(getIntent());
	}

	public ConversationIntent getChatParams() {
		try {
			// A constructor failure is logged and gives null, so callers must check the result.
			return new ConversationIntent(getIntent());
		} catch (Exception e) {
            AppLogger.logThrowable(e);
            return null;
		}
	}

	public Set<Integer> getChatIds() {
		return chatIds;
	}

	@Override
	public void startDataSource() {
		super.startDataSource();
	}
	
	private void handleIntent(Intent intent) {
		if (intent == null)
			return;
		// Clears any earlier waiting state and loading indicator so each pass starts from idle.
		tabsVisible = false;
		setLoading(false);
		final ConversationIntent convIntent = new ConversationIntent(intent);
		
		//When application launched from notify
		//switch chat from phrase book to text mode
		if (convIntent.isLaunchFromNotify()) {
			if (AppConfig.getInstance().getUserSettings().getInputMode(convIntent.getChatId()) == ChatEnums.InputMode.PHRASE_BOOK)
				AppConfig.getInstance().getUserSettings().setInputMode(convIntent.getChatId(), ChatEnums.InputMode.TEXT);
			ControlConnectionState.reset();
		}
		
		ProfileDetails receiver = convIntent.getUser();
		final UserProfileCache cacheProfiles = getProfileSession().getDataAccess().getProfileCache();
		if (receiver == null && !TextUtils.isEmpty(convIntent.getChatId())) {
			ChatRoom room = getProfileSession().getDataAccess().getChatRoomDao().getMessageByKey(convIntent.getChatId(), false);
			if (room == null) {
				// Room not stored yet: keep loading visible and wait for a chat event to retry.
				tabsVisible = true;
				setLoading(true);
				return;
			}
			// The stored room's type replaces whatever chat type the intent carried.
			convIntent.setChatType(room.getType());
			List<ProfileDetails> users = cacheProfiles.getProfilesByParentId(room.getId());
			// Takes the first cached profile whose id differs from the own profile key; an empty
			// list or one holding only the own profile leaves receiver null.
			for (ProfileDetails user : users) {
				if (!user.getUserId().equals(getProfileKey())) {
					receiver = user;
					break;
				}
			}
		}
		
		if (receiver == null) {
			String userId = convIntent.getUserId();
			if(!StringUtils.isEmpty(userId))
				receiver = getProfileSession().getDataAccess().getProfileCache().getProfile(userId);
		}
		
		if (receiver != null) {
			// Clears the chat id and stores the resolved user in the wrapper, so it now describes
			// the conversation by user.
			convIntent.setChatId(null);
			convIntent.setUser(receiver);
			
			//Download user profile if not available
			if (cacheProfiles.getProfile(receiver.getUserId()) == null) {
				setLoading(true);
				new AsyncTask<ProfileDetails, Void, ProfileDetails>() {
					@Override
					protected ProfileDetails doInBackground(ProfileDetails... params) {
						// Fetched from the server and saved to the profile cache.
						String userId = params[0].getUserId();
						// Runs on BackgroundExecutors.pool; the map returned for the one-element
						// id list is read by the same id, so a missing entry gives null.
						return cacheProfiles.getProfilesAndSave(java.util.Collections.singletonList(userId)).get(userId);
					}

					@Override
					protected void onPostExecute(ProfileDetails result) {
						super.onPostExecute(result);
						// Runs on the UI thread; a null profile sends the user back through
						// reload.
						setLoading(false);
						if (result != null)
							showTabs(result.getUserId(), convIntent.getChatType(), convIntent.getExtras());
						else
							reload();
					}
				}.executeOnExecutor(BackgroundExecutors.pool, receiver);
			} else
				showTabs(receiver.getUserId(), convIntent.getChatType(), convIntent.getExtras());
		} else
			reload();
	}

	public void reload() {
		// Leaves through the normal back handling, the same path a back press takes when no
		// fragment consumes it.
		onBackPressed();
	}

    /**
     * Finds the fragment tagged with the receiver id of the tabs currently shown. Returns null when
     * that id is null or empty.
     */
    private Fragment getVisibleFragment() {
    	String tag = chatTabs != null ? chatTabs.getReceiverId() : null;
    	if (!TextUtils.isEmpty(tag))
    		return getSupportFragmentManager().findFragmentByTag(tag);
    	return null;
    }
    
    @Override
    protected Timer2 createDataSource() {
		return new CompositeTimer(getProfileSession(),
				new ElapsedTimer(getProfileSession()),
				new ServerTimer(getProfileSession()));
    }

    @Override
	protected void onProfileReady(ProfileSession profile) {
		super.onProfileReady(profile);
		LocalBroadcastManager receiverManager = LocalBroadcastManager.getInstance(this);
		// All four receivers are local to this process and are unregistered in onPause.
		receiverManager.registerReceiver(chatStateReceiver, chatStateReceiver.getFilter());
		receiverManager.registerReceiver(timeReceiver, new IntentFilter("TIME_ACTION"));
		receiverManager.registerReceiver(profileReceiver, ReceiverProfile.createFilter());
		receiverManager.registerReceiver(productReceiver, ReceiverProduct.createFilter());
	}

    @Override
	protected void onPause() {
		super.onPause();
		LocalBroadcastManager manager = LocalBroadcastManager.getInstance(this);
		manager.unregisterReceiver(chatStateReceiver);
		manager.unregisterReceiver(timeReceiver);
		manager.unregisterReceiver(profileReceiver);
		manager.unregisterReceiver(productReceiver);
	}

	private void onSettings() {
		contentFrame = findViewById(R.id.content_frame);
	}
	
	private void getTabsNavigator() {
		backDialogs = new ProgressDialogHelper(this, new KeyAwareDialog.KeyListener() {
			@Override
			public boolean onKey(int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					// Inside the loading dialog, back only leaves once getElapsedTime reports at
					// least 2000; earlier presses return false and are not consumed.
					if (backDialogs.getElapsedTime() >= 2000) {
						reload();
						return true;
					}
				}
				return false;
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Fragment fragment = getVisibleFragment();
			// The shown fragment gets back first; if it is not a KeyHandler or returns false, the
			// key falls through to default handling.
			if (fragment != null && fragment instanceof KeyHandler) {
				boolean flag = ((KeyHandler) fragment).onKey(keyCode, event);
				if (flag)
					return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}
	
	private void showTabs(String receiverId, int chatType, Bundle params) {
		FragmentManager fragmentManager = getSupportFragmentManager();
		
		FragmentChatTabs fragment = null;
		// Lookup order is the fragment manager by tag, then the soft cache, then a new instance;
		// an empty receiver id always creates a new one.
		if (!TextUtils.isEmpty(receiverId)) {
			fragment = (FragmentChatTabs) fragmentManager.findFragmentByTag(receiverId);
			if (fragment == null)
				fragment = getCachedTabs(receiverId);
		}
		
		if (fragment == null) {
			fragment = FragmentChatTabs.newInstance(receiverId, chatType, params);
			fragment.setSession(getSession());
		}
		
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // Detaching keeps the old fragment in the manager under its tag for later reuse.
        if (chatTabs != null && !chatTabs.equals(fragment) && !chatTabs.isDetached())
        	transaction.detach(chatTabs);
        // Added once under its receiver id; attach re-attaches one detached by an earlier switch.
        if (!fragment.isAdded())
            transaction.add(R.id.content_frame, fragment, receiverId);
        transaction.attach(fragment);
		transaction.commit();
		
		// commit only schedules the transaction, so the fragment may not be attached yet when
		// products are set.
		fragment.setProducts(getProfileSession().getProductManager().getProducts());
		chatTabs = fragment;
		// Recorded after every show, including reuse; the set ignores duplicate codes.
		chatIds.add(MessageTypes.normalizeCode(chatType));
	}
	
	@Override
	public void onAttachFragment (Fragment fragment) {
	    super.onAttachFragment(fragment);
		if (fragment instanceof FragmentChatTabs) {
			FragmentChatTabs fragmentTabs = (FragmentChatTabs)fragment;
			// A later fragment with the same receiver id replaces the entry.
			tabsCache.put(fragmentTabs.getReceiverId(), new SoftReference<FragmentChatTabs>(fragmentTabs));
		}
	}

	private FragmentChatTabs getCachedTabs(String userId) {
		if (TextUtils.isEmpty(userId))
			return null;
		SoftReference<FragmentChatTabs> ref = tabsCache.get(userId);
		return ref != null ? ref.get() : null;
    }

    @Override
	protected ViewSelectorCallback getLoadingController() {
		return backDialogs;
	}
	
	public void postDelayed(Runnable runnable, int delay) {
		// new Handler() binds to the calling thread's looper, so the first call decides where
		// every later runnable runs; the delay is in milliseconds.
		if (handler == null)
			handler = new Handler();
		handler.postDelayed(runnable, delay);
	}

	@Override
	public void onChatMessage(String receiverId, Bundle bundle) {
		if (chatTabs != null)
			chatTabs.onChatMessage(receiverId, bundle);
	}

	public void restartActivity() {
		Intent intent = getIntent();
		// setFlags replaces any flags the current intent already carried with CLEAR_TOP alone.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}

	@Override
	public void onChatEventReady(String receiverId, Bundle bundle) {
		if (chatTabs != null)
			chatTabs.onChatEventReady(receiverId, bundle);
		// Try reopen chat when chat is ready
		if (tabsVisible)
			handleIntent(getIntent());
	}

	@Override
	public void onChatStateChanged(Bundle bundle) {
		// Bundle.getInt returns 0 when "State" is absent.
		int sessionId = bundle.getInt("State");
		if (chatTabs != null)
			chatTabs.onChatStateChanged(sessionId);
	}

	@Override
	public void onChatRefresh(Bundle bundle) {
		if (chatTabs != null)
			chatTabs.refresh();
	}

	private BroadcastReceiver timeReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (chatTabs != null)
				chatTabs.onTimeChanged();
		}
	};
	
	private ReceiverProfile profileReceiver = new ReceiverProfile() {
		@Override
		public void onProfilesUpdated(List<String> ids) {
			// Passes the updated profile ids on only while tabs are shown.
			if (chatTabs != null)
				chatTabs.onIdsUpdated(ids);
		}
	};
	
	private ReceiverProduct productReceiver = new ReceiverProduct() {
		@Override
		public void onProductInstalled(String receiverId) {
			if (chatTabs != null)
				chatTabs.updateProduct(receiverId);
		}
	};

	public static Intent createIntent(Context context, String friendId, int chatType) {
		final ConversationIntent intent = new ConversationIntent(context);
		// Only the user id is set, so handleIntent resolves the receiver by looking that id up in
		// the profile cache.
		intent.setUserId(friendId);
		intent.setChatType(chatType);

		Intent data = intent.getIntent();
		data.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		return data;
	}

	public static Intent createIntentWithExtras(Context context, String friendId, int chatType, Bundle bundle) {
		final ConversationIntent intent = new ConversationIntent(context);
		intent.setUserId(friendId);
		intent.setChatType(chatType);
		intent.setExtra(bundle);

		Intent data = intent.getIntent();
		data.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		return data;
	}

	public static Intent createIntentForTag(Context context, String tag) {
		final ConversationIntent intent = new ConversationIntent(context);
		// Only the chat id is set, so handleIntent takes the stored-room path and may wait for a
		// chat event.
		intent.setChatId(tag);

		Intent data = intent.getIntent();
		data.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		return data;
	}
}
