/*
 * Shows a toast-style overlay by adding an inflated layout straight to the activity's
 * WindowManager, not through the platform Toast. Every show call stores its title, text, icon and
 * duration in fields and posts a message to a main-looper handler, which passes them to doShow.
 * doShow fills the views, removes an overlay that is still attached, adds the view again and
 * schedules mDestoryer to call hide after the duration. One instance owns one view, so it shows
 * one overlay at a time.
 */
package com.fz.gamesdk.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.fz.gamesdk.extend.util.ResourceUtil;

public class ToastUtil {
    
    /**
     * can be used in {@link #show(CharSequence, Drawable, long)}
     */
    public static final long LENGTH_SHORT = 2000;
    
    /**
     * can be used in {@link #show(CharSequence, Drawable, long)}
     */
    public static final long LENGTH_LONG = 3000;
    
    /**
     * Like the other two lengths, this is a delay in milliseconds handed to postDelayed.
     */
    public static final long LENGTH_EXTRA_LONG = 5000;   //延长Toast的显示时间
    

    private Activity act;
    private long duration;
    private Drawable showIcon;
    private String actionStr;
    private CharSequence showText, showTitile;
    private WindowManager mWindowMgr;
    private WindowManager.LayoutParams mParams;
    private ImageView mIcon;
    private TextView mText;
    private TextView mTitle;
    private View mContentView;

    private View mToastBgLayout;

    private final String TAG = "ToastUtils";

    private final int TOAST_TYPE_NORMAL = 0;

    private final int SHOW_TOAST = 888;

