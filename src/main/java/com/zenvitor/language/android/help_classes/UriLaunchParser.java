/*
 * Turns app launch URIs with the languagepal or palapp scheme into LaunchArgs that hold numeric
 * section codes and string parameters, and also rebuilds LaunchArgs from JSON. parse checks the
 * scheme and reduces the host to its last two labels. It sends "open" hosts to a parser that reads
 * up to four nested levels, and "direct" hosts to one that reads two levels plus a sticker pack.
 * Each level's query value is mapped to an integer through a string table chosen by the codes of
 * the levels above it, with 0 for a missing or unknown value. The tables are built lazily and held
 * by soft references, so any of them may be collected and rebuilt later.
 */
package com.zenvitor.language.android.help_classes;

import android.net.Uri;
import android.text.TextUtils;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;

import org.json.JSONArray;
import org.json.JSONObject;

public class UriLaunchParser {

    /**
     * Each table is cached behind a SoftReference, so the garbage collector may drop it under
     * memory pressure; the matching getter rebuilds it whenever the reference or its referent is
     * null.
     */
    private static SoftReference<Map<String, Integer>> mainSections;
    private static SoftReference<Map<String, Integer>> settingsSections;
    private static SoftReference<Map<String, Integer>> shopSections;
    private static SoftReference<Map<String, Integer>> feedTabs;
    private static SoftReference<Map<String, Integer>> activityTypes;
    private static SoftReference<Map<String, Integer>> verificationTypes;
    private static SoftReference<Map<String, Integer>> accountChanges;
    private static SoftReference<Map<String, Integer>> helpTypes;
    private static SoftReference<Map<String, Integer>> noticeTypes;
    private static SoftReference<Map<String, Integer>> exerciseTypes;
    private static SoftReference<Map<String, Integer>> openPostTypes;

    /**
     * Returns the cached reference if it still holds a map, otherwise builds a fresh HashMap and
     * replaces the field. Callers must still call get() on the result, which can be null if
     * collection happens after this returns; lookup copes with that by calling again. The values
     * are the action codes that the later levels branch on, e.g. settings is 4.
     */
    public static SoftReference<Map<String, Integer>> getMainSections() {
        if (mainSections != null && mainSections.get() != null)
            return mainSections;
        Map<String, Integer> hm = new HashMap<String, Integer>();
        hm.put("chat", 1);
        hm.put("game", 3);
        hm.put("lesson", 11);
        hm.put("settings", 4);
        hm.put("profile", 2);
        hm.put("update", 6);
        hm.put("invite", 7);
        hm.put("tpguide", 8);
        hm.put("stickers", 9);
        hm.put("learn", 12);
        hm.put("teach", 13);
        mainSections = new SoftReference<Map<String, Integer>>(hm);
        return mainSections;
    }

    /**
     * Third-level table for exercise sections, consulted by getSubSection1Id when the action is 12
     * or 13 and the subaction is 1 or 2.
     */
    public static SoftReference<Map<String, Integer>> getNoticeTypes() {
        if (noticeTypes != null && noticeTypes.get() != null)
            return noticeTypes;
        Map<String, Integer> hm = new HashMap<String, Integer>();
        hm.put("notice", 1);
        hm.put("create", 2);
        noticeTypes = new SoftReference<Map<String, Integer>>(hm);
        return noticeTypes;
    }

    /**
     * Fourth-level table, used only when the notice code from the level above is 1.
     */
    public static SoftReference<Map<String, Integer>> getOpenPostTypes() {
        if (openPostTypes != null && openPostTypes.get() != null)
            return openPostTypes;
        Map<String, Integer> hm = new HashMap<String, Integer>();
        hm.put("openpost", 1);
        openPostTypes = new SoftReference<Map<String, Integer>>(hm);
        return openPostTypes;
    }

    /**
     * Second-level table shared by learn (12) and teach (13).
     */
    public static SoftReference<Map<String, Integer>> getExerciseTypes() {
        if (exerciseTypes != null && exerciseTypes.get() != null)
            return exerciseTypes;
        Map<String, Integer> hm = new HashMap<String, Integer>();
        hm.put("exercises", 1);
        hm.put("questions", 2);
        exerciseTypes = new SoftReference<Map<String, Integer>>(hm);
        return exerciseTypes;
    }

