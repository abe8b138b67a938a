/*
 * Abstract base that parses the entity's params text lazily into an EnumCache keyed by ExtraKey.
 * The first getValue call runs the cache initializer, which calls loadParams. loadParams reads the
 * revision, records it with setFormat, parses revision 1 through readExtras, which subclasses
 * extend with their own keys, and then calls onParamsLoaded. toParamString runs the reverse path:
 * buildExtrasMap gathers the fillParams output and the serialized extras, and the serializer
 * writes them at the supported version. clearCache drops the parsed values, so the next access
 * parses the current text again.
 */
package com.zenvitor.language.android.entities;

import com.zenvitor.android.common.data.EnumCache;
import com.zenvitor.android.common.data.dispatch.Dispatcher;
import com.zenvitor.language.android.entities.templates.NestedTextMap;
import com.zenvitor.language.android.entities.templates.PlainTextMap;
import com.zenvitor.language.android.entities.preferences.SettingsBase;
import com.zenvitor.language.android.entities.settings.ReviewRecord;

import java.util.HashMap;
import java.util.Map;

public abstract class ExtraEntity extends TextEntity implements Dispatcher, SettingsBase, EntityMarker {

    protected enum ExtraKey {
        Options,
        Type,
        Params,
        Extras,
        ExtrasBasic
    }

    private ReviewRecord cachedState;
    /**
     * Both constructors install the same initializer, so either way the first read parses the
     * params.
     */
    private final EnumCache<ExtraKey> store;

    @Override
    public void dispatch(Object message, Dispatcher.Default clause) {}

    protected ExtraEntity(int id) {
        super(id);
        store = new EnumCache<>(ExtraKey.class, new EnumCache.Initializer<ExtraKey>() {
            @Override
            public void initialize(EnumCache<ExtraKey>.Storage slot) {
                loadParams(slot);
            }
        });
    }

    protected ExtraEntity(
            int id, int parent_id, int object_type, int array_pos, int status, int sort_order,
            String name, String name2, String title, String modifier, String label, String comments,
            int flags, String params, String in_params, String extras) {
        super(id, parent_id, object_type, array_pos, status, sort_order, name, name2, title, modifier, label, comments,
                flags, params, in_params, extras);
        store = new EnumCache<>(ExtraKey.class, new EnumCache.Initializer<ExtraKey>() {
            @Override
            public void initialize(EnumCache<ExtraKey>.Storage slot) {
                loadParams(slot);
            }
        });
    }

    /**
     * The cast to T is unchecked. A caller that asks for the wrong type gets ClassCastException
     * where it uses the value.
     */
    protected  <T> T getValue(ExtraKey key) {
        return store.get(key);
    }

    protected Boolean isLoaded() {
        return store.isLoaded();
    }

    @Override
    protected void clearCache() {
        store.clear();
    }

    private void loadParams(EnumCache<ExtraKey>.Storage slot) {
        // The revision is recorded before any parsing, so toParamString can later tell whether the
        // text was left unparsed.
        int iVersion = ParamsSerializer.defaultSerializer.parseRevision(getTextValue());
        setFormat(iVersion);
        // newer revisions than supported are left unparsed
        if (iVersion <= getSupportedVersion()) {
            switch (iVersion) {
                case 1:
                    readExtras(ParamsSerializer.defaultSerializer.parse(getTextValue()), slot);
                    break;
                default:
                    throw new IllegalArgumentException("parameters version");
            }
        }
        // Runs whether or not the text was parsed.
        onParamsLoaded();
    }

    protected void readExtras(Map<String, String> map, EnumCache<ExtraKey>.Storage slot) {
        String sValue = map.get("Extra");
        // An absent key leaves its slot without an entry, and buildExtrasMap then skips it when
        // writing.
        if (sValue != null) {
            slot.put(ExtraKey.Extras, NestedTextMap.create(null, sValue));
        }
        String sExtrasBasicValue = map.get("ExtrasBasic");
        if (sExtrasBasicValue != null) {
            slot.put(ExtraKey.ExtrasBasic, PlainTextMap.create(null, sExtrasBasicValue));
        }
    }

    @Override
    protected void reset() {
        super.reset();
    }

    @Override
    public void setTitle(String sTitle) {
        super.setTitle(sTitle);
        cachedState = null;
    }

    protected void fillParams(Map<String, String> paramsMap, int iOffset, ChatEnums.FullMode fullMode) {}

    protected Map<String, String> buildExtrasMap(int iOffset, ChatEnums.FullMode fullMode) {
        // Nested maps are written one level deeper than the surrounding params. toParamString
        // passes offset 1, so the extras use offset 2.
        int subOffset = iOffset + 1;
        Map<String, String> paramsMap = new HashMap<String, String>();
        // The hook does nothing here. Subclasses add their own keys before the extras are added.
        fillParams(paramsMap, iOffset, fullMode);

        NestedTextMap ntmExtras = getExtras();
        if (ntmExtras != null) {
            paramsMap.put("Extra", ntmExtras.serialize(subOffset, fullMode));
        }

        PlainTextMap ptmExtrasBasic = getExtrasBasic();
        if (ptmExtrasBasic != null) {
            paramsMap.put("ExtrasBasic", ptmExtrasBasic.serialize(subOffset, fullMode));
        }
        return paramsMap;
    }

    @Override
    public final String toParamString(ChatEnums.FullMode fullMode) {
        // When nothing has been loaded, the raw params string is returned unchanged, which keeps
        // text of unsupported revisions. Once loaded, it is rewritten at the supported revision,
        // unless its revision is newer, which was left unparsed.
        String sFormatted = getTextValue();
        if (isLoaded() && getFormat() <= getSupportedVersion())
            sFormatted = ParamsSerializer.defaultSerializer.serializeDefault(getSupportedVersion(), buildExtrasMap(1, fullMode));
        return sFormatted;
    }

    private NestedTextMap getExtras() {
        return getValue(ExtraKey.Extras);
    }

    private PlainTextMap getExtrasBasic() {
        return getValue(ExtraKey.ExtrasBasic);
    }
}
