/*
 * Holds the data for one pass through the login screens, such as the current screen, sign method,
 * register tab, credentials, tokens and phone helper, behind the LoginInfo interface. It also
 * converts that data to and from a JSON string with short keys. The constructor sets the Preview
 * screen, no sign method, the phone tab and manual login, so a new state and a failed fromJson
 * both start from these values. Several interface accessors share fields under other names, so a
 * value written through one name can be read through another. toJson and fromJson must match key
 * by key; passwordHash, pendingEmail and pendingPhone have no key and come back null.
 */
package com.zenvitor.language.android.ui.grp_login;

import com.zenvitor.language.android.help_classes.attach_phone.PhoneRequestBuilder;
import com.zenvitor.language.android.help_classes.json.PhoneVerification;
import com.zenvitor.language.android.help_classes.AppLogger;
import com.zenvitor.language.android.help_classes.login.LoginInfo;
import com.zenvitor.language.android.help_classes.login.LoginType;
import com.zenvitor.language.android.help_classes.login.SignMethod;

import org.json.JSONObject;

/**
 * Login flow state, saved and restored as compact JSON through toJson and fromJson. The e-mail,
 * password and name accessors read and write their own fields; the name typed at registration is
 * the nickname and is also read as the first name.
 */
class LoginState implements LoginInfo {

    /**
     * Which login screen is showing; saved under f as its value.
     */
    private ActivityLogin.LoginScreen activityMode;
    private LoginType loginType;
    private SignMethod loginAction;            //Login - Register
    private FragmentLoginSignRegister.RegisterTab signRegisterMode;

    private String email;
    private String password;
    private String password2;
    private String passwordHash;

    /**
     * Read and written through getLastName and setLastName; saved under ph.
     */
    private String phone;
    /**
     * Backs getFirstName, setFirstName, getNickname and setNickname, so whichever of the two
     * setters ran last decides all four reads.
     */
    private String nickname;

    /**
     * Set by setUserId, while pendingPhone is set by setStatusText; toJson writes neither of them.
     */
    private String pendingEmail;
    private String pendingPhone;

    /**
     * Returned by getPhoneState and saved under pa by its code.
     */
    private PhoneRequestBuilder.RequestType pendingAction;
    /**
     * Written through setAccessToken and read through getAuthToken; saved under au.
     */
    private String authToken;

    /**
     * reEmail holds the refresh token, reHint the phone number or country code, and reUi the
     * session id; their JSON keys are ree, rehi and reui.
     */
    private String reEmail;
    private String reHint;
    private String reUi;

    /**
     * Returned by getStatus; it is always written, and it loads as 0 when the key is missing.
     */
    private int sessionParam;

    //Flags
    private int flags;

    /**
     * Backs both isVerified and setAgreed; always saved under cn.
     */
    private boolean confirmed;

    //helpers
    private PhoneVerification passwordHelper = new PhoneVerification();

    /**
     * These defaults also remain in a state built by fromJson for every field not yet assigned
     * when parsing fails.
     */
    public LoginState() {
        setActivityMode(ActivityLogin.LoginScreen.Preview);
        setSignMethod(SignMethod.None);
        setSignRegisterMode(FragmentLoginSignRegister.RegisterTab.Phone);
        setLoginType(LoginType.Manual);
    }

    //region Interface

    @Override
    public PhoneRequestBuilder.RequestType getPhoneState() {
        return pendingAction;
    }

    @Override
    public void setPhoneState(PhoneRequestBuilder.RequestType action) {
        pendingAction = action;
    }

    @Override
    public PhoneVerification getCountry() {
        return passwordHelper;
    }

    @Override
    public boolean isVerified() {
        return confirmed;
    }

    @Override
    public void setAgreed(boolean agreed) {
        confirmed = agreed;
    }

    @Override
    public LoginType getLoginType() {
        return loginType;
    }

    @Override
    public void setLoginType(LoginType loginType) {
        this.loginType = loginType;
    }

    @Override
    public String getEmail() {
        return email;
    }

    /**
     * Shares reHint with setPhoneNumber, so whichever setter runs last decides what getPhoneNumber
     * and getCountryCode return.
     */
    @Override
    public void setCountryCode(String phoneCode) {
        this.reHint = phoneCode;
    }

    @Override
    public int getStatus() {
        return sessionParam;
    }

    @Override
    public void setUserId(String userId) {
        this.pendingEmail = userId;
    }

    @Override
    public String getPhoneNumber() {
        return reHint;
    }

    @Override
    public void setStatusText(String statusText) {
        this.pendingPhone = statusText;
    }

    @Override
    public String getAuthToken() {
        return authToken;
    }

    public void setSessionParam(int sessionParam) {
        this.sessionParam = sessionParam;
    }

    @Override
    public String getFirstName() {
        return nickname;
    }

    @Override
    public void setPassword(String password) {
        this.password = password;
    }

    /**
     * The salted hash of the e-mail and password, set just before an e-mail sign-in.
     */
    public void setPasswordHash(String passwordHash) {
        this.passwordHash = passwordHash;
    }

    /**
     * No JSON key is written for this value, so it is null after a round trip through fromJson.
     */
    public String getPasswordHash() {
        return passwordHash;
    }

    public String getPassword2() {
        return password2;
    }

    public void setPassword2(String password2) {
        this.password2 = password2;
    }

    @Override
    public void setFirstName(String firstName) {
        this.nickname = firstName;
    }

    /**
     * Returns the phone field, the same one toJson saves under ph.
     */
    @Override
    public String getLastName() {
        return phone;
    }

    @Override
    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    @Override
    public String getNickname() {
        return nickname;
    }

    @Override
    public void setLastName(String lastName) {
        this.phone = lastName;
    }

