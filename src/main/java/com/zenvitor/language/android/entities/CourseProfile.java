/*
 * Holds a course's metadata and entries and converts them to and from the versioned parameter
 * string of ParametersBase, using the "#" and "!" separators. DEFAULT supplies the default value
 * for every key in serialize and parse and is what reset copies, so changing it changes all three
 * together. parse reads only schema version 1 and turns the stored time from a UTC text form back
 * into a Date. copy and copyFrom clone the date and rebuild each entry, so a copy does not share
 * the Date object or the entry list with its source.
 */
package com.zenvitor.language.android.entities;

import com.zenvitor.android.common.data.dispatch.Dispatcher;
import com.zenvitor.language.android.entities.settings.ParametersBase;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

public class CourseProfile extends ParametersBase {
    private String name;
    private String guid;
    private boolean regenerated;
    private String courseId;
    private String description;
    private String license;
    private int revision;
    private boolean frozen;
    private int freezedRevision;
    private final List<CourseItem> entries = new ArrayList<>();
    private Date dateTime;
    private boolean noLimit;
    private int limitDays;
    private boolean visible = true;
    /**
     * Bit value from CourseState; starts as ENABLE.
     */
    private int state = CourseState.ENABLE.value;
    private SemesterEntity owner;

    /**
     * Shared separator set that getSeparators returns for both parsing and serializing.
     */
    private static final ParamsSerializer SEPARATOR = new ParamsSerializer("#", "!");
    /**
     * Holds empty strings, revision 0, no limit with 1 limit day, not regenerated, and the time
     * the class was loaded; it is the baseline for defaults and reset.
     */
    private static CourseProfile DEFAULT = new CourseProfile("", "", "", "", 0, "", true, 1, false);

    public enum CourseState {
        NONE(0),
        /**
         * Bit flags: DISABLE is 1, ENABLE is 2, and ALL is their union, 3.
         */
        DISABLE(1 << 0),
        ENABLE(1 << 1),
        ALL(DISABLE.value | ENABLE.value);

        public final int value;

        CourseState(int value) {
            this.value = value;
        }
    }

    private CourseProfile() {
    }

    private CourseProfile(String courseId, String name, String guid, String description, int revision
            , String license, boolean isNoLimit, int limitDays, boolean regenerated) {
        this.courseId = courseId;
        this.name = name;
        this.guid = guid;
        this.description = description;
        this.revision = revision;
        this.license = license;
        // A new instance is stamped with the current time until parse or copyFrom replaces it.
        this.dateTime = new Date();
        this.state = CourseState.ENABLE.value;
        this.noLimit = isNoLimit;
        this.limitDays = limitDays;
        this.regenerated = regenerated;
    }

    void setOwner(SemesterEntity owner) {
        this.owner = owner;
    }

    public String getName() {
        return name;
    }

    public String getGuid() {
        return guid;
    }

    public boolean isRegenerated() {
        return regenerated;
    }

    public String getCourseId() {
        return courseId;
    }

    public String getDescription() {
        return description;
    }

    public String getLicense() {
        return license;
    }

    public int getRevision() {
        return revision;
    }

    public boolean isFrozen() {
        return frozen;
    }

    public int getFreezedRevision() {
        return freezedRevision;
    }

    /**
     * Returns the live list, so a caller's changes alter this course.
     */
    public List<CourseItem> getEntries() {
        return entries;
    }

    public int getSchemaVersion() {
        return 1;
    }

    @Override
    protected ParamsSerializer getSeparators() {
        return SEPARATOR;
    }

    public Date getDateTime() {
        return dateTime;
    }

    public boolean isCourseNoLimit() {
        return noLimit;
    }

    public int getLimitDays() {
        return limitDays;
    }

