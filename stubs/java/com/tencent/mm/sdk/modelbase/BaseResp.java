package com.tencent.mm.sdk.modelbase;

/**
 * Stand-in for the old WeChat SDK (payment service; not to be had here): WeChat's answer.
 * errCode 0 is success, -1 an error, -2 cancelled by the user.
 */
public class BaseResp {
	public int errCode;
	public String errStr;
	public String transaction;
}
