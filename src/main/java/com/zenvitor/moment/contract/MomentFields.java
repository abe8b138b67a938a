package com.zenvitor.moment.contract;

/**
 * Fields of a moment as a push or notification carries them: author, languages, kinds and the
 * post id.
 */
public interface MomentFields {
    String getUserId();

    String getUserName();

    String getAvatar();

    String getPuName();

    String getLng();

    String getDestLng();

    int getMode();

    int getPtp();

    int getActp();

    int getType();

    String getPostId();
}
