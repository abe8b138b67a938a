/*
 * Packet backed by a JSON object: dtp, cmd, channel, memA, memB, data, ver, locid and tnid are
 * read and written straight in the wrapped JSON, while id and slot live only in Java fields.
 * Setters return this for chaining and pass any JSONException on to the caller.
 */
package com.zenvitor.android.common.servers.packet;

import com.zenvitor.android.common.json.JsonWrapper;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonPacket extends JsonWrapper implements PacketInfo {
	private int id;
	private int slot;

	public JsonPacket() {
	}

	public JsonPacket(JSONObject jsonObj) {
		super(jsonObj);
	}

	@Override
	public int getId() {
		// A positive locid in the JSON wins; when it is missing (fallback -1) or not positive, the
		// field set by setId is used, e.g. locid 7 gives 7, no locid gives the field.
		int ret = getLocid();
		if (ret <= 0)
			ret = id;
		return ret;
	}

	public void setId(int id) {
		this.id = id;
	}

	@Override
	public long getMsgId() {
		// Unlike getId, this reads the JSON key "id" as a long.
		return getLong("id");
	}

	@Override
	public int getDtp() {
		return getInt("dtp");
	}

	public JsonPacket setDtp(int val) throws JSONException {
		putInt("dtp", val);
		return this;
	}

	@Override
	public int getCmd() {
		return getInt("cmd");
	}

	public JsonPacket setCmd(int val) throws JSONException {
		putInt("cmd", val);
		return this;
	}

	@Override
	public int getChannel() {
		return getIntOr("channel", 0);
	}

	@Override
	public String getMemA() {
		return getStringOr("memA", "");
	}

	public JsonPacket setMemA(String val) throws JSONException {
		putObject("memA", val);
		return this;
	}

	@Override
	public String getMemB() {
		return getStringOr("memB", "");
	}

	public JsonPacket setMemB(String val) throws JSONException {
		putObject("memB", val);
		return this;
	}

	@Override
	public String getData() {
		return getStringOr("data", "");
	}

	public JsonPacket setData(String val) throws JSONException {
		putObject("data", val);
		return this;
	}

	@Override
	public int getVer() {
		// 1 is passed as the fallback value for a missing ver.
		return getIntOr("ver", 1);
	}

	public JsonPacket setVer(int val) throws JSONException {
		putInt("ver", val);
		return this;
	}

	public int getLocid() {
		return getIntOr("locid", -1);
	}

	public JsonPacket setLocid(int val) throws JSONException {
		putInt("locid", val);
		return this;
	}

	@Override
	public int getTnid() {
		return getIntOr("tnid", -1);
	}

	/** Sets the id the packet's transaction refers to ("tnid"), read back by getTnid. */
	public JsonPacket setRefId(int val) throws JSONException {
		putInt("tnid", val);
		return this;
	}

	public int getSlot() {
		return slot;
	}

	/**
	 * Slot, like id, is kept in a field and never written to the JSON.
	 */
	public void setSlot(int slot) {
		this.slot = slot;
	}

}
