/*
 * Static helpers for phone input: extracting digits into an Integer, printing an Integer or an
 * empty string, mapping a calling code to a region, and formatting a number in international form.
 * formatPhone first tries PhoneNumberUtil with the given region, then with the calling code's
 * region. It rejects any result whose digits differ from the input, then falls back to fixed
 * patterns chosen by length, or to a bare "+" prefix. Errors are logged and turned into null or a
 * fallback rather than thrown.
 */
package com.zenvitor.language.android.help_classes.attach_phone;

import android.text.TextUtils;

import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.zenvitor.language.android.help_classes.AppLogger;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PhoneUtils {

    /**
     * Package-private. Passed to setPendingResult to record that a reply failed or came back
     * empty.
     */
    enum AnswerState {
        Default,
        ResponseError,
        EmptyAnswer
    }

    public enum ErrorKind {
        Default,
        Unexpected
    }

    public enum Stage {
        Input,
        Auto,
        SmsCode,
        Result
    }

    /**
     * Keeps only digit characters, so "+1 (555)" gives 1555. Null, empty or digit-free text gives
     * null. A digit run too long for an int makes Integer.valueOf throw, which is logged and also
     * gives null.
     */
    public static Integer parseDigits(String text) {
        if (!TextUtils.isEmpty(text)) {
            try {
                StringBuilder stringBuilder = new StringBuilder();
                for (int i = 0; i < text.length(); i++) {
                    char c = text.charAt(i);
                    if (Character.isDigit(c))
                        stringBuilder.append(c);
                }
                if (stringBuilder.length() > 0)
                    return Integer.valueOf(stringBuilder.toString());
            } catch (Exception e) {
                AppLogger.logThrowable(e);
            }
        }
        return null;
    }

    /**
     * A null value gives "" rather than "null".
     */
    public static String toStringOrEmpty(Integer value) {
        if (value != null) {
            try {
                return String.valueOf(value);
            } catch (Exception e) {
                AppLogger.logThrowable(e);
                return "";
            }
        }
        return "";
    }

    /**
     * Delegates to PhoneNumberUtil and returns null only if that call throws.
     */
    public static String getRegionCode(int countryCode) {
        try {
            return PhoneNumberUtil.getInstance().getRegionCodeForCountryCode(countryCode);
        } catch (Exception e) {
            AppLogger.logThrowable(e);
        }
        return null;
    }

    /**
     * Formats the phone number in international form.
     * @return Formatted phone.
     */
    public static String formatPhone(Integer phoneCode, String phoneNumber, String regionCode) {

        // An empty number returns "" at once, never "+".
        if (TextUtils.isEmpty(phoneNumber))
            return "";

        String formatted = null;

        PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();

        //try to format with the given region code
        if (!TextUtils.isEmpty(regionCode)) {
            // A parse error is logged and leaves formatted null, so the calling-code attempt still
            // runs.
            try {
                Phonenumber.PhoneNumber dst = phoneUtil.parse(phoneNumber, regionCode);
                formatted = phoneUtil.format(dst, PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL);
            } catch (Exception e) {
                AppLogger.logThrowable(e);
            }
        }

        //try to get by phone code
        if (formatted == null && phoneCode != null) {
            // Reached only when no region was given or the region attempt failed.
            String countryRegionCode = phoneUtil.getRegionCodeForCountryCode(phoneCode);
            if (!TextUtils.isEmpty(countryRegionCode)) {
                try {
                    Phonenumber.PhoneNumber dst = phoneUtil.parse(phoneNumber, countryRegionCode);
                    formatted = phoneUtil.format(dst, PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL);
                } catch (Exception e) {
                    AppLogger.logThrowable(e);
                }
            }
        }

        if (!TextUtils.isEmpty(formatted)) {
            // Checks that formatting kept the same digits in the same order by stepping both
            // matchers through digits in lockstep. The input must therefore start with the country
            // code digits. A national number such as 5551234 formatted as "+1 …" differs at the
            // first digit and is discarded.
            Pattern digits = Pattern.compile("[0-9]");
            Matcher matcherSource = digits.matcher(phoneNumber);
            Matcher matcherResult = digits.matcher(formatted);
            while (true) {
                boolean sourceFound = matcherSource.find();
                boolean destFound = matcherResult.find();
                if (sourceFound & destFound) {
                    if (!matcherSource.group().equals(matcherResult.group())) {
                        formatted = null;
                        break;
                    }
                }else {
                    // Leftover digits on either side mean the digit counts differ, so the result
                    // is discarded. When both sides run out together, the result is kept.
                    if (!TextUtils.isEmpty(formatted) && sourceFound != destFound)
                        formatted = null;
                    break;
                }
            }

        }

        //finally try to format it on own
        if (formatted == null) {
            try {
                // Fixed patterns by length. For example, 5551234567 becomes +(555) 123-4567,
                // 15551234567 becomes +1 (555) 123-4567, and 5551234 becomes +555-1234. Any other
                // length leaves formatted null.
                switch (phoneNumber.length()) {
                    case 10:
                        formatted = String.format("+(%s) %s-%s", phoneNumber.substring(0, 3), phoneNumber.substring(3, 6), phoneNumber.substring(6, 10));
                        break;
                    case 7:
                        formatted = String.format("+%s-%s", phoneNumber.substring(0, 3), phoneNumber.substring(3, 7));
                        break;

                    case 11:
                        formatted = String.format("+%s (%s) %s-%s", phoneNumber.substring(0, 1), phoneNumber.substring(1, 4), phoneNumber.substring(4, 7), phoneNumber.substring(7, 11));
                        break;

                    case 12:
                        formatted = String.format("+%s (%s) %s-%s", phoneNumber.substring(0, 2), phoneNumber.substring(2, 5), phoneNumber.substring(5, 8), phoneNumber.substring(8, 12));
                        break;
                }
            } catch (Exception e) {
                AppLogger.logThrowable(e);
            }
        }

        // Last resort is the raw input with a "+" prefix, so 12345 becomes +12345.
        return formatted != null ? formatted : String.format("+%s", phoneNumber);
    }
}
