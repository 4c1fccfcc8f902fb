package com.fz.gamesdk.extend.callback;

import java.util.Map;

public interface Callback {
	void callback(int code, String msg, Map<String, String> data);
}
