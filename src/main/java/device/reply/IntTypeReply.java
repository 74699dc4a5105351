/*
 * Wraps an integer reply in an IntValue after keeping only digits and dots; delegated parsing
 * returns null for "12.5", so data may be null.
 */
package device.reply;

import app.model.IntValue;
import app.model.Value;

public class IntTypeReply extends CommandReply {

    public IntValue data;

    public IntTypeReply(){};

    public IntTypeReply(IntValue data) {
        this.data = data;
    }

    @Override
    public CommandReply parse(String source, byte[] rawReply) {
        Value value = new IntValue(0).parse(source.replaceAll("[^\\d.]", ""));
        return new IntTypeReply( (IntValue) value);
    }

    public IntValue getData() {
        return data;
    }

    @Override
    public String toString() {
        return data.toString();
    }
}
