/*
 * Base for reply types that each build a fresh instance from reply text and raw bytes; also
 * carries a DeviceInfo.
 */
package device.reply;

import app.info.DeviceInfo;

public abstract class CommandReply
{

    public DeviceInfo result;

    public abstract CommandReply parse(String source, byte[] rawReply);
    public DeviceInfo getResult() {
        return result;
    }
    public void setResult(DeviceInfo result) {
        this.result = result;
    }
}
