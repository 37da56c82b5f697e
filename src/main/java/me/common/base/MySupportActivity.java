/*
 * FragmentActivity that implements the fragmentation library's ISupportActivity. It forwards
 * lifecycle callbacks, touch dispatch, back handling and animator queries to one
 * SupportActivityDelegate. The delegate receives onCreate and onPostCreate after the platform, and
 * onDestroy before it.
 */
package me.common.base;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;

import me.yokeyword.fragmentation.ISupportActivity;
import me.yokeyword.fragmentation.ISupportFragment;
import me.yokeyword.fragmentation.SupportActivityDelegate;
import me.yokeyword.fragmentation.SupportHelper;
import me.yokeyword.fragmentation.anim.FragmentAnimator;

public class MySupportActivity extends FragmentActivity implements ISupportActivity {
    final SupportActivityDelegate supportDelegate = new SupportActivityDelegate(this);

    @Override
    public SupportActivityDelegate getSupportDelegate() {
        return supportDelegate;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        supportDelegate.onCreate(savedInstanceState);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        // onCreate之后初始化
        super.onPostCreate(savedInstanceState);
        supportDelegate.onPostCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        supportDelegate.onDestroy();
        super.onDestroy();
    }

    /**
     * A touch that the delegate reports as handled is not passed on to the normal view hierarchy.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return supportDelegate.dispatchTouchEvent(ev) || super.dispatchTouchEvent(ev);
    }

    /**
     * Made final so the system back action always goes through the delegate. Subclasses customise
     * back behaviour by overriding onBackPressedSupport.
     */
    @Override
    public final void onBackPressed() {
        supportDelegate.onBackPressed();
    }

    @Override
    public void onBackPressedSupport() {
        supportDelegate.onBackPressedSupport();
    }

    @Override
    public FragmentAnimator getFragmentAnimator() {
        return supportDelegate.getFragmentAnimator();
    }

    @Override
    public FragmentAnimator onCreateFragmentAnimator() {
        return supportDelegate.onCreateFragmentAnimator();
    }

    /**
     * Places the first fragment into containerId through the delegate.
     */
    public void loadRootFragment(int containerId, ISupportFragment to) {
        supportDelegate.loadRootFragment(containerId, to);
    }


    /**
     * Searches the activity's own support fragment manager for a fragment of the given class.
     */
    public <T extends ISupportFragment> T findFragment(Class<T> fragmentClass) {
        return SupportHelper.findFragment(getSupportFragmentManager(), fragmentClass);
    }
}
