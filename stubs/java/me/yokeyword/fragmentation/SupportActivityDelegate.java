// Stand-in for the Fragmentation library: the activity side of the fragment stack. It loads the
// root fragment, routes the back key to the top fragment first, and pops or finishes otherwise.
package me.yokeyword.fragmentation;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.MotionEvent;

import java.util.List;

import me.yokeyword.fragmentation.anim.FragmentAnimator;

public class SupportActivityDelegate {
    private final ISupportActivity support;
    private final FragmentActivity activity;
    private FragmentAnimator fragmentAnimator;

    public SupportActivityDelegate(ISupportActivity support) {
        if (!(support instanceof FragmentActivity)) {
            throw new IllegalArgumentException("ISupportActivity must be a FragmentActivity");
        }
        this.support = support;
        this.activity = (FragmentActivity) support;
    }

    public void onCreate(Bundle savedInstanceState) {
        fragmentAnimator = support.onCreateFragmentAnimator();
    }

    public void onPostCreate(Bundle savedInstanceState) {
    }

    public void onDestroy() {
    }

    /** Touches are never blocked, since no transition ever runs. */
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return false;
    }

    /** The top fragment (its visible children first) may handle back, else the activity does. */
    public void onBackPressed() {
        List<Fragment> added = activity.getSupportFragmentManager().getFragments();
        for (int i = added.size() - 1; i >= 0; i--) {
            Fragment f = added.get(i);
            if (f instanceof ISupportFragment && !f.isHidden()) {
                if (dispatchBack(f)) return;
                break;
            }
        }
        support.onBackPressedSupport();
    }

    private boolean dispatchBack(Fragment fragment) {
        if (fragment.isAdded()) {
            List<Fragment> children = fragment.getChildFragmentManager().getFragments();
            for (int i = children.size() - 1; i >= 0; i--) {
                Fragment child = children.get(i);
                if (child instanceof ISupportFragment && ((ISupportFragment) child).isSupportVisible()
                        && dispatchBack(child)) {
                    return true;
                }
            }
        }
        return ((ISupportFragment) fragment).onBackPressedSupport();
    }

    /** Pops while more than the root entry is on the back stack, else finishes the activity. */
    public void onBackPressedSupport() {
        FragmentManager fm = activity.getSupportFragmentManager();
        if (fm.getBackStackEntryCount() > 1) SupportHelper.popBackStack(fm, null, 0);
        else activity.finish();
    }

    public FragmentAnimator getFragmentAnimator() {
        if (fragmentAnimator == null) fragmentAnimator = support.onCreateFragmentAnimator();
        return fragmentAnimator;
    }

    /**
     * Gives an animator with no animations. The library's default here is DefaultVerticalAnimator.
     */
    public FragmentAnimator onCreateFragmentAnimator() {
        return new FragmentAnimator(0, 0, 0, 0);
    }

    /** Adds the root with its own back stack entry, so the root alone counts as one entry. */
    public void loadRootFragment(int containerId, ISupportFragment to) {
        FragmentManager fm = activity.getSupportFragmentManager();
        SupportHelper.start(fm, containerId, to, null, null);
    }
}
