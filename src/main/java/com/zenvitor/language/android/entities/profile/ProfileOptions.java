/*
 * Holds filter settings as a flag word plus gender, an age range, a list of strings (userFrom) and
 * a time stamp. It converts to and from JSON with the keys flags, gender, stamp, afrom, ato and
 * usrfrom. Every flag change goes through setFlags, which also renews the stamp with the current
 * time. The stamp takes part in equality, so two otherwise identical options created or changed at
 * different moments are not equal. The setters for gender, age range and userFrom switch their
 * filter bit on or off to match the value.
 */
package com.zenvitor.language.android.entities.profile;

import android.util.Pair;

import com.zenvitor.android.common.help_classes.ListUtils;
import com.zenvitor.android.common.json.JsonUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ProfileOptions implements ProfileSettings {
    /**
     * New options start with bit 1 set, gender 0 and a stamp of the moment of construction.
     */
    private int flags = 1;
    private int gender = 0;
    private int ageFrom;
    private int ageTo;
    private String stamp = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(new Date());
    private List<String> userFrom = new ArrayList<>();

    public ProfileOptions() {
    }

    /**
     * Keeps the list reference that source.getUserFrom returns, unlike copy(), which builds a new
     * ArrayList.
     */
    public ProfileOptions(ProfileSettings source) {
        if (source != null) {
            flags = source.getFlags();
            gender = source.getGender();
            stamp = source.getStamp();
            userFrom = source.getUserFrom();
            ageFrom = source.getAgeFrom();
            ageTo = source.getAgeTo();
        }
    }

        public ProfileOptions(JSONObject json) {
        if (json != null) {
            // Missing keys keep the field defaults for flags, gender and stamp. Missing age bounds
            // become 0.
            flags = json.optInt("flags", flags);
            gender = json.optInt("gender", gender);
            stamp = json.optString("stamp", stamp);
            userFrom = JsonUtils.toStringList(json.optJSONArray("usrfrom"));
            ageFrom = json.optInt("afrom", 0);
            ageTo = json.optInt("ato", 0);
        }
    }

    @Override
    public boolean equals(Object obj) {
        // Any other type falls back to Object identity.
        if (obj instanceof ProfileOptions)
            return isSameAs((ProfileOptions) obj);
        else
            return super.equals(obj);
    }

    @Override
    public int hashCode() {
        // Uses only fields that isSameAs compares directly.
        int result = flags;
        result = 31 * result + gender;
        result = 31 * result + (stamp == null ? 0 : stamp.hashCode());
        result = 31 * result + ageFrom;
        result = 31 * result + ageTo;
        return result;
    }

    public boolean isSameAs(ProfileOptions other) {
        // userFrom is compared with ListUtils.isEqual but left out of hashCode. The two stay
        // consistent, because equal objects share every hashed field.
        return other != null && flags == other.flags && gender == other.gender && stamp.equals(other.stamp) && ageFrom == other.ageFrom && ageTo == other.ageTo &&
                ListUtils.isEqual(userFrom, other.userFrom);
    }

    @Override
    public int getGender() {
        return gender;
    }

    @Override
    public int getFlags() {
        return flags;
    }

    public void setAgeRange(Pair<Integer, Integer> range) {
        // Negative bounds become 0. Example: (-3, 25) stores 0 and 25 and sets the age-range bit,
        // while (0, 0) clears it.
        ageFrom = range.first < 0 ? 0 : range.first;
        ageTo = range.second < 0 ? 0 : range.second;

        if(ageFrom <= 0 && ageTo <= 0)
            removeFlags(FLAG_FILTER_AGE_RANGE);
        else
            addFlags(FLAG_FILTER_AGE_RANGE);
    }

    @Override
    public int getAgeFrom() {
        return ageFrom;
    }

    @Override
    public int getAgeTo() {
        return ageTo;
    }

    @Override
    public List<String> getUserFrom() {
        return userFrom;
    }

    private void setFlags(int flags) {
        this.flags = flags;
        // Renewing the stamp here means every flag change shows up as a new stamp.
        stamp = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(new Date());
    }

    public boolean hasFlags(int value) {
        return (getFlags() & value) == value;
    }

    private void toggleFlags(int value){
        // XOR flips each bit of value: flags 1 toggled with 128 becomes 129, and toggled again
        // becomes 1.
        value ^= getFlags();
        setFlags(value);
    }

    private void addFlags(int value){
        // OR sets the given bits and leaves the rest: flags 1 plus 0x400 gives 0x401.
        value |= getFlags();
        setFlags(value);
    }

    private void removeFlags(int value){
        // AND with the complement clears only those bits: 0x421 minus 0x400 gives 0x021.
        value = getFlags() & (~value);
        setFlags(value);
    }

    @Override
    public String getStamp() {
        return stamp;
    }

    @Override
    public boolean isFlag128() {
        return hasFlags(PF_128);
    }

    public void toggleFlag128() {
        toggleFlags(PF_128);
    }

    @Override
    public boolean isFlag256() {
        return hasFlags(PF_256);
    }

    public void toggleFlag256() {
        toggleFlags(PF_256);
    }

    @Override
    public boolean isFlag1() {
        return hasFlags(PF_1);
    }

    public void toggleFlag1() {
        toggleFlags(PF_1);
    }

    @Override
    public boolean isFlag2() {
        return hasFlags(PF_2);
    }

    public void toggleFlag2() {
        toggleFlags(PF_2);
    }

    @Override
    public boolean isFlag4() {
        return hasFlags(PF_4);
    }

    public void toggleFlag4() {
        toggleFlags(PF_4);
    }

    @Override
    public boolean isFlag512() {
        return hasFlags(FLAG_FILTER_USER_FROM);
    }

    @Override
    public boolean isFlag2048() {
        return hasFlags(FLAG_FILTER_VERIFIED);
    }

    public void toggleFlag2048() {
        toggleFlags(PF_2048);
    }

    @Override
    public boolean isFlag8() {
        return hasFlags(PF_8);
    }

    public void toggleFlag8() {
        toggleFlags(PF_8);
    }

    @Override
    public boolean isFlag16() {
        return hasFlags(PF_16);
    }

    public void toggleFlag16() {
        toggleFlags(PF_16);
    }

    @Override
    public boolean isFlag1024() {
        return hasFlags(FLAG_FILTER_AGE_RANGE);
    }

    @Override
    public boolean isGenderFlag1() {
        // Needs both the gender-filter bit and the male bit of gender. setGender(3) makes both
        // this and isGenderFlag2 true.
        return hasFlags(FLAG_FILTER_GENDER) && (getGender() & GENDER_FILTER_MALE) == GENDER_FILTER_MALE;
    }

    @Override
    public boolean isGenderFlag2() {
        return hasFlags(FLAG_FILTER_GENDER) && (getGender() & GENDER_FILTER_FEMALE) == GENDER_FILTER_FEMALE;
    }

    public void setGender(int value) {
        gender = value;
        // Gender 0 means no gender filter, so its bit is cleared; any other value sets it.
        if(value == 0)
            removeFlags(FLAG_FILTER_GENDER);
        else
            addFlags(FLAG_FILTER_GENDER);
     }

    public void setUserFrom(List<String> value) {
        // value must not be null, because isEmpty is called on it before the assignment.
        if(value.isEmpty())
            removeFlags(FLAG_FILTER_USER_FROM);
        else
            addFlags(FLAG_FILTER_USER_FROM);
        userFrom = value;
    }

    @Override
    public boolean isFlag64() {
        return hasFlags(FLAG_FILTER_LEVEL);
    }

    public void toggleFlag64(){
        toggleFlags(PF_64);
    }

    @Override
    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("flags", getFlags());
        json.put("gender", getGender());
        json.put("stamp", getStamp());
        json.put("afrom", getAgeFrom());
        json.put("ato", getAgeTo());
        json.put("usrfrom", JsonUtils.toJsonStringArray(getUserFrom()));
        return json;
    }

    @Override
    public ProfileSettings copy() {
        ProfileOptions poDest = new ProfileOptions();
        // The copy drops bits 128 and 256 but keeps the stamp. For example, flags 0x181 become
        // 0x001.
        poDest.flags = flags & ~PF_128 & ~PF_256;
        poDest.gender = gender;
        poDest.stamp = stamp;
        poDest.ageTo = ageTo;
        poDest.ageFrom = ageFrom;
        // A new list, so changes to the copy's userFrom leave this object's list untouched.
        poDest.userFrom = new ArrayList<>(userFrom);
        return poDest;
    }

    /**
     * FLAG_FILTER_VERIFIED and FLAG_FILTER_LEVEL equal PF_2048 and PF_64. So isFlag2048 and
     * isFlag64 read the same bits that their toggles flip.
     */
    private static final int FLAG_FILTER_GENDER  = 0x00000020;
    private static final int FLAG_FILTER_VERIFIED = 0x00000800;
    private static final int FLAG_FILTER_USER_FROM = 0x00000200;
    private static final int FLAG_FILTER_AGE_RANGE = 0x00000400;
    private static final int FLAG_FILTER_LEVEL  = 0x00000040;

    private static final int GENDER_FILTER_MALE = 0x1;
    private static final int GENDER_FILTER_FEMALE  = 0x2;

    private static final int PF_1 = 0x00000001;
    private static final int PF_2 = 0x00000002;
    private static final int PF_4 = 0x00000004;
    private static final int PF_8 = 0x00000008;
    private static final int PF_16 = 0x00000010;
    private static final int PF_64 = 0x00000040;
    private static final int PF_128 = 0x00000080;
    private static final int PF_256 = 0x00000100;
    private static final int PF_2048 = 0x00000800;
}
