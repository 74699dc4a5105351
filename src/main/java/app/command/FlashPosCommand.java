package app.command;

import app.info.DeviceInfo;
import device.reply.CountReply;

/**
 * Pairs [gffp] with CountReply; isEnabled always returns true here.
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
    public boolean isEnabled()
    {
        return true;
    }
}
