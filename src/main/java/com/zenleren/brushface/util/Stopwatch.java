/*
 * Measures from a base moment on the elapsed-realtime clock, which ignores wall-clock changes, and
 * reports on the main thread.
 */
package com.zenleren.brushface.util;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.zenleren.brushface.listener.ResultListener;

// Counts up by itself from the given elapsed time, reporting like TimeCountDownTimer each second.
public class Stopwatch {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final long base;
    private ResultListener listener;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            long elapsed = SystemClock.elapsedRealtime() - base;
            TimeCountDownTimer.report(listener, elapsed / 1000);
            // Delays to the next whole second: at 2300 ms it reports 2 and waits 700 ms.
            handler.postDelayed(this, 1000 - elapsed % 1000);
        }
    };

    public Stopwatch(long elapsedMillis) {
        base = SystemClock.elapsedRealtime() - elapsedMillis;
        // If built on the main thread, a setListener call right after is in place before the first
        // tick, which runs on a later loop pass.
        handler.post(tick);
    }

    public void setListener(ResultListener listener) {
        this.listener = listener;
    }
}
