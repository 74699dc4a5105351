package app.info;

/**
 * A device command: getName gives the text sent, getType the reply class that parses the answer,
 * and waitsForReply whether the command waits for that answer.
 */
public interface DeviceInfo {

    String getName();

    Class getType();

    boolean waitsForReply();

}
