/*
 * Adds six playback settings to the Preset2 parameters and maps each one between a
 * parameter-string entry and a PresetKey. readValues builds each setting from its entry, or from a
 * default when the entry is absent, and stores it in the cache. buildParams writes each setting
 * back under the name it was read from. The getters cast the cached values to the settings
 * interfaces.
 */
package com.zenvitor.language.android.entities;

import com.zenvitor.android.common.data.EnumCache;
import com.zenvitor.language.android.entities.ChatEnums.FullMode;
import com.zenvitor.language.android.entities.ChatEnums.GameVariant;
import com.zenvitor.language.android.entities.preferences.AutoFlipSettings;
import com.zenvitor.language.android.entities.preferences.CountedItem;
import com.zenvitor.language.android.entities.preferences.PlaybackSettings;
import com.zenvitor.language.android.entities.preferences.PullToRefreshSettings;
import com.zenvitor.language.android.entities.preferences.Settings2;
import com.zenvitor.language.android.entities.preferences.SubtitlesSettings;
import com.zenvitor.language.android.entities.preferences.WordSettings;
import com.zenvitor.language.android.entities.settings.ButtonSettings;
import com.zenvitor.language.android.entities.settings.FontUsage;
import com.zenvitor.language.android.entities.settings.ParametersGameType;
import com.zenvitor.language.android.entities.settings.ParametersSpeed;
import com.zenvitor.language.android.entities.settings.SlideSettings;
import com.zenvitor.language.android.entities.settings.TextSettings;

import java.util.Map;

public abstract class PlayerEntity extends Preset2 implements Settings2, EntityMarker {
    protected PlayerEntity() {
        super(ChatEnums.ProfileRoles.READER.flag);
    }

    protected PlayerEntity(PresetData entity) {
        super(entity);
    }

    /**
     * Returns the Play entry, which readValues fills with a ParametersGameType, cast to
     * CountedItem.
     */
    public CountedItem getExtras() {
        return (CountedItem) getValue(PresetKey.Play);
    }

    /**
     * Each getter casts the cached value. Playback holds the SlideSettings built from the Play
     * entry.
     */
    @Override
    public PlaybackSettings getPlayback() {
        return (PlaybackSettings)getValue(PresetKey.Playback);
    }

    @Override
    public WordSettings getWord() {
        return (WordSettings)getValue(PresetKey.Word);
    }

    @Override
    public PullToRefreshSettings getPtr() {
        return (PullToRefreshSettings)getValue(PresetKey.Pointer);
    }

    @Override
    public SubtitlesSettings getSubtitles() {
        return (SubtitlesSettings)getValue(PresetKey.Subtitles);
    }

    @Override
    public AutoFlipSettings getAutoFlip() {
        return (AutoFlipSettings)getValue(PresetKey.Autoforward);
    }

    /**
     * The entry names differ from the keys: PT goes to Play, AF to Autoforward and Play to
     * Playback, while Pointer, Subtitles and Word keep their names. super.readValues runs first,
     * so the base entries are stored before these.
     */
    @Override
    protected void readValues(Map<String, String> params, EnumCache<PresetKey>.Storage putter) {
        super.readValues(params, putter);
        ParametersSpeed spd;
        if(params.containsKey("AF")) {
            spd = ParametersSpeed.create(this, params.get("AF"));
        } else {
            spd = ParametersSpeed.create(this);
        }
        putter.put(PresetKey.Autoforward, spd);
        ButtonSettings ptr;
        if(params.containsKey("Pointer")) {
            ptr = ButtonSettings.create(this, params.get("Pointer"));
        } else {
            ptr = ButtonSettings.create(this);
        }
        putter.put(PresetKey.Pointer, ptr);

        FontUsage sub;
        if(params.containsKey("Subtitles")) {
            sub = FontUsage.create(this, params.get("Subtitles"));
        } else {
            sub = FontUsage.create(this);
        }
        putter.put(PresetKey.Subtitles, sub);
        TextSettings word;
        if(params.containsKey("Word")) {
            word = TextSettings.create(this, params.get("Word"));
        } else {
            word = TextSettings.create(this);
        }
        putter.put(PresetKey.Word, word);
        SlideSettings play;
        if(params.containsKey("Play")) {
            play = SlideSettings.create(this, params.get("Play"));
        } else {
            // A missing Play entry is built from an empty string, not by the one-argument create
            // used for the other settings.
            play = SlideSettings.create(this, "");
        }
        putter.put(PresetKey.Playback, play);

        ParametersGameType parameters;
        if(params.containsKey("PT")) {
            parameters = ParametersGameType.create(this, params.get("PT"));
        } else {
            parameters = ParametersGameType.create(this);
        }
        // A game type whose order is MIRROR is stored with its PType set to NONE, so buildParams
        // writes it back changed.
        if(parameters.getOrder() == GameVariant.MIRROR) {
            parameters.setPType(GameVariant.NONE);
        }
        putter.put(PresetKey.Play, parameters);
    }

    /**
     * Adds the six entries to the map from Preset2, and each child serializes at depth + 1.
     * getParameters reads by key, so the names written here must match the names readValues reads.
     */
    @Override
    protected Map<String, String> buildParams(int depth, FullMode mode) {
        int childDepth = depth + 1;
        Map<String, String> params = super.buildParams(depth, mode);
        params.put("PT", getParameters(PresetKey.Play).serialize(childDepth, mode));
        params.put("AF", getParameters(PresetKey.Autoforward).serialize(childDepth, mode));
        params.put("Pointer", getParameters(PresetKey.Pointer).serialize(childDepth, mode));
        params.put("Subtitles", getParameters(PresetKey.Subtitles).serialize(childDepth, mode));
        params.put("Word", getParameters(PresetKey.Word).serialize(childDepth, mode));
        params.put("Play", getParameters(PresetKey.Playback).serialize(childDepth, mode));
        return params;
    }
}
