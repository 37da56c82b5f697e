/*
 * Stand-in for the app's own server, which cannot be had. It runs on MockWebServer and answers
 * the calls the app makes through me.common.net.ApiClient: verifycode, login, user/info, exit,
 * scores (POST and GET), solution, pay/unifiedorder and pay/queryOrder. Anything else is HTTP 404.
 *
 * Wire format, as in LoggingInterceptor: a body sent to a url without "scores" arrives as
 * {"encryptJson": text(AES(GBK JSON))}; every reply is {"code", "msg", "data"}, where "data" is
 * text(AES(GBK JSON)) except for "scores" urls, whose data is plain JSON. The key and text form
 * are the app's own (HexCodec.md5Bytes, TextCodec). State lives in memory. The SMS and WeChat
 * billing are faked: a test reads the code with verifyCode(mobile), and an order stays unpaid
 * until the test calls markPaid(outTradeNo).
 */
package jjjk.driving.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import me.common.net.crypto.HexCodec;
import me.common.net.crypto.TextCodec;
import okhttp3.HttpUrl;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

public class AppServer {

    private static final byte[] KEY = HexCodec.md5Bytes("AES_PASSPHRASE_PLACEHOLDER");
    private static final Charset GBK = Charset.forName("GBK");
    private static final String QUESTION_BANK = "src/main/assets/default.json";
    private static final int PAGE_SIZE = 8;
    private static final int FREE_SOLUTIONS = 3;

    private static class User {
        long id;
        String mobile, name, endTime = "", sessionId;
        boolean vip;
    }

    private static class Order {
        User user;
        int type, totalFee; // totalFee in fen
        boolean paid;
    }

    private final MockWebServer server = new MockWebServer();
    private final SecureRandom random = new SecureRandom();
    private final Map<String, String> codes = new HashMap<>();              // mobile -> SMS code
    private final Map<String, User> usersByMobile = new HashMap<>();
    private final Map<Long, User> users = new HashMap<>();
    private final Map<String, User> sessions = new HashMap<>();             // sessionId -> user
    private final Map<String, List<JSONObject>> scores = new HashMap<>();   // device|subject -> oldest first
    private final Map<String, Integer> freeUses = new HashMap<>();          // deviceId -> solutions left
    private final Map<String, Order> orders = new HashMap<>();              // outTradeNo -> order
    private Map<Long, JSONObject> questions;
    private long nextUserId = 1;
    private long nextOrder = 1;

