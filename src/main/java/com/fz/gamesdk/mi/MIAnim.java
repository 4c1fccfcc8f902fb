/*
 * Drives one value at a time through a frame-by-frame animation. A setter picks the type code and
 * seeds the current value, the target and the per-call step. The caller then polls the matching
 * getter once per frame, which adds the step, clamps at the target and calls setAnimEnd there.
 * resetAnim sets every value to ERROR_RESULT, so getters return that sentinel until a setter runs,
 * and each setter seeds only its own group.
 */
package com.fz.gamesdk.mi;

public class MIAnim {
    final String TAG = "MIAnim";
    private static final int ANIM_DSTEP = 15;
    /**
     * Equals 5, the finer divisor used when the distance is under 15.
     */
    private static final int ANIM_DSTEP2 = ANIM_DSTEP / 3;
    /**
     * Sentinel written by resetAnim and returned by any getter whose value or target still holds
     * it.
     */
    public static final int ERROR_RESULT = -10000;

    /**
     * Each setter stores exactly one of these codes in type.
     */
    public int TYPE_TRANSLATION_X = 1;
    public int TYPE_ALPHA = 16;
    public int TYPE_STEP = 256;
    public int TYPE_HIDE = 4096;

    public MIAnimListener mMIAnimListener;

    public int type = 0;

    /*
     * x的变化
     */
    public int nowX = 0;
    public int destX = 0;
    public int dx = 0;
    /*
     * alpha的变化
     */
    public float nowA = 0;
    public float destA = 0;
    public float da = 0;
    /*
     * 值的变换
     */
    public int nowStep = 0;
    public int destStep = 0;
    public int ds = 0;
    /*
     * 显示长度的变换
     */
    public int nowH = 0;
    public int destH = 0;
    public int dh = 0;

    /*
     * 动画控制标识
     */
    public boolean isEnd = false;
    public boolean isCancel = false;

    public MIAnim() {
    }

    public void resetAnim() {
        type = 0;

        nowX = ERROR_RESULT;
        destX = ERROR_RESULT;
        dx = ERROR_RESULT;

        nowA = ERROR_RESULT;
        destA = ERROR_RESULT;
        da = ERROR_RESULT;

        nowStep = ERROR_RESULT;
        destStep = ERROR_RESULT;
        ds = ERROR_RESULT;

        nowH = ERROR_RESULT;
        destH = ERROR_RESULT;
        dh = ERROR_RESULT;

        isEnd = false;
        isCancel = false;

        mMIAnimListener = null;
    }

    public void setTXAnim(int now, int dest) {
        type = TYPE_TRANSLATION_X;

        destX = dest;
        nowX = now;
        dx = destX - nowX;
        // The step is about a fifteenth of the distance, or a fifth for short distances: 0 to 100
        // gives 100/15 = 6, while 0 to 10 gives 10/15 = 0 and so 10/5 = 2.
        if (Math.abs(dx / ANIM_DSTEP) < 1) {
            dx = dx / ANIM_DSTEP2;
        } else {
            dx = dx / ANIM_DSTEP;
        }
        // Distances under 5 still divide to 0, so the step becomes 1 toward the target and
        // getXValue can still reach it.
        if (dx == 0) {
            if (now > dest) {
                dx = -1;
            } else {
                dx = 1;
            }
        }
    }

    public void setAAnim(int now, int dest) {
        type = TYPE_ALPHA;

        nowA = now;
        destA = dest;
        // The step is always +0.1, so when dest is below now the first getAValue call lands on
        // dest and ends.
        da = 0.1F;
    }

    public void setSAnim(int now, int dest) {
        type = TYPE_STEP;

        nowStep = now;
        destStep = dest;
        ds = 1;
    }

    public void setHAnim(int now, int dest) {
        type = TYPE_HIDE;

        nowH = now;
        destH = dest;
        dh = 1;
    }

    public int getType() {
        return type;
    }
    
    public int getXValue() {
        if (nowX == ERROR_RESULT || destX == ERROR_RESULT) {
            return ERROR_RESULT;
        }
        nowX += dx;
        // The value is pinned to destX once it reaches or passes it. Later calls step past and are
        // pinned again, so setAnimEnd fires on every call from then on.
        if (dx > 0 && nowX >= destX) {
            nowX = destX;
            setAnimEnd();
        } else if (dx < 0 && nowX <= destX) {
            nowX = destX;
            setAnimEnd();
        }
        return nowX;
    }

    public float getAValue() {
        if (nowA == ERROR_RESULT || destA == ERROR_RESULT) {
            return ERROR_RESULT;
        }
        nowA += da;
        if (da > 0 && nowA >= destA) {
            nowA = destA;
            setAnimEnd();
        } else if (da < 0 && nowA <= destA) {
            nowA = destA;
            setAnimEnd();
        }
        return nowA;
    }

    /**
     * Returns progress as nowStep over destStep: 0 to 4 gives 0.25 on the first call and 1 on the
     * fourth.
     */
    public float getSValue() {
        if (nowStep == ERROR_RESULT || destStep == ERROR_RESULT) {
            return ERROR_RESULT;
        }
        nowStep += ds;
        if (ds > 0 && nowStep >= destStep) {
            nowStep = destStep;
            setAnimEnd();
        } else if (ds < 0 && nowStep <= destStep) {
            nowStep = destStep;
            setAnimEnd();
        }
        if (nowStep == 0) {
            return 0;
        } else {
            return (float) nowStep / destStep;
        }
    }

    public float getHValue() {
        if (nowH == ERROR_RESULT || destH == ERROR_RESULT) {
            return ERROR_RESULT;
        }
        nowH += dh;
        if (dh > 0 && nowH >= destH) {
            nowH = destH;
            setAnimEnd();
        } else if (dh < 0 && nowH <= destH) {
            nowH = destH;
            setAnimEnd();
        }
        if (nowH == 0) {
            return 0;
        } else {
            return (float) nowH / destH;
        }
    }

    public boolean isCancel() {
        return isCancel;
    }

    public boolean isEnd() {
        return isEnd;
    }

    /**
     * Only raises the flag and notifies the listener; the getters never check isCancel, so callers
     * must stop polling themselves.
     */
    public void setCancel() {
        isCancel = true;
        if (mMIAnimListener != null) {
            mMIAnimListener.onAnimationCancel();
        }
    }

    public void setAnimEnd() {
        isEnd = true;
        if (mMIAnimListener != null) {
            mMIAnimListener.onAnimationEnd();
        }
    }

    public void setMIAnimListener(MIAnimListener mMIAnimListener) {
        this.mMIAnimListener = mMIAnimListener;
    }

    public interface MIAnimListener {
        public void onAnimationCancel();

        public void onAnimationEnd();
    }
}
