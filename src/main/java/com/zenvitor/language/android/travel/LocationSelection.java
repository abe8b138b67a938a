/*
 * Holds a location chosen level by level, from country (level "0") through province ("1") and city
 * ("2") down to city-county ("3"), plus one separately chosen entry. toJson and fromJson
 * round-trip these five parts through a JSON object keyed by field name. When reading, the
 * selected entry is rebuilt as the concrete item type that its level string names. The inner
 * LevelNavigator reads the same fields live to find the deepest filled level and the level to step
 * to next. fromJson passes the profile it is given to every item it rebuilds.
 */
package com.zenvitor.language.android.travel;

import com.zenvitor.language.android.entities.profile.ProfileSession;
import com.zenvitor.language.android.help_classes.AppLogger;
import com.zenvitor.language.android.travel.area.AreaItem;
import com.zenvitor.language.android.travel.area.CityCountyItem;
import com.zenvitor.language.android.travel.area.CityItem;
import com.zenvitor.language.android.travel.area.CountryItem;
import com.zenvitor.language.android.travel.area.ProvinceItem;

import org.json.JSONException;
import org.json.JSONObject;

public class LocationSelection {

    /**
     * Starts with every level and the selected entry empty.
     */
    public LocationSelection(ProfileSession profile)
    {
        this.profile = profile;
    }

    private CountryItem country;
    public CountryItem getCountry() { return country; }
    public void setCountry(CountryItem country)
    {
        this.country = country;
    }

    private ProvinceItem province;
    public void setProvince(ProvinceItem province)
    {
        this.province = province;
    }

    private CityCountyItem cityCounty;
    public void setCityCounty(CityCountyItem cityCounty)
    {
        this.cityCounty = cityCounty;
    }

    private CityItem city;
    public void setCity(CityItem city)
    {
        this.city = city;
    }

    /**
     * Independent of the four level fields: clearLevels and clearLevelsFrom leave it untouched,
     * and hasSelection and getSelectedText look only at it.
     */
    private AreaItem selectedEntry;
    public AreaItem getSelectedEntry() { return selectedEntry; }
    public void setSelectedEntry(AreaItem entry) { this.selectedEntry = entry; }

    /**
     * Resets all four levels at once without needing a level name, unlike clearLevelsFrom.
     */
    public void clearLevels()
    {
        country = null;
        province = null;
        city = null;
        cityCounty = null;
    }

    /**
     * Writes only the non-null parts, so an empty selection becomes "{}". Any exception, including
     * a NullPointerException for a null result, is logged, and whatever was put so far is still
     * returned as text.
     */
    public static String toJson(LocationSelection result)
    {
        JSONObject jResult = new JSONObject();
        try {
            if (result.country != null)
                jResult.put("country", result.country.toJObject());
            if (result.province != null)
                jResult.put("province", result.province.toJObject());
            if (result.city != null)
                jResult.put("city", result.city.toJObject());
            if (result.cityCounty != null)
                jResult.put("cityCounty", result.cityCounty.toJObject());
            if (result.selectedEntry != null)
                jResult.put("selectedEntry", result.selectedEntry.toJObject());
        } catch (JSONException ex) {
            AppLogger.logThrowable(ex);
        } catch (Exception ex) {
            AppLogger.logThrowable(ex);
        }
        return jResult.toString();
    }

    /**
     * Never returns null. Keys that are absent leave their fields null, and malformed text is
     * logged. In that case the result keeps whatever fields were read before the failure, and all
     * fields stay empty if parsing failed outright.
     */
    public static LocationSelection fromJson(ProfileSession profile, String jsonText)
    {
        LocationSelection result = new LocationSelection(profile);
        try {
            JSONObject jResult = new JSONObject(jsonText);
            if (jResult.has("country"))
                result.country = new CountryItem(profile, jResult.optJSONObject("country"));
            if (jResult.has("province"))
                result.province = new ProvinceItem(profile, jResult.optJSONObject("province"));
            if (jResult.has("city"))
                result.city = new CityItem(profile, jResult.optJSONObject("city"));
            if (jResult.has("cityCounty"))
                result.cityCounty = new CityCountyItem(profile, jResult.optJSONObject("cityCounty"));
            if (jResult.has("selectedEntry"))
            {
                JSONObject jEntry = jResult.optJSONObject("selectedEntry");
                // Level "3" rebuilds a CityCountyItem, "2" a CityItem, "1" a ProvinceItem and "0"
                // a CountryItem; any other value, including an empty one, leaves selectedEntry
                // null.
                String level = AreaItem.levelOrEmpty(jEntry);
                if (level.compareTo("3") == 0)
                    result.selectedEntry = new CityCountyItem(profile, jEntry);
                else if (level.compareTo("2") == 0)
                    result.selectedEntry = new CityItem(profile, jEntry);
                else if (level.compareTo("1") == 0)
                    result.selectedEntry = new ProvinceItem(profile, jEntry);
                else if (level.compareTo("0") == 0)
                    result.selectedEntry = new CountryItem(profile, jEntry);
            }
        } catch (JSONException ex) {
            AppLogger.logThrowable(ex);
        } catch (Exception ex) {
            AppLogger.logThrowable(ex);
        }

        return result;
    }