    /**
     * Second-level table for action 4; codes 1, 4 and 10 each select a third-level table in
     * getSubSection1Id.
     */
    public static SoftReference<Map<String, Integer>> getSettingsSections() {
        if (settingsSections != null && settingsSections.get() != null)
            return settingsSections;
        Map<String, Integer> hm = new HashMap<String, Integer>();
        hm.put("manageaccount", 1);
        hm.put("notifications", 2);
        hm.put("language", 3);
        hm.put("about", 4);
        hm.put("developeroptions", 5);
        hm.put("ignored_list", 6);
        hm.put("trash_settings", 7);
        hm.put("profile_settings", 8);
        hm.put("invite", 9);
        hm.put("trustandcconfirm", 10);
        settingsSections = new SoftReference<Map<String, Integer>>(hm);
        return settingsSections;
    }

    /**
     * Looked up when the action code is 9, which the main table assigns to stickers.
     */
    public static SoftReference<Map<String, Integer>> getShopSections() {
        if (shopSections != null && shopSections.get() != null)
            return shopSections;
        Map<String, Integer> hm = new HashMap<String, Integer>();
        hm.put("shop", 1);
        shopSections = new SoftReference<Map<String, Integer>>(hm);
        return shopSections;
    }

    /**
     * Looked up when the action code is 10; codes 5 and 6 lead to the activity table at the next
     * level. The same string can carry different codes in different tables, e.g. create is 1 here
     * and 2 in the notice table.
     */
    public static SoftReference<Map<String, Integer>> getFeedTabs() {
        if (feedTabs != null && feedTabs.get() != null)
            return feedTabs;
        Map<String, Integer> hm = new HashMap<String, Integer>();
        hm.put("create", 1);
        hm.put("followed", 2);
        hm.put("popular", 3);
        hm.put("all", 4);
        hm.put("notice", 5);
        hm.put("profile", 6);
        feedTabs = new SoftReference<Map<String, Integer>>(hm);
        return feedTabs;
    }

    public static SoftReference<Map<String, Integer>> getActivityTypes() {
        if (activityTypes != null && activityTypes.get() != null)
            return activityTypes;
        Map<String, Integer> hm = new HashMap<String, Integer>();
        hm.put("follows", 1);
        hm.put("comments", 2);
        hm.put("likes", 3);
        hm.put("moments", 4);
        activityTypes = new SoftReference<Map<String, Integer>>(hm);
        return activityTypes;
    }

    /**
     * Third-level table for settings subsection 10; codes do not follow key order, e.g.
     * emailverification is 1.
     */
    public static SoftReference<Map<String, Integer>> getVerificationTypes() {
        if (verificationTypes != null && verificationTypes.get() != null)
            return verificationTypes;
        Map<String, Integer> hm = new HashMap<String, Integer>();
        hm.put("docverification", 3);
        hm.put("phoneverification", 2);
        hm.put("emailverification", 1);
        verificationTypes = new SoftReference<Map<String, Integer>>(hm);
        return verificationTypes;
    }

    /**
     * Third-level table for settings subsection 1.
     */
    public static SoftReference<Map<String, Integer>> getAccountChanges() {
        if (accountChanges != null && accountChanges.get() != null)
            return accountChanges;
        Map<String, Integer> hm = new HashMap<String, Integer>();
        hm.put("changemail", 1);
        hm.put("changepassword", 2);
        accountChanges = new SoftReference<Map<String, Integer>>(hm);
        return accountChanges;
    }

    /**
     * Third-level table for settings subsection 4.
     */
    public static SoftReference<Map<String, Integer>> getHelpTypes() {
        if (helpTypes != null && helpTypes.get() != null)
            return helpTypes;
        Map<String, Integer> hm = new HashMap<String, Integer>();
        hm.put("license", 1);
        hm.put("needhelp", 2);
        helpTypes = new SoftReference<Map<String, Integer>>(hm);
        return helpTypes;
    }

    /**
     * Public entry point; returns null instead of throwing for any URI it does not recognise, so
     * callers must check the result.
     */
    public static LaunchArgs parse(Uri uri) {
        return parseLaunchUri(uri);
    }

