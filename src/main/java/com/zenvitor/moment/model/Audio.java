/*
 * Audio clip stored in a wrapped JSON object under "url" and "duration". Getters read the JSON on
 * first use and cache the result, and setters write both the cache and the JSON and return this
 * for chaining.
 */
package com.zenvitor.moment.model;

import org.json.JSONObject;

import com.zenvitor.android.common.json.JsonWrapper;
import com.zenvitor.android.common.logging.AppLog;

public class Audio extends JsonWrapper
{
	private String url;
	private Integer duration;

	public Audio()
	{
		super(new JSONObject());
	}
	
	public Audio(JSONObject json)
	{
		super(json);
	}
	
	public int getDuration()
	{
		if (duration == null)
			try {
				duration = getInt("duration");
			} catch (Exception e) {
				AppLog.logError(e);
			}
		
		// If getInt threw, duration stays null, 0 is returned, and the next call tries the read
		// again.
		return duration != null ? duration : 0;
	}
	
	public Audio setDuration(int value)
	{
		duration = value;
		putInt("duration", duration);
		return this;
	}
	
	public String getUrl()
	{
		if (url == null)
			url = getString("url");
		return url;
	}
	
	public Audio setUrl(String value)
	{
		url = value;
		// The JSON gets the url with every double quote removed, while the cached field keeps the
		// value as passed, so getUrl returns the unstripped text.
		putObject("url", value.replace("\"", ""));
		return this;
	}
	
}
