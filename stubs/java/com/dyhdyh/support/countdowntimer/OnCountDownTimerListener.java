// Stand-in for CountDownTimerSupport (com.dyhdyh.support.countdowntimer): tick and finish callbacks.
package com.dyhdyh.support.countdowntimer;

public interface OnCountDownTimerListener {
    void onTick(long millisUntilFinished);
    void onFinish();
}
