/*
 * Base of a profile stored as one JSON object behind JsonBackedEntity. Reads go through field
 * descriptors that carry a key and a default. put writes a value silently, while set also records
 * the key in the change set attached with setChanges. Registered Persistables are keyed by their
 * JSON key: flushAll flushes each one, and copying a key clears that key's cache. mergeFrom copies
 * only the keys the other profile recorded as changed, while applyFrom copies every key and
 * records them here. Every public accessor locks on the instance.
 */
package com.zenvitor.language.android.entities.profile;

import com.zenvitor.language.android.entities.profile.converters.IntegerField;
import com.zenvitor.language.android.entities.profile.converters.IntegerConverter;
import com.zenvitor.language.android.entities.profile.converters.JsonArrayField;
import com.zenvitor.language.android.entities.profile.converters.ListField;
import com.zenvitor.language.android.entities.profile.converters.LocaleRecordListConverter;
import com.zenvitor.language.android.entities.profile.converters.Persistable;
import com.zenvitor.language.android.entities.profile.converters.StringListField;
import com.zenvitor.language.android.entities.profile.converters.StringPropertyField;
import com.zenvitor.language.android.entities.profile.converters.StringSet;
import com.zenvitor.language.android.entities.profile.converters.StringValueField;
import com.zenvitor.language.android.help_classes.LocaleRecord;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class ProfileBase {
    /**
     * The JSON store that every read and write goes through.
     */
    private final JsonBackedEntity entity;
    /**
     * Keyed by JSON key, so registering a second Persistable with the same key replaces the first.
     */
    private final Map<String, Persistable> persistables = new HashMap<>();
    /**
     * Null until setChanges is called; while null, set and applyFrom record nothing.
     */
    private StringSet changes;

    ProfileBase(String json) {
        this.entity = new JsonBackedEntity(json);
    }

    ProfileBase(JSONObject obj) {
        this.entity = new JsonBackedEntity(obj);
    }

    protected ProfileBase() {
        this("");
    }

    private JsonBackedEntity getEntity() {
        return entity;
    }

    /**
     * Returns its argument, so a call can register a value and assign it in one expression.
     */
    public synchronized <V extends Persistable> V register(V persistable) {
        persistables.put(persistable.getKey(), persistable);
        return persistable;
    }

    private StringSet getChanges() {
        return changes;
    }

    /**
     * These factories bind a field descriptor to this profile, so the converter reads and writes
     * through it.
     */
    protected IntegerConverter intProperty(IntegerField field) {
        return new IntegerConverter(field, this);
    }

    protected StringPropertyField stringProperty(StringValueField field) {
        return new StringPropertyField(field, this);
    }

    protected LocaleRecordListConverter listProperty(ListField field) {
        return new LocaleRecordListConverter(field, this);
    }

    protected JsonArrayField jsonArrayProperty(StringListField field) {
        return new JsonArrayField(field, this);
    }

    /**
     * A missing key yields the field's default, for example 0 for an intField(key).
     */
    public synchronized int getInt(IntegerField field) {
        return getEntity().getIntOr(field.getKey(), field.getDefaultValue());
    }

    public synchronized String getString(StringValueField field) {
        return getEntity().getStringOrDefault(field.getKey(), field.getDefaultValue());
    }

    public synchronized JSONArray getJsonArray(String key) {
        return getEntity().getJsonArray(key);
    }

    public synchronized JSONObject getJsonObject(String key) {
        return getEntity().getJsonObject(key);
    }

    public synchronized String getRawString(String key) {
        return getEntity().getString(key);
    }

    /**
     * Writes the value and records the key as changed; put is the variant that leaves the change
     * set untouched.
     */
    public synchronized void set(String key, Object value) {
        put(key, value);
        markChanged(key);
    }

    public synchronized void set(String key, int value) {
        put(key, value);
        markChanged(key);
    }

    public synchronized void put(String key, Object value) {
        getEntity().put(key, value);
    }

    public synchronized void put(String key, int value) {
        getEntity().putInt(key, value);
    }

    /**
     * Does nothing when no change set is attached.
     */
    private void markChanged(String key) {
        StringSet current = getChanges();
        if (current != null)
            current.add(key);
    }

    /**
     * The one-argument factories default to "" for strings and 0 for ints.
     */
    static StringValueField stringField(String key) {
        return new StringValueField(key, "");
    }

    protected static StringValueField stringField(String key, String value) {
        return new StringValueField(key, value);
    }

    static IntegerField intField(String key) {
        return new IntegerField(key, 0);
    }

    static IntegerField intField(String key, int value) {
        return new IntegerField(key, value);
    }

    static ListField listField(String key, List<LocaleRecord> list) {
        return new ListField(key, list);
    }

    static StringListField stringListField(String key, List<String> list) {
        return new StringListField(key, list);
    }

    /**
     * Returns a mutable list: singletonList(null) gives [] and singletonList("a") gives ["a"].
     */
    static <TItem> List<TItem> singletonList(TItem val) {
        List<TItem> list = new ArrayList<>();
        if (val != null) {
            list.add(val);
        }

        return list;
    }

    /**
     * Iterates a HashMap, so the order in which Persistables flush is not defined.
     */
    synchronized void flushAll() {
        for (Map.Entry<String, Persistable> entry : this.persistables.entrySet()) {
            Persistable persistable = entry.getValue();
            persistable.flush();
        }
    }

    final synchronized void setChanges(StringSet changes) {
        this.changes = changes;
    }

    /**
     * Copies only the keys in the other profile's change set, and returns early when that set is
     * null or empty. This profile's own change set is not updated.
     */
    synchronized void mergeFrom(ProfileBase other) {
        StringSet changes = other.getChanges();
        if (changes == null || changes.isEmpty()) {
            return;
        }

        for (String key : changes) {
            copyKey(this, other, key);
        }
    }

    /**
     * Copies every key of the other profile and records each one in this profile's change set when
     * one is attached. A null source is ignored.
     */
    synchronized void applyFrom(ProfileBase other) {
        if (other == null) {
            return;
        }

        Iterator<String> it = other.getEntity().iterator();
        StringSet changes = this.getChanges();

        while (it.hasNext()) {
            String key = it.next();
            copyKey(this, other, key);
            if (changes != null) {
                changes.add(key);
            }
        }
    }

    /**
     * Clearing the target Persistable's cache makes its next read see the copied value rather than
     * a value cached earlier.
     */
    private static void copyKey(ProfileBase target, ProfileBase source, String key) {
        Object value = source.getEntity().getValue(key);
        target.getEntity().put(key, value);
        Persistable persistable = target.persistables.get(key);
        if (persistable != null) {
            persistable.clearCache();
        }
    }

    public synchronized JSONObject copyJson() {
        return getEntity().copyJson();
    }

    public synchronized JSONObject getJson() {
        return getEntity().getJson();
    }

    @Override
    public synchronized String toString() {
        return getEntity().toString();
    }
}
