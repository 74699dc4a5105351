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
        // example, "[1,-72.5,0,3]" gives type 1, value -72.5, bit errors 0 and frame errors 3.
        String [] pos = source.replaceAll("\\[", "")
                              .replaceAll("\\]", "")
                              .replaceAll("\\}", "")
                              .replaceAll("\\{", "")
                              .split(",", -1);

        // Any other field count returns null.
        if (pos.length != 4) {
            return null;
        }

        int type;
        double value;
        long biterr;
        long frameerr;

        try {
            // Empty fields count as zero. A malformed field returns null.
            type = Integer.parseInt(defaultIfEmpty(pos[0]));
            value = Double.parseDouble(defaultIfEmpty(pos[1]));
            biterr = Long.parseLong(defaultIfEmpty(pos[2]));
            frameerr = Long.parseLong(defaultIfEmpty(pos[3]));

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        return new QuadReply(new Measurement(type,value,biterr,frameerr));
    }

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
