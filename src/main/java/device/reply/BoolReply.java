/*
 * Parses a bracketed boolean reply: with brackets and outer whitespace stripped, "true" in any
 * case gives true and anything else, empty included, gives false.
 */
package device.reply;

public class BoolReply extends CommandReply {

    public boolean flag;

    public BoolReply(){};

    public BoolReply(boolean flag)
    {
        this.flag = flag;
    }

    @Override
    public CommandReply parse(String source, byte[] rawReply) {
        String trimmed=source.replaceAll("\\[","").replaceAll("\\]","").trim();
        return new BoolReply(Boolean.parseBoolean(trimmed));
    }

    public boolean getFlag() {
        return flag;
    }
}
