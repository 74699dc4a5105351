/*
 * Parses a battery status reply into a BatteryType by removing bracket and brace markers and
 * handing the rest to BatteryType.parseBattery.
 */
package device.reply;

import app.model.BatteryType;

public class GbattReply extends CommandReply{

    public BatteryType data;

    public GbattReply(){}

    public GbattReply(BatteryType data) {
        this.data = data;
    }

    @Override
    public CommandReply parse(String source, byte[] rawReply) {

        // Only '[', ']' and '{' are removed, so any closing brace still reaches parseBattery; the
        // second '[' removal finds nothing left to remove.
        return new GbattReply( (BatteryType) new BatteryType().parseBattery( source.replaceAll("\\[", "")
                                                                                            .replaceAll("\\]","")
                                                                                            .replaceAll("\\[","")
                                                                                            .replaceAll("\\{",""))
            );
    }

    public BatteryType getData() {
        return data;
    }

    @Override
    public String toString() {
        return "GbattCommandReply{" +
                "data=" + data +
                '}';
    }
}
