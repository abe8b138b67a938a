/*
 * A file path with an own flag and a tag, written under Path, Own and Tag with "$" and "|"
 * separators. The listener is a Keyed, and when own is true getAbsolutePath resolves the stored
 * path against that listener's key. EMPTY supplies the defaults, and values equal to EMPTY's are
 * omitted while validating is on. Only the path is escaped and unescaped; the tag is stored as
 * given.
 */
package com.zenvitor.language.android.entities.settings;

import android.text.TextUtils;

import com.zenvitor.android.common.data.dispatch.Keyed;
import com.zenvitor.language.android.entities.ChatEnums;
import com.zenvitor.language.android.entities.ParamsSerializer;

import org.apache.commons.io.FilenameUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class ParametersPath extends ParametersBase {
    private static final ParamsSerializer SEPARATORS = new ParamsSerializer("$", "|");
    /**
     * Defaults: empty path, own true, empty tag.
     */
    public static final ParametersPath EMPTY = new ParametersPath("", true);

    private String path;
    private boolean own;
    private String tag;

    private ParametersPath(String absolutePath, boolean own) {
        this.path = absolutePath;
        this.own = own;
        this.tag = "";
    }

    /**
     * Leaves all fields null until load or copyFrom fills them.
     */
    public ParametersPath() {

    }

    public static ParametersPath create(Keyed key, String savedData) {
        // Passing a Keyed where attach expects a Dispatcher compiles only because Keyed is a
        // Dispatcher type; getAbsolutePath relies on this listener being a Keyed.
        return attach(new ParametersPath(), key, savedData);
    }

    public static ParametersPath create(Keyed key) {
        return create(key, "");
    }

    public int getFormatVersion() {
        return 1;
    }

    @Override
    protected ParamsSerializer getSeparators() {
        return SEPARATORS;
    }

    @Override
    public String serialize(int nestingLevel, ChatEnums.FullMode fullMode) {
        Map<String, String> pairs = new HashMap<String, String>();
        addExtras(pairs, nestingLevel, fullMode);
        // The escaped path is compared with EMPTY's raw "" to decide whether to omit it.
        writeValue(pairs, KEY_PATH, ParamsSerializer.escape(path), EMPTY.path);
        writeValue(pairs, KEY_OWN, own, EMPTY.isOwn());
        writeValue(pairs, KEY_TAG, tag, EMPTY.getTag());
        return ParamsSerializer.serialize(getFormatVersion(), pairs, nestingLevel);
    }

    @Override
    protected void parse(String savedData) {
        int formatVersion = this.getSeparators().parseRevision(savedData);
        setVersion(formatVersion);
        if (getFormatVersion() < formatVersion)
            return;

        Map<String, String> pairs = getSeparators().parse(savedData);
        if (formatVersion == 1) {
            String pathValue = readValue(pairs, KEY_PATH, EMPTY.path, String.class);
            path = ParamsSerializer.unescape(pathValue);
            own = readValue(pairs, KEY_OWN, EMPTY.isOwn(), Boolean.class);
            tag = readValue(pairs, KEY_TAG, EMPTY.getTag(), String.class);
        }
    }

    @Override
    protected void reset() {
        // Goes through the notifying copyFrom, but during attach the listener is not yet set, so
        // loading empty data dispatches nothing.
        copyFrom(EMPTY);
    }

    public String getFileName() {
        // Returns the part after the last separator, so "/a/b/c.txt" gives "c.txt"; a null or
        // empty path gives "".
        return TextUtils.isEmpty(path) ? "" : FilenameUtils.getName(path);
    }

    public String getAbsolutePath() {
        // For own paths the listener must be a Keyed and its key acts as the parent directory: key
        // "/data/app" with path "img/x.png" gives "/data/app/img/x.png". Otherwise the stored path
        // is returned unchanged.
        return own ? new File(((Keyed) getListener()).getKey(), path).getAbsolutePath() : path;
    }

    public boolean isOwn() {
        return own;
    }

    public String getTag() {
        return tag;
    }

    //region COPY

    public void copyFrom(ParametersPath source) {
        copyFrom(source, true);
    }

    void copyFrom(ParametersPath source, boolean notify) {
        if (source == null)
            return;
        path = source.path;
        own = source.isOwn();
        tag = source.getTag();

        if (notify)
            notifyChanged();
    }

    //endregion COPY

    //region KEYS

    private static final String KEY_PATH = "Path";
    private static final String KEY_OWN = "Own";
    private static final String KEY_TAG = "Tag";

    //endregion KEYS
}
