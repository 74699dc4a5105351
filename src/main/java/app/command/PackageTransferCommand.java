/*
 * Builds the [gpkt(name, packet)] device command from a name and a packet number, expecting a
 * HexDataReply and always waiting for it.
 */
package app.command;

import app.info.DeviceInfo;
import device.reply.HexDataReply;

public class PackageTransferCommand implements DeviceInfo {
    public int packet;
    public String name;

    /**
     * Arguments come name first, then packet, while the fields are declared packet first.
     */
    public PackageTransferCommand(String name, int packet)
    {
        this.packet = packet;
        this.name = name;
    }

    @Override
    public Class getType() {
        return HexDataReply.class;
    }

    @Override
    public String getName() {
        // Name then packet number, comma-space separated: ("x", 2) gives [gpkt(x, 2)].
        return "[gpkt(" + this.name + ", " + this.packet + ")]";
    }

    @Override
    public boolean waitsForReply() {
        return true;
    }

}
