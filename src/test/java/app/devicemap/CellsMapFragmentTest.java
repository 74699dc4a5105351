package app.devicemap;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.google.android.gms.maps.model.LatLngBounds;

import net.zalrilix.btstracker.BTSHardware;
import net.zalrilix.btstracker.DataHandler;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class CellsMapFragmentTest {

    /** The screens are static; the activities built here make their own. */
    @Before
    public void setUp() throws Exception {
        for (Field f : FragmentRegistry.class.getFields()) {
            f.set(null, null);
        }
    }

    /** Clearing the towers removes every tower marker, not only the last one. */
    @Test
    public void removeMapMarkersRemovesEveryTower() throws Exception {
        Robolectric.buildActivity(BTSHardware.class).setup();
        DataHandler data = Robolectric.buildActivity(DataHandler.class, new Intent().putExtra("SHOW_REMOTE", 1)).setup().get();
        data.navigateTo("data_frag_map");
        ShadowLooper.idleMainLooper();
        CellsMapFragment fragment = FragmentRegistry.getDataMapFragment();
        fragment.boundsBuilder = new LatLngBounds.Builder();

        fragment.showTowerMarkers(Arrays.asList(tower("222-1-1-1", 41.0), tower("222-1-1-2", 42.0)));
        fragment.removeMapMarkers();
        ShadowLooper.idleMainLooper();

        assertEquals(0, CellsMapFragment.map.getMarkers().size());
    }

    private static app.network.api.CellInfo2 tower(String code, double latitude) throws Exception {
        return new app.network.api.CellInfo2(new JSONObject().put("Code", code).put("City", "Rome")
                .put("Province", "RM").put("Region", "Lazio").put("State", "Italy").put("Address", "Via Appia")
                .put("Carrier", "One").put("Latitude", latitude).put("Longitude", 12.0).put("Technology", "LTE"));
    }
}
