/*
 * Auto-flip settings: a used flag, a speed and a minimum slide time. Text uses "#" and "!"
 * separators, and values equal to DEFAULT's are omitted while validating is on. parse falls back
 * to DEFAULT for missing keys and skips data in a newer format, and reset copies DEFAULT silently.
 * The interface copyFrom assigns through setters without a null check or notification, while the
 * two-argument overload checks for null and can notify.
 */
package com.zenvitor.language.android.entities.settings;

import com.zenvitor.android.common.data.dispatch.Dispatcher;
import com.zenvitor.language.android.entities.ChatEnums;
import com.zenvitor.language.android.entities.ParamsSerializer;
import com.zenvitor.language.android.entities.preferences.AutoFlipSettings;

import java.util.HashMap;
import java.util.Map;

public class ParametersSpeed extends ParametersBase implements AutoFlipSettings {
    private static final ParamsSerializer SEPARATORS = new ParamsSerializer("#", "!");
    /**
     * Defaults: used true, speed 0, minimum time 1000.
     */
    public static final ParametersSpeed DEFAULT = new ParametersSpeed(true, 0, 1000);

    private boolean used;
    private int speed;
    private int minTime;

    public ParametersSpeed(){

    }

    public ParametersSpeed(boolean used, int speed, int minTime){
        this.used = used;
        this.speed = speed;
        this.minTime = minTime;
    }

    @Override
    public boolean isUsed() {
        return used;
    }
    @Override
    public void setUsed(boolean value) {
        used = value;
    }
    @Override
    public int getSpeed() {
        return speed;
    }
    @Override
    public void setSpeed(int value) {
        speed = value;
    }
    @Override
    public int getSlideMinTime() {
        return minTime;
    }
    @Override
    public void setSlideMinTime(int value) {
        minTime = value;
    }

    public int getFormatVersion(){
        return 1;
    }

    @Override
    protected ParamsSerializer getSeparators() {
        return SEPARATORS;
    }

    @Override
    protected void parse(String savedData) {
        int formatVersion = this.getSeparators().parseRevision(savedData);
        setVersion(formatVersion);
        // A newer stored version leaves the fields untouched but still updates the recorded
        // version.
        if (getFormatVersion() < formatVersion)
            return;

        Map<String, String> pairs = getSeparators().parse(savedData);
        if (formatVersion == 1) {
            used = readValue(pairs, KEY_IS_USED, DEFAULT.isUsed(), Boolean.class);
            speed = readValue(pairs, KEY_SPEED, DEFAULT.getSpeed(), Integer.class);
            minTime = readValue(pairs, KEY_MIN_TIME, DEFAULT.getSlideMinTime(), Integer.class);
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
        // With the defaults, a freshly reset object serializes to no keys at all.
        writeValue(pairs, KEY_IS_USED, used, DEFAULT.isUsed());
        writeValue(pairs, KEY_SPEED, speed, DEFAULT.getSpeed());
        writeValue(pairs, KEY_MIN_TIME, minTime, DEFAULT.getSlideMinTime());

        return ParamsSerializer.serialize(getFormatVersion(), pairs, nestingLevel);
    }

    //region KEYS

    private static final String KEY_IS_USED = "IsUsed";
    private static final String KEY_SPEED = "Speed";
    private static final String KEY_MIN_TIME = "MinTime";

    //endregion KEYS

    //region COPY

    @Override
    public void copyFrom(AutoFlipSettings source)  {
        // source must be non-null; no change notice is sent from here.
        setUsed(source.isUsed());
        setSpeed(source.getSpeed());
        setSlideMinTime(source.getSlideMinTime());
    }

    void copyFrom(AutoFlipSettings source, boolean notify) {
        if (source == null)
            return;

        used = source.isUsed();
        speed = source.getSpeed();
        minTime = source.getSlideMinTime();

        if (notify)
            notifyChanged();
    }

    //endregion COPY

    //region CONSTRUCT

    public static ParametersSpeed create(Dispatcher listener, String savedData){
        // Empty or null data resets to DEFAULT before the listener is attached.
        return attach(new ParametersSpeed(), listener, savedData);
    }

    public static ParametersSpeed create(Dispatcher listener) {
        return create(listener, "");
    }

    //endregion CONSTRUCT

}
