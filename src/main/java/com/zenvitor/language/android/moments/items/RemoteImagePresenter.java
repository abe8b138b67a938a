/*
 * Image presenter variant that finds its file in the profile's file cache by the moment's URL. It
 * exposes that file to callers as a server item with a key, a size and a file.
 */
package com.zenvitor.language.android.moments.items;

import com.zenvitor.android.common.servers.central.download.FlaggedDownloadItem;
import com.zenvitor.language.android.chatitem.ServerItem;
import com.zenvitor.language.android.entities.profile.ProfileSession;
import com.zenvitor.language.android.help_classes.AppLogger;
import com.zenvitor.language.android.help_classes.Size;
import com.zenvitor.moment.model.PhotoItem;

import java.io.File;
import java.util.List;

public class RemoteImagePresenter extends ImagePresenter implements ServerItem {

    public RemoteImagePresenter(ProfileSession profile, List<PhotoItem> moments) {
        // Only the first photo is used. An empty list makes get(0) throw
        // IndexOutOfBoundsException.
        super(profile, moments.get(0));
    }

    public RemoteImagePresenter(ProfileSession profile, PhotoItem moment) {
        super(profile, moment);
    }

    @Override
    public String getKey() {
        // Uses the file path of the cache entry that lowerPathEntry returns for the URL. Unlike
        // getFile, this method does not catch exceptions.
        return getProfile().getFileCache().lowerPathEntry(getMoment().getUrl()).getFile().getPath();
    }

    @Override
    public Size getSize() {
        try {
            Size dstSize = Size.parse(getMoment().getSize());
            return dstSize.isEmpty()  ? Size.DEFAULT : dstSize;
        } catch (Exception ex) {
            AppLogger.logThrowable(ex);
            return Size.DEFAULT;
        }
    }

    @Override
    public File getFile() {
        try {
            // Any exception while looking up the cache entry or wrapping it is logged and ends in
            // a null return, so callers must handle null.
            FlaggedDownloadItem downloadItem = new FlaggedDownloadItem(getProfile().getFileCache().lowerEntry(getMoment().getUrl(), true));

            return downloadItem.getFile();
        } catch (Exception ex) {
            AppLogger.logThrowable(ex);
        }
        return null;
    }

    @Override
    public int getStatus() {
        return 0;
    }
}
