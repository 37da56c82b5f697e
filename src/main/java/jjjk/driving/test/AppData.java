/*
 * Holds the app's Realm instance and the live query results the screens read, and fills them in
 * initialize. On a first run, detected by an empty DrivingTest table, it seeds tests from the
 * default.json asset, one logged-out UserHistory and two TitleType rows. It then builds the
 * subject, color, collected, done and history queries over that data. Last, it starts network
 * requests: a profile refresh when a token is stored, and score downloads for both subjects when
 * no history exists. Those asynchronous callbacks write through the same realm, userHistory and
 * titleTypes fields, which initialize sets before starting them.
 */
package jjjk.driving.test;

import android.Manifest;
import android.app.Activity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import io.realm.Realm;
import io.realm.RealmResults;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jjjk.driving.test.common.DebugLog;
import jjjk.driving.test.common.DrivingTest;
import jjjk.driving.test.common.HistoryResult;
import jjjk.driving.test.common.SilentMessageHandler;
import jjjk.driving.test.common.TitleType;
import jjjk.driving.test.common.UserHistory;

import me.common.device.DeviceInfo;
import me.common.net.ApiClient;
import me.common.net.api.ApiService;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AppData {

    /**
     * Opened by initialize and closed by MainActivity.onDestroy; it is null until initialize runs,
     * as are all the instance fields below.
     */
    public Realm realm;

    public Realm getRealm() {
        return realm;
    }

    public static boolean initialized = false;
    public static String baseUrl = "";
    public static String pendingMessage="";

    /** Subject of a PagerState (its subjectType field). */
    public static final int SUBJECT_TYPE1 = 1, SUBJECT_1 = 1;
    /**
     * Both names hold 4, just as SUBJECT_TYPE1 and SUBJECT_1 both hold 1; the queries below use
     * the SUBJECT_ names for the subject and subjectType fields.
     */
    public static final int SUBJECT_TYPE4 = 4, SUBJECT_4 = 4;
    /** Practice kind of a pager (PagerState pagerKind): practice pages, or exam pages. */
    public static final int PAGER_PRACTICE = 1;
    public static final int PAGER_EXAM = 2;
    public static final int PRACTICE_STATE_SEQ = 1;
    /** PagerState modes: 错题本, 收藏, filtered. */
    public static final int WRONG_REVIEW_MODE = 1;
    public static final int COLLECTED_MODE = 2;
    public static final int FILTER_MODE = 3;
    /** DrivingTest types. */
    public static final int TYPE_JUDGE = 1;
    public static final int TYPE_SINGLE = 2;
    public static final int TYPE_MULTIPLE = 3;

    private static String[] storagePermissions = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
    private static int permissionRequestCode = 1;

    /**
     * The first UserHistory row; a null token means logged out, which both the end of initialize
     * and BaseFragment test.
     */
    public UserHistory userHistory;
    /**
     * All TitleType rows; the score callbacks treat element 0 as subject one's best-result holder
     * and element 1 as subject four's.
     */
    public RealmResults<TitleType> titleTypes;
    /**
     * RealmResults are live, so this list and those derived from it reflect later writes to color
     * or collected without a new query.
     */
    public RealmResults<DrivingTest> subject1Tests;
    public RealmResults<DrivingTest> subject4Tests;
    public RealmResults<DrivingTest> subject1GreenTests;
    public RealmResults<DrivingTest> subject4GreenTests;
    public RealmResults<DrivingTest> subject1RedTests;
    public RealmResults<DrivingTest> subject4RedTests;
    public RealmResults<DrivingTest> subject1Collected;
    public RealmResults<DrivingTest> subject4Collected;

    /**
     * Every HistoryResult row; its size decides whether initialize downloads scores, and the two
     * per-subject lists are narrowed from it.
     */
    public RealmResults<HistoryResult> historyResults;
    public RealmResults<HistoryResult> subject1History;
    public RealmResults<HistoryResult> subject4History;

    //all done
    public RealmResults<DrivingTest> subject1Done;
    public RealmResults<DrivingTest> subject4Done;


    public void initialize(final Activity activity) {


        // The server URL comes from the "settings" preferences under server_url, with a built-in
        // default; the client must be set up before the requests started at the end of this
        // method.
        ApiClient.getInstance().init(activity.getSharedPreferences("settings", Activity.MODE_PRIVATE).getString("server_url", "https://www.drivingapp.example/"));

        SilentMessageHandler handler = new SilentMessageHandler();
        handler.attach(activity);

        // The instance stays open after this method returns; every query and transaction below and
        // in the callbacks goes through it.
        realm = Realm.getDefaultInstance();
        DrivingTest dttest = realm.where(DrivingTest.class).findFirst();
        System.out.println(" 测试dttest: "+dttest);

        // An empty DrivingTest table is the first-run signal; both seeding transactions run only
        // then.
        if(dttest==null) {
            realm.executeTransaction(new Realm.Transaction() {
                @Override
                public void execute(final Realm realm) {

                    // When the asset can't be read the list is null and no tests are written, so
                    // the table stays empty and this branch is taken again next launch.
                    List<DrivingTest> list = loadDefaultTests(activity);
                    if (list != null) {
                        System.out.println(" 哈哈哈哈: "+list.size());
                        realm.copyToRealm(list);
                    }
                }
            });

            realm.executeTransaction(new Realm.Transaction() {
                @Override
                public void execute(final Realm realm) {

                    // Built unmanaged and copied into the Realm at the end of the transaction; the
                    // null token marks the user as logged out.
                    UserHistory userHistory = new UserHistory();
                    userHistory.setToken(null);
                    userHistory.setName("");
                    userHistory.setMobileNo("");
                    userHistory.setUserId(0L);
                    userHistory.setTimeEnd("");
                    userHistory.setVip(false);


                    // AppData.this.realm is the instance this transaction runs on, so these rows
                    // are created managed inside it, unlike userHistory; both start with
                    // historyPostion 0.
                    TitleType titleType1 = AppData.this.realm.createObject(TitleType.class);
                    TitleType titleType2 = AppData.this.realm.createObject(TitleType.class);
                    titleType1.setType(1);
                    titleType1.setHistoryPostion(0);
                    titleType2.setType(2);
                    titleType2.setHistoryPostion(0);

                    AppData.this.realm.copyToRealm(userHistory);
                }
            });
        }

        DrivingTest dttest1 = realm.where(DrivingTest.class).findFirst();
        System.out.println(" 测试1111dttest: "+dttest1);

        // Read after the seeding step so that on a first run the row just written is found.
        userHistory = realm.where(UserHistory.class).findFirst();


        titleTypes = realm.where(TitleType.class).findAll();
        System.out.println("  测试: "+titleTypes.toString());
        //test
        RealmResults<DrivingTest> imageTests = realm.where(DrivingTest.class)
                .isNotNull("image").findAll();
        DebugLog.log(" 图片总数量: "+imageTests.size());
        if(imageTests.isLoaded()) {
            for (DrivingTest test : imageTests) {
                if(test.getImage()==null) {
                }
            }
        }

        //////////TESTS///////////

        subject1Tests = realm.where(DrivingTest.class)
                .equalTo("subject", SUBJECT_1)
                .findAll();
        DebugLog.log(" 科目一数量: " + subject1Tests.size());

        subject4Tests = realm.where(DrivingTest.class).equalTo("subject", SUBJECT_4).findAll();
        DebugLog.log(" 科目四数量: " + subject4Tests.size());


        // Done means answered: color is red or green, and tests with any other color stay out.
        subject1Done = realm.where(DrivingTest.class)
                .equalTo("subject", SUBJECT_1)
                .in("color",new String[]{"red", "green"})
                .findAll();
        // Result is reassigned to the output of sort("id") on the query result.
        subject1Done = subject1Done.sort("id");
        DebugLog.log(" 科目一已做数量: " + subject1Done.size());

        subject4Done = realm.where(DrivingTest.class).equalTo("subject", SUBJECT_4)
                .in("color",new String[]{"red", "green"})
                .findAll();
        subject4Done = subject4Done.sort("id");
        DebugLog.log(" 科目四已做数量: " + subject4Done.size());

        // The red, green and collected lists are queries on the per-subject results, so each keeps
        // its subject filter and stays in step with it.
        subject1RedTests = subject1Tests.where()
                .equalTo("color", "red")
                .findAll();

        subject4RedTests = subject4Tests.where()
                .equalTo("color", "red")
                .findAll();

        subject1GreenTests = subject1Tests.where()
                .equalTo("color", "green")
                .findAll();

        subject1Collected = subject1Tests.where()
                .equalTo("collected", true)
                .findAll();

        subject4GreenTests = subject4Tests.where()
                .equalTo("color", "green")
                .findAll();

        subject4Collected = subject4Tests.where()
                .equalTo("collected", true)
                .findAll();

        //// history ////
        historyResults = realm.where(HistoryResult.class).findAll();
        // Split by each row's own subjectType, which the score callbacks copy from the server
        // items.
        subject1History = historyResults.where()
                .equalTo("subjectType", SUBJECT_1)
                .findAll();
        subject4History = historyResults.where()
                .equalTo("subjectType", SUBJECT_4)
                .findAll();

        // A stored token means a logged-in user, whose VIP flag, end time and name are then
        // refreshed from the server.
        if (userHistory.getToken()!=null) {
            DebugLog.log(" 用户是登录状态");
            fetchUserInfo(activity);
        }
        // Scores are downloaded only while no history row exists; the two requests are independent
        // and either may finish first.
        if (historyResults.size()==0) {
            loadSubject1Scores(activity);
            loadSubject4Scores(activity);
        }


    }

    /**
     * Queries user/info with the stored user id and, on code 0 with a data object, writes vip,
     * endTime and name onto the managed userHistory in one transaction.
     */
    private void fetchUserInfo(final Activity activity) {
        ApiClient.getInstance().request(new ApiClient.ServiceCallback() {
            @Override
            public void onService(ApiService service) {

                Map<String, Object> arg = new HashMap<>();
                arg.put("id", userHistory.getUserId());

                DebugLog.log(" 请求: "+arg.toString());
                service.getQuery("user/info", arg).enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, final Response<ResponseBody> response) {
                        // A null body, a non-zero code or a missing data object leaves userHistory
                        // unchanged, as does onFailure, which is empty; an IOException from
                        // reading the body is only printed.
                        try {
                            if (response.body() != null) {
                                JSONObject _response = JSON.parseObject(response.body().string());
                                if (_response.getInteger("code") == 0) {
                                    final JSONObject data = _response.getJSONObject("data");
                                    if (data != null) {
                                        realm.executeTransaction(new Realm.Transaction() {
                                            @Override
                                            public void execute(Realm inRealm) {
                                                userHistory.setVip(data.getBoolean("vip"));
                                                userHistory.setTimeEnd(data.getString("endTime"));
                                                userHistory.setName(data.getString("name"));
                                            }
                                        });

                                    }
                                }
                            }
                        } catch (IOException ex) {
                            ex.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                    }
                });
            }
        });
    }

    /**
     * Requests page 1 of subject one scores for this device and stores every returned item as a
     * HistoryResult, raising titleTypes element 0's best result as it goes; no later page is
     * requested.
     */
    private void loadSubject1Scores(final Activity activity) {
        ApiClient.getInstance().request(new ApiClient.ServiceCallback() {
            @Override
            public void onService(ApiService service) {
                Map<String, Object> arg = new HashMap<>();
                arg.put("deviceId", DeviceInfo.getInstance().getUniqueId());
                arg.put("subjectType", SUBJECT_1);
                arg.put("pageIndex", 1);

                DebugLog.log(" 请求: "+arg.toString());
                service.getQuery("scores", arg).enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, final Response<ResponseBody> response) {
                        try {
                            if (response.body() != null) {
                                JSONObject _response = JSON.parseObject(response.body().string());
                                if (_response.getInteger("code") == 0) {
                                    final JSONObject data = _response.getJSONObject("data");

                                    // A totalCount of 0 stores nothing; otherwise every item on
                                    // the page is written in a single transaction.
                                    if (data.getInteger("totalCount")==0) {
                                        DebugLog.log(" 没有历史成绩");
                                    } else {
                                        final JSONArray array = data.getJSONArray("items");

                                        realm.executeTransaction(new Realm.Transaction() {
                                            @Override
                                            public void execute(Realm inRealm) {

                                                // Items are taken last to first, so rows are created
                                                // in reverse of the server's order: items A, B, C
                                                // become rows C, B, A.
                                                for (int i = array.size()-1; i >= 0; i--) {
                                                    HistoryResult subHistoryResult = realm.createObject(HistoryResult.class);
                                                    JSONObject js = (JSONObject) array.get(i);
                                                    // subjectType comes from each item rather than from
                                                    // the request, so the per-subject history lists
                                                    // group rows by what the server returned.
                                                    subHistoryResult.setSubjectType(js.getInteger("subjectType"));
                                                    subHistoryResult.setScore(js.getInteger("score"));
                                                    subHistoryResult.setLevel(js.getString("level"));
                                                    subHistoryResult.setLength(js.getString("length"));
                                                    subHistoryResult.setDateTime(js.getString("dateTime"));
                                                    // The best result only rises: from a stored 70,
                                                    // scores 80, 95, 90 leave 95, and an equal score
                                                    // rewrites the same value.
                                                    if (subHistoryResult.getScore() >= titleTypes.get(0).getBestResult()) {
                                                        titleTypes.get(0).setBestResult(subHistoryResult.getScore());
                                                    }

                                                }
                                            }
                                        });
                                    }
                                }
                            }
                        } catch (IOException ex) {
                            ex.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                    }
                });
            }
        });
    }
    /**
     * Same flow as loadSubject1Scores for subject four, with the running best result kept in
     * titleTypes element 1 instead of 0.
     */
    private void loadSubject4Scores(final Activity activity) {
        ApiClient.getInstance().request(new ApiClient.ServiceCallback() {
            @Override
            public void onService(ApiService service) {
                Map<String, Object> arg = new HashMap<>();
                arg.put("deviceId", DeviceInfo.getInstance().getUniqueId());
                arg.put("subjectType", SUBJECT_4);
                arg.put("pageIndex", 1);

                DebugLog.log(" 请求: "+arg.toString());
                service.getQuery("scores", arg).enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, final Response<ResponseBody> response) {
                        try {
                            if (response.body() != null) {
                                JSONObject _response = JSON.parseObject(response.body().string());
                                if (_response.getInteger("code") == 0) {
                                    final JSONObject data = _response.getJSONObject("data");

                                    if (data.getInteger("totalCount")==0) {
                                        DebugLog.log(" 没有历史成绩");
                                    } else {
                                        final JSONArray array = data.getJSONArray("items");

                                        realm.executeTransaction(new Realm.Transaction() {
                                            @Override
                                            public void execute(Realm inRealm) {

                                                for (int i = array.size()-1; i >= 0; i--) {
                                                    HistoryResult subHistoryResult = realm.createObject(HistoryResult.class);
                                                    JSONObject js = (JSONObject) array.get(i);
                                                    subHistoryResult.setSubjectType(js.getInteger("subjectType"));
                                                    subHistoryResult.setScore(js.getInteger("score"));
                                                    subHistoryResult.setLevel(js.getString("level"));
                                                    subHistoryResult.setLength(js.getString("length"));
                                                    subHistoryResult.setDateTime(js.getString("dateTime"));
                                                    // With the same >= rule, element 1's best ends as
                                                    // the maximum of its stored value and every fetched
                                                    // score.
                                                    if (subHistoryResult.getScore() >= titleTypes.get(1).getBestResult()) {
                                                        titleTypes.get(1).setBestResult(subHistoryResult.getScore());
                                                    }

                                                }

                                            }
                                        });
                                    }
                                }
                            }
                        } catch (IOException ex) {
                            ex.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                    }
                });
            }
        });
    }

    /**
     * Returns null when the asset can't be opened or read, and try-with-resources closes the
     * stream in every case.
     */
    private List<DrivingTest> loadDefaultTests(final Activity activity) {
        List<DrivingTest> tests = null;

        try (InputStream is = activity.getAssets().open("default.json")) {
            System.out.println(" stream: "+is);
            final Gson gson = new GsonBuilder().create();

            JsonParser parser = new JsonParser();
            JsonElement json = parser.parse(new InputStreamReader(is));
            System.out.println(" json: "+json);
            // The anonymous TypeToken subclass carries the List<DrivingTest> element type, which a
            // plain List.class would lose; a JSON syntax error is unchecked, is not caught here,
            // and leaves through the calling transaction.
            tests = gson.fromJson(json,new TypeToken<List<DrivingTest>>(){}.getType());
        } catch (IOException e1) {
            e1.printStackTrace();
        }
        return tests;
    }
}
