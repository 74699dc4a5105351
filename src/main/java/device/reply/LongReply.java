/*
 * Parses a long reply after removing square brackets; whitespace or any other leftover character
 * makes Long.parseLong throw NumberFormatException.
 */
package device.reply;

public class LongReply extends CommandReply {

    public long number;

    public LongReply(){};

    public LongReply(long number) {
        this.number = number;
    }

    @Override
    public CommandReply parse(String source, byte[] rawReply) {
        String trimmed= source.replaceAll("\\]","").replaceAll("\\[","");
        return new LongReply(Long.parseLong(trimmed));
    }

    public long getNumber() {
        return number;
    }
}
