/*
 * Opens the app's SQLite database at schema version 5. On a fresh install, onCreate builds it by
 * running the bundled "script" asset one statement at a time. On older installs, onUpgrade
 * rebuilds CGI and adds two columns to CellsSurvey.
 */
package app.storage;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import app.devicemap.AppState;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class TrackerDatabase extends SQLiteOpenHelper {

    public Context context;

    public TrackerDatabase(Context context) {
        // The version number passed here decides whether onUpgrade runs: raising it calls
        // onUpgrade with the stored version as oldVersion.
        super(context, "BTSTracker.db", null, 5);
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The asset is read through AppState.hardware rather than the constructor's context, so
        // that field must be set before the database is first opened.
        try (InputStream is = AppState.hardware.getAssets().open("script");
             InputStreamReader isr = new InputStreamReader(is);
             BufferedReader br = new BufferedReader(isr)) {
            String line = null;
            StringBuilder sb = new StringBuilder();
            // statements in the script are separated by lines reading "GO"
            while (true) {
                line = br.readLine();
                if (line == null)
                    break;
                if (line.trim().equalsIgnoreCase("GO")) {
                    // Only text ended by a GO line runs; anything after the last GO is never
                    // executed.
                    db.execSQL(sb.toString());
                    sb = new StringBuilder();
                } else {
                    sb.append(line);
                    sb.append("\n");
                }
            }
        } catch (IOException e) {
            // An I/O error is only printed, leaving the database with whatever statements had
            // already run.
            e.printStackTrace();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Installs older than 4 get the version-4 columns; version 5 keeps the version-4 tables
        // (the script's), so their rows stay.
        if (oldVersion < 4) {
            try {
                // SQLite here cannot drop columns in place, so CGI is copied to a temporary table,
                // recreated with only these nine untyped columns, and refilled. Any other CGI
                // columns are dropped.
                db.execSQL("CREATE TEMPORARY TABLE CGI_backup(cod,tecnologia,MCC,MNC,LAC,CID,Latitude,Longitude,ID);");
                db.execSQL("INSERT INTO CGI_backup SELECT cod,tecnologia,MCC,MNC,LAC,CID,Latitude,Longitude,ID FROM CGI;");
                db.execSQL("DROP TABLE CGI;");
                db.execSQL("CREATE TABLE CGI(cod,tecnologia,MCC,MNC,LAC,CID,Latitude,Longitude,ID);");
                db.execSQL("INSERT INTO CGI SELECT cod,tecnologia,MCC,MNC,LAC,CID,Latitude,Longitude,ID FROM CGI_backup;");
                db.execSQL("DROP TABLE CGI_backup;");

                db.execSQL("ALTER TABLE CellsSurvey ADD COLUMN Serving INTEGER DEFAULT 0;");
                db.execSQL("ALTER TABLE CellsSurvey ADD COLUMN FromPhone INTEGER DEFAULT 0;");
            } catch (Exception ex) {
                // A failure midway is only printed, so some steps may already have taken effect
                // while the rest did not.
                ex.printStackTrace();
            }
        }
    }
}
