/*
 * Practice screens on both subjects, driven through the page the question ViewPager is showing.
 * Answers change colours and progress, a wrong answer stays put and shows the solution, and
 * multiple choice needs at least two picks and counts a single submission. The overview grid jumps
 * to a question. Stored answers are read back from activity.appData and checked on the statistic
 * and home pages.
 */
package jjjk.driving.test;

import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;

import java.time.Duration;

import jjjk.driving.test.common.DrivingTest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Sequential practice (顺序练习) on subject 1: question 1 is true (A), question 2 is true too.
 */
public class PracticeTest extends AppTestBase {

    /**
     * Page 0 of the home pager is subject one and page 1 is subject four; each page has its own
     * start button with this id.
     */
    private void openPractice(int subjectPage) {
        allShown(R.id.order_pager_start).get(subjectPage).performClick();
        idle();
    }

    /**
     * Reads from the page the pager is showing, not from any other view with that id.
     */
    private String pageText(int id) {
        return ((TextView) page().findViewById(id)).getText().toString();
    }

    @Test
    public void rightMovesOnWrongShowsTheAnswerAndBothAreStoredForTheNextVisit() {
        launch();
        openPractice(0);
        assertEquals("顺序练习", text(R.id.top_title));
        clickOnPage(R.id.title_a);
        // A right answer moves on by itself, so progress reads 2 after the turn.
        pageTurn();
        assertEquals("2", text(R.id.progress));
        assertEquals("green", activity.appData.subject1Tests.get(0).getColor());

        clickOnPage(R.id.title_b);
        // A wrong answer does not move on: progress stays at 2 and the correct answer is shown on
        // the page.
        pageTurn();
        assertEquals("2", text(R.id.progress));
        assertEquals("答案: A", pageText(R.id.order_answer));
        assertEquals("red", activity.appData.subject1Tests.get(1).getColor());

        click(R.id.top_back);
        assertEquals("2", text(R.id.hasDid));
        // One right out of two done gives 50%.
        assertEquals("50%", text(R.id.value));
        click(R.id.top_back);
        // Home now counts 100 undone, two fewer than the 102 at the start, and one wrong.
        assertEquals("100", ((TextView) allShown(R.id.order_pager_no).get(0)).getText().toString());
        assertEquals("1", ((TextView) allShown(R.id.order_pager_wrong).get(0)).getText().toString());

        openPractice(0);
        pageTurn();
        // Reopening resumes after the last answered question, at 3, and says so in a toast.
        assertEquals("已自动回到上次答题位置", toast());
        assertEquals("3", text(R.id.progress));
        ((android.support.v4.view.ViewPager) shown(R.id.test_view_pager)).setCurrentItem(1);
        idle();
        // Question 2 keeps its answer: its options no longer take clicks and the answer line is
        // still shown.
        assertFalse(page().findViewById(R.id.title_a).isClickable());
        assertEquals("答案: A", pageText(R.id.order_answer));
    }

    /** Taps as a finger does, so a button that is switched off takes no tap. */
    private void touchOnPage(int id) {
        View view = page().findViewById(id);
        long now = SystemClock.uptimeMillis();
        // performClick would call the listener even on a disabled view; a dispatched down and up
        // at (1, 1) go through the view's own touch handling, which ignores a disabled view.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
        idle();
    }

    @Test
    public void aMultipleChoiceAnswerIsSubmittedOnce() {
        launch();
        openPractice(1);
        ((android.support.v4.view.ViewPager) shown(R.id.test_view_pager)).setCurrentItem(102);
        idle();
        clickOnPage(R.id.title_a);
        clickOnPage(R.id.title_b);
        clickOnPage(R.id.title_d);
        touchOnPage(R.id.bt_mutable);
        pageTurn();
        // Picks A, B and D were right, so the page moved on to 104.
        assertEquals("104", text(R.id.progress));
        clickOnPage(R.id.title_a);
        clickOnPage(R.id.title_d);
        touchOnPage(R.id.bt_mutable);
        touchOnPage(R.id.bt_mutable);
        // Picks A and D were wrong, so the page shows the right set, ABC.
        assertEquals("答案: ABC", pageText(R.id.order_answer));
        click(R.id.top_back);
        // One right and one wrong give 50%, so the repeated submit added nothing.
        assertEquals("50%", text(R.id.value));
    }

    @Test
    public void multipleChoiceNeedsTwoPicksAndTheOverviewJumpsAndShowsColours() {
        launch();
        openPractice(1);
        // imageLeft toggles the collection of the shown question: the first tap adds question 1 to
        // subject four's collection and the second removes it.
        click(R.id.imageLeft);
        assertTrue(activity.appData.subject4Tests.get(0).isCollected());
        assertEquals(1, activity.appData.subject4Collected.size());
        click(R.id.imageLeft);
        assertEquals(0, activity.appData.subject4Collected.size());

        click(R.id.history);
        RecyclerView grid = shown(R.id.recycleView);
        grid.scrollToPosition(102);
        // Letting the looper run for 100 ms lets the grid lay out the scrolled-to cell, so its
        // view holder exists.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        grid.findViewHolderForAdapterPosition(102).itemView.findViewById(R.id.image_color).performClick();
        idle();
        assertEquals("103", text(R.id.progress));
        assertEquals("多选", pageText(R.id.directive));

        clickOnPage(R.id.title_a);
        // A single pick is refused with a toast rather than submitted.
        clickOnPage(R.id.bt_mutable);
        assertEquals("请选择至少两个", toast());
        clickOnPage(R.id.title_b);
        clickOnPage(R.id.title_d);
        clickOnPage(R.id.bt_mutable);
        pageTurn();
        assertEquals("104", text(R.id.progress));
        DrivingTest answered = activity.appData.subject4Tests.get(102);
        assertEquals("green", answered.getColor());
        // The picks A, B and D are stored as "1204" in the question's history.
        assertEquals("1204", answered.getHistory());
        // The cell was bound before the answer, so it is rebound to pick up the green background.
        grid.getAdapter().notifyItemChanged(102);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        View cell = grid.findViewHolderForAdapterPosition(102).itemView.findViewById(R.id.image_color);
        assertEquals(R.drawable.round_green, shadowOf(cell.getBackground()).getCreatedFromResId());
    }
}
