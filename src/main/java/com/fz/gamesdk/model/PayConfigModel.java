/*
 * Holds one payment option as four strings (type, name, link url and icon), each empty until set
 * and returned exactly as stored.
 */
package com.fz.gamesdk.model;

public class PayConfigModel {

	String type = ""; // 支付类型  get
	String name = ""; // 支付名称 get
	String url = ""; //支付链接 get
	String icon = ""; // 支付图标 get

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

}
