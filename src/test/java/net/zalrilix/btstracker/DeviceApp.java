/*
 * Shared harness for the app tests. startMain clears the static screen and link state that would
 * survive between tests in one JVM, then starts BTSHardware. boot adds a BtsDevice, connected
 * drives the connect menu, and await lets background work land on the main looper. Other helpers
 * find dialogs and started activities, search views for text, set up the phone's cells and
 * position, start a local TowerServer and filter map markers. Tests that attach a device must call
 * close, or the device remains for later tests.
 */
package net.zalrilix.btstracker;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.CellIdentityGsmBuilder;
import org.robolectric.shadows.CellIdentityLteBuilder;
import org.robolectric.shadows.CellInfoGsmBuilder;
import org.robolectric.shadows.CellInfoLteBuilder;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import app.ble.connection.DiscoveryManager;
import app.devicemap.AppState;
import app.devicemap.FragmentRegistry;
import app.network.api.CellInfo2;
import app.network.api.HttpTask;
import app.scanmap.DataFragment;
import btsdevice.BtsDevice;
import net.zalrilix.btstracker.bts_services.cellslogger.BtsCellsLoggerService;
import towerserver.TowerServer;

/**
 * Test helper: the app's main activity started as in a fresh process, the stand-ins it talks to
 * (the BTS device in radio range, the tower server, the phone's cells) and the shared waits.
 */
public class DeviceApp {
    /**
     * Created before startMain, so it can already be found when the activity starts.
     */
    public BtsDevice device;
    public BTSHardware main;

    /**
     * Starts the main activity as in a fresh process: the app's shared screens and link state
     * start empty.
     */
    public static BTSHardware startMain() throws Exception {
        // Clears every public field of FragmentRegistry by reflection. set(null, null) works only
        // on static, non-final fields of reference type, so every public field there must be of
        // that kind.
        for (Field field : FragmentRegistry.class.getFields()) {
            field.set(null, null);
        }
        AppState.connection = null;
        AppState.scanMode = null;
        AppState.serialNumber = null;
        // Reset to empty text; connect waits until this equals the device's firmware.
        AppState.firmwareVersion = "";
        // A new DiscoveryManager replaces the one an earlier test used.
        AppState.discoveryManager = new DiscoveryManager();
        DataFragment.lastMeasurement = null;
        // setup runs create, start and resume; the looper is then idled so work posted during
        // startup has run.
        BTSHardware main = Robolectric.buildActivity(BTSHardware.class).setup().get();
        ShadowLooper.idleMainLooper();
        return main;
    }

    /** Starts the main activity with the BTS device stand-in in radio range. */
    public static DeviceApp boot() throws Exception {
        DeviceApp app = new DeviceApp();
        app.device = new BtsDevice(BtsDevice.DEFAULT_STATE);
        app.main = startMain();
        return app;
    }

    /** Boots and connects as the user does: menu, device selection dialog, the listed device. */
    public static DeviceApp connected() throws Exception {
        DeviceApp app = boot();
        app.connect();
        return app;
    }

    /** Picks the device and waits until its serial and firmware have been read. */
    public void connect() {
        select();
        // The firmware is read after the link is up, so waiting only for a connection could return
        // before AppState is filled.
        await(() -> AppState.connection != null && device.get("firmware").equals(AppState.firmwareVersion));
    }

    /** Opens the device selection dialog and picks the first device it lists. */
    public void select() {
        shadowOf(main).clickMenuItem(R.id.menu_connect);
        ListView list = dialog(main, "device_selection_dialog").getDialog().findViewById(R.id.list_view_device);
        // The list fills as discovery finds the device, so the click waits for the first entry.
        await(() -> list.getAdapter().getCount() > 0);
        // Position 0 with a null view is enough to fire the list's item-click listener.
        list.performItemClick(null, 0, 0);
        ShadowLooper.idleMainLooper();
    }

    /** Disconnects through the menu and takes the device away. */
    public void close() {
        shadowOf(main).clickMenuItem(R.id.menu_disconnect);
        // Detaching after the disconnect takes the device out of range for later tests.
        device.detach();
    }

