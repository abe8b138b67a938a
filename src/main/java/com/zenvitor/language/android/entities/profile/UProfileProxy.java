/*
 * A ProfileBasics filled by Gson from JSON under the SerializedName keys, or built by create. The
 * native and learned languages arrive as JSON array strings. They are parsed into LocaleRecord
 * lists on first access and then cached. Every other getter returns its field as stored.
 */
package com.zenvitor.language.android.entities.profile;

import com.google.gson.annotations.SerializedName;
import com.zenvitor.language.android.help_classes.LocaleRecord;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class UProfileProxy implements ProfileBasics {

    @SerializedName("userID") private String userId;
    @SerializedName("gender") private int gender = 0;
    @SerializedName("birthday") private String birthday;
    @SerializedName("firstName") private String firstName;
    @SerializedName("avatarUrl") private String avatarUrl;
    @SerializedName("nationality") private String nationality;
    @SerializedName("profileType") private int profileType;
    @SerializedName("nickname") private String nickname;
    @SerializedName("privileges") private int privileges;
    @SerializedName("langsNative") private String langsNative;
    @SerializedName("langsLearn") private String langsLearn;

    /**
     * A null cache means not parsed yet, or that the last parse gave null.
     */
    private List<LocaleRecord> langsNativeCache;
    private List<LocaleRecord> langsLearnCache;


    @Override
    public String getUserId() {
        return userId;
    }

    @Override
    public int getGender() {
        return gender;
    }

    @Override
    public String getBirthday() {
        return birthday;
    }

    @Override
    public String getFirstName() {
        return firstName;
    }

    @Override
    public String getAvatarUrl() {
        return avatarUrl;
    }

    @Override
    public String getNationality() {
        return nationality;
    }

    @Override
    public int getProfileType() {
        return profileType;
    }

    @Override
    public int getPrivileges() {
        return privileges;
    }

    @Override
    public List<LocaleRecord> getLangsNative() {
        // When parseLocales returns null (an empty array or invalid JSON), the cache stays null
        // and the next call parses again.
        if(langsNativeCache == null)
            langsNativeCache = parseLocales(langsNative);
        return langsNativeCache;
    }

    @Override
    public List<LocaleRecord> getLangsLearn() {
        if(langsLearnCache == null)
            langsLearnCache = parseLocales(langsLearn);
        return langsLearnCache;
    }

    /**
     * Outcomes: null input gives an empty list and "[]" gives null. Malformed JSON gives null
     * after printing the stack trace. If an element fails mid-array, the list holds the elements
     * parsed before it; for example, a valid object followed by a number yields one record.
     */
    private List<LocaleRecord> parseLocales(String json) {
        List<LocaleRecord> cache = null;

        if(json == null) {
            cache = new ArrayList<>();
        } else {
            try {
                JSONArray array = new JSONArray(json);
                if(array.length() > 0) {
                    cache = new ArrayList<>();
                    for (int x = 0; x < array.length(); x++) {
                        cache.add(LocaleRecord.fromJson(array.getJSONObject(x)));
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return cache;
    }

    /**
     * Gives a profile of type 4 with empty name and avatar strings and gender 0. The birthday,
     * nationality and language strings stay null, so both language getters return empty lists.
     */
    public static UProfileProxy create(String userId) {
        UProfileProxy profile = new UProfileProxy();
        profile.userId = userId;
        profile.profileType = 4;
        profile.firstName = "";
        profile.avatarUrl = "";
        profile.nickname = "";
        profile.privileges = 0;
        profile.langsLearnCache = null;
        profile.langsNativeCache = null;
        return profile;
    }
}
