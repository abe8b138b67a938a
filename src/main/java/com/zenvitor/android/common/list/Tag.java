/*
 * Audio tag identified by a lowercased name and an integer type. It has an optional parent Tag and
 * an optional local file, and hasFile tells whether a file has been set.
 */
package com.zenvitor.android.common.list;

import android.text.TextUtils;

import java.io.File;

public class Tag {
    private final String name;
    private final int type;
    private Tag parent;
    private File file;

    public Tag(String name, int type) {
        this.type = type;
        // The name is lowercased here, so a null name throws NullPointerException; Phrase passes
        // an empty string rather than null.
        this.name = name.toLowerCase();
    }

    public Tag getParent() {
        return parent;
    }

    public void setParent(Tag parent) {
        this.parent = parent;
    }

    public String getName() {
        return name;
    }

    public boolean isTypeOne() {
        return type == 1;
    }

    public boolean isEmpty() {
        return TextUtils.isEmpty(name);
    }

    @Override
    public String toString() {
        return name;
    }

    public void setFile(File file) {
        this.file = file;
    }

    public File getFile(){
        return file;
    }

    public boolean hasFile(){
        return file != null;
    }
}
