/*
 * Refreshes the profile's chat exception set once, in the background, after both the chat refresh
 * and the chats-loaded signal have arrived, in either order. Each atomic flag moves from 0 to 1
 * only once, and since both entry points are synchronized only the second of them passes the gate
 * in scheduleUpdate, so at most one update is scheduled per tracker. The stored sync flags decide
 * whether the chat step runs, and a success bit is written back into them.
 */
package com.zenvitor.language.android.help_classes;

import com.zenvitor.chat.callbacks.Refreshable;
import com.zenvitor.chat.conversation.ChatRoom;
import com.zenvitor.language.android.core.ServiceBase;
import com.zenvitor.language.android.data_access_layer.tables.ChatExceptionDao;
import com.zenvitor.language.android.entities.profile.ProfileInfo;
import com.zenvitor.language.android.entities.profile.ProfileSession;
import com.zenvitor.language.android.entities.profile.ProfileUpdate;
import com.zenvitor.language.android.entities.profile.SessionManager;
import com.zenvitor.language.android.servers.BackgroundExecutors;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

public class ChatSyncTracker extends ServiceBase implements Refreshable {

	private AtomicInteger profileFlag = new AtomicInteger(0);
	private AtomicInteger chatFlag = new AtomicInteger(0);
	
	public ChatSyncTracker(ProfileSession profileSession) {
		super(profileSession);
	}
	
	@Override
	public synchronized void refresh() {
		if(!chatFlag.compareAndSet(0, 1))
			return;

		scheduleUpdate();
	}
		
	public synchronized void markChatsLoaded() {
		if(!profileFlag.compareAndSet(0, 1))
			return;
		
		scheduleUpdate();
	}
	
	private void scheduleUpdate() {
		// Returns unless both signals have arrived; e.g. refresh sets chatFlag and returns here,
		// then markChatsLoaded sets profileFlag and continues.
		if(chatFlag.get() <= 0 || profileFlag.get() <= 0)
			return;
		
		final ThresholdCounter counter = new ThresholdCounter(getProfileInfo().getSyncFlags());
		if(counter.isThresholdReached())
			return;

		BackgroundExecutors.pool.execute(new Runnable() {
			@Override
			public void run() {
				try {
					applyUpdate(counter);
				} catch (Exception ex) {
					AppLogger.logThrowable(ex);
				}
			}
		});
	};
	
	private void applyUpdate(ThresholdCounter counter) {
		int flags = 0;

		// syncChats returns 1 on success, the same bit as THRESHOLD_CHATS, so stored flags of 0
		// become 1 and are saved, while a failure returns 0 and saves nothing.
		if (!counter.hasFlags(THRESHOLD_CHATS))
			flags |= syncChats();
		
		if (flags != 0)
			saveFlags(flags | counter.getFlags());
	}
	
	private ProfileInfo getProfileInfo() {
		return getProfile().getProfileInfo();
	}
	
	private void saveFlags(int flags) {
		ProfileUpdate profileUpdate = SessionManager.createSession(getProfileInfo());
		if(profileUpdate == null)
			return;
		
		profileUpdate.setSyncFlags(flags);
		SessionManager.updateSession(profileUpdate);
	}
	
	private synchronized int syncChats() {
		int flag = 0;
		try {
			// local.db is the profile's own, so its rooms are this profile's chats.
			List<ChatRoom> chats = getDataAccess().getRoomDao().getAll();
			// An empty room list skips the replacement but still counts as success.
			if(!chats.isEmpty()) {
				List<Integer> chatIds = new ArrayList<Integer>();
				for (ChatRoom chat : chats)
					chatIds.add(chat.getId());
				
				Set<Integer> chatExceptions = new HashSet<Integer>(new ChatExceptionDao(getProfile().getDatabaseProvider()).getExceptions(chatIds));
				getProfile().getChatOptions().getExceptions().replace(chatExceptions);
			}
			flag = 1;
		} catch (Exception ex) {
			AppLogger.logThrowable(ex);
		}
		
		return flag;
	}
	
	private static final int THRESHOLD_CHATS = 1;
}
