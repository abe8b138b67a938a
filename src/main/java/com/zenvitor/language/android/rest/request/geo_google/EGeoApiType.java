package com.zenvitor.language.android.rest.request.geo_google;

/**
 * Where a Google geo request goes: Google's own host, its China host, or the app's own server,
 * which forwards it (used for a while after Google refused a request).
 */
public enum EGeoApiType {
    DEFAULT,
    CHINA,
    PROXY
}
