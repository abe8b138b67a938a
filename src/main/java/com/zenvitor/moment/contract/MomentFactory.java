/*
 * Builds moment-model objects from other data. It makes a MomentRef from a record and an activity
 * type with a length limit, and a Moment either from a context with audio, identity and language
 * or from a context with content, a count range and a place type. It also makes one MomentStatus
 * list from user ids.
 */
package com.zenvitor.moment.contract;

import com.zenvitor.moment.data.address.Identity;
import com.zenvitor.moment.data.address.MomentContext;
import com.zenvitor.moment.model.Audio;
import com.zenvitor.moment.model.Moment;
import com.zenvitor.moment.model.MomentContent;
import com.zenvitor.moment.model.MomentRef;

import java.util.List;

public interface MomentFactory {
    MomentRef buildRecord(int activityType, MomentRecord record, int maxLen);
    Moment buildSummary(MomentContext momentContext, Audio audio, Identity identity, String langCode);
    Moment buildRange(MomentContext momentContext, MomentContent extraInfo, int minCount, int maxCount, int activityPlaceType);
    List<MomentStatus> buildGroups(List<String> uids);
}
