/*
 * Pairs the [gfw] device command with ListTextReply as its expected reply type and always waits
 * for the reply.
 */
package app.command;

import app.info.DeviceInfo;
import device.reply.ListTextReply;

public class FirmwareCommand implements DeviceInfo
{

    @Override
    public Class getType()
    {
        return ListTextReply.class;
    }

    @Override
    public String getName()
    {
        return "[gfw]";
    }

    @Override
    public boolean waitsForReply()
    {
        return true;
    }
}
