/*
 * Holds display and playback settings whose values live in the parameter store inherited from
 * VersionedEntity2. The store holds a map of TriState flags, a Guid, and four marker objects:
 * Common, plus Category, Course and Playlist for each source. A static registry collects every
 * SettingAnnotation key reachable from Settings2, and flag keys for mutable settings get a
 * per-source suffix. When a delegate is set, several getters and findAccessor defer to it unless
 * the matching flag is enabled. fillStoredParams and buildParams read and write the store through
 * the params string, with Flags serialized one generation deeper than the outer string.
 */
package com.zenvitor.language.android.entities;

import com.zenvitor.android.common.data.EnumCache;
import com.zenvitor.android.common.data.dispatch.Dispatcher;
import com.zenvitor.language.android.entities.preferences.Marker;
import com.zenvitor.language.android.entities.preferences.PlaybackSettings;
import com.zenvitor.language.android.entities.preferences.PullToRefreshSettings;
import com.zenvitor.language.android.entities.preferences.SettingAnnotation;
import com.zenvitor.language.android.entities.preferences.Settings2;
import com.zenvitor.language.android.entities.settings.AutoFlipSettings;
import com.zenvitor.language.android.entities.settings.PointerSettings;
import com.zenvitor.language.android.entities.settings.SlideshowSettings;
import com.zenvitor.language.android.entities.settings.SubtitlesSettings;
import com.zenvitor.language.android.entities.settings.TypeParser;
import com.zenvitor.language.android.entities.settings.WordSettings;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

public class Preset extends VersionedEntity2 implements Settings2 {
    /**
     * Initialised before the static block, which is required because registerAnnotations compares
     * against it while the block runs.
     */
    private static final Class<SettingAnnotation> flagAnnotation = SettingAnnotation.class;
    /**
     * Maps each registered annotation key to a holder of its SettingAnnotation; it is filled once
     * by initRegistry.
     */
    private static Map<String, Holder> annotatedFlags;

    static {
        initRegistry();
    }

    protected Preset() {
        super(ChatEnums.ProfileRoles.READER.flag);
    }

    /**
     * Copies the base entity's data, then marks the copy as a PRESET level.
     */
    public Preset(TypedEntity2 base) {
        super(base);
        setType(ChatEnums.PresetLevel.PRESET.ordinal());
    }

    private Settings2 delegate;
    private ChatEnums.ContentSource defaultMode;
    private SlideshowSettings valueAccessor = new SlideshowSettings(this);
    private AutoFlipSettings courseAccessor = new AutoFlipSettings(this);
    private PointerSettings categoryAccessor = new PointerSettings(this);
    private SubtitlesSettings playlistAccessor = new SubtitlesSettings(this);
    private WordSettings extraAccessor = new WordSettings(this);
    private boolean flagsEnabled = true;

    @Override
    public Boolean isEnabled() {
        if (delegate != null)
            return delegate.isEnabled();
        // With no delegate, the enabled state comes from isDefaultEnabled, which is then true.
        return isDefaultEnabled();
    }

    @Override
    public ChatEnums.ContentSource getLayout() {
        if (delegate != null)
            return delegate.getLayout();
        return ChatEnums.ContentSource.OVERRIDE;
    }

    @Override
    public PlaybackSettings getPlayback() {
        return valueAccessor;
    }

    @Override
    public WordSettings getWord() {
        return extraAccessor;
    }

    @Override
    public PullToRefreshSettings getPtr() {
        return categoryAccessor;
    }

    @Override
    public SubtitlesSettings getSubtitles() {
        return playlistAccessor;
    }

    @Override
    public AutoFlipSettings getAutoFlip() {
        return courseAccessor;
    }

    @Override
    public String getTitle() {
        if (delegate != null)
            return delegate.getTitle();
        return super.getTitle();
    }

    public Category getCategory() {
        return getValue(ParamKey.Category);
    }

    public Course getCourse() {
        return getValue(ParamKey.Course);
    }

    public PlaylistProfile getPlaylist() {
        return getValue(ParamKey.Playlist);
    }

    public Category getCommon() {
        return getValue(ParamKey.Common);
    }

    private Map<String, ChatEnums.TriState> getFlagMap() {
        return getValue(ParamKey.Flags);
    }

    /**
     * Falls back to defaultMode when there is no delegate; findAccessor checks the result for null
     * before switching on it.
     */
    public ChatEnums.ContentSource getEffectiveMode() {
        return delegate != null ? delegate.getLayout() : defaultMode;
    }

