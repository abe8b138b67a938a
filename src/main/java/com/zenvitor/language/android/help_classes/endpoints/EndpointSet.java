package com.zenvitor.language.android.help_classes.endpoints;

/**
 * Adds the travel, chat, files and session URLs to CentralSource's central URL.
 */
public interface EndpointSet extends CentralSource {
    String getTravelUrl();
    String getChatUrl();
    String getFilesUrl();
    String getSessionUrl();
}
