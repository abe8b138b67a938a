package com.zenvitor.language.android.entities.profile;

import com.zenvitor.language.android.data_access_layer.cache.ChatItemCache;
import com.zenvitor.language.android.data_access_layer.cache.ChatMessageCache;
import com.zenvitor.language.android.data_access_layer.cache.ChatRoomCache;
import com.zenvitor.language.android.data_access_layer.cache.ProfileCache;
import com.zenvitor.language.android.data_access_layer.databases.DatabaseProvider;

/**
 * Per-profile set of in-memory caches that also supplies folder paths as a DatabaseProvider. Each
 * cache is created once with this object and is never replaced.
 */
class ProfileStores extends EntityCache implements DatabaseProvider {
	ProfileStores(ProfilePaths app) {
		this.app = app;
	}

	@Override
	public String getRootFolder() {
		return app.getFolderName();
	}

	@Override
	public String getUserFolder() {
		// A fixed folder name, the same for every profile.
		return "live";
	}

	@Override
	public String getCacheFolder() {
		return app.getRootDirectory().getAbsolutePath();
	}

	private ProfilePaths app;
	private ProfileCache primaryStore = new ProfileCache();
	private ChatItemCache listStore = new ChatItemCache();
	private ChatMessageCache valueStore = new ChatMessageCache();
	private ChatRoomCache keyStore = new ChatRoomCache();

	@Override
	public ProfileCache getCacheStore() {
		return primaryStore;
	}

	@Override
	public ChatItemCache getConnectionPool() {
		return listStore;
	}

	@Override
	public ChatMessageCache getCacheHandle() {
		return valueStore;
	}

	@Override
	public ChatRoomCache getDownloadsHandle() {
		return keyStore;
	}

	@Override
	protected void clearItems() {
		// Base items are cleared first, then each cache is emptied in place, so the getters keep
		// returning the same cache objects after a clear.
		super.clearItems();
		primaryStore.clear();
		valueStore.clear();
		listStore.clear();
		keyStore.clear();
	}
}
