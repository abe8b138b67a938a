/*
 * Wraps a JSON object whose entries are keyed by member, such as a conversation's rguid. It
 * exposes the entries as RoomMember objects, as raw keys or as a count.
 */
package com.zenvitor.chat.conversation;

import com.zenvitor.android.common.json.JsonWrapper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

public class MemberList extends JsonWrapper {

    public MemberList(JSONObject base) {
        super(base);
    }

    public MemberList() {
    }

    public List<RoomMember> getMembers() {
        // Adds only the keys for which getJsonObject returns an object, so this list can be
        // shorter than getKeys.
        List<RoomMember> result = new ArrayList<>();
        final JSONObject base = toJObject();
        Iterator<String> iterator = base.keys();
        while (iterator.hasNext()) {
            String key = iterator.next();
            JSONObject value = getJsonObject(key);
            if (value != null) {
                result.add(new RoomMember(key, value));
            }
        }

        return result;
    }

    public List<String> getKeys() {
        List<String> result = new ArrayList<>();
        final Iterator<String> iterator = toJObject().keys();
        while (iterator.hasNext()) {
            result.add(iterator.next() );
        }
        return result;
    }

    @Override
    public int length() {
        // Counts every key, including any that getMembers skips.
        return toJObject().length();
    }

    public RoomMember getMember(String key) {
        JSONObject value = getJsonObject(key);
        return value == null ? null : new RoomMember(key, value);
    }
}
