/*
 * Contract for a full moment record: Keyed plus count, type, date, address, tags, media, label,
 * view info, location and geo data, JSON export and two setters. The default accessors map the
 * push-field names onto existing getters. An implementer therefore supplies only the abstract
 * methods, and each alias returns exactly what its target getter returns.
 */
package com.zenvitor.moment.contract;

import com.zenvitor.moment.model.AttachmentMap;
import com.zenvitor.moment.model.LikeInfo;
import com.zenvitor.moment.model.MomentContent;

import java.util.Date;
import java.util.List;

import org.json.JSONObject;

public interface MomentRecord extends Keyed {
    @Override
    String getDisplayName();
    int getCount();
    int getMomentType();
    Date getDate();
    String getAddressText();
    List<String> getTagList();
    List<String> getMediaList();
    String getLabel();
    LikeInfo getViewInfo();
    MomentContent getLocation();
    AttachmentMap getGeo();
    String getPlaceId();
    JSONObject toJObject();
    void setExtraInfo(MomentContent info);
    void setPriority(int priority);

    /** The author's user id ("uid"). */
    default String getSenderId() { return getDisplayName(); }
    /**
     * Returns the same value as getSenderId, because both read getDisplayName.
     */
    default String getOwnerKey() { return getDisplayName(); }
    /** The moment's language ("lng"). */
    default String getLocale() { return getPlaceId(); }
}
