/*
 * Drives LastScanPathFragment's static map through phone logging, a phone path, a scan path and
 * tower markers. Markers and polylines are counted straight from the map. The logging tests start
 * BtsCellsLoggerService by broadcast and clear its static flag afterwards. The helpers build bare
 * positions and measure the longest polyline.
 */
package app.scanmap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.widget.CheckBox;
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

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

import app.devicemap.FragmentRegistry;
import app.location.model.LocationSample;
import app.network.api.CellInfo2;
import net.zalrilix.btstracker.BTSHardware;
import net.zalrilix.btstracker.DeviceApp;
import net.zalrilix.btstracker.R;
import net.zalrilix.btstracker.customcontrols.btstableview.BtsTableView;
import net.zalrilix.btstracker.bts_services.cellslogger.BtsCellsLoggerService;

@RunWith(RobolectricTestRunner.class)
public class LastScanPathFragmentTest {

    @After
    public void stopLogging() {
        // The logging flag is static, so it is cleared after each test whether or not the test
        // stopped logging itself.
        BtsCellsLoggerService.logging = false;
    }

    @Test
    public void drawsThePhonePathWhileLoggingAndClearsIt() throws Exception {
        BTSHardware main = DeviceApp.startMain();
        DeviceApp.phoneCells(main);
        // This broadcast starts phone logging under the name "path".
        main.sendBroadcast(new Intent("bts_start_cell_service_logging").putExtra("LOG_NAME", "path"));
        // Idling five seconds lets the logger record a first point before the phone moves.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        Location moved = new Location(LocationManager.GPS_PROVIDER);
        moved.setLatitude(41.90);
        moved.setLongitude(12.50);
        shadowOf(main.getSystemService(LocationManager.class)).simulateLocation(moved);
        // A second idle lets the moved fix be logged as a second point.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);

        assertEquals("41.9000", ((TextView) FragmentRegistry.getPhoneLogFragment().getView()
                .findViewById(R.id.txt_phone_scan_latitude)).getText().toString());
        Marker point = null;
        int points = 0;
        // Counts the markers whose snippet holds the phone's cell key and keeps the last one to
        // click on.
        for (Marker marker : LastScanPathFragment.map.getMarkers()) {
            if (marker.getSnippet().contains("222-10-4321-8765")) {
                point = marker;
                points++;
            }
        }
        // There is one marker for each of the two logged points, so the same cell appears twice.
        assertEquals(2, points);
        LastScanPathFragment.map.getOnInfoWindowClickListener().onInfoWindowClick(point);
        // Clicking a marker's info window opens a dialog listing the cells at that point; here the
        // table has two rows.
        assertEquals(2, ((BtsTableView) DeviceApp.dialog(main, "CELLS_CODES_DIALOG").getDialog()
                .findViewById(R.id.showCellsBTStable)).sourceRows.size());
        assertEquals(2, longestPath());

        FragmentRegistry.getMainMapFragment().getView().findViewById(R.id.mapClearBtn).performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        // Clearing asks for confirmation first; only the positive button removes everything.
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(LastScanPathFragment.map.getMarkers().isEmpty());
        assertTrue(LastScanPathFragment.map.getPolylines().isEmpty());
    }

    @Test
    public void phonePathSkipsNoFixAndMovesUnderTwoMetres() throws Exception {
        DeviceApp.startMain();
        LastScanPathFragment map = FragmentRegistry.getMainMapFragment();
        // The first fix is kept. The (0, 0) fix is skipped as having no position. 41.89001 is
        // 0.00001 degrees, about 1.1 m, north of the first fix, so it is skipped. 41.89003 is over
        // two metres from either earlier point and is kept, so the path has 2 points.
        map.addPhonePosition(at(41.89, 12.49));
        map.addPhonePosition(at(0, 0));
        map.addPhonePosition(at(41.89001, 12.49));
        map.addPhonePosition(at(41.89003, 12.49));
        assertEquals(2, longestPath());
    }

    /** With "show path" unchecked, the path redrawn for a new scan point stays hidden. */
    @Test
    public void redrawnScanPathFollowsTheCheckbox() throws Exception {
        DeviceApp.startMain();
        LastScanPathFragment fragment = FragmentRegistry.getMainMapFragment();
        CheckBox showPath = fragment.getView().findViewById(R.id.cbxShowPath);
        showPath.setChecked(true);
        // Checking and then unchecking makes sure the box's listener runs with the unchecked
        // state.
        showPath.setChecked(false);

        fragment.addScanPosition(new LocationSample(1000L, 41.9, 12.5, 5.0, 30.0, 0.0, 0.0, new ArrayList<>()));

        Polyline scanPath = null;
        for (Polyline line : LastScanPathFragment.map.getPolylines()) {
            // Keeps the last polyline that has points, which is taken to be the scan path drawn
            // for the new sample.
            scanPath = line.getPoints().isEmpty() ? scanPath : line;
        }
        assertFalse(scanPath.isVisible());
    }

    /** A tower already on the map is not added again, and the towers after it still are. */
    @Test
    public void towersAlreadyShownAreNotAddedAgain() throws Exception {
        DeviceApp.startMain();
        LastScanPathFragment fragment = FragmentRegistry.getMainMapFragment();
        CellInfo2 a = DeviceApp.tower("222-1-1-1", 41.9);
        CellInfo2 b = DeviceApp.tower("222-1-1-2", 41.9);

        fragment.addCellMarkers(Collections.singletonList(a));
        // Tower a is passed again with b. Each method adds one marker per tower, so each key ends
        // with one marker from each method: 2.
        fragment.addCellMarkers(Arrays.asList(a, b));
        fragment.addOtherMarkers(Collections.singletonList(a));
        fragment.addOtherMarkers(Arrays.asList(a, b));
        // Runs any marker work posted to the main looper before counting.
        ShadowLooper.idleMainLooper();

        assertEquals(2, DeviceApp.markers(LastScanPathFragment.map, "222-1-1-1").size());
        assertEquals(2, DeviceApp.markers(LastScanPathFragment.map, "222-1-1-2").size());
    }

    /**
     * Builds a sample with the given coordinates, no cells and every other field fixed.
     */
    private static LocationSample at(double lat, double lon) {
        return new LocationSample(0, lat, lon, 5, 0, 0, 0, new ArrayList<>());
    }

    /**
     * Returns the largest point count among all polylines on the map, or 0 if there are none.
     */
    private static int longestPath() {
        int longest = 0;
        for (Polyline line : LastScanPathFragment.map.getPolylines()) {
            longest = Math.max(longest, line.getPoints().size());
        }
        return longest;
    }
}
