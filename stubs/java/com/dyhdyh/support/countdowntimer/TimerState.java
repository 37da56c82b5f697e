// Stand-in for CountDownTimerSupport (com.dyhdyh.support.countdowntimer): the timer's state.
package com.dyhdyh.support.countdowntimer;

public enum TimerState {
    START, PAUSE, FINISH
}
