/*
 * Keeps the reply text with every square bracket removed, leaving line endings and braces
 * untouched.
 */
package device.reply;

public class TextReply extends CommandReply {
    public String text;

    public TextReply(){};

    public TextReply(String text)
    {
        this.text = text;
    }

    @Override
    public CommandReply parse(String source,byte[] rawReply)
    {
        return new TextReply(source.replaceAll("\\[", "").replaceAll("\\]", ""));
    }

    public String getText() {
        return text;
    }
}
