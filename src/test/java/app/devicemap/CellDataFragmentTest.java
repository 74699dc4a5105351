package app.devicemap;

import static org.junit.Assert.assertEquals;

import android.view.LayoutInflater;

import app.location.model.CellInfo2;
import app.location.model.NetworkType;

import net.zalrilix.btstracker.BTSHardware;
import net.zalrilix.btstracker.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class CellDataFragmentTest {

    /** The screens are static; the main activity built here makes its own. */
    @Before
    public void setUp() throws Exception {
        for (Field f : FragmentRegistry.class.getFields()) {
            f.set(null, null);
        }
    }

    /** Equal cells are merged into one row without changing the cells the Log tab shows. */
    @Test
    public void mergeLeavesCallersCellsAlone() {
        BTSHardware main = Robolectric.buildActivity(BTSHardware.class).setup().get();
        CellDataFragment fragment = new CellDataFragment();
        fragment.btsTable = LayoutInflater.from(main).inflate(R.layout.fragment_cell_data, null)
                .findViewById(R.id.btsTable);
        CellInfo2 first = new CellInfo2("222", "1", "10", "20", NetworkType.GSM, -70, false);
        CellInfo2 again = new CellInfo2("222", "1", "10", "20", NetworkType.GSM, -80, false);

        fragment.updateCells(Arrays.asList(first, again));

        assertEquals(1, fragment.cells.size());
        assertEquals(-150, fragment.cells.get(0).getSignalSum());
        assertEquals(-70, first.getSignalSum());
    }
}
