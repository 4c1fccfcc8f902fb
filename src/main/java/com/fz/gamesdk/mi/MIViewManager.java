/*
 * Shows a draggable floating icon and a small flag badge as two panel windows over an Activity,
 * and keeps them docked, faded or hidden according to a small state machine. Public methods only
 * post message codes to a main-looper Handler, so every view change runs on the UI thread in
 * posting order. initMI must be called first: it records the screen bounds and posts ADD_MI, which
 * builds the views, restores the saved position and schedules a show. ANIM_MI messages step an
 * MIAnim model every few milliseconds, and its listeners save the position and schedule the fade
 * to the edge. A tap on the icon opens a web dialog.
 */
package com.fz.gamesdk.mi;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.ImageView;

import com.fz.gamesdk.FZGSDK;
import com.fz.gamesdk.config.SDKConfig;
import com.fz.gamesdk.extend.util.LogDebugger;
import com.fz.gamesdk.extend.util.ResourceUtil;
import com.fz.gamesdk.extend.util.SPUtil;
import com.fz.gamesdk.extend.util.StringUtils;
import com.fz.gamesdk.model.SdkConfigModel;

public class MIViewManager {
    final private String TAG = MIViewManager.class.getSimpleName();
    /**
     * Created lazily by getInstance; the constructor is public, so separate instances can also
     * exist.
     */
    private static MIViewManager mMIViewManager = null;

    //move^
    private int mSlop = 4;
    /**
     * Drag and dock bounds in pixels: minTop limits the icon's top edge, and maxRight/maxBottom
     * hold the screen size set by initMI.
     */
    private int minLeft = 0;
    private int minTop = 0;
    private int maxRight = 0;
    private int maxBottom = 0;
    //move$

    private ImageView mMark = null;
    /**
     * Badge drawn near the icon's top-right corner, sized by flag_size and offset by
     * flag_dx/flag_dy.
     */
    private ImageView mFlag = null;
    /**
     * Defaults that createIcon replaces with the intrinsic size of the fzg_mi_normal drawable, so
     * the touch window matches the artwork.
     */
    private int width = 100;
    private int height = 100;
    /**
     * createIcon sets these to one fifth of the icon size; for example, a width of 100 gives
     * flag_dx 20.
     */
    private int flag_dx = 25;
    private int flag_dy = 25;
    private int flag_size = 8;

    /**
     * Message codes dispatched by mHandler.handleMessage.
     */
    private final int ADD_MI = 10000;
    private final int REMOVE_MI = 10001;
    private final int SHOW_MI = 10002;
    private final int HIDE_MI = 10003;
    private final int HIDE_ALL_MI = 10004;
    private final int ANIM_MI = 10006;
    private final int DESTROY_MI = 10007;
    private final int SHOW_BIG = 10010;
    private final int REMOVE_BIG = 10011;
    /**
     * Delay in milliseconds between two animation ticks.
     */
    private final long ANIM_TIME = 10;

    /**
     * Animation model and the listeners for the three animation kinds, all created by initMI.
     */
    MIAnim mMIAnimModel = null;
    MoveAnimListener mMoveAnimListener;
    HideAnimListener mHideAnimListener;
    ShowAnimListener mShowAnimListener;

    private final int STATE_GONE = 0;
    private final int STATE_HIDE = 1;
    private final int STATE_HIDE_ALL = 2;
    private final int STATE_NORMAL = 3;
    /**
     * Starts as STATE_GONE; doRemoveMI returns it there, and the show, hide and touch handlers
     * move it between the other three states.
     */
    private int state = STATE_GONE;

    /**
     * Checked by doShowMI, doHideMI and the release snap, which do nothing while it is set;
     * cancelAnim and onAnimationEnd clear it.
     */
    private boolean isAnimating = false;
    /**
     * Set while a finger drags the icon; the ANIM_MI tick stops and resets the model while it is
     * true.
     */
    private boolean isMoving = false;
    /**
     * When false, show requests turn into hide-all; initMI resets it to false, so the icon stays
     * hidden until setNeedShow(true).
     */
    public boolean needShow = true;

    private final long TIME_SPAN = 200;
    /**
     * Delay after which hideMI lets the icon fade and dock at the screen edge.
     */
    private final long TIME_HIDE = 2000L;


