/*
 * Reads an integer reply from its digits alone, so "[0042]" gives 42, and returns null when no
 * digits remain or the number overflows int.
 */
package device.reply;

public class NumberReply extends CommandReply
{

    public int number;

    public NumberReply(){};

    public NumberReply(int number)
    {
        this.number = number;
    }

    @Override
    public CommandReply parse(String source, byte[] rawReply)
    {
        try{
            return new NumberReply(Integer.valueOf(source.replaceAll("[^\\d]","")));
        }catch(Exception e ){
            return null;
        }
    }

    public int getNumber() {
        return number;
    }
}
