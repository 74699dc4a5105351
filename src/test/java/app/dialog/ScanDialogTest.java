package app.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.widget.RadioButton;

import androidx.fragment.app.DialogFragment;

import net.zalrilix.btstracker.DeviceApp;
import net.zalrilix.btstracker.R;
import net.zalrilix.btstracker.app_core.commands.AsyncCmdHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.devicemap.AppState;
import app.model.ErrorCode;
import app.scan.mode.ScanMode;

@RunWith(RobolectricTestRunner.class)
public class ScanDialogTest {

    @Test
    public void startsAScanInTheChosenModeThenStopsIt() throws Exception {
        DeviceApp app = DeviceApp.connected();
        ScanDialog scan = (ScanDialog) open(app, R.id.menu_start_scan, "scan_dialog");
        ((RadioButton) scan.getDialog().findViewById(R.id.radio_lte)).setChecked(true);
        scan.getDialog().findViewById(R.id.btn_start_scan_dialog).performClick();
        DeviceApp.await(() -> !scan.isAdded());
        assertEquals(String.valueOf(ScanMode.LTECON.getCode()), app.device.get("mode"));
        assertEquals(ScanMode.LTECON, AppState.scanMode.getMode());
        assertEquals("lg", app.device.get("scan_state"));

        open(app, R.id.menu_stop_scan, "stop_scan_dialog");
        DeviceApp.await(() -> app.device.get("scan_state").equals("nlg")
                && app.main.getSupportFragmentManager().findFragmentByTag("stop_scan_dialog") == null);
        app.close();
    }

    @Test
    public void resetsTheDeviceErrorsAndListsNewOnes() throws Exception {
        DeviceApp app = DeviceApp.connected();
        ScanDialog scan = (ScanDialog) open(app, R.id.menu_start_scan, "scan_dialog");
        DeviceApp.await(() -> app.device.get("errors").isEmpty());

        app.device.state.setProperty("errors", String.valueOf(ErrorCode.ERR_CORE_TEMP_HIGH.getCode()));
        AsyncCmdHelper.requestErrors(scan);
        DeviceApp.await(() -> scan.err.contains(ErrorCode.ERR_CORE_TEMP_HIGH));
        Dialog dialog = scan.getDialog();
        assertTrue(dialog.findViewById(R.id.btn_reset_scan_errors).getVisibility() == View.VISIBLE);

        dialog.findViewById(R.id.btn_reset_scan_errors).performClick();
        DeviceApp.await(() -> app.device.get("errors").isEmpty());
        assertFalse(scan.err.contains(ErrorCode.ERR_CORE_TEMP_HIGH));
        app.close();
    }

    @Test
    public void showsWhatTheDeviceReportsFromItsThreadWhileTheScanStarts() throws Exception {
        DeviceApp app = DeviceApp.connected();
        ScanDialog scan = (ScanDialog) open(app, R.id.menu_start_scan, "scan_dialog");
        DeviceApp.await(() -> app.device.get("errors").isEmpty());
        scan.getDialog().findViewById(R.id.btn_start_scan_dialog).performClick();
        // the device takes the start, then reports that it initializes, with an error
        DeviceApp.await(() -> app.device.get("scan_state").equals("lg"));
        app.device.state.setProperty("scan_state", "init");
        app.device.state.setProperty("errors", String.valueOf(ErrorCode.ERR_CORE_TEMP_HIGH.getCode()));
        DeviceApp.await(() -> scan.err.contains(ErrorCode.ERR_CORE_TEMP_HIGH));
        assertEquals(View.VISIBLE, scan.resetButton.getVisibility());
        assertEquals(app.main.getString(R.string.initializing_scan) + "\n" + app.main.getString(R.string.minutes_wait),
                scan.waitText.getText().toString());

        app.device.state.setProperty("scan_state", "lg");
        DeviceApp.await(() -> !scan.isAdded());
        app.close();
    }

    private static DialogFragment open(DeviceApp app, int menuItem, String tag) {
        shadowOf(app.main).clickMenuItem(menuItem);
        return DeviceApp.dialog(app.main, tag);
    }
}
