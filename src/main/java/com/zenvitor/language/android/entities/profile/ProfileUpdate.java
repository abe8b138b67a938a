package com.zenvitor.language.android.entities.profile;

import com.zenvitor.android.common.help_classes.StringUtils;
import com.zenvitor.android.common.ref.TextRef;
import com.zenvitor.language.android.entities.profile.converters.IntegerField;
import com.zenvitor.language.android.entities.profile.converters.IntegerPropertyField;
import com.zenvitor.language.android.entities.profile.converters.JsonConverter;
import com.zenvitor.language.android.entities.profile.converters.ProfileBinder;
import com.zenvitor.language.android.entities.profile.converters.StringSet;
import com.zenvitor.language.android.help_classes.AppLogger;
import com.zenvitor.language.android.help_classes.LocationInfo;
import com.zenvitor.language.android.help_classes.LocaleRecord;
import com.zenvitor.language.android.help_classes.ImageInfo;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

/**
 * Collects pending profile edits. The constructor attaches six StringSet instances to the
 * sections, hasChanges checks them, and the setters forward to the matching section.
 */
public class ProfileUpdate extends UserProfile implements Leveled {

    private static final IntegerField UPDATE_REQUEST = new IntegerField("updateRequest", 0);
    private static final ProfileBinder<AccountProfile> REGISTRATION_INFO = new ProfileBinder<>("registrationInfo");

    private final StringSet sectionBb = new StringSet();
    private final StringSet sectionBc = new StringSet();
    private final StringSet sectionBd = new StringSet();
    private final StringSet sectionBf = new StringSet();
    private final StringSet sectionBe = new StringSet();
    private final StringSet sectionAu = new StringSet();
    private final IntegerPropertyField updateRequestProp;
    private final JsonConverter registrationInfoProp;

    /**
     * updateRequestProp and registrationInfoProp are bound to the extras object pe rather than to
     * this. Being final, they are set on every construction path.
     */
    ProfileUpdate(JSONObject joProfile) {
        super(joProfile);
        bc().a(sectionBc);
        bb().a(sectionBb);
        bd().a(sectionBd);
        bf().a(sectionBf);
        be().a(sectionBe);
        final ProfileExtras pe = aU();
        pe.a(sectionAu);
        updateRequestProp = new IntegerPropertyField(UPDATE_REQUEST, pe);
        registrationInfoProp = new JsonConverter(REGISTRATION_INFO, pe);
    }

    void copySectionsTo(UserProfile data){
        data.bc().a(bc());
        data.bb().a(bb());
        data.bd().a(bd());
        data.bf().a(bf());
        data.be().a(be());
    }

    /**
     * Unlike copySectionsTo, this passes six sections, including bg(). The pairing is not
     * alphabetical: aZ receives be() and aX receives bf().
     */
    void attachSectionsTo(UserProfile data){
        data.aW().a(bc());
        data.aV().a(bb());
        data.aY().a(bd());
        data.aZ().a(be());
        data.aX().a(bf());
        data.ba().a(bg());
    }

    /**
     * A nonzero update request counts as a change on its own, even when no section set reports
     * one.
     */
    public boolean hasChanges() {
        return !sectionBc.a()
                || !sectionBb.a()
                || !sectionBd.a()
                || !sectionBf.a()
                || !sectionAu.a()
                || !sectionBe.a()
                || updateRequestProp.a() != 0;
    }

    /**
     * Null or empty input is ignored. Any exception is logged, not thrown, and steps of
     * merge(JSONObject) already applied stay applied.
     */
    public void merge(String strProfile) {
        if (StringUtils.isEmpty(strProfile))
            return;
        try {
            merge(new JSONObject(strProfile));
        } catch (Exception ex) {
            AppLogger.logThrowable(ex);
        }
    }

    /**
     * The incoming JSON is wrapped in a temporary ProfileUpdate so it is read through the same
     * bindings. The update request and registration info are taken from it as they are, while the
     * five sections go through b().
     */
    public void merge(JSONObject joProfile) {
        ProfileUpdate profile = new ProfileUpdate(joProfile);
        updateRequestProp.a(profile.updateRequestProp.a());
        registrationInfoProp.a(profile.registrationInfoProp.a());
        bc().b(profile.bc());
        bb().b(profile.bb());
        bd().b(profile.bd());
        bf().b(profile.bf());
        be().b(profile.be());
    }

    public String toJsonString() {
        return toJsonObject().toString();
    }

    /**
     * Output is assembled in a fresh ProfileUpdate: the five sections plus the extras from aU().
     */
    JSONObject toJsonObject() {
        ProfileUpdate profileUpdate = new ProfileUpdate(new JSONObject());
        copySectionsTo(profileUpdate);
        profileUpdate.aU().a(aU());
        return profileUpdate.bp();
    }

    /**
     * Holds only keys from sectionBc. The result is a new HashSet, so callers can modify it
     * without touching sectionBc.
     */
    Set<String> getKeys() {
        Set<String> keys = new HashSet<>();
        keys.addAll(sectionBc.b());
        return keys;
    }

