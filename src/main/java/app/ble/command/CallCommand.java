package app.ble.command;

import app.model.EnumValue;
import app.model.StringValue;
import app.model.Value;

import java.util.ArrayList;
import java.util.List;

/**
 * Class CallCommand
 * Defines the "scall" command with an enum and a string parameter
 */
public class CallCommand extends BaseCommand {

    /**
     * Instantiates a new CallCommand.
     * Stores the command parameters and code
     * @param destination  the first command parameter
     * @param sourceLocale the second command parameter
     */
    public CallCommand(EnumValue destination, StringValue sourceLocale) {
        // The order of insertion is the order in the command text: the destination's text comes
        // before sourceLocale's, as in "[scall(x,y)]".
        List<Value> cmds = new ArrayList<>();
        cmds.add(destination);
        cmds.add(sourceLocale);

        this.commands = cmds;
        code = "scall";
    }

    /**
     * Defines if the command waits for a reply from the device
     * @return always true
     */
    @Override
    public boolean waitsForReply() {
        // True makes the transport wait for a full buffered reply instead of completing the
        // request through processNoWaitCommand.
        return true;
    }
}
