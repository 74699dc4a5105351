package app.devicemap;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.LayoutInflater;

import app.location.model.CellInfo2;
import app.location.model.CsvExporter;
import app.location.model.LocationSample;
import app.location.model.NetworkType;
import app.network.api.HttpTask;
import app.scanmap.PhoneScanFragmentTest;

import net.zalrilix.btstracker.BTSHardware;
import net.zalrilix.btstracker.DataHandler;
import net.zalrilix.btstracker.R;
import net.zalrilix.btstracker.TestHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Collections;

import towerserver.TowerServer;

@RunWith(RobolectricTestRunner.class)
public class CellDataFragmentTest {

    /** The screens are static; the main activity built here makes its own. */
    @Before
    public void setUp() throws Exception {
        for (Field f : FragmentRegistry.class.getFields()) {
            f.set(null, null);
        }
    }

    /** Equal cells are merged into one row without changing the cells the Log tab shows. */
    @Test
    public void mergeLeavesCallersCellsAlone() {
        BTSHardware main = Robolectric.buildActivity(BTSHardware.class).setup().get();
        CellDataFragment fragment = new CellDataFragment();
        fragment.btsTable = LayoutInflater.from(main).inflate(R.layout.fragment_cell_data, null)
                .findViewById(R.id.btsTable);
        CellInfo2 first = new CellInfo2("222", "1", "10", "20", NetworkType.GSM, -70, false);
        CellInfo2 again = new CellInfo2("222", "1", "10", "20", NetworkType.GSM, -80, false);

        fragment.updateCells(Arrays.asList(first, again));

        assertEquals(1, fragment.cells.size());
        assertEquals(-150, fragment.cells.get(0).getSignalSum());
        assertEquals(-70, first.getSignalSum());
    }

    /** A held token whose expiry time has passed is not reused: the app logs in again and finds the towers. */
    @Test
    public void expiredTokenLogsInAgain() throws Exception {
        TowerServer server = PhoneScanFragmentTest.startTowerServer();
        try {
            BTSHardware main = TestHost.startMain();
            new CsvExporter("s1", "a.txt", false).exportSamples(Collections.singletonList(
                    new LocationSample(0, 41.89, 12.49, 5, 0, 0, 0, Collections.singletonList(
                            new CellInfo2("222-10-4321-8765", NetworkType.UMTS, -80, 0, 0, 0, 10, true, false)))));
            main.openDataActivity(1);
            DataHandler data = Robolectric.buildActivity(DataHandler.class,
                    shadowOf(main).getNextStartedActivity()).setup().get();
            data.findViewById(R.id.data_select_all_img).performClick();
            data.findViewById(R.id.showLogBtn).performClick();
            TestHost.await(() -> data.bottomNav.getSelectedItemId() == R.id.action_item_log);
            HttpTask.lastResult = "expired-token";
            HttpTask.lastRequestTime = System.currentTimeMillis() - 1000;

            FragmentRegistry.getCellsFragment().getView().findViewById(R.id.btn_show_cell_towers).performClick();

            TestHost.await(() -> PhoneScanFragmentTest.hasMarker(CellsMapFragment.map, "222-10-4321-8765"));
        } finally {
            server.stop();
            HttpTask.lastResult = null;
            HttpTask.lastRequestTime = -1;
        }
    }
}
