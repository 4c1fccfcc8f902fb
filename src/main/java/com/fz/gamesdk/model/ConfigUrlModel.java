/*
 * Holds a single URL string, which stays empty until setUrl is called.
 */
package com.fz.gamesdk.model;

public class ConfigUrlModel {

	String url = "";

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
