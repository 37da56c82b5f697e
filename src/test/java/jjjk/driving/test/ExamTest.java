/*
 * Runs mock exams from the first and second subject pages and checks several things. These are the
 * drawn questions and their order, the countdown and time-out, and how answers are recorded. They
 * also include the score, level names and early end after ten wrong answers. Finally, the results
 * reach the home page, the results page and the 我的 tab.
 */
package jjjk.driving.test;

import android.os.Looper;
import android.widget.TextView;

import org.junit.Test;

import java.time.Duration;

import io.realm.RealmResults;
import jjjk.driving.test.common.DrivingTest;
import lib.kingja.switchbutton.SwitchMultiButton;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The mock exam (模拟考试), its result and the results page (成绩).
 */
public class ExamTest extends AppTestBase {

    /**
     * Indexed by key_id minus one, so key_id 1 is title_a.
     */
    private static final int[] OPTIONS = {R.id.title_a, R.id.title_b, R.id.title_c, R.id.title_d};

    private void openExam(int subjectPage) {
        allShown(R.id.exam_pager_start).get(subjectPage).performClick();
        idle();
    }

    /** Picks the right option, or a wrong one, of the shown question and presses next. */
    private void answer(boolean right) {
        // The question on screen is the one at the pager state's start index.
        DrivingTest question = pager().pagerState.getAllQuestions().get(pager().pagerState.getStartIndex());
        int key = question.getKey_id() - 1;
        // A wrong answer picks a or b, whichever differs from the key: key 0 gives b, 1 gives a, 2
        // gives b and 3 gives a.
        clickOnPage(OPTIONS[right ? key : (key + 1) % 2]);
        click(R.id.next);
        // Runs the delayed turn so the next question is on screen before the next answer.
        pageTurn();
    }

    /**
     * Counts 40, 60, 0 mean positions 0 to 39 are type 1 and 40 to 99 are type 2, and the exam
     * holds exactly 100 questions.
     */
    private void assertTypes(RealmResults<DrivingTest> exam, int... countsOfType1To3) {
        int index = 0;
        for (int type = 1; type <= 3; type++) {
            for (int i = 0; i < countsOfType1To3[type - 1]; i++) {
                assertEquals(type, exam.get(index++).getType());
            }
        }
        assertEquals(index, exam.size());
    }

    @Test
    public void examsDrawJudgeFirstThenSingleThenMultipleAndTimeRunsOut() {
        launch();
        openExam(0);
        assertTypes(pager().pagerState.getAllQuestions(), 40, 60, 0);
        // One second of looper time moves the 45-minute clock to 44:59.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("倒计时: 44:59", text(R.id.top_title));
        click(R.id.top_back);
        openExam(1);
        // The second subject draws 50 questions, including 10 of type 3.
        assertTypes(pager().pagerState.getAllQuestions(), 20, 20, 10);
        // After 45 minutes the time-out dialog shows, with its cancel button reading 继续答题.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(45));
        assertEquals("继续答题", text(R.id.cancel));
    }

    @Test
    public void nextRecordsTheAnswerTenWrongOpenTheResultAndSubmittingStoresTheScore() {
        launch();
        openExam(0);
        for (int i = 0; i < 3; i++) {
            answer(true);
        }
        // After three right answers the fourth question is shown and three are counted right.
        assertEquals("4", text(R.id.progress));
        assertEquals("3", text(R.id.dui));
        // The tenth wrong answer ends the exam and opens the result, which reports the 10.
        for (int i = 0; i < 10; i++) {
            answer(false);
        }
        // A score of 3 is below 60, hence 马路杀手.
        assertEquals("马路杀手", text(R.id.result));
        assertTrue(text(R.id.number).contains("10"));
        click(R.id.ok);
        assertEquals("马路杀手", text(R.id.textview_title));
        assertEquals("3", ((TextView) allShown(R.id.score).get(0)).getText().toString());
        // With one exam, best and average both equal the score, and the average is written to one
        // decimal.
        assertEquals(3, activity.appData.titleTypes.get(0).getBestResult());
        assertEquals("3.0", activity.appData.titleTypes.get(0).getAveResult());
        // All 13 answered questions are stored as done for subject 1.
        assertEquals(13, activity.appData.subject1Done.size());
    }

    @Test
    public void levelsBestAndAverageFollowTheScoresAndShowOnHomeResultsAndMyTab() {
        launch();
        int[] scores = {59, 60, 80, 100};
        String[] levels = {"马路杀手", "一般司机", "顶级司机", "驾考王者"};
        for (int i = 0; i < scores.length; i++) {
            openExam(0);
            // Sets the right-answer count directly, so submitting scores exactly that.
            pager().pagerState.setCount(scores[i]);
            click(R.id.submit);
            click(R.id.cancel);
            // 59, 60, 80 and 100 each sit on one side of a level boundary, giving the four names
            // in order.
            assertEquals(levels[i], text(R.id.textview_title));
            click(R.id.top_back);
        }
        assertEquals("100", ((TextView) allShown(R.id.exam_pager_no).get(0)).getText().toString());
        assertEquals("100", ((TextView) allShown(R.id.exam_pager_wrong).get(0)).getText().toString());

        allShown(R.id.content_chengji).get(0).performClick();
        idle();
        // With a best of 100 the top badge uses level4.
        assertEquals(R.mipmap.level4, shadowOf(shown(R.id.upup).getBackground()).getCreatedFromResId());
        android.support.v7.widget.RecyclerView earlier = shown(R.id.recycleView);
        assertEquals(3, earlier.getAdapter().getItemCount());
        click(R.id.top_back);

        click(R.id.wode);
        // (59 + 60 + 80 + 100) / 4 = 74.75, shown as 74.8.
        assertEquals("74.8", text(R.id.ave_scores));
        assertEquals("完成考试4次", text(R.id.total_exam));
        assertEquals("102", text(R.id.tv_all));
        ((SwitchMultiButton) shown(R.id.switchButton)).getChildAt(1).performClick();
        // The switch's second button moves the 我的 tab to the other subject, where no exam was
        // taken.
        assertEquals("113", text(R.id.tv_all));
        assertEquals("完成考试0次", text(R.id.total_exam));
    }

    @Test
    public void anEmptyResultsPageDrawsAnExam() {
        launch();
        // With no stored exams the results page shows its empty message.
        allShown(R.id.content_chengji).get(0).performClick();
        idle();
        assertEquals("科目一成绩单", text(R.id.top_title));
        assertEquals("您还没有考过试哦~", text(R.id.empty_msg));
        click(R.id.empty_button);
        // The exam started from the empty page has 100 in sum, the same size the first subject
        // draws.
        assertEquals("100", text(R.id.sum));
    }
}
