/*
 * Pairs the [gbatt] device command with GbattReply as its expected reply type and always waits for
 * the reply.
 */
package app.command;

import app.info.DeviceInfo;
import device.reply.GbattReply;

public class BatteryCommand implements DeviceInfo
{

    @Override
    public Class getType()
    {
        return GbattReply.class;
    }

    @Override
    public String getName()
    {
        return "[gbatt]";
    }

    @Override
    public boolean waitsForReply()
    {
        return true;
    }
}
