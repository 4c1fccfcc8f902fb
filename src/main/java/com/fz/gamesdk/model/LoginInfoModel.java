/*
 * Holds the result of a login as strings: user identity, phone, autokey, ticket, a status code and
 * referrer flags. Most getters return "" when their field is null. The setters for username,
 * userface, istui and ucode also store "" in place of null, so those four fields never hold null.
 * isreg and islead are returned exactly as stored.
 */
package com.fz.gamesdk.model;

public class LoginInfoModel {

	String userid = ""; // 用户ID
	String phone = ""; // 手机号
	String autokey = ""; // autokey
	String ticket = ""; // 登录票据
	String isreg = ""; //0 成功登陆  1 代表手机号/邮箱未注册  2代表密码不正确 3 版本过低,需更新

	String username="";
	String userface="";

	String islead=""; //是否需要填写推荐人,1:需要 ,2:不需要
	String istui=""; //是否已填写推荐人,有值或空值
	String ucode=""; //用户唯一吗

	public String getUserid() {
		return userid==null?"":userid;
	}
	public void setUserid(String userid) {
		this.userid = userid;
	}

	public String getPhone() {
		return phone==null?"":phone;
	}
	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getAutokey() {
		return autokey==null?"":autokey;
	}
	public void setAutokey(String autokey) {
		this.autokey = autokey;
	}

	public String getTicket() {
		return ticket==null?"":ticket;
	}
	public void setTicket(String ticket) {
		this.ticket = ticket;
	}

	/**
	 * Returned as stored, with no null guard, so check for null before comparing it with the
	 * status codes listed on the field.
	 */
	public String getIsreg() {
		return isreg;
	}
	public void setIsreg(String isreg) {
		this.isreg = isreg;
	}

	public String getUsername() {
		return username==null?"":username;
	}
	public void setUsername(String username) {
		this.username = username==null?"":username;
	}

	public String getUserface() {
		return userface==null?"":userface;
	}
	public void setUserface(String userface) {
		this.userface = userface==null?"":userface;
	}
	public String getIslead() {
		return islead;
	}
	public void setIslead(String islead) {
		this.islead = islead;
	}
	public String getIstui() {
		return istui==null?"":istui;
	}
	public void setIstui(String istui) {
		this.istui = istui==null?"":istui;
	}
	public String getUcode() {
		return ucode==null?"":ucode;
	}
	public void setUcode(String ucode) {
		this.ucode = ucode==null?"":ucode;
	}
}
