package com.prirovel.mobile.verification;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Locale;

/**
 * Telephone number helper.
 */
public class PhoneNumberHelper
{
    private static final String TAG = "c";

    /**
     * Keys are upper-case ISO 3166 alpha-2 codes and values are calling codes without a plus sign.
     * The map is filled once here and never written afterwards. Several regions share a code: US,
     * CA and PR map to "1"; RU and KZ to "7"; GB and IM to "44"; AU, CX and CC to "61"; NZ and PN
     * to "64"; IT and VA to "39". Lookups only go from region to code, and inverting the map would
     * lose entries.
     */
    private static final HashMap<String, String> countryCallingCodes = new HashMap<String, String>();

    static {
        countryCallingCodes.put("AF", "93");      // Afghanistan
        countryCallingCodes.put("AL", "355");     // Albania
        countryCallingCodes.put("DZ", "213");     // Algeria
        countryCallingCodes.put("AD", "376");     // Andorra
        countryCallingCodes.put("AO", "244");     // Angola
        countryCallingCodes.put("AQ", "672");     // Antarctica
        countryCallingCodes.put("AR", "54");      // Argentina
        countryCallingCodes.put("AM", "374");     // Armenia
        countryCallingCodes.put("AW", "297");     // Aruba
        countryCallingCodes.put("AU", "61");      // Australia
        countryCallingCodes.put("AT", "43");      // Austria
        countryCallingCodes.put("AZ", "994");     // Azerbaijan
        countryCallingCodes.put("BH", "973");     // Bahrain
        countryCallingCodes.put("BD", "880");     // Bangladesh
        countryCallingCodes.put("BY", "375");     // Belarus
        countryCallingCodes.put("BE", "32");      // Belgium
        countryCallingCodes.put("BZ", "501");     // Belize
        countryCallingCodes.put("BJ", "229");     // Benin
        countryCallingCodes.put("BT", "975");     // Bhutan
        countryCallingCodes.put("BO", "591");     // Bolivia
        countryCallingCodes.put("BA", "387");     // Bosnia and Herzegovina
        countryCallingCodes.put("BW", "267");     // Botswana
        countryCallingCodes.put("BR", "55");      // Brazil
        countryCallingCodes.put("BN", "673");     // Brunei
        countryCallingCodes.put("BG", "359");     // Bulgaria
        countryCallingCodes.put("BF", "226");     // Burkina Faso
        countryCallingCodes.put("MM", "95");      // Burma (Myanmar)
        countryCallingCodes.put("BI", "257");     // Burundi
        countryCallingCodes.put("KH", "855");     // Cambodia
        countryCallingCodes.put("CM", "237");     // Cameroon
        countryCallingCodes.put("CA", "1");       // Canada
        countryCallingCodes.put("CV", "238");     // Cape Verde
        countryCallingCodes.put("CF", "236");     // Central African Republic
        countryCallingCodes.put("TD", "235");     // Chad
        countryCallingCodes.put("CL", "56");      // Chile
        countryCallingCodes.put("CN", "86");      // China
        countryCallingCodes.put("CX", "61");      // Christmas Island
        countryCallingCodes.put("CC", "61");      // Cocos (Keeling) Islands
        countryCallingCodes.put("CO", "57");      // Colombia
        countryCallingCodes.put("KM", "269");     // Comoros
        countryCallingCodes.put("CG", "242");     // Congo, Republic of the
        countryCallingCodes.put("CD", "243");     // Congo, Democratic Republic of the
        countryCallingCodes.put("CK", "682");     // Cook Islands
        countryCallingCodes.put("CR", "506");     // Costa Rica
        countryCallingCodes.put("HR", "385");     // Croatia
        countryCallingCodes.put("CU", "53");      // Cuba
        countryCallingCodes.put("CY", "357");     // Cyprus
        countryCallingCodes.put("CZ", "420");     // Czech Republic
        countryCallingCodes.put("DK", "45");      // Denmark
        countryCallingCodes.put("DJ", "253");     // Djibouti
        countryCallingCodes.put("TL", "670");     // East Timor
        countryCallingCodes.put("EC", "593");     // Ecuador
        countryCallingCodes.put("EG", "20");      // Egypt
        countryCallingCodes.put("SV", "503");     // El Salvador
        countryCallingCodes.put("GQ", "240");     // Equatorial Guinea
        countryCallingCodes.put("ER", "291");     // Eritrea
        countryCallingCodes.put("EE", "372");     // Estonia
        countryCallingCodes.put("ET", "251");     // Ethiopia
        countryCallingCodes.put("FK", "500");     // Falkland Islands (Islas Malvinas)
        countryCallingCodes.put("FO", "298");     // Faroe Islands
        countryCallingCodes.put("FJ", "679");     // Fiji
        countryCallingCodes.put("FI", "358");     // Finland
        countryCallingCodes.put("FR", "33");      // France
        countryCallingCodes.put("PF", "689");     // French Polynesia
        countryCallingCodes.put("GA", "241");     // Gabon
        countryCallingCodes.put("GM", "220");     // Gambia
        countryCallingCodes.put("GE", "995");     // Georgia
        countryCallingCodes.put("DE", "49");      // Germany
        countryCallingCodes.put("GH", "233");     // Ghana
        countryCallingCodes.put("GI", "350");     // Gibraltar
        countryCallingCodes.put("GR", "30");      // Greece
        countryCallingCodes.put("GL", "299");     // Greenland
        countryCallingCodes.put("GT", "502");     // Guatemala
        countryCallingCodes.put("GN", "224");     // Guinea
        countryCallingCodes.put("GW", "245");     // Guinea-Bissau
        countryCallingCodes.put("GY", "592");     // Guyana
        countryCallingCodes.put("HT", "509");     // Haiti
        countryCallingCodes.put("HN", "504");     // Honduras
        countryCallingCodes.put("HK", "852");     // Hong Kong
        countryCallingCodes.put("HU", "36");      // Hungary
        countryCallingCodes.put("IN", "91");      // India
        countryCallingCodes.put("ID", "62");      // Indonesia
        countryCallingCodes.put("IR", "98");      // Iran
        countryCallingCodes.put("IQ", "964");     // Iraq
        countryCallingCodes.put("IE", "353");     // Ireland
        countryCallingCodes.put("IM", "44");      // Isle of Man
        countryCallingCodes.put("IL", "972");     // Israel
        countryCallingCodes.put("IT", "39");      // Italy
        countryCallingCodes.put("CI", "225");     // Cote d'Ivoire (Ivory Coast)
        countryCallingCodes.put("JP", "81");      // Japan
        countryCallingCodes.put("JO", "962");     // Jordan
        countryCallingCodes.put("KZ", "7");       // Kazakhstan
        countryCallingCodes.put("KE", "254");     // Kenya
        countryCallingCodes.put("KI", "686");     // Kiribati
        countryCallingCodes.put("KW", "965");     // Kuwait
        countryCallingCodes.put("KG", "996");     // Kyrgyzstan
        countryCallingCodes.put("LA", "856");     // Laos
        countryCallingCodes.put("LV", "371");     // Latvia
        countryCallingCodes.put("LB", "961");     // Lebanon
        countryCallingCodes.put("LS", "266");     // Lesotho
        countryCallingCodes.put("LR", "231");     // Liberia
        countryCallingCodes.put("LY", "218");     // Libya
        countryCallingCodes.put("LI", "423");     // Liechtenstein
        countryCallingCodes.put("LT", "370");     // Lithuania
        countryCallingCodes.put("LU", "352");     // Luxembourg
        countryCallingCodes.put("MO", "853");     // Macau
        countryCallingCodes.put("MK", "389");     // Macedonia
        countryCallingCodes.put("MG", "261");     // Madagascar
        countryCallingCodes.put("MW", "265");     // Malawi
        countryCallingCodes.put("MY", "60");      // Malaysia
        countryCallingCodes.put("MV", "960");     // Maldives
        countryCallingCodes.put("ML", "223");     // Mali
        countryCallingCodes.put("MT", "356");     // Malta
        countryCallingCodes.put("MH", "692");     // Marshall Islands
        countryCallingCodes.put("MR", "222");     // Mauritania
        countryCallingCodes.put("MU", "230");     // Mauritius
        countryCallingCodes.put("YT", "262");     // Mayotte
        countryCallingCodes.put("MX", "52");      // Mexico
        countryCallingCodes.put("FM", "691");     // Micronesia
        countryCallingCodes.put("MD", "373");     // Moldova
        countryCallingCodes.put("MC", "377");     // Monaco
        countryCallingCodes.put("MN", "976");     // Mongolia
        countryCallingCodes.put("ME", "382");     // Montenegro
        countryCallingCodes.put("MA", "212");     // Morocco
        countryCallingCodes.put("MZ", "258");     // Mozambique
        countryCallingCodes.put("NA", "264");     // Namibia
        countryCallingCodes.put("NR", "674");     // Nauru
        countryCallingCodes.put("NP", "977");     // Nepal
        countryCallingCodes.put("NL", "31");      // Netherlands
        countryCallingCodes.put("AN", "599");     // Netherlands Antilles
        countryCallingCodes.put("NC", "687");     // New Caledonia
        countryCallingCodes.put("NZ", "64");      // New Zealand
        countryCallingCodes.put("NI", "505");     // Nicaragua
        countryCallingCodes.put("NE", "227");     // Niger
        countryCallingCodes.put("NG", "234");     // Nigeria
        countryCallingCodes.put("NU", "683");     // Niue
        countryCallingCodes.put("KP", "850");     // North Korea
        countryCallingCodes.put("NO", "47");      // Norway
        countryCallingCodes.put("OM", "968");     // Oman
        countryCallingCodes.put("PK", "92");      // Pakistan
        countryCallingCodes.put("PW", "680");     // Palau
        countryCallingCodes.put("PA", "507");     // Panama
        countryCallingCodes.put("PG", "675");     // Papua New Guinea
        countryCallingCodes.put("PY", "595");     // Paraguay
        countryCallingCodes.put("PE", "51");      // Peru
        countryCallingCodes.put("PH", "63");      // Philippines
        countryCallingCodes.put("PN", "64");      // Pitcairn Islands
        countryCallingCodes.put("PL", "48");      // Poland
        countryCallingCodes.put("PT", "351");     // Portugal
        countryCallingCodes.put("PR", "1");       // Puerto Rico
        countryCallingCodes.put("QA", "974");     // Qatar
        countryCallingCodes.put("RO", "40");      // Romania
        countryCallingCodes.put("RU", "7");       // Russia
        countryCallingCodes.put("RW", "250");     // Rwanda
        countryCallingCodes.put("BL", "590");     // Saint Barthelemy
        countryCallingCodes.put("WS", "685");     // Samoa
        countryCallingCodes.put("SM", "378");     // San Marino
        countryCallingCodes.put("ST", "239");     // Sao Tome and Principe
        countryCallingCodes.put("SA", "966");     // Saudi Arabia
        countryCallingCodes.put("SN", "221");     // Senegal
        countryCallingCodes.put("RS", "381");     // Serbia
        countryCallingCodes.put("SC", "248");     // Seychelles
        countryCallingCodes.put("SL", "232");     // Sierra Leone
        countryCallingCodes.put("SG", "65");      // Singapore
        countryCallingCodes.put("SK", "421");     // Slovakia
        countryCallingCodes.put("SI", "386");     // Slovenia
        countryCallingCodes.put("SB", "677");     // Solomon Islands
        countryCallingCodes.put("SO", "252");     // Somalia
        countryCallingCodes.put("ZA", "27");      // South Africa
        countryCallingCodes.put("KR", "82");      // South Korea
        countryCallingCodes.put("ES", "34");      // Spain
        countryCallingCodes.put("LK", "94");      // Sri Lanka
        countryCallingCodes.put("SH", "290");     // St. Helena
        countryCallingCodes.put("PM", "508");     // St. Pierre and Miquelon
        countryCallingCodes.put("SD", "249");     // Sudan
        countryCallingCodes.put("SR", "597");     // Suriname
        countryCallingCodes.put("SZ", "268");     // Swaziland
        countryCallingCodes.put("SE", "46");      // Sweden
        countryCallingCodes.put("CH", "41");      // Switzerland
        countryCallingCodes.put("SY", "963");     // Syria
        countryCallingCodes.put("TW", "886");     // Taiwan
        countryCallingCodes.put("TJ", "992");     // Tajikistan
        countryCallingCodes.put("TZ", "255");     // Tanzania
        countryCallingCodes.put("TH", "66");      // Thailand
        countryCallingCodes.put("TG", "228");     // Togo
        countryCallingCodes.put("TK", "690");     // Tokelau
        countryCallingCodes.put("TO", "676");     // Tonga
        countryCallingCodes.put("TN", "216");     // Tunisia
        countryCallingCodes.put("TR", "90");      // Turkey
        countryCallingCodes.put("TM", "993");     // Turkmenistan
        countryCallingCodes.put("TV", "688");     // Tuvalu
        countryCallingCodes.put("AE", "971");     // United Arab Emirates
        countryCallingCodes.put("UG", "256");     // Uganda
        countryCallingCodes.put("GB", "44");      // United Kingdom
        countryCallingCodes.put("UA", "380");     // Ukraine
        countryCallingCodes.put("UY", "598");     // Uruguay
        countryCallingCodes.put("US", "1");       // United States
        countryCallingCodes.put("UZ", "998");     // Uzbekistan
        countryCallingCodes.put("VU", "678");     // Vanuatu
        countryCallingCodes.put("VA", "39");      // Vatican City
        countryCallingCodes.put("VE", "58");      // Venezuela
        countryCallingCodes.put("VN", "84");      // Vietnam
        countryCallingCodes.put("WF", "681");     // Wallis and Futuna
        countryCallingCodes.put("YE", "967");     // Yemen
        countryCallingCodes.put("ZM", "260");     // Zambia
        countryCallingCodes.put("ZW", "263");     // Zimbabwe
    }

