/*
 * Process-wide stopwatch that counts seconds by reposting a task to a Handler every 1000 ms, and
 * formats the total as HH:mm:ss. start, pause and reset control the posting. The count grows only
 * while the task is queued.
 */
package me.common.util;

import android.os.Handler;

import java.text.SimpleDateFormat;
import java.util.TimeZone;

public class ElapsedTimer {
    private static ElapsedTimer instance = new ElapsedTimer();
    private Handler handler;
    private long elapsedMillis = 0;

    private ElapsedTimer() {
        // Handler() binds to the looper of the thread that first loads this class, so that thread
        // must have a looper.
        handler = new Handler();
    }

    private Runnable tickTask = new Runnable() {
        @Override
        public void run() {
            elapsedMillis += 1000;
            handler.postDelayed(this, 1000);
        }
    };

    public static ElapsedTimer getInstance() {
        return instance;
    }

    /**
     * 时间转换成字符串
     */
    public String formatElapsed() {
        SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss");
        format.setTimeZone(TimeZone.getTimeZone("GMT+0"));
        // Formatting the millisecond count in GMT yields clock-style hours. For example, 3725000
        // ms prints 01:02:05. The hour field wraps after 24 hours.
        return format.format(elapsedMillis);
    }

    public void start() {
        handler.postDelayed(tickTask, 1000);
    }

    public void pause() {
        handler.removeCallbacksAndMessages(null);
    }

    public void reset() {
        handler.removeCallbacksAndMessages(null);
        elapsedMillis = 0;
    }

}
