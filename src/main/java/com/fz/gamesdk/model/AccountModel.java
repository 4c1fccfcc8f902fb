/*
 * Holds one signed-in account's fields as strings and turns them into a JSON string through
 * getJsonStr. Every field starts as an empty string. The getters for token, acc_type,
 * game_acode_need and is_kid return "" when their field was set to null, so those four never put
 * null into the JSON. Callers fill the object through the setters and read it back through the
 * getters or as one JSON object.
 */
package com.fz.gamesdk.model;

import org.json.JSONObject;

/**
 * 账号信息
 */
public class AccountModel {

	private String token = ""; // 登录令牌
	private String autokey = ""; // 账号autokey
	private String ag_id = ""; // 用户ID
	private String account = ""; // 登录账号
	private String pass = ""; // 登录密码
	private String is_auth = "";
	private String acc_type = ""; // 用户类型  1 正常某户 2 游客
	private String game_acode_need = ""; // 已通过联运平台实名认证的用户进游戏是否需要填写GM后台中配置到该账号下的角色信息，1-需要，2-不需要
	private String is_kid = "";  //是否是平台定义的儿童用户：1-YES 2-NO

	public String getGame_acode_need() {
		return game_acode_need==null?"":game_acode_need;
	}

	public void setGame_acode_need(String game_acode_need) {
		this.game_acode_need = game_acode_need;
	}

	public String getAutokey() {
		return autokey;
	}

	public void setAutokey(String autokey) {
		this.autokey = autokey;
	}

	public String getAg_id() {
		return ag_id;
	}

	public void setAg_id(String ag_id) {
		this.ag_id = ag_id;
	}

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public String getIs_auth() {
		return is_auth;
	}

	public void setIs_auth(String is_auth) {
		this.is_auth = is_auth;
	}

	public String getToken() {
		if (this.token==null) {
			return "";
		}
		return token;
	}

	public void setToken(String val) {
		token = val;
	}

	public String getPass() {
		return pass;
	}

	public void setPass(String pass) {
		this.pass = pass;
	}

	public String getAcc_type() {
		return acc_type==null?"":acc_type;
	}

	public void setAcc_type(String acc_type) {
		this.acc_type = acc_type;
	}

	public String getIs_kid() {
		return is_kid==null?"":is_kid;
	}

	public void setIs_kid(String is_kid) {
		this.is_kid = is_kid;
	}

	/**
	 * Builds a JSON object from seven fields through their getters, so the null-guarded fields
	 * appear as "". pass and autokey are not included. If building fails, the stack trace is
	 * printed and "" is returned, so callers get an empty string rather than an exception.
	 */
	public String getJsonStr(){
		try{
			JSONObject json = new JSONObject();
			json.put("token", this.getToken());
			json.put("ag_id", this.getAg_id());
			json.put("account", this.getAccount());
			json.put("is_auth", this.getIs_auth());
			json.put("acc_type", this.getAcc_type());
			json.put("game_acode_need", this.getGame_acode_need());
			json.put("is_kid", this.getIs_kid());

			return json.toString();
		}catch(Exception e){
			e.printStackTrace();
		}
		return "";

	}
}
