/*
 * Holds one pop item as seven strings: id, title, content, pic1, link, dtime and ext. Each starts
 * as an empty string. The getters return whatever the setters last stored, null included, so a
 * caller that passes null gets null back.
 */
package com.fz.gamesdk.model;

public class PopModel {

	String id = "";
	String title = "";
	String content = "";
	String pic1 = "";
	String link = "";
	String dtime = "";
	String ext = "";

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getPic1() {
		return pic1;
	}

	public void setPic1(String pic1) {
		this.pic1 = pic1;
	}

	public String getLink() {
		return link;
	}

	public void setLink(String link) {
		this.link = link;
	}

	public String getDtime() {
		return dtime;
	}

	public void setDtime(String dtime) {
		this.dtime = dtime;
	}

	public String getExt() {
		return ext;
	}

	public void setExt(String ext) {
		this.ext = ext;
	}

}
