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

import app.devicemap.FragmentRegistry;
import net.zalrilix.btstracker.BTSHardware;
import net.zalrilix.btstracker.R;
import net.zalrilix.btstracker.TestHost;
import net.zalrilix.btstracker.customcontrols.btstableview.BtsTableView;
import net.zalrilix.btstracker.bts_services.DeleteNotificationsService;

@RunWith(RobolectricTestRunner.class)
public class CustomCellsFragmentTest {

    @Test
    public void showsCellsMatchingTheFilterAndNotifies() throws Exception {
        BTSHardware main = TestHost.startMain();
        PreferenceManager.getDefaultSharedPreferences(main).edit().putBoolean("cellsOfInterestShowNotify", true).commit();
        CustomCellsFragment filter = FragmentRegistry.getFilterFragment();
        filter.getView().findViewById(R.id.settingsCells).performClick();
        Dialog dialog = TestHost.dialog(main, "customCellsFilterDialog").getDialog();
        ((EditText) dialog.findViewById(R.id.txtFilter)).setText("4321-87[0-9]5");
        dialog.findViewById(R.id.btnOk).performClick();
        ShadowLooper.idleMainLooper();
        NotificationManager nm = main.getSystemService(NotificationManager.class);
        assertNull(shadowOf(nm).getNotification(DeleteNotificationsService.secondNotificationId));

        PhoneStatusFragmentTest.phoneCells(main);
        assertEquals("1", ((TextView) filter.getView().findViewById(R.id.cc_found)).getText().toString());
        assertEquals("222-10-4321-8765", filter.filteredCells.get(0).getKey());
        assertNotNull(shadowOf(nm).getNotification(DeleteNotificationsService.secondNotificationId));
    }

    @Test
    public void pastesACellCodeCopiedFromATableRow() throws Exception {
        BTSHardware main = TestHost.startMain();
        PhoneStatusFragmentTest.phoneCells(main);
        BtsTableView table = FragmentRegistry.getPhoneLogFragment().getView().findViewById(R.id.table_phone_scan);
        table.adapter.getView(0, null, table.listView).findViewById(R.id.copyBtn).performClick();

        FragmentRegistry.getFilterFragment().getView().findViewById(R.id.settingsCells).performClick();
        Dialog dialog = TestHost.dialog(main, "customCellsFilterDialog").getDialog();
        dialog.findViewById(R.id.btnPaste).performClick();
        assertEquals("222-10-4321-8765", ((EditText) dialog.findViewById(R.id.txtFilter)).getText().toString());
    }
}
