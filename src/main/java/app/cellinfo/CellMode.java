/*
 * Lists cell modes, each with an int bit value; every value except UNKNOWN (zero) is a distinct
 * single bit, so several modes fit in one mask.
 */
package app.cellinfo;

public enum CellMode {

    UNKNOWN(0x0),
    SERVING(0x2),
    IDLE(0x4),
    NEIGHBOR(0x8),
    SPECTRUM_ANALYSIS(0x10),
    CONNECTED(0x20),
    NOT_CONNECTED(0x40),
    ACTIVE(0x80),
    PASSIVE(0x100),
    SENDING(0x200),
    RECEIVING(0x400),
    CALL(0x800),
    SMS(0x1000),
    DATA(0x2000);

    public final int value;

    CellMode(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
