package bluetooth.connection;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable message whose type byte selects its fields: 1 text, 2 handle only, 3 bytes, 4 param
 * and bytes, 5 param and extra. No constructor builds type 4; it arrives only from a parcel.
 */
public class Packet implements Parcelable {
    /**
     * Parcelable requires a public static CREATOR to rebuild instances on the receiving side.
     */
    public static final Creator<Packet> CREATOR = new Creator<Packet>() {
        @Override
        public Packet createFromParcel(Parcel parcel) {
            return new Packet(parcel);
        }

        @Override
        public Packet[] newArray(int size) {
            return new Packet[size];
        }
    };
    public byte[] bytes;
    public int extra;
    public int handle;
    public int param;
    public String text;
    public byte type;

    public Packet(int handle) {
        this.type = 2;
        this.handle = handle;
    }

    @Override
    public int describeContents() {
        // 0 because no file descriptors are written.
        return 0;
    }

    public int getExtra() {
        return this.extra;
    }

    /**
     * Same value as getText.
     */
    public String getLabel() {
        return this.text;
    }

    public int getParam() {
        return this.param;
    }

    // The type byte decides which fields follow it
    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // writeToParcel and Packet(Parcel) must handle the same fields in the same order for every
        // type; changing only one misaligns every later read.
        parcel.writeByte(this.type);
        byte packetType = this.type;
        if (packetType != 1) {
            if (packetType != 2) {
                if (packetType == 3) {
                    parcel.writeInt(this.handle);
                    parcel.writeByteArray(this.bytes);
                } else if (packetType == 4) {
                    parcel.writeInt(this.handle);
                    parcel.writeInt(this.param);
                    parcel.writeByteArray(this.bytes);
                } else if (packetType == 5) {
                    parcel.writeInt(this.handle);
                    parcel.writeInt(this.param);
                    parcel.writeInt(this.extra);
                }
                // An unknown type writes only the type byte, and the reader likewise leaves every
                // other field at its default.
                return;
            }
            parcel.writeInt(this.handle);
            return;
        }
        parcel.writeInt(this.handle);
        parcel.writeString(this.text);
    }

    public Packet(int handle, int param, int extra) {
        this.type = 5;
        this.param = param;
        this.handle = handle;
        this.extra = extra;
    }

    public byte[] getBytes() {
        return this.bytes;
    }

    public int getHandle() {
        return this.handle;
    }

    public String getText() {
        return this.text;
    }

    public Packet(int handle, String text) {
        this.text = text;
        this.type = 1;
        this.handle = handle;
    }

    public Packet(int handle, byte[] bytes) {
        this.bytes = bytes;
        this.type = 3;
        this.handle = handle;
    }

    public Packet(Parcel parcel) {
        // Reads mirror writeToParcel field for field.
        byte readByte = parcel.readByte();
        this.type = readByte;
        if (readByte != 1) {
            if (readByte != 2) {
                if (readByte == 3) {
                    this.handle = parcel.readInt();
                    this.bytes = parcel.createByteArray();
                } else if (readByte == 4) {
                    this.handle = parcel.readInt();
                    this.param = parcel.readInt();
                    this.bytes = parcel.createByteArray();
                } else if (readByte == 5) {
                    this.handle = parcel.readInt();
                    this.param = parcel.readInt();
                    this.extra = parcel.readInt();
                }
                return;
            }
            this.handle = parcel.readInt();
            return;
        }
        this.handle = parcel.readInt();
        this.text = parcel.readString();
    }
}
