/*
 * Pairs the [gste] device command with StateReply as its reply type and always waits for the
 * reply.
 */
package app.command;

import app.info.DeviceInfo;
import device.reply.StateReply;

public class StateCommand implements DeviceInfo
{

    @Override
    public Class getType()
    {
        return StateReply.class;
    }

    @Override
    public String getName()
    {
        return "[gste]";
    }

    @Override
    public boolean waitsForReply()
    {
        return true;
    }
}
