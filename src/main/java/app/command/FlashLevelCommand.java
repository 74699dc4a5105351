/*
 * Builds the [gffl(n)] device command for a caller-chosen index, expecting a StringReply and
 * always waiting for it.
 */
package app.command;

import app.info.DeviceInfo;
import device.reply.StringReply;

public class FlashLevelCommand implements DeviceInfo
{

    /**
     * Public and mutable; getName reads it on each call, so a change after construction alters the
     * command text.
     */
    public int index;

    public FlashLevelCommand(int index)
    {
        this.index = index;
    }

    @Override
    public Class getType()
    {
        return StringReply.class;
    }

    @Override
    public String getName()
    {
        // The index is embedded unchecked, so index 3 gives [gffl(3)] and -1 gives [gffl(-1)].
        return "[gffl(" + this.index + ")]";
    }

    @Override
    public boolean waitsForReply()
    {
        return true;
    }

    public int getIndex()
    {
        return this.index;
    }
}
