package com.zenvitor.language.android.entities.profile;

import com.zenvitor.language.android.data_access_layer.databases.DatabaseProvider;
import com.zenvitor.language.android.data_access_layer.cache.ChatItemCache;
import com.zenvitor.language.android.data_access_layer.cache.ChatMessageCache;
import com.zenvitor.language.android.data_access_layer.cache.ChatRoomCache;
import com.zenvitor.language.android.data_access_layer.cache.ProfileCache;

public class LiveProfile extends EntityCache implements DatabaseProvider {

	@Override
	public String getRootFolder() {
		throw new UnsupportedOperationException();
	}

	@Override
	public String getCacheFolder() {
		throw new UnsupportedOperationException();
	}

	@Override
	public ProfileCache getCacheStore() {
		throw new UnsupportedOperationException();
	}

	@Override
	public ChatItemCache getChatItemCache() {
		throw new UnsupportedOperationException();
	}

	@Override
	public ChatMessageCache getCacheHandle() {
		throw new UnsupportedOperationException();
	}

	@Override
	public ChatRoomCache getChatRoomCache() {
		throw new UnsupportedOperationException();
	}

	@Override
	public String getUserFolder() {
		// This is the one accessor that works, and its folder name is a constant that does not
		// depend on any user id.
		return "live";
	}

}
