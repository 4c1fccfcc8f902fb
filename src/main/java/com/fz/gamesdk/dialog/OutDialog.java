/*
 * Shows a quit confirmation dialog whose exit button either hands control to a QuitCallback or,
 * when there is none, finishes the activity and kills the process. The activity and callback live
 * in static fields, so each new instance or setter call replaces them for all instances. A static
 * hasShowDialog flag lets show() display the dialog once. Only doClose clears that flag, so after
 * a plain dismiss any later show() just dismisses.
 */
package com.fz.gamesdk.dialog;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;

import com.fz.gamesdk.base.BaseDialog;
import com.fz.gamesdk.extend.callback.QuitCallback;
import com.fz.gamesdk.extend.util.LogDebugger;
import com.fz.gamesdk.extend.util.ResourceUtil;
import com.fz.gamesdk.mi.MIViewManager;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

public class OutDialog extends BaseDialog {

	private static final String TAG = " OutDialog";
	/**
	 * Shared by every instance; the resource lookups and hideKeyboard use it, so the constructor
	 * or setMainActivity must set it before onCreate runs.
	 */
	public static Activity act = null;
	public static QuitCallback mQuitCallback = null;

	public static boolean hasShowDialog = false;

	String e_url = "";
	String e_pic = "";

	DisplayImageOptions titleOptions;

	public static void setMainActivity(Activity m) {
		act = m;
	}

	public static void setQuitCallback(QuitCallback qc) {
		mQuitCallback = qc;
	}

	public OutDialog(Activity m, int theme, QuitCallback callback) {
		super(m, theme);

		OutDialog.act = m;
		setOwnerActivity(m);

		mQuitCallback = callback;
	}

	@Override
	protected void onHandleMessage(Message msg) {
		if (!hasShowDialog) {
			return;
		} 
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		View view = factory.inflate(
				ResourceUtil.getLayoutId(act, "fzg_out_layout"), null);
		super.setContentView(view);

		initWH(act);

		init(view);

		hideKeyboard(view);

		// The logo drawable serves as the placeholder, empty-URI and failure image, with memory
		// and disk caching enabled; the result is kept in titleOptions.
		titleOptions = new DisplayImageOptions.Builder()
				.showStubImage(
						ResourceUtil.getDrawableId(act, "fzg_icon_logo"))
				.showImageForEmptyUri(
						ResourceUtil.getDrawableId(act, "fzg_icon_logo"))
				.showImageOnFail(
						ResourceUtil.getDrawableId(act, "fzg_icon_logo"))
				.cacheInMemory().cacheOnDisc()
				.bitmapConfig(Bitmap.Config.ARGB_8888)
				.bitmapConfig(Bitmap.Config.RGB_565).cacheOnDisc()
				.cacheOnDisc().resetViewBeforeLoading().build();
	}

	@Override
	public void show() {
		LogDebugger.println(TAG + " hasShowDialog=" + hasShowDialog);
		// While hasShowDialog is already true, a second show() dismisses this instance instead of
		// displaying another quit dialog.
		if (!hasShowDialog) {
			hasShowDialog = true;
			super.show();
		} else {
			this.dismiss();
		}
	}

	private ImageView fzg_img_out_top;

	private void init(View view) {
		view.findViewById(ResourceUtil.getId(act, "fzg_btn_out"))
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// isPressed ignores repeat taps until this handler finishes;
						// onAttachedToWindow also clears it each time the dialog is attached.
						if (!isPressed) {
							isPressed = true;
							// MIViewManager is torn down before quitting on both paths.
							MIViewManager.getInstance().setMIDestroy();
							if (mQuitCallback != null) {
								mQuitCallback.onQuit();
							} else {
								if (act != null) {
									act.finish();
								}
								// With no callback the process is killed here, so the dismiss and
								// reset below run only on the callback path.
								android.os.Process.killProcess(android.os.Process.myPid());
								System.exit(0);
							}
							OutDialog.this.dismiss();
							isPressed = false;
						}
					}
				});

		view.findViewById(ResourceUtil.getId(act, "fzg_topbar_img_right"))
		.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The top-bar button reports onCancel when a callback is set, then dismisses
				// without clearing hasShowDialog.
				if (mQuitCallback != null) {
					mQuitCallback.onCancel();
				} 
				OutDialog.this.dismiss();
			}
		});

		fzg_img_out_top = (ImageView) view
				.findViewById(ResourceUtil.getId(act, "fzg_img_out_top"));
	}

	boolean isPressed = false;

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		isPressed = false;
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
	 * The only place hasShowDialog is reset, which lets a later show() display the dialog again.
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
	 * Look up resource ids by name through the static activity; "" + idName turns a null name into
	 * the string "null".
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
