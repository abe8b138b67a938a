/*
 * A preset for exercise games that adds a game type and a type-specific parameter provider to the
 * values Preset2 reads and writes. readValues builds the provider after the type because the
 * factory needs the type, and buildParams serializes the provider one level deeper.
 */
package com.zenvitor.language.android.entities;

import com.zenvitor.android.common.data.EnumCache;
import com.zenvitor.language.android.entities.preferences.Provider;
import com.zenvitor.language.android.entities.preferences.SettingsHolder;
import com.zenvitor.language.android.entities.settings.ExerciseFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class GameProfile extends Preset2 implements SettingsHolder, EntityMarker {
    private final List<Integer> gameIds = new ArrayList<>();

    protected GameProfile() {
        // The no-arg form starts with the READER role flag; copyInstance uses it before copying.
        super(ChatEnums.ProfileRoles.READER.flag);
    }

    public GameProfile(PresetData data) {
        super(data);
    }

    @Override
    public ChatEnums.ContentSource getLayout() {
        return ChatEnums.ContentSource.GAME;
    }

    @Override
    protected Preset2 copyInstance() {
        GameProfile copy = new GameProfile();
        copy.copyFrom(this);
        return copy;
    }

    @Override
    protected void readValues(Map<String, String> paramsMap, EnumCache<Preset2.PresetKey>.Storage writer) {
        super.readValues(paramsMap, writer);

        // Game Type
        ChatEnums.ExerciseType gameType = paramsMap.containsKey("GameT") ? ChatEnums.ExerciseType.values()[Integer.parseInt(paramsMap.get("GameT"))] : ChatEnums.ExerciseType.CHOICE;
        // GameT holds an index into ExerciseType.values(); when it is absent the type is CHOICE,
        // and an index outside the range throws.
        writer.put(PresetKey.GameType, gameType);

        // Parameters
        Provider gameParams = ExerciseFactory.create(this, paramsMap.containsKey("Game") ? paramsMap.get("Game") : "", gameType);
        writer.put(PresetKey.Game, gameParams);
    }

    @Override
    protected Map<String, String> buildParams(int level, ChatEnums.FullMode mode) {
        Map<String, String> paramsMap = super.buildParams(level, mode);
        paramsMap.put("GameT", String.valueOf(getValue(PresetKey.GameType)));
        // Game parameters are nested, so they serialize at level + 1.
        paramsMap.put("Game", getParameters(PresetKey.Game).serialize(level + 1, mode));
        return paramsMap;
    }
}
