/*
 * Shows one practice question with its directive, image and up to four options, takes the user's
 * answer and records it. Each option has an ID that puts its letter number in its own decimal
 * digit (A 1000, B 200, C 30, D 4), so a multiple-choice answer is the sum of the checked IDs, and
 * the digits of that sum are the chosen letter numbers. onCreateView takes one of two paths. A
 * fresh page gets click handlers. An answered page has its options locked and its marks redrawn
 * from the stored history. A submit goes through submitAnswer, which updates the shared
 * pagerState, persists history and color through Realm, then moves to the next page or shows the
 * solution.
 */
package jjjk.driving.test.test_pager;

import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import io.realm.Realm;

import jjjk.driving.test.R;
import jjjk.driving.test.common.DebugLog;
import jjjk.driving.test.common.DrivingTest;

import me.common.views.IndentSpan;
import me.common.views.ResizableImageWithText;

/**
 * 顺序练习
 */

public class OrderPager extends BaseTestPager {
    /**
     * Each ID keeps its letter in a separate decimal digit, so adding any set of distinct IDs
     * never carries: A plus C is 1030, and all four give 1234.
     */
    protected static int OPTION_A_ID = 1000;
    protected static int OPTION_B_ID = 200;
    protected static int OPTION_C_ID = 30;
    protected static int OPTION_D_ID = 4;
    protected ResizableImageWithText optionA;
    protected ResizableImageWithText optionB;
    protected ResizableImageWithText optionC;
    protected ResizableImageWithText optionD;
    protected TextView directiveView;
    /**
     * Measured size of the directive label, filled by the layout listener in onCreateView and read
     * by layoutTitle to indent the title around the label.
     */
    protected int directiveWidth;
    protected int directiveHeight;
    protected View resultView;
    protected TextView answerView;
    /**
     * Sum of the IDs of the checked options in multiple-choice mode; bindMultiChoice adds or
     * subtracts one ID on each toggle.
     */
    protected int selectedScore;
    /**
     * Number of checked options; the multiple-choice submit button refuses fewer than two.
     */
    protected int selectedCount = 0;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        pageView = inflater.inflate(R.layout.order_pager, container, false);
        directiveView = (TextView) pageView.findViewById(R.id.directive);

