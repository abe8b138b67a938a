/*
 * Shows one downloadable wallpaper image. setImageUrl turns the URL into a full one through the
 * profile's data-scope lookup and queues a download in the media cache. The fileItem callback
 * shows a gray placeholder when ready and the downloaded file on success. setHighlighted switches
 * the background between two colours. getView must run before results arrive and before
 * setHighlighted, since both use its views.
 */
package com.zenvitor.language.android.controllers;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.zenvitor.android.common.servers.central.FileItem;
import com.zenvitor.android.common.servers.central.download.DownloadItem;
import com.zenvitor.android.common.servers.central.download.FlaggedDownloadItem;
import com.zenvitor.language.android.R;
import com.zenvitor.language.android.core.ServiceBase;
import com.zenvitor.language.android.entities.profile.ProfileSession;
import com.zenvitor.language.android.help_classes.ImageLoaderHelper;
import com.zenvitor.language.android.help_classes.ProgramAccess;

public class WallpaperController extends ServiceBase {
    private Context context;
    private View rootView;
    private ImageView imageView;
    private String imageUrl;

    public WallpaperController(ProfileSession profile, Context context) {
        super(profile);
        this.context = context;
    }

    public View getView() {
        if (null == rootView) {
            rootView = LayoutInflater.from(context).inflate(R.layout.control_wallpaper, null);
            rootView.setTag(this);
            bindViews();
        }
        return rootView;
    }

    private void bindViews() {
        imageView = (ImageView) rootView.findViewById(R.id.imgWallpaper);
    }

    public void setImageUrl(String value) {
        imageUrl = value;
        // The resolved address is wrapped in a flagged download item and handed to the shared
        // fileItem callback.
        getProfile().getMediaCache().getFileQueue().request(

                new FlaggedDownloadItem(getProfile().getDataScopeLookup().getUrl(imageUrl))
        , fileItem);
    }

    /**
     * One callback object shared by every request from this controller; a failed download falls
     * back to onReady, which shows the gray placeholder.
     */
    private FileItem fileItem = new FileItem() {
        @Override
        public void onReady() {
            super.onReady();
            ImageLoaderHelper.setResourceImage(imageView, R.drawable.gray_big);
        }

        @Override
        public void onResult(DownloadItem item) {
            super.onResult(item);
            if (item.isDownloaded()) {
                ImageLoaderHelper.displayFile(item.getFile(), imageView);
            }
            else
                this.onReady();
        }
    };

    public void setHighlighted(boolean value) {
        rootView.setBackgroundColor(ProgramAccess.getColor(value ? R.color.lrp_blue3 : R.color.lrp_white));
    }
}
