/*
 * Drives device connection through the main activity: picking the device in the selection dialog,
 * recovering from a failed connect, and connecting on startup to the address saved in settings.
 * Each test ends by disconnecting through the menu and detaching the device, so a later test does
 * not find it connected or in range.
 */
package net.zalrilix.btstracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.preference.PreferenceManager;

import btsdevice.BtsDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.devicemap.AppState;
import app.devicemap.FragmentRegistry;
import app.storage.SettingsPrefs;

@RunWith(RobolectricTestRunner.class)
public class BTSHardwareTest {

    @Test
    public void connectsToTheDevicePickedInTheSelectionDialog() throws Exception {
        DeviceApp app = DeviceApp.connected();
        // A connection fills AppState with the device's name and serial and stores its address as
        // the last device.
        assertEquals(app.device.get("name"), AppState.deviceName);
        assertEquals(app.device.get("address"), SettingsPrefs.getLastDeviceAddress());
        assertEquals(app.device.get("serial"), AppState.serialNumber);
        assertTrue(DeviceApp.shows(FragmentRegistry.getDefaultFragment().getView(), app.main.getString(R.string.status_connected)));
        app.close();
    }

    @Test
    public void aFailedConnectIsReportedAndTheDeviceCanBePickedAgain() throws Exception {
        DeviceApp app = DeviceApp.boot();
        app.device.connectable = false;
        app.select();
        assertNull(AppState.connection);
        // The failure leaves no connection and shows its message somewhere in the window, so the
        // whole decor view is searched.
        assertTrue(DeviceApp.shows(app.main.getWindow().getDecorView(), app.main.getString(R.string.main_connect_failed)));

        // The same dialog is used again, and this time the pick must succeed.
        app.device.connectable = true;
        app.select();
        DeviceApp.await(() -> AppState.connection != null);
        app.close();
    }

    @Test
    public void connectsOnStartupToTheLastDevice() throws Exception {
        BtsDevice device = new BtsDevice(BtsDevice.DEFAULT_STATE);
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("connectOnStartup", true).putString("lastDeviceAddress", device.get("address")).commit();
        SettingsPrefs.init();
        BTSHardware main = DeviceApp.startMain();
        DeviceApp.await(() -> AppState.connection != null);
        assertEquals(device.get("name"), AppState.deviceName);
        shadowOf(main).clickMenuItem(R.id.menu_disconnect);
        device.detach();
    }
}
