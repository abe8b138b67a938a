/*
 * A place as JSON: name, address, viewport, ids, time zone, address parts and type strings;
 * Moment.setPlace stores its JSON under "geodata". Every member apart from the constructors is a
 * setter that writes its key into the JSON, and most also keep the value in a field.
 */
package com.zenvitor.moment.model;

import java.util.ArrayList;
import java.util.List;

import com.zenvitor.android.common.json.JsonUtils;
import com.zenvitor.android.common.json.JsonWrapper;
import com.zenvitor.moment.data.address.PlaceName;

import org.json.JSONObject;

public class Place extends JsonWrapper
{
	private static final ListFactory<PlaceType> placeTypeFactory = new ListFactory<PlaceType>()
	{
		@Override
		public PlaceType build(String key, JSONObject jsonObject)
		{
			return new PlaceType(jsonObject);
		}

		@Override
		public List<PlaceType> create()
		{
			return new ArrayList<PlaceType>();
		}
	};

	private String name;
	private String address;
	private GeoViewport geo;
	private String pid;
	private String vic;
	private Integer tz;
	private List<PlaceType> addresses;
	
	public Place()
	{
		super(new JSONObject());
	}
	
	public Place(JSONObject json)
	{
		super(json);
	}

	public void setName(String name)
	{
		this.name = name;
		putObject("name", name);
	}
	
	public void setAddress(String address)
	{
		this.address = address;
		putObject("address", address);
	}

	public void setGeo(GeoViewport geo)
	{
		this.geo = geo;
		// geo must not be null, because its JSON is read at once.
		putObject("geo", geo.toJObject());
	}

	public void setPid(String pid)
	{
		this.pid = pid;
		putObject("pid", pid);
	}

	public void setVic(String vic)
	{
		this.vic = vic;
		putObject("vic", vic);
	}
	
	public void setTz(int tz)
	{
		this.tz = tz;
		putInt("tz", tz);
	}
	
	public void setAddresses(List<PlaceName> addresses)
	{
		List<PlaceType> list = new ArrayList<PlaceType>(addresses.size());
		// Null entries are skipped, so the stored list can be shorter than the input; e.g. three
		// names with one null give two entries.
		for (PlaceName item : addresses)
			if (item != null)
				list.add(new PlaceType(item));
			
		this.addresses = list;
		putObject("addresses", JsonUtils.toJsonArray(list));
	}
	
	public void setTps(List<String> tps)
	{
		// The type strings go only into the JSON and no field keeps them.
		putObject("tps", JsonUtils.toJsonStringArray(tps));
	}
}
