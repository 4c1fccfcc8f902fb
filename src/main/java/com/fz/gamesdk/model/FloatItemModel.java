/*
 * Holds one item's type, name and url as strings, each empty until set, with plain getters and
 * setters that store and return values unchanged.
 */
package com.fz.gamesdk.model;

public class FloatItemModel {

	String type = ""; // pop系统配置 ， link,url类型,　直接跳转
	String name = "";
	String url = "";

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

}
