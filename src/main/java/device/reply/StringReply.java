/*
 * Strips square brackets, carriage returns and newlines; parse also stores the cleaned text on the
 * receiving instance before returning a new one.
 */
package device.reply;

public class StringReply extends CommandReply {

    public String text;

    public StringReply(){};

    public StringReply(String text)
    {
        this.text = text;
    }

    @Override
    public CommandReply parse(String source,byte[] rawReply)
    {
        this.text = source.replaceAll("\\]", "").replaceAll("\\[", "").replaceAll("\r|\n", "");

        return new StringReply(this.text);
    }

    public String getText() {
        return text;
    }
}
