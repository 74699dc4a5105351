package app.devicemap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.Switch;

import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Lifecycle;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;

import app.devicemap.DeviceMapFragment.PositionMode;
import app.model.GpsPosType;
import net.zalrilix.btstracker.DeviceApp;
import net.zalrilix.btstracker.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class DeviceMapFragmentTest {

    @Test
    public void pollsTheDevicePositionAndSetsATappedOne() throws Exception {
        DeviceApp app = DeviceApp.connected();
        shadowOf(app.main).clickMenuItem(R.id.menu_device_position);
        ShadowLooper.idleMainLooper();
        DeviceApp.await(() -> FragmentRegistry.getDefaultFragment().position != null);
        assertTrue(FragmentRegistry.getDefaultFragment().position.contains("45.46421, 9.18951 (±4 m"));

        DeviceMapFragment dialog = FragmentRegistry.getDeviceMapFragment();
        ((Switch) dialog.getView().findViewById(R.id.map_switch)).setChecked(true);
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) dialog.getChildFragmentManager().findFragmentByTag("deviceMap")).getMapAsync(m -> map[0] = m);
        ShadowLooper.idleMainLooper();
        map[0].getOnMapClickListener().onMapClick(new LatLng(44.5, 11.25));
        DeviceApp.await(() -> FragmentRegistry.getDefaultFragment().position.contains("44.50000, 11.25000"));
        assertEquals("44.5,11.25,,,", app.device.get("position"));

        // south and west of zero
        map[0].getOnMapClickListener().onMapClick(new LatLng(-34.5, -58.25));
        DeviceApp.await(() -> FragmentRegistry.getDefaultFragment().position.contains("-34.50000, -58.25000"));
        app.device.state.setProperty("position", "-33.86880,-70.60000,30.0,4.0,0.0");
        DeviceApp.await(() -> FragmentRegistry.getDefaultFragment().position.contains("-33.86880, -70.60000 (±4 m"));
        // paused and resumed (the screen turns off and on), the dialog polls the device again
        FragmentManager fm = app.main.getSupportFragmentManager();
        fm.beginTransaction().setMaxLifecycle(dialog, Lifecycle.State.STARTED).commitNow();
        fm.beginTransaction().setMaxLifecycle(dialog, Lifecycle.State.RESUMED).commitNow();
        app.device.state.setProperty("position", "43.5,10.25,,,");
        DeviceApp.await(() -> FragmentRegistry.getDefaultFragment().position.contains("43.50000, 10.25000"));
        app.close();
    }

    /** A GGA sentence with a fix (quality 1) keeps its coordinates when sent on. */
    @Test
    public void ggaPositionWithAFixIsAFix() {
        PositionMode level = AppState.positionMode;
        GpsPosType position = (GpsPosType) new GpsPosType().parseGpsPosition(
                "$GPGGA,123519,4807.038,N,01131.000,E,1,08,0.9,545.4,M,46.9,M,,*47");
        AppState.positionMode = level;
        assertTrue(position.asString().startsWith("MAP,{48.117"));
    }
}
