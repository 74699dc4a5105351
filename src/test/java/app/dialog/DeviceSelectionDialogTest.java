package app.dialog;

import static org.junit.Assert.assertSame;

import androidx.appcompat.app.AppCompatActivity;

import app.ble.transport.BleTransport;
import bluetooth.connection.BleDevice;
import bluetooth.connection.Connection;
import bluetooth.connection.ConnectionListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class DeviceSelectionDialogTest {

    /** The previously chosen device is picked again when it shows up, even after another one. */
    @Test
    public void previousDeviceFoundAgainIsPicked() {
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        DeviceSelectionDialog dialog = DeviceSelectionDialog.newInstance(new BleTransport("Tracker B", "BB", null));
        dialog.show(host.getSupportFragmentManager(), "device_selection_dialog");
        ShadowLooper.idleMainLooper();
        final BleDevice[] picked = new BleDevice[1];
        dialog.listener = device -> picked[0] = device;
        BleDevice other = device("Tracker A", "AA");
        BleDevice previous = device("Tracker B", "BB");

        dialog.addDevice(other);
        dialog.addDevice(previous);

        assertSame(previous, picked[0]);
    }

    private static BleDevice device(final String name, final String address) {
        return new BleDevice() {
            @Override
            public Connection connect(ConnectionListener connectionListener) {
                return null;
            }

            @Override
            public String getAddress() {
                return address;
            }

            @Override
            public boolean getAutoReconnect() {
                return false;
            }

            @Override
            public Connection getConnection() {
                return null;
            }

            @Override
            public String getName() {
                return name;
            }

            @Override
            public int getState() {
                return 0;
            }
        };
    }
}
