package app.ble.command;

import app.model.ModeValue;
import app.model.Value;

import java.util.ArrayList;
import java.util.List;

/**
 * Class ModeCommand
 * Implements the "smode" mode command
 */
public class ModeCommand extends BaseCommand {

    /**
     * Instantiates a new ModeCommand.
     * Stores the command parameter and code
     * @param mode the mode parameter
     */
    public ModeCommand(ModeValue mode) {
        List<Value> cmds = new ArrayList<>();
        cmds.add(mode);

        this.commands = cmds;
        // The command text is "[smode(...)]" with the mode value as its only argument.
        code = "smode";
    }

    /**
     * Defines if the command waits for a reply from the device
     * @return always true
     */
    @Override
    public boolean waitsForReply() {
        // True: the next queued command waits for this one's parsed reply.
        return true;
    }
}
