package app.devicemap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.Switch;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;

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

        DeviceMapFragment dialog = FragmentRegistry.getSettingsFragment();
        ((Switch) dialog.getView().findViewById(R.id.map_switch)).setChecked(true);
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) dialog.getChildFragmentManager().findFragmentByTag("deviceMap")).getMapAsync(m -> map[0] = m);
        ShadowLooper.idleMainLooper();
        map[0].getOnMapClickListener().onMapClick(new LatLng(44.5, 11.25));
        DeviceApp.await(() -> FragmentRegistry.getDefaultFragment().position.contains("44.50000, 11.25000"));
        assertEquals("44.5,11.25,,,", app.device.get("position"));
        app.close();
    }
}
