/*
 * Base for settings objects that round-trip through a text form of key/value pairs. load sends
 * null or empty input to the subclass's reset and anything else to its parse, and each subclass
 * also supplies serialize and its separators. readValue and writeValue convert between typed
 * fields and the string map, and writeValue leaves out values equal to a given default while
 * validating is on. attach loads data before it sets the listener, so a freshly built object
 * cannot dispatch change notices during loading. notifyListener dispatches only when a listener is
 * set and enabled is true.
 */
package com.zenvitor.language.android.entities.settings;

import com.zenvitor.android.common.data.dispatch.Dispatcher;
import com.zenvitor.android.common.help_classes.Options;
import com.zenvitor.language.android.entities.ChatEnums;
import com.zenvitor.language.android.entities.ParamsSerializer;

import java.lang.reflect.Field;
import java.util.Map;

public abstract class ParametersBase {

    private int version = 1;
    private boolean enabled = true;
    private Dispatcher listener;

    public boolean isEnabled(){
        return enabled;
    }

    /**
     * Static and so shared by every subclass; while true, writeValue omits any value equal to its
     * default.
     */
    private static boolean validating = true;

    protected ParametersBase(){

    }

    public int getVersion(){
        return version;
    }
    public void setVersion(int value){
        version = value;
    }

    public Dispatcher getListener(){
        return listener;
    }
    public void setListener(Dispatcher value){
        listener = value;
    }

    public static boolean isValidating(){
        return validating;
    }

    /**
     * Chooses between defaults and parsing: null or "" calls reset, so a new object created with
     * "" takes its class's default values.
     */
    protected void load(String savedData){
        if (savedData == null || savedData.isEmpty())
            reset();
        else
            parse(savedData);
    }

    public abstract String serialize(int nestingLevel, ChatEnums.FullMode fullMode);

    protected abstract void parse(String savedData);

    /**
     * Each subclass's serialize calls this before writing its own keys, so an override's key with
     * the same name would be overwritten by the subclass's put.
     */
    protected void addExtras(Map<String, String> pairs, int nestingLevel, ChatEnums.FullMode fullMode) {
        // override this method to add extra data to settings serialization
    }

    protected abstract ParamsSerializer getSeparators();

    protected abstract void reset();

    protected  void notifyChanged(){
        notifyListener(Dispatcher.Default.instance);
    }

    /**
     * Does nothing without a listener or while enabled is false, so changes made in that state are
     * not reported later.
     */
    protected void notifyListener(Dispatcher.Default opt){
        if (listener != null && isEnabled())
            listener.dispatch(this, opt);
    }

    /**
     * A present key is parsed with TypeParser even when its stored string is empty; only an absent
     * key yields defaultValue. A null map fails at once with the message "pairs".
     */
    protected <T> T readValue(Map<String, String> parameters, String key, T defaultValue, Class<T> clazz){
        if (parameters == null)
            throw new NullPointerException("pairs");

        T value;
        if (parameters.containsKey(key))
            value = TypeParser.parse(parameters.get(key), clazz);
        else
            value = defaultValue;
        return value;
    }

    protected <T> void writeValue(Map<String, String> parameters, String key, T value){
        writeValue(parameters, key, value, null, true);
    }

    protected <T> void writeValue(Map<String, String> parameters, String key, T value, T defaultValue){
        writeValue(parameters, key, value, defaultValue, true);
    }

    /**
     * value must be non-null because equals is called on it. With validating on, a value equal to
     * the default writes no key, so speed 0 against default 0 leaves "Speed" out. Enums without an
     * Options annotation are stored as their ordinal (the third constant gives "2"); annotated
     * enums store their public int field "value" when required is true, otherwise "flag", and any
     * reflection failure becomes IllegalArgumentException. Other types use toString.
     */
    private <T> void writeValue(Map<String, String> pairs, String key, T value, T defaultValue, boolean checkDefaults){
        if (!isValidating() || !checkDefaults || !value.equals(defaultValue)) {
            String valueStr = null;
            Class<?> type = value.getClass();
            if (type.isEnum()) {
                Enum en = (Enum) value;
                Options opt = type.getAnnotation(Options.class);
                if (opt == null)
                    valueStr = Integer.toString(en.ordinal());
                else
                    try {
                        Field fld = opt.required() ? type.getField("value") : type.getField("flag");
                        valueStr = String.valueOf(fld.getInt(value));
                    } catch (Exception e) {
                        throw new IllegalArgumentException("Parameters - setValue");
                    }
            } else {
                valueStr = value.toString();
            }
            pairs.put(key, valueStr);
        }
    }

    protected static <T extends ParametersBase> T attach(T targetParameters, Dispatcher listener){
        return attach(targetParameters, listener, "");
    }

    /**
     * Load runs first, then the listener is set, so the returned object reports only later
     * changes.
     */
    protected static <T extends ParametersBase> T attach(T targetParameters, Dispatcher listener, String savedData){
        targetParameters.load(savedData);
        targetParameters.setListener(listener);
        return targetParameters;
    }
}
