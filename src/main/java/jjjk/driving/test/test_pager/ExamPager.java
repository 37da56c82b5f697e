/*
 * Shows one exam question as a pager page: it binds the image, the title and up to four options,
 * then either replays a stored answer or lets the user pick one. Each option has a number 1–4 and
 * a weight (keyOne to keyFour). selectedKey holds one weight or, for multi-choice, a sum of
 * weights, and submitAnswer passes it to recordAnswer. recordAnswer stores it in Realm as exam
 * history, colours the question green or red and redraws the marks through checkSingleAnswer or
 * checkMultiAnswer. A page whose id is already done gets no listeners; it redraws from the stored
 * history with its options disabled.
 */
package jjjk.driving.test.test_pager;

import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import io.realm.Realm;

import jjjk.driving.test.AppData;
import jjjk.driving.test.R;
import jjjk.driving.test.common.DebugLog;

import me.common.views.IndentSpan;
import me.common.views.ResizableImageWithText;

public class ExamPager extends BaseTestPager {

    // Each option occupies its own decimal digit, so multi-choice selections add up to a digit string of option numbers
    protected static int keyOne = 1000;
    protected static int keyTwo = 200;
    protected static int keyThree = 30;
    protected static int keyFour = 4;

    protected View rootView;
    protected ResizableImageWithText optionOneView;
    protected ResizableImageWithText optionTwoView;
    protected ResizableImageWithText optionThreeView;
    protected ResizableImageWithText optionFourView;
    protected TextView directiveView;
    /**
     * Zero until the directive's first layout pass; layoutTitle reads them only after the layout
     * callback has filled them.
     */
    protected int directiveWidth;
    protected int directiveHeight;
    /**
     * Kept only by the multi-choice listeners; submitAnswer requires at least two for a multiple
     * question.
     */
    protected int checkedCount = 0;
    /**
     * Weight of the chosen option, or the sum of weights for multi-choice; 0 means nothing is
     * chosen, and submitAnswer then records nothing.
     */
    protected int selectedKey = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment returns the view and the container adds it.
        rootView = inflater.inflate(R.layout.exam_pager, container, false);
        directiveView = (TextView) rootView.findViewById(R.id.directive);
        // The directive's size is only known after layout, so the title indent is built in a
        // global layout callback.
        directiveView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removing the listener first makes it run once; global layout fires again on
                // later layout changes and would otherwise rebuild the title each time.
                directiveView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                directiveWidth = directiveView.getMeasuredWidth();
                directiveHeight = directiveView.getMeasuredHeight();
                layoutTitle();
            }
        });

        ImageView image = (ImageView)rootView.findViewById(R.id.title_image);
        DebugLog.log("  图片: " + test.getImage());
        // Glide loads asynchronously and keeps the source image in its disk cache, so revisiting a
        // page can reuse it.
        Glide.with(this).load(test.getImage()).diskCacheStrategy(DiskCacheStrategy.SOURCE).into(image);

        optionOneView = (ResizableImageWithText)rootView.findViewById(R.id.title_a);
        optionTwoView =  (ResizableImageWithText)rootView.findViewById(R.id.title_b);
        optionThreeView =  (ResizableImageWithText)rootView.findViewById(R.id.title_c);
        optionFourView =  (ResizableImageWithText)rootView.findViewById(R.id.title_d);
        bindOptionText();

        // A done question is read-only: its options lose clickability and the stored history is
        // redrawn. Otherwise the listeners for its type are attached. A type matching none of the
        // three constants gets neither a label nor listeners.
        if(pagerState.getDoneIds().contains(test.getId())){
            System.out.println(" 旧: " + pageIndex);
            disableOptions();
            // Judge and single questions share the single-answer replay; only multiple uses the
            // per-digit replay.
            if(test.getType() == appData.TYPE_JUDGE){
                directiveView.setText("判断");
                checkSingleAnswer(test.getExamHistory());
            }else if(test.getType() == appData.TYPE_SINGLE){
                directiveView.setText("单选");
                checkSingleAnswer(test.getExamHistory());
            }else if(test.getType() == appData.TYPE_MULTIPLE){
                directiveView.setText("多选");
                checkMultiAnswer(test.getExamHistory());
            }
        }
        else {
            System.out.println(" 新: " + pageIndex);
            if(test.getType() == appData.TYPE_JUDGE){
                directiveView.setText("判断");
                setSingleChoiceListeners();
            }else if(test.getType() == appData.TYPE_SINGLE){
                directiveView.setText("单选");
                setSingleChoiceListeners();
            }else if(test.getType() == appData.TYPE_MULTIPLE){
                directiveView.setText("多选");
                setMultiChoiceListeners();
            }
        }
        return rootView;
    }

    /**
     * Takes an option number 1–4, not a weight; checkMultiAnswer uses it to show correct options
     * the user did not pick with the selected-style letter icon. Other values change nothing.
     */
    protected void showDefaultIcon(int option){
        if(1 == option){
            optionOneView.setDrawableLeft(R.mipmap.a_);
        }else if(2 == option){
            optionTwoView.setDrawableLeft(R.mipmap.b_);
        }else if(3 == option){
            optionThreeView.setDrawableLeft(R.mipmap.c_);
        }else if(4 == option){
            optionFourView.setDrawableLeft(R.mipmap.d_);
        }
    }

    /**
     * Takes a weight, e.g. 200 for option two. Any other value, including a multi sum such as
     * 1030, matches no branch and nothing is highlighted.
     */
    protected void highlightOption(int key){
        int highlight = getResources().getColor(R.color.color_f1f1f1);
        if(keyOne == key){
            optionOneView.setBackgroundColor(highlight);
        }else if(keyTwo == key){
            optionTwoView.setBackgroundColor(highlight);
        }else if(keyThree == key){
            optionThreeView.setBackgroundColor(highlight);
        }else if(keyFour == key){
            optionFourView.setBackgroundColor(highlight);
        }
    }

    /**
     * answer is a weight as text, e.g. "200"; it is compared as text with key_id and then drawn
     * with the weight-based helpers. Wrong is drawn before correct, so when the answer's weight
     * equals getCorrectKey() the correct icon is what stays on that option. An empty answer draws
     * nothing; any other answer must parse as an int.
     */
    protected void checkSingleAnswer(String answer){
        if(!"".equals(answer)){
            if(String.valueOf(test.getKey_id()).equals(answer)){
                markCorrectByKey(Integer.valueOf(answer));
            }else{
                markWrongByKey(Integer.valueOf(answer));
                markCorrectByKey(getCorrectKey());
            }
            highlightOption(  Integer.valueOf(answer)  );
        }
    }

    /**
     * answer is the summed weight as text, read one digit at a time: 1030 gives 1, 0, 3, 0. A
     * digit found in the remaining key text is marked correct and removed from it, so the digits
     * left after the loop are correct options that were not chosen. A 0 digit names no option, so
     * its mark and highlight calls change nothing.
     */
    protected void checkMultiAnswer(String answer){
        if(!"".equals(answer)){
            String testKey = String.valueOf(test.getKey_id());
            for(int i=0; i<answer.length(); i++){
                String key = String.valueOf(answer.charAt(i));
                System.out.println("  option: " + key);
                if(testKey.contains(key)){
                    markCorrect(Integer.valueOf(key));
                    testKey = testKey.replace(key, "");
                }else{
                    markWrong(Integer.valueOf(key));
                }
                // Option number n has the weight n * 10^(4 - n), e.g. 3 gives 30.
                highlightOption(Integer.valueOf(key) * (int) Math.pow(10, 4 - Integer.valueOf(key)));
            }
            // Options still left in testKey were correct but not picked; they get the
            // selected-style letter icon rather than a correct mark.
            for(int i=0; i<testKey.length(); i++){
                int option = Integer.valueOf(String.valueOf(testKey.charAt(i)));
                showDefaultIcon(option);
            }
        }
    }

    /**
     * A multiple question with fewer than two checks shows a toast and stays on the page.
     * Otherwise the page always advances, but the answer is recorded only if something was chosen.
     * An unanswered question is therefore skipped without entering the done set.
     */
    protected void submitAnswer(){
        if(test.getType() == appData.TYPE_MULTIPLE && checkedCount < 2){
            Toast.makeText(mainActivity, "多选题至少选择两个答案", Toast.LENGTH_SHORT).show();
        }else{
            if(selectedKey != 0){
                // Disabling before recording stops further clicks from changing selectedKey while
                // the marks are drawn.
                disableOptions();
                recordAnswer(selectedKey);
            }
            pager.goToPage(pageIndex + 1);
        }
    }

    /**
     * Matches by option number; checkMultiAnswer uses it, while single answers go through
     * markCorrectByKey.
     */
    protected void markCorrect(int option){
        System.out.println(" iiii: " + option);
        if(1 == option){
            optionOneView.setDrawableLeft(R.mipmap.correct_);
        }else if(2 == option){
            optionTwoView.setDrawableLeft(R.mipmap.correct_);
        }else if(3 == option){
            optionThreeView.setDrawableLeft(R.mipmap.correct_);
        }else if(4 == option){
            optionFourView.setDrawableLeft(R.mipmap.correct_);
        }
    }

    /**
     * Same icon as markCorrect, but matched by weight: 30 marks option three, and a value that is
     * not one of the four weights changes nothing.
     */
    protected void markCorrectByKey(int key){
        if(keyOne == key){
            optionOneView.setDrawableLeft(R.mipmap.correct_);
        }else if(keyTwo == key){
            optionTwoView.setDrawableLeft(R.mipmap.correct_);
        }else if(keyThree == key){
            optionThreeView.setDrawableLeft(R.mipmap.correct_);
        }else if(keyFour == key){
            optionFourView.setDrawableLeft(R.mipmap.correct_);
        }
    }

    /**
     * Option-number counterpart of markWrongByKey, used per digit by checkMultiAnswer.
     */
    private void markWrong(int option){
        if(1 == option){
            optionOneView.setDrawableLeft(R.mipmap.error);
        }else if(2 == option){
            optionTwoView.setDrawableLeft(R.mipmap.error);
        }else if(3 == option){
            optionThreeView.setDrawableLeft(R.mipmap.error);
        }else if(4 == option){
            optionFourView.setDrawableLeft(R.mipmap.error);
        }
    }

    protected void markWrongByKey(int key){
        if(keyOne == key){
            optionOneView.setDrawableLeft(R.mipmap.error);
        }else if(keyTwo == key){
            optionTwoView.setDrawableLeft(R.mipmap.error);
        }else if(keyThree == key){
            optionThreeView.setDrawableLeft(R.mipmap.error);
        }else if(keyFour == key){
            optionFourView.setDrawableLeft(R.mipmap.error);
        }
    }

    /**
     * Steps run in this order: the id joins the done set, then the history is saved, the colour is
     * set and the marks are redrawn. The history is saved as the weight text, which onCreateView
     * later feeds back to checkSingleAnswer or checkMultiAnswer, so its format must match what
     * those parse.
     */
    protected void recordAnswer(final int key){
        pagerState.getDoneIds().add(test.getId());
        appData.getRealm().executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                // key is final so the anonymous transaction can capture it.
                test.setExamHistory(String.valueOf(key));
            }
        });
        // getCorrectKey maps key_id 1–4 to weights, so with key_id 3 a single answer of 30 counts
        // as correct. The colour goes both to the in-memory question list and to the Realm object.
        if(getCorrectKey() == key){
            pagerState.getQuestionList().get(pageIndex).setColor("green");
            pager.recordCorrect(test.getId());
            appData.getRealm().executeTransaction(new Realm.Transaction() {
                @Override
                public void execute(Realm realm) {
                    test.setColor("green");
                   // Only a correct answer raises the count, and it is raised in the same
                   // transaction as the colour change.
                   pagerState.setCount(pagerState.getCount() + 1);
                }
            });
        }else{
            pagerState.getQuestionList().get(pageIndex).setColor("red");
            pager.recordWrong(test.getId());
            appData.getRealm().executeTransaction(new Realm.Transaction() {
                @Override
                public void execute(Realm realm) {
                    test.setColor("red");
                }
            });
        }

        // Redraws from selectedKey rather than the key parameter; submitAnswer passes selectedKey,
        // so the two are equal on that path.
        if(test.getType() == appData.TYPE_JUDGE){
            checkSingleAnswer(String.valueOf(selectedKey));
        }else if(test.getType() == appData.TYPE_SINGLE){
            checkSingleAnswer(String.valueOf(selectedKey));
        }else if(test.getType() == appData.TYPE_MULTIPLE){
            checkMultiAnswer(String.valueOf(selectedKey));
        }
    }

    /**
     * Clicks are the only way selectedKey changes here, so non-clickable options freeze the
     * selection.
     */
    protected void disableOptions(){
        optionOneView.setClickable(false);
        optionTwoView.setClickable(false);
        optionThreeView.setClickable(false);
        optionFourView.setClickable(false);
    }

    /**
     * Runs from the layout callback once directiveWidth and directiveHeight are set, and indents
     * the title so the directive label fits beside it. The indent width is the label's width plus
     * 5, applied for as many lines as the label is tall, cut to an integer: a height of 60 with a
     * font spacing of 40 gives 1 line.
     */
    protected void layoutTitle(){
        TextView titleView = (TextView) rootView.findViewById(R.id.question_title);
        String title = test.getTitle();
        //计算行间距
        float space = titleView.getPaint().getFontSpacing();
        int lines = (int)(directiveHeight / space);

        IndentSpan indentSpan = new IndentSpan(directiveWidth + 5, lines);
        SpannableString spannableString = new SpannableString(title);
        spannableString.setSpan(indentSpan, 0, title.length()-1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        titleView.setText(spannableString);
    }

    /**
     * A null first or second text falls back to the true and false labels used by judge questions.
     * A null third or fourth hides that option with GONE, so it takes no space and cannot be
     * clicked.
     */
    protected void bindOptionText(){
        if(test.getKey_one() == null){
            optionOneView.setText("正确");
        }else{
            optionOneView.setText(test.getKey_one());
        }

        if(test.getKey_two() == null){
            optionTwoView.setText("错误");
        }else{
            optionTwoView.setText(test.getKey_two());
        }

        if(test.getKey_three() != null){
            optionThreeView.setText(test.getKey_three());
        }else{
            optionThreeView.setVisibility(View.GONE);
        }

        if(test.getKey_four() != null){
            optionFourView.setText(test.getKey_four());
        }else{
            optionFourView.setVisibility(View.GONE);
        }
    }

    /**
     * checked is an option number 1–4; every other option is unchecked, set back to white and
     * given its plain letter icon. A value outside 1–4 resets all four.
     */
    protected void resetOtherOptions(int checked){
        if(checked != 2){
            optionTwoView.setChecked(false);
            optionTwoView.setBackgroundColor(getResources().getColor(R.color.white));
            optionTwoView.setDrawableLeft(R.mipmap.b);
        }
        if(checked != 3){
            optionThreeView.setChecked(false);
            optionThreeView.setBackgroundColor(getResources().getColor(R.color.white));
            optionThreeView.setDrawableLeft(R.mipmap.c);
        }
        if(checked != 4){
            optionFourView.setChecked(false);
            optionFourView.setBackgroundColor(getResources().getColor(R.color.white));
            optionFourView.setDrawableLeft(R.mipmap.d);
        }
        if(checked != 1){
            optionOneView.setChecked(false);
            optionOneView.setBackgroundColor(getResources().getColor(R.color.white));
            optionOneView.setDrawableLeft(R.mipmap.a);
        }
    }

    /**
     * Each click replaces selectedKey with that option's weight, so only the last click counts.
     * checkedCount is not touched, which is fine because the two-check rule in submitAnswer
     * applies only to multiple questions.
     */
    protected void setSingleChoiceListeners(){
        optionOneView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedKey = keyOne;
                optionOneView.setBackgroundColor(getResources().getColor(R.color.color_f1f1f1));
                optionOneView.setDrawableLeft(R.mipmap.a_);
                resetOtherOptions(1);
            }
        });

        optionTwoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedKey = keyTwo;
                optionTwoView.setBackgroundColor(getResources().getColor(R.color.color_f1f1f1));
                optionTwoView.setDrawableLeft(R.mipmap.b_);
                resetOtherOptions(2);
            }
        });

        optionThreeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedKey = keyThree;
                optionThreeView.setBackgroundColor(getResources().getColor(R.color.color_f1f1f1));
                optionThreeView.setDrawableLeft(R.mipmap.c_);
                resetOtherOptions(3);
            }
        });

        optionFourView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedKey = keyFour;
                optionFourView.setBackgroundColor(getResources().getColor(R.color.color_f1f1f1));
                optionFourView.setDrawableLeft(R.mipmap.d_);
                resetOtherOptions(4);
            }
        });
    }

    /**
     * Each listener reads the view's checked state after the click. Adding the weight on check and
     * subtracting it on uncheck keeps selectedKey equal to the sum of the checked weights. Because
     * each weight owns its own digit, the sum stays readable: checking two and four gives 204, and
     * unchecking two leaves 4.
     */
    protected void setMultiChoiceListeners(){
        optionOneView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(optionOneView.isChecked()){
                    optionOneView.setBackgroundColor(getResources().getColor(R.color.color_f1f1f1));
                    optionOneView.setDrawableLeft(R.mipmap.a_);
                    selectedKey = selectedKey + keyOne;
                    checkedCount++;
                }else {
                    optionOneView.setBackgroundColor(getResources().getColor(R.color.white));
                    optionOneView.setDrawableLeft(R.mipmap.a);
                    selectedKey = selectedKey - keyOne;
                    checkedCount--;
                }
            }
        });

        optionTwoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(optionTwoView.isChecked()){
                    optionTwoView.setBackgroundColor(getResources().getColor(R.color.color_f1f1f1));
                    optionTwoView.setDrawableLeft(R.mipmap.b_);
                    selectedKey = selectedKey + keyTwo;
                    checkedCount++;
                }else {
                    optionTwoView.setBackgroundColor(getResources().getColor(R.color.white));
                    optionTwoView.setDrawableLeft(R.mipmap.b);
                    selectedKey = selectedKey - keyTwo;
                    checkedCount--;
                }
            }
        });

        optionThreeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(optionThreeView.isChecked()){
                    optionThreeView.setBackgroundColor(getResources().getColor(R.color.color_f1f1f1));
                    optionThreeView.setDrawableLeft(R.mipmap.c_);
                    selectedKey = selectedKey + keyThree;
                    checkedCount++;
                }else {
                    optionThreeView.setBackgroundColor(getResources().getColor(R.color.white));
                    optionThreeView.setDrawableLeft(R.mipmap.c);
                    selectedKey = selectedKey - keyThree;
                    checkedCount--;
                }
            }
        });

        optionFourView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(optionFourView.isChecked()){
                    optionFourView.setBackgroundColor(getResources().getColor(R.color.color_f1f1f1));
                    optionFourView.setDrawableLeft(R.mipmap.d_);
                    selectedKey = selectedKey + keyFour;
                    checkedCount++;
                }else {
                    optionFourView.setBackgroundColor(getResources().getColor(R.color.white));
                    optionFourView.setDrawableLeft(R.mipmap.d);
                    selectedKey = selectedKey - keyFour;
                    checkedCount--;
                }
            }
        });
    }

    /**
     * Maps key_id 1–4 to the matching weight; any other stored value is returned unchanged and
     * compared directly with the summed selection in recordAnswer.
     */
    protected int getCorrectKey(){
        int realKey = test.getKey_id();
        if(realKey == 1){
            realKey = keyOne;
        }else if(realKey == 2){
            realKey = keyTwo;
        }else if(realKey == 3){
            realKey = keyThree;
        }else if(realKey == 4){
            realKey = keyFour;
        }
        return realKey;
    }
}
