package com.zenvitor.language.android.spans;

import android.app.Activity;
import android.content.Context;
import android.text.style.ClickableSpan;
import android.view.View;

import com.zenvitor.language.android.intents.BrowserIntent;

/**
 * A web address found in a text. A click opens it in the app's browser; an address without a
 * scheme (as android.util.Patterns.WEB_URL also matches "www.example.com") gets "http://".
 */
public class UriSpan extends ClickableSpan {
    private final String uri;

    public UriSpan(String uri) {
        this.uri = uri;
    }

    public String getUri() {
        return uri;
    }

    @Override
    public void onClick(View widget) {
        Context context = widget.getContext();
        BrowserIntent intent = new BrowserIntent(context);
        intent.setUrl(uri.contains("://") ? uri : "http://" + uri);
        intent.setShowBackButton(true);
        if (!(context instanceof Activity))
            intent.setFlagsNewTask();
        context.startActivity(intent.getIntent());
    }
}
