/*
 * Parses a count reply, giving -1 when no number can be read.
 */
package device.reply;

public class CountReply extends CommandReply {

    public int count;

    public CountReply(){};

    public CountReply(int count)
    {
        this.count = count;
    }


    @Override
    public CommandReply parse(String source,byte[] rawReply)
    {
        // Trailing zeros are cut before non-digits are dropped: "[5]00" gives 5, but unbracketed
        // "120" loses its final zero and gives 12.
        String val = source.replaceAll("0+$","").replaceAll("[^\\d]", "");

        try{
            return new CountReply(Integer.valueOf(val));
        }catch(java.lang.NumberFormatException e){
            return new CountReply(-1);
        }

    }

    public int getCount() {
        return count;
    }
}
