package jjjk.driving.test;

import android.os.SystemClock;
import android.webkit.WebView;

import org.junit.Test;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * From home, each screen opens as a new user finds it.
 */
public class ScreensTest extends AppTestBase {

    /** Clicks a button of the subject page (0: 科目一, 1: 科目四) on the 驾考 tab. */
    private void openFromHome(int id, int subjectPage) {
        launch();
        allShown(id).get(subjectPage).performClick();
        idle();
    }

    @Test
    public void sequentialPracticeOpens() {
        openFromHome(R.id.order_pager_start, 0);
        assertEquals("顺序练习", text(R.id.top_title));
        assertEquals("102", text(R.id.sum));
    }

    @Test
    public void wrongBookAndCollectionAreEmptyOnAFreshInstall() {
        openFromHome(R.id.content_cuoti, 0);
        assertEquals("错题本", text(R.id.top_title));
        assertEquals("您还没有添加错题哦~", text(R.id.empty_msg));
        click(R.id.top_back);
        allShown(R.id.content_shoucang).get(0).performClick();
        idle();
        assertEquals("收藏", text(R.id.top_title));
        assertEquals("您还没有添加收藏哦~", text(R.id.empty_msg));
    }

    @Test
    public void mockExamOfEachSubjectCountsDown() {
        openFromHome(R.id.exam_pager_start, 0);
        assertEquals("100", text(R.id.sum));
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("倒计时: 44:59", text(R.id.top_title));
        click(R.id.top_back);
        allShown(R.id.exam_pager_start).get(1).performClick();
        idle();
        assertEquals("50", text(R.id.sum));
    }

    @Test
    public void resultsAreEmptyOnAFreshInstall() {
        openFromHome(R.id.content_chengji, 0);
        assertEquals("科目一成绩单", text(R.id.top_title));
        assertEquals("去考试", text(R.id.empty_button));
    }

    @Test
    public void bannerOpensTheAgreement() {
        launch();
        click(R.id.banner);
        assertEquals("协议", text(R.id.top_title));
        assertEquals("file:///android_asset/xy.html", shadowOf((WebView) shown(R.id.webview)).getLastLoadedUrl());
    }

    @Test
    public void loginAndAboutOpenFromMyTab() {
        launch();
        click(R.id.wode);
        assertEquals("立即登录", text(R.id.status));
        click(R.id.status);
        assertEquals("登录极简驾考", text(R.id.top_title));
        click(R.id.top_back);
        click(R.id.about);
        assertEquals("关于", text(R.id.top_title));
    }
}
