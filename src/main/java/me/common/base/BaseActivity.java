/*
 * Activity base that tracks which fragment is current and routes the first back-key press to it
 * while the back stack holds more than one entry; otherwise it finishes and ends the process.
 * CommonFragment instances register themselves through setCurrentFragment when they are attached
 * or shown, so onKeyDown reads whichever fragment reported last. The Enter key is consumed in
 * dispatchKeyEvent to hide the soft keyboard. getResources resets the configuration to defaults on
 * every call.
 */
package me.common.base;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.inputmethod.InputMethodManager;

/**
 * 基类Activity，处理返回键和输入法
 */
public class BaseActivity extends MySupportActivity {
    /**
     * Set by CommonFragment in onAttach and when it becomes unhidden. It stays null until a
     * fragment attaches.
     */
    private Fragment currentFragment;

    public Fragment getCurrentFragment() {
        return currentFragment;
    }

    public void setCurrentFragment(Fragment currentFragment) {
        this.currentFragment = currentFragment;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    long backPressTime = 0;

    /**
     * Only the initial back press (repeat count 0) is handled here; held-key repeats and other
     * keys go to the superclass. The current fragment must be a CommonFragment or null for the
     * cast. With two or more back-stack entries, the fragment's handleBackPressed result is
     * returned. With fewer entries, or with no current fragment, the activity finishes and the
     * process exits.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            CommonFragment fragment = (CommonFragment) getCurrentFragment();
            if (fragment != null) {
                int stackLen = getSupportFragmentManager().getBackStackEntryCount();
                if (stackLen > 1) {
                    return fragment.handleBackPressed();
                } else {
                    finish();
                    System.exit(0);//退出整个应用
                }
            } else {
                finish();
                System.exit(0);//退出整个应用
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean handled;
        int keycode = event.getKeyCode();
        // Every Enter key event, both down and up, is consumed here and never reaches the focused
        // view. The keyboard is hidden only if the input method is active and some view has focus.
        if(keycode == KeyEvent.KEYCODE_ENTER) {
            //输入法回车键收起键盘
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            if (inputMethodManager.isActive() && getCurrentFocus() != null)
                inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                        0);
            handled = true;
        } else
            handled = super.dispatchKeyEvent(event);
        return handled;
    }

    @Override
    public Resources getResources() {
        // A fresh Configuration set to defaults is applied each time resources are fetched.
        // Settings carried by the configuration, such as font scale, are therefore replaced by the
        // defaults.
        Resources res = super.getResources();
        Configuration config = new Configuration();
        config.setToDefaults();
        res.updateConfiguration(config,res.getDisplayMetrics());
        return res;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }
}
