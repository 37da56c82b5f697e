package jjjk.driving.test;

import android.app.Activity;

import jjjk.driving.test.login.Loggin;
import jjjk.driving.test.pay.PayInfo;

import me.common.base.CommonFragment;
import me.yokeyword.fragmentation.ISupportFragment;

public class BaseFragment extends CommonFragment {

    protected String pendingClassName;
    protected MainActivity activity2;
    protected AppData appData;

    @Override
    public void a(Activity activity) {
        super.a(activity);
        // Assumes the host activity is a MainActivity; appData is shared from it.
        this.activity2 = (MainActivity) av;
        this.appData = activity2.appData;
    }

    @Override
    public boolean b() {
        aD();
        return true;
    }

    //需要登录才能查看
    @Override
    public void a(ISupportFragment fragment) {
        // Matched by simple name, so any class named PayInfo needs a login token first.
        if (fragment.getClass().getSimpleName().equals(PayInfo.class.getSimpleName())) {
            // Records the class requesting the payment screen before any redirect to login.
            pendingClassName = this.getClass().getName();
            if (appData.userHistory.getToken() == null) {
                // Login is started from r() when it returns a fragment, otherwise from this
                // fragment.
                BaseFragment f = (BaseFragment) r();
                if (f != null) {
                    f.a((ISupportFragment) Loggin.newInstance2(fragment.getClass().getName()));
                } else {
                    a((ISupportFragment) Loggin.newInstance2(fragment.getClass().getName()));
                }
                return;
            }

        }
        super.a(fragment);
    }
}
