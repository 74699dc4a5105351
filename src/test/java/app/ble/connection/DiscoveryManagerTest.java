package app.ble.connection;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;

import bluetooth.connection.BleDevice;
import bluetooth.connection.ScanListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DiscoveryManagerTest {

    @Test
    public void cancelStopsTheLeScanAfterClassicDiscoveryEnded() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        DiscoveryManager manager = new DiscoveryManager();
        manager.startDiscovery(new ScanListener() {
            @Override
            public void onDeviceFound(BleDevice device) {
            }

            @Override
            public void onDeviceUpdated(BleDevice device) {
            }
        });
        assertEquals(1, shadowOf(adapter).getLeScanCallbacks().size());

        adapter.cancelDiscovery(); // the classic discovery ends by itself after a while
        manager.cancelDiscovery();
        assertEquals(0, shadowOf(adapter).getLeScanCallbacks().size());
    }
}
