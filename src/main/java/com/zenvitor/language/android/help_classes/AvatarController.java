/*
 * Fetches an avatar file through the profile's file cache, by path or by name, and queues its
 * download on the media cache's file queue with the caller's FileItem; when no entry is found or
 * anything throws, the listener's onReady is called at once instead. One loader is created lazily
 * and reused.
 */
package com.zenvitor.language.android.help_classes;

import com.zenvitor.android.common.servers.central.FileItem;
import com.zenvitor.android.common.servers.central.download.FlaggedDownloadItem;
import com.zenvitor.language.android.core.ServiceBase;
import com.zenvitor.language.android.entities.profile.ProfileSession;
import com.zenvitor.language.android.servers.central.cache.FileCacheEntry;

public class AvatarController extends ServiceBase {

	public AvatarController(ProfileSession profileSession) {
		super(profileSession);
	}
	
	private AvatarLoader loader;
	public AvatarLoader getLoader() {
		if (loader == null)
			loader = new AvatarLoader();
		return loader;
	}
	
	public void loadDefaultAvatar() {
		getLoader().loadDefault();
	}
	
	public class AvatarLoader {
		AvatarLoader() {
		}

		/**
		 * Asks for the same default path twice, once as a path and once as a name, each time with
		 * no listener.
		 */
		private void loadDefault() {
			loadByPath("/staticcontent/default_user.jpg", null);
			loadByName("/staticcontent/default_user.jpg", null);
		}
		
		public void loadByPath(String filePath, FileItem listener) {
			try {
				// A null listener becomes an empty FileItem so the calls below need no null
				// checks.
				if(listener == null)
					listener = new FileItem() {};
				FileCacheEntry cache = null;
				// A failed lookup is swallowed and treated like a missing entry.
				try {
					cache = getProfile().getFileCache().getByPath(filePath);
				} catch(Exception ex) {
				}
				
				if(cache != null)
					getProfile().getMediaCache().getFileQueue().request(new FlaggedDownloadItem(cache), listener);
				else
					listener.onReady();
			} catch (Exception ex) {
				AppLogger.logThrowable(ex);
				if(listener != null)
					listener.onReady();
			}
		}
		
		public void loadByName(String key, FileItem listener) {
			try {
				if(listener == null)
					listener = new FileItem() {};
				FileCacheEntry cache = null;
				try {
					cache = getProfile().getFileCache().getByName(key);
				} catch(Exception ex) {
				}
				
				if(cache != null)
					getProfile().getMediaCache().getFileQueue().request(new FlaggedDownloadItem(cache), listener);
				else
					listener.onReady();
			} catch (Exception ex) {
				AppLogger.logThrowable(ex);
				if(listener != null)
					listener.onReady();
			}
		}
	}
}
