/*
 * Pairs the [gdate] device command with DateReply as its reply type and always waits for the
 * reply.
 */
package app.command;

import app.info.DeviceInfo;
import device.reply.DateReply;

public class DateCommand implements DeviceInfo
{

    @Override
    public Class getType()
    {
        return DateReply.class;
    }

    @Override
    public String getName()
    {
        return "[gdate]";
    }

    @Override
    public boolean waitsForReply()
    {
        return true;
    }
}
