/*
 * Keeps the reply text exactly as received; parse narrows its return type to PlainTextReply, so
 * callers need no cast.
 */
package device.reply;

public class PlainTextReply extends  CommandReply {

    public String text;

    public  PlainTextReply(){}

    public  PlainTextReply(String text)
    {
        this.text = text;
    }

    public String getText()
    {
        return text;
    }

    @Override
    public PlainTextReply parse(String source, byte[] rawReply) {
        return new PlainTextReply(source);
    }


}
