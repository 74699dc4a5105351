package app.scanmap;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.preference.PreferenceManager;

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
import net.zalrilix.btstracker.TestHost;

@RunWith(RobolectricTestRunner.class)
public class CustomCellsFragmentRulesTest {

    private static LocationSample sample(String... keys) {
        CellInfo2[] cells = new CellInfo2[keys.length];
        for (int i = 0; i < keys.length; i++) {
            cells[i] = new CellInfo2(keys[i], NetworkType.GSM, -80, 0, 0, 0, 0, false, false);
        }
        return new LocationSample(0, 41.89, 12.49, 5, 0, 0, 0, Arrays.asList(cells));
    }

    @Test
    public void notifiesOnlyWhenTheMatchedSetChanges() throws Exception {
        BTSHardware main = TestHost.startMain();
        PreferenceManager.getDefaultSharedPreferences(main).edit().putBoolean("cellsOfInterestShowNotify", true)
                .putString("customCellsFilter", "222-10-7").commit();
        NotificationManager nm = main.getSystemService(NotificationManager.class);
        CustomCellsFragment filter = FragmentRegistry.getFilterFragment();
        filter.showMeasurement(sample("222-10-7-1", "222-10-8-1"));
        assertEquals(1, shadowOf(nm).size());
        nm.cancelAll();
        filter.showMeasurement(sample("222-10-8-2", "222-10-7-1"));
        assertEquals(0, shadowOf(nm).size());
        filter.showMeasurement(sample("222-10-7-2"));
        assertEquals(1, shadowOf(nm).size());
    }

    @Test
    public void anInvalidPatternStillMatchesAsText() throws Exception {
        BTSHardware main = TestHost.startMain();
        PreferenceManager.getDefaultSharedPreferences(main).edit().putString("customCellsFilter", "-7-[").commit();
        CustomCellsFragment filter = FragmentRegistry.getFilterFragment();
        filter.showMeasurement(sample("222-10-7-[1", "222-10-7-1"));
        ShadowLooper.idleMainLooper();
        assertEquals(1, filter.filteredCells.size());
    }
}
