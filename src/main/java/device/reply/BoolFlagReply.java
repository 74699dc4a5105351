/*
 * Turns a bracketed reply such as "[true]" into a flag; once brackets and outer whitespace are
 * removed, only "true" in any letter case gives true.
 */
package device.reply;

public class BoolFlagReply extends  CommandReply {

    public boolean flag;

    public BoolFlagReply(){};

    public BoolFlagReply(boolean flag)
    {
        this.flag = flag;
    }

    @Override
    public CommandReply parse(String source, byte[] rawReply) {
        String trimmed=source.replaceAll("\\[","").replaceAll("\\]","").trim();
        return new BoolFlagReply(Boolean.parseBoolean(trimmed));
    }

    public boolean getFlag() {
        return flag;
    }

}
