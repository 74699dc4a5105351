package app.storage;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.devicemap.AppState;
import net.zalrilix.btstracker.DeviceApp;

@RunWith(RobolectricTestRunner.class)
public class TrackerDatabaseTest {

    @Test
    public void createsTheTablesOfTheScript() throws Exception {
        DeviceApp.startMain();
        try (Cursor c = AppState.logStore.getReadableDatabase().rawQuery(
                "SELECT name FROM sqlite_master WHERE type = 'table' AND name IN ('CGI', 'CellsSurvey')", null)) {
            assertEquals(2, c.getCount());
        }
    }
}
