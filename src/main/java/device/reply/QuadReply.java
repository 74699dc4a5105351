/*
 * Builds a Measurement from a four-field status reply; a wrong field count or an unparseable
 * number gives null, while empty fields count as zero.
 */
package device.reply;

import app.model.Measurement;

public class QuadReply extends CommandReply
{

    public Measurement data;

    public QuadReply(){};

    public QuadReply(Measurement data) {
        this.data = data;
    }

    @Override
    public CommandReply parse(String source, byte[] rawReply)
    {
        // Needs exactly four comma-separated fields once brackets and braces are stripped. For
        // example, "[{42,3700,7800,120}]" gives core temperature 42, battery voltage 3700 (mV), SD
        // size 7800 and SD used 120.
        String [] fields = source.replaceAll("\\[", "")
                              .replaceAll("\\]", "")
                              .replaceAll("\\}", "")
                              .replaceAll("\\{", "")
                              .split(",", -1);

        // The split limit of -1 keeps trailing empty fields, so "[1,2,3,]" still has four fields
        // and its last one becomes 0.
        if (fields.length != 4) {
            return null;
        }

        int coreTemp;
        double batteryVoltage;
        long sdSize;
        long sdUsed;

        try {
            coreTemp = Integer.parseInt(defaultIfEmpty(fields[0]));
            // Only the voltage is read as a double, so "3.7" is accepted there, but a decimal
            // point in any other field sends control to the catch.
            batteryVoltage = Double.parseDouble(defaultIfEmpty(fields[1]));
            sdSize = Long.parseLong(defaultIfEmpty(fields[2]));
            sdUsed = Long.parseLong(defaultIfEmpty(fields[3]));

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        return new QuadReply(new Measurement(coreTemp,batteryVoltage,sdSize,sdUsed));
    }

    /**
     * Maps null or empty text to "0" so blank fields parse as zero; whitespace-only text comes
     * back unchanged and then fails to parse.
     */
    public final String defaultIfEmpty(String value)
    {
        if (value == null || value.equals(""))
        {
            return "0";
        }

        return value;
    }

    public Measurement getData() {
        return data;
    }
}
