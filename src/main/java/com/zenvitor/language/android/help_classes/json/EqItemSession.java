/*
 * Holds the launch arguments of the item details screen: viewer role, content type, details page,
 * launching screen name, item id (feed), a pending reply reference and a report mode that starts
 * at ReportType.NORMAL. It is an ItemStore and offers alias getters that the details screen reads,
 * one of which consumes the reply reference. toJson and fromJson convert it to and from a JSON
 * string, logging rather than throwing on errors, so a bad string yields a session holding only
 * defaults.
 */
package com.zenvitor.language.android.help_classes.json;

import android.text.TextUtils;

import com.zenvitor.language.android.help_classes.AppLogger;
import com.zenvitor.language.android.help_classes.ItemStore;
import com.zenvitor.language.android.help_classes.feed.ContentType;
import com.zenvitor.language.android.ui.activities.ActivityEQItemDetails;
import com.zenvitor.moment.ReportType;
import com.zenvitor.moment.UserRole;
import com.zenvitor.moment.model.ObjectRef;

import org.json.JSONObject;

public class EqItemSession implements ItemStore {
    private int mode;

    private UserRole role;
    private ContentType type;
    private ActivityEQItemDetails.DetailsPage format;
    private String initiator;
    private ObjectRef argReplies;
    private String feed;

    /**
     * fromJson replaces this default with optInt("mode"), which is 0 when the key is missing.
     */
    public EqItemSession() {
        this.mode = ReportType.NORMAL.getValue();
    }

    public UserRole getRole() {
        return role;
    }

    public void setRole(UserRole role) {
        this.role = role;
    }

    public ContentType getType() {
        return type;
    }

    public void setType(ContentType type) {
        this.type = type;
    }

    public ActivityEQItemDetails.DetailsPage getFormat() {
        return format;
    }

    public void setFormat(ActivityEQItemDetails.DetailsPage value) {
        this.format = value;
    }

    public void setPage(ActivityEQItemDetails.DetailsPage value) {
        setFormat(value);
    }

    public String getInitiator() {
        return initiator;
    }

    public void setInitiator(String initiator) {
        this.initiator = initiator;
    }

    // returns the pending replies argument once and clears it
    public ObjectRef takeArgReplies() {
        ObjectRef lastArgRefs = this.argReplies;
        this.argReplies = null;
        return lastArgRefs;
    }

    public void setArgReplies(ObjectRef argReplies) {
        this.argReplies = argReplies;
    }

    public int getMode() {
        return mode;
    }

    public String getFeed() {
        return feed;
    }

    public void setFeed(String value) {
        this.feed = value;
    }

    // Other names the details screen uses: the item id (set as "feed" by buildIntent), the
    // launching screen, the pending reply and the report mode.
    public String getMomentId() {
        return getFeed();
    }

    public String getLauncherName() {
        return getInitiator();
    }

    /**
     * Reading the reply target consumes it, so the details screen gets it once; toJson reads the
     * field directly and leaves it in place.
     */
    public ObjectRef getReplyTarget() {
        return takeArgReplies();
    }

    public int getCommentsQuery() {
        return getMode();
    }

    private static int version = 1;
    private static int counter;
    /**
     * type, format and role are dereferenced without null checks, so all three must be set;
     * otherwise the exception is caught and logged and the string holds only the keys written
     * before it, such as just mode.
     */
    public static String toJson(EqItemSession session) {
        JSONObject json = new JSONObject();
        try {
            json.put("mode", session.mode);
            json.put("type", session.type.getValue());
            json.put("f", session.format.getValue());
            json.put("role", session.role.getValue());
            json.put("initiator", session.initiator);
            String feed = session.feed;
            if (!TextUtils.isEmpty(feed))
                json.put("feed", feed);

            ObjectRef argReplies = session.argReplies;
            if (argReplies != null)
                json.put("argReplies", argReplies.toJObject());
        } catch (Exception e) {
            AppLogger.logThrowable(e);
        }
        return json.toString();
    }

    public static EqItemSession fromJson(String strJson) {
        EqItemSession state = new EqItemSession();
        try {
            // A parse failure here leaves the session with the NORMAL mode from the constructor
            // and all other fields null.
            JSONObject json = new JSONObject(strJson);
            state.mode = json.optInt("mode");
            state.type = ContentType.fromValue(json.optInt("type"));
            state.format = ActivityEQItemDetails.DetailsPage.fromInt(json.optInt("f"));
            state.role = UserRole.fromValue(json.optInt("role"));
            // initiator becomes an empty string rather than null when absent, while feed and
            // argReplies stay null unless their keys exist.
            state.initiator = json.optString("initiator", "");

            if (json.has("feed"))
                state.feed = json.optString("feed");

            if (json.has("argReplies"))
                state.argReplies = new ObjectRef(json.optJSONObject("argReplies"));

        } catch (Exception e) {
            AppLogger.logThrowable(e);
        }

        return state;
    }
}
