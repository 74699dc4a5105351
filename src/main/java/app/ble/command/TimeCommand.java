package app.ble.command;

import app.model.DateTimeType;
import app.model.Value;

import java.util.ArrayList;
import java.util.List;

/**
 * Class TimeCommand
 * Implements the "sdt" date/time command
 */
public class TimeCommand extends BaseCommand {

    /**
     * Instantiates a new TimeCommand.
     * Stores the command parameter and code
     * @param type a DateTimeType object
     */
    public TimeCommand(DateTimeType type) {
        List<Value> cmds = new ArrayList<>();
        cmds.add(type);

        this.commands = cmds;
        // The command text is "[sdt(...)]" with the single date/time value.
        code = "sdt";
    }

    /**
     * Defines if the command waits for a reply from the device
     * @return always false
     */
    @Override
    public boolean waitsForReply() {
        // False: the transport completes this request itself with an empty PlainTextReply once a
        // read is reported.
        return false;
    }
}
