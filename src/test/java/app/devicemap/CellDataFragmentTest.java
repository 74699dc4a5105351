package app.devicemap;

import static org.junit.Assert.assertEquals;

import app.location.model.CellInfo2;
import app.location.model.NetworkType;

import net.zalrilix.btstracker.DeviceApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class CellDataFragmentTest {

    /** Equal cells are merged into one row without changing the cells the Log tab shows. */
    @Test
    public void mergeLeavesCallersCellsAlone() throws Exception {
        DeviceApp.openDataBrowser(1);
        CellDataFragment fragment = FragmentRegistry.getCellsFragment();
        CellInfo2 first = new CellInfo2("222", "1", "10", "20", NetworkType.GSM, -70, false);
        CellInfo2 again = new CellInfo2("222", "1", "10", "20", NetworkType.GSM, -80, false);

        fragment.updateCells(Arrays.asList(first, again));

        assertEquals(1, fragment.cells.size());
        assertEquals(-150, fragment.cells.get(0).getSignalSum());
        assertEquals(-70, first.getSignalSum());
    }
}
