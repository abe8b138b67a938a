/*
 * Holds the title and link of a help entry; both stay null until their setters are called.
 */
package com.zenvitor.language.android.chatitem.transfer;

public class HelpItem {
    private String url;
    private String title;

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    public String getTitle() {
        return title;
    }
}
