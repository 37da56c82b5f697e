/*
 * Checks MainActivity's key handling. Enter is consumed and closes the soft keyboard whether or
 * not a field has focus. Back on a screen above home pops just that screen.
 */
package jjjk.driving.test;

import android.content.Context;
import android.view.KeyEvent;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowInputMethodManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class BaseActivityTest extends AppTestBase {

    /** A device whose keyboard serves the focused field (the host's own answers that none does). */
    @Implements(InputMethodManager.class)
    public static class ActiveKeyboard extends ShadowInputMethodManager {
        /**
         * Lets the soft keyboard report active, so a hide can be seen in the shadow's state.
         */
        @Implementation
        protected boolean isActive() {
            return true;
        }
    }

    @Test
    @Config(shadows = ActiveKeyboard.class)
    public void enterHidesTheKeyboard() {
        launch();
        assertTrue(activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER))); // no view has focus
        // Opens a page that has the phone field.
        click(R.id.jiesuojiqiao);
        EditText phone = shown(R.id.phone);
        phone.requestFocus();
        shadowOf(activity).setCurrentFocus(phone); // the host does not follow focus for getCurrentFocus
        InputMethodManager keyboard = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Shows the keyboard for the field so that Enter has something to hide.
        keyboard.showSoftInput(phone, 0);
        assertTrue(shadowOf(keyboard).isSoftInputVisible());
        assertTrue(activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER)));
        assertFalse(shadowOf(keyboard).isSoftInputVisible());
    }

    @Test
    public void backAboveTheHomeScreenGoesToTheCurrentScreen() {
        launch();
        // The first shown order_pager_start opens a screen above home, making two back-stack
        // entries.
        allShown(R.id.order_pager_start).get(0).performClick();
        idle();
        assertEquals(2, activity.getSupportFragmentManager().getBackStackEntryCount());
        // Sent as a key event so the activity's own key handling is exercised.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        idle();
        // Only the top entry was popped, and home's jiakao view is shown again, once.
        assertEquals(1, activity.getSupportFragmentManager().getBackStackEntryCount());
        assertEquals(1, allShown(R.id.jiakao).size());
    }
}
