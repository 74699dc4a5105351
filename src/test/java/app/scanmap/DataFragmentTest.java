/*
 * Boots a simulated device and drives DataFragment and the main screen through connect, scan and
 * disconnect. The scan notification is read back by its id, and the last scan's cell count,
 * coordinates and rows are checked. One test presets a session token the tower server refuses and
 * waits for HttpTask to drop it. Another starts and stops a scan from the menu on an idle device.
 */
package app.scanmap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;

import net.zalrilix.btstracker.DeviceApp;
import net.zalrilix.btstracker.R;
import net.zalrilix.btstracker.app_core.commands.UrgentCmdHelper;
import net.zalrilix.btstracker.bts_services.DeleteNotificationsService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.devicemap.FragmentRegistry;
import app.dialog.ScanDialog;
import app.network.api.HttpTask;
import towerserver.TowerServer;

@RunWith(RobolectricTestRunner.class)
public class DataFragmentTest {

    /**
     * Returns null while no scan notification is posted.
     */
    private static Notification scanNotification(DeviceApp app) {
        return shadowOf(app.main.getSystemService(NotificationManager.class)).getNotification(DeleteNotificationsService.scanNotificationId);
    }

    private static String scanText(DeviceApp app) {
        // Fails on null, so callers wait for the notification to exist before reading its text.
        return shadowOf(scanNotification(app)).getContentText().toString();
    }

    @Test
    public void showsTheLastScanOfAScanningDeviceOnceConnectedUntilDisconnect() throws Exception {
        DeviceApp app = DeviceApp.boot();
        // This state is set before connecting so the device is already scanning when the app first
        // asks.
        app.device.state.setProperty("scan_state", "lg");
        app.connect();
        DataFragment log = FragmentRegistry.getLogFragment();
        // The views fill in after connect, so the test waits for the cell count before reading the
        // rest.
        DeviceApp.await(() -> log.cellsCountView.getText().toString().equals("3"));
        assertEquals("45.4701", log.latitudeView.getText().toString());
        assertEquals("9.2011", log.longitudeView.getText().toString());
        assertEquals(3, log.table.rows.size());
        // The expected text comes from the plural resource for a count of 2, so it follows the
        // current locale.
        assertEquals(app.main.getResources().getQuantityString(R.plurals.scan_count, 2, 2),
                app.main.scanCountView.getText().toString());
        DeviceApp.await(() -> scanNotification(app) != null);
        assertEquals("Device scan running: 2 scans", scanText(app));
        app.close();
        // Closing the connection removes the scan notification.
        assertNull(scanNotification(app));
    }

    /** A held token the server refuses is dropped, so the next scan logs in again. */
    @Test
    public void refusedTokenIsDropped() throws Exception {
        TowerServer server = DeviceApp.startTowerServer();
        try {
            DeviceApp app = DeviceApp.boot();
            app.device.state.setProperty("scan_state", "lg");
            HttpTask.sessionToken = "refused-token";
            // An expiry one minute ahead makes the preset token count as still held, so it is sent
            // instead of a new login.
            HttpTask.tokenExpiry = System.currentTimeMillis() + 60000;
            app.connect();
            DeviceApp.await(() -> HttpTask.sessionToken == null);
            app.close();
        } finally {
            server.stop();
            // The static expiry is reset even on failure, so later tests do not reuse a held
            // token.
            HttpTask.tokenExpiry = -1;
        }
    }

    @Test
    public void anIdleDeviceIsNotPolledUntilAScanStartsAndStopScanRemovesTheNotification() throws Exception {
        DeviceApp app = DeviceApp.connected();
        // answered after the status request sent on connect
        boolean[] answered = {false};
        // Once this status is answered, the app has the device's first status reply.
        UrgentCmdHelper.sendStatus(state -> answered[0] = true);
        DeviceApp.await(() -> answered[0]);
        // The device is idle, so the default fragment is not scanning and no notification exists.
        assertFalse(FragmentRegistry.getDefaultFragment().scanning);
        assertNull(scanNotification(app));

        shadowOf(app.main).clickMenuItem(R.id.menu_start_scan);
        ScanDialog scan = (ScanDialog) DeviceApp.dialog(app.main, "scan_dialog");
        scan.getDialog().findViewById(R.id.btn_start_scan_dialog).performClick();
        DeviceApp.await(() -> scanNotification(app) != null);
        assertEquals("Device scan running: 2 scans", scanText(app));

        shadowOf(app.main).clickMenuItem(R.id.menu_stop_scan);
        // The test waits for the device to report the stopped state and for the stop dialog to
        // close before checking the notification.
        DeviceApp.await(() -> app.device.get("scan_state").equals("nlg")
                && app.main.getSupportFragmentManager().findFragmentByTag("stop_scan_dialog") == null);
        assertNull(scanNotification(app));
        app.close();
    }
}
