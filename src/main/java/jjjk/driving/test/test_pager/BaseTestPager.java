/*
 * Base for one question page inside MainViewPager. setPageIndex must be called before onCreate,
 * because onCreate takes the DrivingTest at that index from the parent's pagerState.
 * requestSolution posts the question id, device id and user id to the solution endpoint.
 * showVipDialog presents the reply in a bottom sheet whose content depends on the VIP flag and the
 * remaining count. Its pay button replaces the parent with PayInfo.
 */
package jjjk.driving.test.test_pager;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.ViewHolder;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import jjjk.driving.test.BaseFragment;
import jjjk.driving.test.R;
import jjjk.driving.test.common.DrivingTest;
import jjjk.driving.test.common.TitleType;
import jjjk.driving.test.pay.PayInfo;

import me.common.device.DeviceInfo;
import me.common.net.ApiClient;
import me.common.net.NetUtil;
import me.common.net.api.ApiService;
import me.common.net.api.LoggingInterceptor;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

@SuppressLint("WrongViewCast")
public class BaseTestPager extends BaseFragment {

    protected View pageView;
    protected int pageIndex;
    protected MainViewPager pager;

    @Override
    public boolean handleBackPressed() {
        // Back presses go to the parent; the cast assumes the parent fragment is always a
        // MainViewPager.
        return ((MainViewPager) getParentFragment()).handleBackPressed();
    }

    public void setPageIndex(int pageIndex) {
        System.out.println("  新创建: " + pageIndex);
        this.pageIndex = pageIndex;
    }

    protected DrivingTest test;
    protected PagerState pagerState;
    protected TitleType titleType;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // pager, pagerState, titleType and test are all taken from the parent here, so subclasses
        // can use them from onCreate onward. pageIndex is 0 if setPageIndex was not called, and
        // get(pageIndex) throws when the index is outside the question list.
        pager = (MainViewPager) getParentFragment();
        pagerState = pager.pagerState;
        titleType = pager.pagerState.getTitleType();
        System.out.println("  创建: " + pageIndex + " 总: " + pager.pagerState.getAllQuestions().size());
        test = pager.pagerState.getAllQuestions().get(pageIndex);

    }

    /**
     * count is the number of remaining tries, msg the solution text and url the image to show; a
     * null or empty url hides the image.
     */
    protected void showVipDialog(int count, String msg, String url) {

        DialogPlus dialog = DialogPlus.newDialog(mainActivity)
                .setContentHolder(new ViewHolder(R.layout.vip_content))
                .setGravity(Gravity.BOTTOM)
                .create();
        dialog.show();
        View view = dialog.getHolderView();

        // Example: count 3 renders 剩余 3 次体验 with the 3 enlarged and colored #3F51B5.
        String cc = "</p>剩余 <big><font color=\"#3F51B5\">" + count + "</big> 次体验</p>";

        TextView tv = view.findViewById(R.id.number);
        TextView vipText = view.findViewById(R.id.main_text);
        vipText.setText(msg);
        ImageView vipImageUrl = view.findViewById(R.id.vip_image);

        if (url != null && !url.equals(""))
            Glide.with(this)
                    .load(url)
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .into(vipImageUrl);

        else vipImageUrl.setVisibility(View.INVISIBLE);


        tv.setText(Html.fromHtml(cc));
        Button button = view.findViewById(R.id.button);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                BaseFragment baseFragment = (BaseFragment) getParentFragment();
                if (baseFragment != null) {
                    // startWithPop is called on the parent, so PayInfo replaces the pager rather
                    // than just this page.
                    baseFragment.startWithPop(new PayInfo());
                }
            }
        });
        view.findViewById(R.id.vip_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // VIP users see only the message and image, with the count and pay button hidden; a null
        // userHistory is treated as non-VIP.
        if (appData.userHistory != null && appData.userHistory.isVip()) {
            tv.setVisibility(View.GONE);
            button.setVisibility(View.GONE);
        } else {
            tv.setVisibility(View.VISIBLE);
            button.setVisibility(View.VISIBLE);
            // For a non-VIP with count 0, the c666 and c777 views are shown, and the count,
            // message and image are hidden, leaving the pay option.
            if (count == 0) {
                view.findViewById(R.id.c666).setVisibility(View.VISIBLE);
                view.findViewById(R.id.c777).setVisibility(View.VISIBLE);
                tv.setVisibility(View.GONE);
                vipText.setVisibility(View.INVISIBLE);
                vipImageUrl.setVisibility(View.INVISIBLE);
            } else tv.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Does nothing without a network. Otherwise it builds a separate OkHttp client with a 30
     * second connect timeout and request logging, and a Retrofit instance on ApiClient.baseUrl. No
     * converter is added, because the call sends a RequestBody and returns a ResponseBody, which
     * Retrofit handles natively.
     */
    public void requestSolution() {
        if (NetUtil.isNetworkAvailable(mainActivity)) {
            showLoading();

            OkHttpClient client = new OkHttpClient.Builder()
                    .connectTimeout(30, TimeUnit.SECONDS)
                    .addInterceptor(new LoggingInterceptor())
                    .build();

            Retrofit retrofit1 = new Retrofit.Builder()
                    .baseUrl(ApiClient.baseUrl)
                    .client(client)
                    .build();

            ApiService apiService = retrofit1.create(ApiService.class);

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("id", test.getId());
            jsonObject.put("deviceId", DeviceInfo.getInstance().getUniqueId());
            // Body fields are the question id, the device id and the user id from userHistory.
            jsonObject.put("userId", appData.userHistory.getUserId());

            RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"),
                    jsonObject.toJSONString());


            Call<ResponseBody> vine = apiService.postBody("solution", requestBody);

            vine.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    try {
                        // Loading is hidden before the body is checked, so it clears on any
                        // response.
                        hideLoading();
                        if (response.body() != null) {
                            String strResponse = response.body().string();
                            JSONObject jsonObject = JSON.parseObject(strResponse);
                            System.out.println(" 结果: " + strResponse);
                            if (jsonObject.getInteger("code") == 0) {
                                JSONObject data = jsonObject.getJSONObject("data");
                                String solution = data.getString("solution");
                                String id = data.getString("id");
                                String imageUrl = data.getString("imageUrl");

                                // count decides the dialog content: 0 passes empty strings, so the
                                // solution and image are withheld, while for example count 2
                                // passes the solution text and imageUrl.
                                int count = data.getInteger("count");
                                if (count == 0) showVipDialog(count, "", "");
                                else showVipDialog(count, solution, imageUrl);

                            }
                        }
                    } catch (IOException e) {
                        // An IOException while reading the body is printed, and no dialog is
                        // shown.
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    hideLoading();
                }
            });
        }
    }

}
