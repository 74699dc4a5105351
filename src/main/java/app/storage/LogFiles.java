/*
 * Manages scan log files on external storage: CLEAR session folders each paired with an ORIGINAL
 * counterpart, plus a flat PhoneLogs folder. The list methods wrap files as FileItem entries
 * grouped in FolderNode objects, and deleteFiles removes a CLEAR file together with its ORIGINAL
 * twin, which toOriginalFile locates by path rewriting. parseCellFile reads a semicolon-separated
 * cell log through readFileBytes and groups its rows into LocationSample objects. All members are
 * static and keep no state between calls; failures are printed and turned into empty or partial
 * results rather than thrown.
 */
package app.storage;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import app.devicemap.AppState;
import app.location.model.CellInfo2;
import app.location.model.LocationSample;
import app.location.model.NetworkType;
import app.scan.mode.ScanMode;
import app.ui.logs.FileItem;
import app.ui.logs.FolderNode;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import net.zalrilix.btstracker.R;

public class LogFiles {

    public static final String originalDir = Environment.getExternalStorageDirectory()+"/BTSHardware/ORIGINAL/";
    public static final String clearDir = Environment.getExternalStorageDirectory()+"/BTSHardware/CLEAR/";

    /**
     * Each path is handled on its own; an exception on one is printed and the loop moves on to the
     * next. The ORIGINAL copy is removed only after the CLEAR file itself was deleted, so a failed
     * delete leaves both in place.
     */
    public static void deleteFiles(List<String> filesPaths) {
        for (String filePath : filesPaths) {
            try {
                File file = new File(filePath);
                if (file.isFile() && file.exists()) {
                    boolean delete = file.delete();
                    Log.d("DELETE_FILE", "DEL " + filePath + " " + delete);

                    if (delete) {
                        File originalFile = toOriginalFile(filePath);
                        if (originalFile.isFile() && originalFile.exists()) {
                            File fileDir = originalFile.getParentFile();
                            originalFile.delete();
                            // The session folder under ORIGINAL is removed once its last file is
                            // gone, so emptied sessions do not linger.
                            if (fileDir.listFiles().length == 0) {
                                fileDir.delete();
                            }
                        }
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Returns an empty list when clearDir is missing, because listFiles then gives null. Plain
     * files lying directly in clearDir are skipped; only subfolders become sessions.
     */
    public static List<FolderNode> listClearSessions() {
        File clearFiles = new File(clearDir);

        List<FolderNode> folders = new ArrayList<>();

        File[] children = clearFiles.listFiles();
        if (children != null) {
            for (File folderFile : children) {
                List<FileItem> fileItems = new ArrayList<>();

                if (!folderFile.isFile()) {
                    File[] files = folderFile.listFiles();

                    if (files != null && files.length > 0) {
                        for (File file : files) {
                            if (file.isFile()) {
                                fileItems.add(new FileItem(file.getName(), -1L, true, false, file.getPath(), ScanMode.TOTALWITHLTE.getName(), file.length()));
                            }
                        }
                        // A folder holding only subfolders still passes the length check and is
                        // added with an empty item list.
                        folders.add(new FolderNode(folderFile.getName(), fileItems, ""));
                    } else {
                        // Empty session folders are deleted while listing, so calling this has a
                        // side effect on storage.
                        folderFile.delete();
                    }
                }
            }
        }

        return folders;
    }

    /**
     * Returns 0 when the file is missing or the path throws. An empty file reaches the integer
     * division and also gives 0, while lengths truncate: with record size R, a file of 2.5·R bytes
     * counts as 2.
     */
    public static int countRecords(String filePath) {
        try {
            File file = new File(filePath);
            // records take 264 bytes each; a shorter non-empty file counts as one
            if (file.exists() && file.length() > 0 && file.length() < AppState.getRecordSize()) {
                return 1;
            } else if (file.exists()) {
                return (int) (file.length() / AppState.getRecordSize());
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return 0;
    }

    /**
     * Creates the PhoneLogs folder on first use. The result can still be null if listing fails,
     * which listScanSessions checks for.
     */
    public static File[] listPhoneLogFiles() {
        try {
            File surveyFolder = new File(Environment.getExternalStorageDirectory() + File.separator + "BTSHardware" + File.separator + "PhoneLogs");
            if (!surveyFolder.exists()) {
                surveyFolder.mkdirs();
            }

            return surveyFolder.listFiles();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return new File[0];
    }

    public static File toOriginalFile(String filePath) {
        // Every occurrence of "CLEAR" is replaced, e.g. ".../BTSHardware/CLEAR/s1/a.bin" becomes
        // ".../BTSHardware/ORIGINAL/s1/a.bin".
        String origPath = filePath.replace("CLEAR", "ORIGINAL");

        return new File(origPath);
    }

    /**
     * Always returns exactly one folder, named from the scans string resource, even when it holds
     * no files.
     */
    public static List<FolderNode> listScanSessions(Context context) {
        List<FolderNode> scansFolderList = new ArrayList<>();
        List<FileItem> scansFiles = new ArrayList<>();

        File[] scanFiles = listPhoneLogFiles();
        if (scanFiles != null) {
            for (File f : scanFiles) {
                if (f.isFile()) {
                    scansFiles.add(new FileItem(f.getName(), -1L, true, false, f.getPath(), ScanMode.TOTALWITHLTE.getName(), f.length()));
                }
            }
        }
        scansFolderList.add(new FolderNode(context.getString(R.string.scans), scansFiles, ""));

        return scansFolderList;
    }

    /**
     * Each header line closes the sample being built. The first data row after it supplies the
     * time, position and provider (column 19), and every row, including that first one, adds one
     * CellInfo2.
     */
    public static List<LocationSample> parseCellFile(String filePath) {
        List<LocationSample> locationSamples = new ArrayList<>();

        byte[] cellFileBuffer = readFileBytes(filePath);
        String cellFileStr = new String(cellFileBuffer);
        String[] linesArray = cellFileStr.split("\r?\n");

        if (linesArray.length == 0) {
            return locationSamples;
        }

        List<CellInfo2> cellInfos = new ArrayList<>();
        LocationSample locationSample = null;

        for (String line : linesArray) {
            if (line.equals("Date;Latitude;Longitude;Accuracy;Altitude;Speed;Bearing;Cgi;Bsic;Psc;Pci;NetworkType;SignalStrength;CellMode;ARFCN;C1;C2;TA;isGenuine;device")) {
                if (locationSample != null) {
                    locationSample.setCellInfos(cellInfos);
                    locationSamples.add(locationSample);
                    locationSample = null;
                }
            } else {
                try {
                    String[] items = line.split(";");

                    if (locationSample == null) {
                        DateFormat dFormat;
                        // The date layout is picked from the third character: "12/05/21 10:00:00"
                        // uses dd/MM/yy, while "2021-05-12 10:00:00" has '2' there and uses
                        // yyyy-MM-dd.
                        if (line.charAt(2) == '/') {
                            dFormat = new SimpleDateFormat("dd/MM/yy HH:mm:ss");
                        } else {
                            dFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        }

                        long time = dFormat.parse(items[0]).getTime();
                        double lat = Double.parseDouble(items[1]);
                        double lng = Double.parseDouble(items[2]);
                        double accuracy = Double.parseDouble(items[3]);
                        double altitude = Double.parseDouble(items[4]);
                        double speed = Double.parseDouble(items[5]);
                        double bearing = Double.parseDouble(items[6]);
                        String provider = items[19];

                        locationSample = new LocationSample(time, lat, lng, accuracy, altitude, speed, bearing, provider);
                        // A fresh list per sample keeps the cells of earlier samples, which were
                        // already handed to setCellInfos, from growing.
                        cellInfos = new ArrayList<>();
                    }

                    String cgi = items[7];

                    // Empty numeric columns read as 0 instead of failing Integer.parseInt.
                    int signalStrength = Integer.parseInt(items[12].length() > 0 ? items[12] : "0");
                    int c1 = Integer.parseInt(items[15].length() > 0 ? items[15] : "0");
                    int c2 = Integer.parseInt(items[16].length() > 0 ? items[16] : "0");
                    int ta = Integer.parseInt(items[17].length() > 0 ? items[17] : "0");
                    int arfcn = Integer.parseInt(items[14].length() > 0 ? items[14] : "0");

                    boolean cellMode = items[13].equals("1");

                    NetworkType networkType = NetworkType.valueOf(items[11]);
                    boolean genuine = false;

                    cellInfos.add(new CellInfo2(cgi, networkType, signalStrength, c1, c2, ta, arfcn, cellMode, genuine));

                } catch (Exception ex) {
                    // A bad row is only printed and skipped. If it was meant to open a sample,
                    // locationSample stays null and the next row tries again; a short or empty
                    // line fails at charAt(2) and ends up here.
                    ex.printStackTrace();
                }
            }
        }
        // Rows after the last header form the last sample; a file with no header yields one sample
        // holding every row.
        if (locationSample != null) {
            locationSample.setCellInfos(cellInfos);
            locationSamples.add(locationSample);
        }
        return locationSamples;
    }

    /**
     * The buffer is sized from the file length, so a missing or empty file returns an empty array.
     * On a read error the allocated array is returned with whatever was filled in.
     */
    public static byte[] readFileBytes(String filePath) {
        File clearFile = new File(filePath);
        byte[] ret = new byte[(int)clearFile.length()];
        if (ret.length == 0) {
            return new byte[0];
        }
        try {
            BufferedInputStream buf = new BufferedInputStream(new FileInputStream(clearFile));
            buf.read(ret, 0, ret.length);
            buf.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return ret;
    }

}
