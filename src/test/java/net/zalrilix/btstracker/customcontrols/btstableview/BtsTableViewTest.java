/*
 * Exercises the data browser's cells table: header taps that sort, a filter dialog opened from the
 * filter buttons, merged rows and paging. Each test opens the Cells tab and loads CellInfo2 rows
 * through the cells fragment. It then reads the keys the list adapter exposes, to see which rows
 * are shown and in what order. Filter dialogs are found through DeviceApp by their fragment tag
 * after the main looper has been idled.
 */
package net.zalrilix.btstracker.customcontrols.btstableview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.devicemap.FragmentRegistry;
import app.location.model.CellInfo2;
import app.location.model.NetworkType;
import net.zalrilix.btstracker.DataHandler;
import net.zalrilix.btstracker.DeviceApp;
import net.zalrilix.btstracker.R;

@RunWith(RobolectricTestRunner.class)
public class BtsTableViewTest {

    /**
     * Reads keys in adapter order, so the result is exactly the current page after sorting and
     * filtering; every adapter item is assumed to be a CellInfo2.
     */
    private static List<String> shown(BtsTableView table) {
        List<String> keys = new ArrayList<>();
        for (int i = 0; i < table.listView.getAdapter().getCount(); i++) {
            keys.add(((CellInfo2) table.listView.getAdapter().getItem(i)).getKey());
        }
        return keys;
    }

    /**
     * Idles the main looper first, so anything posted there has run before the filter button is
     * clicked; the dialog is then fetched by its tag, filterDialog.
     */
    private static Dialog filterDialog(DataHandler data, int button) {
        ShadowLooper.idleMainLooper();
        FragmentRegistry.getCellsFragment().btsTable.findViewById(button).performClick();
        return DeviceApp.dialog(data, "filterDialog").getDialog();
    }

    /** The data browser's Cells tab, showing these cells. */
    private static DataHandler cellsTab(List<CellInfo2> cells) throws Exception {
        DataHandler data = DeviceApp.openDataBrowser(1);
        FragmentRegistry.getCellsFragment().updateCells(cells);
        return data;
    }

    /**
     * The keys are given out of order, with powers of -70, -95 and -80 dBm, so each sort below
     * gives a distinct order.
     */
    private static final List<CellInfo2> THREE = Arrays.asList(
            new CellInfo2("222-10-1-3", NetworkType.LTE, -70, 0, 0, 0, 0, true, false),
            new CellInfo2("222-10-1-1", NetworkType.GSM, -95, 0, 0, 0, 0, false, false),
            new CellInfo2("222-10-1-2", NetworkType.UMTS, -80, 0, 0, 0, 0, false, false));

    @Test
    public void headerTapsSortAndFilterDialogFilters() throws Exception {
        DataHandler data = cellsTab(THREE);
        BtsTableView table = FragmentRegistry.getCellsFragment().btsTable;
        // Before any header tap the rows come in ascending key order, not input order.
        assertEquals(Arrays.asList("222-10-1-1", "222-10-1-2", "222-10-1-3"), shown(table));

        // The first tap on power sorts ascending (-95, -80, -70), which here matches key order;
        // the second tap reverses it to -70, -80, -95.
        table.findViewById(R.id.headerPower).performClick();
        assertEquals(Arrays.asList("222-10-1-1", "222-10-1-2", "222-10-1-3"), shown(table));
        table.findViewById(R.id.headerPower).performClick();
        assertEquals(Arrays.asList("222-10-1-3", "222-10-1-2", "222-10-1-1"), shown(table));
        // Tech sorts by type name, GSM, LTE, UMTS, which gives keys 1, 3, 2.
        table.findViewById(R.id.headerTech).performClick();
        assertEquals(Arrays.asList("222-10-1-1", "222-10-1-3", "222-10-1-2"), shown(table));

        Dialog dialog = filterDialog(data, R.id.filterTech);
        ((EditText) dialog.findViewById(R.id.txtFilter)).setText("umts");
        dialog.findViewById(R.id.btnOk).performClick();
        assertEquals(Arrays.asList("222-10-1-2"), shown(table));
        // new data is shown through the active filter
        FragmentRegistry.getCellsFragment().updateCells(THREE);
        assertEquals(Arrays.asList("222-10-1-2"), shown(table));

        // The delete-filter button in a reopened dialog drops the filter, and all three rows show
        // again.
        filterDialog(data, R.id.filterTech).findViewById(R.id.btnDelFilter).performClick();
        assertEquals(3, shown(table).size());
    }

