/*
 * Checks that the net module's MainActivity is declared in the manifest, starts, and fills its
 * request parameters when clicked.
 */
package me.common.net;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.content.ComponentName;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class NetMainActivityTest {

    @Test
    public void isRegisteredStartsAndItsClickFillsTheParams() throws Exception {
        // getActivityInfo throws NameNotFoundException for an activity the manifest does not
        // declare, which fails the test.
        RuntimeEnvironment.getApplication().getPackageManager()
                .getActivityInfo(new ComponentName(RuntimeEnvironment.getApplication(), MainActivity.class), 0);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // click is called directly with null for the view, so the test passes only if the handler
        // does not use that view.
        activity.click(null);
        assertEquals("demo_user", activity.params.get("username"));
        assertEquals(2, activity.params.size());
    }
}