    private static LaunchArgs parseLaunchUri(Uri uri) {
        if (uri == null)
            return null;
        String scheme = uri.getScheme();
        // A relative URI has a null scheme, which TextUtils.isEmpty treats as empty.
        if (TextUtils.isEmpty(scheme))
            return null;
        // The comparison is case-sensitive, so only the exact lower-case scheme strings are
        // accepted.
        if (!(scheme.equals("languagepal") || scheme.equals("palapp")))
            return null;

        String hostName = extractHostName(uri);
        if (TextUtils.isEmpty(hostName))
            return null;

        // compareTo returning 0 means the strings are equal; any other host yields null.
        if (hostName.compareTo("open") == 0) {
            return parseOpenLaunch(uri);
        } else if (hostName.compareTo("direct") == 0) {
            return parseDirectLaunch(uri);
        }

        return null;
    }

    private static LaunchArgs parseDirectLaunch(Uri uri) {
        try {
            // getQueryParameter returns null for absent keys; the id helpers turn null into 0, and
            // stickerPack stays null.
            String action = uri.getQueryParameter("action");
            String subaction = uri.getQueryParameter("subaction");
            String stickerPack = uri.getQueryParameter("stickerpack");
            int actionId = getSectionId(action);
            int subactionId = getSubSectionId(actionId, subaction);
            return new LaunchArgs(actionId, subactionId, stickerPack);
        } catch (Exception ex) {
            AppLogger.logThrowable(ex);
            return null;
        }
    }

    private static LaunchArgs parseOpenLaunch(Uri uri) {
        try {
            String action = uri.getQueryParameter("action");
            String subaction = uri.getQueryParameter("subaction");
            String subaction1 = uri.getQueryParameter("subaction1");
            String subaction2 = uri.getQueryParameter("subaction2");
            String id = uri.getQueryParameter("id");
            String ownerId = uri.getQueryParameter("owner");
            String postId = uri.getQueryParameter("postid");
            String chatId = uri.getQueryParameter("chatid");

            // Each level is resolved from the codes of the levels above, so the order of these
            // calls matters. Example: action=settings&subaction=about&subaction1=license gives 4,
            // then 4, then 1 from the help table, and 0 for the missing subaction2.
            int actionId = getSectionId(action);
            int subactionId = getSubSectionId(actionId, subaction);
            int subaction1Id = getSubSection1Id(actionId, subactionId, subaction1);
            int subactio2Id = getSubSection2Id(actionId, subactionId, subaction1Id, subaction2);
            return new LaunchArgs(actionId, subactionId, subaction1Id, subactio2Id, id, ownerId, postId, chatId);
        } catch (Exception ex) {
            AppLogger.logThrowable(ex);
            return null;
        }
    }

    private static int getSectionId(String action) {
        // A null or unknown action is not in the table, so the action code becomes 0.
        Integer id = lookup(UriLaunchParser::getMainSections, action);
        return (id == null) ? 0 : id;
    }

    // The getter is asked again while its table comes back already collected.
    private static Integer lookup(Supplier<SoftReference<Map<String, Integer>>> table, String key) {
        // Calling the supplier on each pass reaches the getter, which rebuilds the map if the soft
        // reference was cleared. Holding the referent in a local keeps it strongly reachable until
        // the final get.
        Map<String, Integer> map = table.get().get();
        while (map == null)
            map = table.get().get();
        return map.get(key);
    }

    private static int getSubSectionId(int id, String subaction) {
        // An empty or null subaction returns 0 before any table is touched.
        if (TextUtils.isEmpty(subaction))
            return 0;

        // The action code picks the table; actions without a branch below, such as chat (1),
        // ignore the subaction and return 0.
        if (id == 4) {
            Integer subId = lookup(UriLaunchParser::getSettingsSections, subaction);
            return (subId == null) ? 0 : subId.intValue();
        }
        if (id == 9) {
            Integer subId = lookup(UriLaunchParser::getShopSections, subaction);
            return (subId == null) ? 0 : subId.intValue();
        }
        if (id == 10) {
            Integer subId = lookup(UriLaunchParser::getFeedTabs, subaction);
            return (subId == null) ? 0 : subId.intValue();
        }
        if ((id == 13) || (id == 12)) {
            Integer subId = lookup(UriLaunchParser::getExerciseTypes, subaction);
            return (subId == null) ? 0 : subId.intValue();
        }

        return 0;
    }

