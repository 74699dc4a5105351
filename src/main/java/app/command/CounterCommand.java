/*
 * Describes the [gcnt] device command, which expects an IntTypeReply and always waits for one.
 */
package app.command;

import app.info.DeviceInfo;
import device.reply.IntTypeReply;

public class CounterCommand implements DeviceInfo
{

    /**
     * Public and mutable, so callers may change it after construction; the no-argument constructor
     * leaves it false.
     */
    public boolean refresh = false;

    public CounterCommand()
    {
    }

    public CounterCommand(boolean refresh)
    {
        this.refresh = refresh;
    }

    @Override
    public Class getType()
    {
        return IntTypeReply.class;
    }

    @Override
    public String getName()
    {
        return "[gcnt]";
    }

    @Override
    public boolean waitsForReply()
    {
        // Always true; the refresh flag is read only through isRefresh.
        return true;
    }

    public boolean isRefresh()
    {
        return this.refresh;
    }
}
