/*
 * Exercises the data browser (DataHandler) on sessions written to disk: a CLEAR session from
 * CsvExporter and a phone log from LogFileWriter. Each test starts the main activity, writes the
 * files and opens the browser through the app. browse then selects every session, shows it, and
 * checks the sizes of the Log table and the map. The counts follow from the written data:
 * clearSession has two samples holding three cells in all, giving 3 rows and 2 markers. The tower
 * test also talks to a local tower server and resets HttpTask's static token fields afterwards.
 */
package net.zalrilix.btstracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.location.Location;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.model.Marker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.Arrays;
import java.util.Date;

import app.cellinfo.CellRecord;
import app.cellinfo.LogFileWriter;
import app.devicemap.CellsMapFragment;
import app.devicemap.FragmentRegistry;
import app.location.model.CellInfo2;
import app.location.model.CsvExporter;
import app.location.model.LocationSample;
import app.location.model.NetworkType;
import app.network.api.HttpTask;
import app.storage.LogFiles;
import net.zalrilix.btstracker.customcontrols.btstableview.BtsTableView;
import towerserver.TowerServer;

@RunWith(RobolectricTestRunner.class)
public class DataHandlerTest {

    /** Selects every listed session and shows it: the Log tab gets the cells, the map a marker per point. */
    private static DataHandler browse(BTSHardware main, int cells, int points) throws Exception {
        DataHandler data = DeviceApp.nextActivity(main, DataHandler.class);
        data.findViewById(R.id.data_select_all_img).performClick();
        data.findViewById(R.id.showLogBtn).performClick();
        // Showing is asynchronous; once the Log tab is selected, the sessions have loaded.
        DeviceApp.await(() -> data.bottomNav.getSelectedItemId() == R.id.action_item_log);
        // Rows count cells over every sample, and markers count one per sample point.
        assertEquals(cells, FragmentRegistry.getDataLogFragment().table.sourceRows.size());
        assertEquals(points, CellsMapFragment.map.getMarkers().size());
        return data;
    }

    private static void clearSession() {
        // The second sample repeats the UMTS cell with a weaker signal, so the 3 rows list only 2
        // distinct cells.
        new CsvExporter("s1", "a.txt", false).exportSamples(Arrays.asList(
                new LocationSample(0, 41.89, 12.49, 5, 0, 0, 0, Arrays.asList(
                        new CellInfo2("222-10-4321-8765", NetworkType.UMTS, -80, 0, 0, 0, 10, true, false),
                        new CellInfo2("222-10-4321-8766", NetworkType.GSM, -90, 0, 0, 0, 11, false, false))),
                new LocationSample(60000, 41.90, 12.50, 5, 0, 0, 0, Arrays.asList(
                        new CellInfo2("222-10-4321-8765", NetworkType.UMTS, -82, 0, 0, 0, 10, true, false)))));
    }

    @Test
    public void loadsLocalClearSession() throws Exception {
        BTSHardware main = DeviceApp.startMain();
        clearSession();
        shadowOf(main).clickMenuItem(R.id.menu_data);
        // remoteMode is expected to be 1 for CLEAR sessions, while the phone log gives 2.
        assertEquals(1, browse(main, 3, 2).remoteMode);
    }

    @Test
    public void deletesSelectedSessionsAndTheirOriginals() throws Exception {
        BTSHardware main = DeviceApp.startMain();
        clearSession();
        // The original sits under originalDir with the same session and file name as the CLEAR
        // file under clearDir; deleting the session must remove both.
        File original = new File(LogFiles.originalDir + "s1/a.txt");
        original.getParentFile().mkdirs();
        original.createNewFile();
        // Mode 1 opens the browser on CLEAR sessions, as the menu does in the first test.
        main.openDataActivity(1);
        DataHandler data = DeviceApp.nextActivity(main, DataHandler.class);
        data.findViewById(R.id.data_select_all_img).performClick();
        data.findViewById(R.id.deleteLogsBtn).performClick();
        // Nothing is deleted until the positive button of the del_confirm dialog is pressed.
        DeviceApp.dialog(data, "del_confirm").getDialog().findViewById(R.id.btn_confirm_positive).performClick();
        // Lets the deletion and the list refresh posted to the main looper run before the checks.
        ShadowLooper.idleMainLooper();
        assertFalse(new File(LogFiles.clearDir + "s1/a.txt").exists());
        assertFalse(original.exists());
        // With the only session gone, the folder list shows its no-data text.
        assertEquals(View.VISIBLE, FragmentRegistry.getFolderFragment().noDataText.getVisibility());
    }

