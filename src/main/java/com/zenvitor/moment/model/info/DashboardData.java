/*
 * Wraps a dashboard JSON object and exposes its sections as lazily parsed lists: six lists of
 * Moment, each sorted newest first, and two lists of id strings. Each getter parses its key on
 * first call and caches the result in a field, so later changes to the JSON are not seen. The
 * MomentCollection identity methods return fixed values, and compareTo gives 0 for any string.
 */
package com.zenvitor.moment.model.info;

import com.zenvitor.android.common.json.JsonWrapper;
import com.zenvitor.moment.contract.info.MomentCollection;
import com.zenvitor.moment.data.address.ParserProvider;
import com.zenvitor.moment.model.Moment;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONObject;

public class DashboardData extends JsonWrapper implements MomentCollection {
    private List<Moment> recentQuestions;
    private List<Moment> myQuestions;
    private List<Moment> recentExercises;
    private List<Moment> exerciseWithMe;
    private List<Moment> myExercises;
    private List<Moment> ansQuestions;
    private List<String> followingTeachStud;
    private List<String> myBuddies;

    /**
     * The result is always 0.
     */
    @Override
    public int compareTo(String o)
    {
        // Because compareToKey returns 0, every DashboardData compares equal to every string.
        return compareToKey(o);
    }

    public int compareToKey(String text) {
        return 0;
    }

    public DashboardData(JSONObject json) {
        super(json);
    }

    @Override
    public List<Moment> getItemsA() {
        // A null field means the section has not been parsed yet. The first call parses
        // "recent_question" and sorts it, and later calls return that same list instance; the
        // other Moment getters follow this pattern with their own keys.
        if (recentQuestions == null) {
           recentQuestions = orEmpty(parseJsonObject("recent_question"));
        }
        return recentQuestions;
    }

    @Override
    public List<Moment> getItemsB() {
        if (myQuestions == null) {
            myQuestions = orEmpty(parseJsonObject("my_question"));
        }
        return myQuestions;
    }

    /**
     * Builds a new list with moment first, followed by the old items. A list obtained earlier from
     * getItemsB keeps the old contents, and the JSON is not updated.
     */
    @Override
    public void addItem(Moment moment) {
        // Calling getItemsB rather than reading the field forces "my_question" to be parsed first,
        // so existing items are not dropped when the section was never loaded.
        List<Moment> moments = getItemsB();
        myQuestions = new ArrayList<Moment>();
        myQuestions.add(moment);
        myQuestions.addAll(moments);
    }

    @Override
    public List<Moment> getItemsC() {
        if (recentExercises == null) {
            recentExercises = orEmpty(parseJsonObject("recent_exercise"));
        }
        return recentExercises;
    }

    @Override
    public List<Moment> getItemsD() {
        if (exerciseWithMe == null) {
            exerciseWithMe = orEmpty(parseJsonObject("exercise_with_me"));
        }
        return exerciseWithMe;
    }

    @Override
    public List<Moment> getItemsE() {
        if (myExercises == null) {
            myExercises = orEmpty(parseJsonObject("my_exercise"));
        }
        return myExercises;
    }

    @Override
    public List<Moment> getItemsF() {
        if (ansQuestions == null) {
            ansQuestions = orEmpty(parseJsonObject("ans_question"));
        }
        return ansQuestions;
    }

    @Override
    public List<String> getNamesA() {
        if (followingTeachStud == null) {
            // parseStrings returns null when the "items" array is missing, so the field stays null
            // and the next call parses again. These ids are not sorted.
            followingTeachStud = parseStrings(parseJsonObject("following_teachstud"));
        }
        return followingTeachStud;
    }

    @Override
    public List<String> getNamesB() {
        if (myBuddies == null) {
            myBuddies = parseStrings(parseJsonObject("my_buddy"));
        }
        return myBuddies;
    }

    /**
     * Builds a JsonItemList over the section object and takes its items through the factory: each
     * entry becomes new Moment(src), and its key is ignored.
     */
    private List<Moment> orEmpty(JSONObject json) {
        List<Moment> result = new JsonItemList<Moment>(json, new ParserProvider<Moment>() {
            @Override
            public ListFactory<Moment> getParser() {
                return new ListFactory<Moment>() {
                    @Override
                    public List<Moment> create() {
                        return new ArrayList<Moment>();
                    }

                    @Override
                    public Moment build(String object_id, JSONObject src) {
                        return new Moment(src);
                    }
                };
            }
        }).getItems();

        // Comparing m2 against m1 puts the greater getDate value first, so dates 1 and 3 end up in
        // the order 3, 1.
        Collections.sort(result, new Comparator<Moment>() { // newest first
            @Override
            public int compare(Moment m1, Moment m2) {
                return m2.getDate().compareTo(m1.getDate());
            }
        });
        return result;
    }

    /**
     * Takes each element of the section's "items" array as is, with an unchecked cast to String,
     * so a non-string element fails only where it is later used as a String.
     */
    private List<String> parseStrings(JSONObject json) {
        return new JsonItemList<String>(json, new ParserProvider<String>() {
            @Override
            public ListFactory<String> getParser() {
                return new ListFactory<String>() {
                    @Override
                    public List<String> create() {
                        return new ArrayList<String>();
                    }

                    @Override
                    public String build(String object_id, JSONObject src) {
                        return object_id;
                    }
                };
            }
        }).parseItems();
    }

    /**
     * Identity methods return fixed values: empty strings here and in the next two methods, and
     * null from getTags.
     */
    @Override
    public String getKey() {
        return "";
    }

    @Override
    public String getDisplayName() {
        return "";
    }

    @Override
    public String getCreationDate() {
        return "";
    }

    @Override
    public Collection<String> getTags() {
        return null;
    }
}
