/*
 * Like state of one item: per-key like totals under "likes", the current user's own likes under
 * "mylikes", and a comment count. Each part is parsed from the wrapped JSON on first read and
 * cached. toggleLike changes the cached maps in place and then writes both back, so it depends on
 * the getters returning the same map objects on every call. Like keys are integers kept as
 * strings.
 */
package com.zenvitor.moment.model;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import com.zenvitor.android.common.json.JsonUtils;
import com.zenvitor.android.common.json.JsonWrapper;
import com.zenvitor.moment.MomentDateUtils;

public class LikeInfo extends JsonWrapper
{
	private Map<String, Integer> likes;
	private Map<String, Integer> myLikes;
	private Long comments;
	private SimpleDateFormat dateFormat = MomentDateUtils.createFormat();
	
	/**
	 * Package-private: Moment builds one from its "dynamic" object, and createEmpty gives one with
	 * a fresh JSON object.
	 */
	LikeInfo(JSONObject json)
	{
		super(json);
	}
	
	public static LikeInfo createEmpty()
	{
		return new LikeInfo(new JSONObject());
	}
	
	public Map<String, Integer> getLikes()
	{
		if (likes == null)
			if (has("likes"))
				likes = JsonUtils.toIntegerMap(parseJsonObject("likes"));
			else
				likes = new HashMap<String, Integer>();
		return likes;
	}
	
	public long getComments()
	{
		if (comments == null)
			comments = getLongOr("comments", 0);
		return comments;
	}
	
	public Map<String, Integer> getMyLikes()
	{
		if (myLikes == null)
			if (has("mylikes"))
				myLikes = JsonUtils.toIntegerMap(parseJsonObject("mylikes"));
			else
				myLikes = new HashMap<String, Integer>();
		return myLikes;
	}

	/**
	 * Takes every existing own like off the totals, then adds k unless k was already liked.
	 * Example: mylikes {2:1}, likes {2:5}. toggleLike(2) gives likes {2:4}, mylikes {}.
	 * toggleLike(3) instead gives likes {2:4, 3:1}, mylikes {3:1}.
	 */
	public void toggleLike(int k)
	{
		String skey = String.valueOf(k);

		Map<String, Integer> myLikes = getMyLikes();
		Map<String, Integer> likes = getLikes();

		boolean newLike = true;
		//Collect keys
		List<String> lst = new ArrayList<String>(myLikes.keySet());
		//Clear
		myLikes.clear();
		//Remove my old like values from the totals
		for (String sKey : lst)
		{
			// Each pass overwrites newLike, so with several own likes only the last key iterated
			// decides whether k is added.
			newLike = !sKey.equals(skey);
			
			Integer count = likes.get(sKey);
			if (count != null)
			{
				count--;
				// A total that falls to 0 or below is removed rather than stored.
				if (count > 0)
					likes.put(sKey, count);
				else
					likes.remove(sKey);
			}
		}
		//Add new like value
		if (newLike)
		{
			//Set my like
			myLikes.put(skey, 1);
			//Add like
			Integer count = likes.get(skey);
			if (count == null)
				count = 0;
			likes.put(skey, count + 1);
		}
		
		putObject("likes", likes);
		putObject("mylikes", myLikes);
	}
}
