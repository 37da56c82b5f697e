/*
 * OkHttp interceptor that logs each request and, unless the URL contains "scores", sends its body
 * as a JSON object holding the AES-encrypted original text. For HTTP 200 replies it decrypts the
 * "data" field back into JSON before passing a rebuilt response up the chain. Encryption and
 * decryption both go through AesCrypto. If anything throws while no response exists yet, including
 * chain.proceed itself, the original unmodified request is proceeded once more. A failure after a
 * reply has arrived becomes an IOException instead.
 */
package me.common.net.api;

import okio.Buffer;

import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import me.common.net.crypto.AesCrypto;

public class LoggingInterceptor implements Interceptor {

     public static String logTag = "netlog";

    /**
     * synchronized makes calls through one interceptor instance run one at a time, across every
     * thread sharing the client.
     */
    @Override
    public synchronized Response intercept(Chain chain) throws IOException {
        Request request = null;
        Response response = null;
        try {
            request = chain.request();
            String url = request.url().toString();// url
            Log.i(logTag, "请求地址：" + " | " + url);
            RequestBody body = request.body();
            long startMillis = System.currentTimeMillis();
            // Bodies sent to URLs containing "scores" pass through unencrypted, and their replies
            // are left undecrypted.
            if (body != null && !url.contains("scores")) {
                MediaType contentType = body.contentType();
                Buffer buffered = new Buffer();
                // The body is written into a buffer to get its text, then replaced rather than
                // reused.
                body.writeTo(buffered);
                String oldParamsJson = buffered.readUtf8();
                buffered.close();
                Log.i(logTag, "请求参数：" + " | " + oldParamsJson);
                String encryptedJson = AesCrypto.encrypt(oldParamsJson);
                JSONObject params = new JSONObject();
                params.put("encryptJson", encryptedJson);
                // The original content type is kept, and both headers are rewritten so they match
                // the new encrypted length.
                RequestBody encryptedBody = RequestBody.create(contentType, params.toJSONString());
                request = request.newBuilder()
                        .header("Content-Type", encryptedBody.contentType().toString())
                        .header("Content-Length", String.valueOf(encryptedBody.contentLength()))
                        .method(request.method(), encryptedBody)
                        .build();
            }
            response = chain.proceed(request);
            if (response.code() == 200 && !url.contains("scores")) {
                ResponseBody responseBody = response.body();
                // A reply that is not a JSON object fails the cast here; because the response
                // already exists, the catch then raises an IOException.
                JSONObject responseJson = (JSONObject) JSON.parse(responseBody.string());
                String encryptData = responseJson.getString("data");
                // A missing or empty "data" field is logged and returned as it came.
                if (encryptData != null && encryptData.length() > 0) {
                    String decryptData = AesCrypto.decrypt(encryptData);
                    // The decrypted text is parsed, so "data" becomes a nested JSON object rather
                    // than a string.
                    responseJson.put("data", JSON.parseObject(decryptData));
                }
                Log.i(logTag, "请求体返回：" + "| Response: " + responseJson.toJSONString());
                responseBody.close();
                // string() has already consumed the original body, so a new body is built from the
                // rewritten JSON.
                ResponseBody plainBody = ResponseBody.create(MediaType.parse("application/json; charset=utf-8"), responseJson.toJSONString());
                response = response.newBuilder().body(plainBody).build();
            }

            long endMillis = System.currentTimeMillis();
            Log.i(logTag, "请求耗时：" + "| 毫秒: " + (endMillis - startMillis));
        } catch (Exception e) {
            e.printStackTrace();
            // A reply that came back but cannot be read fails the call rather than sending the
            // request a second time.
            if (response != null) throw new IOException(e);
            response = chain.proceed(chain.request());
        }
        return response;
    }
}
