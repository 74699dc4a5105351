/*
 * Wraps a boolean reply in a BooleanValue; parsing is delegated to BooleanValue.parse, so empty
 * text leaves data null and increments the error count.
 */
package device.reply;

import app.model.BooleanValue;

public class FlagReply extends CommandReply {

    public BooleanValue data;

    public FlagReply(){};

    public FlagReply(BooleanValue data) {
        this.data = data;
    }

    @Override
    public CommandReply parse(String source, byte[] rawReply) {

        return new FlagReply((BooleanValue) new BooleanValue().parse(source));
    }

    public BooleanValue getData() {
        return data;
    }

}
