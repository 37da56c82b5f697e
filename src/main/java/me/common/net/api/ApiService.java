/*
 * Retrofit endpoints that take their URL at call time through @Url rather than a fixed path, and
 * return the raw ResponseBody. GET sends only a query map, while the POST variants send a
 * RequestBody with or without query parameters.
 */
package me.common.net.api;

import java.util.Map;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.QueryMap;
import retrofit2.http.Url;

public interface ApiService {

    @GET
    Call<ResponseBody> getQuery(@Url String url, @QueryMap Map<String, Object> parameters);

    @POST
    Call<ResponseBody> postQuery(@Url String url, @QueryMap Map<String, Object> parameters, @Body RequestBody body);

    @POST
    Call<ResponseBody> postBody(@Url String url, @Body RequestBody body);

}
