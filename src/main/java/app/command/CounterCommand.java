package app.command;

import app.info.DeviceInfo;
import device.reply.IntTypeReply;

public class CounterCommand implements DeviceInfo
{

    /**
     * False unless set by the one-argument constructor or assigned directly.
     */
    public boolean enabled = false;

    public CounterCommand()
    {
    }

    public CounterCommand(boolean enabled)
    {
        this.enabled = enabled;
    }

    @Override
    public Class getType()
    {
        return IntTypeReply.class;
    }

    @Override
    public String getName()
    {
        return "[gcnt]";
    }

    @Override
    public boolean isEnabled()
    {
        // Always true; the enabled field is read only through getEnabled.
        return true;
    }

    public boolean getEnabled()
    {
        return this.enabled;
    }
}
