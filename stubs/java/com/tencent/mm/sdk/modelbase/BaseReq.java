package com.tencent.mm.sdk.modelbase;

/**
 * Stand-in for the old WeChat SDK (payment service; not to be had here): a request to WeChat.
 */
public abstract class BaseReq {
	public String transaction;
}
