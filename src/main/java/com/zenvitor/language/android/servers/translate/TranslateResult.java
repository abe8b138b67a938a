/*
 * Holds either translated text or a file, tagged by type: 1 for a file, 2 for text, and 0 for the
 * shared EMPTY instance, which is neither. Only the two factories and EMPTY create instances, and
 * detail stays null in all of them.
 */
package com.zenvitor.language.android.servers.translate;

import java.io.File;

public class TranslateResult {
    public final String text;
    public final String detail;
    public final int type;
    private File file;

    /**
     * There is no equals override here, so a caller comparing a result with EMPTY matches only
     * this very instance.
     */
    public static final TranslateResult EMPTY = new TranslateResult(null, null, 0);

    private TranslateResult(String text, String detail, int type) {
        this.text = text;
        this.detail = detail;
        this.type = type;
    }

    private TranslateResult(File file, int type) {
        this.file = file;
        this.type = type;
        this.detail = null;
        this.text = null;
    }

    public boolean isFile() {
        return type == 1;
    }

    public boolean isText() {
        return type == 2;
    }

    public static TranslateResult fromFile(File file) {
        return new TranslateResult(file, 1);
    }

    public static TranslateResult fromText(String text) {
        return new TranslateResult(text, null, 2);
    }

    public File getFile() {
        return file;
    }
}
