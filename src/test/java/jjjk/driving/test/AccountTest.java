/*
 * Drives the app through its screens against the local server. It covers sign-in from the 我的 tab,
 * logout with its confirm dialog, and the refresh of a stored user after a restart. It also checks
 * that a fresh install restores the exam scores the server holds for this device and recomputes
 * the best score per subject.
 */
package jjjk.driving.test;

import org.junit.Test;

import io.realm.Realm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

/**
 * 我的 with a signed-in user, and what the app fetches from its server at start.
 */
public class AccountTest extends AppTestBase {

    /**
     * Opens 我的, taps the status line to reach the login page and signs in, so the status then
     * shows that user's name.
     */
    private void signedIn() {
        launch();
        click(R.id.wode);
        click(R.id.status);
        signIn("13812345678");
    }

    @Test
    public void logoutAsksThenTheServerEndsTheSessionAndTheLocalUserIsCleared() {
        signedIn();
        tap(R.id.login_out);
        // Cancel keeps the session, so the status still shows the signed-in name.
        click(R.id.cancel);
        assertEquals("用户5678", text(R.id.status));
        tap(R.id.login_out);
        click(R.id.ok);
        // The token is cleared only once the server has answered, so the test polls instead of
        // checking at once.
        waitFor(() -> activity.appData.userHistory.getToken() == null);
        assertEquals("立即登录", text(R.id.status));
    }

    @Test
    public void atStartASignedInUserIsRefreshedFromTheServer() {
        signedIn();
        // Realm allows changes to a managed object only inside a transaction.
        activity.appData.realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                activity.appData.userHistory.setName("旧名字");
                activity.appData.userHistory.setVip(true);
                activity.appData.userHistory.setTimeEnd("2099-01-01");
            }
        });
        relaunch();
        waitFor(() -> "用户5678".equals(activity.appData.userHistory.getName()));
        // The refresh replaced all three local values with the server's: its name, no VIP and an
        // empty end time.
        assertFalse(activity.appData.userHistory.isVip());
        assertEquals("", activity.appData.userHistory.getTimeEnd());
    }

    @Test
    public void aFreshInstallRestoresTheScoreHistoryAndKeepsTheBest() throws Exception {
        // Three subject-1 scores and one subject-4 score are stored on the server before the app's
        // first start.
        serverHasScore(1, 90);
        serverHasScore(1, 95);
        serverHasScore(1, 85);
        serverHasScore(4, 70);
        launch();
        waitFor(() -> activity.appData.subject1History.size() == 3 && activity.appData.subject4History.size() == 1);
        // Index 2 holds the third score sent, so the restored list keeps upload order.
        assertEquals(85, activity.appData.subject1History.get(2).getScore());
        // The best of 90, 95 and 85 is 95.
        assertEquals(95, activity.appData.titleTypes.get(0).getBestResult());
        assertEquals(70, activity.appData.titleTypes.get(1).getBestResult());
    }
}
