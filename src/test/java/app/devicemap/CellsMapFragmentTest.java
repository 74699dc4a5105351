package app.devicemap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.location.model.CellInfo2;
import app.location.model.LocationSample;
import app.dialog.CellTowerInfoDialog;
import app.location.model.NetworkType;
import net.zalrilix.btstracker.DeviceApp;
import net.zalrilix.btstracker.R;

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

    /** A tapped tower's dialog shows the tower again after the system recreates it (e.g. on rotation). */
    @Test
    public void towerDialogSurvivesRecreation() throws Exception {
        ActivityController<AppCompatActivity> host = Robolectric.buildActivity(AppCompatActivity.class).setup();
        CellTowerInfoDialog.newInstance(DeviceApp.tower("222-1-1-1", 41.0))
                .show(host.get().getSupportFragmentManager(), "cell_tower_info_dialog");
        ShadowLooper.idleMainLooper();

        host.recreate();
        TextView address = DeviceApp.dialog(host.get(), "cell_tower_info_dialog").getDialog().findViewById(R.id.cell_address_txt);
        assertEquals("Rome (RM), Lazio, Italy, Via Appia", address.getText().toString());
    }
}
