/*
 * Writes a plain-text cell log under the external storage directory, in the folder
 * BTSHardware/PhoneLogs. writeDeviceHeader must run first: it picks the file from the given id and
 * stores it in the static logFile that appendLine then writes to. Every write opens the file in
 * append mode, adds CRLF-terminated lines and closes it. Errors are printed rather than thrown.
 */
package app.cellinfo;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.telephony.TelephonyManager;

import java.io.File;
import java.io.FileWriter;

public class LogFileWriter {

    public static File logFile;

    /**
     * Without an earlier writeDeviceHeader call, logFile is null, the FileWriter constructor
     * throws, and the line is lost after the stack trace is printed.
     */
    public static void appendLine(String line) {
        try {
            FileWriter writer = new FileWriter(logFile, true);
            writer.append(line).append("\r\n");
            writer.flush();
            writer.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public static void writeDeviceHeader(Context context, String fileId) {
        // Example: fileId "run1" writes to BTSHardware/PhoneLogs/run1.txt; an existing file is
        // appended to, so its header is repeated.
        String fileName = fileId + ".txt";
        try {
            File fileDir = new File(Environment.getExternalStorageDirectory() + File.separator + "BTSHardware" + File.separator + "PhoneLogs");
            if (!fileDir.exists()) {
                fileDir.mkdirs();
            }

            logFile = new File(fileDir, fileName);
            FileWriter writer = new FileWriter(logFile, true);

            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

            // imei stays empty when READ_PHONE_STATE is not granted or the lookup throws, and tac
            // is then empty too; getImei is used from API 26 (O) on, getDeviceId before that.
            String imei = "";
            try {
                if (androidx.core.content.ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                    if (telephonyManager != null) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            imei = telephonyManager.getImei();
                        } else {
                            imei = telephonyManager.getDeviceId();
                        }
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            // The TAC is the first eight digits of the IMEI
            String tac = imei != null && imei.length() > 8 ? imei.substring(0, 8) : "";
            String manufacturer = Build.MANUFACTURER;
            String model = Build.MODEL;
            String product = Build.PRODUCT;
            String operatorName = telephonyManager.getNetworkOperatorName();
            String operatorCode = telephonyManager.getNetworkOperator();

            writer.append("IMEI= " + imei + " | TAC= " + tac + "\r\n");
            writer.append("MANUFACTURER= " + manufacturer + " | MODEL= " + model + " | PRODUCT= " + product + "\r\n");
            writer.append("OPERATOR NAME= " + operatorName + " | OPERATOR CODE= " + operatorCode + "\r\n");
            // These twenty column names line up with the twenty fields that CellRecord.toCsvLine
            // joins.
            writer.append("Date;Latitude;Longitude;Accuracy;Altitude;Speed;Bearing;Cgi;Bsic;Psc;Pci;NetworkType;SignalStrength;CellMode;ARFCN;C1;C2;TA;isGenuine;device\r\n");
            writer.flush();
            writer.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
