/*
 * Holds one shared Retrofit ApiService for the app. init stores the base URL, builds an OkHttp
 * client with 60-second connect, read and write timeouts plus the logging interceptor, and creates
 * the service. Callers reach the service only through request, which hands it to a
 * ServiceCallback, so init must run first or the callback receives null.
 */
package me.common.net;

import java.util.concurrent.TimeUnit;

import me.common.net.api.ApiService;
import me.common.net.api.LoggingInterceptor;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;

public class ApiClient {

    private ApiService service;
    public static String baseUrl = "";
    private static ApiClient INSTANCE = new ApiClient();

    private ApiClient() {}

    public static ApiClient getInstance() {
        return INSTANCE;
    }

    public void init(String baseUrl) {
        ApiClient.baseUrl = baseUrl;
        OkHttpClient client = new OkHttpClient.Builder().connectTimeout(60, TimeUnit.SECONDS).readTimeout(60, TimeUnit.SECONDS).writeTimeout(60, TimeUnit.SECONDS).addInterceptor(new LoggingInterceptor()).build();
        Retrofit retrofit = new Retrofit.Builder().baseUrl(baseUrl).client(client).build();
        // Each init replaces the service, so later request calls use the newest base URL.
        service = retrofit.create(ApiService.class);
    }

    public void request(ServiceCallback serviceCallback) {
        serviceCallback.onService(service);
    }

    public interface ServiceCallback {
        void onService(ApiService service);
    }

}
