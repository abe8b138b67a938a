/*
 * JSON request carrying user fields; each setter keeps the value in a field and also writes it
 * into the wrapped JSON under a snake-case key.
 */
package com.zenvitor.android.common.servers.request;

import com.zenvitor.android.common.json.JsonWrapper;

import org.json.JSONObject;

public class UserRequest extends JsonWrapper {

	public UserRequest() {

	}

	public UserRequest(JSONObject jsonObj) {
		super(jsonObj);
	}

	private String userId;

	public void setUserId(String userId) {
		this.userId = userId;
		putObject("user_id", this.userId);
	}
	
	private Integer ts;
	public void setTs(int ts){
		// The int is boxed to Integer before being put, the same type setDoc passes.
		this.ts = ts;
		putObject("ts", this.ts);
	}

	private String res;

	public void setRes(String res) {
		this.res = res;
		putObject("res", this.res);
	}

	private Integer doc;
	
	public void setDoc(Integer doc){
		this.doc = doc;
		putObject("doc", this.doc);
	}
}
