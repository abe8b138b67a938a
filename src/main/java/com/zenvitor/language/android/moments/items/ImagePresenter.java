/*
 * Presents one photo moment. When a view attaches, it asks its WeakChatHolder container to load
 * the image at the view's width and height. The image location is either the moment's tag name as
 * a local path or a URL looked up in the profile's data scope, as chosen by useLocalFile. The
 * image load and the non-local getFile share one cached location.
 */
package com.zenvitor.language.android.moments.items;

import com.zenvitor.language.android.chatitem.FileHolder;
import com.zenvitor.language.android.chatitem.Marker;
import com.zenvitor.language.android.chatitem.MomentImageLoader;
import com.zenvitor.language.android.chatitem.SendState;
import com.zenvitor.language.android.chatitem.WeakChatHolder;
import com.zenvitor.language.android.entities.profile.ProfileSession;
import com.zenvitor.language.android.help_classes.AppLogger;
import com.zenvitor.language.android.help_classes.Size;
import com.zenvitor.moment.model.PhotoItem;

import java.io.File;

public class ImagePresenter extends BasePresenter<WeakChatHolder<ImageView2>, ImageView2>
        implements FileHolder, Marker {

    private final PhotoItem moment;
    private String cachedUri;
    private boolean useLocalFile;


    ImagePresenter(ProfileSession profile, PhotoItem moment) {
        super(profile, new WeakChatHolder<ImageView2>(new MomentImageLoader(false)));
        this.moment = moment;
    }

    public PhotoItem getMoment() {
        return moment;
    }

    @Override
    public void attachView(ImageView2 view) {
        super.attachView(view);
        SendState sendState = getViewMode();
        // Loading happens only in NONE or NORMAL mode. Because getViewMode here returns NORMAL,
        // every attach triggers a load.
        if (sendState == SendState.NONE || sendState == SendState.NORMAL) {
            getContainer().setImageUrlSized(resolveUri(), view.getWidth(), view.getHeight());
        }
    }

    private String resolveUri() {
        if (cachedUri == null) {
            if (useLocalFile) {
                cachedUri = "file://" + moment.getTagName();
            } else {
                cachedUri = getProfile().getDataScopeLookup().getUrl(moment.getUrl());
            }
        }
        return cachedUri;
    }

    public Size getLoadState() {
        // Any parse exception is logged and, like an empty parsed size, falls back to
        // Size.DEFAULT.
        try {
            Size dstSize = Size.parse(moment.getSize());
            return dstSize.isEmpty()  ? Size.DEFAULT : dstSize;
        } catch (Exception ex) {
            AppLogger.logThrowable(ex);
            return Size.DEFAULT;
        }
    }

    public SendState getViewMode() {
        return SendState.NORMAL;
    }

    public void setLocalFile(boolean useLocalFile) {
        this.useLocalFile = useLocalFile;
    }

    @Override
    public File getFile() {
        // The local case reads the tag name directly and skips the cached URI.
        if (useLocalFile) {
            return new File(moment.getTagName());
        }
        return new File(resolveUri());
    }

    @Override
    public int getStatus() {
        return 0;
    }
}
