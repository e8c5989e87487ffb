/*
 * Runs a countdown and a stopwatch on Robolectric's main looper. Both report through one
 * ResultListener whose callbacks store hours, minutes and seconds in shown[0] to shown[2], while
 * onReset marks shown[3]. after advances the looper by a number of seconds and returns a snapshot
 * of those values.
 */
package com.zenleren.brushface;

import com.zenleren.brushface.listener.ResultListener;
import com.zenleren.brushface.util.Stopwatch;
import com.zenleren.brushface.util.TimeCountDownTimer;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;

public class CountdownTest extends ShopTestBase {
    private final String[] shown = new String[4];
    private final ResultListener listener = new ResultListener() {
        @Override
        public void onSuccess(String hours) {
            shown[0] = hours;
        }

        @Override
        public void onFailure(String minutes) {
            shown[1] = minutes;
        }

        @Override
        public void onError(String seconds) {
            shown[2] = seconds;
        }

        @Override
        public void onReset() {
            shown[3] = "reset";
        }
    };

    private List<String> after(long seconds) {
        ShadowLooper.idleMainLooper(seconds, TimeUnit.SECONDS);
        return Arrays.asList(shown);
    }

    @Test
    public void countdownAndStopwatchReportHoursMinutesAndSecondsEachSecondAndTheCountdownEndsAtZero() {
        // 3723000 ms is 1 h 2 min 3 s; after 4 s it shows 01:01:59, and 3720 s later it reaches
        // zero and resets.
        TimeCountDownTimer timer = new TimeCountDownTimer(3723000);
        timer.setTimeListener(listener);
        timer.start();
        assertEquals(Arrays.asList("01", "02", "03", null), after(0));
        assertEquals(Arrays.asList("01", "01", "59", null), after(4));
        assertEquals(Arrays.asList("00", "00", "00", "reset"), after(3720));

        // The reset mark is cleared so that the stopwatch checks can show it never fires reset.
        shown[3] = null;
        // The stopwatch counts up from 90061000 ms, which is 25 h 1 min 1 s; hours do not wrap at
        // 24, and 59 s later it shows 25:02:00.
        new Stopwatch(90061000).setListener(listener);
        assertEquals(Arrays.asList("25", "01", "01", null), after(0));
        assertEquals(Arrays.asList("25", "02", "00", null), after(59));
    }
}
