package bluetooth.connection;

public class DeviceDescriptor {
    public BondType bondType;
    public boolean connectRequested;
    public String name;

    public DeviceDescriptor(String name, int rssi) {
        this.name = "";
        // Default used until parse reads a bond code.
        this.bondType = BondType.BondableFunctional;
        this.name = name;
    }

    /**
     * Returns null when data fails the prefix or length check, so callers must check for null.
     */
    public static final DeviceDescriptor create(String name, int rssi, byte[] data) {
        DeviceDescriptor deviceDescriptor = new DeviceDescriptor(name, rssi);
        if (deviceDescriptor.parse(data)) {
            return deviceDescriptor;
        }
        return null;
    }

    /**
     * Compares name, bond code and the connect flag only; rssi plays no part.
     */
    public boolean isSameAs(DeviceDescriptor deviceDescriptor) {
        if (!this.name.equals(deviceDescriptor.name) || !this.bondType.matches(deviceDescriptor.bondType) || this.connectRequested != deviceDescriptor.connectRequested) {
            return false;
        }
        return true;
    }

    // Accepts only data starting with the bytes 143, 0, 9, 176
    public final boolean parse(byte[] data) {
        // At least 7 bytes are needed because index 6 is read. The & 255 makes 143 and 176 compare
        // as unsigned. Byte 4 is never examined.
        if (data.length < 7 || (data[0] & 255) != 143 || (data[1] & 255) != 0) {
            return false;
        }
        if ((data[2] & 255) != 9) {
            return false;
        }
        if ((data[3] & 255) != 176) {
            return false;
        }
        boolean requested = true;
        // Only exactly 1 counts as a request; any other value clears the flag.
        if (data[6] != 1) {
            requested = false;
        }
        this.connectRequested = requested;
        this.bondType = BondType.fromCode(data[5]);
        return true;
    }

    @Override
    public String toString() {
        String str = this.name + " [" + this.bondType.toString();
        if (this.connectRequested) {
            str = str + " connection requested";
        }
        return str + "]";
    }

    public enum BondType {
        BondingOnly(0),
        Functional(1),
        BondableFunctional(16);
        
        public int code;

        private BondType(int code) {
            this.code = code;
        }

        /**
         * Any code other than 0 or 1 maps to BondableFunctional. Examples: 16, 7, and bytes of 128
         * or more (which arrive negative) all map there.
         */
        public static BondType fromCode(int code) {
            BondType bondType = BondingOnly;
            if (code == bondType.code) {
                return bondType;
            }
            BondType functional = Functional;
            return code == functional.code ? functional : BondableFunctional;
        }

        public boolean matches(BondType bondType) {
            return this.code == bondType.code;
        }
    }
}
