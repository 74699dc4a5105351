/*
 * Pairs the [gmode] device command with ModeReply as its reply type and always waits for the
 * reply.
 */
package app.command;

import app.info.DeviceInfo;
import device.reply.ModeReply;

public class ModeCommand implements DeviceInfo
{

    @Override
    public Class getType()
    {
        return ModeReply.class;
    }

    @Override
    public String getName()
    {
        return "[gmode]";
    }

    @Override
    public boolean waitsForReply()
    {
        return true;
    }
}
