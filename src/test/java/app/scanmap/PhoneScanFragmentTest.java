/*
 * Checks that the phone scan fragment shows the phone's cells and that their towers, looked up on
 * a local TowerServer, appear as markers. A second test presets a session token the server refuses
 * and waits for HttpTask to drop it.
 */
package app.scanmap;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.devicemap.FragmentRegistry;
import app.network.api.HttpTask;
import net.zalrilix.btstracker.BTSHardware;
import net.zalrilix.btstracker.DeviceApp;
import net.zalrilix.btstracker.R;
import towerserver.TowerServer;

@RunWith(RobolectricTestRunner.class)
public class PhoneScanFragmentTest {

    @Test
    public void showsPhoneCellsAndPutsTheirTowersOnTheMap() throws Exception {
        // The local tower server answers the tower lookups; it is stopped in finally even if an
        // assertion fails.
        TowerServer server = DeviceApp.startTowerServer();
        try {
            BTSHardware main = DeviceApp.startMain();
            DeviceApp.phoneCells(main);

            PhoneScanFragment scan = FragmentRegistry.getPhoneLogFragment();
            // phoneCells supplies two cells, so the count shows 2.
            assertEquals("2", ((TextView) scan.getView().findViewById(R.id.txt_phone_scan_cells)).getText().toString());
            // Markers arrive after the lookup completes, so the test waits instead of checking
            // once.
            DeviceApp.await(() -> !DeviceApp.markers(LastScanPathFragment.map, "222-10-4321-8765").isEmpty());
        } finally {
            server.stop();
        }
    }

    /** A held token the server refuses is dropped, so the next scan logs in again. */
    @Test
    public void refusedTokenIsDropped() throws Exception {
        TowerServer server = DeviceApp.startTowerServer();
        try {
            BTSHardware main = DeviceApp.startMain();
            HttpTask.sessionToken = "refused-token";
            // An expiry one minute ahead makes the preset token count as held, so it is sent
            // instead of a new login.
            HttpTask.tokenExpiry = System.currentTimeMillis() + 60000;
            DeviceApp.phoneCells(main);
            DeviceApp.await(() -> HttpTask.sessionToken == null);
        } finally {
            server.stop();
            // The static expiry is reset afterwards so other tests start with no held token.
            HttpTask.tokenExpiry = -1;
        }
    }
}
