/*
 * Runs one question-paging screen for either practice or a timed exam. It builds a ViewPager of
 * per-question fragments from a shared PagerState, keeps the bottom-bar counters, and decides
 * where back presses and exam submission lead. onCreateView resets the right, wrong and done id
 * lists, records a baseline done count, then wires the buttons by pager kind and mode. The inner
 * adapter stores each page it hands out in pageFragments, so bottom-bar actions can reach the
 * visible page. In exams, a 45-minute countdown and the ElapsedTimer singleton follow the fragment
 * lifecycle and the result dialog, and submitExam saves a HistoryResult in a Realm transaction
 * before ExamResult is shown.
 */
package jjjk.driving.test.test_pager;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dyhdyh.support.countdowntimer.CountDownTimerSupport;
import com.dyhdyh.support.countdowntimer.OnCountDownTimerListener;
import com.dyhdyh.support.countdowntimer.TimerState;
import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.ViewHolder;
import com.orhanobut.dialogplus.OnDismissListener;

import io.realm.Realm;
import io.realm.RealmChangeListener;
import io.realm.RealmResults;

import java.lang.ref.WeakReference;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import jjjk.driving.test.BaseFragment;
import jjjk.driving.test.R;
import jjjk.driving.test.common.DebugLog;
import jjjk.driving.test.common.DrivingTest;
import jjjk.driving.test.common.HistoryResult;
import jjjk.driving.test.home.HomeFragment;
import jjjk.driving.test.pay.PayInfo;

import me.common.util.CommonUtils;
import me.common.util.ElapsedTimer;

import org.sufficientlysecure.htmltextview.HtmlTextView;

/**
 * Fragment whose single PagerState drives everything: the question list, the current index
 * (startIndex), the right, wrong and done id lists, and the pager kind and mode that choose which
 * branch each method takes. pagerState must be set through newInstance before onCreateView,
 * because the lifecycle methods read it without a null check.
 */
@SuppressLint("WrongViewCast")
public class MainViewPager extends BaseFragment {
    private TextView correctCountView;
    private TextView wrongCountView;

    private TextView totalCountView;
    private TextView collectTextView;
    private ImageView collectImage;
    private TextView titleView;

    /**
     * Assigned only in the full test_pager layout. On the empty layout it stays null, so the
     * paging and removal methods are meant for a screen built with questions.
     */
    private MyViewPager viewPager;

    private TextView progressView;


    private LinearLayout bottomLayout;
    /**
     * Replaced by a new instance whenever the question count changes, because MyFragmentAdapter
     * fixes its page count when it is constructed.
     */
    private MyFragmentAdapter pagerAdapter;

    /**
     * backButton and nextButton are looked up only in the exam branch. actionButton is the
     * bottom-bar button whose listener changes with the mode: remove from the review list, remove
     * from the collection, or toggle the collected flag.
     */
    private View backButton;
    private View nextButton;
    private View actionButton;

    /**
     * Kept so that showHistoryPopup builds no second popup while one is showing, and so the action
     * listeners installed on dismiss can close it.
     */
    private DialogPlus historyDialog;

    /**
     * Weak references to page fragments, filled by MyFragmentAdapter. Loops over it act only on
     * entries still alive whose getUserVisibleHint() returns true.
     */
    public ArrayList<WeakReference<Fragment>> pageFragments = new ArrayList<>();
    private View rootView;

    /**
     * Created only in the exam branch and null in practice, which is why every timer call here
     * checks for null first.
     */
    private CountDownTimerSupport countDownTimer;

    /**
     * The bottom bar. It is inflated without a parent and moved between bottomLayout and the
     * history popup's footer. Each move has to detach it from its current parent first.
     */
    private View bottomView;
    private View historyPopupView;

    private View historyButton;

    private MyAdapter historyAdapter;

    private View examLayout;

    /**
     * Public and shared: the same object goes to ExamResult, OrderStatistic and to rebuilt
     * instances of this class, so changes made here carry over to them.
     */
    public PagerState pagerState;

    private int doneCountAtStart;

    /**
     * Last countdown text in mm:ss, written by onTick. handleBackPressed stores it as the exam's
     * elapsed time, so it is null if no tick has happened yet.
     */
    private String remainingTime;