    public ToastUtil(Activity act) {
        this.act = act;
        mWindowMgr = (WindowManager) act.getSystemService(Context.WINDOW_SERVICE);
        // Full width and content height, and neither focusable nor touchable, so taps pass through
        // to the window beneath the overlay.
        mParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.LAST_APPLICATION_WINDOW,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                        | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                PixelFormat.RGBA_8888);
        // Anchors the window at the top; the visible vertical position comes from the content
        // view's top padding, set in initViews and doShow.
        mParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
        initViews(act, TOAST_TYPE_NORMAL);
    }

    /**
     * Layout and view ids are looked up by name through ResourceUtil, so these names must exist in
     * the app's resources. For the normal type the top padding is the display height minus 240 px,
     * e.g. 1920 - 240 = 1680, which puts the toast low on the screen.
     */
    private void initViews(Activity act, int type) {
        mContentView = LayoutInflater.from(act).inflate(
                ResourceUtil.getLayoutId(act, "fzg_toast_layout"), null);
        mToastBgLayout = mContentView.findViewById(ResourceUtil
                .getId(act, "fzg_toast_bg_layout"));
        mIcon = (ImageView) mContentView.findViewById(ResourceUtil.getId(act, "fzg_toast_icon"));
        mText = (TextView) mContentView.findViewById(ResourceUtil.getId(act, "fzg_toast_text"));
        mTitle = (TextView) mContentView.findViewById(ResourceUtil.getId(act, "fzg_toast_text_title"));
        if (type == TOAST_TYPE_NORMAL) {
            int height = mWindowMgr.getDefaultDisplay().getHeight() - 240;
            mContentView.setPadding(0, height, 0, 0);
        }
    }

    /**
     * show a text,icon and display time Toast
     * 
     * @param txt
     * @param icon
     * @param duration
     */
    public void show(CharSequence txt, Drawable icon, long duration) {
        // An empty title makes doShow hide the title view.
        showTitile = "";
        showText = txt;
        showIcon = icon;
        actionStr = "";
        this.duration = duration;
        // The fields are read when the handler runs on the main thread, not here, so this can be
        // called from any thread.
        mHandler.sendMessage(mHandler.obtainMessage(SHOW_TOAST));
    }

    /**
     * show a text,icon and actionstring and display time Toast
     * 
     * @param txt
     * @param icon
     * @param duration
     * @param actionStr
     */
    public void show(CharSequence txt, Drawable icon, long duration, String actionStr) {
        showTitile = "";
        showText = txt;
        showIcon = icon;
        this.actionStr = actionStr;
        this.duration = duration;
        mHandler.sendMessage(mHandler.obtainMessage(SHOW_TOAST));
    }

    /**
     * @param title
     * @param text
     * @param icon
     * @param duration
     * @param actionStr
     */
    public void show(CharSequence title, CharSequence text, Drawable icon, long duration, String actionStr) {
        showTitile = title;
        showText = text;
        showIcon = icon;
        this.actionStr = actionStr;
        this.duration = duration;
        mHandler.sendMessage(mHandler.obtainMessage(SHOW_TOAST));
    }

    /**
     * Bound to the main looper, so doShow, which changes views and the window manager, runs on the
     * UI thread whichever thread called show.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == SHOW_TOAST) {
                ToastUtil.this.doShow(showTitile, showText, showIcon, duration);
            }
        }

    };

    /**
     * The layout depends on the icon. Without one, the text is centred and the top padding is the
     * display height minus 240 px, as in initViews. With one, the text is left-aligned beside it
     * and the padding is a fixed 150 px.
     */
    public void doShow(CharSequence title, CharSequence text, Drawable icon, long duration) {
        if (icon == null) {
            mIcon.setVisibility(View.GONE);
            mText.setGravity(Gravity.CENTER);
            mTitle.setGravity(Gravity.CENTER);
            int top = mWindowMgr.getDefaultDisplay().getHeight() - 240;
            mContentView.setPadding(0, top, 0, 0);
            
        }else {
            mIcon.setVisibility(View.VISIBLE);
            mIcon.setImageDrawable(icon);
            mText.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
            mTitle.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
            mContentView.setPadding(0, 150, 0, 0);
        }
        if(TextUtils.isEmpty(title)){
            mTitle.setVisibility(View.GONE);
        }else {
            mTitle.setVisibility(View.VISIBLE);
            mTitle.setText(title);
        }
        mText.setText(text);
        // Detaches a toast that is still showing, so the addView below finds no parent and the new
        // content replaces the old at once.
        hide();
        try {
            // Any exception from addView is swallowed, which leaves the toast unshown and no hide
            // scheduled.
            if (mContentView.getParent() == null) {
                mWindowMgr.addView(mContentView, mParams);
                // Hides after duration milliseconds, e.g. LENGTH_SHORT hides after 2000 ms. An
                // earlier toast's hide is dropped, so it cannot cut this one short.
                mHandler.removeCallbacks(mDestoryer);
                mHandler.postDelayed(mDestoryer, duration);
            }
        } catch (Exception e) {
        }

    }

    /**
     * Removes the view only while it is attached, so calling it again, or before any show, does
     * nothing; exceptions from removeView are ignored.
     */
    public void hide() {
        try {
            if (mWindowMgr != null && mContentView.getParent() != null) {
                mWindowMgr.removeView(mContentView);
            }
        } catch (Exception e) {

        }

    }

    /**
     * Posted by doShow with the toast's duration as the delay; it runs on the main looper.
     */
    private Runnable mDestoryer = new Runnable() {

        @Override
        public void run() {
            hide();
        }
    };

    /**
     * Removes the overlay now, but a pending mDestoryer post still runs later; its hide finds no
     * parent and does nothing. Only act is cleared; the window manager and views are kept.
     */
    public void distory() {
        try {
            hide();
            act = null;
        } catch (Exception e) {
        }
    }
    
    public void hideAllToast() {
        
    }

    /**
     * Uses LENGTH_SHORT, i.e. 2000 ms.
     */
    public void showToast(Activity act, int msgRid) {
        showToast(act, msgRid, LENGTH_SHORT);
    }

    /**
     * The resolved string becomes the toast text, not a title. An unknown id throws inside the
     * try, and nothing is shown.
     */
    public void showToast(Activity act, int msgRid, long duration) {
        try {
            String title = act.getResources().getString(msgRid);
            show(title, null, duration);
        } catch (Exception e) {

        }

    }

    /**
     * The act argument is not used; the overlay goes to the window of the activity passed to the
     * constructor.
     */
    public void showToast(Activity act, CharSequence text) {
        show(text, null, LENGTH_SHORT);
    }

    public void showToast(Activity act, CharSequence text, long duration) {
        show(text, null, duration);
    }

    /**
     * A non-null icon switches doShow to the left-aligned layout with 150 px top padding.
     */
    public void showToast(Activity act, CharSequence text, Drawable icon, long duration) {
        show(text, icon, duration);
    }
}
