package com.zenvitor.moment.data.address;

import java.util.List;

/**
 * Read-only accessors; implementations supply every value, and nothing here sets them.
 */
public interface PostDetails {
    int getLimit();

    int getOffset();

    String getTitle();

    List<String> getTagList();

    List<String> getImageList();

    int getStatus();

    String getContent();

    /** The languages the user teaches: the native ones (getTagList). */
    default List<String> getTeacherLanguages() { return getTagList(); }

    /** The languages the user learns (getImageList). */
    default List<String> getStudentLanguages() { return getImageList(); }
}
