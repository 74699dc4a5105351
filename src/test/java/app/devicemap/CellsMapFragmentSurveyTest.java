package app.devicemap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.google.android.gms.maps.model.Marker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.location.model.CellInfo2;
import app.location.model.LocationSample;
import app.location.model.NetworkType;
import net.zalrilix.btstracker.BTSHardware;
import net.zalrilix.btstracker.DataHandler;
import net.zalrilix.btstracker.TestHost;

@RunWith(RobolectricTestRunner.class)
public class CellsMapFragmentSurveyTest {

    @Test
    public void pointsAtTheSameSpotAreShiftedAndListAtMostTenCells() throws Exception {
        BTSHardware main = TestHost.startMain();
        main.openDataActivity(1);
        Robolectric.buildActivity(DataHandler.class, shadowOf(main).getNextStartedActivity()).setup();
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
}
