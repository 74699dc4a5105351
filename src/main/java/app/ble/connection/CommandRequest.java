package app.ble.connection;

import app.info.DeviceInfo;
import app.listener.Listener;

import java.lang.reflect.Method;

/**
 * Queued command together with the method that is invoked on the target with its reply
 */
public class CommandRequest {

    public DeviceInfo command;
    /**
     * Passed, even when null, as the second argument of a method that takes two.
     */
    public Listener callback;
    /**
     * The method takes a CommandReply, or a CommandReply and a Listener. It is invoked
     * reflectively on target.
     */
    public Method method;
    public Object target;
    /**
     * The shown code reads this only through isSilent.
     */
    public boolean silent;

    /**
     * Creates a non-silent request without a listener.
     */
    public CommandRequest(DeviceInfo command,
                          Method method,
                          long timeoutMillis,
                          long retryInterval,
                          Object target) {

        this(command, method, timeoutMillis, retryInterval, target,false);
    }

    public CommandRequest(DeviceInfo command,
                          Method method,
                          long timeoutMillis,
                          long retryInterval,
                          Object target,
                          boolean silent) {

        this.command = command;
        this.method = method;
        this.target = target;
        this.silent = silent;
    }

    /**
     * Creates a non-silent request with a listener. The listener becomes the second argument of
     * method.
     */
    public CommandRequest(DeviceInfo command,
                          Method method,
                          long timeoutMillis,
                          long retryInterval,
                          Object target,
                          Listener callback) {

        this.command = command;
        this.method = method;
        this.target = target;
        this.silent = false;
        this.callback = callback;
    }

    /**
     * This constructor sets silent and the listener together.
     */
    public CommandRequest(DeviceInfo command,
                          Method method,
                          long timeoutMillis,
                          long retryInterval,
                          Object target,
                          boolean silent,
                          Listener callback) {

        this.command = command;
        this.method = method;
        this.target = target;
        this.silent = silent;
        this.callback = callback;
    }

    public Object getTarget() {
        return target;
    }

    public DeviceInfo getCommand() {
        return command;
    }

    public Listener getCallback() {
        return callback;
    }

    public Method getMethod() {
        return method;
    }

    public boolean isSilent() {
        return silent;
    }
}
