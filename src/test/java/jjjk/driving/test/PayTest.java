/*
 * Walks a new user from an unlock entry through login to the pay page, then pays by WeChat. A
 * proxy replaces the activity's IWXAPI and records what is sent, and the activity is paused and
 * stopped as if the user had left for WeChat. A pay response then reaches WXPayEntryActivity
 * through the SDK, and the result page reports success only once the test server has marked the
 * order paid. Resuming the main activity then shows the user as VIP.
 */
package jjjk.driving.test;

import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import jjjk.driving.test.wxapi.WXPayEntryActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PayTest extends AppTestBase {

    /**
     * Requests the proxy received, in order; it fills only after recordWeChatRequests has swapped
     * the activity's wxApi.
     */
    private final List<BaseReq> sentToWeChat = new ArrayList<>();

    /** Stands where the WeChat app would take the request. */
    private void recordWeChatRequests() {
        activity.wxApi = (IWXAPI) Proxy.newProxyInstance(IWXAPI.class.getClassLoader(), new Class[]{IWXAPI.class},
                (proxy, method, args) -> {
                    if (method.getName().equals("sendReq")) {
                        sentToWeChat.add((BaseReq) args[0]);
                    }
                    // Every boolean method answers true and every other method returns null, so
                    // the app sees WeChat as available and the send as accepted.
                    return method.getReturnType() == boolean.class ? Boolean.TRUE : null;
                });
    }

    /** What WeChat does after paying: hands a pay response to WXPayEntryActivity through the SDK. */
    private ActivityController<WXPayEntryActivity> weChatAnswers() {
        // A default PayResp; the result page below still reports failure, so the outcome comes
        // from the server's order state rather than from this response.
        PayResp resp = new PayResp();
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = "jjjk.driving.test";
        args.targetClassName = WXPayEntryActivity.class.getName();
        args.token = "com.tencent.mm.openapi.token";
        args.bundle = bundle;
        MMessageActV2.send(RuntimeEnvironment.getApplication(), args);
        // Robolectric records the activity the SDK asked to start instead of starting it; its
        // intent is taken here and built into a real WXPayEntryActivity.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The token extra is put on the recorded intent as well, before the activity is built from
        // it.
        intent.putExtra("wx_token_key", "com.tencent.mm.openapi.token");
        return Robolectric.buildActivity(WXPayEntryActivity.class, intent).setup();
    }

    @Test
    public void unlockSendsANewUserToLoginFirstThenToThePayPage() {
        launch();
        click(R.id.jiesuojiqiao);
        assertEquals("登录极简驾考", text(R.id.top_title));
        signIn("13812345678");
        assertEquals("解锁全部技巧", text(R.id.top_title));
    }

    @Test
    public void payingMakesTheUserVipAndClosesThePayPage() {
        launch();
        allShown(R.id.content_yati).get(0).performClick();
        idle();
        signIn("13812345678");
        // The default plan costs ¥ 60 and the short plan ¥ 45; the long plan is picked again
        // before paying.
        assertEquals("¥ 60", text(R.id.money));
        click(R.id.plan_short);
        assertEquals("¥ 45", text(R.id.money));
        click(R.id.plan_long);

        // Installed after launch and sign-in, since it replaces a field on the activity that
        // exists only by then.
        recordWeChatRequests();
        tap(R.id.jiesuo);
        waitFor(() -> sentToWeChat.size() == 1);
        PayReq req = (PayReq) sentToWeChat.get(0);
        assertEquals("Sign=WXPay", req.packageValue);
        assertTrue(req.prepayId.length() > 0);
        // The static pending message holds the order the app just created; the server is later
        // marked paid for this value.
        String order = AppData.pendingMessage;

        // Takes the main activity to the background while the payment result page is in front.
        controller.pause().stop();
        ActivityController<WXPayEntryActivity> payResult = weChatAnswers();
        waitFor(() -> "支付失败".equals(((android.widget.TextView) payResult.get().findViewById(R.id.xx2)).getText().toString()));
        assertEquals("刷新支付结果", ((android.widget.TextView) payResult.get().findViewById(R.id.finish)).getText().toString());

        // Only after this does the refresh button's recheck find the order paid; the second click
        // then closes the page.
        server.markPaid(order);
        payResult.get().findViewById(R.id.finish).performClick();
        waitFor(() -> "支付成功".equals(((android.widget.TextView) payResult.get().findViewById(R.id.xx2)).getText().toString()));
        payResult.get().findViewById(R.id.finish).performClick();
        assertTrue(payResult.get().isFinishing());

        controller.restart().start().resume();
        idle();
        assertTrue(activity.appData.userHistory.isVip());
        // A VIP no longer sees the unlock button, and the same home entry now opens a screen
        // counting 100.
        assertEquals(0, allShown(R.id.jiesuo).size());
        click(R.id.wode);
        assertEquals("VIP会员: " + activity.appData.userHistory.getTimeEnd(), text(R.id.vip_time));

        click(R.id.jiakao);
        allShown(R.id.content_yati).get(0).performClick();
        idle();
        assertEquals("100", text(R.id.sum));
    }
}
