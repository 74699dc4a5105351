package app.ble.command;

import java.util.ArrayList;

/**
 * Class ShutterCommand
 * Implements the "ssht" command without parameters
 */
public class ShutterCommand extends BaseCommand {
    /**
     * Instantiates a new ShutterCommand.
     * Does not take any parameters
     */
    public ShutterCommand() {
        // The list is empty, not null, so getName produces "[ssht()]".
        this.commands = new ArrayList<>();
        code = "ssht";
    }

    /**
     * Defines if the command waits for a reply from the device
     * @return always false
     */
    @Override
    public boolean waitsForReply() {
        // False: the request completes with an empty PlainTextReply and nothing is parsed.
        return false;
    }
}
