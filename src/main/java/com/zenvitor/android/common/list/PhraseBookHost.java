/*
 * Host that BookItem stores as its parent. It extends PlayerProvider and sends requests with
 * either a Tag and ResultHandler or a LoadCallback. It also reports its title, its PhraseActions
 * and its loading, enabled and visible flags.
 */
package com.zenvitor.android.common.list;

import com.zenvitor.android.common.audio.PlayerProvider;
import com.zenvitor.android.common.loading.callbacks.LoadCallback;
import com.zenvitor.android.common.servers.central.ResultHandler;

public interface PhraseBookHost extends PlayerProvider {

    void requestWithType(String url, String json, Tag tag, ResultHandler handler);

    void request(String url, LoadCallback con);

    PhraseActions getPermissions();

    String getTitle();

    boolean isLoading();

    boolean isEnabled();

    boolean isVisible();


}
