/*
 * Phone-number login screen. The user types a phone number and taps the code button, which
 * requests a verification code and starts a 60-second cooldown. The user must also tick the
 * agreement checkbox, whose text holds links to the two Agreement pages. Tapping login validates
 * the input, disables the button and posts a JSON body to "login". On code 0, the returned user
 * data is written to appData.userHistory in a Realm transaction. What happens next depends on
 * targetClassName: the screen either goes back to the previous fragment or opens the target
 * fragment by reflection. The login button is enabled again after every response or failure.
 */
package jjjk.driving.test.login;

import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dyhdyh.support.countdowntimer.CountDownTimerSupport;
import com.dyhdyh.support.countdowntimer.OnCountDownTimerListener;

import io.realm.Realm;

import java.io.IOException;
import java.util.HashMap;

import jjjk.driving.test.BaseFragment;
import jjjk.driving.test.R;
import jjjk.driving.test.common.DebugLog;
import jjjk.driving.test.pay.PayInfo;

import me.common.device.DeviceInfo;
import me.common.net.ApiClient;
import me.common.net.NetUtil;
import me.common.net.api.ApiService;
import me.common.util.CommonUtils;
import me.common.util.Validator;
import me.yokeyword.fragmentation.SupportHelper;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class Loggin extends BaseFragment {
    private Button loginButton;
    private View rootView;

    /**
     * Fully qualified class name of the fragment to open after login, or null to go back instead.
     * It is a plain field and is not kept in the arguments Bundle, so it is set only on an
     * instance built by newInstance. A Loggin made with new Loggin() has it null.
     */
    private String targetClassName;

    public static Loggin newInstance(String targetClassName) {
        Loggin loggin = new Loggin();
        loggin.targetClassName = targetClassName;
        return loggin;
    }

    /**
     * Reverses the disabling done before login(). Tapping either input field also calls it, so
     * editing the input lets the user try again.
     */
    private void enableLoginButton() {
        loginButton.setClickable(true);
        loginButton.setEnabled(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.loggin, container, false);
        loginButton = rootView.findViewById(R.id.button_login);

        TextView title = rootView.findViewById(R.id.top_title);
        title.setText("登录极简驾考");
        rootView.findViewById(R.id.top_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleBackPressed();
            }
        });

        SpannableString spanString = new SpannableString("我已阅读并同意 服务协议 及 隐私权条款");
        // The span ranges come from indexOf on the same literal, with an exclusive end and hence
        // the +1. 服 is at 8 and 议 at 11, so the range is [8,12) and covers 服务协议. The second pair
        // gives [15,20) for 隐私权条款.
        spanString.setSpan(new UnderlineSpan(), "我已阅读并同意 服务协议 及 隐私权条款".indexOf("服"),
                "我已阅读并同意 服务协议 及 隐私权条款".indexOf("议") + 1,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ClickableSpan span = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                // startWithPop opens the agreement page and pops this fragment off the stack.
                startWithPop(Agreement.newInstance("file:///android_asset/xy.html"));
            }
        };

        spanString.setSpan(span, "我已阅读并同意 服务协议 及 隐私权条款".indexOf("服"),
                "我已阅读并同意 服务协议 及 隐私权条款".indexOf("议") + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        spanString.setSpan(new UnderlineSpan(), "我已阅读并同意 服务协议 及 隐私权条款".indexOf("隐"),
                "我已阅读并同意 服务协议 及 隐私权条款".indexOf("款") + 1,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        span = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                startWithPop(Agreement.newInstance("file:///android_asset/ys.html"));
            }
        };
        spanString.setSpan(span, "我已阅读并同意 服务协议 及 隐私权条款".indexOf("隐"),
                "我已阅读并同意 服务协议 及 隐私权条款".indexOf("款") + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        final CheckBox agrement = rootView.findViewById(R.id.agrement);
        agrement.setText(spanString);
        // LinkMovementMethod passes touches to the ClickableSpans. Without it, the links could not
        // be clicked.
        agrement.setMovementMethod(LinkMovementMethod.getInstance());

        final EditText phoneEdit = rootView.findViewById(R.id.phone);
        final EditText codeEdit = rootView.findViewById(R.id.code);

        phoneEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Typing the 11th digit has start 10 and length 11, so the field stops being
                // focusable and input ends. Deleting a 12th character has start 11, so the field
                // stays editable.
                if (start != 11 && s.length() == 11) {
                    phoneEdit.setFocusable(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        phoneEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the field makes it focusable again after the length lock and enables the
                // login button again.
                phoneEdit.setFocusable(true);
                phoneEdit.setFocusableInTouchMode(true);
                phoneEdit.requestFocus();

                enableLoginButton();
            }
        });

        codeEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Six characters is the length isCodeValid expects. Reaching it removes
                // focusability from the field and hides the keyboard.
                if (s.length() == 6) {
                    // Same lock as the phone field. A tap on the field undoes it.
                    codeEdit.setFocusable(false);
                    hideSoftInput();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        codeEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                codeEdit.setFocusable(true);
                codeEdit.setFocusableInTouchMode(true);
                codeEdit.requestFocus();

                enableLoginButton();
            }
        });


        final Button timeButton = rootView.findViewById(R.id.time);
        timeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!NetUtil.isNetworkConnected(mainActivity)) {
                    Toast.makeText(activity, "没有网络, 请打开网络", Toast.LENGTH_SHORT).show();
                    return;
                }

                // Only an empty phone field is rejected here. The phone number format is checked
                // only when the user taps login.
                if (TextUtils.isEmpty(phoneEdit.getText().toString().trim())) {
                    Toast.makeText(mainActivity, "先输入手机号", Toast.LENGTH_SHORT).show();
                    return;
                }

                // The button is disabled before the request, so repeated taps cannot send more
                // codes while the cooldown runs.
                timeButton.setClickable(false);
                timeButton.setEnabled(false);

                requestVerifyCode(phoneEdit.getText().toString().trim());
                // Counts down 60000 ms in 1000 ms ticks. With 45000 ms left the label reads
                // 45秒后重试. onFinish enables the button again, whatever the result of the request.
                CountDownTimerSupport timer = new CountDownTimerSupport(60000, 1000);
                timer.setOnCountDownTimerListener(new OnCountDownTimerListener() {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        timeButton.setText(millisUntilFinished / 1000 + "秒后重试");
                    }

                    @Override
                    public void onFinish() {
                        timeButton.setClickable(true);
                        timeButton.setEnabled(true);
                        timeButton.setText("获取验证码");
                    }
                });
                timer.start();
            }
        });

        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!NetUtil.isNetworkConnected(mainActivity)) {
                    Toast.makeText(activity, "没有网络, 请打开网络", Toast.LENGTH_SHORT).show();
                    return;
                }

                // The checks run in this order: network, click interval, agreement, then the
                // fields. && skips isCodeValid when isPhoneValid fails, so only one format toast
                // appears.
                if (!CommonUtils.isIntervalElapsed()) {
                    // fast click
                } else if (!agrement.isChecked()) {
                    Toast.makeText(mainActivity, "请先同意服务条款", Toast.LENGTH_SHORT).show();
                } else if (isPhoneValid(phoneEdit.getText().toString().trim()) && isCodeValid(codeEdit.getText().toString().trim())) {
                    // The button stays disabled until one of login's callbacks calls
                    // enableLoginButton.
                    loginButton.setClickable(false);
                    loginButton.setEnabled(false);

                    hideSoftInput();
                    showLoading();
                    login(phoneEdit.getText().toString().trim(), codeEdit.getText().toString().trim());
                }
            }
        });

        return rootView;
    }

    /**
     * Returns true only for a non-empty string that Validator.isPhoneNumber accepts. Each failure
     * shows its own toast, so callers do not report the error again.
     */
    public boolean isPhoneValid(String phone) {
        if (TextUtils.isEmpty(phone)) {
            Toast.makeText(mainActivity, "请输入手机号和验证码", Toast.LENGTH_SHORT).show();
            return false;
        } else if (!Validator.isPhoneNumber(phone)) {
            Toast.makeText(mainActivity, "手机号格式不对", Toast.LENGTH_SHORT).show();
            return false;
        } else {
            return true;
        }
    }

    /**
     * Returns true only for a non-empty string that Validator.isSixDigitCode accepts, with a
     * separate toast for each failure.
     */
    public boolean isCodeValid(String code) {
        if (TextUtils.isEmpty(code)) {
            Toast.makeText(mainActivity, "请输入手机号和验证码", Toast.LENGTH_SHORT).show();
            return false;
        } else if (!Validator.isSixDigitCode(code)) {
            Toast.makeText(mainActivity, "验证码格式不对", Toast.LENGTH_SHORT).show();
            return false;
        } else {
            return true;
        }
    }

    /**
     * The caller has already shown the loading indicator, and both callbacks below hide it.
     */
    private void login(final String mobile, final String code) {
        ApiClient.getInstance().request(new ApiClient.ServiceCallback() {
            @Override
            public void onService(final ApiService service) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("mobile", mobile);
                jsonObject.put("deviceId", DeviceInfo.getInstance().getUniqueId());
                jsonObject.put("verifyCode", code);
                jsonObject.put("clientOS", "android");
                jsonObject.put("clientVer", DeviceInfo.getOsVersion());
                jsonObject.put("appVer", DeviceInfo.getVersionName(mainActivity));
                // 日志中隐藏验证码
                JSONObject logObject = new JSONObject(new HashMap<String, Object>(jsonObject));
                // new HashMap copies the entries, so masking verifyCode here changes only the
                // logged copy and not the body that is sent.
                logObject.put("verifyCode", "***");
                System.out.println(" 请求: " + logObject.toJSONString());

                // The full jsonObject, including the real code, is posted as application/json
                // text.
                service.postBody("login", RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toJSONString()))
                        .enqueue(new Callback<ResponseBody>() {
                            @Override
                            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                                try {
                                    hideLoading();
                                    if (response.body() != null) {
                                        JSONObject object = JSON.parseObject(response.body().string());
                                        // Code 0 means success. Any other code shows the server's
                                        // msg, if msg is present.
                                        int code = object.getInteger("code");
                                        if (code == 0) {
                                            // The "data" object is mapped to UserId, whose fields
                                            // fill userHistory below.
                                            final UserId id = object.getJSONObject("data").toJavaObject(UserId.class);
                                            try {
                                                // All six fields are written in one Realm
                                                // transaction. An exception here or during
                                                // navigation goes to the catch below and shows 登录异常.
                                                appData.getRealm().executeTransaction(new Realm.Transaction() {
                                                    @Override
                                                    public void execute(Realm realm) {
                                                        appData.userHistory.setMobileNo(mobile);
                                                        appData.userHistory.setUserId(id.getUserId());
                                                        appData.userHistory.setVip(id.isVip());
                                                        appData.userHistory.setTimeEnd(id.getEndTime());
                                                        appData.userHistory.setName(id.getName());
                                                        appData.userHistory.setToken(id.getSessionId());
                                                    }
                                                });

                                                System.out.println(" 查看: " + targetClassName);

                                                // With a null target, the BaseFragment from
                                                // SupportHelper.getPreFragment(findChildFragment(Loggin.class)) gets
                                                // onHiddenChanged(false), and the back stack is
                                                // cleared.
                                                if (targetClassName == null) {
                                                    BaseFragment baseFragment = (BaseFragment) SupportHelper.getPreFragment(findChildFragment(Loggin.class));
                                                    baseFragment.onHiddenChanged(false);
                                                    clearBackStack();
                                                } else {
                                                    // A VIP user whose target was PayInfo goes back, as
                                                    // in the null case, and does not open the payment
                                                    // page.
                                                    if (appData.userHistory.isVip() && targetClassName.equals(PayInfo.class.getName())) {
                                                        BaseFragment baseFragment = (BaseFragment) SupportHelper.getPreFragment(findChildFragment(Loggin.class));
                                                        baseFragment.onHiddenChanged(false);
                                                        clearBackStack();
                                                    } else {
                                                        // Any other target is created by reflection. The
                                                        // name must belong to a BaseFragment subclass with a
                                                        // public no-argument constructor, or the exception
                                                        // goes to the catch.
                                                        BaseFragment targetFragment = (BaseFragment) Class.forName(targetClassName).newInstance();
                                                        replaceFragment(targetFragment);
                                                    }
                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                                Toast.makeText(mainActivity, "登录异常", Toast.LENGTH_SHORT).show();
                                            }
                                        } else {
                                            String msg = object.getString("msg");
                                            if (msg != null) {
                                                Toast.makeText(mainActivity, msg, Toast.LENGTH_SHORT).show();
                                            }
                                        }
                                    }

                                } catch (IOException e) {
                                    e.printStackTrace();
                                }

                                // This runs after every response, whether or not it succeeded, and
                                // also after an IOException.
                                enableLoginButton();
                            }

                            @Override
                            public void onFailure(Call<ResponseBody> call, Throwable t) {
                                // A failure shows the throwable's text, enables the button again
                                // and hides the loading indicator.
                                Toast.makeText(mainActivity, t.toString(), Toast.LENGTH_SHORT).show();

                                enableLoginButton();
                                hideLoading();
                            }
                        });
            }
        });
    }

    /**
     * Sends the mobile number and device id as query parameters to "verifycode". The caller's
     * cooldown runs no matter how this request ends.
     */
    private void requestVerifyCode(final String mobile) {
        ApiClient.getInstance().request(new ApiClient.ServiceCallback() {
            @Override
            public void onService(ApiService service) {
                HashMap<String, Object> map = new HashMap<>();
                map.put("mobile", mobile);
                map.put("deviceId", DeviceInfo.getInstance().getUniqueId());
                DebugLog.log(" 请求: " + map.toString());
                service.getQuery("verifycode", map).enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        try {
                            if (response.body() != null) {
                                JSONObject object = JSON.parseObject(response.body().string());
                                int code = object.getInteger("code");
                                if (code == 0) {

                                }
                            }

                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                    }
                });
            }
        });
    }
}
