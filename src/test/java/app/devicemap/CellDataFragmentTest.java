package app.devicemap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import app.location.model.CellInfo2;
import app.location.model.NetworkType;
import app.network.api.HttpTask;

import net.zalrilix.btstracker.DataHandler;
import net.zalrilix.btstracker.DeviceApp;
import net.zalrilix.btstracker.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import towerserver.TowerServer;

@RunWith(RobolectricTestRunner.class)
public class CellDataFragmentTest {

    /** Equal cells are merged into one row without changing the cells the Log tab shows. */
    @Test
    public void mergeLeavesCallersCellsAlone() throws Exception {
        DeviceApp.openDataBrowser(1);
        CellDataFragment fragment = FragmentRegistry.getCellsFragment();
        CellInfo2 first = new CellInfo2("222", "1", "10", "20", NetworkType.GSM, -70, false);
        CellInfo2 again = new CellInfo2("222", "1", "10", "20", NetworkType.GSM, -80, false);

        fragment.updateCells(Arrays.asList(first, again));

        assertEquals(1, fragment.cells.size());
        assertEquals(-150, fragment.cells.get(0).getSignalSum());
        assertEquals(-70, first.getSignalSum());
    }

    /** A held token the server refuses fails the search: the wait dialog closes and the token is dropped. */
    @Test
    public void refusedTokenEndsTheSearch() throws Exception {
        TowerServer server = DeviceApp.startTowerServer();
        try {
            DataHandler data = DeviceApp.openDataBrowser(1);
            CellDataFragment fragment = FragmentRegistry.getCellsFragment();
            fragment.updateCells(Arrays.asList(new CellInfo2("222", "10", "4321", "8765", NetworkType.UMTS, -80, false)));
            HttpTask.sessionToken = "refused-token";
            HttpTask.tokenExpiry = System.currentTimeMillis() + 60000;

            fragment.getView().findViewById(R.id.btn_show_cell_towers).performClick();
            DeviceApp.await(() -> HttpTask.sessionToken == null);
            assertNull(DeviceApp.dialog(data, "wait_dialog_tag"));
        } finally {
            server.stop();
            HttpTask.tokenExpiry = -1;
        }
    }
}
