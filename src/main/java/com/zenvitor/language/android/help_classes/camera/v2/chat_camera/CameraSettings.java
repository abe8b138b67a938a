/*
 * Holds one capture's camera type, flash mode, media type and file path, and round-trips them
 * through a JSON string. toJson always writes camera type and flash mode but writes media type and
 * file path only when they are non-null; fromJson sets those two only when their keys are present,
 * so an absent value comes back as null. Both methods log and swallow any exception, returning
 * whatever was built before the failure.
 */
package com.zenvitor.language.android.help_classes.camera.v2.chat_camera;

import com.zenvitor.language.android.help_classes.AppLogger;

import org.json.JSONObject;

public class CameraSettings {

	/**
	 * These defaults survive only when fromJson cannot parse its input; a parsed object missing
	 * these keys gets 0 instead.
	 */
	private int flashMode = 0;
	private int camType = 1;
	private String filePath;
	private String mediaType;

	public String getMediaType() {
		return mediaType;
	}

	public void setMediaType(String mediaType) {
		this.mediaType = mediaType;
	}

	public int getCamType() {
		return camType;
	}

	public void setCamType(int camType) {
		this.camType = camType;
	}

	public void setFlashMode(int flashMode) {
		this.flashMode = flashMode;
	}

	public int getFlashMode() {
		return flashMode;
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public static String toJson(CameraSettings cameraSettings)
	{
		JSONObject oData = new JSONObject();
		try {
			// A null argument throws inside this try, so toJson then returns "{}".
			oData.put(Constants.KEY_CAM_TYPE, cameraSettings.getCamType());
			oData.put(Constants.KEY_FLASH_MODE, cameraSettings.getFlashMode());
			
			if (cameraSettings.getMediaType() != null) {
				oData.put(Constants.KEY_MEDIA_TYPE, cameraSettings.getMediaType());
			}
			if (cameraSettings.getFilePath() != null) {
				oData.put(Constants.KEY_FILE_PATH, cameraSettings.getFilePath());
			}
		} catch (Exception e) {
			AppLogger.logThrowable(e);
		}

		return oData.toString();
	}

	public static CameraSettings fromJson(String jsonStr)
	{
		CameraSettings cameraSettings = new CameraSettings();
		try {
			JSONObject oData = new JSONObject(jsonStr);
			// optInt yields 0 for a missing key, so fromJson("{}") gives camType 0, not the field
			// default 1.
			cameraSettings.setCamType(oData.optInt(Constants.KEY_CAM_TYPE));
			cameraSettings.setFlashMode(oData.optInt(Constants.KEY_FLASH_MODE));
			if (oData.has(Constants.KEY_MEDIA_TYPE))
				cameraSettings.setMediaType(oData.optString(Constants.KEY_MEDIA_TYPE));
			if (oData.has(Constants.KEY_FILE_PATH))
				cameraSettings.setFilePath(oData.optString(Constants.KEY_FILE_PATH));
		} catch (Exception e) {
			AppLogger.logThrowable(e);
		}

		return cameraSettings;
	}

	/**
	 * toJson and fromJson share these keys, so renaming one stops older JSON strings from being
	 * read back.
	 */
	private static class Constants {
		public static final String KEY_CAM_TYPE = "camType";
		public static final String KEY_FLASH_MODE = "flashMode";
		private static final String KEY_FILE_PATH = "filePath";
		private static final String KEY_MEDIA_TYPE = "mediaType";
	}

}
