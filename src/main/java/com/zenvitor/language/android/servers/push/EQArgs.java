/*
 * Carries the fields that NotificationMessageBuilder turns into moment notification text, filled
 * from either MomentFields or MomentData. Each constructor copies a different subset.
 * eQTextBuilder reads the parent type and like action type, which only the MomentData constructor
 * sets. getEQText reads the user name, which only the MomentFields constructor or setuName sets.
 * Any field a constructor skips stays 0 or null until a setter fills it.
 */
package com.zenvitor.language.android.servers.push;

import com.zenvitor.moment.contract.MomentData;
import com.zenvitor.moment.contract.MomentFields;

public class EQArgs {
	private int _role;
	private int _type;
	private String _userId;
	private int _postActionType;
	private int _postType;
	private String _uName;
	private String _pName;
	private String _language;
	private int _parentType;

	public EQArgs(MomentFields fields) {
		_role = fields.getRole();
		_type = fields.getType();
		_userId = fields.getUserId();
		_postActionType = fields.getPostActionType();
		_postType = fields.getPostType();
		_uName = fields.getUserName();
		_pName = fields.getParentName();
		// An empty language string is replaced by the fallback language; any other value,
		// including whitespace, is kept as it is.
		_language = fields.getLanguage().equals("") ? fields.getFallbackLanguage() : fields.getLanguage();
	}

	/**
	 * Leaves role and user name unset, and copies the language without the fallback the other
	 * constructor applies.
	 */
	public EQArgs(MomentData mdata) {
		_type = mdata.getType();
		_userId = mdata.getUserId();
		_postActionType = mdata.getPostActionType();
		_parentType = mdata.getParentType();
		_postType = mdata.getPostType();
		_pName = mdata.getParentName();
		_language = mdata.getLanguage();
		_likeActionType = mdata.getLikeActionType();

	}

	private int _likeActionType;

	public int getRole() {
		return _role;
	}

	public void setRole(int role) {
		_role = role;
	}

	public int getPostActionType() {
		return _postActionType;
	}

	public int getLikeActionType() {
		return _likeActionType;
	}

	public void setPostActionType(int actionType) {
		_postActionType = actionType;
	}

	public int getType() {
		return _type;
	}

	public void setType(int type) {
		_type = type;
	}

	public int getPostType() {
		return _postType;
	}

	public int getParentType() {
		return  _parentType;
	}

	public void setParentType(int val) {
		_parentType = val;
	}

	public void setPostType(int postType) {
		_postType = postType;
	}

	public String getuName() {
		return _uName;
	}

	public void setuName(String uName) {
		_uName = uName;
	}

	public String getpName() {
		return _pName;
	}

	public void setParentName(String pName) {
		_pName = pName;
	}

	public String getLanguage() {
		return _language;
	}

	public void setLanguage(String language) {
		this._language = language;
	}

	public String getUserId() {
		return _userId;
	}

	public void setUserId(String userId) {
		_userId = userId;
	}

}
