/*
 * Pairs the [gerr] device command with ByteReply as its reply type and always waits for the reply.
 */
package app.command;

import app.info.DeviceInfo;
import device.reply.ByteReply;

public class ErrorCommand implements DeviceInfo
{

    @Override
    public Class getType()
    {
        return ByteReply.class;
    }

    @Override
    public String getName()
    {
        return "[gerr]";
    }

    @Override
    public boolean waitsForReply()
    {
        return true;
    }
}
