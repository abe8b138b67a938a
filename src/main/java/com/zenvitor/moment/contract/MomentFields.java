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

    /** The author's role: the mode. */
    default int getRole() {
        return getMode();
    }

    /** The post type: ptp. */
    default int getPostType() {
        return getPtp();
    }

    /** The action type: actp. */
    default int getPostActionType() {
        return getActp();
    }

    /** The name of the parent post's user: puName. */
    default String getParentName() {
        return getPuName();
    }

    default String getLanguage() {
        return getLng();
    }

    /** The language used when the moment has none: the destination language. */
    default String getFallbackLanguage() {
        return getDestLng();
    }

    default String getPhotoUrl() {
        return getAvatar();
    }

    /** The content type: the type. */
    default int getContentType() {
        return getType();
    }
}
