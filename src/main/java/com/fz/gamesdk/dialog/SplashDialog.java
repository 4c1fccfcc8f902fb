/*
 * Displays a full-screen, non-cancellable splash dialog that plays a frame animation and then
 * reports success to a SplashCallback. Control runs through the BaseDialog message handler.
 * Attaching to the window schedules MSG_START_ANIM after 200 ms, which starts the animation and
 * schedules MSG_SUCCESS after 2500 ms. MSG_SUCCESS then calls onSuccess and dismisses, so the
 * callback fires about 2.7 s after attach. The static hasShowDialog flag both limits show() to one
 * display and gates the handler.
 */
package com.fz.gamesdk.dialog;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;

import com.fz.gamesdk.FZGSDK;
import com.fz.gamesdk.base.BaseDialog;
import com.fz.gamesdk.extend.callback.SplashCallback;
import com.fz.gamesdk.extend.util.LogDebugger;
import com.fz.gamesdk.extend.util.ResourceUtil;

public class SplashDialog extends BaseDialog {

	private static final String TAG = " SplashDialog";
	public Activity act = null;
	/**
	 * Static, so the constructor or setInitCallback replaces the callback for every instance.
	 */
	public static SplashCallback mCallback = null;

	public static boolean hasShowDialog = false;

	public static void setInitCallback(SplashCallback callback) {
		mCallback = callback;
	}

	public SplashDialog(Activity act, int theme, SplashCallback callback) {
		super(act, theme);

		this.act = act;
		setOwnerActivity(act);

		mCallback = callback;
	}

	final int MSG_SUCCESS = 2000;
	final int MSG_FAILED = 2001;
	final int MSG_START_ANIM = 2002;

	@Override
	protected void onHandleMessage(Message msg) {
		// Messages arriving while hasShowDialog is false, for example after doClose, are dropped
		// and no callback fires.
		if (!hasShowDialog) {
			return;
		}
		switch (msg.what) {
		case MSG_SUCCESS:
			if (mCallback != null) {
				mCallback.onSuccess();
			}
			dismiss();
			break;
		case MSG_FAILED:
			if (mCallback != null) {
				mCallback.onFailed();
			}
			dismiss();
			break;
		case MSG_START_ANIM:
			// If fzg_img_splash was not found, MSG_SUCCESS is never scheduled and the callback
			// does not fire.
			if (fzg_img_splash != null) {
				// The cast requires the image's drawable to be an AnimationDrawable; any other
				// drawable throws ClassCastException here.
				AnimationDrawable animationDrawable = (AnimationDrawable) fzg_img_splash.getDrawable();
			    animationDrawable.start();
			    LogDebugger.println("w "+fzg_img_splash.getWidth()+" h "+fzg_img_splash.getHeight());
			    LogDebugger.println("w "+mBgView.getWidth()+" h "+mBgView.getHeight());
			    // Success is timed from the start of the animation, not from show().
			    sendMessageDelayed(MSG_SUCCESS, animTime);
			}
			break;
		}
	}

	View mBgView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mBgView = factory.inflate(
				ResourceUtil.getLayoutId(act, "fzg_dialog_splash"), null);
		super.setContentView(mBgView);

		initWH(act);

		init(mBgView);

		hideKeyboard(mBgView);

		// The back key cannot close the splash before the callback runs.
		this.setCancelable(false);
	}
	
	 /**
	  * When both FZGSDK layout sizes are still 200, FZGSDK.initLayoutWH is called first. The
	  * window itself always fills the screen, and layoutW and layoutH are only logged here.
	  */
	 @Override
	 protected void initWH(Context context) {
	        LogDebugger.println("SplashDialog initWH");
	        if (FZGSDK.layoutW == 200 && FZGSDK.layoutH == 200) {
	            FZGSDK.initLayoutWH(context);
	        }
	        Window dialogWindow = getWindow();
	        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
	        lp.width = WindowManager.LayoutParams.MATCH_PARENT; // 宽度
	        lp.height = WindowManager.LayoutParams.MATCH_PARENT; // 高度
	        LogDebugger.println("initWH w " + FZGSDK.layoutW + "h " + FZGSDK.layoutH);
	        lp.gravity = Gravity.CENTER;
	        dialogWindow.setAttributes(lp);
	    }

	@Override
	public void show() {
		LogDebugger.println(TAG + " hasShowDialog=" + hasShowDialog);
		if (!hasShowDialog) {
			hasShowDialog = true;
			super.show();
		} else {
			this.dismiss();
		}
	}

	ImageView fzg_img_splash;
	String bgColor = "";
	final long animTime = 2500L;

	private void init(View view) {
		fzg_img_splash = (ImageView) view.findViewById(getRId("fzg_img_splash"));
		
	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Each attach schedules a fresh animation start 200 ms later.
		sendMessageDelayed(MSG_START_ANIM, 200L);
	}

	protected void hideKeyboard(View container) {
		if (act != null) {
			InputMethodManager mInputMethodManager = (InputMethodManager) act
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			if (container != null && mInputMethodManager != null)
				if (mInputMethodManager.isActive())
					mInputMethodManager.hideSoftInputFromWindow(
							container.getWindowToken(), 0);
		}
	}

	/**
	 * Clearing hasShowDialog also turns any pending MSG_START_ANIM or MSG_SUCCESS into a no-op.
	 */
	public void doClose() {
		hasShowDialog = false;
		this.dismiss();
	}

	@Override
	public void dismiss() {
		super.dismiss();
	}

	/**
	 * Unlike OutDialog, these lookups use this instance's act field rather than a static one.
	 */
	protected int getRId(String idName) {
		return ResourceUtil.getId(act, "" + idName);
	}

	protected int getLayoutId(String idName) {
		return ResourceUtil.getLayoutId(act, "" + idName);
	}

	protected int getStringId(String idName) {
		return ResourceUtil.getStringId(act, "" + idName);
	}

	protected int getDrawableId(String idName) {
		return ResourceUtil.getDrawableId(act, "" + idName);
	}

	protected int getStyleId(String idName) {
		return ResourceUtil.getStyleId(act, "" + idName);
	}

	protected int getColorId(String idName) {
		return ResourceUtil.getColorId(act, "" + idName);
	}
}
