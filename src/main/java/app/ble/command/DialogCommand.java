package app.ble.command;

import app.model.StringValue;
import app.model.Value;

import java.util.ArrayList;
import java.util.List;

/**
 * Class DialogCommand
 * Implements the "sdlg" dialog command with a text parameter
 */
public class DialogCommand extends BaseCommand {

    /**
     * Instantiates a new DialogCommand.
     * Stores the command parameter and code
     * @param data the text parameter
     */
    public DialogCommand(StringValue data) {
        List<Value> cmds = new ArrayList<>();
        cmds.add(data);

        this.commands = cmds;
        // The command text is "[sdlg(...)]" with the single text value between the parentheses.
        code = "sdlg";
    }

    /**
     * Defines if the command waits for a reply from the device
     * @return always true
     */
    @Override
    public boolean waitsForReply() {
        // True: the request finishes only when onCommandResult has parsed a full device reply.
        return true;
    }
}
