/*
 * Records one payment's two pre-checks, anti-tamper and fingerprint, and its final request, each
 * as -1 pending, 0 failed or 1 succeeded, and each time in milliseconds since start(). Updates
 * hold one lock so callbacks on different threads see a consistent pair of results. tryMarkPreDone
 * is a one-shot gate: the first caller gets true and fixes mPreResult, every later caller gets
 * false, which lets FqlPaySDK act on the pre-checks at most once. log writes the whole state
 * through AppLogger.
 */
package com.ixlelor.core;

import com.ixlelor.base.AppLogger;

public class InitRecord {
    final private Object mLock = new Object();
    private volatile int mAntiResult = -1;
    private volatile int mFingerResult = -1;
    /**
     * 1.防篡改与指纹其中一个返回失败则强制回调;
     * 2.防篡改与指纹同时成功则待回调;
     */
    private volatile boolean isPreDone = false;
    private volatile int mPreResult = -1;
    private volatile int mEndResult = -1;
    private volatile long mStartTime;
    private volatile long mAntiTime;
    private volatile long mFingerTime;
    private volatile long mPreTime;
    private volatile long mEndTime;

    InitRecord() {

    }

    /**
     * Must be called before any record method; otherwise every stored time is relative to 0.
     */
    InitRecord start() {
        mStartTime = System.currentTimeMillis();
        return this;
    }

    void recordAntiResult(boolean result) {
        synchronized (mLock) {
            mAntiResult = result ? 1 : 0;
            mAntiTime = System.currentTimeMillis() - mStartTime;
        }
    }

    void recordFingerResult(boolean result) {
        synchronized (mLock) {
            mFingerResult = result ? 1 : 0;
            mFingerTime = System.currentTimeMillis() - mStartTime;
        }
    }

    boolean isAntiAndFingerOk() {
        synchronized (mLock) {
            return mAntiResult == 1 && mFingerResult == 1;
        }
    }

    /**
     * Returns this so callers can chain log().
     */
    InitRecord recordEndResult(boolean result) {
        synchronized (mLock) {
            mEndResult = result ? 1 : 0;
            mEndTime = System.currentTimeMillis() - mStartTime;
        }
        return this;
    }

    /**
     * mPreResult reflects the results at the moment of the call; a failure while fingerprint is
     * still pending gives anti 0, finger -1 and pre 0.
     */
    boolean tryMarkPreDone() {
        synchronized (mLock) {
            if (!isPreDone) {
                isPreDone = true;
                mPreResult = mAntiResult == 1 && mFingerResult == 1 ? 1 : 0;
                mPreTime = System.currentTimeMillis() - mStartTime;
                return true;
            }
        }
        return false;
    }

    void log() {
        AppLogger.info("FqlPaySDK-Core", this.toString());
    }

    @Override
    public String toString() {
        return "InitRecord{"
                + "mLock=" + mLock
                + ", mAntiResult=" + mAntiResult
                + ", mFingerResult=" + mFingerResult
                + ", isPreDone=" + isPreDone
                + ", mPreResult=" + mPreResult
                + ", mEndResult=" + mEndResult
                + ", mStartTime=" + mStartTime
                + ", mAntiTime=" + mAntiTime
                + ", mFingerTime=" + mFingerTime
                + ", mPreTime=" + mPreTime
                + ", mEndTime=" + mEndTime
                + '}';
    }
}