    public MIViewManager() {
    }

    public static MIViewManager getInstance() {
        if (mMIViewManager == null) {
            mMIViewManager = new MIViewManager();
        }
        return mMIViewManager;
    }

    /**
     * A null Activity only logs and returns. In landscape the width and height are swapped when
     * the metrics report portrait; for example, 1080x1920 becomes maxRight 1920 and maxBottom
     * 1080.
     */
    public void initMI(Activity _context) {
        if (_context == null) {
            Log.e(TAG, "addIcon _context==null");
            return;
        }
        act = _context;

        DisplayMetrics dm = _context.getResources().getDisplayMetrics();
        maxRight = dm.widthPixels;
        maxBottom = dm.heightPixels;
        if ((FZGSDK.AppScreenOrientation.equals("landscape")) && maxRight < maxBottom) {
            int temp = maxRight;
            maxRight = maxBottom;
            maxBottom = temp;
        }
        ViewConfiguration vc = ViewConfiguration.get(_context);
        // The system touch slop decides when a touch stops counting as a tap.
        mSlop = vc.getScaledTouchSlop();
        state = STATE_GONE;
        needShow = false;
        mMIAnimModel = new MIAnim();
        mMIAnimModel.resetAnim();
        mMoveAnimListener = new MoveAnimListener();
        mHideAnimListener = new HideAnimListener();
        mShowAnimListener = new ShowAnimListener();
        // ADD_MI first removes any views already added, so calling initMI again replaces the icon
        // instead of duplicating it.
        sendMsg(ADD_MI);
    }

    /**
     * The mark starts with a transparent image but takes its window size from the normal drawable;
     * failures are logged and leave the views as they are.
     */
    private void createIcon(Activity _context) {
        if (_context != null) {
            try {
                mMark = new ImageView(_context);
                mMark.setScaleType(ImageView.ScaleType.FIT_XY);

                mFlag = new ImageView(_context);
                mFlag.setScaleType(ImageView.ScaleType.FIT_XY);

                TouchListener listener = new TouchListener();
                Drawable iconDrawable = _context.getResources().getDrawable(ResourceUtil.getDrawableId(_context, "fzg_mi_normal"));
                mMark.setImageResource(ResourceUtil.getDrawableId(act, "fzg_mi_transparent"));
                mMark.setOnTouchListener(listener);
                width = iconDrawable.getIntrinsicWidth();
                height = iconDrawable.getIntrinsicHeight();
                flag_dx = width / 5;
                flag_dy = height / 5;

                mFlag.setImageResource(ResourceUtil.getDrawableId(_context, "fzg_im_flag"));
                flag_size = 5;
            } catch (Exception e) {
                LogDebugger.exception(e);
            }
        }
    }

    private WindowManager wm = null;

    /**
     * Restores the saved position and snaps it to the nearer side. With maxRight 1080 and width
     * 100, a saved x of 700 (not below 540) becomes 980. The default of -1000 gives x 0 and a
     * vertically centred y, for example (1920-100)/2 = 910. The flag is then placed at width + x -
     * flag_dx, e.g. 100+980-20 = 1060.
     */
    private void doAddMI2Window() {
        try {
            if (act != null) {
                wm = (WindowManager) act.getSystemService(Context.WINDOW_SERVICE);
            }
            if (act != null) {
                int sx = SPUtil.getSP(act, "MI_SP_X", -1000);
                int sy = SPUtil.getSP(act, "MI_SP_Y", -1000);
                if (sx < maxRight / 2) {
                    sx = 0;
                } else {
                    sx = maxRight - width;
                }
                if (sy < 0) {
                    sy = (maxBottom - height) / 2;
                }

                markParams = getWindowParams(true, width, height);
                markParams.x = sx;
                markParams.y = sy;
                wm.addView(mMark, markParams);

                flagParams = getWindowParams(true, flag_size, flag_size);
                flagParams.x = width + sx - flag_dx;
                flagParams.y = flag_dy + sy;
                wm.addView(mFlag, flagParams);
                // The short delay lets the freshly added views be attached before the show
                // animation starts.
                sendMsgDelayed(SHOW_MI, 100);
            }
        } catch (Exception e) {
            LogDebugger.exception(e);
        }
    }

