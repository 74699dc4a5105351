package app.command;

import app.info.DeviceInfo;
import device.reply.HexDataReply;

public class PackageTransferCommand implements DeviceInfo {
    public int count;
    public String name;

    public PackageTransferCommand(String name, int count)
    {
        this.count = count;
        this.name = name;
    }

    @Override
    public Class getType() {
        return HexDataReply.class;
    }

    @Override
    public String getName() {
        // Name then count, comma-space separated: ("x", 2) gives [gpkt(x, 2)].
        return "[gpkt(" + this.name + ", " + String.valueOf(count) + ")]";
    }

    @Override
    public boolean isEnabled() {
        return true;
    }

}
