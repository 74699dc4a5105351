/*
 * Holds one device sample of core temperature, battery voltage, and SD card used and total sizes,
 * set through the constructor and read through getters; the fields are also public and mutable.
 */
package app.model;

public class Measurement
{
    public int coreTemp;
    public double batteryVoltage;
    public long sdUsed;
    public long sdSize;

    /**
     * The constructor takes sdSize before sdUsed, the reverse of the field declaration order.
     */
    public Measurement(int coreTemp, double batteryVoltage,long sdSize, long sdUsed)
    {
        this.coreTemp = coreTemp;
        this.batteryVoltage = batteryVoltage;
        this.sdUsed = sdUsed;
        this.sdSize = sdSize;
    }

    public double getBatteryVoltage()
    {
        return this.batteryVoltage;
    }

    public int getCoreTemp()
    {
        return this.coreTemp;
    }

    public long getSdUsed()
    {
        return this.sdUsed;
    }

    public long getSdSize()
    {
        return this.sdSize;
    }
}