    private TelephonyManager telephonyManager;
    /**
     * Only the package-private constructor sets this; logError checks it for null.
     */
    private Logger logger = null;

    /**
     * No logger is attached, so exceptions caught in this instance are dropped without a trace.
     */
    public PhoneNumberHelper(Context context) {
        this.telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    /**
     * Lets callers supply the TelephonyManager and logger directly instead of looking the service
     * up through a Context.
     */
    PhoneNumberHelper(TelephonyManager telephonyManager, Logger logger) {
        this.telephonyManager = telephonyManager;
        this.logger = logger;
    }

    /**
     * Checks whether a phone number exists.
     * @return true if present
     */
    public boolean hasPhoneNumber() {
        // Any exception, such as SecurityException when READ_PHONE_STATE is not granted, is logged
        // and reported as false.
        try {
            // Null and "" both count as no number.
            return !TextUtils.isEmpty(this.telephonyManager.getLine1Number());
        } catch (Exception e) {
            logError(e);
            return false;
        }
    }

    /**
     * Gets local-format phone number for the current subscriber.
     * @return local phone number
     */
    public String getNationalPhoneNumber() {
        // Never throws and never returns null: a failure and a missing number both give "".
        try {
            // getLine1Number may return null or "" when the SIM does not store the number.
            String fullPhoneNumber = this.telephonyManager.getLine1Number();
            if (TextUtils.isEmpty(fullPhoneNumber)) {
                return "";
            }

            // Keeps digits and dots, then drops leading zeros. Example: "+44 7700 900123" becomes
            // "447700900123", and "07700 900123" becomes "7700900123".
            String nationalPhoneNumber = fullPhoneNumber.replaceAll("[^\\d.]", "").replaceFirst("^0+", "");

            // On CDMA phones the calling code is not stripped, and the cleaned digits are returned
            // as they are.
            if (this.telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_CDMA) {
                String countryCallingCode = getCountryCallingCode();
                // With no known code, getCountryCallingCode gives "", startsWith("") is true and
                // substring(0) leaves the number unchanged. Example: "447700900123" with code "44"
                // gives "7700900123".
                if (nationalPhoneNumber.startsWith(countryCallingCode)) {
                    nationalPhoneNumber = nationalPhoneNumber.substring(countryCallingCode.length());
                }
            }

            return nationalPhoneNumber;
        } catch (Exception e) {
            logError(e);
            return "";
        }
    }

    /**
     * Gets international phone number code for the current subscriber's country.
     * @return international phone number country code, or "" when none applies.
     */
    public String getCountryCallingCode() {
        try {
            // CDMA phones take the country from the SIM, others from the network they are
            // registered on. A null ISO code yields "", and so does an empty or unlisted one,
            // because the lookup then misses.
            String networkCountryISO = this.telephonyManager.getPhoneType() == TelephonyManager.PHONE_TYPE_CDMA
                    ? this.telephonyManager.getSimCountryIso()
                    : this.telephonyManager.getNetworkCountryIso();

            String countryCallingCode = "";
            if (networkCountryISO != null) {
                // Upper-casing makes the lookup work whatever case the platform reports.
                countryCallingCode = PhoneNumberHelper.countryCallingCodes.get(networkCountryISO.toUpperCase(Locale.US));
                if (countryCallingCode == null) {
                    countryCallingCode = "";
                }
            }

            // Never null: "" stands for an unknown country, a failed lookup or any exception.
            return countryCallingCode;
        } catch (Exception e) {
            logError(e);
            return "";
        }
    }

    /**
     * Joins the calling code and the national digits without a plus sign. Example: "44" +
     * "7700900123" gives "447700900123". When one part is unknown, the result holds only the
     * other, and both parts are "" on failure.
     */
    public String getFullPhoneNumber() {
        return getCountryCallingCode() + getNationalPhoneNumber();
    }

    /**
     * Logs under TAG with an empty message; does nothing when no logger was given.
     */
    private void logError(Exception e) {
        if (this.logger != null) {
            this.logger.error(TAG, "", e);
        }
    }
}
