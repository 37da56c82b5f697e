/*
 * Checks the app against the test server in three ways. A finished mock exam's score must appear
 * in the server's score list, and a pull at the bottom of the score list must fetch the next page.
 * The solution dialog must count down its free uses before offering a purchase. Server state is
 * queried directly over HTTP where the UI does not show it.
 */
package jjjk.driving.test;

import android.support.v7.widget.RecyclerView;
import android.widget.Button;

import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;

import org.junit.Test;

import java.lang.reflect.Field;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Scores after a mock exam, and the solution of a question, through the server.
 */
public class ServerSyncTest extends AppTestBase {

    /**
     * Asks the test server itself, through a plain OkHttp call, for one page of scores filed under
     * device-1, bypassing the app.
     */
    private String serverScores(int subject, int page) throws Exception {
        Request request = new Request.Builder()
                .url(server.url() + "scores?deviceId=device-1&subjectType=" + subject + "&pageIndex=" + page).build();
        return new OkHttpClient().newCall(request).execute().body().string();
    }

    @Test
    public void theResultPageUploadsTheNewScore() throws Exception {
        launch();
        allShown(R.id.exam_pager_start).get(1).performClick();
        idle();
        // Submitting at once and then pressing cancel in the dialog that follows leads to the
        // subject four score sheet.
        click(R.id.submit);
        ((Button) shown(R.id.cancel)).performClick();
        idle();
        assertEquals("科目四成绩单", text(R.id.top_title));
        waitFor(() -> {
            try {
                // The upload is asynchronous, so the server is polled until it holds exactly one
                // score; the call is wrapped because the lambda cannot throw the checked
                // exception.
                return serverScores(4, 1).contains("\"totalCount\":1");
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        // The stored score carries the rating 马路杀手 that the app gives this result.
        assertTrue(serverScores(4, 1).contains("马路杀手"));
    }

    @Test
    public void aPullLoadsTheNextPageOfServerHistory() throws Exception {
        // Ten scores, 60 to 69, are waiting on the server before the app starts.
        for (int i = 0; i < 10; i++) {
            serverHasScore(1, 60 + i);
        }
        launch();
        // Launching fetches only the first page: 8 of the 10 scores.
        waitFor(() -> activity.appData.subject1History.size() == 8);
        allShown(R.id.content_chengji).get(0).performClick();
        idle();
        // The list starts with the last score added, 69.
        assertEquals("69", ((android.widget.TextView) allShown(R.id.score).get(0)).getText().toString());
        RecyclerView list = shown(R.id.recycleView);
        // The list shows one row fewer than the scores loaded: 8 give 7 rows here, and all 10 give
        // 9 after the pull.
        assertEquals(7, list.getAdapter().getItemCount());
        SwipyRefreshLayout layout = shown(R.id.swipyRefreshLayout);
        // The listener is private to SwipyRefreshLayout, so it is read by reflection and called
        // with BOTTOM as if the user had pulled up at the end.
        Field listener = SwipyRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipyRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh(SwipyRefreshLayoutDirection.BOTTOM);
        waitFor(() -> list.getAdapter().getItemCount() == 9);
    }

    @Test
    public void solutionShowsTheRemainingFreeUsesThenOffersThePurchase() {
        launch();
        allShown(R.id.exam_pager_start).get(0).performClick();
        idle();
        // Each opening uses one free try: the count reads 3, then 2, then 1.
        for (int left = 3; left > 0; left--) {
            click(R.id.bentijiqiao);
            int expected = left;
            waitFor(() -> allShown(R.id.main_text).size() == 1);
            assertTrue(text(R.id.main_text).startsWith("本题答案："));
            assertEquals("剩余 " + expected + " 次体验", text(R.id.number).trim());
            click(R.id.vip_cancel);
        }
        // With no tries left, the fourth opening shows the purchase dialog instead, and its button
        // leads to the unlock page.
        click(R.id.bentijiqiao);
        waitFor(() -> allShown(R.id.c666).size() == 1);
        click(R.id.button);
        assertEquals("解锁全部技巧", text(R.id.top_title));
    }
}
