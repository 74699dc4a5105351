package app.scanmap;

import static org.junit.Assert.assertEquals;

import net.zalrilix.btstracker.DeviceApp;
import net.zalrilix.btstracker.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.devicemap.FragmentRegistry;

@RunWith(RobolectricTestRunner.class)
public class DataFragmentTest {

    @Test
    public void showsTheDevicesLastScanOnceConnected() throws Exception {
        DeviceApp app = DeviceApp.connected();
        DataFragment log = FragmentRegistry.getLogFragment();
        DeviceApp.await(() -> log.cellsCountView.getText().toString().equals("3"));
        assertEquals("45.4701", log.latitudeView.getText().toString());
        assertEquals("9.2011", log.longitudeView.getText().toString());
        assertEquals(3, log.table.rows.size());
        assertEquals(app.main.getResources().getQuantityString(R.plurals.scan_count, 2, 2),
                app.main.scanCountView.getText().toString());
        app.close();
    }
}
