/*
 * Read access to stored member records: one record by String id, a list by Integer ids, a map
 * limited by a maximum count, or a map matched by name parts.
 */
package com.zenvitor.chat.callbacks.storage;

import com.zenvitor.chat.callbacks.MemberRecord;

import java.util.List;
import java.util.Map;

public interface ContactDao {

	MemberRecord getContact(String id);

	List<MemberRecord> getContacts(List<Integer> ids);

	Map<String, MemberRecord> getContactMap(int max);

	Map<String, MemberRecord> getContactsByName(List<String> parts);
}
