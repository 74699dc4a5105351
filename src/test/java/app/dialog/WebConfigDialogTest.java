package app.dialog;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import net.zalrilix.btstracker.BTSHardware;
import net.zalrilix.btstracker.DeviceApp;
import net.zalrilix.btstracker.R;
import towerserver.TowerServer;

@RunWith(RobolectricTestRunner.class)
public class WebConfigDialogTest {

    @Test
    public void testButtonLogsInAndSavesTheSettings() throws Exception {
        TowerServer server = DeviceApp.startTowerServer();
        try {
            BTSHardware main = DeviceApp.startMain();
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(main);
            String url = prefs.getString("web_url", null);
            prefs.edit().clear().commit();
            WebConfigDialog.newInstance().show(main.getSupportFragmentManager(), "web_config_tag");
            Dialog dialog = DeviceApp.dialog(main, "web_config_tag").getDialog();
            ((EditText) dialog.findViewById(R.id.web_conf_url_edit)).setText(url);
            ((EditText) dialog.findViewById(R.id.web_conf_username_edit)).setText("demo@example.com");
            ((EditText) dialog.findViewById(R.id.web_conf_password_edit)).setText("wrong");
            dialog.findViewById(R.id.web_conf_test_btn).performClick();
            ShadowLooper.idleMainLooper();
            DeviceApp.await(() -> main.getSupportFragmentManager().findFragmentByTag("wait_please") == null);
            assertEquals("", prefs.getString("web_password", ""));

            ((EditText) dialog.findViewById(R.id.web_conf_password_edit)).setText("demo");
            dialog.findViewById(R.id.web_conf_test_btn).performClick();
            DeviceApp.await(() -> "demo".equals(prefs.getString("web_password", "")));
            assertEquals(url, prefs.getString("web_url", ""));
            assertEquals("demo@example.com", prefs.getString("web_username", ""));
        } finally {
            server.stop();
        }
    }
}