    public void a(int mode) {
        bc().a(mode);
    }

    public void b(String pswdHash) {
        bc().g(pswdHash);
    }

    public void b(int v) {
        bc().b(v);
    }

    public void c(int v) {
        bc().c(v);
    }

    public void d(int v) {
        bc().f(v);
    }

    public void e(int v) {
        bc().g(v);
    }

    public void f(int v) {
        bc().h(v);
    }

    public void g(int v) {
        bc().i(v);
    }

    public void h(int v) {
        bc().j(v);
    }

    public void i(int v) {
        bc().k(v);
    }

    public void j(int v) {
        bc().l(v);
    }

    public void k(int v) {
        bc().m(v);
    }

    public void l(int v) {
        bc().n(v);
    }

    public void m(int v) {
        bc().o(v);
    }

    public void n(int v) {
        bc().s(v);
    }

    public void setSusp(int v) {
        bb().setSusp(v);
    }

    public void a(Map<String, TextRef> passwordHints) {
        bd().a(passwordHints);
    }

    public void b(Map<String, String> passwordQuestions) {
        bd().b(passwordQuestions);
    }

    public void p(int v) {
        bc().q(v);
    }

    public void q(int v) {
        bc().p(v);
    }

    public void r(int v) {
        be().b(v);
    }

    public void c(String v) {
        be().g(v);
    }

    public void s(int v) {
        be().a(v);
    }

    public void setFirstName(String v) {
        bb().setFirstName(v);
    }

    public void setAvatarUrl(String v) {
        bb().setAvatarUrl(v);
    }

    public void setBirthday(String v) {
        bb().setBirthday(v);
    }

    public void setGender(int v) {
        bb().setGender(v);
    }

    public void setTimeZone(int v) {
        bb().setTimeZone(v);
    }

    public void setFeatures(int v) {
        bb().setFeatures(v);
    }

    public void setTrashFilters(ProfileOptions value) {
        bb().setTrashFilters(value);
    }

    public void setAvatars(List<ImageInfo> v) {
        bb().setAvatars(v);
    }

    public void setLocation(String v) {
        bb().setLocation(v);
    }

    public void setNationality(String v) {
        bb().setNationality(v);
    }

    public void setCity(String v) {
        bb().setCity(v);
    }

    public void setInterests(String v) {
        bb().setInterests(v);
    }

    public void setSchool(String v) {
        bb().setSchool(v);
    }

    public void setOccupation(String v) {
        bb().setOccupation(v);
    }

    public void setCompany(String v) {
        bb().setCompany(v);
    }

    public void setAbout(String v) {
        bb().setAbout(v);
    }

    public void setProvince(String v) {
        bb().setProvince(v);
    }

    public void setConnections(List<LocationInfo> v) {
        bb().setConnections(v);
    }

    /**
     * Boxed here because the section setter takes an Integer.
     */
    public void setWallpaperId(int v) {
        bb().setWallpaperId(Integer.valueOf(v));
    }

    public void setWallpaperPath(String v) {
        bb().setWallpaperPath(v);
    }

    public void setInvisibleMode(int v) {
        bb().setInvisibleMode(v);
    }

    public void setInterestsArray(List<String> v) {
        bb().setInterestsArray(v);
    }

    public void setVoipRest(int v) {
        bb().setVoipRest(v);
    }

    public void addLangTransl(LocaleRecord v) {
        bb().addLangTransl(v);
    }

    public void setLangLearn(List<LocaleRecord> v) {
        bb().setLangLearn(v);
    }

    public void addLangPb(LocaleRecord v) {
        bb().addLangPb(v);
    }

    public void setLangNative(List<LocaleRecord> v) {
        bb().setLangNative(v);
    }

    public void i() {
        bc().d(0);
    }

    // Decreases the counter by one, never below zero
    public void j() {
        // Example: 3 becomes 2; at 0 the result is -1, so nothing is written.
        int attempts = bc().m() - 1;
        if (attempts >= 0)
            bc().e(attempts);
    }

    /**
     * A null or empty hash is ignored, so a stored hash is never cleared through this method.
     */
    void q(String pswdHash) {
        if (StringUtils.isEmpty(pswdHash))
            return;
        bc().h(pswdHash);
    }

    public void setUpdateRequest(int requestId){
        updateRequestProp.a(requestId);
    }

    public void setRegistrationInfo(AccountProfile value){
        registrationInfoProp.a(value);
    }

    @Override
    public LessonProgress getSettings() {
        return be().d();
    }

    public void setSettings(LessonProgress value) {
        be().a(value);
    }

    public void A(int requestId){
        bc().u(requestId);
    }

    public void B(int requestId){
        bc().t(requestId);
    }

    /**
     * src is read through a temporary ProfileUpdate built on src.getJsonObject(). dst receives the
     * six sections listed in attachSectionsTo.
     */
    public static void attachSections(UserProfile src, UserProfile dst) {
        ProfileUpdate profileUpdate = new ProfileUpdate(src.getJsonObject());
        profileUpdate.attachSectionsTo(dst);
    }
}
