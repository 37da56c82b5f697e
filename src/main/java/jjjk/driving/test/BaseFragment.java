/*
 * Base for the app's fragments. On attach it keeps the hosting MainActivity and its AppData, and
 * back press pops the fragment. A request to open PayInfo while logged out opens Loggin instead,
 * passing PayInfo's class name.
 */
package jjjk.driving.test;

import android.app.Activity;

import jjjk.driving.test.login.Loggin;
import jjjk.driving.test.pay.PayInfo;

import me.common.base.CommonFragment;
import me.yokeyword.fragmentation.ISupportFragment;

public class BaseFragment extends CommonFragment {

    /**
     * Set to this fragment's class name each time PayInfo is requested, whether or not the user is
     * logged in.
     */
    protected String pendingClassName;
    protected MainActivity mainActivity;
    protected AppData appData;
    /**
     * Cleared by PayInfo on the screen under it once VIP is bought.
     */
    protected boolean locked = true;

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Attaching to any activity other than MainActivity fails this cast with
        // ClassCastException.
        this.mainActivity = (MainActivity) activity;
        this.appData = mainActivity.appData;
    }

    @Override
    public boolean handleBackPressed() {
        popSelf();
        return true;
    }

    //需要登录才能查看
    @Override
    public void startFragment(ISupportFragment fragment) {
        // Matched by simple name, so any fragment class named PayInfo, in any package, takes this
        // path.
        if (fragment.getClass().getSimpleName().equals(PayInfo.class.getSimpleName())) {
            pendingClassName = this.getClass().getName();
            if (appData.userHistory.getToken() == null) {
                // Login is started from getParentFragment() when it returns a fragment, otherwise from this
                // fragment.
                BaseFragment f = (BaseFragment) getParentFragment();
                if (f != null) {
                    f.startFragment((ISupportFragment) Loggin.newInstance(fragment.getClass().getName()));
                } else {
                    startFragment((ISupportFragment) Loggin.newInstance(fragment.getClass().getName()));
                }
                return;
            }

        }
        super.startFragment(fragment);
    }
}
