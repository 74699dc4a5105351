package app.devicemap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.location.model.CellInfo2;
import app.location.model.LocationSample;
import app.location.model.NetworkType;
import net.zalrilix.btstracker.DeviceApp;

@RunWith(RobolectricTestRunner.class)
public class CellsMapFragmentTest {

    @Test
    public void pointsAtTheSameSpotAreShiftedAndListAtMostTenCells() throws Exception {
        DeviceApp.openDataBrowser(1);
        List<CellInfo2> many = new ArrayList<>();
        for (int i = 0; i < 12; i++) {
            many.add(new CellInfo2("222-10-1-" + i, NetworkType.GSM, -80, 0, 0, 0, 0, false, false));
        }
        FragmentRegistry.getDataMapFragment().showSurveyMarkers(Arrays.asList(
                new LocationSample(0, 41.89, 12.49, 5, 0, 0, 0, many),
                new LocationSample(1, 41.89, 12.49, 5, 0, 0, 0, many.subList(0, 10))), null);
        ShadowLooper.idleMainLooper();

        List<Marker> markers = CellsMapFragment.map.getMarkers();
        assertEquals(2, markers.size());
        assertNotEquals(markers.get(0).getPosition(), markers.get(1).getPosition());
        assertTrue(markers.get(0).getSnippet().endsWith("222-10-1-9\n..."));
        assertTrue(markers.get(1).getSnippet().endsWith("222-10-1-9\n"));
    }

    /** Clearing the towers removes every tower marker, not only the last one. */
    @Test
    public void removeMapMarkersRemovesEveryTower() throws Exception {
        DeviceApp.openDataBrowser(1).navigateTo("data_frag_map");
        ShadowLooper.idleMainLooper();
        CellsMapFragment fragment = FragmentRegistry.getDataMapFragment();
        fragment.boundsBuilder = new LatLngBounds.Builder();

        fragment.showTowerMarkers(Arrays.asList(DeviceApp.tower("222-1-1-1", 41.0), DeviceApp.tower("222-1-1-2", 42.0)));
        fragment.removeMapMarkers();
        ShadowLooper.idleMainLooper();

        assertEquals(0, CellsMapFragment.map.getMarkers().size());
    }
}
