/*
 * Shows one subject's progress counters and opens the question screens for that subject. Driving
 * builds one instance per subject through newInstance, which stores a PagerState. onCreateView
 * fills four counters from that PagerState and wires six buttons; onHiddenChanged recomputes the
 * same counters whenever the fragment is shown again. The buttons clone the PagerState, set pager
 * kind, mode or question set on the clone, and pass it to the grandparent fragment's startFragment
 * to open MainViewPager or ExamResult. The two exam buttons first draw a random set of questions
 * inside a Realm write transaction and mark each drawn question with a sort key.
 */
package jjjk.driving.test.home;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import io.realm.Realm;
import io.realm.RealmResults;
import io.realm.Sort;

import java.util.ArrayList;

import jjjk.driving.test.AppData;
import jjjk.driving.test.BaseFragment;
import jjjk.driving.test.R;
import jjjk.driving.test.common.DrivingTest;
import jjjk.driving.test.pay.PayInfo;
import jjjk.driving.test.test_pager.ExamResult;
import jjjk.driving.test.test_pager.MainViewPager;
import jjjk.driving.test.test_pager.PagerState;

import me.common.util.CommonUtils;

public class ContentFragment extends BaseFragment {

    /**
     * Set only by newInstance and read by onCreateView, onHiddenChanged and the click handlers.
     * The handlers never call setters on it; they work on a clone.
     */
    private PagerState pagerState;

    /**
     * Counters for the ordered run: questions not yet done, and the wrong-question count.
     */
    private TextView orderNoView, orderWrongView;
    /**
     * Counters for exams: the score of the last history result, and the title type's best result.
     */
    private TextView examNoView, examWrongView;

