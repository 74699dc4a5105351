/*
 * Round-trips cell logs through LogFiles.parseCellFile. Two tests write CLEAR files with
 * CsvExporter.exportSamples, and one appends phone-log lines through LogFileWriter; each then
 * reads the file back and checks the samples, positions and cell fields. Files are reached only
 * through the path the writer exposes (exporter.filePath, LogFileWriter.logFile), so every parse
 * must come after its write. The zone test changes the JVM default time zone and restores it in a
 * finally block, so later tests see the original zone.
 */
package app.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.location.Location;

import app.cellinfo.CellMode;
import app.cellinfo.CellRecord;
import app.cellinfo.LogFileWriter;
import app.location.model.CellInfo2;
import app.location.model.CsvExporter;
import app.location.model.LocationSample;
import app.location.model.NetworkType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class LogFilesTest {

    /** A CLEAR file holds a header before each sample; every sample and its 5G cell come back. */
    @Test
    public void clearFileGivesEverySample() {
        // The first sample carries a GSM cell and the second a FIVE_G one. A parse that dropped or
        // merged samples fails the size check before any field is read.
        LocationSample first = new LocationSample(1000L, 41.0, 12.0, 5.0, 30.0, 0.0, 0.0, "BTS-1");
        first.setCellInfos(Collections.singletonList(
                new CellInfo2("222", "1", "100", "200", NetworkType.GSM, -70, 1, 2, 3, 50, true, false)));
        LocationSample second = new LocationSample(2000L, 42.0, 13.0, 6.0, 40.0, 0.0, 0.0, "BTS-1");
        second.setCellInfos(Collections.singletonList(
                new CellInfo2("222", "1", "300", "400", NetworkType.FIVE_G, -90, 0, 0, 0, 600, false, false)));
        CsvExporter exporter = new CsvExporter("session", "clear.txt", false);
        exporter.exportSamples(Arrays.asList(first, second));

        List<LocationSample> samples = LogFiles.parseCellFile(exporter.filePath);

        assertEquals(2, samples.size());
        assertEquals(42.0, samples.get(1).getLatitude(), 0);
        CellInfo2 cell = samples.get(1).getCellInfos().get(0);
        // The key joins the four code fields with dashes: "222", "1", "300" and "400" give
        // "222-1-300-400".
        assertEquals("222-1-300-400", cell.getKey());
        assertEquals(NetworkType.FIVE_G, cell.getNetworkType());
        // 600 is the tenth constructor argument, so it must come back as the ARFCN and not land in
        // a neighbouring column.
        assertEquals(600, cell.getArfcn());
    }

    /** A CLEAR row names the zone of its time, which reads back to the same instant, and keeps a cell's genuine flag. */
    @Test
    public void clearRowTellsTheZoneAndTheGenuineFlag() throws Exception {
        TimeZone zone = TimeZone.getDefault();
        // A non-zero offset makes the check meaningful: with two hours of offset, a time written
        // without its zone would not parse back to 60000 ms.
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+02:00"));
        try {
            LocationSample sample = new LocationSample(60000L, 41.0, 12.0, 5.0, 30.0, 0.0, 0.0, "BTS-1");
            sample.setCellInfos(Collections.singletonList(
                    new CellInfo2("222", "1", "100", "200", NetworkType.GSM, -70, 1, 2, 3, 50, true, false)));
            CsvExporter exporter = new CsvExporter("session", "zone.txt", false);
            exporter.exportSamples(Collections.singletonList(sample));

            String[] row = new String(Files.readAllBytes(Paths.get(exporter.filePath))).split("\n")[1].split(";");
            // The Z in the pattern reads the written offset, so parsing yields the same instant
            // whatever the default zone is.
            assertEquals(60000L, new SimpleDateFormat("yyyy-MM-dd HH:mm:ss Z").parse(row[0]).getTime());
            // Column 18 is expected to hold the cell's genuine flag as "0".
            assertEquals("0", row[18]);
            // The parser must also apply the written offset to give back the same instant.
            assertEquals(60000L, LogFiles.parseCellFile(exporter.filePath).get(0).getTimestamp());
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    /** Two logging sessions appended to one phone log read back as two samples, column by column. */
    @Test
    public void phoneLogGivesOneSamplePerSession() {
        LogFileWriter.writeDeviceHeader(RuntimeEnvironment.getApplication(), "phone");
        // The first header call leaves logFile pointing at the phone log, which is then deleted so
        // rows left by earlier runs can't add samples. The next call starts the file afresh.
        LogFileWriter.logFile.delete();
        LogFileWriter.writeDeviceHeader(RuntimeEnvironment.getApplication(), "phone");
        LogFileWriter.appendLine(record(45.0, "LTE", CellMode.SERVING, -95, 1300, 3).toCsvLine());
        // Each device header opens a new session; with one line after each header, parsing yields
        // exactly two samples.
        LogFileWriter.writeDeviceHeader(RuntimeEnvironment.getApplication(), "phone");
        LogFileWriter.appendLine(record(46.0, "GSM", CellMode.NEIGHBOR, -80, 60, 0).toCsvLine());

        List<LocationSample> samples = LogFiles.parseCellFile(LogFileWriter.logFile.getPath());

        assertEquals(2, samples.size());
        assertEquals(45.0, samples.get(0).getLatitude(), 0);
        CellInfo2 serving = samples.get(0).getCellInfos().get(0);
        assertEquals(NetworkType.LTE, serving.getNetworkType());
        assertEquals(-95, serving.getSignalSum());
        assertEquals(1300, serving.getArfcn());
        assertEquals(3, serving.getTa());
        // SERVING mode reads back with the cell mode flag set, and NEIGHBOR below reads back
        // without it.
        assertTrue(serving.isCellModeFlag());
        assertEquals(46.0, samples.get(1).getLatitude(), 0);
        assertFalse(samples.get(1).getCellInfos().get(0).isCellModeFlag());
    }

    /**
     * Builds one CellRecord for a phone-log line. MCC, MNC, LAC, PCI, cell id and longitude are
     * fixed, and the date is the current time. Only latitude, type, mode, signal, ARFCN and TA
     * vary, so each session can be told apart by its latitude.
     */
    private static CellRecord record(double latitude, String type, CellMode mode, int signal, int arfcn, int ta) {
        Location location = new Location("gps");
        location.setLatitude(latitude);
        location.setLongitude(9.0);
        CellRecord record = new CellRecord();
        record.setMcc("222");
        record.setMnc("01");
        record.setNetworkType(type);
        record.setLac(10);
        record.setPci(7);
        record.setCellId(1234);
        record.setSignalLevel(signal);
        record.setArfcn(arfcn);
        record.setTa(ta);
        record.addMode(mode);
        record.setDate(new Date());
        record.setLocation(location);
        return record;
    }
}