    public AppServer() {
        Logger.getLogger(MockWebServer.class.getName()).setLevel(Level.WARNING);
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                synchronized (AppServer.this) {
                    return handle(request);
                }
            }
        });
    }

    public void start() {
        try {
            server.start(InetAddress.getByName("127.0.0.1"), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public String url() {
        return "http://127.0.0.1:" + server.getPort() + "/";
    }

    public void shutdown() {
        try {
            server.shutdown();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** The last code "texted" to mobile, or null. */
    public synchronized String verifyCode(String mobile) {
        return codes.get(mobile);
    }

    /** Plays WeChat's payment notice: the order is paid and its user becomes VIP. */
    public synchronized void markPaid(String outTradeNo) {
        Order order = orders.get(outTradeNo);
        if (order == null) throw new IllegalArgumentException("no order " + outTradeNo);
        if (order.paid) return;
        order.paid = true;
        order.user.vip = true;
        order.user.endTime = LocalDate.now().plusMonths(order.type == 2 ? 12 : 6).toString();
    }

    private MockResponse handle(RecordedRequest request) {
        HttpUrl url = request.getRequestUrl();
        String path = url.encodedPath().substring(1);
        boolean plain = url.toString().contains("scores");
        String method = request.getMethod();
        try {
            if ("GET".equals(method)) {
                switch (path) {
                    case "verifycode": return sendCode(url.queryParameter("mobile"));
                    case "user/info": return userInfo(Long.parseLong(url.queryParameter("id")));
                    case "exit": return exit(Long.parseLong(url.queryParameter("id")));
                    case "scores": return listScores(url);
                    case "pay/queryOrder": return queryOrder(url.queryParameter("outTradeNo"));
                    default: return new MockResponse().setResponseCode(404);
                }
            }
            if (!"POST".equals(method)) return new MockResponse().setResponseCode(404);
            switch (path) {
                case "scores": case "login": case "solution": case "pay/unifiedorder": break;
                default: return new MockResponse().setResponseCode(404);
            }
            String text = request.getBody().readUtf8();
            JSONObject body = plain ? JSON.parseObject(text) : decryptBody(text);
            switch (path) {
                case "scores": return addScore(body);
                case "login": return login(body);
                case "solution": return solution(body);
                default: return unifiedOrder(url.queryParameter("token"), body);
            }
        } catch (RuntimeException e) {
            return reply(plain, 1, "请求错误: " + e, null);
        }
    }

    private MockResponse sendCode(String mobile) {
        if (mobile == null || mobile.isEmpty()) return reply(false, 1, "请输入手机号", null);
        codes.put(mobile, String.format("%06d", random.nextInt(1000000)));
        return reply(false, 0, "验证码已发送", null);
    }

    private MockResponse login(JSONObject body) {
        String mobile = body.getString("mobile");
        String code = mobile == null ? null : codes.get(mobile);
        if (code == null || !code.equals(body.getString("verifyCode"))) {
            return reply(false, 1, "验证码错误", null);
        }
        User user = usersByMobile.get(mobile);
        if (user == null) {
            user = new User();
            user.id = nextUserId++;
            user.mobile = mobile;
            user.name = "用户" + mobile.substring(Math.max(0, mobile.length() - 4));
            usersByMobile.put(mobile, user);
            users.put(user.id, user);
        }
        if (user.sessionId != null) sessions.remove(user.sessionId);
        user.sessionId = randomHex(16);
        sessions.put(user.sessionId, user);
        return reply(false, 0, "登录成功", obj("userId", user.id, "name", user.name, "endTime", user.endTime,
                "vip", user.vip, "sessionId", user.sessionId));
    }

    private MockResponse userInfo(long id) {
        User user = users.get(id);
        if (user == null) return reply(false, 1, "用户不存在", null);
        return reply(false, 0, "成功", obj("vip", user.vip, "endTime", user.endTime, "name", user.name));
    }

    private MockResponse exit(long id) {
        User user = users.get(id);
        if (user == null) return reply(false, 1, "用户不存在", null);
        if (user.sessionId != null) sessions.remove(user.sessionId);
        user.sessionId = null;
        return reply(false, 0, "已退出", null);
    }

    private MockResponse addScore(JSONObject body) {
        String deviceId = body.getString("deviceId");
        if (deviceId == null) return reply(true, 1, "缺少deviceId", null);
        JSONObject item = obj("subjectType", body.get("subjectType"), "score", body.get("score"),
                "level", body.get("level"), "length", body.get("length"), "dateTime", body.get("dateTime"));
        String key = deviceId + "|" + body.getIntValue("subjectType");
        scores.computeIfAbsent(key, k -> new ArrayList<>()).add(item);
        return reply(true, 0, "成功", null);
    }

    private MockResponse listScores(HttpUrl url) {
        String key = url.queryParameter("deviceId") + "|" + Integer.parseInt(url.queryParameter("subjectType"));
        String page = url.queryParameter("pageIndex");
        int from = ((page == null ? 1 : Integer.parseInt(page)) - 1) * PAGE_SIZE;
        List<JSONObject> list = scores.getOrDefault(key, new ArrayList<>());
        JSONArray items = new JSONArray();
        for (int i = from; i >= 0 && i < list.size() && items.size() < PAGE_SIZE; i++) {
            items.add(list.get(list.size() - 1 - i));
        }
        return reply(true, 0, "成功", obj("totalCount", list.size(), "items", items));
    }

    private MockResponse solution(JSONObject body) {
        JSONObject question = questions().get(body.getLongValue("id"));
        if (question == null) return reply(false, 1, "题目不存在", null);
        String deviceId = body.getString("deviceId");
        User user = users.get(body.getLongValue("userId"));
        boolean vip = user != null && user.vip;
        // A VIP has no limit, answered as count -1; others get the free uses left before this one.
        int left = freeUses.getOrDefault(deviceId, FREE_SOLUTIONS);
        if (!vip && left > 0) freeUses.put(deviceId, left - 1);
        String solution = vip || left > 0 ? "本题答案：" + answer(question) : "";
        return reply(false, 0, "成功", obj("id", question.get("id"), "solution", solution, "imageUrl", "", "count", vip ? -1 : left));
    }

    private static String answer(JSONObject question) {
        int key = question.getIntValue("key_id");
        int type = question.getIntValue("type");
        if (type == 1) return key == 1 ? "正确" : key == 2 ? "错误" : String.valueOf(key);
        if (key >= 1 && key <= 4) return String.valueOf("ABCD".charAt(key - 1));
        StringBuilder letters = new StringBuilder();
        for (int i = 0, weight = 1000; i < 4; i++, weight /= 10) {
            if (key / weight % 10 == i + 1) letters.append("ABCD".charAt(i));
        }
        return letters.toString();
    }

    private Map<Long, JSONObject> questions() {
        if (questions == null) {
            try {
                String json = new String(Files.readAllBytes(Paths.get(QUESTION_BANK)), StandardCharsets.UTF_8);
                Map<Long, JSONObject> bank = new HashMap<>();
                for (Object item : JSON.parseArray(json)) {
                    bank.put(((JSONObject) item).getLongValue("id"), (JSONObject) item);
                }
                questions = bank;
            } catch (IOException e) {
                throw new UncheckedIOException("question bank " + QUESTION_BANK, e);
            }
        }
        return questions;
    }

    private MockResponse unifiedOrder(String token, JSONObject body) {
        User user = sessions.get(token != null ? token : body.getString("sessionId"));
        if (user == null) return reply(false, 1, "请先登录", null);
        Order order = new Order();
        order.user = user;
        order.type = body.getIntValue("type");
        if (order.type != 1 && order.type != 2) return reply(false, 1, "套餐类型错误", null);
        order.totalFee = order.type == 2 ? 6000 : 4500;
        String outTradeNo = "JK" + System.currentTimeMillis() + String.format("%04d", nextOrder++);
        orders.put(outTradeNo, order);
        String appId = "YOUR_WX_APP_ID", partnerId = "1900000000", prepayId = "wx" + randomHex(14);
        String nonceStr = randomHex(16), timeStamp = String.valueOf(System.currentTimeMillis() / 1000);
        // No prepay order is ever placed with WeChat, so the WeChat app would not accept this
        // prepayId and sign for a real payment.
        String sign = HexCodec.md5("appid=" + appId + "&noncestr=" + nonceStr + "&package=Sign=WXPay&partnerid="
                + partnerId + "&prepayid=" + prepayId + "&timestamp=" + timeStamp + "&key=stand-in");
        return reply(false, 0, "下单成功", obj("appId", appId, "partnerId", partnerId, "prepayId", prepayId,
                "nonceStr", nonceStr, "timeStamp", timeStamp, "sign", sign, "message", outTradeNo));
    }

    private MockResponse queryOrder(String outTradeNo) {
        Order order = outTradeNo == null ? null : orders.get(outTradeNo);
        if (order == null) return reply(false, 1, "订单不存在", null);
        if (!order.paid) return reply(false, -1, "未支付", null);
        return reply(false, 0, "已支付", obj("vip", order.user.vip, "endTime", order.user.endTime));
    }

    private static JSONObject obj(Object... keysAndValues) {
        JSONObject object = new JSONObject(true);
        for (int i = 0; i < keysAndValues.length; i += 2) object.put((String) keysAndValues[i], keysAndValues[i + 1]);
        return object;
    }

    private static MockResponse reply(boolean plain, int code, String msg, JSONObject data) {
        JSONObject root = obj("code", code, "msg", msg);
        if (data != null) root.put("data", plain ? data : encrypt(data.toJSONString()));
        return new MockResponse()
                .setHeader("Content-Type", "application/json; charset=utf-8")
                .setBody(root.toJSONString());
    }

    private String randomHex(int bytes) {
        StringBuilder hex = new StringBuilder();
        for (int i = 0; i < bytes; i++) hex.append(String.format("%02x", random.nextInt(256)));
        return hex.toString();
    }

    private static JSONObject decryptBody(String text) {
        String encrypted = JSON.parseObject(text).getString("encryptJson");
        if (encrypted == null) throw new IllegalArgumentException("body without encryptJson");
        return JSON.parseObject(new String(aes(Cipher.DECRYPT_MODE, TextCodec.decode(encrypted)), GBK));
    }

    private static String encrypt(String json) {
        return new String(TextCodec.encode(aes(Cipher.ENCRYPT_MODE, json.getBytes(GBK))), StandardCharsets.US_ASCII);
    }

    private static byte[] aes(int mode, byte[] input) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(mode, new SecretKeySpec(KEY, "AES"));
            return cipher.doFinal(input);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