    /** A held token whose expiry time has passed is not reused: the app logs in again and finds the towers. */
    @Test
    public void showsTheSessionCellTowersOnTheMap() throws Exception {
        TowerServer server = DeviceApp.startTowerServer();
        try {
            BTSHardware main = DeviceApp.startMain();
            clearSession();
            main.openDataActivity(1);
            DataHandler data = browse(main, 3, 2);
            // The token's expiry lies one second in the past, so it must not be sent again.
            HttpTask.sessionToken = "expired-token";
            HttpTask.tokenExpiry = System.currentTimeMillis() - 1000;
            FragmentRegistry.getCellsFragment().getView().findViewById(R.id.btn_show_cell_towers).performClick();
            // The tower for that code appears as a marker whose snippet is the code.
            DeviceApp.await(() -> !DeviceApp.markers(CellsMapFragment.map, "222-10-4321-8765").isEmpty());
            // Showing towers also switches the bottom bar to the map tab.
            assertEquals(R.id.action_item_log_map, data.bottomNav.getSelectedItemId());

            for (Marker marker : DeviceApp.markers(CellsMapFragment.map, "222-10-4321-8765")) {
                // Clicking the tower marker's info window opens the cell tower info dialog, filled
                // from the server's record.
                CellsMapFragment.map.getOnInfoWindowClickListener().onInfoWindowClick(marker);
            }
            TextView address = DeviceApp.dialog(data, "cell_tower_info_dialog").getDialog().findViewById(R.id.cell_address_txt);
            assertEquals("Milan (MI), Lombardy, Italy, Corso Como 5", address.getText().toString());
            // The first marker is expected to be a sample point; its info window lists that
            // point's cells, two for the first sample.
            CellsMapFragment.map.getOnInfoWindowClickListener().onInfoWindowClick(CellsMapFragment.map.getMarkers().get(0));
            BtsTableView cells = DeviceApp.dialog(data, "CELLS_CODES_DIALOG").getDialog().findViewById(R.id.showCellsBTStable);
            assertEquals(2, cells.sourceRows.size());
        } finally {
            server.stop();
            // Static fields outlive the test, so they are reset for the next one.
            HttpTask.sessionToken = null;
            HttpTask.tokenExpiry = -1;
        }
    }

    @Test
    public void loadsPhoneLog() throws Exception {
        BTSHardware main = DeviceApp.startMain();
        // One header means one session, and both lines written below join it.
        LogFileWriter.writeDeviceHeader(main, "walk");
        for (int cid : new int[]{8765, 8766}) {
            CellRecord cell = new CellRecord();
            cell.setMcc("222");
            cell.setMnc("10");
            cell.setLac(4321);
            cell.setCellId(cid);
            cell.setNetworkType("GSM");
            cell.setDate(new Date());
            Location fix = new Location("gps");
            fix.setLatitude(41.89);
            fix.setLongitude(12.49);
            cell.setLocation(fix);
            // Both lines share one fix, giving one sample with two cells: 2 rows and 1 marker.
            LogFileWriter.appendLine(cell.toCsvLine());
        }
        FragmentRegistry.getPhoneStatusFragment().getView().findViewById(R.id.btn_phone_scans).performClick();
        assertEquals(2, browse(main, 2, 1).remoteMode);
    }
}