    public ChatEnums.PresetLevel getPreset() {
        // The type holds a PresetLevel ordinal, as set by create and by the Preset(TypedEntity2)
        // constructor; a type outside the enum's range throws ArrayIndexOutOfBoundsException.
        return ChatEnums.PresetLevel.values()[getType()];
    }

    private static void initRegistry() {
        annotatedFlags = new HashMap<String, Holder>();
        registerAnnotations(Settings2.class);
    }

    @Override
    protected void reset() {
        super.reset();
    }

    /**
     * Clears the given map and sets every registered flag to value. A mutable flag gets three
     * entries, so key k gives k-cat, k-cs and k-pl, while an immutable flag is stored under its
     * bare key.
     */
    public void setAllFlags(ChatEnums.TriState value, Map<String, ChatEnums.TriState> flags) {
        flags.clear();

        for (Map.Entry<String, Holder> flag : Preset.annotatedFlags.entrySet()) {
            if (flag.getValue().getValue().mutable()) {
                flags.put(Preset.buildFlagKey(flag.getValue().getValue(), ChatEnums.ContentSource.CATEGORY), value);
                flags.put(Preset.buildFlagKey(flag.getValue().getValue(), ChatEnums.ContentSource.COURSE), value);
                flags.put(Preset.buildFlagKey(flag.getValue().getValue(), ChatEnums.ContentSource.PLAYLIST), value);
            } else {
                flags.put(flag.getKey(), value);
            }
        }
    }

    private void setAllFalse(Map<String, ChatEnums.TriState> flags) {
        setAllFlags(ChatEnums.TriState.FALSE, flags);
    }

    /**
     * Mutable flags get a suffix by source (cat, cs or pl), and for any other source, such as
     * OVERRIDE, the key is the empty string. Immutable flags ignore the source.
     */
    protected static String buildFlagKey(SettingAnnotation annotation, ChatEnums.ContentSource src) {
        String flagKey = "";
        if (annotation.mutable()) {
            switch (src) {
                case CATEGORY:
                    flagKey = String.format("%s-%s", annotation.key(), "cat");
                    break;
                case COURSE:
                    flagKey = String.format("%s-%s", annotation.key(), "cs");
                    break;
                case PLAYLIST:
                    flagKey = String.format("%s-%s", annotation.key(), "pl");
                    break;
            }
        } else {
            flagKey = annotation.key();
        }
        return flagKey;
    }

    /**
     * key must be registered in annotatedFlags, because its annotation is read without a null
     * check. If the flag is enabled or there is no delegate, a mutable setting resolves to the
     * marker for the effective mode and anything else resolves to Common. Otherwise the delegate
     * itself is returned. The casts are unchecked, so a wrong clazz only fails where the result is
     * used.
     */
    public <T extends Marker> T findAccessor(Class<T> clazz, String key) {
        if (isFlagEnabled(key) || delegate == null) {
            if (annotatedFlags.get(key).getValue().mutable() && getEffectiveMode() != null) {
                switch (getEffectiveMode()) {
                    case CATEGORY:
                        return (T) getCategory();
                    case COURSE:
                        return (T) getCourse();
                    case PLAYLIST:
                        return (T) getPlaylist();
                }
            }
            return (T) getCommon();
        }

        return (T) delegate;
    }

    @Override
    protected void fillStoredParams(Map<String, String> params, EnumCache<ParamKey>.Storage storedParams) {
        super.fillStoredParams(params, storedParams);

        Map<String, ChatEnums.TriState> flags = null;
        // Flags holds its own serialized map; parse takes the delimiters from its header, so the
        // nested pairs do not clash with the outer ones.
        if (params.containsKey("Flags")) {
            Map<String, String> params2 = ParamsSerializer.defaultSerializer.parse(params.get("Flags"));
            flags = new HashMap<String, ChatEnums.TriState>(ChatEnums.scaleDimension(params2.size()));
            for (Map.Entry<String, String> pair : params2.entrySet()) {
                ChatEnums.TriState triState = TypeParser.parse(pair.getValue(), ChatEnums.TriState.class);
                flags.put(pair.getKey(), triState);
            }
        } else {
            // Without stored flags, every registered flag starts out FALSE.
            flags = new HashMap<String, ChatEnums.TriState>();
            setAllFalse(flags);
        }

        storedParams.put(ParamKey.Flags, flags);

        String guid = params.get("Guid");
        storedParams.put(ParamKey.Guid, guid == null ? "" : guid);

        // Each missing sub-entry gets a default-constructed object, so every marker key is filled
        // even when it is absent from the string.
        String initStr = params.get("Cat");
        storedParams.put(ParamKey.Category, initStr == null ? new Category() : new Category(initStr));

        initStr = params.get("Crs");
        storedParams.put(ParamKey.Course, initStr == null ? new Course() : new Course(initStr));

        initStr = params.get("Pl");
        storedParams.put(ParamKey.Playlist, initStr == null ? new PlaylistProfile() : new PlaylistProfile(initStr));

        initStr = params.get("Common");
        storedParams.put(ParamKey.Common, initStr == null ? new Category() : new Category(initStr));
    }

