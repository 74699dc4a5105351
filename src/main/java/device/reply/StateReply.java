/*
 * Wraps a link state reply in a StateValue after removing carriage returns; StateValue.parse never
 * returns null, falling back to err on unknown text.
 */
package device.reply;

import app.model.StateValue;

public class StateReply extends CommandReply
{

    public StateValue data;

    public StateReply(){};

    public StateReply(StateValue data) {
        this.data = data;
    }

    @Override
    public CommandReply parse(String source, byte[] rawReply) {

        return new StateReply( (StateValue) new StateValue().parse(source.replace("\r", "")) );
    }

    public StateValue getData() {
        return data;
    }

    @Override
    public String toString() {
        return "GsteCommandReply{" +
                "state=" + data +
                '}';
    }
}
