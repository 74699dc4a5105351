package app.command;

import app.info.DeviceInfo;
import device.reply.BoolReply;

/**
 * Pairs [gsd] with BoolReply; it always waits for a reply.
 */
public class SdCardCommand implements DeviceInfo
{

    @Override
    public Class getType()
    {
        return BoolReply.class;
    }

    @Override
    public String getName()
    {
        return "[gsd]";
    }

    @Override
    public boolean waitsForReply()
    {
        return true;
    }
}
