/*
 * Creates AppData at start-up, registers the IWXAPI client, clears a logged-in user's VIP flag
 * once its end time has passed and shows HomeFragment; the Realm opened by AppData is closed on
 * destroy.
 */
package jjjk.driving.test;

import android.os.Bundle;

import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import io.realm.Realm;

import jjjk.driving.test.common.DebugLog;
import jjjk.driving.test.home.HomeFragment;

import me.common.base.BaseActivity;
import me.common.util.CommonUtils;

public class MainActivity extends BaseActivity {

    private final String tag = MainActivity.class.getSimpleName();
    public IWXAPI wxApi;
    public AppData appData;


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the instance AppData.initialize opened, after which the RealmResults held by
        // AppData can no longer be read.
        appData.getRealm().close();

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.getWindow().getDecorView().setBackgroundColor(getResources().getColor(R.color.colorPrimaryDark));
        setContentView(R.layout.activity_main);

        appData = new AppData();
        // initialize must run before the check below, which reads the userHistory it loads.
        appData.initialize(this);
        wxApi = WXAPIFactory.createWXAPI(getApplicationContext(), null, false);
        wxApi.registerApp("YOUR_WX_APP_ID");


        if (appData.userHistory.getToken() != null && appData.userHistory.isVip()) {
            String currentDate = CommonUtils.getCurrentDate();
            // Dates are compared as strings, and at or past timeEnd counts as expired; this
            // matches date order only when both strings use the same zero-padded layout.
            if (currentDate.compareTo(appData.userHistory.getTimeEnd()) >= 0) {
                appData.realm.executeTransaction(new Realm.Transaction() {
                    @Override
                    public void execute(Realm realm) {
                        appData.userHistory.setVip(false);
                    }
                });

                DebugLog.log(" vip已经过期");
            } else {
                DebugLog.log(" 本地vip没有过期");
            }
        }
        showHomeFragment();


    }

    private void showHomeFragment() {
        HomeFragment homeFragment = findFragment(HomeFragment.class);
        // When a HomeFragment is already present, for example restored with the activity, no
        // second one is loaded.
        if (homeFragment == null) {
            loadRootFragment(R.id.content, new HomeFragment());
        }
    }

}
