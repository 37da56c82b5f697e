/*
 * Support-library Fragment that implements ISupportFragment by forwarding lifecycle callbacks,
 * visibility changes and navigation requests to one SupportFragmentDelegate. The delegate supplies
 * the host activity, which is cached in the activity field at attach time for subclasses.
 * Navigation helpers such as startFragment, startForResult, startWithPop, replaceFragment,
 * showHideFragment and popSelf are thin wrappers, so transaction behaviour comes entirely from the
 * delegate.
 */
package me.common.base;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.animation.Animation;

import me.yokeyword.fragmentation.ISupportFragment;
import me.yokeyword.fragmentation.SupportFragmentDelegate;
import me.yokeyword.fragmentation.SupportHelper;
import me.yokeyword.fragmentation.anim.FragmentAnimator;

public class MySupportFragment extends Fragment implements ISupportFragment {
    /**
     * Null until onAttach(Activity) has run.
     */
    protected FragmentActivity activity;
    /**
     * Creation hooks call super before the delegate. Teardown hooks onDestroyView and onDestroy call the delegate
     * first.
     */
    final SupportFragmentDelegate fragmentDelegate = new SupportFragmentDelegate(this);

    @Override
    public SupportFragmentDelegate getSupportDelegate() {
        return fragmentDelegate;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        fragmentDelegate.onAttach(activity);
        // The activity is read back from the delegate after its onAttach has run, so the field
        // holds what the delegate recorded.
        this.activity = fragmentDelegate.getActivity();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fragmentDelegate.onCreate(savedInstanceState);
    }

    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        // The choice of animation is left entirely to the delegate; the platform's default
        // implementation is not called.
        return fragmentDelegate.onCreateAnimation(transit, enter, nextAnim);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        fragmentDelegate.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        fragmentDelegate.onSaveInstanceState(outState);
    }

    @Override
    public void onResume() {
        super.onResume();
        fragmentDelegate.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        fragmentDelegate.onPause();
    }

    @Override
    public void onDestroyView() {
        // The delegate runs before super.onDestroyView(), matching the teardown order.
        fragmentDelegate.onDestroyView();
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        fragmentDelegate.onDestroy();
        super.onDestroy();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        fragmentDelegate.onHiddenChanged(hidden);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        fragmentDelegate.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * This callback and the following ones pass straight through to the delegate without extra
     * work. Subclasses that override them can call super to keep the delegate's behaviour.
     */
    @Override
    public void onEnterAnimationEnd(Bundle savedInstanceState) {
        fragmentDelegate.onEnterAnimationEnd(savedInstanceState);
    }

    @Override
    public void onNewBundle(Bundle newState) {
        fragmentDelegate.onNewBundle(newState);
    }

    @Override
    public void onSupportVisible() {
        fragmentDelegate.onSupportVisible();
    }

    @Override
    public void onSupportInvisible() {
        fragmentDelegate.onSupportInvisible();
    }

    /**
     * Made final so that visibility is always answered by the delegate's own tracking.
     */
    @Override
    public final boolean isSupportVisible() {
        return fragmentDelegate.isSupportVisible();
    }

    @Override
    public FragmentAnimator onCreateFragmentAnimator() {
        return fragmentDelegate.onCreateFragmentAnimator();
    }

    /**
     * Returns the delegate's answer. This is separate from CommonFragment.handleBackPressed, which
     * BaseActivity calls from its key handler.
     */
    @Override
    public boolean onBackPressedSupport() {
        return fragmentDelegate .onBackPressedSupport();
    }

    /**
     * requestCode is the value that was passed to startForResult when the target fragment was
     * started.
     */
    @Override
    public void onFragmentResult(int requestCode, int resultCode, Bundle data) {
        fragmentDelegate.onFragmentResult(requestCode, resultCode, data);

    }

    @Override
    public void onLazyInitView(Bundle bundle) {
        fragmentDelegate.onLazyInitView(bundle);
    }

    protected void popSelf() {
        fragmentDelegate.pop();
    }

    public void startFragment(ISupportFragment supportFragment) {
        fragmentDelegate.start(supportFragment);
    }

    /**
     * showPosition is an index into toFragments, and all of the fragments are placed into
     * containerId.
     */
    public void loadMultipleRootFragments(int containerId, int showPosition, ISupportFragment... toFragments) {
        fragmentDelegate.loadMultipleRootFragment(containerId, showPosition, toFragments);
    }

    public void startWithPop(ISupportFragment toFragment) {
        fragmentDelegate.startWithPop(toFragment);
    }

    public void startForResult(ISupportFragment toFragment, int requestCode) {
        fragmentDelegate.startForResult(toFragment, requestCode);
    }

    /**
     * Replacement is delegated; how the back stack is affected depends on the delegate's
     * replaceFragment.
     */
    public void replaceFragment(ISupportFragment to) {
            fragmentDelegate.replaceFragment(to);

    }

    public void showHideFragment(ISupportFragment showFragment) {
        fragmentDelegate.showHideFragment(showFragment);
    }

    protected void hideSoftInput() {
        fragmentDelegate.hideSoftInput();
    }

    /**
     * Pops every fragment above the root through the delegate's popToRoot.
     */
    public void clearBackStack() {
        fragmentDelegate.popToRoot();
    }

    public <T extends ISupportFragment> T findFragment(Class<T> fragmentClass) {
        // Differs from findChildFragment only in the source passed to SupportHelper.findFragment:
        // getChildFragmentManager() here, getFragmentManager() there.
        return SupportHelper.findFragment(getChildFragmentManager(), fragmentClass);
    }

    /**
     * getFragmentManager() is the manager that holds this fragment, so this search covers its
     * siblings rather than its children.
     */
    public <T extends ISupportFragment> T findChildFragment(Class<T> fragmentClass) {
        return SupportHelper.findFragment(getFragmentManager(), fragmentClass);
    }
}