    /**
     * Stored in the phone helper, read back through getCountry().getCountry().
     */
    @Override
    public void setCountry(String country) {
        passwordHelper.setCountry(country);
    }

    public ActivityLogin.LoginScreen getActivityMode() {
        return activityMode;
    }

    public void setActivityMode(ActivityLogin.LoginScreen activityMode) {
        this.activityMode = activityMode;
    }

    @Override
    public void setAccessToken(String accessToken) {
        this.authToken = accessToken;
    }

    @Override
    public SignMethod getSignMethod() {
        return loginAction;
    }

    @Override
    public void setSignMethod(SignMethod Registered) {
        this.loginAction = Registered;
    }

    /**
     * Stored in reEmail, which getRefreshToken returns.
     */
    public void setRefreshToken(String refreshToken) {
        this.reEmail = refreshToken;
    }

    @Override
    public String getRefreshToken() {
        return reEmail;
    }

    public void setSessionId(String sessionId) {
        this.reUi = sessionId;
    }

    @Override
    public String getSessionId() {
        return reUi;
    }

    @Override
    public void setPhoneNumber(String phoneNumber) {
        this.reHint = phoneNumber;
    }

    /**
     * Reads reHint, the same field getPhoneNumber returns.
     */
    public String getCountryCode() {
        return reHint;
    }

    //endregion

    //region Internal Logic

    FragmentLoginSignRegister.RegisterTab getSignRegisterMode() {
        return signRegisterMode;
    }

    void setSignRegisterMode(FragmentLoginSignRegister.RegisterTab signRegisterMode) {
        this.signRegisterMode = signRegisterMode;
    }

    @Override
    public String getPassword() {
        return password;
    }

    @Override
    public void setEmail(String email) {
        this.email = email;
    }

    //endregion

    //region Json methods

    public static String toJson(LoginState state) {
        // Strings and enums are written only when they are non-null, so a missing key means the
        // field was null. flags, sessionParam, confirmed and the phone helper are always written.
        // A failing put is logged, and the JSON gathered up to that point is still returned.
        // Example: a new LoginState yields keys f, sm, lt, tsr, b=0, sp=0, cn=false and ps.
        JSONObject obj = new JSONObject();
        try {
            if (isSet(state.email))
                obj.put("e", state.email);
            if (isSet(state.activityMode))
                obj.put("f", state.activityMode.value);
            if (isSet(state.loginAction))
                obj.put("sm", state.loginAction.value);
            if (isSet(state.loginType))
                obj.put("lt", state.loginType.value);
            if (isSet(state.signRegisterMode))
                obj.put("tsr", state.signRegisterMode.code);
            if (isSet(state.password))
                obj.put("p", state.password);
            if (isSet(state.password2))
                obj.put("p2", state.password2);
            if (isSet(state.phone))
                obj.put("ph", state.phone);
            if (isSet(state.nickname))
                obj.put("n", state.nickname);
            if (isSet(state.authToken))
                obj.put("au", state.authToken);
            if (isSet(state.pendingAction))
                obj.put("pa", state.pendingAction.code);
            if (isSet(state.reEmail))
                obj.put("ree", state.reEmail);
            if (isSet(state.reHint))
                obj.put("rehi", state.reHint);
            if (isSet(state.reUi))
                obj.put("reui", state.reUi);
            obj.put("b", state.flags);
            obj.put("sp", state.sessionParam);
            obj.put("cn", state.confirmed);
            // The helper is stored as a nested value under ps, which fromJson reads with optString
            // and hands to PhoneVerification.fromJson.
            obj.put("ps", PhoneVerification.toJson(state.passwordHelper));
        } catch (Exception e) {
            AppLogger.logThrowable(e);
        }
        return obj.toString();
    }

    public static LoginState fromJson(String value) {
        // Starts from the constructor defaults, so input that is null or not valid JSON is logged
        // and leaves those defaults; a failure partway through keeps the fields already assigned.
        LoginState state = new LoginState();
        try {
            JSONObject obj = new JSONObject(value);
            // optString turns a missing key into an empty string, so a string field that was null
            // when saved comes back as an empty string rather than null.
            state.email = obj.optString("e");
            // optInt gives 0 for a missing key, and the fromValue, fromInt or fromCode call
            // decides what 0 maps to.
            state.activityMode = ActivityLogin.LoginScreen.fromValue(obj.optInt("f"));
            state.loginAction = SignMethod.fromInt(obj.optInt("sm"));
            state.loginType = LoginType.fromInt(obj.optInt("lt"));
            state.signRegisterMode = FragmentLoginSignRegister.RegisterTab.fromCode(obj.optInt("tsr"));
            state.flags = obj.optInt("b");
            state.password = obj.optString("p");
            state.password2 = obj.optString("p2");
            state.phone = obj.optString("ph");
            state.nickname = obj.optString("n");
            state.sessionParam = obj.optInt("sp");
            state.confirmed = obj.optBoolean("cn");
            state.authToken = obj.optString("au");
            // Replaces the helper made by the field initializer, so a reference taken from
            // getCountry before this call no longer belongs to the state.
            state.passwordHelper = PhoneVerification.fromJson(obj.optString("ps"));
            state.pendingAction = PhoneRequestBuilder.RequestType.fromInt(obj.optInt("pa"));
            state.reEmail = obj.optString("ree");
            state.reHint = obj.optString("rehi");
            state.reUi = obj.optString("reui");
        } catch (Exception e) {
            AppLogger.logThrowable(e);
        }
        return state;
    }

    /**
     * A plain null check: an empty string still counts as set and is written.
     */
    private static boolean isSet(Object obj) {
        return obj != null;
    }

    //endregion
}
