package com.zenvitor.language.android.help_classes;

import com.zenvitor.language.android.chatitem.ServerItem;
import com.zenvitor.language.android.entities.profile.ProfileSession;

import java.io.File;

/**
 * ServerItem for an image held in the profile's file cache, looked up by the image URL; its key
 * is the cached file's path and its status is always 0.
 */
public class FileCacheEntry implements ServerItem {
	private final ImageInfo source;
	private final ProfileSession profile;

	public FileCacheEntry(ProfileSession profile, ImageInfo source) {
		this.source = source;
		this.profile = profile;
	}

	private ProfileSession getProfile() {
		return profile;
	}

	@Override
	public String getKey() {
		return getProfile().getFileCache().getEntry(source.getUrl()).getFile().getPath();
	}

	@Override
	public Size getSize() {
		return new Size(source.getWidth(), source.getHeight());
	}

	@Override
	public File getFile() {
		// Failures are logged and give null, while getPath lets its exceptions through.
		try {
            return getProfile().getFileCache().getEntry(source.getUrl()).getFile();
		} catch (Exception e) {
			AppLogger.logThrowable(e);
			return null;
		}
	}

	@Override
	public int getStatus() {
		return 0;
	}
}