    /**
     * Persists the current icon position; doAddMI2Window reads the same keys back.
     */
    void saveXY() {
        if (markParams != null && act != null) {
            SPUtil.setSP(act, "MI_SP_X", markParams.x);
            SPUtil.setSP(act, "MI_SP_Y", markParams.y);
        }
    }

    public void showMI() {
        sendMsg(SHOW_MI);
    }

    public void hideAllMI() {
        sendMsg(HIDE_ALL_MI);
    }

    /**
     * Only one delayed hide is pending at a time. The message carries its creation time, so a
     * touch that lands in between cancels it. Example: hide posted at 1000 ms, touch at 1500 ms,
     * so downTime 1500 is not less than 1000 and nothing happens.
     */
    public void hideMI() {
        mHandler.removeMessages(HIDE_MI);
        sendMsgDelayed(HIDE_MI, System.currentTimeMillis() + "", TIME_HIDE);
    }

    /**
     * Bound to the main looper, so callers on any thread get their view work run on the UI thread.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case ADD_MI:
                    doRemoveMI();
                    createIcon(act);
                    doAddMI2Window();
                    break;
                case REMOVE_MI:
                    doRemoveMI();
                    break;
                case HIDE_MI:
                    String time_s = (String) msg.obj;
                    long time = StringUtils.str2Long(time_s, 0L);
                    // Runs the hide only if no ACTION_DOWN happened after this message was
                    // created.
                    if (time > downTime) {//new down
                        doHideMI();
                    }
                    break;
                case HIDE_ALL_MI:
                    doHideAllMI();
                    break;
                case SHOW_MI:
                    doShowMI();
                    break;
                case SHOW_BIG:
                    doShowBig();
                    break;
                case DESTROY_MI:
                    doDestroyMI();
                    break;
                case ANIM_MI:
                    // The tick loop ends, and the model is reset, once the animation is cancelled
                    // or finished, a drag is in progress, or everything is hidden.
                    if (mMIAnimModel == null || mMIAnimModel.isCancel() || mMIAnimModel.isEnd() || isMoving || state == STATE_HIDE_ALL) {
                        if (mMIAnimModel != null) {
                            mMIAnimModel.resetAnim();
                        }
                        return;
                    }
                    int t = mMIAnimModel.getType();
                    if (t == 0) {
                        return;
                    }
                    int v;
                    float h;

                    // The type is a bitmask, so several animation kinds can be applied in the same
                    // tick.
                    if ((mMIAnimModel.TYPE_TRANSLATION_X & t) > 0) {
                        v = mMIAnimModel.getXValue();
                        // ERROR_RESULT from the model ends the animation instead of being used
                        // as a position.
                        if (v != MIAnim.ERROR_RESULT) {
                            markParams.alpha = 1;
                            mMark.setImageResource(ResourceUtil.getDrawableId(act, "fzg_mi_normal"));
                            markParams.x = v;
                        } else {
                            mMIAnimModel.setAnimEnd();
                        }
                    }
                    if ((mMIAnimModel.TYPE_HIDE & t) > 0) {
                        h = mMIAnimModel.getHValue();
                        if (h != MIAnim.ERROR_RESULT) {
                            // The fade has phases: while h < 0.5 alpha is 1-h (h 0.3 gives 0.7).
                            // After that the icon docks. On the right it first shows a nearly
                            // clear image at alpha 0.1 while h < 0.6, then a half-visible image
                            // with x at maxRight - width/2, so half the icon is off screen. On the
                            // left it docks at x 0 without that middle step.
                            if ((h < 0.5) && (state != STATE_HIDE_ALL)) {
                                markParams.alpha = 1f - h;
                                mMark.setImageResource(ResourceUtil.getDrawableId(act, "fzg_mi_normal"));
                            } else if (markParams.x>maxRight/2){
                                if ((h < 0.6) && (state != STATE_HIDE_ALL)) {
                                    markParams.alpha = 0.1f;
                                    mMark.setImageResource(ResourceUtil.getDrawableId(act, "fzg_mi_hide_transparent"));
                                } else {
                                    markParams.alpha = 0.5f;
                                    mMark.setImageResource(ResourceUtil.getDrawableId(act, "fzg_mi_hide_right"));
                                    if (mMark.getVisibility()!=View.VISIBLE) {
                                        mMark.setVisibility(View.VISIBLE);
                                    }
                                }
                                markParams.x = maxRight - width / 2;
                            }else {
                                markParams.alpha = 0.5f;
                                mMark.setImageResource(ResourceUtil.getDrawableId(act, "fzg_mi_hide_left"));
                                if (mMark.getVisibility()!=View.VISIBLE) {
                                    mMark.setVisibility(View.VISIBLE);
                                }
                                markParams.x = 0;
                            }
                        } else {
                            mMIAnimModel.setAnimEnd();
                        }
                    }
                    // A show step only restores full opacity and pulls the icon back on screen.
                    // With maxRight 1080 and width 100, an x of 1030 overflows and becomes 980.
                    if ((mMIAnimModel.TYPE_STEP & t) > 0) {
                        h = mMIAnimModel.getSValue();
                        if (h != MIAnim.ERROR_RESULT) {
                            markParams.alpha = 1;
                            mMark.setImageResource(ResourceUtil.getDrawableId(act, "fzg_mi_normal"));
                            if (markParams.x + markParams.width > maxRight) {
                                markParams.x = maxRight - width;
                            }
                        } else {
                            mMIAnimModel.setAnimEnd();
                        }
                    }
                    // Applies this tick's changes, then schedules the next one; the loop stops
                    // only through the exit checks above.
                    updatePosition();
                    sendMsgDelayed(ANIM_MI, ANIM_TIME);
                    break;
            }
        }
    };

    public void sendMsg(int msg) {
        mHandler.sendMessage(mHandler.obtainMessage(msg));
    }

    public void sendMsg(int msg, String obj) {
        mHandler.sendMessage(mHandler.obtainMessage(msg, obj));
    }

    public void sendMsgDelayed(int msg, long delayMillis) {
        mHandler.sendMessageDelayed(mHandler.obtainMessage(msg), delayMillis);
    }

    public void sendMsgDelayed(int msg, String obj, long delayMillis) {
        mHandler.sendMessageDelayed(mHandler.obtainMessage(msg, obj), delayMillis);
    }

    private Activity act = null;

    private WindowManager.LayoutParams markParams;
    private WindowManager.LayoutParams flagParams;

    /**
     * Gravity LEFT|TOP makes x and y offsets from the top-left corner. FLAG_NOT_FOCUSABLE keeps
     * focus with the activity, and FLAG_NOT_TOUCH_MODAL passes touches outside the icon to the
     * windows behind it. canTouch false also adds FLAG_NOT_TOUCHABLE; the callers here all pass
     * true.
     */
    private WindowManager.LayoutParams getWindowParams(boolean canTouch, int w, int h) {
        WindowManager.LayoutParams wmParams = new WindowManager.LayoutParams();
        wmParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_PANEL;
        wmParams.format = PixelFormat.RGBA_8888;

        if (canTouch) {
            wmParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        } else {
            wmParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
        }
        wmParams.width = w;
        wmParams.height = h;
        wmParams.gravity = Gravity.LEFT | Gravity.TOP;
        wmParams.x = 0;
        wmParams.y = 0;
        return wmParams;
    }

