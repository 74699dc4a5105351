/*
 * Checks PhoneStatusFragment's serving cell view and phone logging to a text file. Logging is
 * started and stopped through its button and dialogs, and the test confirms that lines stop after
 * the stop. It also checks the prompt for location settings when no location provider is on, and
 * the view for a GSM serving cell. The static logging flag is cleared after each test.
 */
package app.scanmap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.CellIdentityGsmBuilder;
import org.robolectric.shadows.CellInfoGsmBuilder;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import app.cellinfo.CellRecord;
import app.devicemap.FragmentRegistry;
import net.zalrilix.btstracker.BTSHardware;
import net.zalrilix.btstracker.DeviceApp;
import net.zalrilix.btstracker.R;
import net.zalrilix.btstracker.bts_services.cellslogger.BtsCellsLoggerService;

@RunWith(RobolectricTestRunner.class)
public class PhoneStatusFragmentTest {

    @After
    public void stopLogging() {
        BtsCellsLoggerService.logging = false;
    }

    @Test
    public void showsServingCellAndLogsToPhoneLogFile() throws Exception {
        BTSHardware main = DeviceApp.startMain();
        DeviceApp.phoneCells(main);

        PhoneStatusFragment status = FragmentRegistry.getPhoneStatusFragment();
        TextView cellId = status.getView().findViewById(R.id.txt_id_value);
        // The LTE cell id is eNB * 256 + cell, so 0x1234 = 4660 gives 4660 * 256 + 3 = 1192963,
        // and the eNB row shows 4660.
        assertEquals(String.valueOf(0x1234 * 256 + 3), cellId.getText().toString());
        assertEquals(String.valueOf(0x1234), ((TextView) status.getView().findViewById(R.id.txt_enb_value)).getText().toString());
        assertEquals("LTE", ((TextView) status.getView().findViewById(R.id.txt_network_value)).getText().toString());

        status.getView().findViewById(R.id.btn_phone_scan).performClick();
        DialogFragment nameDialog = DeviceApp.dialog(main, "simple_edittext_dialog");
        ((EditText) nameDialog.getDialog().findViewById(R.id.simple_edit_text)).setText("walk");
        nameDialog.getDialog().findViewById(R.id.simple_dialogtxt_btn).performClick();
        // The dialog's work is posted to the main looper, so it runs before logging is checked.
        ShadowLooper.idleMainLooper();
        assertTrue(BtsCellsLoggerService.logging);
        // Starting logging also switches the bottom bar to the last-log tab and posts exactly one
        // notification.
        assertEquals(R.id.action_item_last_log, main.bottomNav.getSelectedItemId());
        NotificationManager nm = main.getSystemService(NotificationManager.class);
        assertEquals(1, shadowOf(nm).getAllNotifications().size());

        // Six idle seconds give the logger time to write its first lines.
        ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS);
        File log = new File(Environment.getExternalStorageDirectory(), "BTSHardware/PhoneLogs/walk.txt");
        List<String> lines = Files.readAllLines(log.toPath());
        // Three lines come before the column header at index 3.
        assertTrue(lines.get(3).startsWith("Date;Latitude;Longitude"));
        // The header plus one LTE row and one GSM row make the six lines.
        assertEquals(6, lines.size());
        assertTrue(lines.get(4), lines.get(4).contains("LTE"));
        assertTrue(lines.get(5), lines.get(5).contains("GSM"));

        status.getView().findViewById(R.id.btn_phone_scan).performClick();
        // A second click asks for confirmation, and the positive button stops logging.
        DeviceApp.dialog(main, "stop_service_tag").getDialog().findViewById(R.id.btn_confirm_positive).performClick();
        ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS);
        assertEquals(false, BtsCellsLoggerService.logging);
        // Six more idle seconds add nothing, so the file stops growing once logging is off.
        assertEquals(6, Files.readAllLines(log.toPath()).size());
    }

    @Test
    public void asksToOpenLocationSettingsWhenNoProviderIsOn() throws Exception {
        LocationManager lm = RuntimeEnvironment.getApplication().getSystemService(LocationManager.class);
        // Both providers are turned off before the main screen starts, so it asks at once.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        BTSHardware main = DeviceApp.startMain();
        DeviceApp.dialog(main, "pos_choice").getDialog().findViewById(R.id.btn_confirm_positive).performClick();
        // Confirming starts the system location source settings screen.
        assertEquals(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS,
                shadowOf(main).getNextStartedActivity().getAction());
    }

    @Test
    public void nonLteServingCellShowsLacAndPscWithoutEnb() throws Exception {
        BTSHardware main = DeviceApp.startMain();
        // toRecord builds a record from a GSM cell with LAC 4321 and CID 8765, together with the
        // text "22210".
        CellRecord gsm = BtsCellsLoggerService.toRecord(CellInfoGsmBuilder.newBuilder().setCellIdentity(
                CellIdentityGsmBuilder.newBuilder().setLac(4321).setCid(8765).build()).build(), "22210");
        main.sendBroadcast(new Intent("bts_new_cells_available")
                .putParcelableArrayListExtra("bts_new_cells_bundle", new ArrayList<>(Arrays.asList(gsm))));
        ShadowLooper.idleMainLooper();
        View view = FragmentRegistry.getPhoneStatusFragment().getView();
        // A GSM serving cell hides the eNB row and labels the area field as LAC.
        assertEquals(View.GONE, view.findViewById(R.id.layout_current_cell_eNB).getVisibility());
        assertEquals(main.getString(R.string.lac_key), ((TextView) view.findViewById(R.id.txt_lac_label)).getText().toString());
        assertEquals("4321", ((TextView) view.findViewById(R.id.txt_lac_value)).getText().toString());
    }
}
