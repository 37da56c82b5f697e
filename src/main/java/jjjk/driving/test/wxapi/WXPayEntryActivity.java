/*
 * Shows the outcome of a WeChat payment. The WeChat SDK delivers its callback to this activity
 * through onCreate or onNewIntent. A pay-type response starts a server query instead of relying on
 * the callback's own result. queryPayResult shows a loading dialog and sends the stored order
 * number to pay/queryOrder. The reply either updates AppData and reports success, or passes the
 * server code on. resultHandler turns that code into a success or failure screen, and the failure
 * screen's button runs the query again.
 */
package jjjk.driving.test.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.android.tu.loadingdialog.LoadingDialog;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.IOException;
import java.util.HashMap;

import jjjk.driving.test.AppData;
import jjjk.driving.test.R;
import jjjk.driving.test.common.DebugLog;

import me.common.net.ApiClient;
import me.common.net.api.ApiService;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    /**
     * Created once in onCreate and reused by onNewIntent, so every delivered intent goes through
     * the same SDK instance.
     */
    private IWXAPI wxApi;

    private TextView statusText;
    private TextView hintText;
    private Button actionButton;
    private ImageView statusIcon;

    /**
     * Holds the dialog only while it is on screen; hideLoading clears it so the next showLoading
     * builds a new one.
     */
    private LoadingDialog loadingDialog;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pay_succeed);
        wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        // This runs before the views are looked up. The query it may start is asynchronous, and
        // its result reaches the views later through resultHandler.
        wxApi.handleIntent(getIntent(), this);

        findViewById(R.id.top_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        TextView view = (TextView) findViewById(R.id.top_title);
        view.setText("支付结果");

        statusIcon  = (ImageView) findViewById(R.id.xx1);
        statusText  = (TextView) findViewById(R.id.xx2);
        hintText    = (TextView) findViewById(R.id.xx3);
        // The hint stays hidden until a success message arrives; no other path makes it visible.
        hintText.setVisibility(View.INVISIBLE);
        actionButton = (Button) findViewById(R.id.finish);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent in step with the latest callback. handleIntent parses the new
        // intent so that onResp fires for a payment that returns while this activity is already
        // open.
        setIntent(intent);
        wxApi.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {

    }

    @Override
    public void onResp(BaseResp resp) {
        // Only payment responses lead anywhere, and resp's error code is ignored. The screen shown
        // is always decided by the server query.
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            queryPayResult();
        }
    }

    protected void showLoading(String message){
        // A new non-cancellable dialog is built only when none is showing, so repeated refresh
        // taps do not stack dialogs.
        if (loadingDialog == null || !loadingDialog.isShowing()){
            final LoadingDialog.Builder loadingDialogBuilder = new LoadingDialog.Builder(this);
            loadingDialogBuilder.setMessage("获取中...").setCancelable(false)
                    .setCancelOutside(false);
            loadingDialog = loadingDialogBuilder.create();
            loadingDialog.show();
        }
    }

    protected void showLoading(){
        showLoading(null);
    }

    protected void hideLoading(){
        if (loadingDialog != null && loadingDialog.isShowing()){
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    public void onBackClick(View view) {
        onBackPressed();
    }

    /**
     * Created with the no-argument constructor while the activity is constructed, so it is tied to
     * the main thread's looper and handleMessage can touch views. Code 0 means paid. Any other
     * code gives the same failure screen: for example, a server code of 2 reaches default and
     * shows "支付失败" with a button that reruns the query.
     */
    private Handler resultHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case 0:
                    statusIcon.setBackgroundResource(R.mipmap.vip_s);
                    statusText.setText("支付成功");
                    actionButton.setText("完成");
                    hintText.setVisibility(View.VISIBLE);
                    // Setting the listener replaces the previous one. After a retry succeeds, the
                    // button closes the activity instead of querying again.
                    actionButton.setOnClickListener(
                       new View.OnClickListener() {
                           @Override
                           public void onClick(View v) {
                               try{
                                   finish();
                               } catch (Exception e){
                                   e.printStackTrace();
                               }
                           }
                       }
                    );
                    break;
                case -1:
                    statusIcon.setBackgroundResource(R.mipmap.vip_e);
                    statusText.setText("支付失败");
                    actionButton.setText("刷新支付结果");
                    actionButton.setOnClickListener(
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    try{
                                        queryPayResult();
                                    } catch (Exception e){
                                        e.printStackTrace();
                                    }
                                }
                            }
                    );
                    break;
                default:
                    statusIcon.setBackgroundResource(R.mipmap.vip_e);
                    statusText.setText("支付失败");
                    actionButton.setText("刷新支付结果");
                    actionButton.setOnClickListener(
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    try{
                                        queryPayResult();
                                    } catch (Exception e){
                                        e.printStackTrace();
                                    }
                                }
                            }
                    );
                    break;
            }
        }
    };

    /**
     * Called from onResp and from the failure screen's button. Each call shows the dialog and
     * issues one request; the reply is turned into a handler message.
     */
    private void queryPayResult(){
        showLoading();
        ApiClient.getInstance().request(new ApiClient.ServiceCallback() {
            @Override
            public void onService(ApiService service) {
                HashMap<String, Object> params = new HashMap<>();
                // The order number is read from AppData at call time, so it has to be stored
                // before the payment starts for the query to name the right order.
                params.put("outTradeNo",AppData.pendingMessage);
                DebugLog.log(" 查询支付结果: "+params);
                service.getQuery("pay/queryOrder", params).enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        try{
                            hideLoading();
                            // When the body is empty, no message is sent. The dialog goes away and
                            // the screen keeps its current state.
                            if (response.body() != null){
                                // string() consumes the body stream and can throw IOException.
                                // That is caught below and likewise leaves the screen unchanged.
                                String body = response.body().string();
                                DebugLog.log(" 查询支付的结果: "+ body);

                                JSONObject result = JSON.parseObject(body);
                                final int retcode = result.getInteger("code");
                                // On code 0, the data object updates AppData before the success
                                // message is sent, when it is present. A reply without data still
                                // counts as success.
                                if (retcode == 0){
                                    JSONObject temp = result.getJSONObject("data");
                                    if (temp != null){

                                        AppData.baseUrl = temp.getString("endTime");
                                        AppData.initialized = temp.getBoolean("vip");

                                    }
                                    Message msg = new Message();
                                    msg.what = 0;
                                    resultHandler.sendMessage(msg);
                                } else{
                                    Message msg = new Message();
                                    // The server code is forwarded unchanged as msg.what: -1 lands
                                    // in its own case and any other nonzero value in default, and
                                    // both show the failure screen.
                                    msg.what = retcode;
                                    resultHandler.sendMessage(msg);
                                }
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        // A network failure only removes the dialog; no message is sent, so the
                        // screen is left as it was.
                        hideLoading();
                    }
                });
            }
        });

    }
}
