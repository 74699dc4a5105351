/*
 * Runs a LoginTask against a local TowerServer and records which thread its callback runs on. It
 * then checks that this is the main looper's thread and that a token came back.
 */
package app.network.api;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import net.zalrilix.btstracker.DeviceApp;
import towerserver.TowerServer;

@RunWith(RobolectricTestRunner.class)
public class LoginTaskTest {

    /** The callers show dialogs and snackbars in the callbacks, so they must run on the main thread. */
    @Test
    public void loginCallbackRunsOnMainThread() throws Exception {
        TowerServer server = new TowerServer("stubs/test/towerserver/towers.txt");
        int port = server.start(0);
        // One-element arrays let the anonymous callback write results, because it can only capture
        // effectively final locals.
        final String[] token = new String[1];
        final Thread[] thread = new Thread[1];
        try {
            new LoginTask("http://127.0.0.1:" + port, "demo@example.com", "demo", new HttpTask.Callback() {
                @Override
                public void onLoginSuccess(String result) {
                    thread[0] = Thread.currentThread();
                    token[0] = result;
                }

                @Override
                public void onFailure(String error) {
                    // Failure records its thread too, so the wait ends either way; the null-token
                    // check then catches a failed login.
                    thread[0] = Thread.currentThread();
                }
            }).execute();
            DeviceApp.await(() -> thread[0] != null);
        } finally {
            server.stop();
        }

        // assertSame compares thread identity, so running on any other thread fails even if the
        // login worked.
        assertSame(Looper.getMainLooper().getThread(), thread[0]);
        assertNotNull(token[0]);
    }
}
