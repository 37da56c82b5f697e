/*
 * Takes an activity through attach and does nothing with it, keeping no reference.
 */
package jjjk.driving.test.common;

import android.app.Activity;

/**
 * Takes the messages meant for the user and shows none of them: AppData hands it the activity at
 * start, and it keeps quiet.
 */
public class SilentMessageHandler {

    public void attach(Activity activity) {
    }
}
