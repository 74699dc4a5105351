package app.scanmap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.widget.CheckBox;

import app.devicemap.FragmentRegistry;
import app.location.model.CellInfo2;
import app.location.model.LocationSample;

import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;

import net.zalrilix.btstracker.R;
import net.zalrilix.btstracker.TestHost;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class LastScanPathFragmentMapTest {

    /** A tower already on the map is not added again, and the towers after it still are. */
    @Test
    public void towersAlreadyShownAreNotAddedAgain() throws Exception {
        TestHost.startMain();
        LastScanPathFragment fragment = FragmentRegistry.getMainMapFragment();
        app.network.api.CellInfo2 a = tower("222-1-1-1");
        app.network.api.CellInfo2 b = tower("222-1-1-2");

        fragment.addCellMarkers(Collections.singletonList(a));
        fragment.addCellMarkers(Arrays.asList(a, b));
        fragment.addOtherMarkers(Collections.singletonList(a));
        fragment.addOtherMarkers(Arrays.asList(a, b));
        ShadowLooper.idleMainLooper();

        assertEquals(2, count("222-1-1-1"));
        assertEquals(2, count("222-1-1-2"));
    }

    /** With "show path" unchecked, the path redrawn for a new scan point stays hidden. */
    @Test
    public void redrawnScanPathFollowsTheCheckbox() throws Exception {
        TestHost.startMain();
        LastScanPathFragment fragment = FragmentRegistry.getMainMapFragment();
        CheckBox showPath = fragment.getView().findViewById(R.id.cbxShowPath);
        showPath.setChecked(true);
        showPath.setChecked(false);

        fragment.addScanPosition(new LocationSample(1000L, 41.9, 12.5, 5.0, 30.0, 0.0, 0.0, new ArrayList<CellInfo2>()));

        Polyline scanPath = null;
        for (Polyline line : LastScanPathFragment.map.getPolylines()) {
            scanPath = line.getPoints().isEmpty() ? scanPath : line;
        }
        assertFalse(scanPath.isVisible());
    }

    private static int count(String code) {
        int n = 0;
        for (Marker marker : LastScanPathFragment.map.getMarkers()) {
            n += code.equals(marker.getSnippet()) ? 1 : 0;
        }
        return n;
    }

    private static app.network.api.CellInfo2 tower(String code) throws Exception {
        return new app.network.api.CellInfo2(new JSONObject().put("Code", code).put("City", "Rome")
                .put("Province", "RM").put("Region", "Lazio").put("State", "Italy").put("Address", "Via Appia")
                .put("Carrier", "One").put("Latitude", 41.9).put("Longitude", 12.5).put("Technology", "LTE"));
    }
}