    private static int getSubSection1Id(int id, int subId, String subaction1) {
        if (TextUtils.isEmpty(subaction1))
            return 0;

        // Only specific action and subaction pairs have a third level; every other combination
        // falls through to return 0, even when subaction1 is present.
        if (id == 4) {
            if (subId == 1) {
                Integer subSubId = lookup(UriLaunchParser::getAccountChanges, subaction1);
                return (subSubId == null) ? 0 : subSubId;
            } else if (subId == 4) {
                Integer subSubId = lookup(UriLaunchParser::getHelpTypes, subaction1);
                return (subSubId == null) ? 0 : subSubId;
            } else if (subId == 10) {
                Integer subSubId = lookup(UriLaunchParser::getVerificationTypes, subaction1);
                return (subSubId == null) ? 0 : subSubId;
            }
        } else if (id == 10) {
            // Feed tabs notice (5) and profile (6) both use the activity table.
            if ((subId == 5) || (subId == 6)) {
                Integer subSubId = lookup(UriLaunchParser::getActivityTypes, subaction1);
                return (subSubId == null) ? 0 : subSubId;
            }
        } else if ((id == 13) || (id == 12)) {
            if ((subId == 1) || (subId == 2)) {
                Integer subSubId = lookup(UriLaunchParser::getNoticeTypes, subaction1);
                return (subSubId == null) ? 0 : subSubId;
            }
        }

        return 0;
    }

    /**
     * Only one path reaches a fourth level: action 12 or 13, subaction 1 or 2, and subaction1
     * equal to 1. For example,
     * action=learn&subaction=exercises&subaction1=notice&subaction2=openpost gives 12, 1, 1, 1.
     */
    private static int getSubSection2Id(int id, int subId, int subId1, String subaction2) {
        if (TextUtils.isEmpty(subaction2))
            return 0;

        if ((id == 13) || (id == 12)) {
            if ((subId == 1) || (subId == 2)) {
                if (subId1 == 1) {
                    Integer subSubId = lookup(UriLaunchParser::getOpenPostTypes, subaction2);
                    return (subSubId == null) ? 0 : subSubId;
                }
            }
        }

        return 0;
    }

    // Strips a leading "www." and keeps only the last two labels of the host
    private static String extractHostName(Uri uri) {
        try {
            String host = uri.getHost();
            if (TextUtils.isEmpty(host))
                return null;
            String host_re = host.replaceAll("^www\\.", "");
            int dot1 = host_re.lastIndexOf('.');
            if (dot1 < 0)
                return host_re;
            // Searching backwards from just before the last dot finds the second-to-last one. For
            // a.b.open, dot1 is 3 and dot2 is 1, so b.open is returned.
            int dot2 = host_re.lastIndexOf('.', dot1 - 1);
            if (dot2 < 0)
                return host_re;
            host_re = host_re.substring(dot2 + 1, host_re.length());
            return host_re;
        } catch (Exception ex) {
            // The exception is logged and the method falls through to null, which parseLaunchUri
            // treats as an unsupported host.
            AppLogger.logThrowable(ex);
        }

        return null;
    }

    // LAUNCH ARGS
    // __________________________________________________________________

    public static class LaunchArgs {
        /**
         * type is fixed at construction and tells which other fields are meaningful: open sets the
         * four codes and the id strings, direct sets two codes and stickerPack, and only fromJson
         * fills the share fields.
         */
        private final LaunchType type;
        private int action;
        private int subAction;
        private int subAction1;
        private int subAction2;
        private String ownerId;
        private String postId;
        private String chatId;
        private String idText;
        private String stickerPack;
        /**
         * These share fields are filled in only by fromJson; the URI constructors leave them null
         * or 0.
         */
        private Uri imageUri;
        private String text;
        private ArrayList<Uri> images;
        private int shareType;

        // LaunchType.LANGUAGE_PAL_OPEN
        LaunchArgs(int action, int subAction, int subAction1, int subAction2, String id, String ownerId, String postId, String chatId) {
            type = LaunchType.LANGUAGE_PAL_OPEN;
            this.action = action;
            this.subAction = subAction;
            this.subAction1 = subAction1;
            this.subAction2 = subAction2;
            idText = id;
            this.ownerId = ownerId;
            this.postId = postId;
            this.chatId = chatId;
        }

        // LaunchType.LANGUAGE_PAL_DIRECT
        LaunchArgs(int action, int subAction, String stickerPack) {
            type = LaunchType.LANGUAGE_PAL_DIRECT;
            this.action = action;
            this.subAction = subAction;
            this.stickerPack = stickerPack;
        }

