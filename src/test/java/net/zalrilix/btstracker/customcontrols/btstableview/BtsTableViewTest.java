package net.zalrilix.btstracker.customcontrols.btstableview;

import static org.junit.Assert.assertEquals;

import android.view.LayoutInflater;

import app.devicemap.FragmentRegistry;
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
public class BtsTableViewTest {

    /** The screens are static; the main activity built here makes its own. */
    @Before
    public void setUp() throws Exception {
        for (Field f : FragmentRegistry.class.getFields()) {
            f.set(null, null);
        }
    }

    /** New data is shown through the filter that is on, as the filter icons say. */
    @Test
    public void activeFilterAppliesToNewData() {
        BTSHardware main = Robolectric.buildActivity(BTSHardware.class).setup().get();
        BtsTableView table = LayoutInflater.from(main).inflate(R.layout.show_dbdata_fragment, null)
                .findViewById(R.id.btsTable);
        table.filter.techEnabled = true;
        table.filter.techText = "LTE";

        table.setData(Arrays.asList(
                new CellInfo2("222", "1", "10", "20", NetworkType.GSM, -70, false),
                new CellInfo2("222", "1", "11", "21", NetworkType.LTE, -90, false)), null);

        assertEquals(1, table.rows.size());
        assertEquals(NetworkType.LTE, table.rows.get(0).getNetworkType());
    }
}
