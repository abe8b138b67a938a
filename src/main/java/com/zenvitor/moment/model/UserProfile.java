/*
 * User profile read from JSON: the user id, the "following", "follower", "question" and "exercise"
 * counts, and two lists of moments. Each getter parses its key on the first call and caches the
 * result. The lists come from the "items" array inside "my_question" and "my_exercise", each
 * element wrapped as a Moment. An empty list is cached when nothing could be parsed.
 */
package com.zenvitor.moment.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import com.zenvitor.android.common.json.JsonUtils;
import com.zenvitor.android.common.json.JsonWrapper;
import com.zenvitor.moment.contract.PlaceInfo;

public class UserProfile extends JsonWrapper implements PlaceInfo
{
	private String uid;
	private Integer following;
	private Integer follower;
	private Integer question;
	private Integer exercise;
	private List<Moment> myQuestions;
	private List<Moment> myExercises;
	
	public UserProfile(JSONObject json)
	{
		super(json);
	}
	
	@Override
	public String getName()
	{
		if (uid == null)
			uid = getString("uid");
		return uid;
	}
	
	@Override
	public Integer getMinLevel()
	{
		if (following == null)
			following = getInt("following");
		return following;
	}
	
	@Override
	public Integer getMaxLevel()
	{
		if (follower == null)
			follower = getInt("follower");
		return follower;
	}
	
	@Override
	public int getMinCount()
	{
		if (question == null)
			question = getInt("question");
		return question;
	}
	
	@Override
	public int getMaxCount()
	{
		if (exercise == null)
			exercise = getInt("exercise");
		return exercise;
	}
	
	@Override
	public List<Moment> getSuitableTypes()
	{
		if (myQuestions == null)
		{
			JSONObject json = parseJsonObject("my_question");
			// When the outer object is null, the list stays null and the next check replaces it
			// with an empty list.
			if (json != null)
				myQuestions = parseMoments(json.optJSONArray("items"));
			// Catches both a missing outer object and a null result from parseMoments, so the
			// getter never returns null.
			if (myQuestions == null)
				myQuestions = new ArrayList<Moment>();
		}
		return myQuestions;
	}
	
	@Override
	public List<Moment> getExtraTypes()
	{
		if (myExercises == null)
		{
			JSONObject json = parseJsonObject("my_exercise");
			if (json != null)
				myExercises = parseMoments(json.optJSONArray("items"));
			if (myExercises == null)
				myExercises = new ArrayList<Moment>();
		}
		return myExercises;
	}
	
	private List<Moment> parseMoments(JSONArray jsonArray)
	{
		// Each element becomes a full Moment wrapping that element's JSON, and the key argument is
		// ignored.
		return JsonUtils.toList(jsonArray, new ListFactory<Moment>() 
		{
			@Override
			public Moment build(String key, JSONObject jsonObject)
			{
				return new Moment(jsonObject);
			}

			@Override
			public List<Moment> create()
			{
				return new ArrayList<Moment>();
			}
		});
	}
}
