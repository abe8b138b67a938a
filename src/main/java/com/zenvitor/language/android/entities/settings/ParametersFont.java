/*
 * Font settings: a display name, a font name, a size and an integer style, exposed through
 * MediaItem where getWidth is the size truncated to int and getHeight is the style. Names are
 * escaped with ParamsSerializer on write and unescaped on read, and values equal to DEFAULT's are
 * left out while validating is on. reset copies DEFAULT silently, and copy duplicates every field,
 * listener included, through Object.clone. compareTo reports only equal (0) or not equal (1).
 */
package com.zenvitor.language.android.entities.settings;

import android.text.TextUtils;

import com.zenvitor.android.common.data.dispatch.Dispatcher;
import com.zenvitor.language.android.entities.ChatEnums;
import com.zenvitor.language.android.entities.ParamsSerializer;
import com.zenvitor.language.android.entities.preferences.MediaItem;

import java.util.HashMap;
import java.util.Map;

public class ParametersFont extends ParametersBase implements MediaItem, Cloneable, Comparable {
    private static final ParamsSerializer SEPARATORS = new ParamsSerializer("#", "!");
    public static final ParametersFont DEFAULT;
    public static final ParametersFont DEFAULT_SECONDARY;

    static
    {
        Dispatcher ctx = null;
        // While this runs DEFAULT is still null, so the reset inside create calls copyFrom(null,
        // false), which returns at its null check; the fields are then set directly by create.
        DEFAULT = ParametersFont.create(ctx, "Arial", 8, 0);
        DEFAULT_SECONDARY = ParametersFont.create(ctx, "Arial", 8, 0);
    }

    private String name;
    private String fontName;
    /**
     * Initial size before any load or copy.
     */
    private float size = 8;
    /**
     * Integer style, returned by getHeight.
     */
    private int type;

    @Override
    public Object clone() throws CloneNotSupportedException {
        return copy();
    }

    private ParametersFont(){

    }

    public static ParametersFont create(Dispatcher listener, String name, float size, int style){
        return create(listener, name, "", size, style);
    }

    /**
     * The object is loaded with "" first, so DEFAULT is copied in and then each field is
     * overwritten with the given arguments.
     */
    public static ParametersFont create(Dispatcher listener, String name, String fontName, float size, int style){
        ParametersFont lfFont = create(listener);
        lfFont.name = name;
        lfFont.fontName = fontName;
        lfFont.size = size;
        lfFont.type = style;
        return lfFont;
    }

    public static ParametersFont create(Dispatcher listener, String savedParams){
        return attach(new ParametersFont(), listener, savedParams);
    }

    public static ParametersFont create(Dispatcher listener) {
        return create(listener, "");
    }

    /**
     * Object.clone copies every field, including the listener reference and version; because the
     * class is Cloneable the catch branch is not reached in practice.
     */
    public ParametersFont copy(){
        try {
            return (ParametersFont)super.clone();
        }
        catch(CloneNotSupportedException ex){
            return null;
        }
    }

    //region ITEM

    @Override
    public String getName(){
        return name;
    }
    @Override
    public float getScale(){
        return size;
    }
    /**
     * Truncates toward zero, so a size of 8.7 gives 8.
     */
    @Override
    public int getWidth() {
        return (int)size;
    }

    @Override
    public int getHeight() {
        return type;
    }

    //endregion ITEM

    @Override
    protected ParamsSerializer getSeparators() {
        return SEPARATORS;
    }

    public int getFormatVersion(){
        return 1;
    }

    @Override
    protected void parse(String savedData) {
        int formatVersion = this.getSeparators().parseRevision(savedData);
        setVersion(formatVersion);
        if (formatVersion > getFormatVersion())
            return;

        Map<String, String> pairs = getSeparators().parse(savedData);

        if (formatVersion == 1) {
            // The default passes through unescape too, as readValue returns it unchanged when the
            // key is missing.
            name = ParamsSerializer.unescape(readValue(pairs, KEY_NAME, DEFAULT.getName(), String.class));
            fontName = ParamsSerializer.unescape(readValue(pairs, KEY_FONT_NAME, DEFAULT.fontName, String.class));
            // A missing Size key keeps DEFAULT's 8.0.
            size = readValue(pairs, KEY_SIZE, DEFAULT.getScale(), Float.class);
            type = readValue(pairs, KEY_TYPE, DEFAULT.getHeight(), Integer.class);
        }
    }

    @Override
    protected void reset() {
        copyFrom(DEFAULT, false);
    }

    @Override
    public String serialize(int nestingLevel, ChatEnums.FullMode fullMode){
        Map<String, String> pairs = new HashMap<String, String>();
        addExtras(pairs, nestingLevel, fullMode);
        // The escaped name is compared against DEFAULT's unescaped name, and the key is omitted
        // when they match.
        writeValue(pairs, KEY_NAME, ParamsSerializer.escape(getName()), DEFAULT.getName());
        writeValue(pairs, KEY_FONT_NAME, ParamsSerializer.escape(fontName), DEFAULT.fontName);
        writeValue(pairs, KEY_SIZE, getScale(), DEFAULT.getScale());
        writeValue(pairs, KEY_TYPE, getHeight(), DEFAULT.getHeight());

        return ParamsSerializer.serialize(getFormatVersion(), pairs, nestingLevel);
    }

    //region KEYS

    private static final String KEY_NAME = "Name";
    private static final String KEY_FONT_NAME = "FontName";
    private static final String KEY_SIZE = "Size";
    private static final String KEY_TYPE = "Type";

    //endregion KEYS

    //region COMPARABLE

    @Override
    public int compareTo(Object another) {
        if (another == null)
            return 1;

        if (!(another instanceof ParametersFont))
            return 1;

        return compareFont((ParametersFont)another);
    }

    public int compareFont(ParametersFont font){
        if (font == null)
            return 1;

        // Compares truncated size, name and style only; fontName is ignored and sizes 8.2 and 8.9
        // count as equal.
        return getWidth() == font.getWidth() && TextUtils.equals(this.name, font.getName()) && this.type == font.getHeight() ? 0 : 1;
    }

    //endregion COMPARABLE

    //region COPY

    void assign(MediaItem source){
        copyFrom(source, true);
    }

    void copyFrom(MediaItem source, boolean notify) {
        if (source == null)
            return;

        size = source.getScale();
        name = source.getName();
        // source must be a ParametersFont, since its fontName is read through a cast that
        // otherwise throws ClassCastException.
        fontName = ((ParametersFont)source).fontName;
        type = source.getHeight();

        if (notify)
            notifyChanged();
    }

    @Override
    public void copyFrom(MediaItem source) {
        assign(source);
    }

    //endregion COPY
}
