package app.scanmap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import app.devicemap.FragmentRegistry;
import net.zalrilix.btstracker.BTSHardware;
import net.zalrilix.btstracker.R;
import net.zalrilix.btstracker.TestHost;
import net.zalrilix.btstracker.customcontrols.btstableview.BtsTableView;
import net.zalrilix.btstracker.bts_services.cellslogger.BtsCellsLoggerService;

@RunWith(RobolectricTestRunner.class)
public class LastScanPathFragmentTest {

    @After
    public void stopLogging() {
        BtsCellsLoggerService.logging = false;
    }

    @Test
    public void drawsThePhonePathWhileLoggingAndClearsIt() throws Exception {
        BTSHardware main = TestHost.startMain();
        PhoneStatusFragmentTest.phoneCells(main);
        main.sendBroadcast(new Intent("bts_start_cell_service_logging").putExtra("LOG_NAME", "path"));
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        Location moved = new Location(LocationManager.GPS_PROVIDER);
        moved.setLatitude(41.90);
        moved.setLongitude(12.50);
        shadowOf(main.getSystemService(LocationManager.class)).simulateLocation(moved);
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);

        assertEquals("41.9000", ((TextView) FragmentRegistry.getPhoneLogFragment().getView()
                .findViewById(R.id.txt_phone_scan_latitude)).getText().toString());
        Marker point = null;
        int points = 0;
        for (Marker marker : LastScanPathFragment.map.getMarkers()) {
            if (marker.getSnippet().contains("222-10-4321-8765")) {
                point = marker;
                points++;
            }
        }
        assertEquals(2, points);
        LastScanPathFragment.map.getOnInfoWindowClickListener().onInfoWindowClick(point);
        assertEquals(2, ((BtsTableView) TestHost.dialog(main, "CELLS_CODES_DIALOG").getDialog()
                .findViewById(R.id.showCellsBTStable)).sourceRows.size());
        int longest = 0;
        for (Polyline line : LastScanPathFragment.map.getPolylines()) {
            longest = Math.max(longest, line.getPoints().size());
        }
        assertEquals(2, longest);

        FragmentRegistry.getMainMapFragment().getView().findViewById(R.id.mapClearBtn).performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(LastScanPathFragment.map.getMarkers().isEmpty());
        assertTrue(LastScanPathFragment.map.getPolylines().isEmpty());
    }
}
