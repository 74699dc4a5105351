/*
 * Keeps the reply text with every square bracket removed, so "[a,b]" becomes "a,b"; commas and
 * other characters stay.
 */
package device.reply;

public class ListTextReply extends CommandReply
{

    public String text;

    public ListTextReply(){};

    public ListTextReply(String text)
    {
        this.text = text;
    }

    @Override
    public CommandReply parse(String source, byte[] rawReply)
    {
        source = source.replaceAll("\\[", "").replaceAll("\\]","");
        return new ListTextReply(source);
    }



    public String getText() {
        return text;
    }
}