    /** Runs the main looper until the condition holds (background threads post to it); fails after 15 s. */
    public static void await(BooleanSupplier condition) {
        // The 15000 ms deadline is measured in wall-clock time, not looper time.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            // Fails with "timed out" once the deadline has passed and the condition is still
            // false; a condition already true returns at once.
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Runs main-looper tasks due within the next 100 ms of looper time, then sleeps 20 ms
            // of real time so background threads can post more.
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt ends the wait as a test failure.
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Idles first so pending fragment transactions commit before the lookup; returns null when no
     * fragment has the tag.
     */
    public static DialogFragment dialog(FragmentActivity activity, String tag) {
        ShadowLooper.idleMainLooper();
        return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    /** Starts the main activity and opens the data browser in the mode given (SHOW_REMOTE). */
    public static DataHandler openDataBrowser(int mode) throws Exception {
        BTSHardware main = startMain();
        main.openDataActivity(mode);
        return nextActivity(main, DataHandler.class);
    }

    /** Builds the activity that the given one started last. */
    public static <T extends Activity> T nextActivity(Activity from, Class<T> type) {
        // Builds the activity from the intent recorded as started by from and runs it through
        // setup.
        return Robolectric.buildActivity(type, shadowOf(from).getNextStartedActivity()).setup().get();
    }

    /** True when a visible TextView under the view shows the text. */
    public static boolean shows(View view, String text) {
        // A null or non-visible view hides its whole subtree, so a TextView inside a GONE layout
        // never counts.
        if (view == null || view.getVisibility() != View.VISIBLE) {
            return false;
        }
        // Only an exact match of the full text counts.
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

    /** The phone sees a serving LTE cell and a GSM neighbour, at a known position. */
    public static void phoneCells(Context context) {
        // Both permissions are granted before the service is created, so it can read cells and
        // location.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_PHONE_STATE);
        // The LTE cell is registered and the GSM cell is not, giving one serving cell and one
        // neighbour.
        shadowOf(context.getSystemService(TelephonyManager.class)).setAllCellInfo(Arrays.asList(
                CellInfoLteBuilder.newBuilder().setRegistered(true).setCellIdentity(CellIdentityLteBuilder
                        .newBuilder().setMcc("222").setMnc("10").setTac(77).setCi(0x1234 * 256 + 3).setPci(42).build()).build(),
                CellInfoGsmBuilder.newBuilder().setRegistered(false).setCellIdentity(CellIdentityGsmBuilder
                        .newBuilder().setMcc("222").setMnc("10").setLac(4321).setCid(8765).build()).build()));
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(41.89);
        fix.setLongitude(12.49);
        LocationManager lm = context.getSystemService(LocationManager.class);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // The GPS provider is enabled and given a last known fix at 41.89, 12.49, the same point
        // the data tests write.
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        // The logger service is created only after the cells and fix are set, and the looper is
        // idled so its startup work runs.
        Robolectric.buildService(BtsCellsLoggerService.class).create();
        ShadowLooper.idleMainLooper();
    }

    /** Starts the tower server stand-in and points the web settings at it. */
    public static TowerServer startTowerServer() throws Exception {
        TowerServer server = new TowerServer("stubs/test/towerserver/towers.txt");
        // Port 0 lets the server pick a free port; start returns it and the web URL uses it.
        int port = server.start(0);
        // commit writes synchronously, so the settings are in place before the test goes on.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("web_url", "http://127.0.0.1:" + port)
                .putString("web_username", "demo@example.com")
                .putString("web_password", "demo").commit();
        // Clearing the token makes the next request log in against this server.
        HttpTask.sessionToken = null;
        return server;
    }

    /** A tower record as the tower server sends it. */
    public static CellInfo2 tower(String code, double latitude) throws Exception {
        // Uses the keys a tower record carries; only the code and latitude vary and the other
        // fields are fixed.
        return new CellInfo2(new JSONObject().put("Code", code).put("City", "Rome")
                .put("Province", "RM").put("Region", "Lazio").put("State", "Italy").put("Address", "Via Appia")
                .put("Carrier", "One").put("Latitude", latitude).put("Longitude", 12.0).put("Technology", "LTE"));
    }

    /** The map's markers with this snippet. */
    public static List<Marker> markers(GoogleMap map, String snippet) {
        List<Marker> found = new ArrayList<>();
        for (Marker marker : map.getMarkers()) {
            // The comparison is snippet.equals, so markers with no snippet are skipped.
            if (snippet.equals(marker.getSnippet())) {
                found.add(marker);
            }
        }
        return found;
    }
}
