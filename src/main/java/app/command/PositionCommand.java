/*
 * Pairs the [gpos] device command with PositionReply as its expected reply type and always waits
 * for the reply.
 */
package app.command;

import app.info.DeviceInfo;
import device.reply.PositionReply;

public class PositionCommand implements DeviceInfo
{

    @Override
    public Class getType()
    {
        return PositionReply.class;
    }

    @Override
    public String getName()
    {
        return "[gpos]";
    }

    @Override
    public boolean waitsForReply()
    {
        return true;
    }
}
