/*
 * Carries a profile-required step and a language string, and serializes them to JSON under the
 * short keys f and ll. It also moves the language between profile objects: loadFromProfile fills
 * it from a ProfileInfo, and applyToProfile writes it into a ProfileUpdate as a learned-language
 * record. toJson and fromJson log failures and still return a result.
 */
package com.zenvitor.language.android.help_classes.json;

import com.zenvitor.language.android.entities.profile.ProfileInfo;
import com.zenvitor.language.android.entities.profile.ProfileSession;
import com.zenvitor.language.android.entities.profile.ProfileUpdate;
import com.zenvitor.language.android.help_classes.AppLogger;
import com.zenvitor.language.android.help_classes.LocaleRecord;
import com.zenvitor.language.android.ui.activities.ActivityProfileRequired;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class RequirementPayload {
    /**
     * A null step makes toJson leave out the key f.
     */
    private ActivityProfileRequired.ProfileRequiredStep requirement;
    private String languages;

    public ActivityProfileRequired.ProfileRequiredStep getRequirement() {
        return requirement;
    }

    public void setRequirement(ActivityProfileRequired.ProfileRequiredStep f) {
        requirement = f;
    }

    public String getLanguages() {
        return languages;
    }

    public void setLanguages(String languages) {
        this.languages = languages;
    }


    /**
     * Only fields that are not null are written, so a payload with both fields null serializes to
     * {}.
     */
    public static String toJson(RequirementPayload requirementPayload) {
        JSONObject json = new JSONObject();
        try {
            // Requirement
            if (requirementPayload.getRequirement() != null)
                json.put("f", requirementPayload.getRequirement().code);
            // Languages
            if (requirementPayload.getLanguages() != null)
                json.put("ll", requirementPayload.getLanguages());
        } catch (Exception ex) {
            AppLogger.logThrowable(ex);
        }
        return json.toString();
    }

    public static RequirementPayload fromJson(String jobject) {
        RequirementPayload requirementPayload = new RequirementPayload();
        try {
            JSONObject json = new JSONObject(jobject);
            if (json.has("f"))
                requirementPayload.setRequirement(ActivityProfileRequired.ProfileRequiredStep.fromCode(json.optInt("f", ActivityProfileRequired.ProfileRequiredStep.REQ1.code)));
            if (json.has("ll"))
                requirementPayload.setLanguages(json.optString("ll"));
        } catch (JSONException ex) {
            AppLogger.logThrowable(ex);
        } catch (Exception ex) {
            AppLogger.logThrowable(ex);
        }
        return requirementPayload;
    }

    /**
     * Replaces the whole list of learned languages (type 2 records). With null or empty languages
     * an empty list is set, which clears them. Returns null if an exception is caught.
     */
    public ProfileUpdate applyToProfile(ProfileUpdate profileUpdate, ProfileSession profileSession) {
        try {
            // Languages
            List<LocaleRecord> lst = new ArrayList<LocaleRecord>();
            // The whole language string becomes one record. For example, "en" gives a one-item
            // list whose record has locale "en" and type 2.
            if (getLanguages() != null && !getLanguages().isEmpty()) {
                LocaleRecord locale = new LocaleRecord();
                locale.setLocale(getLanguages());
                locale.setType(2);
                lst.add(locale);
            }
            // The list is set even when it is empty, which is how an empty language value clears
            // the learned languages.
            profileUpdate.setLangLearn(lst);

            // The same ProfileUpdate that was passed in is returned, changed in place.
            return profileUpdate;
        } catch (Exception ex) {
            AppLogger.logThrowable(ex);
            return null;
        }
    }

    // Load Functions
    public void loadFromProfile(ProfileInfo profileInfo) {
        // Languages
        List<LocaleRecord> lst = profileInfo.getLocales();
        // Only the first locale is taken, whatever its type. With a null or empty list, the
        // current languages value stays as it was.
        if (lst != null && !lst.isEmpty()) {
            setLanguages(lst.get(0).getLocale());
        }
    }

}
