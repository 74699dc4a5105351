/*
 * Builds the [gpkn(name)] device command from a package name, expecting a NumberReply and always
 * waiting for it.
 */
package app.command;

import app.info.DeviceInfo;
import device.reply.NumberReply;

public class PackageNameCommand implements DeviceInfo {

    public String packageName;

    public PackageNameCommand(String packageName)
    {
        this.packageName = packageName;
    }

    @Override
    public Class getType() {
        return NumberReply.class;
    }

    @Override
    public String getName() {
        // The name goes in as given, so "a.b" gives [gpkn(a.b)] and null gives [gpkn(null)].
        return "[gpkn(" + this.packageName + ")]";
    }

    @Override
    public boolean waitsForReply() {
        return true;
    }

    public String getPackageName() {
        return this.packageName;
    }
}