    /**
     * The state is assigned straight to the field, not passed through fragment arguments. Driving
     * calls this once per subject before handing the instances to its pager adapter.
     */
    public static ContentFragment newInstance(PagerState pagerState) {
        ContentFragment contentFragment = new ContentFragment();
        System.out.println(" pagerBus: " + pagerState);
        contentFragment.pagerState = pagerState;
        return contentFragment;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Driving.onHiddenChanged calls this with false on each of its children when its tab is
        // shown, so the counters are recomputed from the current sizes of the PagerState
        // collections.
        if (!hidden){
            // Remaining count is all questions minus done questions; for example 1000 questions
            // with 250 done shows 750.
            long noLesson = pagerState.getAllQuestions().size()-pagerState.getDoneQuestions().size();
            orderNoView.setText(noLesson + "");
            long wrongCount = pagerState.getWrongQuestions().size();
            orderWrongView.setText(wrongCount + "");
            // An empty history shows 0; otherwise the score of the last element of
            // getHistoryResults is shown.
            if (pagerState.getHistoryResults().size() == 0) {
                examNoView.setText("0");
            } else {
                examNoView.setText(pagerState.getHistoryResults().get(pagerState.getHistoryResults().size() - 1).getScore() + "");
            }
            examWrongView.setText(pagerState.getTitleType().getBestResult() + "");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.content_fragment, container, false);
        orderNoView = (TextView) view.findViewById(R.id.order_pager_no);
        orderWrongView = (TextView) view.findViewById(R.id.order_pager_wrong);
        examNoView = (TextView) view.findViewById(R.id.exam_pager_no);
        examWrongView = (TextView) view.findViewById(R.id.exam_pager_wrong);
        // This is the same counter logic as in onHiddenChanged. A change here needs the same change
        // there.
        final long noLesson = pagerState.getAllQuestions().size()-pagerState.getDoneQuestions().size();
        orderNoView.setText(noLesson + "");
        final long wrongCount = pagerState.getWrongQuestions().size();
        orderWrongView.setText(wrongCount + "");
        if (pagerState.getHistoryResults().size() == 0) {
            examNoView.setText("0");
        } else {
            examNoView.setText(pagerState.getHistoryResults().get(pagerState.getHistoryResults().size() - 1).getScore() + "");
        }
        examWrongView.setText(pagerState.getTitleType().getBestResult() + "");

        // Ordered run: the clone keeps the subject's full question set, so the pager covers every
        // question of the subject.
        view.findViewById(R.id.order_pager_start).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PagerState pagerState1 = (PagerState) pagerState.clone();
                // The pages live in Driving's child fragment manager, so one getParentFragment
                // reaches Driving and the second reaches the fragment holding Driving, whose
                // startFragment opens the new screen. If that is null, nothing opens.
                BaseFragment baseFragment = (BaseFragment) getParentFragment().getParentFragment();
                if (baseFragment != null) {
                    // PAGER_PRACTICE is used for this ordered run. The drawn exams below use
                    // PAGER_EXAM.
                    pagerState1.setPagerKind(AppData.PAGER_PRACTICE);
                    baseFragment.startFragment(MainViewPager.newInstance(pagerState1));
                }
            }
        });
        view.findViewById(R.id.exam_pager_start).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The clone takes the drawn set through setAllQuestions below, while this
                // fragment's pagerState keeps the full list its counters read.
                PagerState pagerState1 = (PagerState) pagerState.clone();
                // executeTransaction runs execute synchronously inside a Realm write transaction.
                // That is required because setRandom writes to managed DrivingTest objects; the
                // new random values are committed when execute returns. startFragment is also
                // called from inside the transaction.
                appData.realm.executeTransaction(new Realm.Transaction() {
                    @Override
                    public void execute(Realm realm) {
                        // Stays null for any subject other than SUBJECT_TYPE1 and SUBJECT_TYPE4,
                        // and then no exam screen opens.
                        RealmResults<DrivingTest> selectExams = null;
                        // Subject 1 draws 100 questions: 60 of type 2 and 40 of type 1. Each index
                        // comes from 0..size-1, the valid range for singleQuestions.get.
                        if (pagerState1.getSubjectType() == AppData.SUBJECT_TYPE1) {
                            ArrayList<Integer> examIds = new ArrayList<>();
                            //随机抽取60道type 2和40道type 1
                            RealmResults<DrivingTest> singleQuestions = pagerState1.getAllQuestions().where().equalTo("type", AppData.TYPE_SINGLE).findAll();
                            int[] singlePicks = CommonUtils.randomDistinctInts(0, singleQuestions.size() - 1, 60);
                            for (int i = 0; i < singlePicks.length; i++) {
                                DrivingTest question = singleQuestions.get(singlePicks[i]);
                                // The random field serves as a sort key: singles get 1 and judge
                                // questions get 2 (subject 4 multiples get 0). The descending sort
                                // below therefore orders the set by type.
                                question.setRandom(1);//change random
                                // Ids are collected so one final query can return exactly the
                                // drawn questions as a single RealmResults.
                                examIds.add(question.getId());
                            }
                            RealmResults<DrivingTest> judgeQuestions = pagerState1.getAllQuestions().where().equalTo("type", AppData.TYPE_JUDGE).findAll();
                            int[] judgePicks = CommonUtils.randomDistinctInts(0, judgeQuestions.size() - 1, 40);
                            for (int i = 0; i < judgePicks.length; i++) {
                                DrivingTest question = judgeQuestions.get(judgePicks[i]);
                                question.setRandom(2);//change random
                                examIds.add(question.getId());
                            }
                            // in() takes an array, so the id list is copied into an array of the
                            // same length.
                            Integer[] integers = new Integer[examIds.size()];
                            // With 60 single ids and 40 judge ids, the query returns those
                            // questions sorted by random descending: the judge questions (2)
                            // first, then the singles (1).
                            selectExams = pagerState1.getAllQuestions().where().in("id",
                                    examIds.toArray(integers)).findAll().sort("random", Sort.DESCENDING);
                            System.out.println(" =====大小: "+selectExams.size());
                        } else if (pagerState1.getSubjectType() == AppData.SUBJECT_TYPE4) {
                            ArrayList<Integer> examIds = new ArrayList<>();
                            //随机抽取20道type 2、20道type 1和10道type 3
                            RealmResults<DrivingTest> singleQuestions = pagerState1.getAllQuestions().where().equalTo("type", AppData.TYPE_SINGLE).findAll();
                            // Subject 4 draws 20 singles marked 1, 20 judge questions marked 2 and
                            // 10 multiples marked 0.
                            int[] singlePicks = CommonUtils.randomDistinctInts(0, singleQuestions.size() - 1, 20);
                            for (int i = 0; i < singlePicks.length; i++) {
                                DrivingTest question = singleQuestions.get(singlePicks[i]);
                                question.setRandom(1);//change random
                                examIds.add(question.getId());
                            }
                            RealmResults<DrivingTest> judgeQuestions = pagerState1.getAllQuestions().where().equalTo("type", AppData.TYPE_JUDGE).findAll();
                            int[] judgePicks = CommonUtils.randomDistinctInts(0, judgeQuestions.size() - 1, 20);
                            for (int i = 0; i < judgePicks.length; i++) {
                                DrivingTest question = judgeQuestions.get(judgePicks[i]);
                                question.setRandom(2);//change random
                                examIds.add(question.getId());
                            }
                            RealmResults<DrivingTest> multipleQuestions = pagerState1.getAllQuestions().where().equalTo("type", AppData.TYPE_MULTIPLE).findAll();
                            int[] multiplePicks = CommonUtils.randomDistinctInts(0, multipleQuestions.size() - 1, 10);
                            for (int i = 0; i < multiplePicks.length; i++) {
                                DrivingTest question = multipleQuestions.get(multiplePicks[i]);
                                question.setRandom(0);//change random
                                examIds.add(question.getId());
                            }
                            Integer[] integers = new Integer[examIds.size()];
                            // Sorted descending: the 20 judge questions, then the 20 singles, then
                            // the 10 multiples.
                            selectExams = pagerState1.getAllQuestions().where().in("id",
                                    examIds.toArray(integers)).findAll().sort("random", Sort.DESCENDING);
                        }
                        if (selectExams != null) {
                            // Looked up at the moment the draw finishes, inside the transaction,
                            // with the same two-level parent path as the ordered run.
                            BaseFragment baseFragment = (BaseFragment) getParentFragment().getParentFragment();
                            if (baseFragment != null) {
                                // The exam screen gets PAGER_EXAM, and only the drawn questions
                                // become its full question set.
                                pagerState1.setPagerKind(AppData.PAGER_EXAM);
                                pagerState1.setAllQuestions(selectExams);
                                baseFragment.startFragment(MainViewPager.newInstance(pagerState1));
                            }
                        }
                    }
                });
            }
        });
        // Same draw and launch as exam_pager_start, behind a VIP check. The draw code appears in
        // both handlers, so any change to counts, types or sort keys must be made in each.
        view.findViewById(R.id.content_yati).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A non-VIP user is sent to PayInfo, and the return skips cloning and drawing
                // entirely.
                if (!appData.userHistory.isVip()){
                    //需要判断是否购买此服务
                    BaseFragment baseFragment1 = (BaseFragment) getParentFragment().getParentFragment();
                    if (baseFragment1 != null) {
                        baseFragment1.startFragment(new PayInfo());//导流到支付画面
                    }
                    return;
                }
                PagerState pagerState1 = (PagerState) pagerState.clone();
                appData.realm.executeTransaction(new Realm.Transaction() {
                    @Override
                    public void execute(Realm realm) {
                        RealmResults<DrivingTest> selectExams = null;
                        // Branches, counts and sort keys match the exam_pager_start transaction:
                        // 60+40 for subject 1, 20+20+10 for subject 4.
                        if (pagerState1.getSubjectType() == AppData.SUBJECT_TYPE1) {
                            ArrayList<Integer> examIds = new ArrayList<>();
                            //随机抽取60道type 2和40道type 1
                            RealmResults<DrivingTest> singleQuestions = pagerState1.getAllQuestions().where().equalTo("type", AppData.TYPE_SINGLE).findAll();
                            int[] singlePicks = CommonUtils.randomDistinctInts(0, singleQuestions.size() - 1, 60);
                            for (int i = 0; i < singlePicks.length; i++) {
                                DrivingTest question = singleQuestions.get(singlePicks[i]);
                                question.setRandom(1);//change random
                                examIds.add(question.getId());
                            }
                            RealmResults<DrivingTest> judgeQuestions = pagerState1.getAllQuestions().where().equalTo("type", AppData.TYPE_JUDGE).findAll();
                            int[] judgePicks = CommonUtils.randomDistinctInts(0, judgeQuestions.size() - 1, 40);
                            for (int i = 0; i < judgePicks.length; i++) {
                                DrivingTest question = judgeQuestions.get(judgePicks[i]);
                                question.setRandom(2);//change random
                                examIds.add(question.getId());
                            }
                            Integer[] integers = new Integer[examIds.size()];
                            selectExams = pagerState1.getAllQuestions().where().in("id",
                                    examIds.toArray(integers)).findAll().sort("random", Sort.DESCENDING);
                        } else if (pagerState1.getSubjectType() == AppData.SUBJECT_TYPE4) {
                            ArrayList<Integer> examIds = new ArrayList<>();
                            //随机抽取20道type 2、20道type 1和10道type 3
                            RealmResults<DrivingTest> singleQuestions = pagerState1.getAllQuestions().where().equalTo("type", AppData.TYPE_SINGLE).findAll();
                            int[] singlePicks = CommonUtils.randomDistinctInts(0, singleQuestions.size() - 1, 20);
                            for (int i = 0; i < singlePicks.length; i++) {
                                DrivingTest question = singleQuestions.get(singlePicks[i]);
                                question.setRandom(1);//change random
                                examIds.add(question.getId());
                            }
                            RealmResults<DrivingTest> judgeQuestions = pagerState1.getAllQuestions().where().equalTo("type", AppData.TYPE_JUDGE).findAll();
                            int[] judgePicks = CommonUtils.randomDistinctInts(0, judgeQuestions.size() - 1, 20);
                            for (int i = 0; i < judgePicks.length; i++) {
                                DrivingTest question = judgeQuestions.get(judgePicks[i]);
                                question.setRandom(2);//change random
                                examIds.add(question.getId());
                            }
                            RealmResults<DrivingTest> multipleQuestions = pagerState1.getAllQuestions().where().equalTo("type", AppData.TYPE_MULTIPLE).findAll();
                            int[] multiplePicks = CommonUtils.randomDistinctInts(0, multipleQuestions.size() - 1, 10);
                            for (int i = 0; i < multiplePicks.length; i++) {
                                DrivingTest question = multipleQuestions.get(multiplePicks[i]);
                                question.setRandom(0);//change random
                                examIds.add(question.getId());
                            }
                            Integer[] integers = new Integer[examIds.size()];
                            selectExams = pagerState1.getAllQuestions().where().in("id",
                                    examIds.toArray(integers)).findAll().sort("random", Sort.DESCENDING);
                        }
                        // As in exam_pager_start, an unmatched subject leaves selectExams null and
                        // nothing opens.
                        if (selectExams != null) {
                            BaseFragment baseFragment = (BaseFragment) getParentFragment().getParentFragment();
                            if (baseFragment != null) {
                                pagerState1.setPagerKind(AppData.PAGER_EXAM);
                                pagerState1.setAllQuestions(selectExams);
                                baseFragment.startFragment(MainViewPager.newInstance(pagerState1));
                            }
                        }
                    }
                });
            }
        });
        // Review of wrong questions, opened as PAGER_PRACTICE like the ordered run.
        view.findViewById(R.id.content_cuoti).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PagerState pagerState1 = (PagerState) pagerState.clone();
                BaseFragment baseFragment = (BaseFragment) getParentFragment().getParentFragment();
                if (baseFragment != null) {
                    pagerState1.setPagerKind(AppData.PAGER_PRACTICE);
                    // WRONG_REVIEW_MODE, with getWrongQuestions as the whole question set.
                    pagerState1.setMode(AppData.WRONG_REVIEW_MODE);
                    pagerState1.setAllQuestions(pagerState1.getWrongQuestions());
                    baseFragment.startFragment(MainViewPager.newInstance(pagerState1));
                }
            }
        });
        // Review of collected questions, also opened as PAGER_PRACTICE.
        view.findViewById(R.id.content_shoucang).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PagerState pagerState1 = (PagerState) pagerState.clone();
                BaseFragment baseFragment = (BaseFragment) getParentFragment().getParentFragment();
                if (baseFragment != null) {
                    pagerState1.setPagerKind(AppData.PAGER_PRACTICE);
                    // COLLECTED_MODE, with the collected questions as the whole question set.
                    pagerState1.setMode(AppData.COLLECTED_MODE);
                    pagerState1.setAllQuestions(pagerState1.getCollectedQuestions());
                    baseFragment.startFragment(MainViewPager.newInstance(pagerState1));
                }
            }
        });
        view.findViewById(R.id.content_chengji).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The results screen receives the clone unchanged. No pager kind or mode is set.
                PagerState pagerState1 = (PagerState) pagerState.clone();
                BaseFragment baseFragment = (BaseFragment) getParentFragment().getParentFragment();
                if (baseFragment != null) {
                    // The clone still holds the subject's history results and title type, the same
                    // data the exam counters above read.
                    baseFragment.startFragment(ExamResult.newInstance(pagerState1));
                }
            }
        });

        return view;
    }
}
