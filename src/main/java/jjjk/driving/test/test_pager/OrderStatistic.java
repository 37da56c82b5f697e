/*
 * Shows the summary after a practice run from the shared PagerState: questions done, elapsed time,
 * accuracy and progress, plus a hint shown to users who are not VIP. From here the user can
 * continue with the same state object. The user can also start a wrong-question review from a
 * shallow clone whose question set is narrowed to the ids in wrongIds.
 */
package jjjk.driving.test.test_pager;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import io.realm.RealmResults;

import jjjk.driving.test.BaseFragment;
import jjjk.driving.test.R;
import jjjk.driving.test.common.DrivingTest;
import jjjk.driving.test.home.HomeFragment;
import jjjk.driving.test.pay.PayInfo;

import me.common.util.CommonUtils;

import me.yokeyword.fragmentation.ISupportFragment;

/**
 * 答题统计页
 */

public class OrderStatistic extends BaseFragment {

    private View rootView;
    private PagerState pagerState;
    private View vipHint;

    /**
     * The state is kept as a plain field, so this fragment reads and shares the very object its
     * caller passes in.
     */
    public static OrderStatistic newInstance(PagerState pagerState) {
        OrderStatistic fragment = new OrderStatistic();
        fragment.pagerState = pagerState;
        return fragment;
    }

    @Override
    public void onHiddenChanged(boolean visible) {
        super.onHiddenChanged(visible);
        if (!visible) {
            if (appData.userHistory.isVip()) {
                if (vipHint != null) vipHint.setVisibility(View.GONE);
            } else {
                if (vipHint != null) vipHint.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.order_statistic, container, false);
        View toBack = rootView.findViewById(R.id.top_back);
        toBack.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                handleBackPressed();
            }
        });
        vipHint = rootView.findViewById(R.id.ww0);
        if (appData.userHistory.isVip()) {
            vipHint.setVisibility(View.GONE);
        } else {
            vipHint.setVisibility(View.VISIBLE);
        }
        TextView hasDid = (TextView) rootView.findViewById(R.id.hasDid);
        TextView timeDid = (TextView) rootView.findViewById(R.id.did_time);
        TextView accuracyView = (TextView) rootView.findViewById(R.id.value);
        Button toLook = (Button) rootView.findViewById(R.id.toLook);
        TextView hasDidValue = (TextView) rootView.findViewById(R.id.hasDidValue);
        View thisError = rootView.findViewById(R.id.thisError);
        View continueDid = rootView.findViewById(R.id.continueDid);

        // The done count leaves out skipped questions.
        hasDid.setText("" + (pagerState.getDoneQuestions().size() - pagerState.getSkipCount()));
        timeDid.setText(pagerState.getElapsedTime());
        System.out.println("  正确率: " + pagerState.getRightIds().size() + " : " + pagerState.getTotalCount());
        // Accuracy is right ids over submits, e.g. 3 right of 4 submitted.
        accuracyView.setText(CommonUtils.getPercent(pagerState.getRightIds().size(), pagerState.getTotalCount()));
        toLook.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                startFragment((ISupportFragment) new PayInfo());
            }
        });
        hasDidValue.setText("已做" + pagerState.getDoneQuestions().size() + "题, 共" + pagerState.getAllQuestions().size() + "题");
        thisError.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                //错题练习
                PagerState newPageState = (PagerState) pagerState.clone();
                Integer[] wrongIdValues = new Integer[pagerState.getWrongIds().size()];
                // Realm's in query keeps only the questions whose id appears in wrongIds.
                RealmResults<DrivingTest> questions = pagerState.getAllQuestions().where().in("id", pagerState.getWrongIds().toArray(wrongIdValues)).findAll();
                System.out.println(" 555555551: " + questions.toString());
                newPageState.setAllQuestions(questions);
                // WRONG_REVIEW_MODE makes OrderPager judge answered pages by doneIds and skip
                // persisting red colors.
                newPageState.setMode(appData.WRONG_REVIEW_MODE);
                newPageState.setPagerKind(appData.PRACTICE_STATE_SEQ);
                replaceFragment(MainViewPager.newInstance(newPageState));
            }
        });
        continueDid.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Continuing reuses the same state object, so its counts and lists keep growing.
                replaceFragment(MainViewPager.newInstance(pagerState));
            }
        });
        return rootView;
    }

    @Override
    public boolean handleBackPressed() {
        // HomeFragment is told it is shown again before this page pops itself; returning true
        // consumes the back press.
        findChildFragment(HomeFragment.class).onHiddenChanged(false);
        popSelf();
        return true;
    }
}
