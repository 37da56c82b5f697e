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
     * Null until a(Activity) has run.
     */
    protected FragmentActivity activity;
    /**
     * Creation hooks call super before the delegate. Teardown hooks f and D call the delegate
     * first.
     */
    final SupportFragmentDelegate fragmentDelegate = new SupportFragmentDelegate(this);

    @Override
    public SupportFragmentDelegate ax() {
        return fragmentDelegate;
    }

    @Override
    public void a(Activity activity) {
        super.a(activity);

        fragmentDelegate.a(activity);
        // The activity is taken from the delegate, not from the parameter.
        this.activity = fragmentDelegate.n();
    }

    @Override
    public void b(Bundle savedInstanceState) {
        super.b(savedInstanceState);
        fragmentDelegate.a(savedInstanceState);
    }

    @Override
    public Animation a(int transit, boolean enter, int nextAnim) {
        return fragmentDelegate.a(transit, enter, nextAnim);
    }

    @Override
    public void d(Bundle savedInstanceState) {
        super.d(savedInstanceState);
        fragmentDelegate.c(savedInstanceState);
    }

    @Override
    public void e(Bundle outState) {
        super.e(outState);
        fragmentDelegate.b(outState);
    }

    @Override
    public void B() {
        super.B();
        fragmentDelegate.a();
    }

    @Override
    public void C() {
        super.C();
        fragmentDelegate.b();
    }

    @Override
    public void f() {
        // The delegate runs before super.f(), matching the teardown order.
        fragmentDelegate.c();
        super.f();
    }

    @Override
    public void D() {
        fragmentDelegate.d();
        super.D();
    }

    @Override
    public void b(boolean hidden) {
        super.b(hidden);
        fragmentDelegate.a(hidden);
    }

    @Override
    public void d(boolean isVisibleToUser) {
        super.d(isVisibleToUser);
        fragmentDelegate.b(isVisibleToUser);
    }

    @Override
    public void o(Bundle savedInstanceState) {
        fragmentDelegate.d(savedInstanceState);
    }

    @Override
    public void p(Bundle newState) {
        fragmentDelegate.e(newState);
    }

    @Override
    public void ay() {
        fragmentDelegate.e();
    }

    @Override
    public void az() {
        fragmentDelegate.f();
    }

    @Override
    public final boolean aA() {
        return fragmentDelegate.g();
    }

    @Override
    public FragmentAnimator au() {
        return fragmentDelegate.h();
    }

    @Override
    public boolean aB() {
        return fragmentDelegate .j();
    }

    @Override
    public void a(int requestCode, int resultCode, Bundle data) {
        fragmentDelegate.a(requestCode, resultCode, data);

    }

    @Override
    public void a(Bundle bundle) {
        fragmentDelegate.f(bundle);
    }

    /**
     * The wrappers below expose delegate calls under readable names.
     */
    protected void popSelf() {
        fragmentDelegate.k();
    }

    public void startFragment(ISupportFragment supportFragment) {
        fragmentDelegate.a(supportFragment);
    }

    public void loadMultipleRootFragments(int containerId, int showPosition, ISupportFragment... toFragments) {
        fragmentDelegate.a(containerId, showPosition, toFragments);
    }

    public void startWithPop(ISupportFragment toFragment) {
        fragmentDelegate.b(toFragment);
    }

    public void startForResult(ISupportFragment toFragment, int requestCode) {
        fragmentDelegate.a(toFragment, requestCode);
    }

    public void replaceFragment(ISupportFragment to) {
            fragmentDelegate.c(to);

    }

    public void clearBackStack() {
        fragmentDelegate.l();
    }

    public <T extends ISupportFragment> T findFragment(Class<T> fragmentClass) {
        // Differs from findChildFragment only in the source passed to SupportHelper.a: p() here,
        // o() there.
        return SupportHelper.a(p(), fragmentClass);
    }

    public <T extends ISupportFragment> T findChildFragment(Class<T> fragmentClass) {
        return SupportHelper.a(o(), fragmentClass);
    }
}
