/*
 * Settings for one color: a packed ARGB int plus a RandomMode, written under the keys Color and
 * Type. reset copies WHITE without notifying, so a new instance created with empty data starts as
 * white with CUSTOM mode. parse records the stored format version and stops early for a newer
 * version, leaving the fields as they were. copy and clone build a fresh instance through create
 * with the same listener, and compareTo reports only equal (0) or not equal (1).
 */
package com.zenvitor.language.android.entities.settings;

import android.graphics.Color;

import com.zenvitor.android.common.data.dispatch.Dispatcher;
import com.zenvitor.language.android.entities.ChatEnums;
import com.zenvitor.language.android.entities.ParamsSerializer;
import com.zenvitor.language.android.entities.preferences.NodeState;

import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;

public final class ParametersColor extends ParametersBase implements NodeState, Cloneable, Comparable {
    /**
     * "#" and "!" are passed to ParamsSerializer for parsing this class's text.
     */
    private static final ParamsSerializer SEPARATORS = new ParamsSerializer("#", "!");

    public static final ParametersColor WHITE = new ParametersColor(Color.WHITE, ChatEnums.RandomMode.CUSTOM);
    public static final ParametersColor BLACK = new ParametersColor(Color.BLACK, ChatEnums.RandomMode.CUSTOM);
    public static final ParametersColor RED = new ParametersColor(Color.RED, ChatEnums.RandomMode.RANDOM_ONCE);
    public static final ParametersColor DEFAULT_RED = new ParametersColor(Color.RED, ChatEnums.RandomMode.RANDOM_ONCE);
    public static final ParametersColor BLUE = new ParametersColor(Color.BLUE, ChatEnums.RandomMode.RANDOM_ONCE);

    /**
     * Packed ARGB value as used by android.graphics.Color.
     */
    private int color;
    private ChatEnums.RandomMode type;

    @Override
    public Object clone() throws CloneNotSupportedException {
        return copy();
    }

    private ParametersColor(int color, ChatEnums.RandomMode type) {
        this.color = color;
        this.type = type;
    }

    private ParametersColor() {
    }

    @Override
    public int getIndex() {
        return color;
    }

    public void setColor(int value) {
        color = value;
    }

    @Override
    public ChatEnums.RandomMode getMode() {
        return type;
    }

    public int getFormatVersion() {
        return 1;
    }

    @Override
    protected ParamsSerializer getSeparators() {
        return SEPARATORS;
    }

    @Override
    protected void parse(String savedData) {
        // The version is stored even when it is newer than this class understands; in that case
        // the fields keep their previous values.
        int formatVersion = this.getSeparators().parseRevision(savedData);
        setVersion(formatVersion);
        if (formatVersion > getFormatVersion())
            return;

        Map<String, String> pairs = getSeparators().parse(savedData);
        if (formatVersion == 1) {
            if (pairs.containsKey(KEY_COLOR)) {
                // Long.parseLong throws NumberFormatException on non-numeric text. A positive
                // value is split into four big-endian bytes (ByteBuffer's default order) and
                // rebuilt with Color.argb, so "4294901760" gives bytes FF FF 00 00 and thus opaque
                // red; zero or negative values, such as the "-1" that serialize writes for white,
                // are cast straight to int.
                long value = Long.parseLong(pairs.get(KEY_COLOR));
                if (value > 0) {
                    ByteBuffer data = ByteBuffer.allocate(4);
                    putColorBytes(data, value);
                    byte[] bytes = data.array();
                    color = Color.argb(bytes[0] & 0xff, bytes[1] & 0xff, bytes[2] & 0xff, bytes[3] & 0xff);
                } else
                    color = (int) value;
            }
            // A missing Type key falls back to CUSTOM.
            type = readValue(pairs, KEY_TYPE, ChatEnums.RandomMode.CUSTOM, ChatEnums.RandomMode.class);
        }
    }

    private static void putColorBytes(ByteBuffer data, long value) {
        // Keeps only the low 32 bits, so values above the int range still fit the four-byte
        // buffer.
        data.putInt((int) (value & 0xffffffffL));
    }

    @Override
    protected void reset() {
        copyFrom(WHITE, false);
    }

    @Override
    public String serialize(int nestingLevel, ChatEnums.FullMode fullMode) {
        Map<String, String> pairs = new HashMap<String, String>();
        addExtras(pairs, nestingLevel, fullMode);
        // Color is written on every call, while Type is omitted when it equals WHITE's mode and
        // validating is on.
        pairs.put(KEY_COLOR, String.valueOf(color));
        writeValue(pairs, KEY_TYPE, getMode(), WHITE.getMode());
        return ParamsSerializer.serialize(getFormatVersion(), pairs, nestingLevel);
    }

    //region KEYS

    private static final String KEY_COLOR = "Color";
    private static final String KEY_TYPE = "Type";

    //endregion KEYS

    //region COMPARABLE

    @Override
    public int compareTo(Object o) {
        // null sorts as 1, but any other non-ParametersColor argument throws.
        if (o == null)
            return 1;

        if (!(o instanceof ParametersColor))
            throw new IllegalArgumentException("Object is not a ParametersColor");

        return compareColor((ParametersColor) o);
    }

    public int compareColor(ParametersColor color) {
        if (color == null)
            return 1;

        // An equality test only: any difference gives 1 and no case gives a negative result, so
        // this does not define an ordering.
        return this.color == color.getIndex() && this.type == color.getMode() ? 0 : 1;
    }

    //endregion COMPARABLE

    //region COPY

    public ParametersColor copy() {
        try {
            // The new object keeps this one's listener; any exception during creation yields null.
            return create(getListener(), getIndex(), getMode());
        } catch (Exception ex) {
            return null;
        }
    }

    @Override
    public void copyFrom(NodeState value) {
        assign(value);
    }

    public void assign(NodeState value) {
        copyFrom(value, true);
    }

    /**
     * A null source is ignored; notify false is used by reset so defaults are applied silently.
     */
    public void copyFrom(NodeState source, boolean notify) {
        if (source == null)
            return;

        color = source.getIndex();
        type = source.getMode();

        if (notify)
            notifyChanged();
    }

    //endregion COPY

    //region CONSTRUCT

    public static ParametersColor create(Dispatcher listener, int color, ChatEnums.RandomMode mode) {
        // Loading "" first resets the new object to WHITE's values; the given color and mode then
        // replace them without any notification.
        ParametersColor pColor = create(listener, "");
        pColor.color = color;
        pColor.type = mode;
        return pColor;
    }

    public static ParametersColor create(Dispatcher listener, String savedData) {
        return attach(new ParametersColor(), listener, savedData);
    }

    //endregion CONSTRUCT

}
