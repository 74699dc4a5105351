/*
 * Wraps a ScanMode as a Value whose text is the mode's code.
 */
package app.model;

import app.scan.mode.ScanMode;

public class ModeValue implements Value {

    public ScanMode mode;

    public ModeValue(ScanMode mode)
    {
        this.mode = mode;
    }

    public String asString()
    {
        // A null mode renders as the code of TOTALWITHLTE instead.
        return mode != null ? "" + mode.getCode() : "" + ScanMode.TOTALWITHLTE.getCode();
    }

    public ScanMode getMode()
    {
        return mode;
    }

}
