/*
 * Holds SDK settings as strings: a public key, a guest-registration flag, two URLs and a set of
 * switches that, per their comments, use "1" for yes and "2" for no. Only getUcerter_url turns
 * null into ""; every other getter returns the stored value unchanged. Each field starts empty, so
 * an unset switch is neither "1" nor "2", and callers must decide how to treat that case.
 */
package com.fz.gamesdk.model;

public class SdkConfigModel {

	/**
	 * Stored and returned as given; nothing in this class parses or checks the key.
	 */
	String publicKey = "";
	String is_reg_guest = "";
	String ucerter_url= "";
	String sbind_url = "";

	String android_game_conf = "";    //否： 定义是否调用该游戏接口请求android游戏启动的参数配置  1：是；2：否
	String android_global_conf = "";   //否： 定义是否调用SDK参数配置和SDK第三方参数配置接口   1：是；2：否
	String anti_addict = "";   //否： 定义是否调用游戏防沉迷配置接口   1：是；2：否
	String game_prompt = "";   //否： 定义是否调用游戏提示信息接口   1：是；2：否
	String user_protocol = "";   //定义是否调用用户协议接口   1：是；2：否
	String guest_pay_allow = "";   //是否允许游客帐号支付
	String game_logo_hide = ""; // 1:隐藏游戏自带logo, 2:不隐藏
	public String getAnti_addict() {
		return anti_addict;
	}

	public void setAnti_addict(String anti_addict) {
		this.anti_addict = anti_addict;
	}

	public String getPublicKey() {
		return publicKey;
	}
	public void setPublicKey(String publicKey) {
		this.publicKey = publicKey;
	}
	public String getIs_reg_guest() {
		return is_reg_guest;
	}
	public void setIs_reg_guest(String is_reg_guest) {
		this.is_reg_guest = is_reg_guest;
	}
	/**
	 * Returns "" rather than null, so callers can concatenate or compare this URL without a null
	 * check.
	 */
	public String getUcerter_url() {
		return ucerter_url==null?"":ucerter_url;
	}
	public void setUcerter_url(String ucerter_url) {
		this.ucerter_url = ucerter_url;
	}

	public String getAndroid_game_conf() {
		return android_game_conf;
	}

	public void setAndroid_game_conf(String android_game_conf) {
		this.android_game_conf = android_game_conf;
	}

	public String getAndroid_global_conf() {
		return android_global_conf;
	}

	public void setAndroid_global_conf(String android_global_conf) {
		this.android_global_conf = android_global_conf;
	}

	public String getSbind_url() {
		return sbind_url;
	}

	public void setSbind_url(String sbind_url) {
		this.sbind_url = sbind_url;
	}

	public String getGame_prompt() {
		return game_prompt;
	}

	public void setGame_prompt(String game_prompt) {
		this.game_prompt = game_prompt;
	}

	public String getUser_protocol() {
		return user_protocol;
	}

	public void setUser_protocol(String user_protocol) {
		this.user_protocol = user_protocol;
	}

	public String getGuest_pay_allow() {
		return guest_pay_allow;
	}

	public void setGuest_pay_allow(String guest_pay_allow) {
		this.guest_pay_allow = guest_pay_allow;
	}

	public String getGame_logo_hide() {
		return game_logo_hide;
	}

	public void setGame_logo_hide(String game_logo_hide) {
		this.game_logo_hide = game_logo_hide;
	}
}
