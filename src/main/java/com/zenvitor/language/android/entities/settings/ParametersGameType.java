/*
 * Game-type settings: a GameVariant, a boolean, and two integer codes taken from TrainingMethod
 * values. Text uses ":" and "|" separators, and keys whose values match DEFAULT are omitted while
 * validating is on. parse reads all four keys with DEFAULT's values as fallbacks, and reset copies
 * DEFAULT without notifying the listener.
 */
package com.zenvitor.language.android.entities.settings;

import com.zenvitor.android.common.data.dispatch.Dispatcher;
import com.zenvitor.language.android.entities.ChatEnums;
import com.zenvitor.language.android.entities.ParamsSerializer;
import com.zenvitor.language.android.entities.preferences.CountedItem;

import java.util.HashMap;
import java.util.Map;

public class ParametersGameType extends ParametersBase implements CountedItem {
    private static final ParamsSerializer SEPARATORS = new ParamsSerializer(":", "|");
    /**
     * Built through the constructor, so it has no listener and never dispatches.
     */
    public static final ParametersGameType DEFAULT = new ParametersGameType(ChatEnums.GameVariant.NONE, true, ChatEnums.TrainingMethod.NONE, ChatEnums.TrainingMethod.NONE);

    private ChatEnums.GameVariant pType;
    private boolean dpGame;
    /**
     * Stored as the enum's code int rather than the enum, so getCount returns that code.
     */
    private int iType;
    private int igType;

    public ParametersGameType(){

    }

    /**
     * Only the code of each TrainingMethod is kept.
     */
    public ParametersGameType(ChatEnums.GameVariant pType, boolean dpGame, ChatEnums.TrainingMethod iType, ChatEnums.TrainingMethod igTyp){
        this.pType = pType;
        this.dpGame = dpGame;
        this.iType = iType.code;
        this.igType = igTyp.code;
    }

    public static ParametersGameType create(Dispatcher listener, String savedParams){
        return attach(new ParametersGameType(), listener, savedParams);
    }
    public static ParametersGameType create(Dispatcher listener){
        return create(listener, "");
    }

    @Override
    public int getCount(){
        return iType;
    }
    public int getIgType(){
        return igType;
    }

    public boolean isDpGame(){
        return dpGame;
    }

    @Override
    public ChatEnums.GameVariant getOrder() {
        return pType;
    }

    public void setPType(ChatEnums.GameVariant value){
        pType = value;
    }

    public int getFormatVersion(){
        return 1;
    }

    @Override
    protected ParamsSerializer getSeparators() {
        return SEPARATORS;
    }

    @Override
    public String serialize(int nestingLevel, ChatEnums.FullMode fullMode){
        Map<String, String> pairs = new HashMap<String, String>();
        addExtras(pairs, nestingLevel, fullMode);
        // Key order here does not matter, as the pairs go into a HashMap.
        writeValue(pairs, KEY_IGTYPE, igType, DEFAULT.getIgType());
        writeValue(pairs, KEY_ITYPE, iType, DEFAULT.getCount());
        // pType is an enum, so writeValue stores its ordinal or its annotated int field rather
        // than its name.
        writeValue(pairs, KEY_PTYPE, pType, DEFAULT.getOrder());
        writeValue(pairs, KEY_DPGAME, dpGame, DEFAULT.isDpGame());

        return ParamsSerializer.serialize(getFormatVersion(), pairs, nestingLevel);
    }

    @Override
    protected void parse(String savedData) {
        int formatVersion = this.getSeparators().parseRevision(savedData);
        setVersion(formatVersion);
        // A newer stored version keeps the current fields but still updates the recorded version.
        if (getFormatVersion() < formatVersion)
            return;

        Map<String, String> pairs = getSeparators().parse(savedData);
        if (formatVersion == 1) {
            // Each missing key falls back to the matching DEFAULT value.
            pType = readValue(pairs, KEY_PTYPE, DEFAULT.getOrder(), ChatEnums.GameVariant.class);
            dpGame = readValue(pairs, KEY_DPGAME, DEFAULT.isDpGame(), Boolean.class);
            iType = readValue(pairs, KEY_ITYPE, DEFAULT.getCount(), Integer.class);
            igType = readValue(pairs, KEY_IGTYPE, DEFAULT.getIgType(), Integer.class);
        }
    }

    @Override
    protected void reset() {
        copyFrom(DEFAULT, false);
    }

    //region KEYS

    private static final String KEY_PTYPE = "PType";
    private static final String KEY_DPGAME = "DPGame";
    private static final String KEY_ITYPE = "IType";
    private static final String KEY_IGTYPE = "IGType";

    //endregion KEYS

    //region COPY

    void copyFrom(ParametersGameType source, boolean notify){
        if (source == null)
            return;

        pType = source.getOrder();
        dpGame = source.isDpGame();
        iType = source.getCount();
        igType = source.getIgType();

        if (notify)
            notifyChanged();
    }

    //endregion COPY
}