        //Title
        directiveView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            public void onGlobalLayout() {
                directiveView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                directiveWidth = directiveView.getMeasuredWidth();
                directiveHeight = directiveView.getMeasuredHeight();
                layoutTitle();
            }
        });
        //Image
        ImageView imageView = (ImageView) pageView.findViewById(R.id.title_image);
        DebugLog.log("  图片: " + test.getImage());
        // Glide loads the question image into the view and caches the source data on disk.
        Glide.with(this).load(test.getImage()).diskCacheStrategy(DiskCacheStrategy.SOURCE).into(imageView);
        optionA = (ResizableImageWithText) pageView.findViewById(R.id.title_a);
        optionB = (ResizableImageWithText) pageView.findViewById(R.id.title_b);
        optionC = (ResizableImageWithText) pageView.findViewById(R.id.title_c);
        optionD = (ResizableImageWithText) pageView.findViewById(R.id.title_d);
        Button multiSubmit = (Button) pageView.findViewById(R.id.bt_mutable);

        resultView = pageView.findViewById(R.id.order_result);
        resultView.setVisibility(View.GONE);
        Button resultSolution = (Button) pageView.findViewById(R.id.order_skill);
        answerView = (TextView) pageView.findViewById(R.id.order_answer);
        // Option texts and the hiding of absent C and D apply to both fresh and answered pages.
        bindOptionTexts();
        boolean haveDone;
        // The review, collection and filter modes treat a page as answered when the test id is in
        // doneIds. Any other mode checks for a non-empty persisted history.
        if (pagerState.getMode() == appData.WRONG_REVIEW_MODE) {
            haveDone = pagerState.getDoneIds().contains(test.getId());
        } else if (pagerState.getMode() == appData.COLLECTED_MODE) {
            haveDone = pagerState.getDoneIds().contains(test.getId());
        } else if (pagerState.getMode() == appData.FILTER_MODE) {
            haveDone = pagerState.getDoneIds().contains(test.getId());
        } else {
            haveDone = !"".equals(test.getHistory());
        }
        System.out.println(" moshi: " + pagerState.getMode() + " old: " + haveDone);
        // A fresh page is wired by type: judge and single choice submit on the first tap, while
        // multiple choice collects toggles until the submit button is pressed.
        if (!haveDone) {
            if (test.getType() == appData.TYPE_JUDGE) {
                directiveView.setText("判断");
                multiSubmit.setVisibility(View.GONE);
                bindOptionClicks();
            } else if (test.getType() == appData.TYPE_SINGLE) {
                directiveView.setText("单选");
                multiSubmit.setVisibility(View.GONE);
                bindOptionClicks();
            } else if (test.getType() == appData.TYPE_MULTIPLE) {
                directiveView.setText("多选");
                multiSubmit.setVisibility(View.VISIBLE);
                multiSubmit.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        if (selectedCount < 2) {
                            Toast.makeText(mainActivity, "请选择至少两个", Toast.LENGTH_SHORT).show();
                        } else {
                            // Options and this button are locked and marked from the digit sum
                            // before the answer is recorded.
                            disableOptions();
                            view.setEnabled(false);
                            // The score as text, e.g. "1030", is read digit by digit as letter
                            // numbers, here A and C.
                            restoreHistory(String.valueOf(selectedScore));
                            submitAnswer(selectedScore);
                        }
                    }
                });
                bindMultiChoice();
            }
        } else {
            // An answered page is read-only: options lose their clicks and the submit button is
            // hidden before the marks are redrawn from history.
            disableOptions();
            multiSubmit.setVisibility(View.GONE);
            if (test.getType() == appData.TYPE_JUDGE) {
                directiveView.setText("判断");
                showHistory(test.getHistory());
            } else if (test.getType() == appData.TYPE_SINGLE) {
                directiveView.setText("单选");
                showHistory(test.getHistory());
            } else if (test.getType() == appData.TYPE_MULTIPLE) {
                directiveView.setText("多选");
                restoreHistory(test.getHistory());
            }
            // The empty check comes first so Integer.valueOf never sees an empty history; the
            // answer panel opens only when the stored answer differs from the mapped key, e.g.
            // history 200 against key 1, which maps to 1000.
            int answer = getCorrectAnswer();
            if (!"".equals(test.getHistory()) && answer != Integer.valueOf(test.getHistory())) {
                showAnswer();
            }
        }
        // The solution button is wired on both fresh and answered pages.
        resultSolution.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                requestSolution();
            }
        });

        return pageView;
    }

    /**
     * Removes by index only the first entry equal to this test's id; nothing changes when the id
     * is absent.
     */
    public void removeWrongId() {
        if (pagerState.getWrongIds().contains(test.getId())) {
            for (int i = 0; i < pagerState.getWrongIds().size(); i++) {
                if (pagerState.getWrongIds().get(i) == test.getId()) {
                    pagerState.getWrongIds().remove(i);
                    break;
                }
            }

        }
    }

    /**
     * Same as removeWrongId, applied to the list of right ids.
     */
    public void removeRightId() {
        if (pagerState.getRightIds().contains(test.getId())) {
            for (int i = 0; i < pagerState.getRightIds().size(); i++) {
                if (pagerState.getRightIds().get(i) == test.getId()) {
                    pagerState.getRightIds().remove(i);
                    break;
                }
            }

        }
    }

    /**
     * Takes a letter number 1 to 4, not an option ID, and sets the letter icon variant that
     * bindMultiChoice shows for a checked option; any other value changes nothing.
     */
    protected void resetOptionIcon(int option) {
        if (1 == option) {
            optionA.setDrawableLeft(R.mipmap.a_);
        } else if (2 == option) {
            optionB.setDrawableLeft(R.mipmap.b_);
        } else if (3 == option) {
            optionC.setDrawableLeft(R.mipmap.c_);
        } else if (4 == option) {
            optionD.setDrawableLeft(R.mipmap.d_);
        }
    }

    /**
     * Takes an option ID (1000, 200, 30 or 4) and shades that option with the color a checked
     * option gets; any other value is ignored.
     */
    protected void highlightOption(int optionId) {
        int color = getResources().getColor(R.color.color_f1f1f1);
        if (OPTION_A_ID == optionId) {
            optionA.setBackgroundColor(color);
        } else if (OPTION_B_ID == optionId) {
            optionB.setBackgroundColor(color);
        } else if (OPTION_C_ID == optionId) {
            optionC.setBackgroundColor(color);
        } else if (OPTION_D_ID == optionId) {
            optionD.setBackgroundColor(color);
        }
    }

    /**
     * Marks a single answer given as an option ID string; an empty history draws nothing.
     */
    protected void showHistory(String pagerHistory) {
        if (!"".equals(pagerHistory)) {
            //正确答案
            String answerId = String.valueOf(test.getKey_id());
            if (answerId.equals(pagerHistory)) {
                //回答正确
                markCorrectKey(Integer.valueOf(pagerHistory));
            } else {
                //回答错误
                markErrorKey(Integer.valueOf(pagerHistory));
                // markCorrectKey runs after markErrorKey, so when the chosen ID is the correct one
                // its icon ends as the correct mark.
                markCorrectKey(getCorrectAnswer());

            }
            highlightOption(Integer.valueOf(pagerHistory));
        }
    }

    /**
     * Marks a multiple-choice answer from the digits of its score, e.g. "1030". A digit found in
     * the key text gets the correct icon and is removed from the working copy, so it matches once;
     * a digit not found gets the error icon. A 0 digit selects no option in the mark methods and
     * gives highlight ID 0, which matches nothing.
     */
    protected void restoreHistory(String pagerHistory) {
        if (!"".equals(pagerHistory)) {
            //正确答案
            String answerId = String.valueOf(test.getKey_id());
            for (int i = 0; i < pagerHistory.length(); i++) {
                //回答的
                String clickId = String.valueOf(pagerHistory.charAt(i));
                if (answerId.contains(clickId)) {
                    //回答正确
                    markCorrect(Integer.valueOf(clickId));
                    answerId = answerId.replace(clickId, "");
                } else {
                    //回答错误
                    markError(Integer.valueOf(clickId));
                }
                // Letter number n has the option ID n * 10^(4 - n), e.g. 3 gives 30.
                highlightOption(Integer.valueOf(clickId) * (int) Math.pow(10, 4 - Integer.valueOf(clickId)));
            }

            // Digits left in the key copy are correct options the user did not choose; their icons
            // are set back to the letter icon.
            for (int i = 0; i < answerId.length(); i++) {
                int option = Integer.valueOf(String.valueOf(answerId.charAt(i)));
                resetOptionIcon(option);
            }
        }
    }

    /**
     * The letter-number marks (1 to 4) serve restoreHistory, while the Key variants take option
     * IDs and serve showHistory.
     */
    protected void markCorrect(int option) {
        if (1 == option) {
            optionA.setDrawableLeft(R.mipmap.correct_);
        } else if (2 == option) {
            optionB.setDrawableLeft(R.mipmap.correct_);
        } else if (3 == option) {
            optionC.setDrawableLeft(R.mipmap.correct_);
        } else if (4 == option) {
            optionD.setDrawableLeft(R.mipmap.correct_);
        }
    }

    /**
     * Takes an option ID; values that match no ID leave every icon as it is.
     */
    protected void markCorrectKey(int optionId) {
        if (OPTION_A_ID == optionId) {
            optionA.setDrawableLeft(R.mipmap.correct_);
        } else if (OPTION_B_ID == optionId) {
            optionB.setDrawableLeft(R.mipmap.correct_);
        } else if (OPTION_C_ID == optionId) {
            optionC.setDrawableLeft(R.mipmap.correct_);
        } else if (OPTION_D_ID == optionId) {
            optionD.setDrawableLeft(R.mipmap.correct_);
        }
    }

    private void markError(int option) {
        if (1 == option) {
            optionA.setDrawableLeft(R.mipmap.error);
        } else if (2 == option) {
            optionB.setDrawableLeft(R.mipmap.error);
        } else if (3 == option) {
            optionC.setDrawableLeft(R.mipmap.error);
        } else if (4 == option) {
            optionD.setDrawableLeft(R.mipmap.error);
        }
    }


    protected void markErrorKey(int optionId) {
        if (OPTION_A_ID == optionId) {
            optionA.setDrawableLeft(R.mipmap.error);
        } else if (OPTION_B_ID == optionId) {
            optionB.setDrawableLeft(R.mipmap.error);
        } else if (OPTION_C_ID == optionId) {
            optionC.setDrawableLeft(R.mipmap.error);
        } else if (OPTION_D_ID == optionId) {
            optionD.setDrawableLeft(R.mipmap.error);
        }
    }

    /**
     * Single and judge questions submit on the first tap: all options are locked at once so later
     * taps do not submit again, then the choice is marked and recorded.
     */
    protected void bindOptionClicks() {
        optionA.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                disableOptions();
                showHistory(String.valueOf(OPTION_A_ID));
                submitAnswer(OPTION_A_ID);
            }
        });
        optionB.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                disableOptions();
                showHistory(String.valueOf(OPTION_B_ID));
                submitAnswer(OPTION_B_ID);
            }
        });
        optionC.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                disableOptions();
                showHistory(String.valueOf(OPTION_C_ID));
                submitAnswer(OPTION_C_ID);
            }
        });
        optionD.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                disableOptions();
                showHistory(String.valueOf(OPTION_D_ID));
                submitAnswer(OPTION_D_ID);
            }
        });
    }

    /**
     * Lists the letters of the correct answer by scanning the digits of its mapped ID or sum,
     * always in A to D order; e.g. key 3 maps to 30, whose only letter digit is 3, so it shows C.
     */
    protected void showAnswer() {
        resultView.setVisibility(View.VISIBLE);
        String answerId = String.valueOf(getCorrectAnswer());
        StringBuilder builder = new StringBuilder();
        if (answerId.contains("1")) {
            builder.append("A");
        }
        if (answerId.contains("2")) {
            builder.append("B");
        }
        if (answerId.contains("3")) {
            builder.append("C");
        }
        if (answerId.contains("4")) {
            builder.append("D");

        }
        answerView.setText("答案: " + builder.toString());
    }

    /**
     * Takes an option ID or ID sum and returns whether it equals getCorrectAnswer. The test id
     * goes into doneIds first, so the page counts as answered in the review, collection and filter
     * modes.
     */
    protected boolean submitAnswer(final int answer) {
        pagerState.getDoneIds().add(test.getId());
        showAnswer();
        // Only mode 0 stores the answer and the next page position in Realm; that stored history
        // is what onCreateView checks in the modes that do not use doneIds.
        if (pagerState.getMode() == 0) {
            appData.getRealm().executeTransaction(new Realm.Transaction() {
                @Override
                public void execute(Realm realm) {
                    test.setHistory(String.valueOf(answer));
                    titleType.setHistoryPostion(pageIndex + 1);
                }
            });
        }

        // totalCount grows on every submit, right or wrong, and serves as the accuracy denominator
        // in OrderStatistic.
        pagerState.setTotalCount(pagerState.getTotalCount() + 1);
        boolean correct;
        if (getCorrectAnswer() == answer) {
            System.out.println(" hhhhhhh1");
            // Both the in-memory list entry at pageIndex and the Realm object are colored, so the
            // color is shown now and also persisted.
            pagerState.getQuestionList().get(pageIndex).setColor("green");
            pager.recordCorrect(test.getId());
            appData.getRealm().executeTransaction(new Realm.Transaction() {
                @Override
                public void execute(Realm realm) {
                    test.setColor("green");
                }
            });
            // A right answer moves straight on to the next page; a wrong one stays and requests
            // the solution.
            pager.goToPage(pageIndex + 1);
            correct = true;
        } else {
            pagerState.getQuestionList().get(pageIndex).setColor("red");
            resultView.setVisibility(View.VISIBLE);
            System.out.println(" hhhhhhh2" + test.toString());
            pager.recordWrong(test.getId());
            // In WRONG_REVIEW_MODE, the wrong-question practice started from OrderStatistic, a wrong
            // answer is not stored as red.
            if (pagerState.getMode() != appData.WRONG_REVIEW_MODE) {
                appData.getRealm().executeTransaction(new Realm.Transaction() {
                    @Override
                    public void execute(Realm realm) {
                        test.setColor("red");
                    }
                });
            }
            requestSolution();
            correct = false;
        }
        return correct;
    }

    /**
     * Stops clicks on all four options; the multiple-choice submit button is disabled separately
     * by its own listener.
     */
    protected void disableOptions() {
        optionA.setClickable(false);
        optionB.setClickable(false);
        optionC.setClickable(false);
        optionD.setClickable(false);
    }

    /**
     * Indents the question title so its first lines leave room for the directive label. The line
     * count is the directive height divided by the title font's line spacing, e.g. 60 px over 30
     * px gives 2. The indent is the directive width plus 5 px.
     */
    protected void layoutTitle() {
        TextView titleView = (TextView) pageView.findViewById(R.id.question_title);
        String title = test.getTitle();
        int spanEnd = title.length() - 1;
        float lineSpacing = titleView.getPaint().getFontSpacing();
        int titleMaxLines = (int) (directiveHeight / lineSpacing);
        IndentSpan indentSpan = new IndentSpan(directiveWidth + 5, titleMaxLines);
        SpannableString spannableString = new SpannableString(title);
        spannableString.setSpan(indentSpan, 0, spanEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        titleView.setText(spannableString);
    }

    /**
     * Missing first and second option texts fall back to the fixed labels 正确 and 错误; missing third
     * and fourth options are hidden.
     */
    protected void bindOptionTexts() {

        if (test.getKey_one() == null) {
            optionA.setText("正确");
        } else {
            optionA.setText(test.getKey_one());
        }

        if (test.getKey_two() == null) {
            optionB.setText("错误");
        } else {
            optionB.setText(test.getKey_two());
        }

        if (test.getKey_three() != null) {
            optionC.setText(test.getKey_three());
        } else {
            optionC.setVisibility(View.GONE);
        }

        if (test.getKey_four() != null) {
            optionD.setText(test.getKey_four());
        } else {
            optionD.setVisibility(View.GONE);
        }
    }

    /**
     * Each tap branches on isChecked: when the option reads as checked, its ID and one are added,
     * otherwise both are subtracted. Checking A and C gives score 1030 and count 2; unchecking C
     * then leaves 1000 and 1.
     */
    protected void bindMultiChoice() {
        optionA.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (optionA.isChecked()) {
                    optionA.setBackgroundColor(getResources().getColor(R.color.color_f1f1f1));
                    optionA.setDrawableLeft(R.mipmap.a_);
                    selectedScore += OPTION_A_ID;
                    selectedCount += 1;
                } else {
                    optionA.setBackgroundColor(getResources().getColor(R.color.white));
                    optionA.setDrawableLeft(R.mipmap.a);
                    selectedScore -= OPTION_A_ID;
                    selectedCount -= 1;
                }
            }
        });
        optionB.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (optionB.isChecked()) {
                    optionB.setBackgroundColor(getResources().getColor(R.color.color_f1f1f1));
                    optionB.setDrawableLeft(R.mipmap.b_);
                    selectedScore += OPTION_B_ID;
                    selectedCount += 1;
                } else {
                    optionB.setBackgroundColor(getResources().getColor(R.color.white));
                    optionB.setDrawableLeft(R.mipmap.b);
                    selectedScore -= OPTION_B_ID;
                    selectedCount -= 1;
                }
            }
        });
        optionC.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (optionC.isChecked()) {
                    optionC.setBackgroundColor(getResources().getColor(R.color.color_f1f1f1));
                    optionC.setDrawableLeft(R.mipmap.c_);
                    selectedScore += OPTION_C_ID;
                    selectedCount += 1;
                } else {
                    optionC.setBackgroundColor(getResources().getColor(R.color.white));
                    optionC.setDrawableLeft(R.mipmap.c);
                    selectedScore -= OPTION_C_ID;
                    selectedCount -= 1;
                }
            }
        });
        optionD.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (optionD.isChecked()) {
                    optionD.setBackgroundColor(getResources().getColor(R.color.color_f1f1f1));
                    optionD.setDrawableLeft(R.mipmap.d_);
                    selectedScore += OPTION_D_ID;
                    selectedCount += 1;
                } else {
                    optionD.setBackgroundColor(getResources().getColor(R.color.white));
                    optionD.setDrawableLeft(R.mipmap.d);
                    selectedScore -= OPTION_D_ID;
                    selectedCount -= 1;
                }
            }
        });
    }

    /**
     * Maps a stored key 1 to 4 to its option ID, so 3 becomes 30. Any other key, such as a
     * multiple-choice key, is returned as is and compared directly with the ID sum.
     */
    protected int getCorrectAnswer() {
        int key = test.getKey_id();
        if (key == 1) {
            key = OPTION_A_ID;
        } else if (key == 2) {
            key = OPTION_B_ID;
        } else if (key == 3) {
            key = OPTION_C_ID;
        } else if (key == 4) {
            key = OPTION_D_ID;
        }
        return key;
    }
}