    private final ProfileSession profile;

    // LevelNavigator
    private LevelNavigator navigator;
    /**
     * Created on first use and then reused; being an inner class, it reads this selection's
     * current fields rather than a copy.
     */
    public LevelNavigator getNavigator() {
        if (navigator == null)
            navigator = new LevelNavigator();
        return navigator;
    }

    // Clears the given level and every deeper level
    public void clearLevelsFrom(String levelName) {
        // A null name clears nothing, while a name other than "0" to "3" falls past every check
        // and clears all four levels. Example: "2" clears cityCounty, then city, and returns,
        // leaving province and country set.
        if (levelName == null)
            return;

        if (levelName.compareTo("3") == 0) {
            cityCounty = null;
            return;
        }

        cityCounty = null;

        if (levelName.compareTo("2") == 0) {
            city = null;
            return;
        }

        city = null;

        if (levelName.compareTo("1") == 0) {
            province = null;
            return;
        }

        province = null;

        if (levelName.compareTo("0") == 0) {
            country = null;
            return;
        }

        country = null;
    }

    public String getSelectedText() {
        // Returns an empty string rather than null when nothing is selected.
        return hasSelection() ? selectedEntry.getShortName() : "";
    }

    public boolean hasSelection() {
        return selectedEntry != null;
    }

    // CountryCode
    public String getCountryName() {
        return country == null ? null : country.getCode();
    }

    // ProvinceName
    public String getProvinceName() {
        return province == null ? null : province.getEnglishName();
    }

    // CityName
    public String getCityName() {
        return city == null ? null : city.getEnglishName();
    }

    /**
     * Works directly on the outer selection's four level fields and caches nothing, so its answers
     * change as soon as a setter or clear method runs.
     */
    public class LevelNavigator {

        /**
         * A snapshot of one level: code holds the item's getLevel value, name its getBottomFlag
         * value, and entry the item itself.
         */
        public class LevelStep {
            final String code;
            final String name;
            final AreaItem entry;

            LevelStep(String code, String name, AreaItem entry) {
                this.code = code;
                this.name = name;
                this.entry = entry;
            }

            public String getName() {
                return name;
            }

            boolean isSecondLevel() {
                return getName().compareTo("1") == 0;
            }

            public String getCode() {
                return code;
            }

            public AreaItem getEntry() {
                return entry;
            }
        }

        /**
         * Picks the deepest filled level, checking cityCounty, city, province and country in that
         * order, and returns null when all four are empty.
         */
        public LevelStep currentStep() {
            if (cityCounty != null) {
                return new LevelStep(cityCounty.getLevel(), cityCounty.getBottomFlag(), cityCounty);
            } else if (city != null) {
                return new LevelStep(city.getLevel(), city.getBottomFlag(), city);
            } else if (province != null) {
                return new LevelStep(province.getLevel(), province.getBottomFlag(), province);
            } else if (country != null) {
                return new LevelStep(country.getLevel(), country.getBottomFlag(), country);
            }
            return null;
        }

        /**
         * Steps upward from flag to the nearest level whose parents are filled. Example: "3" with
         * city and province set gives "2". If city is missing, flag becomes "2", and then a
         * missing province or country turns it into "1", which always yields "0". "0", null and
         * unknown values give null.
         */
        String nextLevel(String flag) {
            if (flag == null)
                return null;

            if (flag.compareTo("3") == 0) {
                if (city != null && province != null) {
                    return "2";
                } else {
                    flag = "2";
                }
            }

            if (flag.compareTo("2") == 0) {
                if (province != null && country != null) {
                    return "1";
                } else {
                    flag = "1";
                }
            }

            if (flag.compareTo("1") == 0) {
                return "0";
            }

            return null;
        }

        /**
         * Maps a step's code one level deeper: "0" to "1", "1" to "2" and "2" to "3". A null step,
         * "3" or any other code gives null.
         */
        String nextLevelCode(LevelStep currentStep) {
            if (currentStep == null)
                return null;

            if (currentStep.getCode().compareTo("0") == 0) {
                return "1";
            }

            if (currentStep.getCode().compareTo("1") == 0) {
                return "2";
            }

            if (currentStep.getCode().compareTo("2") == 0) {
                return "3";
            }

            return null;
        }
    }
}
