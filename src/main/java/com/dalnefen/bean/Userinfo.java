/*
 * Holds one user's account and profile data as serializable fields: id, pass id, real name, email,
 * user name, password, IP, sex, QQ number, phone, nickname, user type, avatar and two token
 * strings. The accessor names do not always match the field names; for example, getUname reads
 * _username and getPwd reads _password. All fields are plain pass-through except getUtype, which
 * maps the stored value to another code.
 */
package com.dalnefen.bean;

import java.io.Serializable;

public class Userinfo implements Serializable {

	/**
	 * Primitive int, so an unset id reads as 0, not null.
	 */
	private int _id;
	private String _passid;
	private String _urealname;
	private String _email;
	private String _username;
	private String _password;
	private String _ip;
	private String _sex;
	private String _qq;
	private String _tel;
	private String _nike;
	private String _utype;
	private String _avatar;
	private String _accesstk;
	/**
	 * Kept separate from _accesstk; each has its own getter and setter, and neither is derived
	 * from the other.
	 */
	private String _tokens;
	public int getId() {
		return _id;
	}
	public void setId(int id) {
		this._id = id;
	}
	public String getUpassid() {
		return _passid;
	}
	public void setUpassid(String value) {
		this._passid = value;
	}
	public void setUrealname(String value) {
		this._urealname = value;
	}
	public String getUrealname() {
		return _urealname;
	}
	public String getUemail() {
		return _email;
	}
	public void setUemail(String value) {
		this._email = value;
	}
	public String getUname() {
		return _username;
	}
	public void setUname(String value) {
		this._username = value;
	}
	public String getPwd() {
		return _password;
	}
	public void setPwd(String value) {
		this._password = value;
	}
	public String getIp() {
		return _ip;
	}
	public void setIp(String value) {
		this._ip = value;
	}
	public String getSex() {
		return _sex;
	}
	public void setSex(String value) {
		this._sex = value;
	}
	public String getQq() {
		return _qq;
	}
	public void setQq(String value) {
		this._qq = value;
	}
	public String getTel() {
		return _tel;
	}
	public void setTel(String value) {
		this._tel = value;
	}
	public void setNike(String value) {
		this._nike = value;
	}
	public String getNike() {
		return _nike;
	}
	public void setUtype(String value) {
		this._utype = value;
	}
	// stored type "1" is reported as "0", anything else as "1"
	public String getUtype() {
		return _utype.equals("1") ? "0" : "1";
	}

	/**
	 * The value is returned exactly as stored; no default is applied when it is null.
	 */
	public String getAvatar() {
		return _avatar;
	}
	public void setAvatar(String value) {
		this._avatar = value;
	}
	public String getAccesstk() {
		return this._accesstk;
	}
	public void setAccesstk(String value) {
		this._accesstk = value;
	}
	public String getTokens() {
		return this._tokens;
	}
	public void setTokens(String value) {
		this._tokens = value;
	}
}
