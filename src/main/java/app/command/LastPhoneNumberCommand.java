/*
 * Pairs the [glpn] device command with IntReply as its expected reply type and always waits for
 * the reply.
 */
package app.command;

import app.info.DeviceInfo;
import device.reply.IntReply;

public class LastPhoneNumberCommand implements DeviceInfo
{

    @Override
    public Class getType()
    {
        return IntReply.class;
    }

    @Override
    public String getName()
    {
        return "[glpn]";
    }

    @Override
    public boolean waitsForReply()
    {
        return true;
    }
}
