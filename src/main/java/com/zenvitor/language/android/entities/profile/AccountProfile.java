/*
 * Holds account fields (email, first name, password hash, current app language, a version marker
 * and a device number) in a JSON-backed profile built through fromJson or createEmpty. Static
 * descriptors name each JSON key once for the whole class. Each instance binds its own property
 * objects to those descriptors, and the setters write through those properties.
 */
package com.zenvitor.language.android.entities.profile;

import com.zenvitor.language.android.entities.profile.converters.IntegerField;
import com.zenvitor.language.android.entities.profile.converters.IntegerConverter;
import com.zenvitor.language.android.entities.profile.converters.StringPropertyField;
import com.zenvitor.language.android.entities.profile.converters.StringValueField;
import com.zenvitor.language.android.help_classes.AppLogger;

public class AccountProfile extends ProfileBase {
    private final static StringValueField EMAIL = stringField("email");
    private final static StringValueField FIRST_NAME = stringField("firstName");
    private final static StringValueField PASSWORD_HASH = stringField("passwordHash");
    private final static StringValueField APP_LANG_CURRENT = stringField("appLangCur");
    private final static StringValueField VERSION_MARKER = stringField("versionMarker");
    private final static IntegerField DEVICE = intField("device");

    /**
     * Field initializers run after the ProfileBase constructor returns, so these bindings are made
     * on an already constructed base.
     */
    private final StringPropertyField emailProp = stringProperty(EMAIL);
    private final StringPropertyField firstNameProp = stringProperty(FIRST_NAME);
    private final StringPropertyField passwordHashProp = stringProperty(PASSWORD_HASH);
    private final StringPropertyField appLangCurProp = stringProperty(APP_LANG_CURRENT);
    private final StringPropertyField versionMarkerProp = stringProperty(VERSION_MARKER);
    private final IntegerConverter deviceProp = intProperty(DEVICE);

    public static AccountProfile createEmpty() {
        return fromJson(null);
    }

    /**
     * A null input gives an empty profile. Any exception while building from the text is logged
     * and also gives an empty profile, so both paths return a usable object.
     */
    public static AccountProfile fromJson(String jsonContent) {
        if (jsonContent != null) {
            try {
                return new AccountProfile(jsonContent);
            } catch (Exception e) {
                AppLogger.logThrowable(e);
            }
        }
        return new AccountProfile();
    }

    private AccountProfile() {
        // The no-argument path hands ProfileBase an empty string as its content.
        this("");
    }

    private AccountProfile(String str) {
        super(str);
    }

    public void setEmail(String email) {
        emailProp.setValue(email);
    }

    public void setFirstName(String firstName) {
        firstNameProp.setValue(firstName);
    }

    public void setPasswordHash(String passwordHash) {
        passwordHashProp.setValue(passwordHash);
    }

    public void setAppLangCurrent(String appLangCurrent) {
        appLangCurProp.setValue(appLangCurrent);
    }

    /**
     * The number is stored as its decimal string because the marker is bound as a string field;
     * for example, 7 is stored as "7".
     */
    public void setVersionMarker(int versionMarker) {
        versionMarkerProp.setValue(String.valueOf(versionMarker));
    }
}
