/*
 * Pairs the [ghw] device command with QuadReply as its reply type and always waits for the reply.
 */
package app.command;

import app.info.DeviceInfo;
import device.reply.QuadReply;

public class HardwareCommand implements DeviceInfo
{

    @Override
    public Class getType()
    {
        return QuadReply.class;
    }

    @Override
    public String getName()
    {
        return "[ghw]";
    }

    @Override
    public boolean waitsForReply()
    {
        return true;
    }
}
