package com.zenvitor.language.android.help_classes.endpoints;

/**
 * Supplies the URL of a single central server.
 */
public interface CentralSource {
    String getCentralUrl();
}
