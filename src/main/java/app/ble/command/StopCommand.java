package app.ble.command;

import app.model.EnumValue;
import app.model.Value;

import java.util.ArrayList;
import java.util.List;

/**
 * Class StopCommand
 * Implements the "sst" command with an enum parameter
 */
public class StopCommand extends BaseCommand {

    /**
     * Instantiates a new StopCommand.
     * Stores the command parameter and code
     * @param stop the operation parameter
     */
    public StopCommand(EnumValue stop) {
        List<Value> cmds = new ArrayList<>();
        cmds.add(stop);

        this.commands = cmds;
        // The command text is "[sst(...)]" with the enum value as its only argument.
        code = "sst";
    }

    /**
     * Defines if the command waits for a reply from the device
     * @return always true
     */
    @Override
    public boolean waitsForReply() {
        // True: the queue waits for the parsed device reply.
        return true;
    }
}
