/*
 * Sends a message to the Android log at debug priority under the fixed tag "driving".
 */
package jjjk.driving.test.common;

import android.util.Log;

/**
 * Debug output of the app, under one tag.
 */
public class DebugLog {

    public static void log(String message) {
        Log.d("driving", message);
    }
}
