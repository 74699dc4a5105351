package app.ble.command;

import app.model.GpsPosType;
import app.model.Value;

import java.util.ArrayList;
import java.util.List;

/**
 * Class PositionCommand
 * Implements the "sspos" position command
 */
public class PositionCommand extends BaseCommand {

    /**
     * Instantiates a new PositionCommand.
     * Stores the command parameter and code
     * @param type the position type parameter
     */
    public PositionCommand(GpsPosType type) {
        List<Value> cmds = new ArrayList<>();
        cmds.add(type);

        this.commands = cmds;
        // This differs from PositionQueryCommand only in its code. Both send a single GpsPosType
        // value.
        code = "sspos";
    }

    /**
     * Defines if the command waits for a reply from the device
     * @return always true
     */
    @Override
    public boolean waitsForReply() {
        // True: the queue waits for the parsed device reply before it sends the next command.
        return true;
    }
}
