// Stand-in for CountDownTimerSupport (com.dyhdyh.support.countdowntimer): a pausable countdown.
package com.dyhdyh.support.countdowntimer;

import android.os.CountDownTimer;

/** Runs on the main looper through android.os.CountDownTimer, so create and call it on the main thread. */
public class CountDownTimerSupport {
    private final long millisInFuture;
    private final long countDownInterval;
    private long millisUntilFinished;
    private CountDownTimer timer;
    private TimerState timerState = TimerState.FINISH;
    private OnCountDownTimerListener listener;

    public CountDownTimerSupport(long millisInFuture, long countDownInterval) {
        this.millisInFuture = millisInFuture;
        this.countDownInterval = countDownInterval;
        this.millisUntilFinished = millisInFuture;
    }

    public void setOnCountDownTimerListener(OnCountDownTimerListener listener) { this.listener = listener; }

    /** Counts down from what remains: the full time at first and after stop() or finishing. */
    public void start() {
        if (timerState == TimerState.START) return;
        timer = new CountDownTimer(millisUntilFinished, countDownInterval) {
            @Override
            public void onTick(long millisLeft) {
                millisUntilFinished = millisLeft;
                if (listener != null) listener.onTick(millisLeft);
            }

            @Override
            public void onFinish() {
                millisUntilFinished = millisInFuture;
                timerState = TimerState.FINISH;
                timer = null;
                if (listener != null) listener.onFinish();
            }
        };
        timerState = TimerState.START;
        timer.start();
    }

    public void pause() {
        if (timerState != TimerState.START) return;
        cancel();
        timerState = TimerState.PAUSE;
    }

    public void resume() {
        if (timerState == TimerState.PAUSE) start();
    }

    /** Cancels without calling onFinish and resets to the full time. */
    public void stop() {
        cancel();
        millisUntilFinished = millisInFuture;
        timerState = TimerState.FINISH;
    }

    public boolean isStart() { return timerState == TimerState.START; }

    public TimerState getTimerState() { return timerState; }

    private void cancel() {
        if (timer != null) timer.cancel();
        timer = null;
    }
}
