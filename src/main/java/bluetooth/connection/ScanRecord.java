package bluetooth.connection;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.UUID;

/**
 * Holds the fields decoded from one raw advertising record. Each field starts empty, so a record
 * that fails partway still gives usable values.
 */
public class ScanRecord {
    public byte[] manufacturerData = new byte[0];
    public String localName = "";
    public ArrayList<UUID> serviceUuids = new ArrayList<>();

    /**
     * Never returns null and never throws. On malformed input it logs and returns whatever fields
     * were decoded before the failure; an empty array gives an all-empty record.
     */
    public static final ScanRecord parse(byte[] bytes) {
        ScanRecord scanRecord = new ScanRecord();
        try {
            scanRecord.parseAll(bytes);
            return scanRecord;
        } catch (Exception e) {
            Logger.logException(e);
            return scanRecord;
        }
    }

    public boolean hasServiceUuid(UUID uuid) {
        Iterator<UUID> it = this.serviceUuids.iterator();
        while (it.hasNext()) {
            if (it.next().equals(uuid)) {
                return true;
            }
        }
        return false;
    }

    public final String getLocalName() {
        return this.localName;
    }

    public final byte[] getManufacturerData() {
        return this.manufacturerData;
    }

    // Bytes are little-endian in the record, so they are read back to front
    public void addUuid128(byte[] bytes) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < 16; i++) {
            // Byte 15 becomes the first two hex digits. Hyphens after output bytes 4, 6, 8 and 10
            // give the 8-4-4-4-12 form UUID.fromString expects. The array needs at least 16
            // entries.
            builder.append(String.format("%02x", new Object[]{Integer.valueOf(bytes[15 - i] & 255)}));
            if (i == 3 || i == 5 || i == 7 || i == 9) {
                builder.append('-');
            }
        }
        this.serviceUuids.add(UUID.fromString(builder.toString()));
    }

    // Expands a 16-bit UUID onto the Bluetooth base UUID
    public void addUuid16(byte[] bytes) {
        StringBuilder builder = new StringBuilder();
        builder.append("0000");
        for (int i = 0; i < 2; i++) {
            // Only the first two bytes are read, swapped: {0x0d, 0x18} gives
            // "0000180d-0000-1000-8000-00805F9B34FB".
            builder.append(String.format("%02x", new Object[]{Integer.valueOf(bytes[1 - i] & 255)}));
        }
        builder.append("-0000-1000-8000-00805F9B34FB");
        this.serviceUuids.add(UUID.fromString(builder.toString()));
    }

    /**
     * Types 2 and 3 add a 16-bit UUID, 6 and 7 a 128-bit UUID, 8 and 9 set the name (shortened
     * true for 8, false for 9), and 255 sets manufacturer data. Other types are ignored.
     */
    public void parseField(int type, byte[] data) {
        if (type != 2) {
            if (type != 3) {
                if (type != 255) {
                    if (type != 6) {
                        if (type != 7) {
                            boolean shortened = true;
                            if (type != 8) {
                                if (type == 9) {
                                    shortened = false;
                                } else {
                                    return;
                                }
                            }
                            setLocalName(data, shortened);
                            return;
                        }
                    }
                    addUuid128(data);
                    return;
                }
                setManufacturerData(data);
                return;
            }
            addUuid16(data);
            return;
        }
        addUuid16(data);
    }

    /**
     * A later name field replaces an earlier one; on a decoding error the previous name stays.
     */
    public void setLocalName(byte[] data, boolean shortened) {
        try {
            this.localName = new String(data, "UTF-8");
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    public void setManufacturerData(byte[] data) {
        this.manufacturerData = data;
    }

    // Walks the length/type/data structures until a zero length or the end of the record
    public void parseAll(byte[] bytes) {
        int start = 0;
        while (true) {
            int typeIndex = start + 1;
            // Example: at start 0 with length 3, the type is at 1, the data is bytes 2..3, and the
            // next structure begins at 4.
            byte length = start < bytes.length ? bytes[start] : 0;
            if (length == 0 || typeIndex >= bytes.length) {
                return;
            }
            start = length + typeIndex;
            // A structure that runs past the array end is dropped rather than read partially.
            if (start > bytes.length) {
                return;
            }
            parseField(bytes[typeIndex] & 255, Arrays.copyOfRange(bytes, typeIndex + 1, start));
        }
    }
}
