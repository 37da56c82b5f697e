/*
 * Exercises LoggingInterceptor on an OkHttp client against a MockWebServer. The body sent arrives
 * at the server with its JSON replaced by an encryptJson field, and a reply's data string is
 * turned back into JSON before the caller reads it. A reply that is not JSON makes the call throw
 * instead of being retried.
 */
package me.common.net.api;

import com.alibaba.fastjson.JSON;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

/**
 * The wire of every server call: LoggingInterceptor encrypts what is sent and decrypts the reply's data.
 */
@RunWith(RobolectricTestRunner.class)
public class LoggingInterceptorTest {

    /**
     * JUnit builds a fresh instance for each test, so each test gets its own server and client;
     * the server is shut down after each one.
     */
    private final MockWebServer server = new MockWebServer();
    private final OkHttpClient client = new OkHttpClient.Builder().addInterceptor(new LoggingInterceptor()).build();

    @After
    public void stopServer() throws IOException {
        server.shutdown();
    }

    private Response post(String json) throws IOException {
        Request request = new Request.Builder().url(server.url("/login"))
                .post(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json)).build();
        return client.newCall(request).execute();
    }

    @Test
    public void chineseTextSentComesBackAsItWasWhenTheReplyCarriesIt() throws Exception {
        // The dispatcher echoes the encrypted field back as the reply's data, so the client
        // decrypts exactly what it encrypted, and the Chinese text must survive the round trip.
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                String sent = JSON.parseObject(request.getBody().readUtf8()).getString("encryptJson");
                return new MockResponse().setBody("{\"code\":0,\"data\":\"" + sent + "\"}");
            }
        });
        String reply = post("{\"name\":\"用户5678\"}").body().string();
        // data travels as a string on the wire, but the caller reads it as an object holding the
        // original name.
        assertEquals("用户5678", JSON.parseObject(reply).getJSONObject("data").getString("name"));
    }

    @Test
    public void aReplyThatIsNotJsonFailsTheCallWithoutSendingItAgain() throws Exception {
        server.enqueue(new MockResponse().setBody("<html>502 Bad Gateway</html>"));
        // Two replies are queued so that a retry would find one and succeed; the single recorded
        // request below shows that no retry was made.
        server.enqueue(new MockResponse().setBody("<html>502 Bad Gateway</html>"));
        try {
            post("{\"mobile\":\"13812345678\"}");
            fail("the call succeeded");
        } catch (IOException expected) {
            // Retrofit hands this to onFailure.
        }
        assertEquals(1, server.getRequestCount());
    }
}
