package app.command;

import app.info.DeviceInfo;
import device.reply.StringReply;

public class FlashLevelCommand implements DeviceInfo
{

    public int level;

    public FlashLevelCommand(int level)
    {
        this.level = level;
    }

    @Override
    public Class getType()
    {
        return StringReply.class;
    }

    @Override
    public String getName()
    {
        // The level is embedded unchecked, so level 3 gives [gffl(3)] and -1 gives [gffl(-1)].
        return "[gffl(" + this.level + ")]";
    }

    @Override
    public boolean isEnabled()
    {
        return true;
    }

    public int getLevel()
    {
        return this.level;
    }
}
