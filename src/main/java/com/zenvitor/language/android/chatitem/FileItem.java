package com.zenvitor.language.android.chatitem;

import com.zenvitor.language.android.help_classes.Size;

import java.io.File;

/**
 * Cell backed by a local file path. It reports zero size and status 0.
 */
public class FileItem implements ServerItem {

    private final String path;

    public FileItem(String filePath) {
        path = filePath;
    }

    @Override
    public String getKey() {
        return path;
    }

    @Override
    public Size getSize() {
        return Size.ZERO;
    }

    @Override
    public File getFile() {
        return new File(path);
    }

    @Override
    public int getStatus() {
        return 0;
    }
}
