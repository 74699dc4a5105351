package app.scanmap;

import static org.junit.Assert.assertEquals;

import com.google.android.gms.maps.model.Polyline;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

import app.devicemap.FragmentRegistry;
import app.location.model.LocationSample;
import net.zalrilix.btstracker.TestHost;

@RunWith(RobolectricTestRunner.class)
public class LastScanPathFragmentRulesTest {

    private static LocationSample at(double lat, double lon) {
        return new LocationSample(0, lat, lon, 5, 0, 0, 0, new ArrayList<>());
    }

    @Test
    public void phonePathSkipsNoFixAndMovesUnderTwoMetres() throws Exception {
        TestHost.startMain();
        LastScanPathFragment map = FragmentRegistry.getMainMapFragment();
        map.addPhonePosition(at(41.89, 12.49));
        map.addPhonePosition(at(0, 0));
        map.addPhonePosition(at(41.89001, 12.49));
        map.addPhonePosition(at(41.89003, 12.49));
        int longest = 0;
        for (Polyline line : LastScanPathFragment.map.getPolylines()) {
            longest = Math.max(longest, line.getPoints().size());
        }
        assertEquals(2, longest);
    }
}
