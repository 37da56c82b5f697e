/*
 * Fragment for the personal-info tab. It shows practice statistics from appData for subject 1 or
 * subject 4, the login and VIP state, and links to the about, payment and login pages. The
 * statistics are filled when the view is created, again each time the fragment is un-hidden, and
 * whenever the switch changes. The login views are refreshed on resume and on un-hide: a null
 * stored token leads to showLoginPrompt, and any other token leads to refreshLoggedIn. Logout asks
 * for confirmation, then calls the "exit" query, and on code 0 clears the token, VIP flag and user
 * id before showing the login prompt again.
 */
package jjjk.driving.test.home;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.ViewHolder;

import io.realm.Realm;

import java.io.IOException;
import java.util.HashMap;

import jjjk.driving.test.BaseFragment;
import jjjk.driving.test.R;
import jjjk.driving.test.common.DebugLog;
import jjjk.driving.test.login.Loggin;
import jjjk.driving.test.pay.PayInfo;

import lib.kingja.switchbutton.SwitchMultiButton;

import me.common.net.ApiClient;
import me.common.net.NetUtil;
import me.common.net.api.ApiService;
import me.common.util.CommonUtils;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MyInfo extends BaseFragment {
    private View rootView;
    private Button loginOutButton;
    private TextView unlockButton;
    private TextView statusText;
    /**
     * The statistics labels. Every fill path rewrites all five of them together from the same
     * subject's lists, so they never mix figures from subject 1 and subject 4.
     */
    private TextView allText, totalText, aveScoreText, totalExamText, didText;
    private TextView vipTimeText;

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        // This work runs only when the fragment becomes visible. A hide event changes nothing.
        if (!hidden) {
            shown = true;
            HomeFragment.selectedTab = HomeFragment.TAB_MY_INFO;
            if (appData.userHistory.getToken() == null) {
                showLoginPrompt();
            } else {
                refreshLoggedIn();
            }

            // Un-hiding always rewrites the labels with subject 1 figures and titleTypes index 0,
            // the same values that position 0 of the switch shows.
            allText.setText("" + appData.subject1Tests.size());
            didText.setText("" + appData.subject1Done.size());
            totalText.setText("共" + appData.subject1Tests.size());
            // getAveResult may be null, and null is shown as "0". titleTypes must contain at least
            // one entry, or get(0) throws.
            aveScoreText.setText(appData.titleTypes.get(0).getAveResult() == null ? "0" : appData.titleTypes.get(0).getAveResult());
            totalExamText.setText("完成考试" + appData.subject1History.size() + "次");
        }
    }

    private boolean shown = false;

    @Override
    public void onResume() {
        super.onResume();
        // The tab is marked selected on every resume while it is the one shown.
        if (!isHidden()) HomeFragment.selectedTab = HomeFragment.TAB_MY_INFO;
        // The same token check as onHiddenChanged, but resume leaves the statistics labels as they
        // are.
        if (appData.userHistory.getToken() == null) {
            showLoginPrompt();
        } else {
            refreshLoggedIn();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Every view that showLoginPrompt and refreshLoggedIn touch is bound in this method, so
        // this method must run before onResume or onHiddenChanged call them.
        rootView = inflater.inflate(R.layout.login_succeed, container, false);

        didText = rootView.findViewById(R.id.didtext);
        totalText = rootView.findViewById(R.id.total);
        aveScoreText = rootView.findViewById(R.id.ave_scores);
        totalExamText = rootView.findViewById(R.id.total_exam);

        allText = rootView.findViewById(R.id.tv_all);
        // The first fill uses the subject 1 lists and titleTypes index 0.
        allText.setText("" + appData.subject1Tests.size());
        didText.setText("" + appData.subject1Done.size());
        totalText.setText("共" + appData.subject1Tests.size());
        aveScoreText.setText(appData.titleTypes.get(0).getAveResult() == null ? "0" : appData.titleTypes.get(0).getAveResult());
        totalExamText.setText("完成考试" + appData.subject1History.size() + "次");

        SwitchMultiButton switchMultiButton = rootView.findViewById(R.id.switchButton);
        switchMultiButton.setText("科一", "科四");
        switchMultiButton.setOnSwitchListener(new SwitchMultiButton.OnSwitchListener() {
            @Override
            public void onSwitch(int position, String tabText) {
                // Position 0 pairs with the 科一 label and the subject1 lists, and position 1 pairs
                // with 科四 and the subject4 lists. Position 1 reads titleTypes index 1, so
                // titleTypes needs two entries before the user switches.
                if (position == 0) {
                    allText.setText("" + appData.subject1Tests.size());
                    didText.setText("" + appData.subject1Done.size());
                    totalText.setText("共" + appData.subject1Tests.size());
                    aveScoreText.setText(appData.titleTypes.get(0).getAveResult() == null ? "0" : appData.titleTypes.get(0).getAveResult());
                    totalExamText.setText("完成考试" + appData.subject1History.size() + "次");
                } else if (position == 1) {
                    allText.setText("" + appData.subject4Tests.size());
                    didText.setText("" + appData.subject4Done.size());
                    totalText.setText("共" + appData.subject4Tests.size());
                    aveScoreText.setText(appData.titleTypes.get(1).getAveResult() == null ? "0" : appData.titleTypes.get(1).getAveResult());
                    totalExamText.setText("完成考试" + appData.subject4History.size() + "次");
                }
            }
        });

        statusText = rootView.findViewById(R.id.status);
        vipTimeText = rootView.findViewById(R.id.vip_time);
        loginOutButton = rootView.findViewById(R.id.login_out);
        unlockButton = rootView.findViewById(R.id.jiesuo);

        // Navigation goes through the parent fragment's startFragment. This fragment must
        // therefore be a child of a BaseFragment, or the cast fails. The unlock and login-prompt
        // listeners depend on this too.
        rootView.findViewById(R.id.about).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((BaseFragment) getParentFragment()).startFragment(new About());
            }
        });

        unlockButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only a tap that passes the interval check and comes from a user whose stored VIP
                // flag is false opens PayInfo. A tap from a VIP user does nothing.
                if (!CommonUtils.isIntervalElapsed()) {
                    // ignore fast click
                } else if (!appData.userHistory.isVip()) {
                    ((BaseFragment) getParentFragment()).startFragment(new PayInfo());
                }
            }
        });

        loginOutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The network check comes first, so an offline tap always shows the toast,
                // whatever the click interval.
                if (!NetUtil.isNetworkConnected(mainActivity)) {
                    Toast.makeText(activity, "没有网络, 请打开网络", Toast.LENGTH_SHORT).show();
                } else if (!CommonUtils.isIntervalElapsed()) {
                    // ignore fast click
                } else {
                    // The cancel and ok buttons both call dialog.dismiss(); only ok goes on to logout().
                    final DialogPlus dialog = DialogPlus.newDialog(getContext())
                            .setContentHolder(new ViewHolder(R.layout.common_dialog))
                            .setCancelable(false)
                            .setGravity(Gravity.CENTER)
                            .create();

                    // Because the dialog was built with setCancelable(false), the back key and
                    // taps outside it do not close it. Only the cancel and ok buttons close it.
                    dialog.show();
                    View dialogView = dialog.getHolderView();
                    dialogView.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });

                    dialogView.findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            logout();
                        }
                    });
                }
            }
        });

        return rootView;
    }

    public void refreshLoggedIn() {
        // This assumes a logged-in state. Setting a new click listener on statusText replaces the
        // listener from showLoginPrompt, so tapping the name no longer opens Loggin.
        statusText.setText(appData.userHistory.getName());
        statusText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                System.out.println(" 已经登陆------");
            }
        });

        // The logout button is visible only in the logged-in state. showLoginPrompt sets it to
        // INVISIBLE, so it keeps its layout space.
        loginOutButton.setVisibility(View.VISIBLE);
        System.out.println(" 是不是vip: " + appData.userHistory.isVip());
        if (appData.userHistory.isVip()) {
            unlockButton.setText("已经解锁技巧");
            vipTimeText.setVisibility(View.VISIBLE);
            // Shows the end time exactly as stored. Loggin fills this value from the server's
            // endTime at login.
            vipTimeText.setText("VIP会员: " + appData.userHistory.getTimeEnd());
        } else {
            unlockButton.setText("解锁全部技巧");
            vipTimeText.setVisibility(View.GONE);
        }
    }

    public void showLoginPrompt() {
        // This resets every view that refreshLoggedIn changes, so either method can follow the
        // other without leaving old text or visibility behind.
        statusText.setVisibility(View.VISIBLE);
        statusText.setText("立即登录");
        unlockButton.setText("解锁全部技巧");
        loginOutButton.setVisibility(View.INVISIBLE);
        vipTimeText.setVisibility(View.GONE);
        statusText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((BaseFragment) getParentFragment()).startFragment(new Loggin());
            }
        });
    }

    private void logout() {
        // The loading indicator shown here is hidden on both the response path and the failure
        // path.
        showLoading();
        ApiClient.getInstance().request(new ApiClient.ServiceCallback() {
            @Override
            public void onService(ApiService service) {
                HashMap<String, Object> map = new HashMap<>();
                map.put("id", appData.userHistory.getUserId());
                DebugLog.log(" 请求: " + map.toString());
                service.getQuery("exit", map) .enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        try {
                            hideLoading();

                            // A null body, or a code other than 0, leaves the stored login state
                            // unchanged. The user stays logged in locally.
                            if (response.body() != null) {
                                JSONObject json = JSON.parseObject(response.body().string());
                                int code = json.getInteger("code");
                                if (code == 0) { // Success
                                    // The token, VIP flag and user id are changed in one Realm
                                    // write transaction, so they commit together.
                                    appData.getRealm().executeTransaction(new Realm.Transaction() {
                                        @Override
                                        public void execute(Realm realm) {
                                            appData.userHistory.setToken(null);
                                            appData.userHistory.setVip(false);
                                            appData.userHistory.setUserId(0L);

                                            // When this runs the token is already null, so a later
                                            // onResume takes the same showLoginPrompt branch.
                                            showLoginPrompt();
                                        }
                                    });
                                }
                            }

                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        hideLoading();
                    }
                });
            }
        });
    }
}
