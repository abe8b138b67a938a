/*
 * Tracks a phone-number verification: chosen country, ISO code, dialing code and local number, the
 * received SMS code or auth token, wait start times, a resend flag and two status flags. It is
 * saved and restored as JSON, seeded from CountryInfo by applyDefaultCountry, updated from
 * PhoneSessionState by the two apply methods, compared with stored verifier data by matchesPhone,
 * and turned into display strings and a Country request model. The full number is built lazily
 * from code and number and cached until either is changed through its setter. The SMS code and
 * auth token setters clear each other when given a non-empty value.
 */
package com.zenvitor.language.android.help_classes.json;

import android.text.TextUtils;

import com.zenvitor.android.common.help_classes.StringUtils;
import com.zenvitor.android.common.session.Country;
import com.zenvitor.language.android.help_classes.AppLogger;
import com.zenvitor.language.android.help_classes.attach_phone.PhoneSessionState;
import com.zenvitor.language.android.help_classes.attach_phone.PhoneUtils;
import com.zenvitor.language.android.help_classes.attach_phone.PhoneVerifier;
import com.zenvitor.language.android.servers.web.catalog.CountryInfo;

import java.util.Iterator;
import java.util.Locale;

import org.json.JSONObject;

public class PhoneVerification {

    private String country;
    private Integer pCode;
    private String pNumber;
    private String countryIso2;
    private String smsCode;
    private String authToken;
    private boolean hasPrevSession;

    private long tWaitStartSms;
    private long tWaitStartAuto;
    private boolean allowResendSms;
    private boolean dataDetected;

    /**
     * Cache for getFullNumber; setPCode and setPNumber reset it to null so it is rebuilt on the
     * next read, and an empty string is cached when it cannot be built.
     */
    private String fullNumber;

    public boolean hasPrevSession() {
        return hasPrevSession;
    }

    public boolean isHasPrevSession() {
        return hasPrevSession();
    }

    public void setHasPrevSession(boolean hasPrevSession) {
        this.hasPrevSession = hasPrevSession;
    }

    public String getCountryIso2() {
        return countryIso2;
    }

