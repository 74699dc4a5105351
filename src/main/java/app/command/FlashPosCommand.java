package app.command;

import app.info.DeviceInfo;
import device.reply.CountReply;

/**
 * Pairs [gffp] with CountReply; it always waits for a reply.
 */
public class FlashPosCommand implements DeviceInfo
{

    @Override
    public Class getType()
    {
        return CountReply.class;
    }

    @Override
    public String getName()
    {
        return "[gffp]";
    }

    @Override
    public boolean waitsForReply()
    {
        return true;
    }
}