    /**
     * Each step has its own try block, so a failed removeView, for example for a view that was
     * never attached, still clears the references and resets the state.
     */
    public void doRemoveMI() {
        try {
            if (wm != null) {
                if (mMark != null) {
                    wm.removeView(mMark);
                }
                if (mFlag != null) {
                    wm.removeView(mFlag);
                }
            }
        } catch (Exception e) {
            LogDebugger.exception(e);
        }
        try {
            if (mMark != null) {
                mMark = null;
            }
            if (mFlag != null) {
                mFlag = null;
            }
        } catch (Exception e) {
            LogDebugger.exception(e);
        }
        try {
            wm = null;
        } catch (Exception e) {
            LogDebugger.exception(e);
        }
        // A running animation would tick on the removed icon.
        cancelAnim();
        // STATE_GONE lets checkMIState trigger a show again later.
        state = STATE_GONE;
    }

    /**
     * Clears the activity before removing the views, so later messages cannot reach the old
     * Activity; after this, initMI is needed before ADD_MI can rebuild the icon.
     */
    public void doDestroyMI() {
        try {
            act = null;
            doRemoveMI();
        } catch (Exception e) {
            LogDebugger.exception(e);
        }
    }


    /**
     * When needShow is false it hides everything, unless the icon is already fully hidden and has
     * no sized window. Otherwise isCurrent true re-shows an icon that is hidden or gone, and
     * isCurrent false hides everything.
     */
    public void checkMIState(boolean isCurrent) {
        if (!needShow) {
            if (state != STATE_HIDE_ALL || (markParams != null && markParams.width > 0)) {
                hideAllMI();
            }
            return;
        }
        if (isCurrent) {
            if (state == STATE_HIDE_ALL || state == STATE_GONE) {
                // Posted with no delay and a fresh timestamp, so it passes the downTime check.
                // doHideMI then runs the hide animation, whose docking phases make the mark
                // visible again at the edge.
                sendMsg(HIDE_MI, System.currentTimeMillis() + "");
            }
        } else {
            if (state != STATE_HIDE_ALL) {
                hideAllMI();
            }
        }
    }

