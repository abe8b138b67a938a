/*
 * Chat row for a video attachment. It finds the attachment named by the conversation item, or the
 * collection's default one, and takes from it the thumbnail size, duration, preview URL and cached
 * file. Download progress from the session is stored and passed on to the bound view. The status
 * resolver and the size are built lazily. resetState drops the resolver, so the next call rebuilds
 * it from the current session.
 */
package com.zenvitor.language.android.chatitem;

import android.view.View;

import com.zenvitor.android.common.audio.ProgressCallback;
import com.zenvitor.android.common.help_classes.AppInfo;
import com.zenvitor.android.common.servers.central.ResultHandler;
import com.zenvitor.chat.conversation.Flags;
import com.zenvitor.chat.data.json.PhraseBookItem;
import com.zenvitor.chat.message.VideoAttachment;
import com.zenvitor.chat.message.ViewCollection;
import com.zenvitor.language.android.core.ThumbnailSpec;
import com.zenvitor.language.android.help_classes.ProgramAccess;
import com.zenvitor.language.android.entities.ChatEnums.ChatCellLayout;
import com.zenvitor.language.android.entities.profile.ProfileSession;
import com.zenvitor.language.android.help_classes.AppLogger;
import com.zenvitor.language.android.help_classes.Size;
import com.zenvitor.language.android.servers.central.cache.ProfileRemoteFile;
import com.zenvitor.language.android.servers.chat.ChatBaseHost;
import com.zenvitor.language.android.servers.chat.ConversationItem;
import com.zenvitor.language.android.servers.chat.conversations.ChatManager;

import java.io.File;

public class VideoMessage extends ChatItemBase2<SizeListener> implements ProgressCallback, FileHolderListener {
	private MessageStatusResolver presenter;
	private Size coordinates;
	/**
	 * Both offset and length stay -1 until the first onProgress call.
	 */
	private int offset = -1;
	private int length = -1;
	private ProgressListener progressListener;

	private Size createCoordinates() {
		ThumbnailSpec spec = com.zenvitor.language.android.servers.ServerRegistry.getProvider().getBeRoom().getSettings().getVideoSettings().getThumbnail();
		return new Size(spec.getWidth(), spec.getHeight());
	}
	
	VideoMessage(boolean isOwn, ProfileSession profile, ChatBaseHost host) {
		super(isOwn, profile, host);
	}

    @Override
    public void setChatSession(ConversationItem session) {
        super.setChatSession(session);
        // Registers this item to receive progress from the session. A session must be set before
        // any method that reads getChatSession is called.
        session.applyState((ProgressCallback) this);
    }

	@Override
	public int getType() {
		return Flags.VIDEO;
	};

	@Override
	public ChatCellLayout getCellLayout() {
		// Own messages use the LEFT layout and others use the RIGHT layout.
		return isOwn() ?
				ChatCellLayout.VIDEO_LEFT :
                ChatCellLayout.VIDEO_RIGHT;
	}
	
	private PhraseBookItem getChatContext() {
        return getChatSession().getContent();
	}
	
	private VideoAttachment getVideoAttachment() {
        ViewCollection attachments = getChatContext().getAttachments();

        // When no attachment matches the session's attachment name, the collection's default is
        // used.
        VideoAttachment attachment = attachments.getItem(getChatSession().getAttachmentName());
        return attachment == null ?
            attachments.getOrDefault():
            attachment;
	}
	
	@Override
	public Size getSize() {
        // Computed once; a later change to the attachment or the screen density does not update
        // it.
        if (coordinates == null) {
            Size s = Size.parse(getVideoAttachment().getThumbnailSize());
            // An empty thumbnail size falls back to the thumbnail width and height from the
            // server's video settings, and either size is then scaled by the device density.
            if (s.isEmpty())
                s = createCoordinates();

            coordinates = s.scale(AppInfo.DeviceInfo.getDensity());
        }

		return coordinates;
	}
	
	@Override
	public void onProgress(int offset, int length) {
		this.offset = offset;
		this.length = length;
		
		SizeListener content = getBoundView();
		if (content != null) {
			content.onProgress(offset, length);
			// The update time is stamped only while a view is bound. Unbound progress only stores
			// offset and length.
			getChatContext().setUpdateTime(System.nanoTime());
		}
	}
	
	public int getOffset() {
		return offset;
	}
	
	public int getLength() {
		return length;
	}

    @Override
    protected MessageStatusResolver getExtraPayload() {
        if (presenter == null)
            presenter = new MessageStatusResolver(getChatSession());
        return presenter;
    }

    @Override
    public void resetState() {
        super.resetState();
        presenter = null;
    }
	
	private boolean updateVisibility() {
		// Returns false without touching the listener when unbound, or when the listener is
		// missing or not visible. Otherwise the placeholder shows while pictures are not accepted
		// (the cell's placeholder asks to accept them).
		if (!isAttached())
			return false;

		boolean ready = false;
		if (progressListener != null && progressListener.isIncoming()) {
			ready = !ProgramAccess.getProgramController().isPicturesAccepted(true);
			progressListener.setDisabledPhotoVisibility(ready ? View.VISIBLE : View.GONE);
		}

		return ready;
	} //updateVisibility()
	
	public void setProgressListener(ProgressListener listener) {
		progressListener = listener;
	}

    public boolean isStreaming() {
        // Either flag, 256 or 8, marks the message as streaming.
        return checkFlag(256) || checkFlag(8);
    }

	/**
	 * The preview's URL: the video's thumbnail (vt). Not getKey, the message key updates are matched on.
	 */
	@Override
	public String getUrl() {
		// Called only for its effect on the placeholder's visibility; its return value is ignored.
		updateVisibility();
		// The attachment's type string is the relative path that is resolved against the profile's
		// file URLs.
		return resolveUrl(getVideoAttachment().getType());
	}

	@Override
	public void setResultHandler(ResultHandler handler) {
		// The remote path is resolved to a file URL by the profile's file cache entry.
		ChatManager.sendRequest(getProfileSession(), handler, getVideoAttachment().getVideoUrl());
	}
	
	@Override
	public int getDuration() {
		return getVideoAttachment().getDuration();
	}

	@Override
	public File getFile() {
		try {
			VideoAttachment attachment = getVideoAttachment();
			// A failure here, including a missing attachment, is logged and gives null.
			ProfileRemoteFile remoteFile = new ProfileRemoteFile(getProfileSession(), attachment.getVideoUrl());
			return remoteFile.getFile();
		} catch (Exception e) {
			AppLogger.logThrowable(e);
		}

		return null;
	}
	
	/** The video's file is in the cache; a zero-length file counts as not downloaded (as DownloadItem). */
	public boolean isDownloaded() {
		File file = getFile();
		return file != null && file.exists() && file.length() > 0;
	}

	private String resolveUrl(String relativeUrl) {
		// getFileUrls is passed false.
		return getProfileSession().getEndpointConfig().getFileUrls(false).getFileUrl(relativeUrl);

	}
	
    @Override
    public int getStatus() {
        // Reports status 1 for every video message.
        return 1;
    }
	
	/** 
	 * Interfaces
	 */
	
	public interface ProgressListener {
		void setDisabledPhotoVisibility(int visibility);
        boolean isIncoming();
    }
}
