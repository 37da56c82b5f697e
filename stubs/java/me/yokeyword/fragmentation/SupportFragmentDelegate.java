// Stand-in for the Fragmentation library: the fragment side of the fragment stack. It tracks
// "support visibility" (resumed, not hidden, user-visible hint, parent visible), calls the lazy
// init and visibility hooks, and runs the stack operations as asynchronous transactions on the
// fragment's own FragmentManager (start, pop, ...) or child FragmentManager (multiple roots).
package me.yokeyword.fragmentation;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;

import me.yokeyword.fragmentation.anim.FragmentAnimator;

public class SupportFragmentDelegate {
    private final ISupportFragment support;
    private final Fragment fragment;
    private FragmentActivity activity;
    private Bundle savedInstanceState;
    private boolean visible;
    private boolean lazyInitDone;

    public SupportFragmentDelegate(ISupportFragment support) {
        if (!(support instanceof Fragment)) {
            throw new IllegalArgumentException("ISupportFragment must be a support Fragment");
        }
        this.support = support;
        this.fragment = (Fragment) support;
    }

    // Lifecycle forwards.

    public void onAttach(Activity activity) {
        this.activity = (FragmentActivity) activity;
    }

    public FragmentActivity getActivity() {
        return activity;
    }

    public void onCreate(Bundle savedInstanceState) {
        this.savedInstanceState = savedInstanceState;
    }

    /** No animations: fragments appear and disappear at once. */
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        return null;
    }

    /** The view is ready and no enter animation runs, so the enter animation "ends" here. */
    public void onActivityCreated(Bundle savedInstanceState) {
        if (savedInstanceState != null) this.savedInstanceState = savedInstanceState;
        support.onEnterAnimationEnd(this.savedInstanceState);
    }

    /**
     * Saves nothing here. The library stores the fragment's hidden state and animator in outState
     * so that they survive recreation.
     */
    public void onSaveInstanceState(Bundle outState) {
    }

    public void onResume() {
        updateVisibility();
    }

    public void onPause() {
        updateVisibility();
    }

    /** A later view gets its own lazy init. */
    public void onDestroyView() {
        lazyInitDone = false;
    }

    public void onDestroy() {
    }

    public void onHiddenChanged(boolean hidden) {
        updateVisibility();
    }

    public void setUserVisibleHint(boolean isVisibleToUser) {
        updateVisibility();
    }

    /** Recomputes visibility from the fragment's real state, calls the hooks on a change, and
     * passes the change on to the child fragments. */
    void updateVisibility() {
        Fragment parent = fragment.getParentFragment();
        boolean now = fragment.isResumed() && !fragment.isHidden() && fragment.getUserVisibleHint()
                && (!(parent instanceof ISupportFragment) || ((ISupportFragment) parent).isSupportVisible());
        if (now == visible) return;
        visible = now;
        if (now) {
            if (!lazyInitDone) {
                lazyInitDone = true;
                support.onLazyInitView(savedInstanceState);
            }
            support.onSupportVisible();
        } else {
            support.onSupportInvisible();
        }
        if (fragment.isAdded()) {
            for (Fragment child : fragment.getChildFragmentManager().getFragments()) {
                if (child instanceof ISupportFragment) {
                    ((ISupportFragment) child).getSupportDelegate().updateVisibility();
                }
            }
        }
    }

    // Defaults for the fragment's own callbacks.

    public void onEnterAnimationEnd(Bundle savedInstanceState) {
    }

    public void onLazyInitView(Bundle savedInstanceState) {
    }

    public void onSupportVisible() {
    }

    public void onSupportInvisible() {
    }

    public boolean isSupportVisible() {
        return visible;
    }

    public FragmentAnimator onCreateFragmentAnimator() {
        Activity host = fragment.getActivity();
        if (host instanceof ISupportActivity) return ((ISupportActivity) host).getFragmentAnimator();
        return new FragmentAnimator(0, 0, 0, 0);
    }

    public boolean onBackPressedSupport() {
        return false;
    }

    public void onFragmentResult(int requestCode, int resultCode, Bundle data) {
    }

    public void onNewBundle(Bundle args) {
    }

    // Stack operations. All are asynchronous; they do nothing once this fragment is detached.

    /** Adds to over this fragment's container and hides the container's current top. */
    public void start(ISupportFragment to) {
        FragmentManager fm = fragment.getFragmentManager();
        if (fm == null) return;
        SupportHelper.start(fm, fragment.getId(), to, SupportHelper.top(fm, fragment.getId(), null), null);
    }

    /** A start: nothing in the app sets a result, so the request code has no receiver. */
    public void startForResult(ISupportFragment to, int requestCode) {
        start(to);
    }

    /** Pops this fragment's entry, then starts to over the fragment that was under this one. */
    public void startWithPop(ISupportFragment to) {
        FragmentManager fm = fragment.getFragmentManager();
        if (fm == null) return;
        Fragment under = SupportHelper.top(fm, fragment.getId(), fragment);
        String entry = SupportHelper.entryName(fragment);
        if (entry != null) SupportHelper.popBackStack(fm, entry, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        SupportHelper.start(fm, fragment.getId(), to, under, entry == null ? fragment : null);
    }

    public void replaceFragment(ISupportFragment to) {
        startWithPop(to);
    }

    /** Pops the top entry of this fragment's FragmentManager. */
    public void pop() {
        FragmentManager fm = fragment.getFragmentManager();
        if (fm != null) SupportHelper.popBackStack(fm, null, 0);
    }

    /** Pops every entry above the first one. */
    public void popToRoot() {
        FragmentManager fm = fragment.getFragmentManager();
        if (fm == null || fm.getBackStackEntryCount() == 0 || fm.isStateSaved() || fm.isDestroyed()) return;
        fm.popBackStack(fm.getBackStackEntryAt(0).getId(), 0);
    }

    /** Adds all to the child container, shows only the one at showPosition, no back stack. */
    public void loadMultipleRootFragment(int containerId, int showPosition, ISupportFragment... fragments) {
        FragmentManager fm = fragment.getChildFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        for (int i = 0; i < fragments.length; i++) {
            Fragment f = (Fragment) fragments[i];
            ft.add(containerId, f, f.getClass().getName());
            if (i != showPosition) ft.hide(f);
        }
        SupportHelper.commit(fm, ft);
    }

    /** Shows show and hides the other fragments of its child container. */
    public void showHideFragment(ISupportFragment show) {
        FragmentManager fm = fragment.getChildFragmentManager();
        Fragment target = (Fragment) show;
        FragmentTransaction ft = fm.beginTransaction().show(target);
        for (Fragment f : fm.getFragments()) {
            if (f != target && f.getId() == target.getId()) ft.hide(f);
        }
        SupportHelper.commit(fm, ft);
    }

    public void hideSoftInput() {
        View view = fragment.getView();
        Activity host = fragment.getActivity();
        if (view == null || host == null) return;
        InputMethodManager imm = (InputMethodManager) host.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
}
