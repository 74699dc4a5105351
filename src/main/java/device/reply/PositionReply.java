/*
 * Parses a GPS position reply into a GpsPosType by removing square brackets and delegating to
 * GpsPosType.parseGpsPosition.
 */
package device.reply;

import app.model.GpsPosType;

public class PositionReply extends CommandReply {

    public GpsPosType data;

    public PositionReply(){};

    public PositionReply(GpsPosType data) {
        this.data = data;
    }

    @Override
    public CommandReply parse(String source, byte[] rawReply) {

        // Braces and line endings pass through unchanged; the delegated result is cast to
        // GpsPosType.
        return new PositionReply( (GpsPosType) new GpsPosType().parseGpsPosition( source.replaceAll("\\[", "")
                                                                                        .replaceAll("\\]","") )
        );
    }

    public GpsPosType getData() {
        return data;
    }

    @Override
    public String toString() {
        return "GposCommandReply{" +
                "data=" + data +
                '}';
    }
}
