/*
 * Backs a picture chat message. It picks the image attachment named by the conversation, or the
 * first one, and derives its display size from the thumbnail size, then the full size, then the
 * server's small-thumbnail spec, scaled by density and cached. Download progress reaches
 * onProgress once setChatSession has registered the item, and is stored and forwarded to the bound
 * view. The status resolver is built lazily and dropped in resetState.
 */
package com.zenvitor.language.android.chatitem;

import android.view.View;

import com.zenvitor.android.common.audio.ProgressCallback;
import com.zenvitor.android.common.help_classes.AppInfo;
import com.zenvitor.chat.conversation.Flags;
import com.zenvitor.chat.data.json.PhraseBookItem;
import com.zenvitor.chat.message.CardCollection;
import com.zenvitor.chat.message.ImageAttachment;
import com.zenvitor.language.android.core.ThumbnailSpec;
import com.zenvitor.language.android.help_classes.ProgramAccess;
import com.zenvitor.language.android.entities.ChatEnums;
import com.zenvitor.language.android.entities.profile.ProfileSession;
import com.zenvitor.language.android.help_classes.AppLogger;
import com.zenvitor.language.android.help_classes.Size;
import com.zenvitor.language.android.servers.central.cache.ProfileCacheTask;
import com.zenvitor.language.android.servers.chat.ChatBaseHost;
import com.zenvitor.language.android.servers.chat.ConversationItem;

import java.io.File;

public class PictureMessageItem extends ChatItemBase2<ProgressListener> implements ProgressCallback, ServerItem<ProgressListener> {

	/**
	 * Last downloaded count from onProgress, -1 until the first callback.
	 */
	private int width = -1;
	/**
	 * Last total from onProgress, -1 until the first callback.
	 */
	private int height = -1;
	/**
	 * Display size cached by getDisplaySize; resetState does not clear it.
	 */
	private Size cachedLanguage;
	private MessageStatusResolver itemHelper;
	private ImageStateListener listener;


	private Size defaultLanguage() {
		// Fallback size from the server's small-thumbnail settings, used when both attachment
		// sizes are empty.
		final ThumbnailSpec specThumb = com.zenvitor.language.android.servers.ServerRegistry.getProvider().getBeRoom().getSettings().getPhotoSettings().getSmallThumbnail();
		return new Size(specThumb.getWidth(), specThumb.getHeight());
	}


	PictureMessageItem(boolean defaultTranslationMode, ProfileSession profile, ChatBaseHost helper) {
		super(defaultTranslationMode, profile, helper);
	}


	public interface ImageStateListener {
		void setDisabledPhotoVisibility(int i);
		boolean isIncoming();
	}


	@Override
	public void setChatSession(ConversationItem conversation) {
		super.setChatSession(conversation);
		// Registers the item so that download progress arrives in onProgress.
		conversation.registerProgressCallback((ProgressCallback) this);
	}


	@Override
	public int getType() {
		return Flags.FLAG_4;
	}


	@Override
	public ChatEnums.ChatCellLayout getCellLayout() {
		return isIncoming() ? ChatEnums.ChatCellLayout.PICTURE_LEFT : ChatEnums.ChatCellLayout.PICTURE_RIGHT;
	}


	@Override
	public String getKey() {
		// Path of the cache file for the full-size image URL.
		return getProfileSession().getFileCache().getEntry(getCurrentEntry().getFullUrl()).getFile().getPath();
	}


	/**
	 * The thumbnail's URL, which the cell loads when the picture's own file is not on the device (a
	 * pal's picture).
	 */
	public String getThumbPath() {
		// Updates the listener's placeholder as a side effect; the returned flag is ignored.
		updateListenerVisibility();
		return getProfileSession().getFileCache().fileEntry(getCurrentEntry().getThumbUrl()).getKey();
	}


	private PhraseBookItem getMessageData() {
		return getMessage().getContent();
	}


	// Image under this item's attachment name, falling back to the first one
	private ImageAttachment getCurrentEntry() {
		final CardCollection arrCards = getMessageData().getImages();
		ImageAttachment image = arrCards.getItem(getChatSession().getAttachmentName());
		// Falls back to the first image when none matches the attachment name.
		if (image == null) image = arrCards.getFirst();
		return image;
	}


	public Size getDisplaySize() {
		if (cachedLanguage == null) {
			final ImageAttachment image = getCurrentEntry();
			// Tries the thumbnail size, then the full size, then the default spec, and scales the
			// first non-empty one by screen density.
			Size size = Size.parse(image.getThumbSize());
			if (size.isEmpty()) {
				size = Size.parse(image.getFullSize());
				if (size.isEmpty()) size = defaultLanguage();
			}
			cachedLanguage = size.scale(AppInfo.DeviceInfo.getDensity());
		}
		return cachedLanguage;
	}


	@Override
	public Size getSize() {
		try {
			final Size size = Size.parse(getCurrentEntry().getFullSize());
			// An empty size, or any exception from lookup or parsing, gives Size.DEFAULT.
			return size.isEmpty() ? Size.DEFAULT : size;
		} catch (Exception e) {
			AppLogger.logThrowable(e);
		}
		return Size.DEFAULT;
	}


	@Override
	public int getStatus() {
		return 0;
	}


	@Override
	public File getFile() {
		try {
			// Resolves the cached file at display size; on any exception it logs and returns null.
			return new ProfileCacheTask(getProfileSession(), getProfileSession().getFileCache().getEntry(getCurrentEntry().getFullUrl()), getDisplaySize()).getFile();
		} catch (Exception e) {
			AppLogger.logThrowable(e);
		}
		return null;
	}


	@Override
	public void onProgress(int downloaded, int total) {
		// Stored even without a bound view, so a view bound later can read the latest values
		// through getDownloaded and getTotal.
		width = downloaded;
		height = total;
		final ProgressListener item = getBoundView();
		if (item != null) {
			item.onProgress(downloaded, total);
			// The data timestamp moves only while a view is bound.
			getMessageData().setTimestamp(System.nanoTime());
		}
	}


	public int getDownloaded() {
		return width;
	}


	public int getTotal() {
		return height;
	}


	@Override
	protected MessageStatusResolver getExtraPayload() {
		// Built on first use for the current chat session; resetState nulls it so the next call
		// builds it again.
		if (itemHelper == null)
			itemHelper = new MessageStatusResolver(getChatSession());
		return itemHelper;
	}


	@Override
	public void resetState() {
		super.resetState();
		itemHelper = null;
	}


	/**
	 * Returns true only when attached, an incoming listener exists, and pictures are not accepted
	 * yet (the placeholder is shown). Otherwise the listener is left untouched.
	 */
	private boolean updateListenerVisibility() {
		// When not attached, returns false without touching the listener.
		if (!isAttached())
			return false;
        boolean r = false;
		if (listener != null && listener.isIncoming()) {
			// The placeholder is visible while pictures are not accepted and hidden once they are.
			final boolean needShownPadding = !ProgramAccess.getProgramController().isPicturesAccepted(true);
			listener.setDisabledPhotoVisibility(needShownPadding ? View.VISIBLE : View.GONE);
			r = needShownPadding;
		}
		return r;
	}


	public void setListener(ImageStateListener listener) {
		// With a null listener, or one that is not incoming, updateListenerVisibility leaves
		// everything unchanged.
		this.listener = listener;
	}


}
