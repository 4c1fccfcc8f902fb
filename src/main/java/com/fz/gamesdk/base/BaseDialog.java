/*
 * Base for the SDK's dialogs. The constructor prepares an inflater, the wait text and a separate
 * non-cancelable progress dialog, which mHandler shows for SHOW_PROGRESS and hides for
 * REMOVE_PROGRESS, passing other codes to onHandleMessage. initWH and initWarpWH size the window
 * from FZGSDK's stored width and height. onCreate calls FZGSDK.setMIShow(false) and dismiss calls
 * setMIShow(true), so the two calls bracket the dialog's life, while onStop dismisses the progress
 * dialog.
 */
package com.fz.gamesdk.base;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Window;
import android.view.WindowManager.LayoutParams;

import com.fz.gamesdk.FZGSDK;
import com.fz.gamesdk.extend.util.LogDebugger;
import com.fz.gamesdk.extend.util.ResourceUtil;
import com.fz.gamesdk.util.ToastUtil;

public abstract class BaseDialog extends Dialog {
	protected LayoutInflater factory;//流对象 获取其view
	protected ToastUtil mToastUtil;
	
	public static final int SHOW_PROGRESS = 0;
	public static final int REMOVE_PROGRESS = 1;
	protected Dialog mProgressDialog;//加载时的进度弹窗
	protected boolean processingFlag = false;//是否正在处理中
	
	protected String waitStr = "";
	
	protected BaseDialog(Context context, int theme) {
		super(context, theme);
		factory = LayoutInflater.from(context);//获取充满器
		waitStr = context.getString(ResourceUtil.getStringId(context, "fzg_string_wait"));
		// The progress dialog is its own window built from fzg_bar_layout; setCancelable(false)
		// keeps the back key from closing it.
		mProgressDialog = new Dialog(context, ResourceUtil.getStyleId(context, "fzg_style_dialog_wait"));
		mProgressDialog.setContentView(ResourceUtil.getLayoutId(context, "fzg_bar_layout"));
		mProgressDialog.setCancelable(false);//不可以用“返回键”取消  
	}
	
	protected void onHandleMessage(Message msg) {
	}
	
	protected final void sendMessage(int what) {
		mHandler.sendMessage(mHandler.obtainMessage(what));
	}

	protected final void sendMessage(int what, int arg1, int arg2) {
		mHandler.sendMessage(mHandler.obtainMessage(what, arg1, arg2));
	}

	protected final void sendMessageDelayed(int what, long delay) {
		mHandler.sendMessageDelayed(mHandler.obtainMessage(what), delay);
	}

	protected final void sendMessageDelayed(int what, int arg1, int arg2,long delay) {
		mHandler.sendMessageDelayed(mHandler.obtainMessage(what, arg1, arg2), delay);
	}

	protected final void sendMessage(int what, Object obj) {
		mHandler.sendMessage(mHandler.obtainMessage(what, obj));
	}

	protected final void sendMessageDelayed(int what, Object obj, long delay) {
		mHandler.sendMessageDelayed(mHandler.obtainMessage(what, obj), delay);
	}

	protected final void sendMessage(int what, int arg1, int arg2, Object obj) {
		mHandler.sendMessage(mHandler.obtainMessage(what, arg1, arg2, obj));
	}

	protected final void removeMessages(int what) {
		mHandler.removeMessages(what);
	}
	
	/**
	 * Tied to the main looper, so the send helpers can be called from any thread and the progress
	 * dialog is always touched on the main thread.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper()) {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SHOW_PROGRESS:
				try {
					if(mProgressDialog != null){
						mProgressDialog.show();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case REMOVE_PROGRESS:
				try {
					processingFlag = false;
					// Drops a pending, possibly delayed SHOW_PROGRESS so the progress window
					// cannot appear after removal.
					mHandler.removeMessages(SHOW_PROGRESS);
					if(mProgressDialog != null){
						// hide keeps the progress dialog for reuse; onStop is where it is
						// dismissed.
						mProgressDialog.hide();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			default:
				onHandleMessage(msg);
				break;
			}
		};
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FZGSDK.setMIShow(false);
	}

	protected void initWH(Context ctx){
		// While both stored sizes are still 200 they are computed first through initLayoutWH;
		// otherwise the stored values are used as they are.
		if(FZGSDK.layoutW == 200 && FZGSDK.layoutH == 200)
			FZGSDK.initLayoutWH(ctx);
		Window dialogWindow = this.getWindow();
		LayoutParams params = dialogWindow.getAttributes();
		params.width = FZGSDK.layoutW;
		params.height = FZGSDK.layoutH;
		LogDebugger.info("initWH", "w " + FZGSDK.layoutW + "h " + FZGSDK.layoutH);
		params.gravity = Gravity.CENTER;
		dialogWindow.setAttributes(params);
	}
	
	protected void initWarpWH(Context ctx){
		if(FZGSDK.layoutW == 200 && FZGSDK.layoutH == 200)
			FZGSDK.initLayoutWH(ctx);
		Window dialogWindow = this.getWindow();
		LayoutParams params = dialogWindow.getAttributes();
		params.width = FZGSDK.layoutW;
		// Unlike initWH, only the width is fixed and the height follows the content.
		params.height = LayoutParams.WRAP_CONTENT;
		params.gravity = Gravity.CENTER;
		dialogWindow.setAttributes(params);
	}
	
	@Override
	public void dismiss() {
		super.dismiss();
		// Runs after super.dismiss, undoing the setMIShow(false) made in onCreate.
		FZGSDK.setMIShow(true);
	}

	@Override
	protected void onStop() {
		super.onStop();
		//取消弹窗加载中
		try {
			// Any exception from dismiss is printed and ignored so onStop still completes.
			mProgressDialog.dismiss();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	protected void showToast(Activity act,int rid){
		if(act == null)
			return;
		// The ToastUtil is created lazily from the first non-null activity passed in and reused
		// for later calls, even with another activity.
		if(mToastUtil == null)
			mToastUtil = new ToastUtil(act);
		if(mToastUtil != null)
			mToastUtil.showToast(act, rid);
	}
	
	protected void showToast(Activity act,String str){
		if(act == null)
			return;
		if(mToastUtil == null)
			mToastUtil = new ToastUtil(act);
		if(mToastUtil != null)
			mToastUtil.showToast(act, str);
	}
	
	protected void showToast(Activity act,CharSequence s, Drawable drawable){
		if(act == null)
			return;
		if(mToastUtil == null)
			mToastUtil = new ToastUtil(act);
		if(mToastUtil != null)
			mToastUtil.showToast(act, s, drawable, ToastUtil.LENGTH_SHORT);
	}
}
