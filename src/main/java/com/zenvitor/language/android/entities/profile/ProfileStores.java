/*
 * Supplies a profile's folder locations and four in-memory caches to the DAOs that take it. The
 * folder paths come from the ProfilePaths given at construction, except the user folder, which is
 * always "live". clearItems empties the base EntityCache items first and then each of the four
 * caches.
 */
package com.zenvitor.language.android.entities.profile;

import com.zenvitor.language.android.data_access_layer.cache.ChatItemCache;
import com.zenvitor.language.android.data_access_layer.cache.ChatMessageCache;
import com.zenvitor.language.android.data_access_layer.cache.ChatRoomCache;
import com.zenvitor.language.android.data_access_layer.cache.ProfileCache;
import com.zenvitor.language.android.data_access_layer.databases.DatabaseProvider;

class ProfileStores extends EntityCache implements DatabaseProvider {
	ProfileStores(ProfilePaths paths) {
		this.paths = paths;
	}

	@Override
	public String getRootFolder() {
		return paths.getFolderName();
	}

	@Override
	public String getUserFolder() {
		return "live";
	}

	@Override
	public String getCacheFolder() {
		return paths.getRootDirectory().getAbsolutePath();
	}

	private ProfilePaths paths;
	private ProfileCache profileCache = new ProfileCache();
	private ChatItemCache chatItemCache = new ChatItemCache();
	private ChatMessageCache chatMessageCache = new ChatMessageCache();
	private ChatRoomCache chatRoomCache = new ChatRoomCache();

	@Override
	public ProfileCache getCacheStore() {
		return profileCache;
	}

	@Override
	public ChatItemCache getChatItemCache() {
		return chatItemCache;
	}

	@Override
	public ChatMessageCache getCacheHandle() {
		return chatMessageCache;
	}

	@Override
	public ChatRoomCache getChatRoomCache() {
		return chatRoomCache;
	}

	/**
	 * The super call runs first. Without it the base EntityCache's own items would not be cleared
	 * along with the four caches.
	 */
	@Override
	protected void clearItems() {
		super.clearItems();
		profileCache.clear();
		chatMessageCache.clear();
		chatItemCache.clear();
		chatRoomCache.clear();
	}
}
