/*
 * Opens screens from home as a new user would and checks their titles and content. These are the
 * empty wrong book and collection, the agreement reached from the banner and from a recreated
 * fragment, and the about page under the 我的 tab.
 */
package jjjk.driving.test;

import android.support.v4.app.Fragment;
import android.webkit.WebView;

import org.junit.Test;

import jjjk.driving.test.home.HomeFragment;
import jjjk.driving.test.login.Agreement;
import me.yokeyword.fragmentation.SupportHelper;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * From home, each screen opens as a new user finds it.
 */
public class ScreensTest extends AppTestBase {

    @Test
    public void wrongBookAndCollectionAreEmptyOnAFreshInstall() {
        launch();
        allShown(R.id.content_cuoti).get(0).performClick();
        idle();
        assertEquals("错题本", text(R.id.top_title));
        // A fresh install has no wrong questions, so the empty message shows instead of a list.
        assertEquals("您还没有添加错题哦~", text(R.id.empty_msg));
        click(R.id.top_back);
        allShown(R.id.content_shoucang).get(0).performClick();
        idle();
        assertEquals("收藏", text(R.id.top_title));
        assertEquals("您还没有添加收藏哦~", text(R.id.empty_msg));
    }

    @Test
    public void bannerOpensTheAgreement() {
        launch();
        click(R.id.banner);
        assertEquals("协议", text(R.id.top_title));
        assertEquals("file:///android_asset/xy.html", shadowOf((WebView) shown(R.id.webview)).getLastLoadedUrl());
    }

    @Test
    public void theAgreementLoadsItsPageAgainWhenTheSystemRecreatesIt() {
        launch();
        Agreement agreement = Agreement.newInstance("file:///android_asset/ys.html");
        // As the fragment manager restores a fragment: its class and its arguments.
        Agreement recreated = (Agreement) Fragment.instantiate(activity, Agreement.class.getName(), agreement.getArguments());
        // Started from the home fragment through the fragmentation library, as a screen opened by
        // the user would be.
        SupportHelper.findFragment(activity.getSupportFragmentManager(), HomeFragment.class).startFragment(recreated);
        idle();
        assertEquals("file:///android_asset/ys.html", shadowOf((WebView) shown(R.id.webview)).getLastLoadedUrl());
    }

    @Test
    public void aboutOpensFromMyTab() {
        launch();
        click(R.id.wode);
        click(R.id.about);
        assertEquals("关于", text(R.id.top_title));
    }
}
