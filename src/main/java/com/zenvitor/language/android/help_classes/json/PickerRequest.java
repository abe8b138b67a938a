/*
 * Describes an image-picker request, made up of selected image strings, a maximum count, source
 * and name-type codes, and a chat id. toJson and fromJson share the keys images, maxCount, source,
 * nameType and chatId. Errors in either direction are logged rather than thrown.
 */
package com.zenvitor.language.android.help_classes.json;

import com.zenvitor.language.android.help_classes.AppLogger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PickerRequest {

	/**
	 * The images list starts empty rather than null, so a request parsed without images still
	 * returns a list.
	 */
	private List<String> images = new ArrayList<String>();
	private int maxCount = 0;
	private int source = 0;
	private int nameType = 0;
	private String chatId = "";

	public List<String> getImages() {
		return images;
	}

	public void setImages(List<String> images) {
		this.images = images;
	}

	public int getMaxCount() {
		return maxCount;
	}

	public void setMaxCount(int maxCount) {
		this.maxCount = maxCount;
	}

	public void setSource(int source) {
		this.source = source;
	}

	public int getNameType() {
		return nameType;
	}

	public void setNameType(int nameType) {
		this.nameType = nameType;
	}

	public int getSource() {
		return source;
	}

	public String getChatId() {
		return chatId;
	}

	public void setChatId(String chatId) {
		this.chatId = chatId;
	}

	public static String toJson(PickerRequest pickerRequest) {
		JSONObject json = new JSONObject();

		try {
			// The images key is left out for a null or empty list, and fromJson then keeps the
			// default empty list.
			if (pickerRequest.getImages() != null && !pickerRequest.getImages().isEmpty()) {
				JSONArray arr = new JSONArray();
				for (String item : pickerRequest.getImages())
					arr.put(item);

				json.put("images", arr);
			}
			json.put("maxCount", pickerRequest.getMaxCount());
			json.put("source", pickerRequest.getSource());
			json.put("nameType", pickerRequest.getNameType());
			// chatId is always written, with the empty string by default.
			json.put("chatId", pickerRequest.getChatId());
		} catch (Exception ex) {
			AppLogger.logThrowable(ex);
		}

		return json.toString();
	}

	/**
	 * A string that is not valid JSON is logged and yields a request with all the defaults.
	 */
	public static PickerRequest fromJson(String jobject) {
		PickerRequest ret = new PickerRequest();
		try {
			JSONObject json = new JSONObject(jobject);

			if (json.has("images")) {
				List<String> images = new ArrayList<String>();
				JSONArray arr = json.optJSONArray("images");
				for (int i = 0; i < arr.length(); i++) {
					images.add(arr.getString(i));
				}
				ret.setImages(images);
			}

			// The three numbers are read with getInt, which throws when a key is missing. The
			// catch then logs it, and the fields after that point keep their defaults. For
			// example, JSON that has images and chatId but no maxCount keeps its images, leaves
			// all three numbers at 0 and leaves chatId empty.
			ret.setMaxCount(json.getInt("maxCount"));
			ret.setSource(json.getInt("source"));
			ret.setNameType(json.getInt("nameType"));
			// chatId is optional and keeps its empty default when the key is absent.
			if (json.has("chatId")) {
				ret.setChatId(json.getString("chatId"));
			}

		} catch (Exception ex) {
			AppLogger.logThrowable(ex);
		}
		return ret;
	}

}
