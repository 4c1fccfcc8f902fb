package com.fz.gamesdk.extend.callback;

public interface InitCallback {
	void onSuccess();

	void onFailed();
}
