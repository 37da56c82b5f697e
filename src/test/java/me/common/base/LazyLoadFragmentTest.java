/*
 * Checks LazyLoadFragment's contract through a subclass that counts its callbacks. loadLazyData
 * runs only once the fragment has a view and is visible to the user, and onFragmentInvisible runs
 * only while the view exists. Detaching and reattaching lets the data load again.
 */
package me.common.base;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import jjjk.driving.test.R;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class LazyLoadFragmentTest {

    /** The library's caller: counts its two callbacks. */
    public static class Counting extends LazyLoadFragment {
        int loads;
        int invisibles;

        @Override
        protected int getLayoutResId() {
            // Any layout serves here; the about layout gives the fragment a view.
            return R.layout.about;
        }

        @Override
        protected void loadLazyData() {
            loads++;
        }

        @Override
        protected void onFragmentInvisible() {
            invisibles++;
        }
    }

    @Test
    public void loadsOnceTheViewExistsAndIsVisibleAndResetsWithTheView() {
        BaseActivity activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
        Counting fragment = new Counting();
        // Before the fragment is added there is no view, so turning visibility off loads nothing.
        fragment.setUserVisibleHint(false);
        assertEquals(0, fragment.loads);
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        // Added but not visible: still no load.
        assertEquals(0, fragment.loads);
        fragment.setUserVisibleHint(true);
        assertEquals(1, fragment.loads);
        fragment.setUserVisibleHint(false);
        assertEquals(1, fragment.invisibles);

        // Detaching destroys the fragment's view, so hiding it now reports no further
        // invisibility.
        activity.getSupportFragmentManager().beginTransaction().detach(fragment).commitNow();
        fragment.setUserVisibleHint(false);
        assertEquals(1, fragment.invisibles);
        activity.getSupportFragmentManager().beginTransaction().attach(fragment).commitNow();
        // Reattaching recreates the view but loads nothing while the hint is false; the next
        // visible hint loads again, making 2.
        assertEquals(1, fragment.loads);
        fragment.setUserVisibleHint(true);
        assertEquals(2, fragment.loads);
    }
}
