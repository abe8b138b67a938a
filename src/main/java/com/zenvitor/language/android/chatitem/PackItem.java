/*
 * Connects a content pack to a chat row. The constructor registers this item on the pack's
 * installation, and progress and install events are then forwarded to the row currently held, if
 * there is one. setState attaches a row and gives it an image URL. That URL comes from the pack's
 * audio tag, resolved once through the profile's data scope lookup and then cached. Install, pause
 * and uninstall requests go through the profile's web facade.
 */
package com.zenvitor.language.android.chatitem;

import com.zenvitor.android.common.installation.InstallInfo;
import com.zenvitor.android.common.content.text.ContentItem;
import com.zenvitor.android.common.text.InstallListener;
import com.zenvitor.language.android.R;
import com.zenvitor.language.android.core.ServiceBase;
import com.zenvitor.language.android.entities.profile.ProfileSession;

public class PackItem extends ServiceBase implements InstallListener {
	
	/**
	 * getRow reads from this holder and may return null, so each forwarded event checks for a row
	 * first.
	 */
	private WeakChatHolder<ChatRow> holder = new WeakChatHolder<ChatRow>(new AvatarImageLoader(false, R.drawable.ic_atom));
    private final ContentItem item;
    private String title;
	
	public PackItem(ProfileSession profile, ContentItem packInfo) {
        super(profile);
		item = packInfo;
        // The listener is added here and no method in this class removes it.
        item.getInstallation().addListener(this);
	}

	public void setState(ChatRow viewHolder) {
		holder.set(viewHolder);
        holder.setImageUrl(loadTitle());
	}
	
	public void setStateQuietly(ChatRow viewHolder) {
		// Passes the row to holder.clear, the counterpart of holder.set in setState; unlike
		// setState, it sets no image URL.
		holder.clear(viewHolder);
	}

    protected ChatRow getRow() {
        return holder.get();
    }

    private String loadTitle() {
        if (title == null)
            title = getProfile().getDataScopeLookup().getUrl(item.getAudioTag());
        return title;
    }

    public String getName() {
		return item.getSubtitle();
	}
	
	public boolean canInstall() {
		// An install is attempted only for ids of zero or less. For example, id 5 returns false
		// without any call, while id 0 returns the result of install.
		if ((item.getId() <= 0))
            return getProfile().getWebFacade().getPronWeb().install(item, true);
		return false;
	}
	
	public boolean canUninstall() {
        // Uses the same id test as canInstall, but calls pause.
        if ((item.getId() <= 0))
            return getProfile().getWebFacade().getPronWeb().pause(item);
		return false;
	}

    public boolean canRemove() {
        // Unlike the two methods above, this calls uninstall with no id test.
        return getProfile().getWebFacade().getPronWeb().uninstall(item);
    }

    @Override
    public void onProgress(int current, int total) {
        ChatRow row = getRow();
        if (row != null)
            row.onProgress(current, total);
    }

	@Override
	public void onInstall(InstallInfo status) {
        ChatRow row = getRow();
        if (row != null)
            row.onInstall(status);
	}
	
	public long getSize() {
		return item.getTimestamp();
	}
	
	public int getVersion() {
		return item.getCount();
	}

    public int getProgress() {
        return item.getInstallation().getProgress();
    }

    public InstallInfo getInstallStatus() {
		InstallInfo status = item.getInstallation().getStatus();
		// For example, status NONE with id 12 is reported as INSTALLED, while NONE with id 0 is
		// returned as it is.
		return status == InstallInfo.NONE && item.getId() > 0 ? InstallInfo.INSTALLED : status;
	}
	
	public int getId() {
		return item.getId();
	}
}
