/*
 * Shared environment that tasks and requests read from. It extends KeyValueStore and bundles
 * session data (token, user id, login state, locale), the TaskFactory and TaskExecutor, caches,
 * the MomentManager, and sinks for results and selection.
 */
package com.zenvitor.moment.data.address;

import android.os.Bundle;

import com.zenvitor.moment.FeedType;
import com.zenvitor.moment.MomentManager;
import com.zenvitor.moment.cache.KeyValueStore;
import com.zenvitor.moment.cache.MomentCaches;
import com.zenvitor.moment.contract.MomentFilter;
import com.zenvitor.moment.contract.Refreshable;
import com.zenvitor.moment.model.Moment;

import org.json.JSONObject;

public interface MomentContext extends KeyValueStore {
    ResultCallback2 getResultCallback();

    void setLanguage(String language);

    /**
     * CallbackTask.run reads this before each delivery; once it returns true, onResult is skipped
     * for every pending callback.
     */
    boolean isReleased();

    TaskFactory getTaskFactory();

    Localizer getLocalizer();

    long getTime();

    String translate(String string);

	void saveToken(String token);

    boolean applyJson(JSONObject json);

    TaskExecutor getExecutor();

    boolean isLoggedIn();

    String getToken();

    String getUserId();

    String getAppName();

    String getPackageName();

    MomentCaches getSettings();

    MomentManager getMomentManager();

    MomentFilter buildItem(int id, FeedType type);

    void restoreState(Bundle savedInstanceState);

    /**
     * Takes the contract package's ResultCallback2, a different type from the ResultCallback2 that
     * getResultCallback returns.
     */
    void loadPosts(Refreshable refresh, com.zenvitor.moment.contract.ResultCallback2<Moment> callback);

    MomentSource getSource();

    PostDetails getDetails();

    SelectionSink getSelection();

    String getLocale();
}