    public void setCountryIso2(String countryIso2) {
        this.countryIso2 = countryIso2;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public Integer getPCode() {
        return pCode;
    }

    /**
     * The calling code, as getPCode.
     */
    public Integer getCountryCode() {
        return getPCode();
    }

    public void setPCode(Integer pCode) {
        this.pCode = pCode;
        fullNumber = null;
    }

    public String getPNumber() {
        return pNumber;
    }

    public void setPNumber(String pNumber) {
        this.pNumber = pNumber;
        fullNumber = null;
    }

    public String getSmsCode() {
        return smsCode;
    }

    // an SMS code and an auth token exclude each other
    public void setSmsCode(String smsCode) {
        // When the code is non-empty setAuthToken(null) runs, and that call stops there because a
        // null token is empty, so the two setters never recurse; clearing the code with null or an
        // empty string leaves the token as it is.
        this.smsCode = smsCode;
        if (!TextUtils.isEmpty(smsCode))
            setAuthToken(null);
    }

    public long getTWaitStartSms() {
        return tWaitStartSms;
    }

    public long getTWaitStartAuto() {
        return tWaitStartAuto;
    }

    public boolean isAllowResendSms() {
        return allowResendSms;
    }

    public boolean isDataDetected() {
        return dataDetected;
    }

    public void markDataDetected() {
        this.dataDetected = true;
    }

    public String getAuthToken() {
        return authToken;
    }

    public void setAuthToken(String authToken) {
        // Mirror of setSmsCode: a non-empty token clears the SMS code through setSmsCode(null),
        // which does not touch the token again.
        this.authToken = authToken;
        if (!TextUtils.isEmpty(authToken))
            setSmsCode(null);
    }

    /**
     * Country and ISO code are skipped when empty, but code, number, SMS code and token only when
     * null, so an empty number survives a round trip; the five primitive fields are always
     * written.
     */
    public static String toJson(PhoneVerification phoneVerification) {
        JSONObject json = new JSONObject();
        try {
            if (!TextUtils.isEmpty(phoneVerification.getCountry()))
                json.put("country", phoneVerification.getCountry());
            if (!TextUtils.isEmpty(phoneVerification.getCountryIso2()))
                json.put("countryIso2", phoneVerification.getCountryIso2());
            if (phoneVerification.getPCode() != null)
                json.put("pCode", phoneVerification.getPCode());
            if (phoneVerification.getPNumber() != null)
                json.put("pNumber", phoneVerification.getPNumber());
            if (phoneVerification.getSmsCode() != null)
                json.put("smsCode", phoneVerification.getSmsCode());
            if (phoneVerification.getAuthToken() != null)
                json.put("authToken", phoneVerification.getAuthToken());


            json.put("hasPrevSession", phoneVerification.hasPrevSession());
            json.put("tWaitStartSms", phoneVerification.getTWaitStartSms());
            json.put("tWaitStartAuto", phoneVerification.getTWaitStartAuto());
            json.put("allowResendSms", phoneVerification.isAllowResendSms());
            json.put("dataDetected", phoneVerification.isDataDetected());

        } catch (Exception e) {
            AppLogger.logThrowable(e);
        }

        return json.toString();
    }

    /**
     * Fields are assigned directly, so the setters' clearing of SMS code versus token is not
     * applied and both come back if both were saved; missing flags read as false and missing times
     * as 0.
     */
    public static PhoneVerification fromJson(String strJson) {
        PhoneVerification phoneVerification = new PhoneVerification();
        try {
            JSONObject json = new JSONObject(strJson);

            if (json.has("country"))
                phoneVerification.country = json.optString("country");

            if (json.has("countryIso2"))
                phoneVerification.countryIso2 = json.optString("countryIso2");

            if (json.has("pCode"))
                phoneVerification.pCode = json.optInt("pCode");

            if (json.has("pNumber"))
                phoneVerification.pNumber = json.optString("pNumber");

            if (json.has("smsCode"))
                phoneVerification.smsCode = json.optString("smsCode");

            if (json.has("authToken"))
                phoneVerification.authToken = json.optString("authToken");


            phoneVerification.hasPrevSession = json.optBoolean("hasPrevSession");
            phoneVerification.allowResendSms = json.optBoolean("allowResendSms");
            phoneVerification.tWaitStartSms = json.optLong("tWaitStartSms");
            phoneVerification.tWaitStartAuto = json.optLong("tWaitStartAuto");
            phoneVerification.dataDetected = json.optBoolean("dataDetected");
        } catch (Exception e) {
            AppLogger.logThrowable(e);
        }

        return phoneVerification;
    }

    public void applyDefaultCountry(CountryInfo countryInfo) {
        // A default is filled only when neither a country name nor a dialing code has been chosen;
        // countryIso2 is left unchanged either way.
        if (!TextUtils.isEmpty(country) || this.pCode != null)
            return;

        if (countryInfo == null || countryInfo.getData().getPhone().getPrefixes().isEmpty())
            return;

        // only the first dialing code is tried
        Iterator<String> iterator = countryInfo.getData().getPhone().getPrefixes().iterator();
        if (iterator.hasNext()) {
            // A null from parseDigits leaves country and code unset.
            Integer pCode = PhoneUtils.parseDigits(iterator.next());
            if (pCode != null) {
                this.country = countryInfo.getName();
                this.pCode = pCode;
            }
        }
    }

    public String getFullNumber() {
        if (fullNumber == null) {
            if (pCode != null && pNumber != null) {
                try {
                    // Code and local number are joined with no separator or plus sign; for example
                    // code 1 and number "5551234" give "15551234". Locale.US keeps the digits
                    // ASCII.
                    fullNumber = String.format(Locale.US, "%d%s", pCode, pNumber);
                } catch (Exception e) {
                    AppLogger.logThrowable(e);
                }
            }

            // Also reached when either part is null or formatting failed, so callers get an empty
            // string, never null.
            if (fullNumber == null)
                fullNumber = "";
        }

        return fullNumber;
    }

    public void applyAutoResult(PhoneSessionState phoneSessionState) {
        // Only a state whose error stage is Auto updates the auto wait start; any other stage
        // leaves it unchanged.
        if (phoneSessionState.getError().getState() == PhoneUtils.Stage.Auto) {
            tWaitStartAuto = phoneSessionState.getStartTime();
        }
    }
    public void applySmsResult(PhoneSessionState phoneSessionState) {
        // In the SMS stage the SMS wait start takes the state's timeout value and the resend flag
        // its SMS-enabled value; smsCode is assigned directly, so the auth token is not cleared as
        // setSmsCode would clear it.
        if (phoneSessionState.getError().getState() == PhoneUtils.Stage.SmsCode) {
            tWaitStartSms = phoneSessionState.getTimeout();
            allowResendSms = phoneSessionState.isSmsEnabled();

            String phone = phoneSessionState.getPhone();
            if (phone != null)
                smsCode = phone;
        }
    }

    public boolean matchesPhone(PhoneVerifier.VerifyStorage pnVerifyStorage) {
        // True only if country name, ISO code and local number each pass
        // StringUtils.equalsOrBothEmpty and the dialing codes are numerically equal; a null pCode
        // never matches.
        if (pnVerifyStorage == null || pnVerifyStorage.isBlank())
            return false;

        if (!StringUtils.equalsOrBothEmpty(country, pnVerifyStorage.getCountry()))
            return false;

        if (!StringUtils.equalsOrBothEmpty(countryIso2, pnVerifyStorage.getCountry2()))
            return false;

        if (pCode == null || pCode.compareTo(pnVerifyStorage.getCode()) != 0)
            return false;

        if (!StringUtils.equalsOrBothEmpty(pNumber, pnVerifyStorage.getPhoneNumber()))
            return false;

        return true;
    }

    public String getFormattedNumber() {
        // A non-empty full number means both parts were set; code 1 and number "5551234" format as
        // "+1 5551234".
        return !TextUtils.isEmpty(getFullNumber()) ? String.format(Locale.US, "+%d %s", getPCode(), getPNumber()) : "";
    }

    /**
     * The number as shown to the user, as getFormattedNumber.
     */
    public String getDisplayName() {
        return getFormattedNumber();
    }

    /**
     * The local number goes into the model's name and the country name into countryName.
     */
    public Country toRequestModel() throws Exception {
        Country country = new Country();
        country.setCode(getPCode());
        country.setCountryName(getCountry());
        country.setName(getPNumber());
        country.setIsoCode(getCountryIso2());

        return country;
    }
}
