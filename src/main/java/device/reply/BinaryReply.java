/*
 * Extracts the binary payload of a reply by cutting trailing '0' filler bytes and then the first
 * and last remaining bytes, keeping the text with its outer brackets removed.
 */
package device.reply;

public class BinaryReply extends CommandReply {

    public String text;
    public byte[] bytes;

    public BinaryReply(){}

    public BinaryReply(String text, byte[] bytes) {
        this.text = text;
        this.bytes = bytes;
    }

    @Override
    public CommandReply parse(String source, byte[] rawReply) {
        int last =0;
        for (int i= rawReply.length -1; i >= 0; i--)
        {
            if(rawReply[i] == 48) // '0'
            continue;
            else {last = i;break;}
        }

        // All-filler input, or a single leading non-filler byte, gives null.
        if(last == 0) return null;

        // For {'[',A,B,']','0','0'} last is 3, so bytes 1 to 2 are copied, giving {A,B}.
        byte[] newBytes = new byte[last-1];
        System.arraycopy(rawReply, 1, newBytes, 0, last-1);
        return new BinaryReply(source.replaceAll("^\\[", "").replaceAll("\\]$", ""), newBytes);
    }


    public String getText() {
        return text;
    }

    public byte[] getBytes() {
        return bytes;
    }

    @Override
    public String toString() {
        return text;
    }
}
