/*
 * Builds a users-fetch request and parses the reply bytes into a UsersResponse. Its JSON body
 * holds a "chunks" bitmask, an optional "dynamicInfo" flag and a "users" id array. Every public
 * builder returns this, so calls chain before sending.
 */
package com.zenvitor.language.android.rest.request;

import com.zenvitor.language.android.core.AppContext;
import com.zenvitor.language.android.rest.response.UsersResponse;

import java.io.UnsupportedEncodingException;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class ChunkRequest extends AuthenticatedRequest {

	/**
	 * This is the mask built up so far. Each enable call ORs in its own bit and writes the whole
	 * mask under "chunks". For example, enableChunks followed by enableBatch leaves 0x01 | 0x10 =
	 * 0x11.
	 */
	private int flags;

	public ChunkRequest(AppContext context) {
		super(context);
	}

	@Override
	protected Object createResponse(int code, Map headers, byte[] data) throws UnsupportedEncodingException, JSONException {
		return parseResponse(code, headers, data);
	}

	public ChunkRequest enableChunks() {
		flags |= 0x01;
		return addChunks(flags);
	}

	public ChunkRequest enableBatch() {
		flags |= 0x10;
		return addChunks(flags);
	}

	public ChunkRequest enableDynamicInfo() {
		// Setting dynamic info also writes "dynamicInfo" = 1, besides adding bit 0x08 to the mask.
		setDynamicInfo(1);
		flags |= 0x08;
		return addChunks(flags);
	}

	private ChunkRequest addChunks(int chunk)
	{
		putInt("chunks",chunk);
		return this;
	}

	/**
	 * The ids go into a JSON array in the collection's iteration order.
	 */
	public ChunkRequest setUsers(Collection<String> ids) {
		put("users", new JSONArray(ids));
		return this;
	}

	private void setDynamicInfo(int chunk)
	{
		putInt("dynamicInfo", chunk);
	}

	@Override
	public String getUrl() {
		return ((AppContext) getHPContext()).getApiEndpoints().getUsersGetUrl();
	}


	protected UsersResponse parseResponse(int code,
										  Map<String, List<String>> headers, byte[] data)
			throws UnsupportedEncodingException, JSONException {
		return new UsersResponse(code, headers, data);
	}
}
