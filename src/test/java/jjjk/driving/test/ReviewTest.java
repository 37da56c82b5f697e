/*
 * Builds a practice run with two wrong answers, then checks three things. The statistic page
 * counts only the current run, and the wrong-question book drops questions answered right or
 * removed. The collection removes questions the same way, and both empty lists offer a button back
 * to sequential practice.
 */
package jjjk.driving.test;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

/**
 * The statistic page after practice, the wrong-question book (错题本) and the collection (收藏).
 * Subject 1's first five questions are true, true, false, true, false.
 */
public class ReviewTest extends AppTestBase {

    /** In sequential practice, answers questions 1 and 2 wrong (B on a true statement). */
    private void answerTwoWrong() {
        launch();
        allShown(R.id.order_pager_start).get(0).performClick();
        idle();
        for (int i = 0; i < 2; i++) {
            clickOnPage(R.id.title_b);
            ((android.support.v4.view.ViewPager) shown(R.id.test_view_pager)).setCurrentItem(i + 1);
            idle();
        }
    }

    @Test
    public void statisticContinuesOrPractisesThisRunsWrongQuestions() {
        answerTwoWrong();
        click(R.id.top_back);
        assertEquals("2", text(R.id.hasDid));
        // Both questions are done and none is right: 0%.
        assertEquals("0%", text(R.id.value));
        click(R.id.continueDid);
        assertEquals("顺序练习", text(R.id.top_title));
        assertEquals("3", text(R.id.progress));
        // Question 3 is false, so A is another wrong answer.
        clickOnPage(R.id.title_a);
        click(R.id.top_back);
        // The statistic now counts only the continued run: one question done.
        assertEquals("1", text(R.id.hasDid));
        click(R.id.thisError);
        assertEquals("1", text(R.id.sum));
        // This run's only wrong question is question 3, whose B option reads 错误.
        assertEquals("错误", ((android.widget.TextView) page().findViewById(R.id.title_b)).getText().toString());
    }

    @Test
    public void wrongBookDropsARightAnswerAndARemovalThenOffersPractice() {
        answerTwoWrong();
        click(R.id.top_back);
        // Two backs: first the statistic page, then home.
        click(R.id.top_back);
        allShown(R.id.content_cuoti).get(0).performClick();
        idle();
        assertEquals("错题本", text(R.id.top_title));
        assertEquals("2", text(R.id.sum));
        clickOnPage(R.id.title_a);
        // Question 1 is true, so A is right and the question leaves the book: 2 becomes 1.
        pageTurn();
        assertEquals("1", text(R.id.sum));
        // On this screen imageLeft removes the shown question from the book, leaving it empty.
        tap(R.id.imageLeft);
        pageTurn();
        assertEquals("您还没有添加错题哦~", text(R.id.empty_msg));
        click(R.id.empty_button);
        assertEquals("顺序练习", text(R.id.top_title));
    }

    @Test
    public void collectionListsCollectedQuestionsAndRemovesThem() {
        launch();
        allShown(R.id.order_pager_start).get(0).performClick();
        idle();
        // Collects question 1 from practice.
        click(R.id.imageLeft);
        click(R.id.top_back);
        allShown(R.id.content_shoucang).get(0).performClick();
        idle();
        assertEquals("收藏", text(R.id.top_title));
        assertEquals("1", text(R.id.sum));
        tap(R.id.imageLeft);
        pageTurn();
        assertEquals("您还没有添加收藏哦~", text(R.id.empty_msg));
        click(R.id.empty_button);
        assertEquals("顺序练习", text(R.id.top_title));
    }
}
