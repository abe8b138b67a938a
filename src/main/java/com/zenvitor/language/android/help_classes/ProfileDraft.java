/*
 * Holds an editable copy of a user's profile: it is built from a ProfileUpdate, changed through
 * setters that raise a sticky hasChanges flag, and written back by applyToProfile, which calls a
 * setter on the target only where the values differ. Avatar and connection lists are copied item
 * by item with copy() on the way in and on the way out. Each language record carries a sort index
 * equal to its list position, which is reassigned whenever a list is loaded, set or parsed.
 * toJsonString and fromJson store a draft as JSON and restore it, hasChanges included.
 */
package com.zenvitor.language.android.help_classes;

import android.text.TextUtils;

import com.zenvitor.android.common.help_classes.StringUtils;
import com.zenvitor.android.common.json.JsonUtils;
import com.zenvitor.chat.util.DateUtils2;
import com.zenvitor.language.android.entities.ChatEnums.Gender;
import com.zenvitor.language.android.entities.profile.ProfileUpdate;
import com.zenvitor.language.android.help_classes.util.CollectionUtils;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProfileDraft {
    private int version;
    private int privateVersion;
    private String userId;
    private String firstName;
    private Gender gender;
    private String about;
    /**
     * Stays null when the profile had a wallpaper path at load, because copyFromProfile copies the
     * id only when the path is empty.
     */
    private Integer wallpaperId;
    private String wallpaperPath;
    private String birthDate;
    private String nationality;
    private String location;
    private String stateOfProvince;
    private String city;
    private String school;
    private String interests;
    private String occupation;
    private String company;
    private List<LocaleRecord> learnLang;
    private List<LocaleRecord> speakLanguages;
    private List<LocationInfo> connections;
    private String avatar;
    private List<ImageInfo> avatars;
    private List<String> interestsArray;
    private int susp;
    /**
     * Set to the avatar count at load and kept in JSON; setAvatars does not update it, so it keeps
     * the loaded count while avatars are edited.
     */
    private int maxAvatars;
    /**
     * Setters only ever switch it to true, and once it is true they skip their comparison;
     * fromJson is the only place that can load it as false.
     */
    private boolean hasChanges;
    private int regState;
    private boolean askGenderOnce;
    private int purpose;

    public ProfileDraft(ProfileUpdate hpProfile) {
        copyFromProfile(hpProfile);
    }

    /**
     * Used only by fromJson; every field starts at its Java default, so lists stay null unless
     * their JSON key is present.
     */
    private ProfileDraft() {
    }

    public int getVersion() {
        return version;
    }

    public int getPrivateVersion() {
        return privateVersion;
    }

    public String getUserId() {
        return userId;
    }

    public String getFirstName() {
        return firstName;
    }

    public int getMaxAvatars() {
        return maxAvatars;
    }

    public void setFirstName(String firstName) {
        // equalsOrBothEmpty decides the change, and the value is stored either way.
        if (!hasChanges && !StringUtils.equalsOrBothEmpty(this.firstName, firstName)) {
            hasChanges = true;
        }
        this.firstName = firstName;
    }

    public boolean isAskGenderOnce() {
        return askGenderOnce;
    }

    /**
     * Unlike the profile field setters, this one leaves hasChanges untouched.
     */
    public void setAskGenderOnce(boolean askGenderOnce) {
        this.askGenderOnce = askGenderOnce;
    }

    public int getPurpose() {
        return purpose;
    }

    public Gender getGender() {
        return gender;
    }

    public void setGender(Gender gender) {
        if (!hasChanges && this.gender != gender) {
            hasChanges = true;
        }
        this.gender = gender;
    }

    public String getAbout() {
        return about;
    }

    public void setAbout(String about) {
        if (!hasChanges && !StringUtils.equalsOrBothEmpty(this.about, about)) {
            hasChanges = true;
        }
        this.about = about;
    }

    public Integer getWallpaperId() {
        return wallpaperId;
    }

    public void setWallpaperId(int wallpaperId) {
        // A null current id always counts as a change; otherwise the Integer is unboxed and
        // compared by value, so 3 against 3 is no change.
        if (!hasChanges && (this.wallpaperId == null || this.wallpaperId != wallpaperId)) {
            hasChanges = true;
        }
        this.wallpaperId = wallpaperId;
    }

    public String getWallpaperPath() {
        return wallpaperPath;
    }

    public void setWallpaperPath(String wallpaperPath) {
        if (!hasChanges && !StringUtils.equalsOrBothEmpty(this.wallpaperPath, wallpaperPath)) {
            hasChanges = true;
        }
        this.wallpaperPath = wallpaperPath;
    }

    public String getBirthDate() {
        return birthDate;
    }

    public void setBirthDate(String birthDate) {
        // Compared by calendar day through sameDate, so two stamps on the same day at different
        // times do not count as a change.
        if (!hasChanges && !sameDate(this.birthDate, birthDate)) {
            hasChanges = true;
        }
        this.birthDate = birthDate;
    }

    public String getNationality() {
        return nationality;
    }

    public void setNationality(String nationality) {
        if (!hasChanges && !StringUtils.equalsOrBothEmpty(this.nationality, nationality)) {
            hasChanges = true;
        }
        this.nationality = nationality;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        if (!hasChanges && !StringUtils.equalsOrBothEmpty(this.location, location)) {
            hasChanges = true;
        }
        this.location = location;
    }

    public String getStateOfProvince() {
        return stateOfProvince;
    }

    public String getCity() {
        return city;
    }

    public String getSchool() {
        return school;
    }

    public void setSchool(String school) {
        if (!hasChanges && !StringUtils.equalsOrBothEmpty(this.school, school)) {
            hasChanges = true;
        }
        this.school = school;
    }

    public String getInterests() {
        return interests;
    }

    public String getOccupation() {
        return occupation;
    }

    public void setOccupation(String occupation) {
        if (!hasChanges && !StringUtils.equalsOrBothEmpty(this.occupation, occupation)) {
            hasChanges = true;
        }
        this.occupation = occupation;
    }

    public String getCompany() {
        return company;
    }

    public List<String> getInterestsArray() {
        return interestsArray;
    }

    public void setInterestsArray(List<String> interestsArray) {
        if (!hasChanges && !CollectionUtils.areEqual(this.interestsArray, interestsArray)) {
            hasChanges = true;
        }
        this.interestsArray = interestsArray;
    }

    public List<LocaleRecord> getLearnLang() {
        return learnLang;
    }

    public void setLearnLang(List<LocaleRecord> learnLang) {
        // The list must not be null; sort is rewritten to each record's position in the caller's
        // own objects before the comparison runs.
        for (int i = 0; i < learnLang.size(); i++)
            learnLang.get(i).setSort(i);

        // sameLanguages looks at rating and locale position by position, so reordering records
        // that differ in those values counts as a change.
        if (!hasChanges && !sameLanguages(this.learnLang, learnLang)) {
            hasChanges = true;
        }
        this.learnLang = learnLang;
    }

    public List<LocationInfo> getConnections() {
        return connections;
    }

    public List<LocaleRecord> getSpeakLanguages() {
        return speakLanguages;
    }

    public void setSpeakLanguages(List<LocaleRecord> speakLanguages) {
        for (int i = 0; i < speakLanguages.size(); i++)
            speakLanguages.get(i).setSort(i);

        if (!hasChanges && !sameLanguages(this.speakLanguages, speakLanguages)) {
            hasChanges = true;
        }
        this.speakLanguages = speakLanguages;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        if (!hasChanges && !StringUtils.equalsOrBothEmpty(this.avatar, avatar)) {
            hasChanges = true;
        }
        this.avatar = avatar;
    }

    public List<ImageInfo> getAvatars() {
        return avatars;
    }

    public void setAvatars(List<ImageInfo> avatars) {
        // Only the URLs in order are compared, so an avatar whose other data changed but whose URL
        // stayed the same is not a change.
        if (!hasChanges && !sameAvatars(this.avatars, avatars)) {
            hasChanges = true;
        }
        this.avatars = avatars;
    }

    public int getSusp() {
        return susp;
    }

    public void setSusp(int susp) {
        if (!hasChanges && this.susp != susp) {
            hasChanges = true;
        }
        this.susp = susp;
    }

    public int getRegState() {
        return regState;
    }

    public boolean getHasChanges() {
        return hasChanges;
    }

    /**
     * Fills every field from the profile without touching hasChanges, so a freshly built draft
     * reports no changes.
     */
    private void copyFromProfile(ProfileUpdate hpProfile) {
        version = hpProfile.getVersion();
        privateVersion = hpProfile.getPrivateVersion();
        regState = hpProfile.getRegState();
        firstName = hpProfile.getFirstName();
        gender = Gender.fromValue(hpProfile.getGender());
        userId = hpProfile.getUserId();
        about = hpProfile.getAbout();

        // An empty source path means the id is the one in use: the path is stored as "" and the id
        // is copied; otherwise only the path is kept.
        if (StringUtils.isEmpty(hpProfile.getWallpaperPath())) {
            wallpaperPath = "";
            wallpaperId = hpProfile.getWallpaperId();
        } else
            wallpaperPath = hpProfile.getWallpaperPath();

        birthDate = hpProfile.getBirthday();
        nationality = hpProfile.getNationality();
        location = hpProfile.getLocation();
        stateOfProvince = hpProfile.getProvince();
        city = hpProfile.getCity();
        school = hpProfile.getSchool();
        interests = hpProfile.getInterestsText();
        occupation = hpProfile.getOccupation();
        company = hpProfile.getCompany();
        avatar = hpProfile.getAvatar();
        // The records are ordered by LanguageHelper and then numbered in list order, so a list of
        // three gets sorts 0, 1 and 2.
        List<LocaleRecord> learnLang = LanguageHelper.sortItems(LanguageHelper.extractCodes(hpProfile.getLangsLearn()));
        for (int i = 0; i < learnLang.size(); i++)
            learnLang.get(i).setSort(i);
        this.learnLang = learnLang;
        this.connections = copyConnections(hpProfile.getLocations());
        List<LocaleRecord> speakLanguages = LanguageHelper.sortItems(LanguageHelper.extractCodes(hpProfile.getLangsNative()));
        for (int i = 0; i < speakLanguages.size(); i++)
            speakLanguages.get(i).setSort(i);
        this.speakLanguages = speakLanguages;
        avatars = copyAvatars(hpProfile.getAvatars());
        // The tags are copied into a new list, so later edits to the draft's list do not alter the
        // source profile's tag list.
        interestsArray = new ArrayList<>(hpProfile.getTags());
        susp = hpProfile.getSuspensionFlags();
        // Taken from the copied list, so it equals the source's avatar count at load time.
        maxAvatars = avatars.size();
    }

    /**
     * The input must not be null; the result is always a new list of per-item copy() results.
     */
    private static List<ImageInfo> copyAvatars(List<ImageInfo> avatars) {
        List<ImageInfo> userImages = new ArrayList<>(avatars.size());
        for (ImageInfo info : avatars)
            userImages.add(info.copy());
        return userImages;
    }

    private static List<LocationInfo> copyConnections(List<LocationInfo> connections) {
        List<LocationInfo> connItems = new ArrayList<>(connections.size());
        for (LocationInfo info : connections)
            connItems.add(info.copy());
        return connItems;
    }

    /**
     * The target's string fields must be non-null, because equals is called on their values.
     * Wallpaper: a non-empty draft path wins; otherwise the draft's id is applied and the target
     * path is cleared to "". As a side effect, both the draft's language lists and the target's
     * are sorted in place, and the target's avatar list may gain the default avatar.
     */
    public void applyToProfile(ProfileUpdate updProfile) {
        if (updProfile.getSuspensionFlags() != getSusp()) updProfile.setSusp(getSusp());
        if (!StringUtils.isEmpty(getWallpaperPath())) {
            if (!updProfile.getWallpaperPath().equals(getWallpaperPath()))
                updProfile.setWallpaperPath(getWallpaperPath());
        }
        else
        {
            // Reached only when the draft path is empty, the case in which copyFromProfile filled
            // wallpaperId.
            if (updProfile.getWallpaperId() != getWallpaperId().intValue())
                updProfile.setWallpaperId(getWallpaperId());

            if (!updProfile.getWallpaperPath().equals(""))
                updProfile.setWallpaperPath("");
        }

        if (updProfile.getGender() != getGender().getValue())
            updProfile.setGender(getGender().getValue());
        if (!updProfile.getFirstName().equals(getFirstName()))
            updProfile.setFirstName(getFirstName());
        if (!updProfile.getAbout().equals(getAbout()))
            updProfile.setAbout(getAbout());
        if (!updProfile.getNationality().equals(getNationality()))
            updProfile.setNationality(getNationality());
        if (!updProfile.getLocation().equals(getLocation()))
            updProfile.setLocation(getLocation());
        if (!updProfile.getProvince().equals(getStateOfProvince()))
            updProfile.setProvince(getStateOfProvince());
        if (!updProfile.getCity().equals(getCity()))
            updProfile.setCity(getCity());
        if (!updProfile.getSchool().equals(getSchool()))
            updProfile.setSchool(getSchool());
        if (!updProfile.getInterestsText().equals(getInterests()))
            updProfile.setInterests(getInterests());
        if (!updProfile.getOccupation().equals(getOccupation()))
            updProfile.setOccupation(getOccupation());
        if (!updProfile.getCompany().equals(getCompany()))
            updProfile.setCompany(getCompany());

        // The target receives fresh copies, so it never shares LocationInfo objects with the
        // draft.
        List<LocationInfo> connections = getConnections();
        if (!sameConnections(connections, updProfile.getLocations()))
            updProfile.setConnections(copyConnections(connections));

        // An empty draft birth date never clears the target's; only a non-empty date that falls on
        // a different day is written.
        if (!TextUtils.isEmpty(birthDate) && !sameDate(birthDate, updProfile.getBirthday()))
            updProfile.setBirthday(getBirthDate());

        // Both lists are sorted in place, lowest sort first, before the positional comparison.
        // This reorders the draft's own learnLang and the target's list. Example: sorts 2,0,1
        // become 0,1,2.
        List<LocaleRecord> these = getLearnLang();
        Collections.sort(these, new Comparator<LocaleRecord>() {
            @Override
            public int compare(LocaleRecord chatLocale, LocaleRecord chatLocale1) {
                return chatLocale.getSort() - chatLocale1.getSort();
            }
        });

        List<LocaleRecord> others = updProfile.getLangsLearn();
        Collections.sort(others, new Comparator<LocaleRecord>() {
            @Override
            public int compare(LocaleRecord chatLocale, LocaleRecord chatLocale1) {
                return chatLocale.getSort() - chatLocale1.getSort();
            }
        });

        if (!sameLanguages(these, others)) {
            // On a mismatch the target receives what LanguageHelper.extractCodes makes of the
            // sorted draft list, not the draft records themselves.
            updProfile.setLangLearn(LanguageHelper.extractCodes(these));
        }

        these = getSpeakLanguages();
        // Native languages are ordered by rating, highest first, not by sort; ratings 1, 3 and 2
        // become 3, 2 and 1 on both sides before the positional comparison.
        Collections.sort(these, new Comparator<LocaleRecord>() {
            @Override
            public int compare(LocaleRecord chatLocale, LocaleRecord chatLocale1) {
                return chatLocale1.getRating() - chatLocale.getRating();
            }
        });

        others = updProfile.getLangsNative();
        Collections.sort(others, new Comparator<LocaleRecord>() {
            @Override
            public int compare(LocaleRecord chatLocale, LocaleRecord chatLocale1) {
                return chatLocale1.getRating() - chatLocale.getRating();
            }
        });

        if (!sameLanguages(these, others)) {
            updProfile.setLangNative(LanguageHelper.extractCodes(these));
        }

        List<ImageInfo> otherAvatars = updProfile.getAvatars();
        List<ImageInfo> theseAvatars = getAvatars();
        // Compared by URL in order, and a mismatch replaces the target's list with per-item
        // copies.
        if (!sameAvatars(theseAvatars, otherAvatars))
            updProfile.setAvatars(copyAvatars(theseAvatars));

        List<String> otherInterest = updProfile.getTags();
        List<String> theseInterest = getInterestsArray();
        // The target receives a new list, so the draft and the target do not share one list
        // object.
        if (!CollectionUtils.areEqual(theseInterest, otherInterest))
            updProfile.setInterestsArray(new ArrayList<>(theseInterest));

        // Runs last, after the avatar list above may have been replaced. The returned URL becomes
        // the target's avatar when the target has none or a different one, and a null result
        // leaves the avatar unchanged.
        String defAvatar = ensureDefaultAvatar(updProfile, getAvatar());
        if (defAvatar != null)
            if (updProfile.getAvatar() == null || !defAvatar.equals(updProfile.getAvatar()))
                updProfile.setAvatarUrl(defAvatar);
    }

    /**
     * Works on a copy of the target's avatar list and writes the copy back only when the URL had
     * to be appended. Returns the given URL when it is non-empty, otherwise the first avatar's URL
     * if that is non-empty, otherwise the original value. Example: default b with avatars [a]
     * saves [a, b] and returns b; no default with [a, c] returns a and saves nothing.
     */
    private String ensureDefaultAvatar(ProfileUpdate updProfile, String defaultAvatar) {
        List<ImageInfo> copyImages = new ArrayList<>(updProfile.getAvatars());
        boolean saveChanges = false;

        //Если установлена дефолтная картинка проверяем ее существование в списке аватаров, если его нет то пробуем добавить
        if (!TextUtils.isEmpty(defaultAvatar)) {
            boolean contains = false;

            // An empty list skips the search, and either way the URL ends up appended as a new
            // entry with zeros for the other three arguments.
            if (copyImages.size() == 0) {
                copyImages.add(new ImageInfo(defaultAvatar, 0, 0, 0));
                saveChanges = true;
            } else {
                for (ImageInfo imageInfo : copyImages) {
                    if (imageInfo.getUrl().compareTo(defaultAvatar) == 0) {
                        contains = true;
                        break;
                    }
                }
                if (!contains) {
                    saveChanges = true;
                    copyImages.add(new ImageInfo(defaultAvatar, 0, 0, 0));
                }
            }
        } else if (copyImages.size() > 0) { //если аватар по умолчанию не установлен а в avatars есть записи то берем первый из них
            ImageInfo imageInfo = copyImages.get(0);
            String firstAvatarUrl = imageInfo.getUrl();

            if (!TextUtils.isEmpty(firstAvatarUrl))
                defaultAvatar = firstAvatarUrl;
        }

        if (saveChanges) {
            updProfile.setAvatars(copyImages);
        }

        return defaultAvatar;
    }

    /**
     * Both lists must be non-null. A difference in length returns false at once; sort is ignored,
     * which is why applyToProfile orders both lists first.
     */
    private static boolean sameLanguages(List<LocaleRecord> locale1, List<LocaleRecord> locale2) {
        if (locale1.size() != locale2.size())
            return false;

        for (int i = 0; i < locale1.size(); i++) {
            LocaleRecord l1 = locale1.get(i);
            LocaleRecord l2 = locale2.get(i);
            if (l1.getRating() != l2.getRating())
                return false;
            if (!l1.getLocale().equals(l2.getLocale()))
                return false;
        }

        return true;
    }

    /**
     * Returns true only when both lists are non-null, have the same length and match item by item
     * on description and location; two null lists compare as unequal because of the second check.
     */
    private static boolean sameConnections(List<LocationInfo> connections1, List<LocationInfo> connections2) {
        if ((connections1 == null) != (connections2 == null))
            return false;
        if (connections1 == null || connections1.size() != connections2.size())
            return false;

        for (int i = 0; i < connections1.size(); i++) {
            LocationInfo l1 = connections1.get(i);
            LocationInfo l2 = connections2.get(i);
            if (!l1.getDescription().equals(l2.getDescription()))
                return false;
            if (!l1.getLocation().equals(l2.getLocation()))
                return false;
        }

        return true;
    }

    /**
     * Has the same null rules as sameConnections, but matches each position on URL alone.
     */
    private static boolean sameAvatars(List<ImageInfo> avatars1, List<ImageInfo> avatars2) {
        if ((avatars1 == null) != (avatars2 == null))
            return false;
        if (avatars1 == null || avatars1.size() != avatars2.size())
            return false;

        for (int i = 0; i < avatars1.size(); i++) {
            ImageInfo a1 = avatars1.get(i);
            ImageInfo a2 = avatars2.get(i);
            if (!a1.getUrl().equals(a2.getUrl()))
                return false;
        }

        return true;
    }

    /**
     * Equal when both values are empty, or when both parse through DateUtils2.parseStamp to the
     * same year, month and day in the default Calendar's time zone. One empty and one non-empty,
     * or any ParseException, counts as different. Example: two stamps for the same day at 09:00
     * and 21:00 match.
     */
    private static boolean sameDate(String date1, String date2) {
        boolean isEmpty1 = TextUtils.isEmpty(date1);
        boolean isEmpty2 = TextUtils.isEmpty(date2);
        if (isEmpty1 != isEmpty2)
            return false;

        if (!isEmpty1) {
            try {
                Date dateObject1 = DateUtils2.parseStamp(date1);
                Calendar c1 = Calendar.getInstance();
                c1.setTime(dateObject1);
                Date dateObject2 = DateUtils2.parseStamp(date2);
                Calendar c2 = Calendar.getInstance();
                c2.setTime(dateObject2);
                return c1.get(Calendar.YEAR) == c2.get(Calendar.YEAR) && c1.get(Calendar.MONTH) == c2.get(Calendar.MONTH) && c1.get(Calendar.DAY_OF_MONTH) == c2.get(Calendar.DAY_OF_MONTH);
            } catch (ParseException e) {
                return false;
            }
        }

        return true;
    }

    /**
     * Scalar counters and flags are always written, while each nullable field is written only when
     * non-null, so fromJson's has checks leave the missing ones null. A JSONException raised
     * inside is printed, and the object built so far is returned.
     */
    public static String toJsonString(ProfileDraft profileData) throws JSONException {
        JSONObject root = new JSONObject();
        try {
            root.put("askGenderOnce", profileData.isAskGenderOnce());
            root.put("regState", profileData.getRegState());
            root.put("susp", profileData.getSusp());
            root.put("purpose", profileData.getPurpose());
            root.put("hasChanges", profileData.getHasChanges());
            if (profileData.getUserId() != null)
                root.put("userId", profileData.getUserId());
            if (profileData.getFirstName() != null)
                root.put("firstName", profileData.getFirstName());
            if (profileData.getGender() != null)
                root.put("gender", profileData.getGender().getValue());
            if (profileData.getAbout() != null)
                root.put("about", profileData.getAbout());
            if (profileData.getWallpaperId() != null)
                root.put("wallpaperId", profileData.getWallpaperId());
            if (profileData.getWallpaperPath() != null)
                root.put("wallpaperPath", profileData.getWallpaperPath());
            if (profileData.getBirthDate() != null)
                root.put("birthDate", profileData.getBirthDate());
            if (profileData.getNationality() != null)
                root.put("nationality", profileData.getNationality());
            if (profileData.getLocation() != null)
                root.put("location", profileData.getLocation());
            if (profileData.getStateOfProvince() != null)
                root.put("stateOfProvince", profileData.getStateOfProvince());
            if (profileData.getCity() != null)
                root.put("city", profileData.getCity());
            if (profileData.getSchool() != null)
                root.put("school", profileData.getSchool());
            if (profileData.getInterests() != null)
                root.put("interests", profileData.getInterests());
            if (profileData.getOccupation() != null)
                root.put("occupation", profileData.getOccupation());
            if (profileData.getCompany() != null)
                root.put("company", profileData.getCompany());

            if (profileData.getLearnLang() != null)
                root.put("learnLang", languagesToJson(profileData.getLearnLang()));
            if (profileData.getConnections() != null)
                root.put("connections", connectionsToJson(profileData.getConnections()));

            if (profileData.getSpeakLanguages() != null)
                root.put("speakLanguages", languagesToJson(profileData.getSpeakLanguages()));
            if (profileData.getAvatar() != null)
                root.put("avatar", profileData.getAvatar());
            if (profileData.getAvatars() != null)
                root.put("avatars", avatarsToJson(profileData.getAvatars()));
            if (profileData.getInterestsArray() != null)
                root.put("interestsArray", JsonUtils.toJsonStringArray(profileData.getInterestsArray()));

            // These three are written unconditionally, so fromJson finds them even for a draft
            // that was never loaded from a profile.
            root.put("maxAvatars", profileData.getMaxAvatars());
            root.put("version", profileData.getVersion());
            root.put("privateVersion", profileData.getPrivateVersion());


            // When the list is non-empty this writes the speakLanguages key again with an array
            // built the same way from each record's toJson; an empty list keeps the earlier value.
            if (profileData.getSpeakLanguages() != null && profileData.getSpeakLanguages().size() > 0) {
                JSONArray array = new JSONArray();
                for (LocaleRecord speakLanguage : profileData.getSpeakLanguages())
                    array.put(speakLanguage.toJson());
                root.put("speakLanguages", array);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return root.toString();
    }

    private static JSONArray languagesToJson(List<LocaleRecord> lang) throws JSONException {
        JSONArray array = new JSONArray();
        for (LocaleRecord locale : lang) {
            array.put(locale.toJson());
        }
        return array;
    }

    private static JSONArray avatarsToJson(List<ImageInfo> avatars) throws JSONException {
        JSONArray array = new JSONArray();
        for (ImageInfo image : avatars) {
            array.put(image.toJson());
        }
        return array;
    }

    private static JSONArray connectionsToJson(List<LocationInfo> connections) throws JSONException {
        JSONArray array = new JSONArray();
        for (LocationInfo location : connections) {
            array.put(location.toJson());
        }
        return array;
    }

    private static List<LocationInfo> parseConnections(JSONArray jsonArray) throws JSONException {
        List<LocationInfo> result = new ArrayList<>();
        for (int i = 0; i < jsonArray.length(); i++)
            result.add(LocationInfo.fromJson(jsonArray.getJSONObject(i)));
        return result;
    }

    private static List<ImageInfo> parseAvatars(JSONArray jsonArray) throws JSONException {
        List<ImageInfo> result = new ArrayList<>();
        for (int i = 0; i < jsonArray.length(); i++)
            result.add(ImageInfo.fromJson(jsonArray.getJSONObject(i)));
        return result;
    }

    private static List<LocaleRecord> parseLanguages(JSONArray jsonArray) throws JSONException {
        List<LocaleRecord> result = new ArrayList<>();
        for (int i = 0; i < jsonArray.length(); i++)
            result.add(LocaleRecord.fromJson(jsonArray.getJSONObject(i)));
        return result;
    }

    /**
     * Numbers and booleans default to 0 or false when their keys are missing, and every other
     * field is set only when its key exists. Text that is not valid JSON returns null, while a
     * failure after the draft was created returns the partly filled draft.
     */
    public static ProfileDraft fromJson(String jsonString) {
        ProfileDraft data = null;
        try {
            JSONObject root = new JSONObject(jsonString);
            data = new ProfileDraft();
            data.askGenderOnce = root.optBoolean("askGenderOnce");
            data.regState = root.optInt("regState");
            data.susp = root.optInt("susp");
            data.purpose = root.optInt("purpose");
            data.maxAvatars = root.optInt("maxAvatars");

            if (root.has("userId")) {
                String v = root.optString("userId");
                data.userId = v;
            }
            if (root.has("firstName")) {
                String v = root.optString("firstName");
                data.firstName = v;
            }
            if (root.has("gender")) {
                Gender v = Gender.fromValue(root.optInt("gender"));
                data.gender = v;
            }
            if (root.has("about")) {
                String v = root.optString("about");
                data.about = v;
            }
            if (root.has("wallpaperId")) {
                int v = root.optInt("wallpaperId");
                data.wallpaperId = v;
            }
            if (root.has("wallpaperPath")) {
                String v = root.optString("wallpaperPath");
                data.wallpaperPath = v;
            }
            if (root.has("birthDate")) {
                String v = root.optString("birthDate");
                data.birthDate = v;
            }
            if (root.has("nationality")) {
                String v = root.optString("nationality");
                data.nationality = v;
            }
            if (root.has("location")) {
                String v = root.optString("location");
                data.location = v;
            }
            if (root.has("stateOfProvince")) {
                String v = root.optString("stateOfProvince");
                data.stateOfProvince = v;
            }
            if (root.has("city")) {
                String v = root.optString("city");
                data.city = v;
            }
            if (root.has("school")) {
                String v = root.optString("school");
                data.school = v;
            }
            if (root.has("interests")) {
                String v = root.optString("interests");
                data.interests = v;
            }
            if (root.has("occupation")) {
                String v = root.optString("occupation");
                data.occupation = v;
            }
            if (root.has("company")) {
                String v = root.optString("company");
                data.company = v;
            }

            // Sort indices are rebuilt from array order, as setLearnLang and copyFromProfile do,
            // so the stored order is the one that survives.
            if (root.has("learnLang")) {
                List<LocaleRecord> learnLang = parseLanguages(root.optJSONArray("learnLang"));
                for (int i = 0; i < learnLang.size(); i++) {
                    learnLang.get(i).setSort(i);
                }
                data.learnLang = learnLang;
            }
            if (root.has("connections")) {
                List<LocationInfo> v = parseConnections(root.optJSONArray("connections"));
                data.connections = v;
            }
            if (root.has("speakLanguages")) {
                List<LocaleRecord> speakLanguages = parseLanguages(root.optJSONArray("speakLanguages"));
                for (int i = 0; i < speakLanguages.size(); i++) {
                    speakLanguages.get(i).setSort(i);
                }
                data.speakLanguages = speakLanguages;
            }
            if (root.has("avatar")) {
                String v = root.optString("avatar");
                data.avatar = v;
            }
            if (root.has("avatars")) {
                List<ImageInfo> v = parseAvatars(root.optJSONArray("avatars"));
                data.avatars = v;
            }

            if (root.has("version")) {
                int v = root.optInt("version");
                data.version = v;
            }
            if (root.has("privateVersion")) {
                int v = root.optInt("privateVersion");
                data.privateVersion = v;
            }

            // JsonUtils.toStringList turns the stored array back into a list, mirroring
            // toJsonStringArray in toJsonString.
            if (root.has("interestsArray")) {
                JSONArray interestsArray = root.optJSONArray("interestsArray");
                data.interestsArray = JsonUtils.toStringList(interestsArray);
            }

            // Restoring the flag lets a draft that was saved with edits still report them after it
            // is reloaded.
            if (root.has("hasChanges")) {
                boolean v = root.optBoolean("hasChanges");
                data.hasChanges = v;
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return data;
    }
}
