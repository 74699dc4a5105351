package net.zalrilix.btstracker.customcontrols.btstableview;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.devicemap.FragmentRegistry;
import app.location.model.CellInfo2;
import app.location.model.NetworkType;
import net.zalrilix.btstracker.BTSHardware;
import net.zalrilix.btstracker.DataHandler;
import net.zalrilix.btstracker.R;
import net.zalrilix.btstracker.TestHost;

@RunWith(RobolectricTestRunner.class)
public class BtsTableViewTest {

    private static List<String> shown(BtsTableView table) {
        List<String> keys = new ArrayList<>();
        for (int i = 0; i < table.listView.getAdapter().getCount(); i++) {
            keys.add(((CellInfo2) table.listView.getAdapter().getItem(i)).getKey());
        }
        return keys;
    }

    private static Dialog filterDialog(DataHandler data, int button) {
        ShadowLooper.idleMainLooper();
        FragmentRegistry.getCellsFragment().btsTable.findViewById(button).performClick();
        return TestHost.dialog(data, "filterDialog").getDialog();
    }

    @Test
    public void headerTapsSortAndFilterDialogFilters() throws Exception {
        BTSHardware main = TestHost.startMain();
        main.openDataActivity(1);
        DataHandler data = Robolectric.buildActivity(DataHandler.class, shadowOf(main).getNextStartedActivity()).setup().get();
        FragmentRegistry.getCellsFragment().updateCells(Arrays.asList(
                new CellInfo2("222-10-1-3", NetworkType.LTE, -70, 0, 0, 0, 0, true, false),
                new CellInfo2("222-10-1-1", NetworkType.GSM, -95, 0, 0, 0, 0, false, false),
                new CellInfo2("222-10-1-2", NetworkType.UMTS, -80, 0, 0, 0, 0, false, false)));
        BtsTableView table = FragmentRegistry.getCellsFragment().btsTable;
        assertEquals(Arrays.asList("222-10-1-1", "222-10-1-2", "222-10-1-3"), shown(table));

        table.findViewById(R.id.headerPower).performClick();
        assertEquals(Arrays.asList("222-10-1-1", "222-10-1-2", "222-10-1-3"), shown(table));
        table.findViewById(R.id.headerPower).performClick();
        assertEquals(Arrays.asList("222-10-1-3", "222-10-1-2", "222-10-1-1"), shown(table));
        table.findViewById(R.id.headerTech).performClick();
        assertEquals(Arrays.asList("222-10-1-1", "222-10-1-3", "222-10-1-2"), shown(table));

        Dialog dialog = filterDialog(data, R.id.filterTech);
        ((EditText) dialog.findViewById(R.id.txtFilter)).setText("umts");
        dialog.findViewById(R.id.btnOk).performClick();
        assertEquals(Arrays.asList("222-10-1-2"), shown(table));

        filterDialog(data, R.id.filterTech).findViewById(R.id.btnDelFilter).performClick();
        assertEquals(3, shown(table).size());
    }
}
