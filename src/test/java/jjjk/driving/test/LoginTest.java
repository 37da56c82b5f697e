/*
 * Drives the login screen, reached from the 我的 tab's status line. It covers the code button's
 * phone check and its 60-second countdown, and the order in which login validates its inputs
 * before asking the server. It also checks that the two agreement links open the terms page and
 * the privacy page in the web view.
 */
package jjjk.driving.test;

import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;

import org.junit.Test;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class LoginTest extends AppTestBase {

    private void openLogin() {
        launch();
        click(R.id.wode);
        click(R.id.status);
    }

    @Test
    public void codeButtonNeedsAPhoneThenAsksTheServerAndCountsDown() {
        openLogin();
        // With the phone field empty, the button only shows a toast and sends nothing.
        click(R.id.time);
        assertEquals("先输入手机号", toast());
        ((EditText) shown(R.id.phone)).setText("13812345678");
        click(R.id.time);
        // The request goes out asynchronously, so the test waits until the test server has issued
        // a code for that number.
        waitFor(() -> server.verifyCode("13812345678") != null);
        // Advancing the main looper drives the countdown: after 1 s it reads 59, and 60 s later
        // (61 s in all) it has run out and shows the button text again.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("59秒后重试", text(R.id.time));
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertEquals("获取验证码", text(R.id.time));
    }

    @Test
    public void loginChecksInOrderThenSignsInAndShowsTheName() {
        openLogin();
        EditText phone = shown(R.id.phone);
        EditText code = shown(R.id.code);
        phone.setText("12345");
        code.setText("12");
        // The agreement is checked first: even with a bad phone and a bad code, the unticked box
        // is what gets reported.
        tap(R.id.button_login);
        assertEquals("请先同意服务条款", toast());
        ((CheckBox) shown(R.id.agrement)).setChecked(true);
        tap(R.id.button_login);
        assertEquals("手机号格式不对", toast());
        phone.setText("13812345678");
        tap(R.id.button_login);
        assertEquals("验证码格式不对", toast());
        // Six digits pass the format check, so this attempt reaches the server, which rejects it;
        // the reply arrives off the main thread, hence waitFor.
        code.setText("000000");
        tap(R.id.button_login);
        waitFor(() -> "验证码错误".equals(toast()));

        signIn("13812345678");
        // The name is 用户 plus the last four digits of the number: 13812345678 gives 用户5678.
        assertEquals("用户5678", text(R.id.status));
        assertEquals("13812345678", activity.appData.userHistory.getMobileNo());
    }

    @Test
    public void agreementLinksOpenTheTermsAndThePrivacyPolicy() {
        openLogin();
        CheckBox box = shown(R.id.agrement);
        // The checkbox label holds two clickable spans, the first for the terms page and the
        // second for the privacy policy.
        ClickableSpan[] links = ((Spanned) box.getText()).getSpans(0, box.getText().length(), ClickableSpan.class);
        links[0].onClick(box);
        idle();
        assertEquals("file:///android_asset/xy.html", shadowOf((WebView) shown(R.id.webview)).getLastLoadedUrl());
        click(R.id.top_back);
        click(R.id.status);
        // Looked up again after reopening the login screen instead of reusing the earlier
        // reference.
        box = shown(R.id.agrement);
        ((Spanned) box.getText()).getSpans(0, box.getText().length(), ClickableSpan.class)[1].onClick(box);
        idle();
        assertEquals("file:///android_asset/ys.html", shadowOf((WebView) shown(R.id.webview)).getLastLoadedUrl());
    }
}
