/*
 * Shows the unlock screen where the user picks one of two plans and pays through WeChat. Choosing
 * a radio option sets planType and the displayed price. Tapping the unlock button checks the
 * network and a tap interval, then submitPayOrder posts the order to the server. A successful
 * reply is turned into a WeChat PayReq and handed to mainActivity.wxApi. When the fragment becomes
 * visible again with AppData.initialized set, it writes to userHistory, unlocks the fragment
 * before it and closes itself.
 */
package jjjk.driving.test.pay;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.jaouan.compoundlayout.RadioLayoutGroup;
import com.tencent.mm.opensdk.modelpay.PayReq;

import io.realm.Realm;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import jjjk.driving.test.AppData;
import jjjk.driving.test.BaseFragment;
import jjjk.driving.test.R;

import me.common.device.DeviceInfo;
import me.common.net.ApiClient;
import me.common.net.api.ApiService;
import me.common.net.NetUtil;
import me.common.util.CommonUtils;

import me.yokeyword.fragmentation.SupportHelper;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PayInfo extends BaseFragment {

    private View rootView;
    /**
     * Plan codes sent as the "type" field of the order request: the long plan is 2 and the short
     * plan is 1.
     */
    private static int planLong = 2;
    private static int planShort = 1;
    private int planType;

    {
        // Defaults to the long plan, the same plan the listener below assigns to the initially
        // checked option.
        planType = planLong;
    }

    @Override
    public void onSupportVisible() {
        super.onSupportVisible();
        if (AppData.initialized) {
            // The writes to userHistory run inside a write transaction on appData's Realm; they
            // store AppData.initialized as the VIP flag and AppData.baseUrl as the end time.
            appData.getRealm().executeTransaction(new Realm.Transaction() {
                @Override
                public void execute(Realm realm) {
                    appData.userHistory.setVip(AppData.initialized);
                    appData.userHistory.setTimeEnd(AppData.baseUrl);
                }
            });
            ((BaseFragment) SupportHelper.getPreFragment(findChildFragment(PayInfo.class))).setLocked(false);
            handleBackPressed();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.pay_info, container, false);

        TextView topTitle = rootView.findViewById(R.id.top_title);
        TextView money = rootView.findViewById(R.id.money);
        topTitle.setText("解锁全部技巧");
        rootView.findViewById(R.id.top_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleBackPressed();
            }
        });
        rootView.findViewById(R.id.jiesuo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no network a toast is shown, and neither the loading indicator nor the
                // order request starts.
                if (!NetUtil.isNetworkAvailable(activity)) {
                    Toast.makeText(activity, "没有网络, 请打开网络", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Returns silently when CommonUtils.isIntervalElapsed() reports false, so that tap
                // sends no order.
                if (!CommonUtils.isIntervalElapsed()) {
                    return;
                }
                // Loading stays on until one of the callbacks in submitPayOrder calls hideLoading.
                showLoading();
                submitPayOrder();

            }
        });

        RadioLayoutGroup group = rootView.findViewById(R.id.group);
        // The id captured here is the option checked when the view is created; later changes are
        // compared against it.
        int ida = group.getCheckedRadioLayoutId();
        group.setOnCheckedChangeListener(new RadioLayoutGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioLayoutGroup group, int i) {
                System.out.println("  i的值: " + i);
                // Example: tapping back to the initially checked option (id ida) sets planType to
                // 2 and shows ¥ 60; any other option sets planType to 1 and shows ¥ 45.
                if (i == ida){
                    planType = planLong;
                    money.setText("¥ 60");
                }else {
                    planType = planShort;
                    money.setText("¥ 45");
                }
            }
        });

        return rootView;
    }


    /**
     * Sends the order through ApiClient's shared service. The JSON body carries the mobile number,
     * device id, token as sessionId and planType, and the token also goes in the map passed to
     * postQuery. planType is read when onService runs, so it reflects the radio choice at that
     * moment.
     */
    protected void submitPayOrder() {
        ApiClient.getInstance().request(new ApiClient.ServiceCallback() {
            @Override
            public void onService(ApiService service) {
                JSONObject deviceData = new JSONObject();
                deviceData.put("mobile", appData.userHistory.getMobileNo());
                deviceData.put("deviceId", DeviceInfo.getInstance().getUniqueId());
                deviceData.put("sessionId", appData.userHistory.getToken());
                deviceData.put("type", planType);

                Map<String, Object> body = new HashMap<>();
                body.put("token", appData.userHistory.getToken());

                RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"),
                        deviceData.toJSONString());
                Call<ResponseBody> call = service.postQuery("pay/unifiedorder", body, requestBody);
                call.enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        try {
                            // Hidden first, so the indicator clears whatever the reply holds; a
                            // null body or non-zero code ends here with no message to the user.
                            hideLoading();
                            if (response.body() != null) {
                                // string() consumes the body, so it is read once and parsed from
                                // the saved text.
                                String strResponse = response.body().string();
                                JSONObject jsonObject = JSON.parseObject(strResponse);
                                if (jsonObject.getInteger("code") == 0) {
                                    JSONObject data = jsonObject.getJSONObject("data");
                                    PayOrder order = data.toJavaObject(PayOrder.class);

                                    if (order != null) {
                                        // Saved to AppData.pendingMessage; nothing in this class
                                        // reads it back.
                                        AppData.pendingMessage = order.getMessage();
                                        PayReq request = new PayReq();
                                        request.appId = order.getAppId();
                                        request.partnerId = order.getPartnerId();
                                        request.prepayId = order.getPrepayId();
                                        // packageValue is the fixed literal "Sign=WXPay"; every
                                        // other field comes from the server's PayOrder.
                                        request.packageValue = "Sign=WXPay";
                                        request.nonceStr = order.getNonceStr();
                                        request.timeStamp = order.getTimeStamp();
                                        request.sign = order.getSign();
                                        // sendReq hands the request to WeChat; the payment outcome
                                        // is not handled in this class.
                                        mainActivity.wxApi.sendReq(request);
                                    }
                                }
                            }
                        } catch (IOException e) {
                            // An IOException from reading the body is only printed; loading was
                            // already hidden above.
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
