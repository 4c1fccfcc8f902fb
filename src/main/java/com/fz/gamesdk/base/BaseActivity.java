/*
 * Base class for the SDK's activities. onCreate stores the shared Resources and calls init, which
 * inflates a layout named after the class, lays a hidden loading/error overlay on top of it and,
 * for non-fullscreen activities, sizes the central container from FZGSDK's stored width and
 * height. Lifecycle callbacks keep the running, started and destroyed flags current. Work goes to
 * a shared two-thread pool through doAsync, and UI changes come back through mHandler, whose
 * message codes drive the overlay or dispatch to overridable hooks such as onRefresh,
 * onRefreshList, updateUI and onHandleMessage.
 */
package com.fz.gamesdk.base;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.fz.gamesdk.FZGSDK;
import com.fz.gamesdk.extend.util.LogDebugger;
import com.fz.gamesdk.extend.util.ResourceUtil;
import com.fz.gamesdk.util.ToastUtil;

import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BaseActivity extends Activity {
	/**
	 * Static and filled only by the first activity created; every later instance reads it for
	 * init's layout lookup, getStringArray and getDrawableImg.
	 */
	private static Resources mResources;
	/**
	 * One pool of two threads shared by every subclass instance; doAsync tasks beyond two wait in
	 * its queue.
	 */
	private static ExecutorService mThreadPool = Executors.newFixedThreadPool(2);
	private String mClassName;//类名
	private int mLayoutResId;//布局对应的layoutid
	/**
	 * Loading/error overlay added last to rootView so it covers the layout; its click listener
	 * also swallows taps meant for views underneath.
	 */
	private LinearLayout mShowPlant;

	private TextView mShowText;
	public RelativeLayout rootView;
	public LayoutInflater mLayoutInflater;
	public Context mctx;
	protected LinearLayout fzg_plate_content;//中间固定容器大小的 基本为弹窗里逻辑主布局

	protected String TAG = this.getClass().getSimpleName();//调式id
	
	protected boolean startedFlag = false;
	protected boolean runningFlag = true;
	/**
	 * Set in onDestroy and cleared again in onStart; while true, mHandler drops every message.
	 */
	protected boolean destroyFlag = false;
	/**
	 * When true, the next onResume calls onUpdateSomeData, whose base version clears it again.
	 */
	protected boolean updateSomeFlag = false;
	/**
	 * Read inside init during onCreate, so a subclass must set it before calling super.onCreate
	 * for the fixed-size container step to be skipped.
	 */
	protected boolean isFullActivity = false;//是否全屏显示 如果为false 则代表弹窗
	protected boolean isSingleActivity = false;
	protected boolean processingFlag = false;//是否正在处理中
	
	private static String mError = "Error";

	protected ToastUtil mToastUtil;
	
	public void setScreenOrientation(String screenOrientation){
		if("landscape".equals(screenOrientation)){
			//横屏
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
		}else{
			//竖屏
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mctx = this;
		mToastUtil = new ToastUtil(this);
		if(mResources == null)
			mResources = getResources(); // 读取资源文件
		// Any exception from init, such as a class name that resolves to no layout, is only
		// printed and onCreate returns normally.
		try {
			init();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	protected void init() {
		mClassName = getClass().getSimpleName();
		LogDebugger.info(TAG, "onCreateView " + mClassName);
		//get对应layoutid
		int i = mClassName.length() - "Activity".length(); // 获取layout的名称,因为activity名称比layout长Activity
		mLayoutResId = mResources.getIdentifier(mClassName.toLowerCase(Locale.ENGLISH).substring(0, i), "layout", getPackageName());
		//获取流转化 这里是需要用流转化view
		mLayoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		rootView = (RelativeLayout) mLayoutInflater.inflate(mLayoutResId, null, false);
		setContentView(rootView);

		//初始化加载中
		mShowPlant = (LinearLayout) mLayoutInflater.inflate(getLayoutId("fzg_bar_layout"), rootView, false);
		mShowText = (TextView) mShowPlant.findViewById(getRId("fzg_txt_bar"));
		// Copies the RelativeLayout params produced by inflating against rootView so
		// CENTER_IN_PARENT can be added before the overlay is attached.
		LayoutParams params2 = new LayoutParams(mShowPlant.getLayoutParams());
		params2.addRule(RelativeLayout.CENTER_IN_PARENT);//加载中居中显示
		//给加载中添加点击事件，防止点击到下方
		mShowPlant.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//网络错误提示显示时点击，重新准备数据
				if(mShowPlant.getVisibility() == View.VISIBLE && getString(getStringId("fzg_string_wait_error")).contentEquals(mShowText.getText())){
					onPrepareData();
				}
			}
		});
		mShowPlant.setVisibility(View.INVISIBLE);
		//添加加载中在最上层
		rootView.addView(mShowPlant, params2);
		//设置固定大小
		if(!isFullActivity){
			// Runs after setContentView so findViewById can find fzg_plate_content in the inflated
			// layout.
			setContentViewSize();
		}
	}
	
	protected void setContentViewSize(){
		//中间固定大小的容器
		if(FZGSDK.layoutW == 200 && FZGSDK.layoutH == 200){
			FZGSDK.initLayoutWH(this);
		}
		fzg_plate_content = (LinearLayout) findViewById(getRId("fzg_plate_content"));
		// Layouts without this view keep their own sizing.
		if(fzg_plate_content != null){
			LayoutParams params = new LayoutParams(FZGSDK.layoutW, FZGSDK.layoutH);
			params.addRule(RelativeLayout.CENTER_IN_PARENT);
			fzg_plate_content.setLayoutParams(params);
		}
	}
	
	/**
	 * 处理fz方法的点击事件
	 */
	protected void handleFuncClick(){
		
	}
	
	public void onStart() {
		super.onStart();
		runningFlag = true;
		destroyFlag = false;
		startedFlag = true;
		LogDebugger.info(TAG, "onStart " + mClassName);
	}

	public void onResume() {
		super.onResume();
		LogDebugger.info(TAG, "onResume " + mClassName + " updateSomeFlag " + updateSomeFlag);
		runningFlag = true;
		if (updateSomeFlag)
			onUpdateSomeData();
	}

	public void onPause() {
		super.onPause();
		runningFlag = false;
		LogDebugger.info(TAG, "onPause " + mClassName);
	}

	public void onStop() {
		super.onStop();
		runningFlag = false;
		LogDebugger.info(TAG, "onStop " + mClassName);
	}

	public void onDestroy() {
		super.onDestroy();
	    //取消吐司
		if(mToastUtil != null){
			mToastUtil.distory();
		}
		destroyFlag = true;
		LogDebugger.info(TAG, "onDestroy " + mClassName);
		//回收内存
		System.gc();
	}
	public void onPrepareData() {
	}
	public static final int REFRESH = 1;
	public static final int REFRESH_LIST = 5;
	public static final int UPDATE_UI = 6;
	public static final int SHOW_PROGRESS = 0;
	public static final int REMOVE_PROGRESS = 3;
	public static final int NETWORK_ERROR = 4;
	/**
	 * 当窗口内大部分数据未改变，只需要局部刷新的调用方法 调用BaseActivity 的 setUpdateSome(true);
	 */
	public void onUpdateSomeData() {
		// Clearing here stops the partial refresh from repeating on every resume; an override that
		// skips super leaves the flag set.
		updateSomeFlag = false;
	}
	
	/**
	 * 设置局部刷新标志
	 * @param updateSomeFlag
	 */
	protected void setUpdateSome(boolean updateSomeFlag){
		this.updateSomeFlag = updateSomeFlag;
	}

	protected void onRefresh() {
	}

	protected void onRefreshList() {
	}

	protected void onHandleMessage(Message msg) {
	}
	
	public void updateUI() {
		onRefreshTopbar();
	}
	
	public void onRefreshTopbar() {
	}
	
	/**
	 * 隐藏软键盘
	 * 
	 * @param v
	 */
	protected void hideKeyboard(View v) {
		InputMethodManager mInputMethodManager = (InputMethodManager) getSystemService(
				Context.INPUT_METHOD_SERVICE);
		// A null view or a missing input method service makes this a no-op.
		if (v == null || mInputMethodManager == null)
			return;
		if (mInputMethodManager.isActive())
			mInputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
	}
	
	/**
	 * 显示软键盘
	 * 
	 * @param v
	 */
	protected void showKeyBoard(View v) {
		InputMethodManager mInputMethodManager = (InputMethodManager) getSystemService(
				Context.INPUT_METHOD_SERVICE);
		if (v == null || mInputMethodManager == null)
			return;
		if (mInputMethodManager.isActive())
			mInputMethodManager.showSoftInput(v, 0);
	}
	
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK){
			// Back is always consumed here; subclasses change its effect by overriding doBack,
			// which finishes the activity by default.
			doBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	protected void doBack(){
		finish();
	}
	
	public void callUpdateUI() {
		// Posting instead of calling updateUI directly lets background code request a refresh that
		// then runs on the handler's thread.
		sendMessage(UPDATE_UI);
	}

	protected void doAsync(Runnable runnable) {
		mThreadPool.execute(runnable);
	}

	protected String[] getStringArray(int i) {
		return mResources.getStringArray(i);
	}

	protected Drawable getDrawableImg(int i) {
		return mResources.getDrawable(i);
	}

	protected final void sendMessage(int what) {
		// Every send helper goes through mHandler, so its what code must match a case in
		// handleMessage or it falls through to onHandleMessage.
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
	 * Built with the no-argument constructor, so it uses the looper of the thread that constructs
	 * the activity.
	 */
	public Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (destroyFlag) {
				return;
			}
			switch (msg.what) {
			case UPDATE_UI:
				updateUI();
				break;
			case REFRESH:
				onRefresh();
				break;
			case REFRESH_LIST:
				onRefreshList();
				break;
			case SHOW_PROGRESS:
				if (mShowPlant != null) {
					mShowPlant.setVisibility(View.VISIBLE);
					// Resets the text to the wait string, since NETWORK_ERROR may have left the
					// error text that the overlay click listener checks.
					mShowText.setText(getStringId("fzg_string_wait"));
				}
				break;
			case REMOVE_PROGRESS:
				processingFlag = false;
				if (mShowPlant != null) {
					// Cancels any pending, possibly delayed SHOW_PROGRESS so the overlay cannot
					// reappear after being removed.
					mHandler.removeMessages(SHOW_PROGRESS);
					mShowPlant.setVisibility(View.INVISIBLE);
				}
				break;
			case NETWORK_ERROR:
				if (mShowPlant != null) {
					mShowPlant.setVisibility(View.VISIBLE);
					mShowText.setVisibility(View.VISIBLE);
					mShowText.setText(getStringId("fzg_string_wait_error"));
				}
				break;
			default:
				// Codes other than the six constants above go to onHandleMessage for subclasses.
				onHandleMessage(msg);
				break;
			}
		};
	};
	
	protected int getRId(String idName){
		// The empty-string concatenation turns a null name into "null" before the lookup.
		return ResourceUtil.getId(this, "" + idName);
	}
	
	protected int getLayoutId(String idName){
		return ResourceUtil.getLayoutId(this, "" + idName);
	}
	
	protected int getStringId(String idName){
		return ResourceUtil.getStringId(this, "" + idName);
	}
	
	protected int getDrawableId(String idName){
		return ResourceUtil.getDrawableId(this, "" + idName);
	}
	
	protected int getStyleId(String idName){
		return ResourceUtil.getStyleId(this, "" + idName);
	}
	
	protected int getColorId(String idName){
		return ResourceUtil.getColorId(this, "" + idName);
	}
	
	protected void showToast(int rid){
		if(mToastUtil != null)
			mToastUtil.showToast(this, rid);
	}
	
	protected void showToast(String str){
		if(mToastUtil != null)
			mToastUtil.showToast(this, str);
	}
	
}
