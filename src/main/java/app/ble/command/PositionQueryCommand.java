package app.ble.command;

import app.model.GpsPosType;
import app.model.Value;

import java.util.ArrayList;
import java.util.List;

/**
 * Class PositionQueryCommand
 * Implements the "spos" position command
 */
public class PositionQueryCommand extends BaseCommand {

    /**
     * Instantiates a new PositionQueryCommand.
     * Stores the command parameter and code
     * @param type the position type parameter
     */
    public PositionQueryCommand(GpsPosType type) {
        List<Value> cmds = new ArrayList<>();
        cmds.add(type);

        this.commands = cmds;
        // This differs from PositionCommand only in its code, "spos" versus "sspos".
        code = "spos";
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
