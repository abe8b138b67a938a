/*
 * Turns a user info object into a map of UserLesson, one per top-level key, built on the first
 * getLessons call and then cached. The package-private constructor limits creation to this
 * package, as in LessonInvite.
 */
package com.zenvitor.chat.lesson;

import com.zenvitor.android.common.json.JsonUtils;
import com.zenvitor.android.common.json.JsonWrapper;
import com.zenvitor.android.common.json.JsonWrapper.MapObjectBuilder;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class UserInfo extends JsonWrapper {
	
	Map<String, UserLesson> lessons;

	UserInfo(JSONObject juserInfo) {
		super(juserInfo);
	}
	
	public Map<String, UserLesson> getLessons() {
		if (lessons == null)
			lessons = buildLessons();
		return lessons;
	}
	
	private Map<String, UserLesson> buildLessons() {
		return JsonUtils.toMapOfObjects(toJObject(), new MapObjectBuilder<String, UserLesson>() {
			
			@Override
			public Map<String, UserLesson> create() {
				return new HashMap<>();
			}
			
			@Override
			public void fill(Map<String, UserLesson> map, String key, JSONObject jentry) {
				// An entry whose UserLesson constructor throws is printed and left out, so the map
				// can hold fewer keys than the object.
				try {
					map.put(key, new UserLesson(jentry));	
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
	
}