    /**
     * The flag is stored even before the views exist, but nothing else happens until initMI has
     * set up the activity, window manager and icon.
     */
    public void setNeedShow(boolean ns) {
        needShow = ns;
        if (act == null || wm == null || mMark == null) {
            return;
        }
        if (!needShow) {
            cancelAnim();
            hideAllMI();
        } else {
            checkMIState(ns);
        }
    }

    /**
     * Marks the model cancelled and leaves it with no listener, so the save and hide callbacks are
     * not attached to a run that was cut short.
     */
    private void cancelAnim() {
        isAnimating = false;
        if (mMIAnimModel != null) {
            mMIAnimModel.setCancel();
            mMIAnimModel.setMIAnimListener(null);
        }
    }

    /**
     * The casts truncate fractional deltas, so moves of less than a pixel are dropped.
     */
    private void setTranslationXY(float dx, float dy) {
        if (mMark == null) {
            return;
        }
        markParams.x = (int) (markParams.x + dx);
        markParams.y = (int) (markParams.y + dy);
        updatePosition();
    }

    /**
     * Only the mark window is moved; the flag keeps the layout it was given when added. A
     * zero-width mark is given the transparent image.
     */
    public void updatePosition() {
        if (wm == null) {
            return;
        }
        try {
            if (mMark != null && markParams != null) {
                if (markParams.width == 0) {
                    mMark.setImageResource(ResourceUtil.getDrawableId(act, "fzg_mi_transparent"));
                }
                wm.updateViewLayout(mMark, markParams);
            }
        } catch (Exception e) {
            LogDebugger.exception(e);
        }
    }

    /**
     * Starts the fade-and-dock animation unless it is already docked, busy, being dragged or not
     * wanted.
     */
    private void doHideMI() {
        if (mMark == null) {
            return;
        }
        if (state != STATE_HIDE && !isAnimating && !isMoving && needShow) {
            state = STATE_HIDE;
            mMIAnimModel.resetAnim();
            mMIAnimModel.setHAnim(0, 8);
            mMIAnimModel.setMIAnimListener(mHideAnimListener);
            sendMsg(ANIM_MI);
        }
    }

    /**
     * The layout is pushed before x is changed, so the edge position (0, or maxRight - width/2,
     * e.g. 1080-50 = 1030) is stored but applied only at the next updateViewLayout. The view is
     * set to GONE.
     */
    private void doHideAllMI() {
        if (mMark != null && state != STATE_HIDE_ALL) {
            try {
                state = STATE_HIDE_ALL;
                isMoving = false;
                cancelAnim();
                int sx = markParams.x;
                if (sx < maxRight / 2) {
                    sx = 0;
                } else {
                    sx = maxRight - width / 2;
                }
                mMark.setImageResource(ResourceUtil.getDrawableId(act, "fzg_mi_transparent"));
                if (wm != null) {
                    wm.updateViewLayout(mMark, markParams);
                }
                markParams.x = sx;
                mMark.setVisibility(View.GONE);
            } catch (Exception e) {
                LogDebugger.exception(e);
            }
        }
    }

