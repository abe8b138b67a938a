/*
 * Hosts a chat-tabs fragment for the conversation partner named by the launching intent.
 * onSessionReady builds the layout, the back-key dialog helper and the chat state receiver.
 * handleIntent then finds a receiver from the intent's user, its chat id (via the stored room and
 * its cached profiles) or its user id, and fetches a missing profile on a background pool.
 * showTabs swaps the shown tabs to the fragment tagged with that receiver id, reusing fragments
 * from the manager or a soft cache filled in onAttachFragment. Chat callbacks and local broadcasts
 * go to the current tabs, and a failed lookup or unconsumed back key opens navigation and
 * finishes.
 */
package com.zenvitor.language.android.ui.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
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
import com.zenvitor.language.android.R;
import com.zenvitor.language.android.data_access_layer.tables.UserProfileCache;
import com.zenvitor.language.android.entities.ChatEnums;
import com.zenvitor.language.android.entities.profile.ProfileSession;
import com.zenvitor.language.android.entities.profile.ProfileInfo;
import com.zenvitor.language.android.entities.profile.ProfileDetails;
import com.zenvitor.language.android.help_classes.endpoints.AppConfig;
import com.zenvitor.language.android.intents.ConversationIntent;
import com.zenvitor.language.android.loaders.messages.ChatStateReceiver;
import com.zenvitor.language.android.servers.BackgroundExecutors;
import com.zenvitor.language.android.servers.chat.callbacks.ResultCallback2;
import com.zenvitor.language.android.servers.receivers.ReceiverProduct;
import com.zenvitor.language.android.servers.timing.CompositeTimer;
import com.zenvitor.language.android.servers.timing.ElapsedTimer;
import com.zenvitor.language.android.servers.timing.ServerTimer;
import com.zenvitor.language.android.servers.timing.Timer2;
import com.zenvitor.language.android.ui.custom.ProgressDialogHelper;
import com.zenvitor.language.android.ui.custom.connection.ControlConnectionState;
import com.zenvitor.language.android.ui.fragments.FragmentChatTabs;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ActivityChatRoomNew extends HPActivityBase implements ResultCallback2 {

	/**
	 * Tabs fragment currently shown; stays null until showTabs runs, so every forwarding callback
	 * below checks it first.
	 */
	private FragmentChatTabs chatTabs;
	private View contentFrame;
	private ProgressDialogHelper backDialogs;
	private ChatStateReceiver chatStateReceiver;
	/**
	 * Keyed by receiver id. Soft references let the collector drop fragments under memory
	 * pressure, so a key can be present while its fragment is gone.
	 */
	private Map<String, SoftReference<FragmentChatTabs>> tabsCache = new HashMap<String, SoftReference<FragmentChatTabs>>();
	/**
	 * True while the intent's chat id has no stored room yet; onChatEventReady then re-runs
	 * handleIntent on the activity's intent.
	 */
	private boolean waitingForChat;
	
	@Override
	protected void onSessionReady(Bundle state, ProfileSession session) {
		// Skips all setup when the activity is already finishing, so no receiver or views are
		// created for it.
		if (isFinishing())
			return;
		// Built here because onProfileReady registers this instance with its own filter and
		// onPause unregisters it.
		chatStateReceiver = new ChatStateReceiver(this);
		setContentView(R.layout.activity_chat_room_new);
		bindViews();
		// Builds backDialogs, which getLoadingController returns.
		onSettings();
		handleIntent(getIntent());
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Re-resolves the receiver for an intent delivered to the running instance, switching the
		// shown tabs to the new partner.
		handleIntent(intent);
	}

	@Override
	public void startDataSource() {
		super.startDataSource();
	}
	
	private void handleIntent(Intent intent) {
		if (intent == null)
			return;
		// Clears any earlier waiting state and loading indicator so each intent starts from idle.
		waitingForChat = false;
		setLoading(false);
		final ConversationIntent convIntent = new ConversationIntent(intent);
		
		//When application launched from notify
		//switch chat from phrase book to text mode
		if (convIntent.isLaunchFromNotify()) {
			// Only the phrase-book mode is changed to text; any other mode stored for this chat id
			// is left as it is.
			if (AppConfig.getInstance().getUserSettings().getInputMode(convIntent.getChatId()) == ChatEnums.InputMode.PHRASE_BOOK)
				AppConfig.getInstance().getUserSettings().setInputMode(convIntent.getChatId(), ChatEnums.InputMode.TEXT);
			ControlConnectionState.reset();
		}
		
		ProfileDetails receiver = convIntent.getUser();
		final UserProfileCache cacheProfiles = getProfileSession().getDataAccess().getProfileCache();
		// The chat id path is used only when the intent carries no user object.
		if (receiver == null && !TextUtils.isEmpty(convIntent.getChatId())) {
			ChatRoom room = getProfileSession().getDataAccess().getChatRoomDao().getMessageByKey(convIntent.getChatId(), false);
			if (room == null) {
				// Room not stored yet: keep loading visible and return; the retry happens when a
				// chat event arrives.
				waitingForChat = true;
				setLoading(true);
				return;
			}
			List<ProfileDetails> users = cacheProfiles.getProfilesByParentId(room.getId());
			// Takes the first cached profile of the room whose id differs from the own profile
			// key; if the list is empty or holds only the own profile, receiver stays null and the
			// user id fallback runs.
			for (ProfileDetails user : users) {
				if (!user.getUserId().equals(getProfileKey())) {
					receiver = user;
					break;
				}
			}
		}
		
		// Last fallback: the intent's plain user id, looked up in the profile cache; an empty id
		// leaves receiver null.
		if (receiver == null) {
			String userId = convIntent.getUserId();
			if(!StringUtils.isEmpty(userId))
				receiver = cacheProfiles.getProfile(userId);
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
						// id list is read back by the same id, giving null when the server result
						// lacks it.
						return cacheProfiles.getProfilesAndSave(java.util.Collections.singletonList(userId)).get(userId);
					}

					@Override
					protected void onPostExecute(ProfileDetails result) {
						super.onPostExecute(result);
						// Runs on the UI thread; a null result means the profile could not be
						// fetched, so the activity leaves for navigation.
						setLoading(false);
						if (result != null)
							showTabs(result.getUserId(), convIntent.getChatType(), convIntent.getExtras());
						else
							openNavigationAndFinish(false);
					}
				}.executeOnExecutor(BackgroundExecutors.pool, receiver);
			} else
				showTabs(receiver.getUserId(), convIntent.getChatType(), convIntent.getExtras());
		} else
			openNavigationAndFinish(false);
	}
	
    /**
     * Finds the fragment tagged with the receiver id of the tabs currently shown. Returns null
     * when that id is null or empty.
     */
    private Fragment reload() {
    	String tag = chatTabs != null ? chatTabs.getReceiverId() : null;
    	if (!TextUtils.isEmpty(tag))
    		return getSupportFragmentManager().findFragmentByTag(tag);
    	return null;
    }
    
    @Override
    protected Timer2 createDataSource() {
		// Data source combines an elapsed-time and a server timer, all bound to the same profile
		// session.
		return new CompositeTimer(getProfileSession(),
				new ElapsedTimer(getProfileSession()),
				new ServerTimer(getProfileSession()));
    }

    @Override
	protected void onProfileReady(ProfileSession profile) {
		super.onProfileReady(profile);
		LocalBroadcastManager manager = LocalBroadcastManager.getInstance(this);
		// LocalBroadcastManager delivers only broadcasts sent inside this process; "TIME_ACTION"
		// drives timeReceiver.
		manager.registerReceiver(chatStateReceiver, chatStateReceiver.getFilter());
		manager.registerReceiver(timeReceiver, new IntentFilter("TIME_ACTION"));
		manager.registerReceiver(productReceiver, ReceiverProduct.createFilter());
	}

    @Override
	protected void onPause() {
		super.onPause();
		LocalBroadcastManager manager = LocalBroadcastManager.getInstance(this);
		// Paired with the registrations in onProfileReady.
		manager.unregisterReceiver(chatStateReceiver);
		manager.unregisterReceiver(timeReceiver);
		manager.unregisterReceiver(productReceiver);
	}

	private void bindViews() {
		contentFrame = findViewById(R.id.content_frame);
	}
	
	private void onSettings(){
		backDialogs = new ProgressDialogHelper(this, new KeyAwareDialog.KeyListener() {
			@Override
			public boolean onKey(int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					// Inside the loading dialog, back only leaves once getElapsedTime reports at
					// least 2000; earlier presses return false and are not consumed here.
					if (backDialogs.getElapsedTime() >= 2000) {
						openNavigationAndFinish(true);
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
			// The shown fragment gets the back key first; only if it is a KeyHandler and returns
			// true does the activity stop there.
			Fragment fragment = reload();
			if (fragment != null && fragment instanceof KeyHandler) {
				boolean flag = ((KeyHandler) fragment).onKey(keyCode, event);
				if (flag)
					return true;
			}
			// Otherwise back never pops to a previous screen; it always opens navigation and
			// finishes.
			openNavigationAndFinish(true);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	private void showTabs(String receiverId, int chatType, Bundle params) {
		FragmentManager fragmentManager = getSupportFragmentManager();
		
		FragmentChatTabs fragment = null;
		// Lookup order is the fragment manager by tag, then the soft cache, then a new instance; a
		// null or empty receiver id always creates a new one.
		if (!TextUtils.isEmpty(receiverId)) {
			fragment = (FragmentChatTabs) fragmentManager.findFragmentByTag(receiverId);
			if (fragment == null)
				fragment = getCachedTabs(receiverId);
		}
		
		if (fragment == null) {
			fragment = FragmentChatTabs.newInstance(receiverId, chatType, params);
			// Only newly created fragments get the session; reused ones keep the one they had.
			fragment.setSession(getSession());
		}
		
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // Detaching keeps the old fragment in the manager under its tag, so switching back to that
        // receiver finds it by tag.
        if (chatTabs != null && !chatTabs.equals(fragment) && !chatTabs.isDetached())
        	transaction.detach(chatTabs);
        // A fragment is added once under its receiver id; attach then re-attaches one that an
        // earlier switch detached.
        if (!fragment.isAdded())
            transaction.add(R.id.content_frame, fragment, receiverId);
        transaction.attach(fragment);
		transaction.commit();
		
		// commit only schedules the transaction, so products are set on a fragment that may not be
		// attached yet.
		fragment.setProducts(getProfileSession().getProductManager().getProducts());
		chatTabs = fragment;
	}
	
	@Override
	public void onAttachFragment (Fragment fragment) {
	    super.onAttachFragment(fragment);
		if (fragment instanceof FragmentChatTabs) {
			FragmentChatTabs fragmentTabs = (FragmentChatTabs)fragment;
			// Records each tabs fragment the manager attaches, including restored ones; a later
			// fragment with the same receiver id replaces the entry.
			tabsCache.put(fragmentTabs.getReceiverId(), new SoftReference<FragmentChatTabs>(fragmentTabs));
		}
	}

	private FragmentChatTabs getCachedTabs(String userId) {
		if (TextUtils.isEmpty(userId))
			return null;
		SoftReference<FragmentChatTabs> ref = tabsCache.get(userId);
		// Returns null both for unknown ids and for references the collector has cleared.
		return ref != null ? ref.get() : null;
    } 
	
	private BroadcastReceiver timeReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Time broadcasts before any tabs are shown are ignored.
			if (chatTabs != null)
				chatTabs.onTimeChanged();
		}
	};
	
	private ReceiverProduct productReceiver = new ReceiverProduct() {
		@Override
		public void onProductInstalled(String receiverId) {
			if (chatTabs != null)
				chatTabs.updateProduct(receiverId);
		}
	};
	
	public void openNavigationAndFinish(boolean isOpenedFromSettings) {
		// Starts navigation with CLEAR_TOP and CLEAR_TASK, then finishes this activity.
		startActivityClearTop(ActivityNavigationChat.class);
        finish();
    }
	
	private void startActivityClearTop(Class<?> activityClass) {
		Intent intent = new Intent(this, activityClass);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(intent);
	}

	 @Override
		protected ViewSelectorCallback getLoadingController() {
			// Null until onSettings has run in onSessionReady.
			return backDialogs;
	}

	@Override
	public void onChatMessage(String receiverId, Bundle bundle) {
		if (chatTabs != null)
			chatTabs.onChatMessage(receiverId, bundle);
	}

	@Override
	public void onChatEventReady(String receiverId, Bundle bundle) {
		if (chatTabs != null)
			chatTabs.onChatEventReady(receiverId, bundle);
		// Try reopen chat when chat is ready
		if (waitingForChat)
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
}