    @Override
    public String serialize(int level, ChatEnums.FullMode mode) {
        HashMap<String, String> parameters = new HashMap<>();
        // The base extras are added before this class's own keys.
        addExtras(parameters, level, mode);

        writeValue(parameters, "IsRegenerated", isRegenerated(), false);
        writeValue(parameters, "ID", getCourseId(), DEFAULT.getCourseId());
        // Name, Description and Lic are escaped here and unescaped in parse; the two steps must
        // stay paired.
        writeValue(parameters, "Name", ParamsSerializer.escape(getName()), DEFAULT.getName());
        writeValue(parameters, "Guid", getGuid(), DEFAULT.getGuid());
        writeValue(parameters, "Description", ParamsSerializer.escape(getDescription()), DEFAULT.getDescription());
        writeValue(parameters, "Lic", ParamsSerializer.escape(getLicense()), DEFAULT.getLicense());
        writeValue(parameters, "Rev", getRevision(), DEFAULT.getRevision());
        writeValue(parameters, "IsFreeze", isFrozen(), DEFAULT.isFrozen());
        writeValue(parameters, "FreezedRev", getFreezedRevision(), DEFAULT.getFreezedRevision());
        // The time is always written in the UTC text format, with null as its default.
        writeValue(parameters, "DateTime", formatDateTime(), null);
        writeValue(parameters, "State", state, DEFAULT.state);
        writeValue(parameters, "CourseLimitDays", getLimitDays(), DEFAULT.getLimitDays());
        writeValue(parameters, "IsCourseNoLimit", isCourseNoLimit(), DEFAULT.isCourseNoLimit());

        // Tagged with schema version 1, the value that parse compares against.
        return ParamsSerializer.serialize(getSchemaVersion(), parameters, level);
    }

    private String formatDateTime() {
        return createUtcFormat().format(getDateTime());
    }

    @Override
    protected void parse(String data) {
        // The version is recorded even when the data is too new to read.
        int version = getSeparators().parseRevision(data);
        setVersion(version);
        // Data from a newer schema leaves every field as it was.
        if (version > getSchemaVersion())
            return;

        Map<String, String> parameters = getSeparators().parse(data);
        // Only version 1 is read; any other version also leaves the fields unchanged.
        switch (version) {
            case 1:
                regenerated = readValue(parameters, "IsRegenerated", false, Boolean.class);
                courseId = readValue(parameters, "ID", DEFAULT.getCourseId(), String.class);
                name = ParamsSerializer.unescape(readValue(parameters, "Name", DEFAULT.getName(), String.class));
                guid = readValue(parameters, "Guid", DEFAULT.getGuid(), String.class);
                description = ParamsSerializer.unescape(readValue(parameters, "Description", DEFAULT.getDescription(), String.class));
                license = ParamsSerializer.unescape(readValue(parameters, "Lic", DEFAULT.getLicense(), String.class));
                revision = readValue(parameters, "Rev", DEFAULT.getRevision(), Integer.class);
                frozen = readValue(parameters, "IsFreeze", DEFAULT.isFrozen(), Boolean.class);
                freezedRevision = readValue(parameters, "FreezedRev", DEFAULT.getFreezedRevision(), Integer.class);
                state = readValue(parameters, "State", DEFAULT.state, Integer.class);
                noLimit = readValue(parameters, "IsCourseNoLimit", DEFAULT.isCourseNoLimit(), Boolean.class);
                limitDays = readValue(parameters, "CourseLimitDays", DEFAULT.getLimitDays(), Integer.class);
                boolean initTime = true;
                try {
                    SimpleDateFormat sdf = createUtcFormat();
                    // DateTime is preferred and Date is the fallback; with neither key present,
                    // parsing "" throws and the current time is used instead.
                    if (parameters.containsKey("DateTime"))
                        dateTime = sdf.parse(readValue(parameters, "DateTime", "", String.class));
                    else
                        dateTime = sdf.parse(readValue(parameters, "Date", "", String.class));
                    // Reached only when parsing succeeded, which enables the local round trip
                    // below.
                    initTime = false;
                } catch (Exception e) {
                    dateTime = new Date();
                }
                // Formats the parsed instant in the device time zone and parses that text back in
                // the same zone; a failure here also falls back to the current time.
                if (!initTime) {
                    // round-trip through the local time zone format
                    SimpleDateFormat sdf = createLocalFormat();
                    String strDate = sdf.format(dateTime);
                    try {
                        dateTime = sdf.parse(strDate);
                    } catch (ParseException e) {
                        dateTime = new Date();
                    }
                }
                break;
        }
    }

