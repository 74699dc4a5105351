package net.zalrilix.btstracker;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import app.ble.connection.DiscoveryManager;
import app.devicemap.AppState;
import app.devicemap.FragmentRegistry;
import app.dialog.DeviceSelectionDialog;
import app.scanmap.DataFragment;
import btsdevice.BtsDevice;

/**
 * Test helper: the app's main activity started with the BTS device stand-in in radio range.
 */
public class DeviceApp {
    public BtsDevice device;
    public BTSHardware main;

    /**
     * Starts the main activity as in a fresh process: the app's shared screens and link state
     * start empty.
     */
    public static DeviceApp boot() throws Exception {
        for (Field field : FragmentRegistry.class.getFields()) {
            if (Fragment.class.isAssignableFrom(field.getType())) {
                field.set(null, null);
            }
        }
        AppState.connection = null;
        AppState.transport = null;
        AppState.deviceName = null;
        AppState.hostAddress = "";
        AppState.discoveryManager = new DiscoveryManager();
        DataFragment.lastMeasurement = null;
        DeviceApp app = new DeviceApp();
        app.device = new BtsDevice(BtsDevice.DEFAULT_STATE);
        app.main = Robolectric.buildActivity(BTSHardware.class).setup().get();
        return app;
    }

    /**
     * Boots and connects as the user does: menu, device selection dialog, the listed device.
     */
    public static DeviceApp connected() throws Exception {
        DeviceApp app = boot();
        app.connect();
        return app;
    }

    /**
     * Picks the device and waits until its serial and firmware have been read.
     */
    public void connect() {
        select();
        waitFor(() -> AppState.connection != null && device.get("firmware").equals(AppState.hostAddress));
    }

    /**
     * Opens the device selection dialog and picks the first device it lists.
     */
    public void select() {
        shadowOf(main).clickMenuItem(R.id.menu_connect);
        ShadowLooper.idleMainLooper();
        DeviceSelectionDialog dialog = (DeviceSelectionDialog) main.getSupportFragmentManager()
                .findFragmentByTag("device_selection_dialog");
        ListView list = dialog.getDialog().findViewById(R.id.list_view_device);
        waitFor(() -> list.getAdapter().getCount() > 0);
        list.performItemClick(null, 0, 0);
        ShadowLooper.idleMainLooper();
    }

    /**
     * Runs the main looper until the condition holds; fails after 15 s.
     */
    public void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * True when a visible TextView under the view shows the text.
     */
    public static boolean shows(View view, String text) {
        if (view == null || view.getVisibility() != View.VISIBLE) {
            return false;
        }
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Disconnects through the menu and takes the device away.
     */
    public void close() {
        shadowOf(main).clickMenuItem(R.id.menu_disconnect);
        device.detach();
    }
}
