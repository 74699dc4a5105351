/*
 * Checks the SQLite schema of TrackerDatabase: a fresh start creates the CGI and CellsSurvey
 * tables, and a database file left at version 3 is migrated without losing its survey rows. The
 * old file is made by a throwaway SQLiteOpenHelper under the same file name, and that helper must
 * be closed before TrackerDatabase opens the file.
 */
package app.storage;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.devicemap.AppState;
import net.zalrilix.btstracker.DeviceApp;

@RunWith(RobolectricTestRunner.class)
public class TrackerDatabaseTest {

    @Test
    public void createsTheTablesOfTheScript() throws Exception {
        // Starting the main activity is what sets AppState.database, which the query below reads.
        DeviceApp.startMain();
        try (Cursor c = AppState.database.getReadableDatabase().rawQuery(
                "SELECT name FROM sqlite_master WHERE type = 'table' AND name IN ('CGI', 'CellsSurvey')", null)) {
            assertEquals(2, c.getCount());
        }
    }

    /** A version-3 install keeps its survey rows through the upgrade and gains the version-4 columns. */
    @Test
    public void upgradeFromVersion3KeepsTheSurveyRows() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Uses the same file name as TrackerDatabase at version 3, so TrackerDatabase later finds
        // an older version and upgrades instead of creating.
        SQLiteOpenHelper version3 = new SQLiteOpenHelper(context, "BTSTracker.db", null, 3) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE CGI(cod TEXT, tecnologia TEXT, MCC TEXT, MNC TEXT, LAC TEXT, CID TEXT, Latitude REAL, Longitude REAL, ID INTEGER)");
                db.execSQL("CREATE TABLE CellsSurvey(ID INTEGER PRIMARY KEY AUTOINCREMENT, Date TEXT, cod TEXT)");
                db.execSQL("INSERT INTO CellsSurvey(Date, cod) VALUES ('2024-01-02', '222-10-1-2')");
            }

            // Required by SQLiteOpenHelper; the file is new here, so only onCreate runs.
            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        version3.getWritableDatabase();
        version3.close();

        new TrackerDatabase(context).getWritableDatabase().close();
        // Selecting Serving fails if the upgrade did not add that column, and a count of 1 shows
        // the row inserted under version 3 survived.
        try (Cursor c = new TrackerDatabase(context).getReadableDatabase().rawQuery("SELECT cod, Serving FROM CellsSurvey", null)) {
            assertEquals(1, c.getCount());
        }
    }
}