    /**
     * Runs the show animation, whose listener later schedules the delayed dock; if the icon is not
     * wanted, it hides everything instead.
     */
    private void doShowMI() {
        if (mMark != null && state != STATE_NORMAL && !isAnimating && !isMoving && needShow) {
            state = STATE_NORMAL;
            mMIAnimModel.resetAnim();
            mMIAnimModel.setSAnim(0, 20);
            mMIAnimModel.setMIAnimListener(mShowAnimListener);
            sendMsg(ANIM_MI);
        } else if (!needShow) {
            sendMsg(HIDE_ALL_MI);
        }
    }

    public void setMIDestroy() {
        sendMsg(DESTROY_MI);
    }

    /**
     * Setting needShow false first cancels the animation and queues HIDE_ALL_MI, which runs before
     * REMOVE_MI because the handler keeps posting order.
     */
    public void setMIRemove() {
        setNeedShow(false);
        sendMsg(REMOVE_MI);
    }

    public void showBig() {
        sendMsg(SHOW_BIG);
    }

    public void removeBig() {
        sendMsg(REMOVE_BIG);
    }

    /**
     * Builds the address from the configured URL plus the session token from SDKConfig, then opens
     * it in a web dialog.
     */
    public void doShowBig() {
        SdkConfigModel mSdkConfigModel = FZGSDK.getSdkConfig(act);
        //从后台配置的URL
        String coinRecordUrl = mSdkConfigModel.getUcerter_url() + "";
        String url = SDKConfig.addToken2Url(coinRecordUrl);
        FZGSDK.showWebDialog(act, url, "个人中心");
    }


    /**
     * Shared callbacks: on end it clears the busy flag and saves the position; on cancel it shows
     * the normal or transparent image depending on needShow.
     */
    class MyAnimatorListener implements MIAnim.MIAnimListener {

        @Override
        public void onAnimationEnd() {
            isAnimating = false;
            saveXY();
        }

        @Override
        public void onAnimationCancel() {
            if (mMark != null) {
                if (needShow)
                    mMark.setImageResource(ResourceUtil.getDrawableId(act, "fzg_mi_normal"));
                else
                    mMark.setImageResource(ResourceUtil.getDrawableId(act, "fzg_mi_transparent"));
            }
        }
    }

    /**
     * After the snap to an edge, it schedules the delayed dock.
     */
    class MoveAnimListener extends MyAnimatorListener {

        @Override
        public void onAnimationEnd() {
            super.onAnimationEnd();
            hideMI();
        }
    }

    /**
     * Adds nothing to the shared end handling, so the docked position is saved without scheduling
     * anything else.
     */
    class HideAnimListener extends MyAnimatorListener {
        @Override
        public void onAnimationEnd() {
            super.onAnimationEnd();
        }
    }

    /**
     * Once the icon is fully shown, it schedules the dock TIME_HIDE later.
     */
    class ShowAnimListener extends MyAnimatorListener {

        @Override
        public void onAnimationEnd() {
            super.onAnimationEnd();
            hideMI();
        }
    }

    /**
     * Written on every ACTION_DOWN; HIDE_MI messages created earlier than this are ignored.
     */
    public long downTime = 0;
    public String initTab = "";

    /**
     * Turns raw touch events into tap, drag and release-snap behaviour; downX/lastX track the
     * touch start and the last applied point.
     */
    private class TouchListener implements View.OnTouchListener {
        int downX = 0;
        int downY = 0;
        float dx = 0;
        float dy = 0;
        int lastX = 0;
        int lastY = 0;
        int lastDx = 0;
        int lastDy = 0;
        long lastTime = 0;
        boolean canClick = true;

        /**
         * Also clears the shared isMoving flag when a new icon is built.
         */
        public TouchListener() {
            downX = 0;
            downY = 0;
            dx = 0;
            dy = 0;
            isMoving = false;
            canClick = true;
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Returns true for every event except moves, so the icon window keeps the gesture.
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    handleActionDown(event);
                    break;
                case MotionEvent.ACTION_MOVE:
                    return handleActionMove(event);
                case MotionEvent.ACTION_UP:
                    handleActionUp(event);
                    break;
            }
            return true;
        }

