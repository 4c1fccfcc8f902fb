package com.fz.gamesdk.model;

/**
 * An account this device logged in with, as the history list gives it.
 */
public class HistoryModel {

	private String aid = "";
	private String account = "";
	private String passmd5 = "";
	private String dtime = "";

	public String getAid() {
		return aid;
	}

	public void setAid(String aid) {
		this.aid = aid;
	}

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public String getPassmd5() {
		return passmd5;
	}

	public void setPassmd5(String passmd5) {
		this.passmd5 = passmd5;
	}

	public String getDtime() {
		return dtime;
	}

	public void setDtime(String dtime) {
		this.dtime = dtime;
	}
}
