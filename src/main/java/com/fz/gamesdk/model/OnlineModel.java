package com.fz.gamesdk.model;

import org.json.JSONObject;

/**
 * A user's rolling game time: last (ms of the last addition) and total (s).
 */
public class OnlineModel {

	private String id = "";
	private String last = "";
	private String total = "";

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getLast() {
		return last;
	}

	public void setLast(String last) {
		this.last = last;
	}

	public String getTotal() {
		return total;
	}

	public void setTotal(String total) {
		this.total = total;
	}

	public String getJsonStr() {
		try {
			JSONObject json = new JSONObject();
			json.put("id", this.getId());
			json.put("last", this.getLast());
			json.put("total", this.getTotal());
			return json.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}
}
