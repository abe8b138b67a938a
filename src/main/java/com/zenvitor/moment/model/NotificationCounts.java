/*
 * Turns a notification-count JSON object into lists of Attributes. Three sections shaped as maps
 * ("new_my_questions", "new_exercise_replies", "review") give one entry per key, with type codes
 * 1002, 1003 and 1004. The "items" arrays of "student" and "teacher" give entries with codes 1000
 * and 1001 for the items whose "atp" matches. Every entry carries the shared "lvdate", read once
 * and cached.
 */
package com.zenvitor.moment.model;

import com.zenvitor.android.common.json.JsonUtils;
import com.zenvitor.android.common.json.JsonWrapper;
import com.zenvitor.android.common.logging.AppLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class NotificationCounts extends JsonWrapper {
    /**
     * Cached on first read and shared by every Attributes built here.
     */
    private String lastViewDate;

    public NotificationCounts(JSONObject map) {
        super(map);
    }

    public String getLastViewDate() {
        if (lastViewDate == null)
            lastViewDate = getString("lvdate");
        return lastViewDate;
    }

    public List<Attributes> getNewMyQuestions() {
        List<Attributes> result = new ArrayList<Attributes>();
        // Each key and count becomes one entry, with the key passed last. Example: {"q1": 3} gives
        // Attributes(1002, 3, lvdate, "q1"). The list follows the map's iteration order.
        Map<String, Integer> dicts = JsonUtils.toIntegerMap(parseJsonObject("new_my_questions"));
        for (Map.Entry<String, Integer> item : dicts.entrySet())
            result.add(new Attributes(1002,
                                      item.getValue(),
                                      getLastViewDate(),
                                      item.getKey()));
        return result;
    }

    public List<Attributes> getNewExerciseReplies() {
        List<Attributes> result = new ArrayList<Attributes>();
        // Same mapping with code 1003. Example: {"e7": 2} gives Attributes(1003, 2, lvdate, "e7").
        Map<String, Integer> dicts = JsonUtils.toIntegerMap(parseJsonObject("new_exercise_replies"));
        for (Map.Entry<String, Integer> item : dicts.entrySet())
            result.add(new Attributes(1003,
                                      item.getValue(),
                                      getLastViewDate(),
                                      item.getKey()));
        return result;
    }

    public List<Attributes> getReviews() {
        List<Attributes> result = new ArrayList<Attributes>();
        // Same mapping with code 1004, one entry per reviewed key.
        Map<String, Integer> dicts = JsonUtils.toIntegerMap(parseJsonObject("review"));
        for (Map.Entry<String, Integer> item : dicts.entrySet())
            result.add(new Attributes(1004,
                                      item.getValue(),
                                      getLastViewDate(),
                                      item.getKey()));
        return result;
    }

    public List<Attributes> getStudentItems() {
        JSONObject jo = parseJsonObject("student");
        // Items are read only from the "items" array inside "student".
        JSONArray ja = jo.optJSONArray("items");
        return JsonUtils.toList(ja, new ListFactory<Attributes>() {
            @Override
            public Attributes build(String key, JSONObject jo) {
                return createItem(key, jo);
            }

            @Override
            public List<Attributes> create() {
                return new ArrayList<Attributes>();
            }

            public Attributes createItem(String key, JSONObject jo) {
                // getInt throws when "atp" is missing or not a number. That is logged and the item
                // yields null, as does any atp other than 1. Example: {"atp":1,"count":4} gives
                // Attributes(1000, 4, lvdate, ""), and a missing "count" gives 0.
                try {
                    int atp = jo.getInt("atp");
                    if (isMatchingType(atp))
                        return new Attributes(1000,
                                              jo.optInt("count"),
                                              getLastViewDate(),
                                              "");
                } catch (Exception ex) {
                    AppLog.logError(ex);
                }
                return null;
            }
        });
    }

    public List<Attributes> getTeacherItems() {
        JSONObject jo = parseJsonObject("teacher");
        // Same as the student section, but read from "teacher".
        JSONArray ja = jo.optJSONArray("items");
        return JsonUtils.toList(ja, new ListFactory<Attributes>() {
            @Override
            public Attributes build(String key, JSONObject jo) {
                return createItem(key, jo);
            }

            @Override
            public List<Attributes> create() {
                return new ArrayList<Attributes>();
            }

            public Attributes createItem(String key, JSONObject jo) {
                try {
	                // Same rules as the student items, with code 1001. Example: {"atp":1} gives
	                // Attributes(1001, 0, lvdate, "").
	                int atp = jo.getInt("atp");
	                if (isMatchingType(atp))
	                    return new Attributes(1001,
	                                          jo.optInt("count"),
	                                          getLastViewDate(),
	                                          "");
                } catch (Exception ex) {
                	AppLog.logError(ex);
                }
                return null;
            }
        });
    }

    /**
     * Only an atp of 1 counts, for both the student and the teacher items.
     */
    private boolean isMatchingType(int atp) {
        return atp == 1;
    }
}
