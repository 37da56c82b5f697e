/*
 * Fragment base that sets shared transition animations, keeps the host BaseActivity's
 * current-fragment pointer up to date, and shows or hides a loading dialog. onAttach and
 * onHiddenChanged(false) both register the fragment with BaseActivity, which uses it to route back
 * presses to handleBackPressed. The loading dialog is held in a static field, so one reference is
 * tracked across all fragments. mainHandler lets subclasses post work that is cleared when the
 * view is destroyed.
 */
package me.common.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;

import com.android.tu.loadingdialog.LoadingDialog;

import me.common.R;
import me.yokeyword.fragmentation.anim.FragmentAnimator;

/**
 * 公共的Fragment，统一页面转场动画和提供一些通用的方法
 */
public class CommonFragment extends MySupportFragment {
    //处理加载框
    private static LoadingDialog loadingDialog;
    // 进入动画
    private AnimationSet enterAnimation;
    /**
     * Bound to the main Looper. Everything posted here is removed in onDestroyView().
     */
    protected Handler mainHandler = new Handler(Looper.getMainLooper());

    //设置Fragment 全局转场动画
    @Override
    public FragmentAnimator onCreateFragmentAnimator() {
        // The four resources are enter, exit, pop-enter and pop-exit, in that order. They replace
        // the delegate's default animator for every subclass.
        return new FragmentAnimator(R.anim.h_fragment_enter,
                R.anim.h_fragment_exit, R.anim.h_fragment_pop_enter,
                R.anim.h_fragment_pop_exit);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both children share the 200 ms duration. Alpha goes from 0 to 1 while the view slides up
        // from one full own height below (Y from 1 to 0 relative to self).
        enterAnimation = new AnimationSet(true);
        enterAnimation.setDuration(200);
        // 插值器
        AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);
        alphaAnimation.setInterpolator(new AccelerateInterpolator());

        TranslateAnimation translateAnimation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF, 0);
        alphaAnimation.setInterpolator(new DecelerateInterpolator());

        enterAnimation.addAnimation(alphaAnimation);
        enterAnimation.addAnimation(translateAnimation);
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        //关闭Fragment 时候取消所有消息
        mainHandler.removeCallbacksAndMessages(null);
    }

    /**
     * The default returns false; subclasses override it to consume the back press. BaseActivity
     * returns this value from onKeyDown only when the back stack has more than one entry.
     */
    public boolean handleBackPressed() {
        return false;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Runs only when hidden is false. It makes this fragment the activity's current fragment
        // and hides the keyboard via getView()'s window token when getView() is non-null.
        if (!hidden) {
            if (activity instanceof BaseActivity) {
                ((BaseActivity) activity)
                        .setCurrentFragment(this);
            }
            if (getView() != null) {
                InputMethodManager imm = (InputMethodManager) this.activity
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getView()
                                .getWindowToken(),
                        0);
            }
        }

    }

    /**
     * Registering on attach makes the most recently attached fragment current, even if it is added
     * hidden. A later onHiddenChanged(false) on another fragment points the activity at that one
     * instead.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof BaseActivity) {
            ((BaseActivity) activity).setCurrentFragment(this);
        }
    }

    // 显示加载中
    protected void showLoadingDialog(String message) {
        // A new dialog is built only when none is tracked or the tracked one is not showing. A
        // second call while a dialog is visible therefore keeps the first message. A null message
        // falls back to the default text. The dialog cannot be cancelled by back or by an outside
        // touch, so hideLoading is the only way this code closes it.
        if (null == loadingDialog || !loadingDialog.isShowing()) {
            loadingDialog = new LoadingDialog.Builder(
                    activity).setMessage(message == null ? "加载中..." : message).setCancelable(false).setCancelOutside(false).create();
            loadingDialog.show();
        }
    }

    // 显示加载中
    protected void showLoading() {
        showLoadingDialog(null);
    }

    // 隐藏加载中
    protected void hideLoading() {
        // Clearing the static reference after dismiss lets the next showLoadingDialog build a
        // fresh dialog for the current activity.
        if (null != loadingDialog && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

}
