/*
 * Collects the answers of the registration flow (birth date, gender, a local photo file and its
 * uploaded URL, native, learned and spoken languages, nationality and location) together with
 * regFields, a bit set of completed parts. toJson and fromJson save and restore it, applyToProfile
 * copies it into a ProfileUpdate, loadFromProfile refills it from a ProfileInfo, and
 * getRegistrationStep picks the next screen from the bits and fields. Some setters have side
 * effects the others rely on: setPhotoLocal clears the uploaded URL for a new file and
 * setSpeakLangs renumbers sort positions, so the order of calls matters when restoring.
 */
package com.zenvitor.language.android.help_classes.json;

import android.text.TextUtils;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zenvitor.android.common.help_classes.BirthDate;
import com.zenvitor.android.common.help_classes.StringUtils;
import com.zenvitor.chat.util.DateUtils2;
import com.zenvitor.language.android.entities.ChatEnums;
import com.zenvitor.language.android.entities.profile.ProfileInfo;
import com.zenvitor.language.android.entities.profile.ProfileSession;
import com.zenvitor.language.android.entities.profile.ProfileUpdate;
import com.zenvitor.language.android.help_classes.AppLogger;
import com.zenvitor.language.android.help_classes.LanguageHelper;
import com.zenvitor.language.android.help_classes.LocaleRecord;
import com.zenvitor.language.android.help_classes.endpoints.AppConfig;
import com.zenvitor.language.android.ui.activities.ActivityRegistrationFull;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RegistrationProfile {

    private BirthDate birthDate;
    private ChatEnums.Gender gender;
    private File photoLocal;
    private String photoUrl;
    private String nativeLang;
    private String nationality;
    private String location;
    private String learnLang;
    private List<LocaleRecord> speakLangs = new ArrayList<>();
    /**
     * Bit set of completed registration parts, grown by OR in addRegFields or replaced wholesale
     * by setRegFields; bits 2, 4, 8, 16 and 32 are read by getRegistrationStep and
     * loadFromProfile.
     */
    private int regFields;
    private boolean photoLoading;
    private boolean showGuidelines;

    public BirthDate getBirthDate() {
        return birthDate;
    }

    public void setBirthDate(BirthDate birthDate) {
        this.birthDate = birthDate;
    }

    public ChatEnums.Gender getGender() {
        return gender;
    }

    public void setGender(ChatEnums.Gender gender) {
        this.gender = gender;
    }

    public File getPhotoLocal() {
        return photoLocal;
    }

    public void setPhotoLocal(File photoLocal) {
        // a different local photo invalidates the uploaded one
        if (photoLocal != null && (this.photoLocal == null || !this.photoLocal.equals(photoLocal))) {
            setPhotoLoading(false);
            setPhotoUrl(null);
        }

        this.photoLocal = photoLocal;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    public void setPhotoUrl(String photoUrl) {
        this.photoUrl = photoUrl;
    }

    public boolean isPhotoLoading() {
        return photoLoading;
    }

    public void setPhotoLoading(boolean photoLoading) {
        this.photoLoading = photoLoading;
    }

    public int getRegFields() {
        return regFields;
    }

    /**
     * Replaces the whole set; only fromJson and loadFromProfile use it.
     */
    private void setRegFields(int regFields) {
        this.regFields = regFields;
    }

    public void addRegFields(int value) {
        // Bits already present stay as they are, so adding one twice changes nothing; for example
        // adding 2 then 4 gives 6.
        this.regFields = this.regFields | value;
    }

    public String getNativeLang() {
        return nativeLang;
    }

    public void setNativeLang(String nativeLang) {
        this.nativeLang = nativeLang;
    }

    public String getNationality() {
        return nationality;
    }

    public void setNationality(String nationality) {
        this.nationality = nationality;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getLearnLang() {
        return learnLang;
    }

    public void setLearnLang(String learnLang) {
        this.learnLang = learnLang;
    }

    public List<LocaleRecord> getSpeakLangs() {
        return speakLangs;
    }

    public void setSpeakLangs(List<LocaleRecord> speakLangs) {
        // sort positions start at 1
        int pos = 0;
        // The records passed in are modified in place and the list is kept by reference; three
        // records get sort 1, 2 and 3. The list must not be null.
        for (LocaleRecord locale : speakLangs) {
            locale.setSort(++pos);
        }

        this.speakLangs = speakLangs;
    }

    public boolean isShowGuidelines() {
        return showGuidelines;
    }

    public void setShowGuidelines(boolean showGuidelines) {
        this.showGuidelines = showGuidelines;
    }

    /**
     * Unset fields are omitted, and the speakLang array only when it is non-empty, while
     * is_show_guidelines, reg_fields and photo_loading are always written.
     */
    public static String toJson(RegistrationProfile registrationProfile) {
        JSONObject json = new JSONObject();
        try {
            json.put("is_show_guidelines", registrationProfile.isShowGuidelines());

            if (registrationProfile.getGender() != null)
                json.put("gender", registrationProfile.getGender().getValue());
            if (registrationProfile.getBirthDate() != null)
                json.put("birthDate", BirthDate.format(registrationProfile.getBirthDate()));
            if (registrationProfile.getNativeLang() != null)
                json.put("nativeLang", registrationProfile.getNativeLang());
            if (registrationProfile.getNationality() != null)
                json.put("nationality", registrationProfile.getNationality());
            if (registrationProfile.getLocation() != null)
                json.put("location", registrationProfile.getLocation());
            if (registrationProfile.getLearnLang() != null)
                json.put("learnLang", registrationProfile.getLearnLang());
            if (registrationProfile.getPhotoLocal() != null)
                json.put("photo_local", registrationProfile.getPhotoLocal());
            if (registrationProfile.getPhotoUrl() != null)
                json.put("photo_url", registrationProfile.getPhotoUrl());
            if (registrationProfile.getSpeakLangs() != null && registrationProfile.getSpeakLangs().size() > 0) {
                JSONArray jsonArray = new JSONArray();
                for (LocaleRecord localeRecord : registrationProfile.getSpeakLangs()) {
                    jsonArray.put(localeRecord.toJson());
                }
                json.put("speakLang", jsonArray);
            }

            json.put("reg_fields", registrationProfile.getRegFields());
            json.put("photo_loading", registrationProfile.isPhotoLoading());
        } catch (Exception e) {
            AppLogger.logThrowable(e);
        }

        return json.toString();
    }

    public static RegistrationProfile fromJson(String strJson) {
        RegistrationProfile registrationProfile = new RegistrationProfile();
        try {
            // A parse error keeps whatever was read before it and skips the rest, including
            // reg_fields.
            JSONObject json = new JSONObject(strJson);

            registrationProfile.setShowGuidelines(json.optBoolean("is_show_guidelines"));
            if (json.has("gender"))
                registrationProfile.setGender(ChatEnums.Gender.fromValue(json.optInt("gender")));
            if (json.has("birthDate"))
                registrationProfile.setBirthDate(BirthDate.parse(json.optString("birthDate")));
            if (json.has("nativeLang"))
                registrationProfile.setNativeLang(json.optString("nativeLang"));
            if (json.has("nationality"))
                registrationProfile.setNationality(json.optString("nationality"));
            if (json.has("location"))
                registrationProfile.setLocation(json.optString("location"));
            if (json.has("photo_loading"))
                registrationProfile.setPhotoLoading(json.optBoolean("photo_loading"));
            if (json.has("learnLang"))
                registrationProfile.setLearnLang(json.optString("learnLang"));
            // photo_url must be read after photo_local, because setPhotoLocal with a new file
            // clears the URL and the loading flag.
            if (json.has("photo_local"))
                registrationProfile.setPhotoLocal(new File(json.optString("photo_local")));
            if (json.has("photo_url"))
                registrationProfile.setPhotoUrl(json.optString("photo_url"));
            if (json.has("speakLang")) {
                List<LocaleRecord> locales = new ArrayList<>();
                JSONArray jsonArray = json.optJSONArray("speakLang");
                for (int i = 0; i < jsonArray.length(); i++)
                    locales.add(LocaleRecord.fromJson(jsonArray.getJSONObject(i)));
                // setSpeakLangs renumbers the sort values 1..n, overriding whatever each saved
                // record carried.
                registrationProfile.setSpeakLangs(locales);
            }

            if (json.has("reg_fields"))
                registrationProfile.setRegFields(json.optInt("reg_fields"));
        } catch (JSONException je) {
            AppLogger.logThrowable(je);
        } catch (Exception e) {
            AppLogger.logThrowable(e);
        }

        return registrationProfile;
    }

    /**
     * Writes into and returns the given profile; on an exception it returns null, though fields
     * set before the failure stay in the profile.
     */
    public ProfileUpdate applyToProfile(ProfileUpdate profile, ProfileSession profileSession) {
        try {
            if (getGender() != null)
                profile.setGender(getGender().getValue());

            if (getBirthDate() != null) {
                Calendar cal = Calendar.getInstance();
                // The month is passed to Calendar unchanged, so BirthDate months count from 0 as
                // in loadFromProfile; the time of day is whatever Calendar.getInstance held.
                cal.set(getBirthDate().getYear(), getBirthDate().getMonth(), getBirthDate().getDay());
                profile.setBirthday(DateUtils2.formatStamp(cal.getTime()));
            }

            List<LocaleRecord> studyLangs = new ArrayList<>();
            // The learned-language list is always set, empty when no learned language was chosen,
            // otherwise holding one entry of type 2.
            if (!(getLearnLang() == null || getLearnLang().isEmpty())) {
                LocaleRecord langLearn = new LocaleRecord();
                langLearn.setLocale(getLearnLang());
                langLearn.setType(2);
                studyLangs.add(langLearn);
            }

            profile.setLangLearn(studyLangs);

            // Nationality also fills location, and a non-null location then replaces it; for
            // nationality "X" and no location, location becomes "X".
            if (getNationality() != null) {
                profile.setNationality(getNationality());
                profile.setLocation(getNationality());
            }

            if (getLocation() != null)
                profile.setLocation(getLocation());

            List<LocaleRecord> speakLangs = getSpeakLangs();
            // Bit 16 is added to this object before getRegFields is copied into the profile
            // further down, so the profile receives it.
            if (speakLangs.size() > 0)
                addRegFields(16);

            String nativeLocale = getNativeLang();
            List<LocaleRecord> spokenLangs = new ArrayList<>();
            // The native language goes first in the spoken list with rating 5 and type 1, and the
            // interface language (type 4) is set only in this branch.
            if (!TextUtils.isEmpty(nativeLocale)) {
                LocaleRecord langNative = new LocaleRecord();
                langNative.setLocale(nativeLocale);
                langNative.setRating(5);
                langNative.setType(1);
                spokenLangs.add(langNative);

                // fall back to the default interface locale if the native one is not supported
                String localeInterface = nativeLocale;
                if (!LanguageHelper.isEnabledFor(nativeLocale, profileSession))
                    localeInterface = LanguageHelper.getDefaultLanguage();

                LocaleRecord interfaceLocale = new LocaleRecord();
                interfaceLocale.setLocale(localeInterface);
                interfaceLocale.setType(4);
                profile.setInterfaceLanguage(interfaceLocale);
            }

            // Without a native language the list holds just the spoken languages, and
            // loadFromProfile would then read the first of them as native.
            spokenLangs.addAll(speakLangs);
            profile.setLangNative(spokenLangs);

            if (getPhotoUrl() != null)
                profile.setAvatarUrl(getPhotoUrl());

            profile.setRegFields(getRegFields());

            return profile;
        } catch (Exception e) {
            AppLogger.logThrowable(e);
            return null;
        }
    }

    public void loadFromProfile(ProfileInfo profileInfo) {
        // The unboxed regFields must not be null. The bit tests below use this original value, so
        // bit 4 added during loading does not affect them.
        Integer regFields = profileInfo.getRegFields();
        setRegFields(regFields);

        try {
            Calendar cal = Calendar.getInstance();
            // An empty or unparsable birthday falls back to 1 January 1990, month 0 being January
            // in Calendar terms.
            if (!StringUtils.isEmpty(profileInfo.getBirthday())) {
                cal.setTime(DateUtils2.parseStamp(profileInfo.getBirthday()));
                setBirthDate(new BirthDate(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DATE)));
            } else
                setBirthDate(new BirthDate(1990, 0, 1));
        } catch (Exception e) {
            setBirthDate(new BirthDate(1990, 0, 1));
            AppLogger.logThrowable(e);
        }

        try {
            setGender(ChatEnums.Gender.fromValue(profileInfo.getGender()));
        } catch (Exception e) {
            AppLogger.logThrowable(e);
        }

        // Without a server avatar, a file cached on disk by ImageLoader for the URL from
        // AppConfig.getRegUrl becomes the local photo if it exists; bit 4 then stays unset because
        // only a non-empty photo URL adds it.
        String urlPhoto = profileInfo.getAvatarUrl();
        if (!StringUtils.isEmpty(urlPhoto))
            this.setPhotoUrl(urlPhoto);

        else {
            String localUrl = AppConfig.getInstance().getRegUrl();
            if (!StringUtils.isEmpty(localUrl)) {
                File cachedPhoto = ImageLoader.getInstance().getDiskCache().get(localUrl);
                if (cachedPhoto != null && cachedPhoto.exists())
                    setPhotoLocal(cachedPhoto);
            }
        }

        if (!TextUtils.isEmpty(getPhotoUrl()))
            addRegFields(4);

        // Nationality is taken only when bit 8 is set, while location is always copied, even when
        // null.
        if ((regFields & 8) == 8)
            setNationality(profileInfo.getNationality());

        setLocation(profileInfo.getLocation());

        // Only the first learned language is kept.
        if ((regFields & 0x20) == 32) {
            List<LocaleRecord> learnLangs = profileInfo.getLangsLearn();
            if (learnLangs != null && !learnLangs.isEmpty())
                setLearnLang(learnLangs.get(0).getLocale());
        }

        // For spoken languages [a, b, c], a becomes the native language and copies of b and c
        // become the spoken list with sort 1 and 2; a single entry leaves the current spoken list
        // untouched.
        if ((regFields & 0x10) == 16) {
            List<LocaleRecord> speakLangs = profileInfo.getLangsNative();
            if (speakLangs != null && !speakLangs.isEmpty()) {
                // the first spoken language is the native one
                List<LocaleRecord> speakLangsReg = new ArrayList<>();
                for (int i = 0; i < speakLangs.size(); i++) {
                    LocaleRecord langLocale = speakLangs.get(i);
                    if (i == 0)
                        setNativeLang(langLocale.getLocale());

                    else
                        speakLangsReg.add(langLocale.copy());
                }

                if (!speakLangsReg.isEmpty())
                    setSpeakLangs(speakLangsReg);
            }
        }
    }


    /**
     * Checks run in screen order: FULL1 until bits 2 and 4, a gender and a photo URL all exist,
     * FULL2 until bit 8 and a nationality exist, else FULL3; for regFields 6 with a gender and
     * photo URL but no nationality the result is FULL2.
     */
    public ActivityRegistrationFull.RegistrationStep getRegistrationStep() {
        if ((getRegFields() & 2) != 2 || getGender() == null ||
                (getRegFields() & 4) != 4 || TextUtils.isEmpty(getPhotoUrl()))
            return ActivityRegistrationFull.RegistrationStep.FULL1;
        if ((getRegFields() & 8) != 8 || TextUtils.isEmpty(getNationality()))
            return ActivityRegistrationFull.RegistrationStep.FULL2;

        return ActivityRegistrationFull.RegistrationStep.FULL3;
    }

}
