/*
 * Downloads pronunciation audio for a word in a language, optionally for a listener tag, through
 * the profile's file cache. The WordAudioFile task decides where the audio lives, and the download
 * key is the pronunciation URL, built lazily. A download counts as done when the task found a
 * local recording in the database, or when the downloaded file exists and is less than a day old.
 */
package com.zenvitor.language.android.servers.central.cache;

import com.zenvitor.android.common.help_classes.StringUtils;
import com.zenvitor.android.common.list.Tag;
import com.zenvitor.android.common.servers.central.download.DownloadItem;
import com.zenvitor.language.android.entities.profile.ProfileContext;
import com.zenvitor.language.android.entities.profile.ProfileSession;
import com.zenvitor.language.android.help_classes.LanguageHelper;
import com.zenvitor.language.android.help_classes.endpoints.AppConfig;

import java.io.File;

public class WordAudioDownload extends DownloadItem
{
	private String word;
	private String language;
	private Tag listener;
	private ProfileSession profile;
	
	public WordAudioDownload(String word, String language, Tag listener, ProfileSession profile)
	{
		this.word = word;
		this.language = language;
		// An empty language falls back to the one resolved for the profile; the task and the key
		// both use the resolved value.
		this.language = StringUtils.isEmpty((CharSequence) language) ? LanguageHelper.resolveLanguage((ProfileContext) profile) : language;
		this.listener = listener;
		this.profile = profile;
		setPriority(this.profile.getFileCache().getTtl());
		// isLocalReady casts this task to WordAudioFile, so wordAudio must return one.
		setTask(this.profile.getFileCache().wordAudio(word, this.language, listener, profile));
		// getKey passes the retry count into the pronunciation URL, so it must be set before the
		// key is first built.
		setRetries(AppConfig.getInstance().getCdnRevPhrF());
	}
	
	public String getWord() {
		return word;
	}

	public String getLanguage() {
		return language;
	}
	
	public Tag getListener(){
		return listener;
	}

	@Override
	public String getKey() {
		// The key is built on first use and stored through setKey, so later changes to retries do
		// not alter it.
		if (super.getKey() == null) {
			setKey(profile.getFileCache().buildPronUrl(getLanguage(), getWord(), getListener(), getRetries()));
		}
		return super.getKey();
	}

	private boolean isLocalReady() {
		return ((WordAudioFile)getTask()).isLoaded();
	}
	
	@Override
	public boolean isDownloaded() {
		// && binds tighter than ||, so a locally resolved word is ready regardless of the
		// downloaded file's age.
		return isLocalReady() || super.isDownloaded() && isFresh(getFile());
	}

	// Cached files count as fresh for one day.
	private boolean isFresh(File file) {
		return profile.getFileCache().getTtl() > 0

				&& System.currentTimeMillis() - file.lastModified() < 86400000L
				&& file.exists();
	}
	
}
