/*
 * Writes location samples as semicolon-separated text into a file under LogFiles.originalDir or
 * LogFiles.clearDir, in a subfolder named by type. The constructor fixes filePath and recreates
 * the file empty, setting ready false on failure. exportSamples then builds text per sample,
 * appends it through appendBytes, and returns every cell written, in order.
 */
package app.location.model;

import android.util.Log;

import app.storage.LogFiles;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class CsvExporter {

    public String filePath;

    public boolean ready;

    public CsvExporter(String type, String fileName, boolean original) {

        String dir;
        if (original) {
            dir = LogFiles.originalDir;
        } else {
            dir = LogFiles.clearDir;
        }

        filePath = dir + File.separator + type + File.separator + fileName;

        // Create file
        ready = true;
        try {
            File file = new File(dir + File.separator + type);

            if (!file.exists()) {
                file.mkdirs();
            }

            File csv = new File(file, fileName);

            // An existing file is deleted so each exporter starts from an empty file.
            if (csv.exists()) {
                csv.delete();
            }

            csv.createNewFile();

        } catch (Exception e) {
            e.printStackTrace();
            ready = false;
        }
    }

    public void appendBytes(byte[] data) {
        File file = new File(filePath);
        file.setWritable(true);

        // Append mode adds each call's bytes to the end; exceptions are printed and not rethrown,
        // so callers cannot tell a failed write.
        try (FileOutputStream out = new FileOutputStream(file, true)) {
            out.write(data);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean isReady() {
        return ready;
    }

    public List<CellInfo2> exportSamples(List<LocationSample> data) {

        List<CellInfo2> cellInfos = new ArrayList<>();


        for (LocationSample s : data) {

            Date date = new Date(s.getTimestamp());
            // "Z" writes a numeric offset such as +0100 in the device's default time zone.
            DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss Z");

            StringBuilder sb = new StringBuilder("Date;Latitude;Longitude;Accuracy;Altitude;Speed;Bearing;Cgi;Bsic;Psc;Pci;NetworkType;SignalStrength;CellMode;ARFCN;C1;C2;TA;isGenuine;device");
            sb.append("\n");
            String line = formatter.format(date) + ";" +
                    s.getLatitude() + ";" +
                    s.getLongitude() + ";" +
                    s.getAccuracy() + ";" +
                    s.getAltitude() + ";" +
                    s.getSpeed() + ";" +
                    s.getBearing() + ";";


            // A sample with null cellInfos throws NullPointerException in the loop below.
            List<CellInfo2> sampleCells = s.getCellInfos();
            for (CellInfo2 cellInfo : sampleCells) {
                // After the Cgi key, three empty fields fill Bsic, Psc and Pci; SignalStrength is
                // the raw signalSum, not the average.
                sb.append(line
                        + cellInfo.getKey() + ";"
                        + ";"
                        + ";"
                        + ";"
                        + cellInfo.getNetworkType().name() + ";"
                        + cellInfo.getSignalSum() + ";"
                        + (cellInfo.isCellModeFlag() ? "1" : "0") + ";"
                        + cellInfo.getArfcn() + ";"
                        + cellInfo.getC1() + ";"
                        + cellInfo.getC2() + ";"
                        + cellInfo.getTa() + ";"
                        + (cellInfo.isGenuine() ? "1" : "0") + ";"
                        + s.getProvider()
                        + "\n"
                );
            }

            Log.d("FILE_READ", "APPENDING = " + sb.toString());
            // getBytes uses the platform default charset.
            appendBytes(sb.toString().getBytes());
            cellInfos.addAll(sampleCells);
        }
        return cellInfos;
    }
}
