/*
 * A video of a post wrapped around a JSON object; MomentContent.getVideos builds one for each
 * element of "videos". The static fields hold JSON key strings for this entry, from "vDate" to
 * "descr".
 */
package com.zenvitor.moment.model;

import org.json.JSONObject;

import com.zenvitor.android.common.json.JsonWrapper;

public class VideoItem extends JsonWrapper
{
	private static String dateKey = "vDate";
	private static String srcKey = "src";
	private static String urlKey = "url";
	private static String thumbUrlKey = "turl";
	private static String sizeKey = "vSize";
	private static String angleKey = "angle";
	private static String bitrateKey = "bitrate";
	private static String durationKey = "dur";
	private static String bytesKey = "vBytes";
	private static String flagsKey = "flags";
	private static String hashKey = "vHash";
	private static String descriptionKey = "descr";

	/**
	 * Gets its backing JSON from JsonWrapper's no-argument constructor, as ObjectRef and PhotoItem
	 * do.
	 */
	public VideoItem()
	{
	}
	
	public VideoItem(JSONObject json)
	{
		super(json);
	}
}
