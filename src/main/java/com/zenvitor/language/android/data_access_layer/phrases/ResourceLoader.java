/*
 * Downloads DownloadItem contents in the background and reports each item back through a
 * ResultHandler. The entry points that start work funnel into one AsyncTask on
 * BackgroundExecutors.pool, whose body is downloadIfMissing. That method streams the download into
 * the item's saveStream and then calls release. An item with an empty key is returned to the
 * handler at once, without a task.
 */
package com.zenvitor.language.android.data_access_layer.phrases;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.zenvitor.android.common.network.download.Downloader;
import com.zenvitor.android.common.io.stream.StreamHandler;
import com.zenvitor.android.common.servers.central.download.DownloadItem;
import com.zenvitor.android.common.servers.central.ResultHandler;
import com.zenvitor.language.android.help_classes.AppLogger;
import com.zenvitor.language.android.servers.BackgroundExecutors;

import java.io.InputStream;

public class ResourceLoader {

	private static AsyncTask<DownloadItem, Integer, DownloadItem> createDownloadTask(final ResultHandler callback) {
		return new AsyncTask<DownloadItem, Integer, DownloadItem>() {
			@Override
			protected DownloadItem doInBackground(DownloadItem... param) {
				return download(param);
			}

			@Override
			protected void onPostExecute(DownloadItem result) {
				deliver(result);
			}

			protected DownloadItem download(DownloadItem[] downLoadItems){
				DownloadItem downloadItem = downLoadItems[0];
				// Failures are logged inside downloadIfMissing, so the item is still handed back,
				// whether it was downloaded or not.
				ResourceLoader.downloadIfMissing(downloadItem);
				return downloadItem;
			}

			protected void deliver(DownloadItem result){
				super.onPostExecute(result);
				if (callback != null)
					callback.onResult(result);
			}
		};
	}

	public static void downloadIfMissing(final DownloadItem downloadItem) {
		try {
			// Items already downloaded are left alone, so repeated calls do no network work.
			if (!downloadItem.isDownloaded()) {
				Downloader downloader = new Downloader(downloadItem.getKey(), new StreamHandler() {
					@Override
					public void onStream(InputStream is, int index) {
						downloadItem.saveStream(is);
					}
				}, downloadItem.getTask());
				downloader.execute();
				// Runs only after execute returns; if execute throws, the catch is reached before
				// release.
				downloadItem.release();
			}
		} catch (Exception e) {
			AppLogger.logThrowable(e);
		}
	}

//region Sbj: loadResource
	public void loadResource(DownloadItem downloadItem, ResultHandler callback) {
		// With an empty key, the handler is called directly on the caller's thread and no download
		// starts; otherwise the handler is called on the main thread after the task finishes.
		if (TextUtils.isEmpty(downloadItem.getKey()))
			callback.onResult(downloadItem);
		else{
			createDownloadTask(callback).executeOnExecutor(BackgroundExecutors.pool, new DownloadItem[]{downloadItem});
		}
	}
//endregion

//region Sbj: Static LoadResource
	public static void loadResourceAsync(DownloadItem downloadItem, ResultHandler callback) {
		// Same flow as loadResource, without needing an instance.
		if (TextUtils.isEmpty(downloadItem.getKey()))
			callback.onResult(downloadItem);
		else{
			createDownloadTask(callback).executeOnExecutor(BackgroundExecutors.pool, new DownloadItem[]{downloadItem});
		}
	}

	public static void loadResourceIfMissing(DownloadItem item, ResultHandler callback) {
		// Also skips the task for items already downloaded and, unlike the two methods above,
		// calls the handler only when it is not null.
		if (!TextUtils.isEmpty(item.getKey()) && !item.isDownloaded())
			createDownloadTask(callback).executeOnExecutor(BackgroundExecutors.pool, new DownloadItem[]{item});
		else if (callback != null)
			callback.onResult(item);
	}
//endregion


}
