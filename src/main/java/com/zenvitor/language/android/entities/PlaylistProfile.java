/*
 * A playlist preset whose layout is PLAYLIST; the string constructor runs the empty constructor
 * before setData, and copyInstance builds an empty instance and fills it through copyFrom.
 */
package com.zenvitor.language.android.entities;

public class PlaylistProfile extends PlayerEntity  {

    protected PlaylistProfile() {
    }

    protected PlaylistProfile(String playListData) {
        this();
        setData(playListData);
    }

    public PlaylistProfile(PresetData data){
        super(data);
    }

    @Override
    public ChatEnums.ContentSource getLayout() {
        return ChatEnums.ContentSource.PLAYLIST;
    }

    @Override
    protected Preset2 copyInstance() {
        PlaylistProfile copy = new PlaylistProfile();
        copy.copyFrom(this);
        return copy;
    }
}