        /**
         * Used by fromJson, which then assigns the fields directly.
         */
        private LaunchArgs(LaunchType type) {
            this.type = type;
        }

        String getStickerPack() {
            return stickerPack;
        }

        int getShareType() {
            return shareType;
        }

        /**
         * Returns the field's own list, so a caller's changes are seen by this object; it is null
         * unless the JSON had multiImages.
         */
        ArrayList<Uri> getImages() {
            return images;
        }

        public Uri getImageUri() {
            return imageUri;
        }

        public String getText() {
            return text;
        }

        public int getAction() {
            return action;
        }

        int getSubAction() {
            return subAction;
        }

        int getSubAction1() {
            return subAction1;
        }

        int getSubAction2() {
            return subAction2;
        }

        public String getChatId() {
            return chatId;
        }

        public String getPostId() {
            return postId;
        }

        public String getId() {
            return idText;
        }

        public String getOwnerId() {
            return ownerId;
        }

        public LaunchType getType() {
            return type;
        }

        /**
         * Builds an open URI that parse maps to action code 11. The values are inserted as they
         * are, with no percent-encoding, and a null argument is written as the text null.
         */
        public static String buildOpenLessonUrl(String ownerId, String chatId) {
            String hpLaunchUriTemplate = "languagepal://open?action=lesson&owner=%s&chatid=%s";
            return String.format(hpLaunchUriTemplate, ownerId, chatId);
        }

        public static LaunchArgs fromJson(JSONObject jsonObject) {
            // A missing type reads as 0 and so becomes LANGUAGE_PAL_OPEN; any code other than 0, 1
            // or 2 makes fromCode throw IllegalArgumentException, which this method does not
            // catch.
            LaunchArgs args = new LaunchArgs(LaunchType.fromCode(jsonObject.optInt("type")));
            // optInt yields 0 for missing keys, matching the 0 that the URI parsers use for
            // unknown codes.
            args.action = jsonObject.optInt("action");
            args.subAction = jsonObject.optInt("subAction");
            args.subAction1 = jsonObject.optInt("subAction1");
            args.subAction2 = jsonObject.optInt("subAction2");
            args.shareType = jsonObject.optInt("shareType");
            // String fields are set only when the key exists, so absent keys leave them null. Key
            // names are matched exactly, with chatid in lower case while the others use camel
            // case.
            if (jsonObject.has("chatid"))
                args.chatId = jsonObject.optString("chatid");
            if (jsonObject.has("postId"))
                args.postId = jsonObject.optString("postId");
            if (jsonObject.has("id"))
                args.idText = jsonObject.optString("id");
            if (jsonObject.has("ownerId"))
                args.ownerId = jsonObject.optString("ownerId");
            if (jsonObject.has("stickerPack"))
                args.stickerPack = jsonObject.optString("stickerPack");
            if (jsonObject.has("text"))
                args.text = jsonObject.optString("text");
            // Uri.parse does not validate its input, so any string is stored as a Uri.
            if (jsonObject.has("image"))
                args.imageUri = Uri.parse(jsonObject.optString("image"));
            if (jsonObject.has("multiImages")) {
                args.images = new ArrayList<>();
                // Each element is read with optString and parsed into a Uri, keeping array order.
                JSONArray imagesJsonList = jsonObject.optJSONArray("multiImages");
                for (int idx = 0; idx < imagesJsonList.length(); ++idx)
                    args.images.add(Uri.parse(imagesJsonList.optString(idx)));
            }
            return args;
        }
    }

    // ENUMS
    // -----------------------------------------------------------------
    public enum LaunchType {
        /**
         * These codes are what fromJson reads from the type key.
         */
        LANGUAGE_PAL_OPEN(0), LANGUAGE_PAL_DIRECT(1), SHARE_TO_LANGUAGE_PAL(2);

        public final int code;

        LaunchType(int code) {
            this.code = code;
        }

        /**
         * A linear search over the three constants; an unmatched code throws rather than returning
         * null.
         */
        public static LaunchType fromCode(int code) {
            for (LaunchType type : LaunchType.values()) {
                if (type.code == code)
                    return type;
            }
            throw new IllegalArgumentException("ELaunchArgsType - fromInt");
        }
    }
}
