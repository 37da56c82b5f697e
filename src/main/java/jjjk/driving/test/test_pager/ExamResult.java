/*
 * Shows a score report for one subject with recent results below it, or an empty page with a
 * button that starts a new exam. onCreateView picks the result to show. A just-finished result
 * held in pagerState is shown and posted to the server by uploadScore; otherwise the last entry of
 * pagerState's history results is used. Up to eight history entries, newest first, are copied into
 * history, which MyLevelAdapter shares and trims by one. Pulling the list either retries the
 * upload, while pagerState still holds a last result, or calls fetchHistory for the next server
 * page. A successful upload clears that last result and so switches the pull to paging.
 */
package jjjk.driving.test.test_pager;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;

import io.realm.Realm;
import io.realm.RealmResults;
import io.realm.Sort;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import jjjk.driving.test.BaseFragment;
import jjjk.driving.test.R;
import jjjk.driving.test.common.DebugLog;
import jjjk.driving.test.common.DrivingTest;
import jjjk.driving.test.common.HistoryResult;
import jjjk.driving.test.home.Driving;
import jjjk.driving.test.home.HomeFragment;
import jjjk.driving.test.pay.PayInfo;

import me.common.device.DeviceInfo;
import me.common.net.ApiClient;
import me.common.net.api.ApiService;
import me.common.util.CommonUtils;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ExamResult extends BaseFragment {
    /**
     * Set by newInstance and read for subject type, results and questions. It is also changed
     * here: a successful upload clears its last result, and the exam button switches it to exam
     * mode with a freshly drawn question set.
     */
    private PagerState pagerState;
    /**
     * Result shown at the top of the report; when it is still null after the checks in
     * onCreateView, the empty layout is inflated instead.
     */
    HistoryResult latestResult;

    /**
     * The same list object is handed to MyLevelAdapter, which removes its first entry, and
     * fetchHistory appends server rows to it, so its size drives both the page index and the
     * more-pages check.
     */
    private ArrayList<HistoryResult> history = new ArrayList<>();
    private MyLevelAdapter adapter;
    private SwipyRefreshLayout refreshLayout;

    /**
     * Page size used to pick the next page on pull-up: the rows plus the result shown at the top,
     * divided by 8, plus 1, so 7 rows ask for page 2 and 15 rows for page 3.
     */
    private static int PAGE_SIZE = 8;

    /**
     * pagerState is assigned directly rather than through arguments, and onCreateView dereferences
     * it, so it must be non-null before the view is built.
     */
    public static ExamResult newInstance(PagerState pagerState) {
        ExamResult fragment = new ExamResult();
        fragment.pagerState = pagerState;
        return fragment;
    }

    private Button speedButton;

    @Override
    public void onHiddenChanged(boolean visible) {
        super.onHiddenChanged(visible);
        if (!visible && speedButton != null) {//系统界面不可见
            if (appData.userHistory.isVip()) {//用户是VIP
                speedButton.setVisibility(View.INVISIBLE);
            } else {
                speedButton.setVisibility(View.VISIBLE);
                speedButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        startWithPop(new PayInfo());
                    }
                });
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.exam_result, container, false);//系统界面的xml
        // With no pending exam result the newest stored one is shown; an empty history leaves
        // latestResult null and leads to the empty layout.
        if (pagerState.getLastResult() == null) {//如果考试的结果是空的，那么就直接显示历史记录
            if (pagerState.getHistoryResults().size() > 0)
                latestResult = pagerState.getHistoryResults().get(pagerState.getHistoryResults().size() - 1);
        } else {
            System.out.println(" xxxxxxx------");
            latestResult = pagerState.getLastResult();
            // The upload runs asynchronously, so the view is built at once from latestResult and
            // the reply only affects pagerState later.
            uploadScore();
        }

        if (latestResult != null) {//历史记录不为空
            view.findViewById(R.id.top_back).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {//系统界面backFeature
                    handleBackPressed();
                }
            });
            TextView title = (TextView) view.findViewById(R.id.top_title);
            // Any subject type other than SUBJECT_1 gets the subject-four title.
            title.setText(pagerState.getSubjectType() == appData.SUBJECT_1 ? "科目一成绩单" : "科目四成绩单");

            // Score bands pick the badge: below 60, 60 to 79, 80 to 99, and exactly 100; for
            // example, 85 falls in the third band.
            if (latestResult.getScore() < 60) {
                view.findViewById(R.id.upup).setBackgroundResource(R.mipmap.level1);
            } else if (latestResult.getScore() >= 60 && latestResult.getScore() < 80) {
                view.findViewById(R.id.upup).setBackgroundResource(R.mipmap.level2);
            } else if (latestResult.getScore() >= 80 && latestResult.getScore() < 100) {
                view.findViewById(R.id.upup).setBackgroundResource(R.mipmap.level3);
            } else if (latestResult.getScore() == 100) {
                view.findViewById(R.id.upup).setBackgroundResource(R.mipmap.level4);
            }

            TextView level = (TextView) view.findViewById(R.id.textview_title);
            TextView score = (TextView) view.findViewById(R.id.score);
            TextView time = (TextView) view.findViewById(R.id.time);
            speedButton = (Button) view.findViewById(R.id.speed);
            if (appData.userHistory.isVip()) {//用户是VIP
                speedButton.setVisibility(View.INVISIBLE);
            } else {
                speedButton.setVisibility(View.VISIBLE);
                speedButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        startWithPop(new PayInfo());
                    }
                });
            }

            level.setText(latestResult.getLevel());
            score.setText("" + latestResult.getScore());//latestResult的结果
            time.setText("用时: " + latestResult.getLength());//latestResult的结果
            RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recycleView);
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mainActivity);

            recyclerView.setLayoutManager(linearLayoutManager);
            int max = pagerState.getHistoryResults().size() - 1;
            System.out.println(" max的值: " + max);

            // Walks the stored results from the end, taking the newest first, and stops once eight
            // are copied: with 12 results, indices 11 down to 4 are taken.
            for (int i = max; i >= 0; i--) {//历史最近的8次成绩
                HistoryResult result = pagerState.getHistoryResults().get(i);
                System.out.println(" 历史: " + result.getScore());
                if (history.size() > 7) {
                    break;
                }
                history.add(result);
            }
            // The adapter removes history's first entry, the one at index max; with no pending
            // result that entry is latestResult, so the top result is not listed twice.
            adapter = new MyLevelAdapter(history, mainActivity);
            recyclerView.setAdapter(adapter);
            recyclerView.setHasFixedSize(true);
            recyclerView.setNestedScrollingEnabled(false);

            refreshLayout = (SwipyRefreshLayout) view.findViewById(R.id.swipyRefreshLayout);
            refreshLayout.setColorSchemeResources(R.color.colorPrimaryDark, R.color.colorPrimaryDark);
            // The listener is attached only when the layout is not already refreshing; otherwise
            // the spinner is just stopped.
            if (refreshLayout.isRefreshing()) {
                refreshLayout.setRefreshing(false);
            } else {
                refreshLayout.setOnRefreshListener(new SwipyRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh(SwipyRefreshLayoutDirection direction) {
                        // While an exam result awaits server acceptance, a pull retries the upload
                        // and stops the spinner at once instead of loading more history.
                        if (pagerState.getLastResult() == null) {
                            fetchHistory(pagerState.getSubjectType(), (history.size() + 1) / PAGE_SIZE + 1);
                        } else {
                            uploadScore();
                            refreshLayout.setRefreshing(false);
                        }
                    }
                });
            }
        } else {
            // The layout inflated above is replaced by the empty layout, which offers a back
            // button and a button that draws a new exam.
            view = inflater.inflate(R.layout.empty_pager, container, false);//一进去的时候系统界面的xml
            view.findViewById(R.id.top_back).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {//一进去的系统界面的xml
                    handleBackPressed();
                }
            });
            TextView title = (TextView) view.findViewById(R.id.top_title);
            title.setText(pagerState.getSubjectType() == appData.SUBJECT_1 ? "科目一成绩单" : "科目四成绩单");
            Button button = (Button) view.findViewById(R.id.empty_button);//一进去系统界面的去考试按钮
            button.setText("去考试");
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The draw runs in a Realm transaction because it writes the random field of
                    // each chosen question. Queries go through the clone taken at click time,
                    // while the original pagerState receives the new exam.
                    final PagerState pagerCopy = (PagerState) pagerState.clone();
                    appData.realm.executeTransaction(new Realm.Transaction() {
                        @Override
                        public void execute(Realm realm) {
                            List<Integer> drawnIds = new ArrayList<>();
                            RealmResults<DrivingTest> randomList = pagerCopy.getAllQuestions().where().equalTo("type", appData.TYPE_SINGLE).findAll();
                            // Requests 60 distinct indices between 0 and the last single-choice
                            // index, and tags each chosen question with random 1.
                            int[] randomNumbers = CommonUtils.randomDistinctInts(0, randomList.size() - 1, 60);
                            for (int i = 0; i < randomNumbers.length; i++) {
                                DrivingTest test = randomList.get(randomNumbers[i]);
                                test.setRandom(1);
                                drawnIds.add(test.getId());
                            }

                            // Same draw for judge questions: 40 indices, each tagged with random
                            // 2.
                            RealmResults<DrivingTest> randomList2 = pagerCopy.getAllQuestions().where().equalTo("type", appData.TYPE_JUDGE).findAll();
                            int[] randomNumbers2 = CommonUtils.randomDistinctInts(0, randomList2.size() - 1, 40);
                            for (int i = 0; i < randomNumbers2.length; i++) {
                                DrivingTest test2 = randomList2.get(randomNumbers2[i]);
                                test2.setRandom(2);
                                drawnIds.add(test2.getId());
                            }

                            Integer[] drawnIdArray = new Integer[drawnIds.size()];
                            drawnIdArray = drawnIds.toArray(drawnIdArray);
                            // Only the drawn ids are kept, so random tags left on other questions
                            // by earlier draws do not enter the exam. Sorting by random descending
                            // puts the judge questions (2) before the single-choice ones (1).
                            RealmResults<DrivingTest> tests = pagerCopy.getAllQuestions().where().in("id", drawnIdArray).findAll();
                            RealmResults<DrivingTest> examList = tests.sort("random", Sort.DESCENDING);
                            // The original pagerState, not the clone, is switched to exam mode and
                            // passed on to MainViewPager.
                            pagerState.setPagerKind(appData.PAGER_EXAM);
                            pagerState.setAllQuestions(examList);
                            replaceFragment(MainViewPager.newInstance(pagerState));

                        }
                    });
                }
            });
            View imageView = view.findViewById(R.id.empty_image);
            imageView.setBackgroundResource(R.mipmap.exam_d_pic);
            TextView textView = (TextView) view.findViewById(R.id.empty_msg);
            textView.setText("您还没有考过试哦~");
        }
        return view;
    }

    @Override
    public boolean handleBackPressed() {
        // Calls onHiddenChanged(false) on every fragment listed under Driving, the same hook this class uses to
        // refresh its pay button, then empties the back stack. Always returns true.
        List<Fragment> fragmentList = findChildFragment(HomeFragment.class).findFragment(Driving.class).getChildFragmentManager().getFragments();
        for (Fragment fragment : fragmentList) {
            fragment.onHiddenChanged(false);
        }
        clearBackStack();
        return true;
    }

    /**
     * Posts latestResult as JSON to the scores endpoint, together with the subject, user id and
     * device id. Only a reply whose code is 0 clears pagerState's last result. A failed call, an
     * empty body or any other code leaves it set, so the next pull to refresh tries again.
     */
    private void uploadScore() {
        ApiClient.getInstance().request(new ApiClient.ServiceCallback() {
            @Override
            public void onService(ApiService apiService) {
                JSONObject params = new JSONObject();
                params.put("subjectType", pagerState.getSubjectType());
                params.put("userId", appData.userHistory.getUserId());
                params.put("deviceId", DeviceInfo.getInstance().getUniqueId());
                params.put("score", latestResult.getScore());
                params.put("level", latestResult.getLevel());
                params.put("length", latestResult.getLength());
                params.put("dateTime", latestResult.getDateTime());
                RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), params.toJSONString());
                apiService.postBody("scores", body).enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        try {
                            if (response.body() != null) {
                                JSONObject data = JSON.parseObject(response.body().string());
                                int code = data.getInteger("code");
                                if (code == 0) {
                                    DebugLog.log(" 成绩上传成功: " + latestResult.getScore());
                                    pagerState.setLastResult(null);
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

    /**
     * Requests one page of stored scores for this device and subject. pageIndex comes from the
     * refresh listener's formula, and the reply's items are appended to history in the order
     * received.
     */
    private void fetchHistory(final int subjectType, final int pageIndex) {
        ApiClient.getInstance().request(new ApiClient.ServiceCallback() {
            @Override
            public void onService(ApiService apiService) {
                HashMap<String, Object> query = new HashMap<>();
                query.put("deviceId", DeviceInfo.getInstance().getUniqueId());
                query.put("subjectType", subjectType);
                query.put("pageIndex", pageIndex);
                DebugLog.log(" 请求: " + query.toString());
                apiService.getQuery("scores", query).enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        try {
                            if (response.body() != null) {
                                JSONObject root = JSON.parseObject(response.body().string());
                                if (root.getInteger("code") == 0) {
                                    JSONObject data = root.getJSONObject("data");
                                    int totalCount = data.getInteger("totalCount");
                                    JSONArray items = data.getJSONArray("items");
                                    // totalCount is compared with the rows plus the top result
                                    // already held. With 7 rows, a totalCount of 8 appends
                                    // nothing, while a totalCount of 20 appends the page's items
                                    // and refreshes the list.
                                    if (totalCount > history.size() + 1) {
                                        for (int i = 0; i < items.size(); i++) {
                                            HistoryResult result = new HistoryResult();
                                            JSONObject item = (JSONObject) items.get(i);
                                            result.setSubjectType(item.getInteger("subjectType"));
                                            result.setScore(item.getInteger("score"));
                                            result.setLevel(item.getString("level"));
                                            result.setLength(item.getString("length"));
                                            result.setDateTime(item.getString("dateTime"));
                                            history.add(result);
                                        }
                                        adapter.notifyDataSetChanged();
                                    }
                                }
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        // The spinner stops for any reply, with or without a body, and also in
                        // onFailure.
                        refreshLayout.setRefreshing(false);
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        refreshLayout.setRefreshing(false);
                    }
                });
            }
        });
    }
}
