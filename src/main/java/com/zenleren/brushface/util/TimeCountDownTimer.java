/*
 * Splits a second count into hours, minutes and seconds for any ResultListener, used by this timer
 * and by Stopwatch.
 */
package com.zenleren.brushface.util;

import android.os.CountDownTimer;

import com.zenleren.brushface.listener.ResultListener;

/**
 * Counts down by the second: onSuccess gets the hours, onFailure the minutes and onError the
 * seconds left, as two-digit strings; at the end it shows zeros and calls onReset.
 */
public class TimeCountDownTimer extends CountDownTimer {

    private ResultListener listener;

    public TimeCountDownTimer(long millis) {
        super(millis, 1000);
    }

    public void setTimeListener(ResultListener listener) {
        this.listener = listener;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        // Rounds up, so 59,500 ms left shows 00, 01, 00 rather than dropping a second early.
        report(listener, (millisUntilFinished + 999) / 1000);
    }

    @Override
    public void onFinish() {
        report(listener, 0);
        if (listener != null) {
            listener.onReset();
        }
    }

    /**
     * Package-private and static so Stopwatch shares the same formatting; a null listener makes it
     * a no-op.
     */
    static void report(ResultListener listener, long seconds) {
        if (listener != null) {
            listener.onSuccess(twoDigits(seconds / 3600));
            listener.onFailure(twoDigits(seconds / 60 % 60));
            listener.onError(twoDigits(seconds % 60));
        }
    }

    private static String twoDigits(long value) {
        // Pads to two digits only; 100 hours shows as 100.
        return value < 10 ? "0" + value : String.valueOf(value);
    }
}
