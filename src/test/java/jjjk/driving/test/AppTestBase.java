/*
 * Base class for Robolectric tests that run MainActivity against an AppServer started for each
 * test. Before each test it points the app's settings at that server and fixes the device id to
 * the one serverHasScore sends. It also resets the AppData and HomeFragment statics so every
 * launch behaves as a first start. The helpers find views by id among those actually shown, click
 * them and drain the main looper, where both screen changes and server replies arrive. waitFor
 * polls that looper until a condition holds, and tap spaces clicks far enough apart to pass the
 * app's repeat-click guard.
 */
package jjjk.driving.test;

import android.app.Activity;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import android.support.v4.app.Fragment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import jjjk.driving.server.AppServer;
import jjjk.driving.test.home.HomeFragment;
import jjjk.driving.test.test_pager.BaseTestPager;
import jjjk.driving.test.test_pager.MainViewPager;
import me.yokeyword.fragmentation.SupportHelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the server stand-in and the app as a new user would: a fresh install on device "device-1".
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected AppServer server;
    protected ActivityController<MainActivity> controller;
    protected MainActivity activity;

    @Before
    public void startServer() {
        server = new AppServer();
        server.start();
        // commit writes synchronously, so the URL is stored before the app reads it at launch.
        RuntimeEnvironment.getApplication().getSharedPreferences("settings", Activity.MODE_PRIVATE)
                .edit().putString("server_url", server.url()).commit();
        // The same id that serverHasScore sends, so the app treats those scores as its own.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
        // Statics outlive a test in the same JVM; without this reset a later launch would skip
        // first-start work.
        AppData.initialized = false;
        AppData.baseUrl = "";
        AppData.pendingMessage = "";
        HomeFragment.selectedTab = HomeFragment.TAB_DRIVING;
    }

    @After
    public void stopServer() {
        server.shutdown();
    }

    protected MainActivity launch() {
        // setup takes the activity from create through resume to visible.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        // Drains posted work so the first screen is complete before the test looks at it.
        idle();
        return activity;
    }

    /** Leaves the app and starts it again, as after closing it: the stored data stays. */
    protected MainActivity relaunch() {
        // Only the activity is torn down; Realm files and preferences carry over to the next
        // launch.
        controller.pause().stop().destroy();
        return launch();
    }

    /** A score the server holds for this device, as the app uploads it. */
    protected void serverHasScore(int subject, int score) throws java.io.IOException {
        String json = "{\"subjectType\":" + subject + ",\"userId\":0,\"deviceId\":\"device-1\",\"score\":" + score
                + ",\"level\":\"一般司机\",\"length\":\"00:10:00\",\"dateTime\":\"2026年12月01日\"}";
        okhttp3.Request request = new okhttp3.Request.Builder().url(server.url() + "scores")
                .post(okhttp3.RequestBody.create(okhttp3.MediaType.parse("application/json"), json)).build();
        // Posted straight to the server without going through the app; the response is closed
        // unread.
        new okhttp3.OkHttpClient().newCall(request).execute().close();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper, where the server's replies arrive, until the condition holds. */
    protected static void waitFor(BooleanSupplier condition) {
        // Gives the server up to 10 seconds. Its replies are posted to the looper from other
        // threads, so each pass drains the looper before checking.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            try {
                // A short sleep lets the server's threads make progress between drains.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The views with this id that the user can see, in drawing order. */
    protected List<View> allShown(int id) {
        List<View> found = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), id, found);
        return found;
    }

    private static void collect(View view, int id, List<View> found) {
        // isShown also checks ancestors, so the search stops at a hidden subtree.
        if (!view.isShown()) {
            return;
        }
        if (view.getId() == id) {
            found.add(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), id, found);
            }
        }
    }

    /** The one view with this id that the user can see. */
    @SuppressWarnings("unchecked")
    protected <T extends View> T shown(int id) {
        List<View> found = allShown(id);
        // Fails when no view or several views are shown, naming the id in the message.
        assertEquals("shown views with id " + activity.getResources().getResourceEntryName(id), 1, found.size());
        return (T) found.get(0);
    }

    protected String text(int id) {
        return ((TextView) shown(id)).getText().toString();
    }

    protected void click(int id) {
        shown(id).performClick();
        idle();
    }

    /**
     * Static, so the spacing also holds from one test to the next in the same JVM.
     */
    private static long lastTap;

    /** Clicks a button that drops a second tap within a second (CommonUtils.isIntervalElapsed), as a user waits. */
    protected void tap(int id) {
        // 1100 ms leaves a 100 ms margin over the one-second guard. A tap 300 ms after the last
        // one sleeps 800 ms.
        long wait = lastTap + 1100 - System.currentTimeMillis();
        if (wait > 0) {
            try {
                Thread.sleep(wait);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        click(id);
        // Taken after the click, so the next tap is timed from the end of this one.
        lastTap = System.currentTimeMillis();
    }

    /** On the login page: asks for the SMS code, reads it as the phone would, agrees and signs in. */
    protected void signIn(String mobile) {
        ((EditText) shown(R.id.phone)).setText(mobile);
        click(R.id.time);
        // The server issues the code asynchronously, so the test waits until it exists and then
        // types it in.
        waitFor(() -> server.verifyCode(mobile) != null);
        ((EditText) shown(R.id.code)).setText(server.verifyCode(mobile));
        ((CheckBox) shown(R.id.agrement)).setChecked(true);
        tap(R.id.button_login);
        // Sign-in counts as done once the token is stored.
        waitFor(() -> activity.appData.userHistory.getToken() != null);
        // One more drain lets the screens react to the sign-in before the caller checks them.
        idle();
    }

    /** The practice or exam screen on top. */
    protected MainViewPager pager() {
        return SupportHelper.findFragment(activity.getSupportFragmentManager(), MainViewPager.class);
    }

    /** The question page that the user sees. */
    protected View page() {
        for (Fragment fragment : pager().getChildFragmentManager().getFragments()) {
            // Several question fragments can exist at once; the user-visible hint marks the one on
            // screen.
            if (fragment instanceof BaseTestPager && fragment.getUserVisibleHint()) {
                return fragment.getView();
            }
        }
        throw new AssertionError("no page shown");
    }

    protected void clickOnPage(int id) {
        page().findViewById(id).performClick();
        idle();
    }

    /** Lets the pager's delayed page turn run. */
    protected static void pageTurn() {
        // 500 ms of looper time runs the delayed turn without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }
}
