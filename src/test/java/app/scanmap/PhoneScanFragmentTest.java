package app.scanmap;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import android.preference.PreferenceManager;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.devicemap.FragmentRegistry;
import app.network.api.HttpTask;
import net.zalrilix.btstracker.BTSHardware;
import net.zalrilix.btstracker.R;
import net.zalrilix.btstracker.TestHost;
import towerserver.TowerServer;

@RunWith(RobolectricTestRunner.class)
public class PhoneScanFragmentTest {

    private TowerServer server;

    /** Points the web settings at the tower server stand-in. */
    public static TowerServer startTowerServer() throws Exception {
        TowerServer server = new TowerServer("stubs/test/towerserver/towers.txt");
        int port = server.start(0);
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("web_url", "http://127.0.0.1:" + port)
                .putString("web_username", "demo@example.com")
                .putString("web_password", "demo").commit();
        HttpTask.lastResult = null;
        return server;
    }

    @Before
    public void setUp() throws Exception {
        server = startTowerServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void showsPhoneCellsAndPutsTheirTowersOnTheMap() throws Exception {
        BTSHardware main = TestHost.startMain();
        PhoneStatusFragmentTest.phoneCells(main);

        PhoneScanFragment scan = FragmentRegistry.getPhoneLogFragment();
        assertEquals("2", ((TextView) scan.getView().findViewById(R.id.txt_phone_scan_cells)).getText().toString());
        TestHost.await(() -> hasMarker(LastScanPathFragment.map, "222-10-4321-8765"));
    }

    public static boolean hasMarker(GoogleMap map, String snippet) {
        for (Marker marker : map.getMarkers()) {
            if (snippet.equals(marker.getSnippet())) {
                return true;
            }
        }
        return false;
    }
}
