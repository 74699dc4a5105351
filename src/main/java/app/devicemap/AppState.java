/*
 * Keeps process-wide state in public static fields that any class reads and writes directly: the
 * connected device's identity, the current and pending BLE transports, connection and UI flags,
 * retry and timing settings, the serving cell and the last stored position, and one shared
 * DiscoveryManager. No locking is shown, so callers on different threads see whatever was last
 * written. Three static helpers sit beside the fields: a fixed record size, a whitelist of
 * supported command codes and a coloured snackbar.
 */
package app.devicemap;

import android.view.View;

import androidx.core.content.ContextCompat;

import com.google.android.material.snackbar.Snackbar;

import app.ble.connection.DiscoveryManager;
import app.ble.transport.BleTransport;
import app.cellinfo.CellRecord;
import app.file.fetch.NotificationHelper;
import app.model.ModeValue;
import app.scanmap.StatusFragment;
import app.storage.TrackerDatabase;

import net.zalrilix.btstracker.BTSHardware;
import net.zalrilix.btstracker.bts_services.App;

public class AppState {
    public static String firmwareVersion = "";
    public static String serialNumber;
    public static String deviceAddress = "";
    public static String deviceName = "";
    public static BTSHardware hardware;
    public static Boolean connectOnStartup;
    public static boolean showedDataTutorial = false;
    public static boolean enabled = true;
    public static boolean connected = false;
    public static BleTransport connection;
    public static BleTransport pendingConnection;
    public static StatusFragment connectionStatus;
    public static boolean firstRun = false;
    public static boolean autoReconnect = true;
    public static boolean paused = false;
    public static boolean visible = true;
    /**
     * The map starts in User position mode until something assigns another mode.
     */
    public static DeviceMapFragment.PositionMode positionMode = DeviceMapFragment.PositionMode.User;
    public static NotificationHelper notificationHelper;
    public static Boolean showMainNotify = true;

    public static TrackerDatabase database;
    public static boolean showedOperatorsTutorial = false;
    public static boolean dynamicPosSet = false;
    public static boolean simPresent = false;
    public static ModeValue scanMode = null;
    /**
     * The retry and timing values are plain mutable statics; for example, timeoutMs is 10 * 1000 =
     * 10000 and tickMs is 1 * 1000 = 1000.
     */
    public static int retryCount = 3;
    public static int ticksPerResend = 4;
    public static long retryDelayMs = 3000;
    public static long pollIntervalMs = 1;
    public static long timeoutMs = 10 * 1000;
    public static long tickMs = 1 * 1000;
    public static CellRecord servingCell = null;

    public static int shortDelayMs = 1 * 1000;
    public static int mediumDelayMs = 5 * 1000;
    public static int longDelayMs = 10 * 1000;
    public static int minuteMs = 60 * 1000;
    public static int waitMs = 40000;
    public static int stepMs = 1000;
    /**
     * The last position values start at -1 until a value is stored in them.
     */
    public static double lastLatitude = -1;
    public static double lastLongitude = -1;
    public static double lastAltitude = -1;
    public static double lastSpeed = -1;
    public static double lastBearing = -1;
    public static int errorCount = 0;
    public static DiscoveryManager discoveryManager = new DiscoveryManager();

    /**
     * Always returns 264, whatever the state.
     */
    public static Integer getRecordSize() {
        return 264;
    }

    /**
     * Accepts only 0x01-0x05, 0x11-0x14, 0x31-0x33, 0x51, 0x52, 0x61-0x64, 0x71, 0x75 and 0xff.
     * For example, 0x06 falls through every range and returns false, while 0x75 matches the sixth
     * test. The argument must not be null, because unboxing a null Integer throws
     * NullPointerException.
     */
    public static Boolean isSupportedCode(Integer cmd) {
        if (cmd >= 0x01 && cmd <= 0x05)
            return true;
        else if (cmd >= 0x11 && cmd <= 0x14)
            return true;
        else if (cmd >= 0x31 && cmd <= 0x33)
            return true;
        else if (cmd == 0x51 || cmd == 0x52)
            return true;
        else if (cmd >= 0x61 && cmd <= 0x64)
            return true;
        else if (cmd == 0x71 || cmd == 0x75)
            return true;
        else if (cmd == 0xff)
            return true;
        return false;
    }

    public static void showSnackbar(View parentLayout, String text, int resColor) {
        // The 4000 is a custom duration in milliseconds. The colour is resolved through the
        // application context, so it does not depend on the view's own context.
        Snackbar snack = Snackbar.make(parentLayout, text, 4000);
        snack.getView().setBackgroundColor(ContextCompat.getColor(App.getAppContext(), resColor));
        snack.show();
    }
}