    /**
     * Posts the page change through mainHandler instead of switching at once. The delay is 300 ms
     * in practice and 50 ms otherwise. The page is not range-checked here; ViewPager clamps an
     * index past the end to the last page.
     */
    public void goToPage(final int page) {
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                viewPager.setCurrentItem(page, true);
            }
        }, (pagerState.getPagerKind() == appData.PAGER_PRACTICE ? 300 : 50));
    }

    /**
     * Reads startIndex when the delayed runnable runs, not when it is posted, so a page change in
     * between moves back from the newer page. At index 0 the target is -1, which ViewPager clamps
     * to 0.
     */
    public void goToPreviousPage() {
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                viewPager.setCurrentItem(pagerState.getStartIndex() - 1, true);
            }
        }, (pagerState.getPagerKind() == appData.PAGER_PRACTICE ? 300 : 50));
    }

    /**
     * Under PAGER_PRACTICE, the review, collection and filter modes count rightIds, and the
     * remaining modes show the size of getCorrectQuestions. A getPagerKind value other than the
     * two constants leaves the text unchanged.
     */
    private void updateCorrectCount() {
        if (pagerState.getPagerKind() == appData.PAGER_PRACTICE) {
            if (pagerState.getMode() == appData.WRONG_REVIEW_MODE) {
                correctCountView.setText(pagerState.getRightIds().size() + "");
            } else if (pagerState.getMode() == appData.COLLECTED_MODE) {
                correctCountView.setText(pagerState.getRightIds().size() + "");
            } else if (pagerState.getMode() == appData.FILTER_MODE) {
                correctCountView.setText(pagerState.getRightIds().size() + "");
            } else {
                correctCountView.setText(pagerState.getCorrectQuestions().size() + "");
            }

        } else if (pagerState.getPagerKind() == appData.PAGER_EXAM) {
            correctCountView.setText(pagerState.getRightIds().size() + "");
        }
    }

    /**
     * Mirrors updateCorrectCount: wrongIds for the review, collection and filter modes, and
     * getWrongQuestions for the remaining modes under PAGER_PRACTICE.
     */
    private void updateWrongCount() {
        if (pagerState.getPagerKind() == appData.PAGER_PRACTICE) {
            if (pagerState.getMode() == appData.WRONG_REVIEW_MODE) {
                wrongCountView.setText(pagerState.getWrongIds().size() + "");
            } else if (pagerState.getMode() == appData.COLLECTED_MODE) {
                wrongCountView.setText(pagerState.getWrongIds().size() + "");
            } else if (pagerState.getMode() == appData.FILTER_MODE) {
                wrongCountView.setText(pagerState.getWrongIds().size() + "");
            } else {
                wrongCountView.setText(pagerState.getWrongQuestions().size() + "");
            }



        } else if (pagerState.getPagerKind() == appData.PAGER_EXAM) {

            System.out.println(" 错误QQQQ: " + pagerState.getWrongIds().size());
            wrongCountView.setText(pagerState.getWrongIds().size() + "");
        }
    }

    /**
     * Adds testId to rightIds at most once, so answering the same question correctly again does
     * not raise the count.
     */
    public void recordCorrect(int testId) {
        System.out.println(" aaaaaa1:  " + testId);
        if (!pagerState.getRightIds().contains(testId)) {
            pagerState.getRightIds().add(testId);
        }
        // In WRONG_REVIEW_MODE, a correct answer also removes the question from the review list.
        if (pagerState.getMode() == appData.WRONG_REVIEW_MODE) {
            removeCurrentWrong();
        }
        updateCorrectCount();
    }

    /**
     * There is no contains check here, unlike recordCorrect. Each call adds another entry and
     * raises the wrong count, and the exam change listener compares that count against 10.
     */
    public void recordWrong(int testId) {
        System.out.println(" aaaaaa2:  " + testId);
        pagerState.getWrongIds().add(testId);
        updateWrongCount();
    }

    /**
     * Stores the given PagerState object itself on the new fragment. The screen rebuilds itself
     * the same way, through replaceFragment(newInstance(pagerState)), reusing that instance.
     */
    public static MainViewPager newInstance(PagerState pagerState) {
        MainViewPager pager = new MainViewPager();
        pager.pagerState = pagerState;
        return pager;
    }

    /**
     * Type 0: the cancel button continues the exam and resumes the timers, and the ok button
     * submits. Both the countdown's onFinish and the ten-wrong-answers check use it.
     */
    public void showTimeUpDialog() {
        showResultDialog("继续答题", "现在交卷", 0);
    }

    /**
     * Type 50 swaps the roles: cancel submits and ok resumes. showResultDialog treats any nonzero
     * type this way.
     */
    public void showSubmitDialog() {
        showResultDialog("交卷", "继续考试", 50);
    }

    /**
     * A countdown in PAUSE state continues from where it stopped; any other state starts it
     * through start. ElapsedTimer.getInstance().start() is called whether or not a countdown
     * exists.
     */
    private void resumeTimer() {
        if (countDownTimer != null) {
            if (countDownTimer.getTimerState() == TimerState.PAUSE) {
                countDownTimer.resume();
            } else {
                countDownTimer.start();
            }
        }
        ElapsedTimer.getInstance().start();
    }

    /**
     * Writes one HistoryResult and updates the subject's best, total and average scores inside a
     * single Realm transaction, then replaces this screen with ExamResult. The replacement runs
     * after executeTransaction returns, so ExamResult receives a state whose lastResult is already
     * set.
     */
    private void submitExam() {
        appData.getRealm().executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {

                // 将我的历史成绩 保存 到数据库
                final HistoryResult historyResult = realm.createObject(HistoryResult.class);
                // 科目
                historyResult.setSubjectType(pagerState.getSubjectType());

                // 得分
                int myScore = pagerState.getCount();
                historyResult.setScore(myScore);

                // 日期
                String dateStr = new SimpleDateFormat("yyyy年MM月dd日").format(new Date(System.currentTimeMillis()));
                historyResult.setDateTime(dateStr);

                // 测试用时
                historyResult.setLength(ElapsedTimer.getInstance().formatElapsed());

                //测试等级
                //60分以下：马路杀手 60分-79分：一般司机 80分-99分：顶级司机 100分：驾考王者
                String level = "";
                // Four bands: below 60, 60 to 79, 80 to 99, and exactly 100. Example: 85 fails the
                // first two tests and lands in the third band. A score above 100 matches no branch
                // and leaves the level empty.
                if (myScore < 60) {
                    level = "马路杀手";
                } else if (myScore >= 60 && myScore < 80) {
                    level = "一般司机";
                } else if (myScore >= 80 && myScore < 100) {
                    level = "顶级司机";
                } else if (myScore == 100) {
                    level = "驾考王者";
                }
                historyResult.setLevel(level);

                // 刷历史最高成绩
                if (historyResult.getScore() >= pagerState.getTitleType().getBestResult()) {
                    pagerState.getTitleType().setBestResult(historyResult.getScore());
                }
                pagerState.setLastResult(historyResult);

                System.out.println(" 本次成绩: " + historyResult);

                // 更新我的总成绩
                pagerState.getTitleType().setTotalResult(pagerState.getTitleType().getTotalResult() + historyResult.getScore());

                // 更新平均成绩
                double ave = pagerState.getTitleType().getTotalResult() * 1.0 / (pagerState.getHistoryResults().size() * 1.0);
                DecimalFormat df=new DecimalFormat("0.0");
                pagerState.getTitleType().setAveResult(df.format(ave));
            }
        });
        replaceFragment(ExamResult.newInstance(pagerState));
    }

    /**
     * Pauses the countdown before showing, so exam time stops while the dialog is open.
     * setCancelable(false) leaves the two buttons and the unlock row as the only ways to close it.
     * The level comes from pagerState.getCount() and the error figure from the size of wrongIds.
     */
    private void showResultDialog(String cancelText, String okText, final int type) {
        if (countDownTimer != null) {
            countDownTimer.pause();
        }
        final DialogPlus dialog = DialogPlus.newDialog(mainActivity)
                .setContentHolder(new ViewHolder(R.layout.exam_dialog))
                .setCancelable(false)
                .setGravity(Gravity.CENTER)
                .create();
        dialog.show();
        final View dialogLayout = dialog.getHolderView();

        TextView resultView = (TextView) dialogLayout.findViewById(R.id.result);
        LinearLayout unlock = (LinearLayout) dialogLayout.findViewById(R.id.unlock);

        // Non-VIP users see the unlock row. It dismisses the dialog and opens PayInfo without
        // resuming the timers.
        if (appData.userHistory.isVip()) {
            unlock.setVisibility(View.GONE);
        } else {
            unlock.setVisibility(View.VISIBLE);

            unlock.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    startWithPop(new PayInfo());
                }
            });
        }

        //60分以下：马路杀手 60分-79分：一般司机 80分-99分：顶级司机 100分：驾考王者
        int myScore = pagerState.getCount();
        String level = "";
        if (myScore < 60) {
            level = "马路杀手";
        } else if (myScore >= 60 && myScore < 80) {
            level = "一般司机";
        } else if (myScore >= 80 && myScore < 100) {
            level = "顶级司机";
        } else if (myScore == 100) {
            level = "驾考王者";
        }

        resultView.setText(level);

        HtmlTextView htmlTextView = (HtmlTextView) dialogLayout.findViewById(R.id.number);
        // Shows the size of wrongIds. Since recordWrong does not deduplicate, a question answered
        // wrongly twice counts twice.
        htmlTextView.setHtml("<span>错题</span><big><font color=\"#3F51B5\">" + pagerState.getWrongIds().size() + "</font></big><span>道</span>");

        ImageView image = (ImageView) dialogLayout.findViewById(R.id.image);
        image.setBackgroundResource(R.mipmap.exam_d_pic);

        Button cancel = (Button) dialogLayout.findViewById(R.id.cancel);
        cancel.setText(cancelText);
        // Only type 0 is tested: 0 makes cancel resume, and every other value makes cancel submit.
        // The ok button below takes the opposite role in each case.
        if (type == 0) {
            cancel.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    resumeTimer();

                }
            });
        } else {
            cancel.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    submitExam();


                }
            });
        }


        // Found through dialog.getHolderView(), which is the same view as dialogLayout above.
        Button ok = (Button) dialog.getHolderView().findViewById(R.id.ok);
        ok.setText(okText);
        if (type == 0) {
            ok.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    submitExam();
                }
            });
        } else {
            ok.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    resumeTimer();
                }
            });
        }
    }

    /**
     * Returns true in every branch, so the host applies no default back handling of its own after
     * this.
     */
    @Override
    public boolean handleBackPressed() {
        // doneCountAtStart is the doneQuestions size captured when the view was built, so this
        // holds only when at least one question was answered on this screen. With nothing new
        // answered, the screen goes straight home without a result. On the empty layout
        // doneCountAtStart stays 0, so any earlier done question counts.
        if (pagerState.getDoneQuestions().size() > doneCountAtStart) {
            // Stored for both kinds. In exams it is overwritten just below with the remaining
            // countdown text.
            pagerState.setElapsedTime(ElapsedTimer.getInstance().formatElapsed());

            if (pagerState.getPagerKind() == appData.PAGER_PRACTICE) {

                // The review, collection and filter modes return home the same way: they call
                // HomeFragment's onHiddenChanged(false) directly and then clear the back stack.
                if(pagerState.getMode() == appData.WRONG_REVIEW_MODE) {
                    findChildFragment(HomeFragment.class).onHiddenChanged(false);
                    clearBackStack();
                } else if(pagerState.getMode() == appData.COLLECTED_MODE) {
                    findChildFragment(HomeFragment.class).onHiddenChanged(false);
                    clearBackStack();
                } else if(pagerState.getMode() == appData.FILTER_MODE) {
                    findChildFragment(HomeFragment.class).onHiddenChanged(false);
                    clearBackStack();
                } else {
                    // Other practice modes, such as sequential practice, show OrderStatistic with
                    // the shared state instead of going home.
                    replaceFragment(OrderStatistic.newInstance(pagerState));
                }


            } else {
                if (pagerState.getPagerKind() == appData.PAGER_EXAM) {
                    pagerState.setElapsedTime(remainingTime);
                    // showSubmitDialog pauses the countdown and ElapsedTimer is paused right
                    // after. If the user keeps going, resumeTimer restarts both.
                    showSubmitDialog();
                    ElapsedTimer.getInstance().pause();
                }
            }

        } else {
            findChildFragment(HomeFragment.class).onHiddenChanged(false);
            clearBackStack();

        }

        return true;
    }

    @Override
    public void onPause() {
        super.onPause();
        if(countDownTimer!=null){
            countDownTimer.pause();
        }
        ElapsedTimer.getInstance().pause();
    }

    @Override
    public void onDestroyView() {
        // Undoes what onCreateView set up: it removes every change listener on the two Realm
        // result lists, stops the countdown and resets the shared ElapsedTimer. The null checks
        // cover states where those result lists were never set.
        super.onDestroyView();
        if (pagerState.getWrongQuestions() != null) {
            pagerState.getWrongQuestions().removeAllChangeListeners();
        }
        if (pagerState.getCollectedQuestions() != null) {
            pagerState.getCollectedQuestions().removeAllChangeListeners();
        }

        // Kill timer
        if (countDownTimer != null) {
            countDownTimer.stop();
        }
        ElapsedTimer.getInstance().reset();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            if (countDownTimer != null) {
                if (countDownTimer.isStart()) {
                    countDownTimer.resume();
                } else {
                    countDownTimer.start();
                }
            }
            ElapsedTimer.getInstance().start();
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        System.out.println(" resume");
        if (countDownTimer != null) {
            if (countDownTimer.isStart()) {
                countDownTimer.resume();
            } else {
                countDownTimer.start();
            }
        }
        ElapsedTimer.getInstance().start();
    }


    /**
     * Builds one of two layouts: empty_pager when there are no questions, or the full test_pager.
     * For the full layout the order matters. The id lists are reset before updateCorrectCount and
     * updateWrongCount read them, and the adapter is set before setCurrentItem restores a saved
     * position.
     */
    @SuppressLint("ResourceAsColor")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        DebugLog.log(" 有 " + pagerState.getAllQuestions().size() + " 个数据");


        // One blank DrivingTest per question, so questionList always matches allQuestions in size.
        // The overview popup uses it in WRONG_REVIEW_MODE and COLLECTED_MODE.
        pagerState.setQuestionList(new ArrayList<DrivingTest>());

        for (int i = 0; i < pagerState.getAllQuestions().size(); i++) {
            DrivingTest dt = new DrivingTest();
            pagerState.getQuestionList().add(dt);
        }


        System.out.println("  大小: " + pagerState.getQuestionList().size() + " :  " + pagerState.getAllQuestions().size());
        // With no questions, an empty screen with a back button appears. In WRONG_REVIEW_MODE or
        // COLLECTED_MODE it also offers a button that starts practice.
        if (pagerState.getAllQuestions().size() == 0) {
            rootView = inflater.inflate(R.layout.empty_pager, container, false);

            final TextView mTitleTv = (TextView) rootView.findViewById(R.id.top_title);

            if (pagerState.getMode() == appData.WRONG_REVIEW_MODE) {
                mTitleTv.setText("错题本");
                Button mEmptyButton = (Button) rootView.findViewById(R.id.empty_button);
                mEmptyButton.setText("去练习");
                mEmptyButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Switches to mode 0 with the subject's full test set and rebuilds the
                        // pager. If getSubjectType is neither SUBJECT_1 nor SUBJECT_4, the question
                        // list stays as it was and the empty screen comes back.
                        pagerState.setPagerKind(appData.PRACTICE_STATE_SEQ);
                        pagerState.setMode(0);
                        if (pagerState.getSubjectType() == appData.SUBJECT_1) {
                            pagerState.setAllQuestions(appData.subject1Tests);
                        } else if (pagerState.getSubjectType() == appData.SUBJECT_4) {
                            pagerState.setAllQuestions(appData.subject4Tests);
                        }
                        replaceFragment(newInstance(pagerState));
                    }
                });

                rootView.findViewById(R.id.empty_image).setBackgroundResource(R.mipmap.exam_d_pic);
                ((TextView) rootView.findViewById(R.id.empty_msg)).setText("您还没有添加错题哦~");
            } else if (pagerState.getMode() == appData.COLLECTED_MODE) {
                mTitleTv.setText("收藏");
                Button mEmptyButton = (Button) rootView.findViewById(R.id.empty_button);
                mEmptyButton.setText("去练习");
                mEmptyButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Same switch as the wrong-review button: it leaves the collection view
                        // and rebuilds with the subject's full test set.
                        pagerState.setPagerKind(appData.PRACTICE_STATE_SEQ);
                        pagerState.setMode(0);
                        if (pagerState.getSubjectType() == appData.SUBJECT_1) {
                            pagerState.setAllQuestions(appData.subject1Tests);
                        } else if (pagerState.getSubjectType() == appData.SUBJECT_4) {
                            pagerState.setAllQuestions(appData.subject4Tests);
                        }
                        replaceFragment(newInstance(pagerState));
                    }
                });

                rootView.findViewById(R.id.empty_image).setBackgroundResource(R.mipmap.exam_d_pic);

                ((TextView) rootView.findViewById(R.id.empty_msg)).setText("您还没有添加收藏哦~");
            }


            // The back arrow runs handleBackPressed, the same path as the system back key.
            rootView.findViewById(R.id.top_back).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    handleBackPressed();
                }
            });

        } else {
            rootView = inflater.inflate(R.layout.test_pager, container, false);

            // Baseline for handleBackPressed(): only questions answered after this point lead to a
            // result dialog or a statistic.
            doneCountAtStart = pagerState.getDoneQuestions().size();
            // The same baseline is passed to PagerState as its skip count.
            pagerState.setSkipCount(doneCountAtStart);

            // 初始化array
            pagerState.setWrongIds(new ArrayList<Integer>());
            pagerState.setRightIds(new ArrayList<Integer>());
            pagerState.setDoneIds(new ArrayList<Integer>());

            System.out.println(" ----------重新初始化完毕-----------");

            viewPager = (MyViewPager) rootView.findViewById(R.id.test_view_pager);
            // The page count is fixed to the current question total. An offscreen limit of 3 keeps
            // up to three pages alive on each side, so several page fragments exist at once, and
            // the loops over pageFragments pick the one with the visible hint.
            pagerAdapter = new MyFragmentAdapter(getChildFragmentManager(), pagerState.getAllQuestions().size());
            viewPager.setOffscreenPageLimit(3);  //缓存页数
            viewPager.setAdapter(pagerAdapter);


            titleView = (TextView) rootView.findViewById(R.id.top_title);

            rootView.findViewById(R.id.top_back).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    handleBackPressed();
                }
            });


            // Inflated with a null parent so it can later be detached and handed to the history
            // dialog as its footer.
            bottomView = getLayoutInflater().inflate(R.layout.bottom_layout, null);
            progressView = (TextView) bottomView.findViewById(R.id.progress);
            correctCountView = (TextView) bottomView.findViewById(R.id.dui);
            wrongCountView = (TextView) bottomView.findViewById(R.id.cuo);

            collectImage = (ImageView) bottomView.findViewById(R.id.shoucang);
            actionButton = bottomView.findViewById(R.id.imageLeft);
            collectTextView = (TextView) bottomView.findViewById(R.id.shoucang_text);
            historyButton = bottomView.findViewById(R.id.history);

            bottomLayout = (LinearLayout) rootView.findViewById(R.id.test_bottom_layout);
            bottomLayout.addView(bottomView);


            totalCountView = (TextView) bottomView.findViewById(R.id.sum);
            System.out.println("  sum: " + pagerState.getAllQuestions().size());
            totalCountView.setText(pagerState.getAllQuestions().size() + "");
            // The counters are drawn only after the id lists above were reset, so they start at
            // zero or at the query sizes.
            updateCorrectCount();
            updateWrongCount();

            // 监听错题次数 改变

            pagerState.getWrongQuestions().addChangeListener(new RealmChangeListener<RealmResults<DrivingTest>>() {
                        @Override
                        public void onChange(RealmResults<DrivingTest> questions) {
                            System.out.println(" 红色变化: " + pagerState.getWrongIds().size() + " 模式: " + pagerState.getPagerKind());

                            if (pagerState.getPagerKind() == appData.PAGER_EXAM) {
                                // 考试模式
                                // 当前错误次数
                                if (pagerState.getWrongIds().size() == 10) {
                                    showTimeUpDialog();
                                }
                            }



                            if (pagerState.getMode() == appData.WRONG_REVIEW_MODE) {
                                if (pagerState.getWrongIds().size() == 0 ) {
                                    pagerState.setPagerKind(appData.PRACTICE_STATE_SEQ);
                                    pagerState.setMode(appData.WRONG_REVIEW_MODE);
                                    pagerState.setAllQuestions(pagerState.getAllQuestions().where().equalTo("color", "red").findAll());
                                    replaceFragment(MainViewPager.newInstance(pagerState));
                                }

                            }
                        }
            });

            // In COLLECTED_MODE, once the collected results are empty, the screen rebuilds with
            // that empty list, which brings up the empty collection screen.
            pagerState.getCollectedQuestions().addChangeListener(new RealmChangeListener<RealmResults<DrivingTest>>() {
                        @Override
                        public void onChange(RealmResults<DrivingTest> questions) {
                            if (pagerState.getMode() == appData.COLLECTED_MODE) {
                                // 收藏
                                if (pagerState.getCollectedQuestions().size() == 0) {
                                    pagerState.setPagerKind(appData.PRACTICE_STATE_SEQ);
                                    pagerState.setMode(appData.COLLECTED_MODE);
                                    pagerState.setAllQuestions(pagerState.getCollectedQuestions());
                                    replaceFragment(MainViewPager.newInstance(pagerState));
                                }

                            }
                        }
            });


            historyButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    System.out.println(" bbbbbb----");
                    showHistoryPopup();
                }
            });

            // Practice pages can be swiped. Exam pages cannot, and move only through the back and
            // next buttons.
            if (pagerState.getPagerKind() == appData.PAGER_PRACTICE) {
                viewPager.setScrollable(true);
                if (pagerState.getMode() == appData.WRONG_REVIEW_MODE) {
                    titleView.setText("错题本");
                    collectImage.setBackgroundResource(R.mipmap.delete);
                    collectTextView.setText("移除");
                    actionButton.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // 移除当前
                            if (CommonUtils.isIntervalElapsed()) {
                                removeCurrentWrong();
                            }
                        }
                    });
                    // The review lists always open on the first question, with a one-based label
                    // of 1.
                    progressView.setText("1");
                    pagerState.setStartIndex(0);
                } else {
                    if (pagerState.getMode() == appData.COLLECTED_MODE) {
                        // 收藏模式
                        titleView.setText("收藏");
                        collectImage.setBackgroundResource(R.mipmap.delete);
                        collectTextView.setText("移除");
                        actionButton.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // 移除当前
                                if (CommonUtils.isIntervalElapsed()) {
                                    removeCurrentCollected();
                                }
                            }
                        });
                        progressView.setText("1");
                        pagerState.setStartIndex(0);
                    } else if (pagerState.getMode() == appData.FILTER_MODE) {

                    } else {
                        titleView.setText("顺序练习");
                        // getHistoryPostion is zero-based and the label is one-based, so a saved
                        // position of 4 shows 5.
                        progressView.setText((pagerState.getTitleType().getHistoryPostion() + 1) + "");


                        // The toast appears only when there is a saved position past the first
                        // question, 500 ms after the screen is built.
                        if (pagerState.getTitleType().getHistoryPostion() > 0) {
                            mainHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(mainActivity, "已自动回到上次答题位置", Toast.LENGTH_SHORT).show(); //延迟后要执行的代码

                                }
                            }, 500
                            );
                        }

                        // startIndex is set by hand because this setCurrentItem runs before the
                        // page-change listener is attached below, so onPageSelected is not called
                        // for it.
                        pagerState.setStartIndex(pagerState.getTitleType().getHistoryPostion());
                        viewPager.setCurrentItem(pagerState.getTitleType().getHistoryPostion());
                        // Flips the Realm collected flag of the question at startIndex. A null
                        // flag counts as not collected, so the first press sets it. collection_
                        // marks a collected question and collection an uncollected one, the same
                        // icons onPageSelected uses.
                        actionButton.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                appData.getRealm().executeTransaction(new Realm.Transaction() {
                                    @Override
                                    public void execute(Realm realm) {
                                        DrivingTest dt = pagerState.getAllQuestions().get(pagerState.getStartIndex());
                                        if (dt.isCollected() != null && dt.isCollected()) {
                                            // 取消收藏
                                            dt.setCollected(false);
                                            collectImage.setBackgroundResource(R.mipmap.collection);
                                        } else {
                                            // 收藏
                                            dt.setCollected(true);
                                            collectImage.setBackgroundResource(R.mipmap.collection_);
                                        }

                                    }
                                });
                            }
                        });
                    }
                }
            } else {
                viewPager.setScrollable(false);
                collectImage.setVisibility(View.INVISIBLE);
                collectTextView.setVisibility(View.INVISIBLE);
                // This extra bottom-bar button is shown only in exams. It asks the visible
                // ExamPager for requestSolution.
                Button submitButton = (Button) bottomView.findViewById(R.id.bentijiqiao);
                submitButton.setVisibility(View.VISIBLE);
                submitButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The ExamPager cast holds because this branch runs only outside
                        // PAGER_PRACTICE, and the adapter builds ExamPager pages under
                        // PAGER_EXAM.
                        for (WeakReference<Fragment> reference : pageFragments) {
                            if (reference.get() != null) {
                                if (reference.get().getUserVisibleHint()) {
                                    ((ExamPager) reference.get()).requestSolution();
                                }
                            }
                        }
                    }
                });

                // Exam option
                examLayout = rootView.findViewById(R.id.exam_layout);
                // The remaining milliseconds are formatted as a date in GMT+0, so they show as
                // minutes and seconds with no zone offset. Example: 2,699,000 ms prints 44:59.
                // Forty-five minutes stays below an hour, so mm never wraps.
                final SimpleDateFormat simpleDateFormat = new SimpleDateFormat("mm:ss");
                simpleDateFormat.setTimeZone(TimeZone.getTimeZone("GMT+0"));

                // 45 × 60 × 1000 = 2,700,000 ms in total, with a tick every 1000 ms that updates
                // the title.
                countDownTimer = new CountDownTimerSupport(45 * 60 * 1000, 1000);
                countDownTimer.setOnCountDownTimerListener(new OnCountDownTimerListener() {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        remainingTime = simpleDateFormat.format(millisUntilFinished);
                        titleView.setText("倒计时: " + remainingTime);
                    }

                    @Override
                    public void onFinish() {
                        // Running out of time opens the type-0 dialog, which still lets the user
                        // keep answering.
                        showTimeUpDialog();

                    }
                });

                // Exams always start on the first question.
                progressView.setText("1");
                pagerState.setStartIndex(0);

                // Exam controls
                examLayout.setVisibility(View.VISIBLE);
                examLayout.findViewById(R.id.submit).setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showSubmitDialog();
                    }
                });
                backButton = examLayout.findViewById(R.id.back);
                // startIndex was just set to 0, so the back button always starts with the disabled
                // look. Only its background changes; the listener stays attached, and
                // goToPreviousPage clamps at 0.
                if (pagerState.getStartIndex() == 0) {
                    backButton.setBackgroundResource(R.drawable.button_common_noclick);
                }
                backButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        goToPreviousPage();
                    }
                });
                nextButton = examLayout.findViewById(R.id.next);
                nextButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Next works in two steps. If the current question's id is already in
                        // doneIds it advances. Otherwise it asks the visible ExamPager to
                        // submitAnswer, and a later press advances.
                        if (pagerState.getDoneIds().contains(pagerState.getAllQuestions().get(pagerState.getStartIndex()).getId())) {
                            goToPage(pagerState.getStartIndex() + 1);
                        } else {

                            for (WeakReference<Fragment> reference : pageFragments) {
                                if (reference.get() != null) {
                                    if (reference.get().getUserVisibleHint()) {
                                        ((ExamPager) reference.get()).submitAnswer();
                                    }
                                }
                            }
                        }
                    }
                });
            }

            viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }

                @Override
                public void onPageSelected(int position) {
                    // Keeps the one-based label and startIndex in step with the pager. Every
                    // action that reads startIndex depends on this.
                    progressView.setText((position + 1) + "");
                    pagerState.setStartIndex(position);
                    // Mode 0 is the plain practice mode, the one the empty-screen buttons switch
                    // to. Only there does the bottom icon show the collected state.
                    if (pagerState.getMode() == 0) {
                        DrivingTest dt = pagerState.getAllQuestions().get(position);
                        if (dt.isCollected() != null && dt.isCollected()) {
                            collectImage.setBackgroundResource(R.mipmap.collection_);
                        } else {
                            collectImage.setBackgroundResource(R.mipmap.collection);
                        }
                    }

                    // backButton and nextButton are assigned only in PAGER_EXAM, so their
                    // styling must stay inside this check.
                    if (pagerState.getPagerKind() == appData.PAGER_EXAM) {
                        if (position == 0) {
                            backButton.setBackgroundResource(R.drawable.button_common_noclick);
                        } else {
                            backButton.setBackgroundResource(R.drawable.button_common);
                        }

                        if (position == pagerState.getAllQuestions().size() - 1) {
                            nextButton.setBackgroundResource(R.drawable.button_common_noclick);
                        } else {
                            nextButton.setBackgroundResource(R.drawable.button_common);
                        }
                    }

                }

                @Override
                public void onPageScrollStateChanged(int state) {
                }
            });
        }


        return rootView;

    }


    /**
     * Removes the current question from the wrong list. It tells the visible OrderPager to drop
     * its wrong id, clears the Realm color of the question at startIndex, then builds a new
     * adapter with the current question count and returns to the same index. The counters are
     * redrawn by hand, with the right count forced to 0.
     */
    private void removeCurrentWrong() {
        // Casts to OrderPager, which the adapter creates only under PAGER_PRACTICE, so this
        // method expects pages built in that state.
        for (WeakReference<Fragment> reference : pageFragments) {
            if (reference.get() != null) {
                if (reference.get().getUserVisibleHint()) {
                    ((OrderPager) reference.get()).removeWrongId();
                }
            }
        }
        appData.getRealm().executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                if (pagerState.getAllQuestions().size() > 0) {
                    System.out.println(" 当前位置66: " + pagerState.getStartIndex());
                    // Skips the write when startIndex is past the end of the list, so get never
                    // goes out of range.
                    if (pagerState.getAllQuestions().size() > pagerState.getStartIndex())
                        pagerState.getAllQuestions().get(pagerState.getStartIndex()).setColor("");

                 }
            }
        });
        // A new adapter is needed because the page count is fixed per adapter. The size is read
        // after the transaction, so it already reflects the write above.
        pagerAdapter = new MyFragmentAdapter(getChildFragmentManager(), pagerState.getAllQuestions().size());
        viewPager.setOffscreenPageLimit(3);  //缓存页数
        viewPager.setAdapter(pagerAdapter);
        int index = pagerState.getStartIndex();
        System.out.println(" 正常数值: " + index + " 总数值: " + pagerState.getAllQuestions().size());
        // If startIndex is at or past the new end, the label shows the list size, which is the
        // last one-based position, and setCurrentItem clamps the page itself. Example: if the list
        // shrank from 5 to 4 while startIndex was 4, the label shows 4 and the pager lands on
        // index 3.
        if (pagerState.getStartIndex() >= pagerState.getAllQuestions().size()) {
            index = pagerState.getAllQuestions().size();
            progressView.setText(index + "");
        }
        viewPager.setCurrentItem(index, true);

        totalCountView.setText(pagerState.getAllQuestions().size() + "");
        wrongCountView.setText(pagerState.getWrongIds().size() + "");
        correctCountView.setText("0");
        Toast.makeText(mainActivity, "移除成功", Toast.LENGTH_SHORT).show();
    }

    /**
     * Tells the visible OrderPager to drop its right id through removeRightId before the Realm
     * write, using the same OrderPager cast as removeCurrentWrong.
     */
    private void removeCurrentCollected() {
        for (WeakReference<Fragment> reference : pageFragments) {
            if (reference.get() != null) {
                if (reference.get().getUserVisibleHint()) {
                    ((OrderPager) reference.get()).removeRightId();
                }
            }
        }
        // Same steps as removeCurrentWrong, except this clears the collected flag. The
        // COLLECTED_MODE change listener rebuilds the pager once nothing collected is left.
        appData.getRealm().executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                // Skips the write when startIndex is past the end of the list.
                if (pagerState.getAllQuestions().size() > pagerState.getStartIndex()) {
                    pagerState.getAllQuestions().get(pagerState.getStartIndex()).setCollected(false);
                }
            }
        });
        pagerAdapter = new MyFragmentAdapter(getChildFragmentManager(), pagerState.getAllQuestions().size());
        viewPager.setOffscreenPageLimit(3);  //缓存页数
        viewPager.setAdapter(pagerAdapter);
        int index = pagerState.getStartIndex();
        if (pagerState.getStartIndex() >= pagerState.getAllQuestions().size()) {
            index = pagerState.getAllQuestions().size();
            progressView.setText(index + "");
        }
        viewPager.setCurrentItem(index, true);
        totalCountView.setText(pagerState.getAllQuestions().size() + "");
        // 更新错题数
        wrongCountView.setText(pagerState.getWrongIds().size() + "");
        correctCountView.setText("0");
        Toast.makeText(mainActivity, "移除成功", Toast.LENGTH_SHORT).show();
    }


    /**
     * Opens the question-overview grid in a bottom DialogPlus, reusing the bottom bar as its
     * footer so the counters stay visible. It does nothing while the dialog is already showing.
     * The bar is removed from bottomLayout first because a view can have only one parent.
     */
    protected void showHistoryPopup() {

        System.out.println(" dialog: " + historyDialog);
        if (historyDialog == null || !historyDialog.isShowing()) {
            historyPopupView = getLayoutInflater().inflate(R.layout.history_pop, null);
            bottomLayout.removeAllViewsInLayout();

            // Six question labels per row, scrolling vertically.
            final GridLayoutManager gridLayoutManager = new GridLayoutManager(mainActivity, 6);
            gridLayoutManager.setOrientation(GridLayoutManager.VERTICAL);

            RecyclerView mRecycleView = (RecyclerView) historyPopupView.findViewById(R.id.recycleView);
            mRecycleView.setHasFixedSize(true);
            mRecycleView.setNestedScrollingEnabled(false);
            mRecycleView.setLayoutManager(gridLayoutManager);

            // 题目概览
            if (pagerState.getMode() == appData.WRONG_REVIEW_MODE || pagerState.getMode() == appData.COLLECTED_MODE) {

                historyAdapter = new MyAdapter(pagerState.getQuestionList(), mainActivity);
            } else {
                historyAdapter = new MyAdapter(pagerState.getAllQuestions(), mainActivity);
            }

            historyAdapter.setOnLabelClickListener(new MyAdapter.OnLabelClickListener() {
                @Override
                public void onLabelClick(View view, int position) {

                    // Jumps with no delay, unlike goToPage. The label is set here as well as in
                    // onPageSelected.
                    viewPager.setCurrentItem(position);
                    progressView.setText((position + 1) + "");
                }
            });

            mRecycleView.setAdapter(historyAdapter);

            // On dismiss, the bar goes back into bottomLayout and its history, action and submit
            // listeners are set again for the current kind and mode.
            historyDialog = DialogPlus.newDialog(getContext())
                    .setContentHolder(new ViewHolder(historyPopupView))
                    .setFooter(bottomView)
                    .setOnDismissListener(new OnDismissListener() {
                        @Override
                        public void onDismiss(DialogPlus dialog) {
                            // The parent of the footer view is emptied before addView because
                            // Android throws when adding a view that still has a parent.
                            ViewGroup parent = (ViewGroup) dialog.getFooterView().getParent();
                            if (parent != null) {
                                parent.removeAllViewsInLayout();
                            }
                            bottomLayout.addView(bottomView);

                            historyButton.setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    System.out.println(" aaaaa----");
                                    showHistoryPopup();
                                }
                            });

                            // These replacement action listeners close the popup before acting.
                            // Unlike the ones set in onCreateView, they skip the
                            // CommonUtils.isIntervalElapsed check.
                            if (pagerState.getPagerKind() == appData.PAGER_PRACTICE) {
                                if (pagerState.getMode() == appData.WRONG_REVIEW_MODE) {
                                    actionButton.setOnClickListener(new OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            historyDialog.dismiss();
                                            removeCurrentWrong();
                                        }
                                    });
                                } else {
                                    if (pagerState.getMode() == appData.COLLECTED_MODE) {
                                        actionButton.setOnClickListener(new OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                historyDialog.dismiss();
                                                removeCurrentCollected();
                                            }
                                        });
                                    } else if (pagerState.getMode() == appData.FILTER_MODE) {

                                    } else {
                                        actionButton.setOnClickListener(new OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                appData.getRealm().executeTransaction(new Realm.Transaction() {
                                                    @Override
                                                    public void execute(Realm realm) {
                                                        DrivingTest dt = pagerState.getAllQuestions().get(pagerState.getStartIndex());
                                                        if (dt.isCollected() != null && dt.isCollected()) {
                                                            // 取消收藏
                                                            dt.setCollected(false);
                                                            collectImage.setBackgroundResource(R.mipmap.collection);
                                                        } else {
                                                            // 收藏
                                                            dt.setCollected(true);
                                                            collectImage.setBackgroundResource(R.mipmap.collection_);
                                                        }

                                                    }
                                                });
                                                historyDialog.dismiss();
                                            }
                                        });
                                    }
                                }
                            } else {
                                // Re-binds the exam submit button to requestSolution on the
                                // visible ExamPager, the same action set in onCreateView.
                                Button submitButton = (Button) bottomView.findViewById(R.id.bentijiqiao);
                                submitButton.setOnClickListener(new OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        for (WeakReference<Fragment> reference : pageFragments) {
                                            if (reference.get() != null) {
                                                if (reference.get().getUserVisibleHint()) {
                                                    ((ExamPager) reference.get()).requestSolution();
                                                }
                                            }
                                        }
                                    }
                                });
                            }

                        }
                    })
                    .setGravity(Gravity.BOTTOM)
                    .create();
            historyDialog.show();
        }

    }


    /**
     * Creates one page fragment per index on demand, and FragmentStatePagerAdapter saves and drops
     * pages outside the offscreen range. Because the count is fixed at construction, a changed
     * question total needs a new adapter.
     */
    public class MyFragmentAdapter extends FragmentStatePagerAdapter {
        private int count;
        private List<Fragment> fragments = new ArrayList<>();

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            pageFragments.add(new WeakReference<>(fragment));
            return fragment;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
        }

        public MyFragmentAdapter(FragmentManager fm, int count) {
            super(fm);
            this.count = count;
        }

        /**
         * Picks the page class from getPagerKind: OrderPager for PAGER_PRACTICE, ExamPager
         * for PAGER_EXAM. Any other value leaves mFragment null and the setPageIndex call
         * below fails, so callers must hold one of those two values. The ExamPager and OrderPager
         * casts elsewhere in this class depend on this choice.
         */
        @Override
        public Fragment getItem(int position) {
            BaseTestPager mFragment = null;
            if (pagerState.getPagerKind() == appData.PAGER_PRACTICE) {
                mFragment = new OrderPager();
            } else if (pagerState.getPagerKind() == appData.PAGER_EXAM) {
                mFragment = new ExamPager();
            }

            mFragment.setPageIndex(position);

            return mFragment;
        }


        @Override
        public int getItemPosition(Object object) {
            System.out.println(" xxxxxxxx: " + object);
            return POSITION_NONE;
        }

        @Override
        public int getCount() {
            return count;
        }
    }
}
