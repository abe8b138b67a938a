/*
 * Coalesces downloads so that each key is loaded at most once while in flight, then fans the
 * result out to every waiting listener. FileRequestQueue sits in front of RequestQueue: it groups
 * callers by item key, may delete a stale flagged file, and forwards one request per key to
 * RequestQueue with its own handler. RequestQueue groups callers by download key and hands the
 * first request for a missing file to the ResourceLoader, whose callback delivers the item to all
 * registered listeners. Listeners are held through soft references, so one reclaimed by the
 * garbage collector is skipped silently.
 */
package com.zenvitor.language.android.servers.central.cache;

import android.text.TextUtils;

import com.zenvitor.android.common.servers.central.FileItem;
import com.zenvitor.android.common.servers.central.ResultHandler;
import com.zenvitor.android.common.servers.central.download.DownloadItem;
import com.zenvitor.android.common.servers.central.download.FlaggedDownloadItem;
import com.zenvitor.language.android.data_access_layer.phrases.ResourceLoader;
import com.zenvitor.language.android.help_classes.AppLogger;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MediaServerCache {

    private final RequestQueue requestQueue = new RequestQueue();
    private final FileRequestQueue fileQueue = new FileRequestQueue();
    private final ResourceLoader dataStore = new ResourceLoader();

    public RequestQueue getRequestQueue() {
        return requestQueue;
    }

    public FileRequestQueue getFileQueue() {
        return fileQueue;
    }

    public class FileRequestQueue {
        /**
         * Listeners waiting per item key; an entry exists only while a request for that key is in
         * flight.
         */
        private final Map<String, List<SoftReference<ResultHandler>>> pending = new HashMap<>();
        private final ResultHandler handler = new ResultHandler() {
            @Override
            public void onResult(DownloadItem item) {
                if (!TextUtils.isEmpty(item.getKey())) {
                    String key = ((FlaggedDownloadItem) item).getItemKey();
                    // Removing the entry before notifying lets a listener that requests the same
                    // key again start a fresh download instead of joining a finished one.
                    List<SoftReference<ResultHandler>> listeners = pending.remove(key);
                    if (listeners != null)
                        for (SoftReference<ResultHandler> i : listeners) {
                            ResultHandler listener = i.get();
                            if (listener != null)
                                listener.onResult(item);
                        }
                }
            }
        };

        public void request(FlaggedDownloadItem item, ResultHandler listener) {
            // A null listener makes the call a no-op: nothing is fetched.
            if (listener == null)
                return;
            // Items without a download key are not fetched; the listener only gets onReady, and
            // only if it is a FileItem.
            if (TextUtils.isEmpty(item.getKey())) {
                notifyListener(listener);
                return;
            }
            String key = item.getItemKey();
            // A flagged item already on disk has its file deleted so it is fetched again. The
            // pending check keeps a download already running for the same key from losing its
            // file.
            if (item.isFlagged() && !pending.containsKey(key) && item.isDownloaded()) {
                try {
                    item.getFile().delete();
                } catch (Exception e) {
                    AppLogger.logThrowable(e);
                }
            }
            if (pending.containsKey(key)) {
                pending.get(key).add(new SoftReference<ResultHandler>(listener));
                // Every caller, whether joining or starting a request, gets onReady at once,
                // before the download finishes.
                notifyListener(listener);
            } else {
                List<SoftReference<ResultHandler>> listeners = new ArrayList<>();
                listeners.add(new SoftReference<ResultHandler>(listener));
                pending.put(key, listeners);
                notifyListener(listener);
                // Only the first caller for a key reaches the inner queue, and the shared handler
                // answers for all of them.
                getRequestQueue().request(item, handler);
            }
        }

        private void notifyListener(ResultHandler listener) {
            if (listener instanceof FileItem)
                ((FileItem)listener).onReady();
        }
    }

    public class RequestQueue {
        /**
         * Keyed by getKey(), while the outer queue uses getItemKey().
         */
        private final Map<String, List<SoftReference<ResultHandler>>> pending = new HashMap<>();
        private final ResultHandler handler = new ResultHandler() {
            @Override
            public void onResult(DownloadItem item) {
                if (!TextUtils.isEmpty(item.getKey())) {
                    // Waiting listeners receive the item passed by the loader, which may be a
                    // different instance from the one each of them requested with.
                    List<SoftReference<ResultHandler>> listeners = pending.remove(item.getKey());
                    if (listeners != null)
                        for (SoftReference<ResultHandler> i : listeners) {
                            ResultHandler listener = i.get();
                            if (listener != null)
                                listener.onResult(item);
                        }
                }
            }
        };

        public void request(DownloadItem item, ResultHandler listener) {
            final String key = item.getKey();
            // Without a key there is nothing to coalesce, so the listener is answered at once with
            // the item as it is.
            if (TextUtils.isEmpty(key))
                listener.onResult(item);
            else if (pending.containsKey(key))
                pending.get(key).add(new SoftReference<ResultHandler>(listener));
            else {
                // A file already on disk is reported immediately, without registering anything.
                if (item.isDownloaded())
                    listener.onResult(item);
                else {
                    // The listener list is stored before loadResource is called, so a result
                    // delivered synchronously still finds its listeners.
                    List<SoftReference<ResultHandler>> listeners = new ArrayList<>();
                    listeners.add(new SoftReference<ResultHandler>(listener));
                    pending.put(key, listeners);
                    dataStore.loadResource(item, handler);
                }
            }
        }
    }

}
