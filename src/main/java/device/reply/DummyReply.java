/*
 * Keeps the whole reply text untouched in its own result string, which hides the inherited
 * DeviceInfo field of the same name.
 */
package device.reply;

public class DummyReply extends CommandReply {

    public String result;

    public DummyReply(){}

    public DummyReply(String result) {
        this.result = result;
    }

    @Override
    public CommandReply parse(String source, byte[] rawReply) {
        return new DummyReply(source);
    }

    @Override
    public String toString() {
        return "DummyCommandReply{" +
                "result='" + result + '\'' +
                '}';
    }
}
