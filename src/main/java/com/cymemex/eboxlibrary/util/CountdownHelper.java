/*
 * Countdown timer driven by a Handler bound to the looper of the thread that builds the object.
 * start records an absolute stop time and posts a message. Each handled message then finishes,
 * waits out a final partial interval, or calls onTick and reschedules itself on the interval.
 * cancel sets a flag and removes pending messages, and the handler checks the flag first, so after
 * cancel returns no further onTick or onFinish runs. running, mCancelled and timeout let callers
 * ask whether it is counting, was cancelled, or reached the end.
 */
package com.cymemex.eboxlibrary.util;

import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

public abstract class CountdownHelper {

    private final long mMillisInFuture;
    private final long mCountdownInterval;

    /**
     * Uses SystemClock.elapsedRealtime, which keeps counting through deep sleep and ignores
     * wall-clock changes.
     */
    private long mStopTimeInFuture;

    private boolean timeout;

    private boolean mCancelled = false;

    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            synchronized (CountdownHelper.this) {
                if (mCancelled) {
                    return;
                }

                // With 10000 ms and a 3000 ms interval, ticks come at about 10000, 7000 and 4000
                // ms left. At 1000 ms left, below the interval, it waits 1000 ms without a tick
                // and then finishes.
                final long millisLeft = mStopTimeInFuture - SystemClock.elapsedRealtime();

                if (millisLeft <= 0) {
                    running = false;
                    timeout = true;
                    onFinish();
                } else if (millisLeft < mCountdownInterval) {
                    // no tick, just delay until done
                    sendMessageDelayed(obtainMessage(MSG), millisLeft);
                } else {
                    long lastTickStart = SystemClock.elapsedRealtime();
                    onTick(millisLeft);

                    // take into account user's onTick taking time to execute
                    long delay = lastTickStart + mCountdownInterval - SystemClock.elapsedRealtime();

                    // special case: user's onTick took more than interval to
                    // complete, skip to next interval
                    while (delay < 0) delay += mCountdownInterval;

                    // For example, with a 3000 ms interval and an onTick of 7000 ms, the delay of
                    // -4000 is raised to 2000.
                    sendMessageDelayed(obtainMessage(MSG), delay);
                }
            }
        }
    };

    private boolean running = false;

    public CountdownHelper(long millisInFuture, long countDownInterval) {
        mMillisInFuture = millisInFuture;
        mCountdownInterval = countDownInterval;
    }

    /**
     * Cancel the countdown.
     */
    public synchronized final void cancel() {
        mCancelled = true;
        running = false;
        mHandler.removeMessages(MSG);
    }

    /**
     * Start the countdown.
     */
    public synchronized final CountdownHelper start() {
        mCancelled = false;
        running = true;
        timeout = false;
        // A zero or negative duration calls onFinish inside start, before it returns.
        if (mMillisInFuture <= 0) {
            running = false;
            timeout = true;
            onFinish();
        } else {
            mStopTimeInFuture = SystemClock.elapsedRealtime() + mMillisInFuture;
            // The first message is sent without delay, so the first onTick arrives almost at once
            // with about the full duration left.
            mHandler.sendMessage(mHandler.obtainMessage(MSG));
        }
        return this;
    }

    /**
     * Callback fired on regular interval.
     *
     * @param millisUntilFinished The amount of time until finished.
     */
    public abstract void onTick(long millisUntilFinished);

    /**
     * Callback fired when the time is up.
     */
    public abstract void onFinish();

    private static final int MSG = 1;


    public boolean isRunning() {
        return running;
    }

    public boolean isCancelled() {
        return mCancelled;
    }

    public boolean isTimeout() {
        return timeout;
    }

}