    @Override
    protected void reset() {
        // Copies DEFAULT without notifying, including a clone of its date.
        copyFrom(DEFAULT, false);
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // Never throws CloneNotSupportedException; it returns the result of copy().
        return copy();
    }

    public CourseProfile copy() {
        CourseProfile copy = new CourseProfile();
        copy.copyFrom(this, false);
        return copy;
    }

    /**
     * A null source is ignored; fireNotify decides whether observers are told through
     * notifyChanged.
     */
    void copyFrom(CourseProfile value, boolean fireNotify) {
        if (value == null)
            return;

        courseId = value.getCourseId();
        name = value.getName();
        guid = value.getGuid();
        description = value.getDescription();
        license = value.getLicense();
        revision = value.getRevision();
        frozen = value.isFrozen();
        freezedRevision = value.getFreezedRevision();
        // Cloned so that edits to one Date object do not show up in the other course.
        dateTime = (Date) value.dateTime.clone();
        state = value.state;
        noLimit = value.isCourseNoLimit();
        limitDays = value.getLimitDays();
        regenerated = value.isRegenerated();
        // Existing entries are dropped first, so the result mirrors the source instead of merging
        // with it.
        entries.clear();

        // Each entry is rebuilt rather than shared, since CourseItem is an inner class tied to its
        // enclosing course.
        for (CourseItem item : value.getEntries())
            entries.add(new CourseItem(item.getTitle(), item.getPosition(), item.getBody(), item.getWeight()));

        if (fireNotify)
            notifyChanged();
    }


    public class CourseItem implements Comparable {
        private final int position;
        private final String body;
        private final String title;
        private final int weight;

        public CourseItem(String title, int position, String body, int weight) {
            this.position = position;
            this.body = body;
            this.title = title;
            this.weight = weight;
        }

        public String getTitle() {
            return title;
        }

        public int getPosition() {
            return position;
        }

        public String getBody() {
            return body;
        }

        public int getWeight() {
            return weight;
        }

        @Override
        public int compareTo(Object another) {
            // Orders by position: positions 3 and 5 compare as -2, and any object that is not a
            // CourseItem compares as -1, so this item sorts before it.
            CourseItem obj = another instanceof CourseItem ? (CourseItem) another : null;
            return obj != null
                    ? getPosition() - obj.getPosition()
                    : -1;
        }
    }

    private static SimpleDateFormat createUtcFormat() {
        // The pattern has second precision, so milliseconds are dropped on serialize; the zone is
        // fixed to UTC.
        SimpleDateFormat sdf = new SimpleDateFormat("dd MM yyyy HH:mm:ss");
        TimeZone tz = new SimpleTimeZone(0, "UTC");
        sdf.setTimeZone(tz);
        return sdf;
    }

    private static SimpleDateFormat createLocalFormat() {
        SimpleDateFormat sdf = new SimpleDateFormat("dd MM yyyy HH:mm:ss");
        // Uses the device's default zone at the time of the call.
        sdf.setTimeZone(Calendar.getInstance().getTimeZone());
        return sdf;
    }

    public static CourseProfile create(Dispatcher dispatcher, String data) {
        // A blank instance is handed to attach together with the dispatcher and the data.
        CourseProfile les = new CourseProfile();
        return attach(les, dispatcher, data);
    }
}
