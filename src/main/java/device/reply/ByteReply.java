/*
 * Reads a numeric reply as an unsigned byte value wrapped in an IntValue.
 */
package device.reply;

import app.model.IntValue;
import app.model.Value;

public class ByteReply extends CommandReply {

    public IntValue data;

    public ByteReply(){};

    public ByteReply(IntValue data)
    {
        this.data = data;
    }

    @Override
    public CommandReply parse(String source, byte[] rawReply) {
        // Only digits are kept, and the result is masked to its low eight bits, so "[300]" gives
        // 300 & 0xFF = 44.
        String value = source.replaceAll("[^\\d]","");
        Value intValue = new IntValue(0).parse(value);

        return new ByteReply( new IntValue(((IntValue)intValue).getValue() & 0xFF));
    }

    public IntValue getData() {
        return data;
    }


    @Override
    public String toString() {
        return data.toString();
    }
}
