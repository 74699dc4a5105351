/*
 * Reads an integer reply from its digits alone, so "[-42]" gives 42; text without digits makes
 * Integer.valueOf throw.
 */
package device.reply;

public class IntReply extends CommandReply
{

    public int number;

    public IntReply(){};

    public IntReply(int number)
    {
        this.number = number;
    }

    @Override
    public CommandReply parse(String source, byte[] rawReply)
    {

        String value = source.replaceAll("[^\\d]", "");
        return  new IntReply(Integer.valueOf(value));
    }

    public int getNumber() {
        return number;
    }
}
