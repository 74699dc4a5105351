package app.model;

public class Measurement
{
    public int index;
    public double value;
    public long endTime;
    public long startTime;

    /**
     * The constructor takes startTime before endTime, the reverse of the field declaration order.
     */
    public Measurement(int index, double value,long startTime, long endTime)
    {
        this.index = index;
        this.value = value;
        this.endTime = endTime;
        this.startTime = startTime;
    }

    public double getValue()
    {
        return this.value;
    }

    public int getIndex()
    {
        return this.index;
    }

    public long getEndTime()
    {
        return this.endTime;
    }

    public long getStartTime()
    {
        return this.startTime;
    }
}
