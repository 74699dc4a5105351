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
     * A null callback makes the transport invoke method with the reply alone. Otherwise it passes
     * the reply and this listener.
     */
    public Listener callback;
    /**
     * The method must accept a CommandReply, plus a Listener when callback is set. It is invoked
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