    @Override
    protected Map<String, String> buildParams(int mbRev, ChatEnums.FullMode fullMode) {
        Map<String, String> values = super.buildParams(mbRev, fullMode);

        // Nested values use the next generation up, so the outer string, parsed with generation 1
        // delimiters, can carry them intact. For serializeAt's revision 1 this gives generation 2,
        // which puts ^ between key and value and | between pairs in Flags.
        ++mbRev;
        final int finalMbRev = mbRev;
        values.put("Flags", ParamsSerializer.serializeMapped(getVersion(), getFlagMap(), new ParamsSerializer.ValueWriter<ChatEnums.TriState>() {
            @Override
            public String write(ChatEnums.TriState value) {
                // A TriState is written as its ordinal.
                return String.valueOf(value.ordinal());
            }
        }, finalMbRev));

        values.put("Common", getCommon().toParamString(finalMbRev, fullMode));
        values.put("Cat", getCategory().toParamString(finalMbRev, fullMode));
        values.put("Crs", getCourse().toParamString(finalMbRev, fullMode));
        values.put("Pl", getPlaylist().toParamString(finalMbRev, fullMode));

        // Guid is written from the store as loaded, which is an empty string if it was absent at
        // load time.
        values.put("Guid", Preset.this.<String>getValue(ParamKey.Guid));

        return values;
    }

    /**
     * Always true when there is no delegate or the preset is modified. Otherwise the delegate must
     * be enabled and the flag map must hold TRUE under the key for the effective mode; a missing
     * entry counts as not enabled.
     */
    protected boolean isFlagEnabled(String key) {
        if (delegate == null || isModified()) {
            return true;
        }

        if (!isDefaultEnabled())
            return false;

        String flagKey = buildFlagKey(annotatedFlags.get(key).getValue(), getEffectiveMode());

        return getFlagMap().get(flagKey) == ChatEnums.TriState.TRUE;
    }

    protected boolean isDefaultEnabled() {
        return delegate == null || delegate.isEnabled();
    }

    /**
     * Copies each settings group and the flag map from obj; a null obj leaves this preset
     * unchanged.
     */
    public void copyFrom(Preset obj) {
        if (obj == null)
            return;

        getPlayback().copyFrom(obj.getPlayback());
        getWord().copyFrom(obj.getWord());
        getPtr().copyFrom(obj.getPtr());
        getSubtitles().copyFrom(obj.getSubtitles());
        getAutoFlip().copyFrom(obj.getAutoFlip());
        copyFlags(obj);
    }

    private void copyFlags(Preset obj) {
        // A new map is stored, so later flag edits on either preset do not affect the other; the
        // TriState values themselves are enum constants.
        setValue(ParamKey.Flags, new HashMap<String, ChatEnums.TriState>(obj.getFlagMap()));
    }

    /**
     * Walks the methods declared on klass. A persistent annotation with a valueClass other than
     * Void is not registered itself; instead its valueClass is searched recursively. Any other
     * annotation is added under its key, and the first one found for a key wins.
     */
    private static void registerAnnotations(Class<?> klass) {
        for (Method method : klass.getDeclaredMethods()) {
            for (Annotation annotation : method.getAnnotations()) {
                if (annotation.annotationType() != flagAnnotation) {
                    continue;
                }

                SettingAnnotation flag = (SettingAnnotation) annotation;
                if (flag.persistent() && !flag.valueClass().equals(Void.class)) {
                    registerAnnotations(flag.valueClass());
                } else if (!annotatedFlags.containsKey(flag.key())) {
                    annotatedFlags.put(flag.key(), new Holder(flag));
                }
            }
        }
    }

    // region Copy Pattern

    @Override
    protected VersionedEntity2 createCopy() {
        // The copy gets the same preset level, then the settings groups and flags through
        // copyFrom.
        Preset output = create(getPreset());
        output.copyFrom(this);
        return output;
    }

    /**
     * Builds an empty preset through initialize and stores the level's ordinal as its type, which
     * getPreset maps back.
     */
    public static Preset create(ChatEnums.PresetLevel presetLevel) {
        Preset output = initialize(new Preset());
        output.setType(presetLevel.ordinal());
        return output;
    }

    //endregion

    @Override
    public void dispatch(Object argument, Dispatcher.Default callBack) {
    }

}