    @Test
    public void powerFilterComparesNumbersAndIgnoresOtherText() throws Exception {
        DataHandler data = cellsTab(THREE);
        BtsTableView table = FragmentRegistry.getCellsFragment().btsTable;
        Dialog dialog = filterDialog(data, R.id.filterPower);
        ((Spinner) dialog.findViewById(R.id.spinFilterNum)).setSelection(1);
        ((EditText) dialog.findViewById(R.id.txtFilter)).setText("-85");
        dialog.findViewById(R.id.btnOk).performClick();
        assertEquals(Arrays.asList("222-10-1-2", "222-10-1-3"), shown(table));

        // The reopened dialog shows the active filter's text and spinner position.
        dialog = filterDialog(data, R.id.filterPower);
        assertEquals("-85", ((EditText) dialog.findViewById(R.id.txtFilter)).getText().toString());
        assertEquals(1, ((Spinner) dialog.findViewById(R.id.spinFilterNum)).getSelectedItemPosition());
        ((EditText) dialog.findViewById(R.id.txtFilter)).setText("strong");
        dialog.findViewById(R.id.btnOk).performClick();
        // Non-numeric text leaves the earlier -85 filter in effect: two rows, not three.
        assertEquals(2, shown(table).size());
    }

    @Test
    public void mergedRowsSortAndFilterOnTheAveragePowerTheyShow() throws Exception {
        // three readings of one cell merge into a row showing -70 dBm (sum -211)
        DataHandler data = cellsTab(Arrays.asList(
                new CellInfo2("222-10-1-3", NetworkType.LTE, -70, 0, 0, 0, 0, true, false),
                new CellInfo2("222-10-1-3", NetworkType.LTE, -71, 0, 0, 0, 0, true, false),
                new CellInfo2("222-10-1-3", NetworkType.LTE, -70, 0, 0, 0, 0, true, false),
                new CellInfo2("222-10-1-1", NetworkType.GSM, -101, 0, 0, 0, 0, false, false)));
        BtsTableView table = FragmentRegistry.getCellsFragment().btsTable;
        // One tap sorts by power ascending, so the GSM row at -101 comes before the merged LTE
        // row.
        table.findViewById(R.id.headerPower).performClick();
        assertEquals(Arrays.asList("222-10-1-1", "222-10-1-3"), shown(table));

        Dialog dialog = filterDialog(data, R.id.filterPower);
        ((Spinner) dialog.findViewById(R.id.spinFilterNum)).setSelection(1);
        ((EditText) dialog.findViewById(R.id.txtFilter)).setText("-80");
        dialog.findViewById(R.id.btnOk).performClick();
        // With the same threshold choice and -80, the merged row passes on its shown average (-211
        // / 3, about -70.3), and the -101 row is dropped.
        assertEquals(Arrays.asList("222-10-1-3"), shown(table));
    }

    @Test
    public void cellsTabShowsFiftyRowsAPage() throws Exception {
        List<CellInfo2> cells = new ArrayList<>();
        // 51 cells with keys 100 to 150 fill one page of 50, plus a single row on the next page.
        for (int i = 0; i < 51; i++) {
            cells.add(new CellInfo2("222-10-1-" + (100 + i), NetworkType.GSM, -80, 0, 0, 0, 0, false, false));
        }
        cellsTab(cells);
        BtsTableView table = FragmentRegistry.getCellsFragment().btsTable;
        assertEquals(50, shown(table).size());
        // On the first page back is disabled; on the last page next is disabled.
        assertFalse(table.findViewById(R.id.backBtn).isEnabled());
        table.findViewById(R.id.nextBtn).performClick();
        // The second page holds only key 150, because 100 to 149 filled the first page in key
        // order.
        assertEquals(Arrays.asList("222-10-1-150"), shown(table));
        assertFalse(table.findViewById(R.id.nextBtn).isEnabled());
    }
}
