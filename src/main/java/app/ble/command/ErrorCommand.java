package app.ble.command;

import app.model.IntValue;
import app.model.Value;

import java.util.ArrayList;
import java.util.List;

/**
 * Class ErrorCommand
 * Implements the "serr" error command
 */
public class ErrorCommand extends BaseCommand {

    /**
     * Instantiates a new ErrorCommand.
     * Stores the command parameter and code
     * @param errorCode the error code parameter
     */
    public ErrorCommand(IntValue errorCode) {
        List<Value> cmds = new ArrayList<>();
        cmds.add(errorCode);

        this.commands = cmds;
        // The command text is "[serr(...)]" with the integer value as its only argument.
        code = "serr";
    }

    /**
     * Defines if the command waits for a reply from the device
     * @return always true
     */
    @Override
    public boolean waitsForReply() {
        // True: the queue is held until the device reply is parsed.
        return true;
    }
}
