/*
 * Schedules a task to run on the main thread after a delay, so code on any thread can hand later
 * UI work to the main looper.
 */
package util;

import android.os.Handler;
import android.os.Looper;

public class Util {

    /**
     * Runs the task once on the main thread after the delay in milliseconds.
     */
    public static void setTimeout(Runnable runnable, int delayMillis) {
        new Handler(Looper.getMainLooper()).postDelayed(runnable, delayMillis);
    }
}
