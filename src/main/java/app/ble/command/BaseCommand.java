package app.ble.command;

import android.text.TextUtils;

import app.info.DeviceInfo;
import app.model.Value;
import device.reply.PlainTextReply;

import java.util.ArrayList;
import java.util.List;

/**
 * Class BaseCommand
 * Basic implementation of a generic device command
 */
public abstract class BaseCommand implements DeviceInfo {

    /**
     * Defines the expected response type for the generic command
     * @return the expected response data type
     */
    @Override
    public Class getType() {
        // The transport instantiates this class through reflection to parse each reply, so it
        // needs a public no-argument constructor.
        return PlainTextReply.class;
    }

    /**
     * Each subclass constructor must set commands. getName iterates the list, so a null list
     * throws, and an empty list gives "()".
     */
    public List<Value> commands;

    public String code;

    /**
     * Builds the command text from its code and parameters
     * @return the command text in the form [code(param,...)]
     */
    @Override
    public String getName() {

        List<String> args = new ArrayList<>();

        for(Value value : commands) {
            args.add("" + value.asString());
        }

        // A command with code "ssht" and no values gives "[ssht()]". Values are joined with commas
        // in list order.
        return "[" + code + "(" + TextUtils.join(",", args) + ")]";
    }
}
