/*
 * Pairs the [gsim] device command with BoolFlagReply as its expected reply type and always waits
 * for the reply.
 */
package app.command;

import app.info.DeviceInfo;
import device.reply.BoolFlagReply;

public class SimCommand implements DeviceInfo
{

    @Override
    public Class getType()
    {
        return BoolFlagReply.class;
    }

    @Override
    public String getName()
    {
        return "[gsim]";
    }

    @Override
    public boolean waitsForReply()
    {
        return true;
    }
}
