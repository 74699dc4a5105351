/*
 * Pairs the [gser] device command with LongReply as its reply type and always waits for the reply.
 */
package app.command;

import app.info.DeviceInfo;
import device.reply.LongReply;

public class SerialCommand implements DeviceInfo
{

    @Override
    public Class getType()
    {
        return LongReply.class;
    }

    @Override
    public String getName()
    {
        return "[gser]";
    }

    @Override
    public boolean waitsForReply()
    {
        return true;
    }
}
