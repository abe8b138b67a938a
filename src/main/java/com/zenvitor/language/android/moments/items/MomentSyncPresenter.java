/*
 * Presents download or sync progress for a video moment. An anonymous FileItem listener passes
 * each download result to the attached SyncView through onSyncUpdate and signals onSyncDone once
 * ready. When no view is attached, both callbacks do nothing beyond FileItem's own handling.
 */
package com.zenvitor.language.android.moments.items;

import com.zenvitor.android.common.servers.central.FileItem;
import com.zenvitor.android.common.servers.central.download.DownloadItem;
import com.zenvitor.language.android.chatitem.Marker;
import com.zenvitor.language.android.chatitem.WeakHolder;
import com.zenvitor.language.android.entities.profile.ProfileSession;
import com.zenvitor.moment.model.VideoItem;

public class MomentSyncPresenter extends BasePresenter<WeakHolder<SyncView>, SyncView>
        implements Marker {

    private final VideoItem moment;
    private FileItem serverListener = new FileItem() {
        @Override
        public void onResult(DownloadItem descr) {
            // super runs first, so FileItem's own result handling happens before the view is told.
            super.onResult(descr);
            SyncView view = getView();
            if (view != null) {
                view.onSyncUpdate(descr);
            }
        }

        @Override
        public void onReady() {
            // As with results, FileItem's own ready handling runs before the view hears about
            // completion.
            super.onReady();
            SyncView view = getView();
            if (view != null) {
                view.onSyncDone();
            }
        }
    };

    public MomentSyncPresenter(ProfileSession profile, VideoItem moment) {
        super(profile, new WeakHolder<SyncView>());
        this.moment = moment;
    }
}
