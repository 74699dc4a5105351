/*
 * Static helpers for location logging: decimal degrees from ddmm.mmmm coordinates, a directory
 * tree from slash-separated file names, byte array and list conversion, a hex checksum, Bluetooth
 * and location-provider status, distance between two points, and regex matches. toDirectoryTree
 * passes each name to addPath, which recurses one path level per call under a temporary root. The
 * only shared state read is AppState.serialNumber, which becomes the type of each directory node
 * created here.
 */
package app.location;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import app.devicemap.AppState;
import app.location.model.DirectoryNode;
import app.location.model.FileEntry;
import app.model.FileNameType;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LocationUtils {

    // Converts a ddmm.mmmm coordinate with its hemisphere letter to signed decimal degrees
    public static double dmsToDecimal(String coordinate, String hemisphere) {
        double degrees;

        // Any exception, such as a null hemisphere or a coordinate Double.parseDouble rejects,
        // ends in the catch and yields 0.
        try {
            int multiplier = 1;
            // Only uppercase "W" and "S" flip the sign; any other hemisphere string leaves the
            // value positive.
            if (hemisphere.equals("W") || hemisphere.equals("S")) {
                multiplier = -1;
            }

            double input = Double.parseDouble(coordinate);
            // The hundreds are degrees and the rest is minutes: "4807.038" gives 48 plus 7.038 /
            // 60 = 0.1173, so 48.1173, or -48.1173 with "S".
            degrees = (int) (input / 100);
            double minutes = (input - (degrees * 100)) / 60;

            degrees = (degrees + minutes) * multiplier;
        } catch (Exception e) {
            // Leave degrees as 0
            degrees = 0;
        }

        return degrees;
    }

    /**
     * Splits on the first "/" or "\"; "a/b/c.txt" makes or reuses directory "a", then recurses
     * with "b/c.txt" until only the file name is left.
     */
    public static void addPath(DirectoryNode root, String path) {

        if (!path.contains("\\") && !path.contains("/")) {
            root.getFiles().add(new FileEntry(path, null, -1, null));
        } else {
            // Get first name part of path
            String name = path.split("[\\\\/]")[0];

            DirectoryNode child = null;
            // Names match exactly and case-sensitively; a child is only added below when none
            // matches.
            for (DirectoryNode node : root.getChildren()) {
                if (node.getName().equals(name)) {
                    child = node;
                }
            }

            if (child == null) {
                child = new DirectoryNode(name, -1, AppState.serialNumber);
                root.getChildren().add(child);
            }

            // The lazy match strips only up to the first "/" or "\", so one level goes per call.
            addPath(child, path.replaceAll("^(.*?)[\\\\/]", ""));
        }
    }

    public static List<Byte> toByteList(byte[] data) {
        List<Byte> result = new ArrayList<>();

        // A null array gives an empty list, whereas toByteArray maps a null list to null.
        if (data == null) {
            return result;
        }

        for (byte b : data) {
            result.add(b);
        }
        return result;
    }

    public static byte[] toByteArray(List<Byte> data) {
        if (data == null) {
            return null;
        }

        byte[] result = new byte[data.size()];
        int i = 0;
        // Each element is unboxed, so a null element throws NullPointerException.
        for (byte b : data) {
            result[i] = b;
            i++;
        }

        return result;
    }

    // 16-bit sum of the alphanumeric bytes, as four hex digits
    public static String checksum(String data) {
        int total = 0;
        for (byte b: data.getBytes()) {
            // Only ASCII letters and digits count; since Java bytes are signed, non-ASCII bytes
            // are skipped too. Example: "A-B" sums 65 + 66 = 131, formatted "0083".
            if ((b >= 65 && b <= 90) || (b >= 97 && b <= 122) || (b >= 48 && b <= 57)) {
                // Masking after each addition wraps the total within 16 bits, keeping the output
                // to four hex digits.
                total = (total + b) & 0xFFFF;
            }
        }
        return String.format("%04X", total);
    }

    /**
     * Returns -1 with no Bluetooth adapter, 0 when Bluetooth is off and not mandatory, 1 when
     * neither GPS nor network provider is on, else 2.
     */
    public static int locationStatus(Context context, boolean bluetoothMandatory) {

        // Check if Bluetooth is available
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bluetoothAdapter == null) {
            return -1;
        }

        // Return if Bluetooth not enabled
        boolean bluetoothStatus = bluetoothAdapter.isEnabled();
        if (!bluetoothStatus && !bluetoothMandatory) {
            return 0;
        }

        LocationManager lm = (LocationManager) context
                .getSystemService(Context.LOCATION_SERVICE);

        boolean gpsEnabled = isGpsEnabled(context);
        boolean networkEnabled = false;
        // A provider query that throws counts as disabled, here and in isGpsEnabled.
        try {
            networkEnabled = lm
                    .isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        if (!gpsEnabled && !networkEnabled) {
            return 1;
        }

        return 2;
    }

    public static boolean isGpsEnabled(Context context) {
        LocationManager lm = (LocationManager) context
                .getSystemService(Context.LOCATION_SERVICE);
        boolean gpsEnabled = false;
        try {
            gpsEnabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return gpsEnabled;
    }

    // Calculate straight line distance in metres on globe
    public static double distanceMeters(double lat1, double lon1, double lat2, double lon2) {

        // distanceTo returns float metres, widened to double here.
        Location one = new Location("LOCATION_ONE");
        one.setLatitude(lat1);
        one.setLongitude(lon1);

        Location two = new Location("LOCATION_TWO");
        two.setLatitude(lat2);
        two.setLongitude(lon2);

        return one.distanceTo(two);
    }

    public static List<String> findAllMatches(String regex, final String input) {
        Pattern pattern = Pattern.compile(regex);
        List<String> matches = new ArrayList<>();
        Matcher matcher = pattern.matcher(input);
        // Matches are non-overlapping and in input order; group() is the whole match.
        while (matcher.find()) {
            matches.add(matcher.group());
        }
        return matches;
    }

    public static List<DirectoryNode> toDirectoryTree(List<FileNameType> entries) {
        // The root only collects top-level entries; its children are returned.
        DirectoryNode root = new DirectoryNode("dummy", -1, AppState.serialNumber);
        for (FileNameType entry : entries) {
            LocationUtils.addPath(root, entry.getFileName());
        }
        return root.getChildren();
    }
}
