/*
 * Drives CustomCellsFragment through the started main screen, checking how its filter matches cell
 * keys and when it posts the cells notification. Filters come either from the settings dialog or
 * straight from the customCellsFilter preference. Measurements come from DeviceApp.phoneCells or
 * from samples built locally. The last test copies a key from the phone scan table and pastes it
 * into the filter dialog.
 */
package app.scanmap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.NotificationManager;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;

import app.devicemap.FragmentRegistry;
import app.location.model.CellInfo2;
import app.location.model.LocationSample;
import app.location.model.NetworkType;
import net.zalrilix.btstracker.BTSHardware;
import net.zalrilix.btstracker.DeviceApp;
import net.zalrilix.btstracker.R;
import net.zalrilix.btstracker.customcontrols.btstableview.BtsTableView;
import net.zalrilix.btstracker.bts_services.DeleteNotificationsService;

@RunWith(RobolectricTestRunner.class)
public class CustomCellsFragmentTest {

    @Test
    public void showsCellsMatchingTheFilterAndNotifies() throws Exception {
        BTSHardware main = DeviceApp.startMain();
        // The show preference is set so that any notification seen later depends only on whether
        // the filter matched.
        PreferenceManager.getDefaultSharedPreferences(main).edit().putBoolean("cellsOfInterestShowNotify", true).commit();
        CustomCellsFragment filter = FragmentRegistry.getFilterFragment();
        filter.getView().findViewById(R.id.settingsCells).performClick();
        Dialog dialog = DeviceApp.dialog(main, "customCellsFilterDialog").getDialog();
        ((EditText) dialog.findViewById(R.id.txtFilter)).setText("4321-87[0-9]5");
        // The filter is a regular expression, so 87[0-9]5 matches 8765 in the key
        // 222-10-4321-8765.
        dialog.findViewById(R.id.btnOk).performClick();
        ShadowLooper.idleMainLooper();
        NotificationManager nm = main.getSystemService(NotificationManager.class);
        // No cells have been measured yet, so saving the filter alone posts nothing.
        assertNull(shadowOf(nm).getNotification(DeleteNotificationsService.cellsNotificationId));

        DeviceApp.phoneCells(main);
        // Only one of the phone cells matches, so the found count shows 1.
        assertEquals("1", ((TextView) filter.getView().findViewById(R.id.cc_found)).getText().toString());
        assertEquals("222-10-4321-8765", filter.filteredCells.get(0).getKey());
        assertNotNull(shadowOf(nm).getNotification(DeleteNotificationsService.cellsNotificationId));
    }

    /**
     * The filter 222-10-7 matches the first key of the first sample. The second sample reorders
     * the keys but still matches only 222-10-7-1, so nothing is posted. The third matches
     * 222-10-7-2, a new set, so the notification is posted again.
     */
    @Test
    public void notifiesOnlyWhenTheMatchedSetChanges() throws Exception {
        BTSHardware main = DeviceApp.startMain();
        PreferenceManager.getDefaultSharedPreferences(main).edit().putBoolean("cellsOfInterestShowNotify", true)
                .putString("customCellsFilter", "222-10-7").commit();
        NotificationManager nm = main.getSystemService(NotificationManager.class);
        CustomCellsFragment filter = FragmentRegistry.getFilterFragment();
        filter.showMeasurement(sample("222-10-7-1", "222-10-8-1"));
        assertEquals(1, shadowOf(nm).size());
        // Clearing the manager makes any later count reflect only new posts.
        nm.cancelAll();
        filter.showMeasurement(sample("222-10-8-2", "222-10-7-1"));
        assertEquals(0, shadowOf(nm).size());
        filter.showMeasurement(sample("222-10-7-2"));
        assertEquals(1, shadowOf(nm).size());
    }

    @Test
    public void anInvalidPatternStillMatchesAsText() throws Exception {
        BTSHardware main = DeviceApp.startMain();
        // "-7-[" leaves a bracket open, so it is not a valid regular expression.
        PreferenceManager.getDefaultSharedPreferences(main).edit().putString("customCellsFilter", "-7-[").commit();
        CustomCellsFragment filter = FragmentRegistry.getFilterFragment();
        // As plain text, "-7-[" is found in 222-10-7-[1 but not in 222-10-7-1, so exactly one cell
        // matches.
        filter.showMeasurement(sample("222-10-7-[1", "222-10-7-1"));
        // Work the fragment posts to the main looper runs before filteredCells is read.
        ShadowLooper.idleMainLooper();
        assertEquals(1, filter.filteredCells.size());
    }

    @Test
    public void pastesACellCodeCopiedFromATableRow() throws Exception {
        BTSHardware main = DeviceApp.startMain();
        DeviceApp.phoneCells(main);
        BtsTableView table = FragmentRegistry.getPhoneLogFragment().getView().findViewById(R.id.table_phone_scan);
        // Building row 0 through the adapter gives a real row view whose copy button can be
        // clicked.
        table.adapter.getView(0, null, table.listView).findViewById(R.id.copyBtn).performClick();

        FragmentRegistry.getFilterFragment().getView().findViewById(R.id.settingsCells).performClick();
        Dialog dialog = DeviceApp.dialog(main, "customCellsFilterDialog").getDialog();
        dialog.findViewById(R.id.btnPaste).performClick();
        assertEquals("222-10-4321-8765", ((EditText) dialog.findViewById(R.id.txtFilter)).getText().toString());
    }

    /**
     * Only the keys differ; every other field of the cells and the position is fixed, so a test's
     * outcome depends on the keys alone.
     */
    private static LocationSample sample(String... keys) {
        CellInfo2[] cells = new CellInfo2[keys.length];
        for (int i = 0; i < keys.length; i++) {
            cells[i] = new CellInfo2(keys[i], NetworkType.GSM, -80, 0, 0, 0, 0, false, false);
        }
        return new LocationSample(0, 41.89, 12.49, 5, 0, 0, 0, Arrays.asList(cells));
    }
}
