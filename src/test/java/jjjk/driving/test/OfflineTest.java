/*
 * Switches the shadow ConnectivityManager's active network off and on around taps on the code,
 * login, pay and logout buttons. Each of these buttons must report the same no-network toast.
 */
package jjjk.driving.test;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class OfflineTest extends AppTestBase {

    /**
     * The device's original active network, captured on the first call so that going back online
     * can restore it.
     */
    private NetworkInfo network;

    private void setOnline(boolean online) {
        ConnectivityManager manager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (network == null) {
            network = manager.getActiveNetworkInfo();
        }
        shadowOf(manager).setActiveNetworkInfo(online ? network : null);
    }

    private void assertNoNetworkToastAfter(int id) {
        // Clearing the recorded toasts first means toast() can only see a toast raised by this
        // tap.
        ShadowToast.reset();
        tap(id);
        assertEquals("没有网络, 请打开网络", toast());
    }

    @Test
    public void withoutANetworkLoginCodeLogoutAndPayTellTheUser() {
        launch();
        click(R.id.jiesuojiqiao);
        setOnline(false);
        ((EditText) shown(R.id.phone)).setText("13812345678");
        assertNoNetworkToastAfter(R.id.time);
        assertNoNetworkToastAfter(R.id.button_login);

        // Signing in needs the network, so it is switched back on just for that.
        setOnline(true);
        signIn("13812345678");
        setOnline(false);
        assertNoNetworkToastAfter(R.id.jiesuo);
        click(R.id.top_back);
        click(R.id.wode);
        assertNoNetworkToastAfter(R.id.login_out);
    }
}