        /**
         * Stops any animation, and if the icon is docked, restores it to full opacity with its x
         * half off screen (-width/2 on the left, maxRight - width/2 on the right). That x takes
         * effect at the next layout update.
         */
        private void handleActionDown(MotionEvent event) {
            downX = (int) event.getRawX();
            downY = (int) event.getRawY();
            lastX = (int) event.getRawX();
            lastY = (int) event.getRawY();
            cancelAnim();
            canClick = true;
            downTime = System.currentTimeMillis();
            if (state == STATE_HIDE && mMark != null) {
                state = STATE_NORMAL;
                mMark.setImageResource(ResourceUtil.getDrawableId(act, "fzg_mi_normal"));
                markParams.alpha = 1;
                int sx = markParams.x;
                if (sx < maxRight / 2) {
                    sx = -width / 2;
                } else {
                    sx = maxRight - width / 2;
                }
                markParams.x = sx;
            }
        }

        /**
         * Moves the icon by the change since the last applied point, so the steps add up. Only the
         * vertical move is clamped: with maxBottom 1920, height 100, top 1800 and dy 50, dy
         * becomes 20. Any movement beyond twice the slop from the touch-down point rules out a
         * tap.
         */
        private boolean handleActionMove(MotionEvent event) {
            isMoving = true;
            if (mMark == null) {
                isMoving = false;
                return false;
            }
            if (state == STATE_HIDE_ALL) {
                isMoving = false;
                return false;
            }
            if (state != STATE_HIDE && state != STATE_NORMAL)
                return true;
            // After a release resets the coordinates to -1, the first move re-seeds them instead
            // of jumping the icon.
            if (downX > 0) {
                dx = (int) event.getRawX() - lastX;
                dy = (int) event.getRawY() - lastY;

                int x = markParams.x;
                int top = markParams.y;

                if (top + dy < minTop) {
                    dy = minTop - top;
                }
                if (top + height + dy > maxBottom) {
                    dy = maxBottom - top - height;
                }
                if (Math.abs(dx) > 2 || Math.abs(dy) > 2) {
                    MotionEvent cancelEvent = MotionEvent.obtain(event);
                    cancelEvent.setAction(MotionEvent.ACTION_CANCEL | (event.getActionIndex()
                            << MotionEvent.ACTION_POINTER_INDEX_SHIFT));
                    onTouch(mMark, cancelEvent);
                    setTranslationXY(dx, dy);

                    lastX = (int) event.getRawX();
                    lastY = (int) event.getRawY();
                }

                if (canClick) {
                    int cx = (int) event.getRawX() - downX;
                    int cy = (int) event.getRawY() - downY;
                    if (Math.abs(cx) > mSlop * 2 || Math.abs(cy) > mSlop * 2) {
                        canClick = false;
                    }
                }
            } else {
                downX = (int) event.getRawX();
                downY = (int) event.getRawY();
                lastX = (int) event.getRawX();
                lastY = (int) event.getRawY();
            }
            return true;
        }

        private void handleActionUp(MotionEvent event) {
            isMoving = false;
            if (mMark == null) {
                return;
            }
            int dx = (int) event.getRawX() - downX;
            int dy = (int) event.getRawY() - downY;
            // Counts as a tap only if the finger stayed within the slop of the touch-down point,
            // never went further during the gesture, and the icon is visible and wanted.
            if ((state == STATE_NORMAL || state == STATE_HIDE) && Math.abs(dx) < mSlop && Math.abs(dy) < mSlop && canClick && needShow) {
                sendMsg(SHOW_BIG);
            } else {
                downX = -1;
                downY = -1;
                lastX = -1;
                lastY = -1;
                if (isAnimating)
                    return;
                if (state == STATE_NORMAL) {
                    int x = markParams.x;
                    int y = markParams.y;
                    int destx = 0;
                    // Snaps by the icon's centre: with maxRight 1080 and width 100, x 600 gives a
                    // centre of 650, which is not below 540, so destx is 980.
                    if (x + width / 2 < maxRight / 2) {
                        destx = 0;
                    } else {
                        destx = maxRight - width;
                    }
                    mMIAnimModel.resetAnim();
                    mMIAnimModel.setTXAnim(x, destx);
                    mMIAnimModel.setMIAnimListener(mMoveAnimListener);
                    sendMsg(ANIM_MI);
                } else if (state == STATE_HIDE_ALL) {
                    showMI();
                }
            }
        }
    }


}
