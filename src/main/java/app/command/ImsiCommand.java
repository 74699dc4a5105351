/*
 * Pairs the [gimsi] device command with TextReply as its reply type and always waits for the
 * reply.
 */
package app.command;

import app.info.DeviceInfo;
import device.reply.TextReply;

public class ImsiCommand implements DeviceInfo
{

    @Override
    public Class getType()
    {
        return TextReply.class;
    }

    @Override
    public String getName()
    {
        return "[gimsi]";
    }

    @Override
    public boolean waitsForReply()
    {
        return true;
    }
}
