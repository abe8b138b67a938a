package com.zenvitor.language.android.entities.profile;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The chat filter options of a profile (which new chats go to trash), read-only view.
 */
public interface ProfileSettings {
    int getGender();

    int getFlags();

    int getAgeFrom();

    int getAgeTo();

    List<String> getUserFrom();

    String getStamp();

    boolean isFlag128();

    boolean isFlag256();

    boolean isFlag1();

    boolean isFlag2();

    boolean isFlag4();

    boolean isFlag512();

    boolean isFlag2048();

    boolean isFlag8();

    boolean isFlag16();

    boolean isFlag1024();

    boolean isGenderFlag1();

    boolean isGenderFlag2();

    boolean isFlag64();

    JSONObject toJson() throws JSONException;

    ProfileSettings copy();
}
